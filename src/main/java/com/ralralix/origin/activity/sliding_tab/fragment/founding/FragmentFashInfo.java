/*
 * Shows a paged news list fetched from a remote endpoint, with pull-to-refresh and load-more on a
 * ReFlashListView. onCreateView resets the paging state inherited from C_BaseFragment and calls
 * setData, which starts a LoadDataAsyncTask after a short delay. The task fetches one page in the
 * background, parses it on the UI thread into maps appended to the shared menu_list, and hands the
 * list to showList. onReflash and onLoad start further tasks, and the flags firstLoadData and
 * isRefreshData tell onPostExecute whether to build, replace or extend the list.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.founding;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.C_InformationDetailActivity;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.correctingbase.C_BaseFragment;
import com.ralralix.origin.adapter.InformationAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFashInfo extends C_BaseFragment implements ReFlashListView.IReflashListener,
        ReFlashListView.ILoadListener {
    private InformationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts again from page 1 with five rows per page and the first-load flag
        // set, so the first result builds a fresh list and adapter.
        findByIdView = inflater.inflate(R.layout.correcting_my_collecting_fragment_shop, container, false);
        no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
        no_data_tip.setVisibility(View.GONE);
        context = this.getActivity();
        currentPage = 1;
        PAGE_ACCOUNT = 5;
        firstLoadData = true;
        isRefreshData = false;
        totalNum = 0;
        lastNum = 0;
        setData();
        return findByIdView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
    }
    /**
     * The first call, or any call after adapter is set to null, finds the list view, registers
     * this fragment for refresh and load-more callbacks, and creates the adapter. Later calls pass
     * the list to the existing adapter.
     */
    private void showList(final ArrayList<Map<String, Object>> menu_list) {
        if (adapter == null) {
            listview = (ReFlashListView) findByIdView.findViewById(R.id.listview);
            listview.setDividerHeight(-1);
            listview.setDivider(null);
            listview.setReflashListener(this);
            listview.setILoadListener(this);
            adapter = new InformationAdapter(context, menu_list);
            listview.setAdapter(adapter);
        } else {
            adapter.onDateChange(menu_list);
        }
        if(listview!=null){
            // The click listener is replaced on every call and reads from the menu_list passed in
            // at that time.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
            public void onItemClick (AdapterView<?> parent, View view, 
                                 int position, long id){
                Intent it=new Intent(context,C_InformationDetailActivity.class);
                // The row id is used directly as the index into menu_list. The detail activity
                // opens only when that row has a non-empty url, which it receives as the "path"
                // extra.
                Object url=menu_list.get((int)id).get("url");
                if(url!=null&&!StringUtil.isEmpty(url.toString())){
                    it.putExtra("path",url.toString());
                    startActivity(it);
                }
                }
            });
        }
        
    }

    /** 刷新 加载更多 数据 **/
    private void setData() {
            // loading() runs only for the first load, and the matching complete() calls in
            // onPostExecute are guarded the same way.
            if (firstLoadData) {
                loading();
            }
            // The callback ignores the message code and just starts the task after 500 ms, asking
            // for page 1 with PAGE_ACCOUNT rows.
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
                    return false;
                }
            }).sendEmptyMessageDelayed(100, 500);//0.5s
            
    }

    /** 异步加载数据 **/
    private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
        /**
         * Runs on the UI thread with the body returned by doInBackground. That body is null or
         * empty when the request or re-login failed.
         */
        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (StringUtil.isEmpty(result)) {
                isRefreshData = false;
                if (firstLoadData) {
                    complete();
                }
            } else {
                String list;
                JSONArray lists;
                String[] titles;
                String[] times;
                String[] dates;
                String[] images;
                String[] hrefURL;
                String[] contents;
                String[] per_data;
                try {
                    // The rows are read from the "list" field, which is itself a JSON array.
                    // Parallel arrays of the same length hold each field until addDataToList
                    // combines them.
                    list = new JSONObject(result).getString("list");
                    lists = new JSONArray(list);
                    titles=new String[lists.length()];
                    times=new String[lists.length()];
                    dates=new String[lists.length()];
                    images=new String[lists.length()];
                    hrefURL=new String[lists.length()];
                    contents=new String[lists.length()];
                    per_data=new String[lists.length()];
                    if (lists.length() == 0) {
                        isRefreshData = false;
                        if (firstLoadData) {
                            complete();
                        }
                        if (listview == null) {
                            no_data_tip.setVisibility(View.VISIBLE);
                        }
                        // The no-data tip appears when the list view does not exist yet or shows
                        // fewer than three rows. A longer list stays as it is when a page comes
                        // back empty.
                        if (listview != null && listview.getCount() < 3) {
                            no_data_tip.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    for (int i = 0; i < lists.length(); i++) {
                        try{
                            // Image is optional and becomes an empty string when missing. Summary,
                            // Title and Url are required, and if one is absent the outer catch
                            // shows the load error toast.
                            images[i] =lists.getJSONObject(i).getString("Image");
                        }catch(Exception ex){
                            images[i] ="";
                        }
                        contents[i] =lists.getJSONObject(i).getString("Summary");
                        titles[i] =lists.getJSONObject(i).getString("Title");
                        hrefURL[i]=lists.getJSONObject(i).getString("Url");
                        try{
                            dates[i] =lists.getJSONObject(i).getString("Date");
                            times[i] =dates[i];
                            // Date is expected as a date part and a time part separated by a
                            // space. The date part is split on "-" and rejoined with the 年, 月 and
                            // 日 characters. The time keeps only hour and minute, so "12:05:30"
                            // becomes "12:05".
                            String[] date_=dates[i].split(" ")[0].split("-");
                            dates[i]=date_[0]+"年"+date_[1]+"月"+date_[2]+"日";
                            times[i]=times[i].split(" ")[1].split(":")[0]+":"+times[i].split(" ")[1].split(":")[1];
                        }catch(Exception ex){
                            // If that reformatting throws, the raw date and time parts are kept as
                            // they are. A value with no space makes this fallback throw too, which
                            // ends in the outer catch.
                            dates[i] =lists.getJSONObject(i).getString("Date");
                            times[i] =dates[i];
                            times[i] =times[i].split(" ")[1];
                            dates[i] =dates[i].split(" ")[0];
                        }
                        per_data[i]=lists.getJSONObject(i).toString();
                        
                    }
                } catch (Exception e) {
                    isRefreshData = false;
                    MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
                    if (firstLoadData) {
                        complete();
                    }
                    return;
                }
                if (firstLoadData) {
                    try {
                        // The total row count is read only on the first load, from the "property"
                        // object's total_size. If it cannot be parsed, totalNum keeps its previous
                        // value.
                        totalNum = Integer.parseInt(new JSONObject(new JSONObject(result).getString("property"))
                                .getString("total_size"));
                    } catch (Exception ex) {
                    }
                }
                // A refresh replaces every row with the new result and returns early, so
                // complete() is not called and currentPage does not change.
                if(isRefreshData){
                    isRefreshData=false;
                    menu_list.removeAll(menu_list);
                    addDataToList(times,titles,dates,images,contents,hrefURL,lists,per_data);
                    showList(menu_list);
                    lastNum = menu_list.size();
                    return;
                }
                if (firstLoadData) {//第一次加载数据
                    firstLoadData = false;
                    menu_list = new ArrayList<Map<String, Object>>();
                    addDataToList(times,titles,dates,images,contents,hrefURL,lists,per_data);
                    // Clearing the adapter makes showList rebuild the adapter and rewire the list
                    // view around the new list.
                    adapter=null;//设置null
                    showList(menu_list);
                    complete();
                } else {//加载更多数据
                    // Load-more appends to the same list that the adapter already holds, so
                    // notifyDataSetChanged is enough to show the new rows.
                    addDataToList(times,titles,dates,images,contents,hrefURL,lists,per_data);
                    adapter.notifyDataSetChanged();
                    currentPage++;
                }
                lastNum = menu_list.size();
                complete();
            }

        }
        
        /**
         * Turns the parallel arrays into one map per row, with keys that the adapter and the click
         * handler read. Rows are appended to menu_list, so the caller must clear or create the
         * list first.
         */
        private void addDataToList(String[] times,String[] titles,String[] dates,String[] images,String[] contents,
                String[] url,JSONArray lists,String[] per_data){
            for (int i = 0; i < lists.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("image", images[i]);
                map.put("title", titles[i]);
                map.put("date", dates[i]);
                map.put("time", times[i]);
                map.put("content", contents[i]);
                map.put("url", url[i]);
                menu_list.add(map);
            }
        }
        
        @Override
        protected String doInBackground(Integer... params) {
            String isRet = null;
            try {
                // params[0] is the page size and params[1] is the 1-based page index.
                String uri="https://api.shopmall.example/api.ashx?method=news.list&PageSize=" + params[0] + "&CurrentPageIndex=" + params[1] + "&data=null&";
                isRet =HttpManage.httpGet(context, uri, null);
                if(isRet==null){
                    // The raw response, or null, is passed to the hosting activity's js.reLogin,
                    // and its result becomes the task result. Any exception is swallowed, and
                    // whatever isRet held at that point is returned.
                    isRet = ((C_BaseActivity) context).js.reLogin(null,uri, "get",null, null);
                }else{
                    isRet = ((C_BaseActivity) context).js.reLogin(null,uri, "get",null, new JSONObject(isRet));
                }
            } catch (Exception ex) {

            } 
            return isRet;
        }
    }

    /** 刷新数据 **/
    private void setReflashData() {
            isRefreshData=true;
            // Asks for page 1 with a page size equal to the current row count, so one request
            // fetches every row now shown. For example, 12 rows become PageSize=12 on page 1.
            new LoadDataAsyncTask().execute(menu_list.size(), 1);
    }

    /** 加载更多 **/
    private void setOnloadData() {
        // Rounds the row count up to whole pages and requests the next page index. For example, 10
        // rows with a page size of 5 give page 2 and request page 3. With 12 rows the result is
        // page 3, so page 4 is requested.
        int page=menu_list.size()/PAGE_ACCOUNT;
        int remainder = menu_list.size() % PAGE_ACCOUNT;
        if (remainder != 0) page=page+1;
        this.currentPage=page;
        new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage+1);
        
    }

    @Override
    public void onReflash() {
        Handler handler = new Handler();
        // After 500 ms this starts the refresh task, then redraws with the rows already held and
        // ends the pull animation. The fresh rows arrive later, when onPostExecute calls showList
        // again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setReflashData();
                showList(menu_list);
                listview.reflashComplete();
            }
        }, 500);

    }

    @Override
    public void onLoad() {
        int delayTime=500;
            // Both paths wait 500 ms, whether or not every row is already loaded.
            if (menu_list.size() == totalNum) {
                delayTime=500;
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // setOnloadData only starts the task. The showList call that follows redraws
                    // the current rows, and the appended page is shown later by onPostExecute.
                    setOnloadData();
                    showList(menu_list);
                    listview.loadComplete();
                }
            }, delayTime);
            
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        complete();
        currentPage=1;
        // The page size is reset here to Properties.PAGE_SIZE, but onCreateView sets it back to 5
        // when the view is recreated.
        PAGE_ACCOUNT=Properties.PAGE_SIZE;
    }
  
}
