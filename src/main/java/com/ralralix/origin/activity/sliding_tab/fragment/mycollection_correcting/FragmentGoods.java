/*
 * Shows the logged-in user's favourite goods in a ReFlashListView filled from one HTTP GET.
 * onCreateView and reLogin reset the paging state and call setData, which starts LoadDataAsyncTask
 * after 500 ms. doInBackground fetches the list for the userUUID stored in LOGIN_INFO, and
 * onPostExecute turns each entry into a row map with iconUri, desc, time and per_data. The flags
 * firstLoadData and isRefreshData, inherited with menu_list and listview, decide whether a
 * response builds a new list, replaces the rows or is appended. Tapping a row opens the goods
 * detail screen only for favourites of object type 2.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.mycollection_correcting;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.ralralix.origin.activity.correcting.C_GoodsDetailActivity_;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.correctingbase.C_BaseFragment;
import com.ralralix.origin.adapter.SearchResultAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏-商品
 */
@SuppressLint("ValidFragment")
public class FragmentGoods extends C_BaseFragment implements ReFlashListView.IReflashListener,
        ReFlashListView.ILoadListener {
    // 列表适配
    private SearchResultAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedInstanceState) {
        // All paging state is reset before setData, so a recreated view is handled as a first load
        // and onPostExecute builds a new list and adapter.
        findByIdView = inflater.inflate(R.layout.correcting_my_collecting_fragment_goods, container, false);
        // 隐藏无数据提示
        no_data_tip=findByIdView.findViewById(R.id.no_data_tip);
        no_data_tip.setVisibility(View.GONE);
        context = getActivity();
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
        // firstLoadData set to true makes setData show the loading indicator and makes
        // onPostExecute read total_size and create menu_list.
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

    // 重新登录
    public void reLogin(){
        // Repeats the onCreateView reset without inflating again, so the next response is handled
        // as a first load that replaces list and adapter.
        if(adapter!=null)
            adapter.notifyDataSetChanged();
        if(menu_list!=null){
            // removeAll on the list itself empties it in place, so an adapter still bound to this
            // object sees no rows.
            menu_list.removeAll(menu_list);
        }
        no_data_tip.setVisibility(View.GONE);
        context = getActivity();
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
        firstLoadData = true;
        isRefreshData = false;
        totalNum = 0;
        lastNum = 0;
        setData();
    }

    private void showList(ArrayList<Map<String, Object>> menu_list) {
        // The first call looks up the list view, registers this fragment for refresh and load
        // callbacks and binds a new adapter; later calls pass the list to onDateChange.
        // onPostExecute sets adapter to null on a first load to force this branch.
        if (null == adapter) {
            listview = (ReFlashListView) findByIdView.findViewById(R.id.listview);
            listview.setReflashListener(this);
            listview.setILoadListener(this);
            adapter = new SearchResultAdapter(context, menu_list);
            listview.setAdapter(adapter);
        } else {
            adapter.onDateChange(menu_list);
        }
        // A new click listener replaces the previous one on every call.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 商品item单击监听
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Any lookup or JSON error is swallowed, so a malformed row does nothing when
                // tapped.
                try {
                    // The row is found in the fragment's menu_list by the item id cast to int, and
                    // its per_data holds the whole favourite entry as JSON text.
                    Intent it = new Intent(context,
                            C_GoodsDetailActivity_.class);
                    // 传送商品id
                    String per_data = FragmentGoods.this.menu_list.get((int) id)
                            .get("per_data").toString();
                    JSONObject obj = new JSONObject(per_data);
                    // Favourites whose fdFavoObjectType is not 2 return here without opening
                    // anything.
                    if (obj.getInt("fdFavoObjectType") != 2) {
                        return;
                    }
                    // The detail screen receives fresh JSON carrying only fdProdId; for
                    // fdFavoObjectId 57 the extra is {"fdProdId":"57"}.
                    String fdGoodsId = obj.getString("fdFavoObjectId");
                    JSONObject json = new JSONObject();
                    json.put("fdProdId", fdGoodsId);
                    it.putExtra("per_data", json.toString());
                    context.startActivity(it);
                } catch (Exception e) { }
            }
        });
    }

    private void setData() {
        // The loading indicator appears only on a first load; refreshes keep the list visible.
        if (firstLoadData)
            loading();
        // The message posted below runs this callback 500 ms later on the thread that created the
        // Handler, and it starts the task with PAGE_ACCOUNT and 1.
        @SuppressLint("HandlerLeak") Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // 加载数据
                new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(100, 500);
    }

    public void setReflashData() {
        // Makes the next response replace the current rows instead of being appended.
        isRefreshData = true;
        new LoadDataAsyncTask().execute(menu_list.size(), 1);
    }

    private void setOnloadData() {
    }

    @Override
    public void onReflash() {
        // After 500 ms this starts the refresh task, redraws the current rows and ends the pull
        // animation; the new rows arrive later through onPostExecute.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                setReflashData();
                showList(menu_list);
                listview.reflashComplete();
            }
        }, 500);
    }

    @Override
    public void onLoad() {
        // totalNum comes from total_size on the first load and is compared with the number of rows
        // shown.
        int $rate = 500;
        if (menu_list.size() == totalNum) {
            $rate = 500;
        }
        Handler handler = new Handler();
        // After the delay the current rows are redrawn and the list's load footer is ended through
        // loadComplete.
        handler.postDelayed(new Runnable() {
            public void run() {
                setOnloadData();
                showList(menu_list);
                listview.loadComplete();
            }
        }, $rate);
    }

    /**
     * 异步加载数据
     */
    private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty response leaves the rows unchanged and only ends the loading
            // indicator when it was a first load.
            if (StringUtil.isEmpty(result)) {
                if (firstLoadData)
                    complete();
                return;
            }
            JSONArray jsonArray;
            String[] icons;
            String[] times;
            String[] descs;
            String[] datas;
            try {
                JSONObject obj = new JSONObject(result);
                // The response needs a list field that parses as a JSON array; anything else
                // throws into the catch below.
                jsonArray = new JSONArray(obj.getString("list"));
                icons = new String[jsonArray.length()];
                times = new String[jsonArray.length()];
                descs = new String[jsonArray.length()];
                datas = new String[jsonArray.length()];
                // An empty page clears the rows on a refresh and shows the no-data tip when there
                // is no list view yet or it reports fewer than 3 items.
                if (jsonArray.length() == 0) {
                    if (firstLoadData)
                        complete();
                    if (isRefreshData) {
                        isRefreshData = false;
                        menu_list.removeAll(menu_list);
                        showList(menu_list);
                        lastNum = 0;
                    }
                    if (null == listview) {
                        no_data_tip.setVisibility(View.VISIBLE);
                    }
                    if (listview != null && listview.getCount() < 3) {
                        no_data_tip.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    String fdProdImage = "";
                    // The image URL is read from the nested Object string; if that fails the row
                    // is kept with an empty icon.
                    try {
                        fdProdImage = new JSONObject(jsonArray
                                .getJSONObject(i).getString("Object"))
                                .getString("fdProdImage");
                    } catch (Exception e) {
                        fdProdImage = "";
                    }
                    icons[i] = fdProdImage;
                    // Unlike the image, fdShopName is read outside the inner try, so a missing
                    // name throws to the outer catch and the whole page is dropped.
                    String fdShopName = new JSONObject(jsonArray.getJSONObject(i)
                            .getString("Object"))
                            .getString("fdShopName") + "\t";
                    descs[i] = jsonArray.getJSONObject(i).getString(
                            "fdFavoObjectTitle");
                    times[i] = jsonArray.getJSONObject(i).getString(
                            "fdFavoCreateAt");
                    // The create time is split at spaces and the second part kept, then prefixed
                    // by shop name and tab; "x 12:30" with shop S gives S, a tab, then 12:30. A
                    // value with no space throws and drops the page.
                    times[i] = times[i].split(" ")[1];
                    times[i] = fdShopName + times[i];
                    // The complete entry is kept as JSON text so the click handler can read
                    // fdFavoObjectType and fdFavoObjectId.
                    datas[i] = jsonArray.getJSONObject(i).toString();
                }
            } catch (Exception e) {
                // On a parse failure a toast is shown, the loader ends on a first load and
                // menu_list stays as it was.
                MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
                if (firstLoadData)
                    complete();
                return;
            }
            // 添加数据到menu_list
            if (firstLoadData) {
                try {
                    // total_size is nested as a JSON string inside property; if it is absent or
                    // not a number, totalNum keeps the 0 set by the reset.
                    totalNum = Integer.parseInt(new JSONObject(new JSONObject(result).getString("property")).getString("total_size"));
                } catch (Exception e) {}
            }
            // A refresh empties the list in place, fills it from this response and keeps the
            // existing adapter, which is passed the same list through showList.
            if (isRefreshData) {
                isRefreshData = false;
                menu_list.removeAll(menu_list);
                addDataToList(icons, descs, times, jsonArray, datas);
                showList(menu_list);
                lastNum = menu_list.size();
            } else {
                // A first load makes a new list object, so adapter is cleared to make showList
                // bind a new adapter to it.
                if (firstLoadData) { // 初始加载
                    firstLoadData = false;
                    menu_list = new ArrayList<>();
                    addDataToList(icons, descs, times, jsonArray, datas);
                    adapter = null;
                    showList(menu_list);
                    complete();
                } else { // 加载更多
                    // Loading more appends to the list already bound to the adapter, so
                    // notifyDataSetChanged is enough, and the page counter then advances.
                    addDataToList(icons, descs, times, jsonArray, datas);
                    adapter.notifyDataSetChanged();
                    currentPage++;
                }
                // lastNum follows the row count after every non-empty response on this path.
                lastNum = menu_list.size();
                complete();
            }
        }

        /**
         * 加载数据到集合
         */
        private void addDataToList(String[] icons, String[] descs,
                                   String[] times, JSONArray jsonArray, String[] datas) {
            // The four arrays are indexed in step with jsonArray and must each have its length;
            // every entry becomes one map appended to menu_list.
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("iconUri", icons[i]);
                map.put("desc", descs[i]);
                map.put("time", times[i]);
                map.put("per_data", datas[i]);
                menu_list.add(map);
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Runs on a background thread; userUUID is an empty string when LOGIN_INFO has none.
            String isRet = null;
            // 获取登录用户id
            String userUUID = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userUUID", "");
            try {
                // 拼接url
                String url = "https://api.mall.example/api.ashx?method=Favorites.List&type=Goods&userUUID="
                        + userUUID + "&data=null&";
                // The raw body, or null when the GET returns nothing, is passed to
                // C_BaseActivity.js.reLogin and its return becomes the task result. If the body is
                // not valid JSON the constructor throws and the raw body is returned instead.
                isRet = HttpManage.httpGet(context, url, null);
                if(isRet==null)
                    isRet = C_BaseActivity.js.reLogin(null, url, "get", null, null);
                else
                    isRet = C_BaseActivity.js.reLogin(null, url, "get", null, new JSONObject(isRet));
            } catch (Exception e) {}
            return isRet;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 页面销毁时，关闭对话框，归零currentPage和PAGE_ACCOUNT的值等参数
        complete();
        // Resetting currentPage and PAGE_ACCOUNT here matches the values that onCreateView sets
        // again when the view is rebuilt.
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
    }
}
