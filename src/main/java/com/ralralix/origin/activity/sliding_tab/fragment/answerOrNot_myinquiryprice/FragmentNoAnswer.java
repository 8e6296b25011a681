/*
 * Shows the user's inquiry list filtered to waiting status in a list with pull-to-refresh and
 * load-more, fetched page by page over HTTP. reLogin resets the paging fields inherited from
 * C_BaseFragment and schedules the first page. onReflash and onLoad, the list view's callbacks,
 * work out a page size and index and start LoadDataAsyncTask. The task fetches on a background
 * thread, then onPostExecute turns each JSON row into a map in menu_list. It builds a new adapter
 * on a first load, replaces the rows on a refresh, or appends them when scrolling up. Each row
 * keeps its full item JSON under "per_data", and a tap passes it to the detail screen.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.answerOrNot_myinquiryprice;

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
import com.ralralix.origin.activity.correcting.C_My1PriceSheet_Detail;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.correctingbase.C_BaseFragment;
import com.ralralix.origin.adapter.MyPriceSheetAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//我的询价单   刚进来的界面   未回复列表
@SuppressLint("ValidFragment")
public class FragmentNoAnswer extends C_BaseFragment implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {

    /**
     * Created lazily by showList. A first load sets it back to null so that showList builds a
     * fresh one around the new menu_list.
     */
    private MyPriceSheetAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // no_data_tip must be looked up before reLogin runs, because reLogin hides it straight
        // away.
        findByIdView = inflater.inflate(R.layout.correcting_my_collecting_fragment_goods, container, false);
        no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
        no_data_tip.setVisibility(View.GONE);


        reLogin();


        return findByIdView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Puts every paging field back to its first-load state and reloads from page one. context is
     * taken from getActivity here, so this must run while the fragment is attached, since the
     * async task and showList both depend on it.
     */
    public void reLogin() {
        no_data_tip.setVisibility(View.GONE);

        context = getActivity();
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
        firstLoadData = true;
        isRefreshData = false;
        totalNum = 0;
        lastNum = 0;

        //确定加载 (流程：context--->handler--->async--->success--->notifyData--->notifyAdapter...)
        setData();
    }


    /**
     * The first call finds the list view, registers both listeners and creates the adapter; later
     * calls hand the rows to the existing adapter. The click listener is set again on each call
     * and reads menu_list when the click happens, not the list passed in.
     */
    private void showList(ArrayList<Map<String, Object>> menu_list) {
        if (adapter == null) {//重置adapter的前提
            listview = (ReFlashListView) findByIdView.findViewById(R.id.listview);
            listview.setReflashListener(this);//实现onReflash方法
            listview.setILoadListener(this);//实现onLoad方法

            adapter = new MyPriceSheetAdapter(context, menu_list);
            listview.setAdapter(adapter);
        } else {
            adapter.onDateChange(menu_list);
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(context, C_My1PriceSheet_Detail.class);
                // The extra is the item's raw JSON string that addDataToList stored, passed on
                // unparsed.
                it.putExtra("per_data", FragmentNoAnswer.this.menu_list.get((int) id).get("per_data").toString());
                context.startActivity(it);
            }
        });
    }


    /**
     * handleMessage ignores the message it gets and, 500 ms after this call, starts the task with
     * PAGE_ACCOUNT rows for page 1.
     */
    private void setData() {
        if (firstLoadData) {
        }

        //延迟500ms后开始加载第一页
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);//异步 doInBackground(Integer...params){}->onPostExecute(String result){}
                return false;
            }
        }).sendEmptyMessageDelayed(100, 500);

    }


    /**
     * A refresh asks for a single page as large as the rows already shown, so after 25 rows have
     * loaded it reloads all 25 in one request. isRefreshData is set before the task starts so that
     * onPostExecute replaces the rows rather than appending them.
     */
    private void setReflashData() {//---下拉--->
        isRefreshData = true;
        new LoadDataAsyncTask().execute(menu_list.size(), 1);
    }


    private void setOnloadData() {//---上拉--->
        // Counts the pages already loaded, rounding up: with PAGE_ACCOUNT 10 and 23 rows, num is 2
        // and mod is 3, so num becomes 3 and page 4 is requested.
        int num = menu_list.size() / PAGE_ACCOUNT;
        int mod = menu_list.size() % PAGE_ACCOUNT;
        if (mod != 0)
            num++;
        currentPage = num;
        new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage + 1);
    }

    @Override
    public void onReflash() {
        // After 500 ms this starts the refresh task, then at once calls showList and ends the
        // header animation; the new rows arrive later through onPostExecute, which calls showList
        // again.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setReflashData();
                showList(menu_list);
                listview.reflashComplete();
            }
        }, 500);

    }

    //上拉加载更多=========================================
    @Override
    public void onLoad() {
        // Works like onReflash for the footer: loadComplete runs before the data returns, and
        // appended rows appear when onPostExecute notifies the adapter.
        int delayTime = 500;
        if (menu_list.size() == totalNum) {
            delayTime = 500;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setOnloadData();
                showList(menu_list);
                listview.loadComplete();
            }
        }, delayTime);

    }


    /* 异步加载数据，
     * 参数 Integer: 每页条数, 页码
     * 第二个参数 Void 不使用进度
     * 第三个参数 String 接口返回的JSON字符串
     * */
    private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // Stays null if the request or the JSON parse throws, because the catch swallows the
            // exception; onPostExecute then only clears the refresh flag.
            String re = null;
            //加载数据
            String userUUID = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userUUID", "");
            String url = "https://api.shop.example/api.ashx?method=Inquiry.List&Status=Waiting&PageSize=" + params[0] + "&CurrentPageIndex=" + params[1] + "&userUUID=" + userUUID + "&data=null&";
            try {
                re = HttpManage.httpGet(context, url, null);
                if (re == null)
                    re = C_BaseActivity.js.reLogin(null, url, "get", null, null);
                else {
                    JSONObject result = new JSONObject(re);
                    re = C_BaseActivity.js.reLogin(null, url, "get", null, result);
                }
            } catch (Exception e) {
            }

            return re;
        }


        /**
         * Runs on the UI thread. A null or empty result only ends any refresh state. A parse failure
         * shows a toast, ends any refresh state and leaves the other paging state untouched.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag is copied and cleared first, so every return path below, including the
            // empty-page and error cases, leaves isRefreshData false.
            boolean wasRefresh = isRefreshData;
            isRefreshData = false;


            // Parallel arrays indexed by row position, one entry per element of "list", which
            // addDataToList later combines into maps.
            String titles[], perUnitPriceDesc[], quota_icon_url[], supplySum[], supplyTime[], per_data[];

            if (!StringUtil.isEmpty(result)) {

                JSONArray list;

                try {
                    JSONObject listObj = new JSONObject(result);
                    // Reading "list" as a string and parsing it again accepts both a JSON array
                    // and an array encoded as a string.
                    String listStr = listObj.getString("list");
                    list = new JSONArray(listStr);

                    titles = new String[list.length()];//标题
                    supplySum = new String[list.length()];//数量
                    supplyTime = new String[list.length()];//时间
                    perUnitPriceDesc = new String[list.length()];//价格描述
                    quota_icon_url = new String[list.length()];//图
                    per_data = new String[list.length()];//json字符串

                    // An empty first page or refresh clears the list and resets the paging fields.
                    // An empty page while scrolling up leaves the rows as they are. After a reset
                    // the next result is handled as a first load.
                    if (list.length() == 0) {
                        if (!firstLoadData && !wasRefresh)
                            return;
                        // The tip is shown when the list view does not exist yet or holds fewer
                        // than 3 rows, and the list view itself is hidden.
                        if (listview == null)
                            no_data_tip.setVisibility(View.VISIBLE);
                        if (listview != null && listview.getCount() < 3)
                            no_data_tip.setVisibility(View.VISIBLE);
                        if (listview != null)
                            listview.setVisibility(View.GONE);
                        //0拦截
                        if (menu_list != null && !menu_list.isEmpty()) {
                            menu_list.removeAll(menu_list);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }


                        currentPage = 1;
                        PAGE_ACCOUNT = Properties.PAGE_SIZE;
                        firstLoadData = true;
                        isRefreshData = false;
                        totalNum = 0;
                        lastNum = 0;

                        return;
                    }
                    // A missing propProduct or name gives an empty title and image. A missing or
                    // badly formatted fdInquCreateAt throws to the outer catch, which drops the
                    // whole page and shows a toast.
                    for (int i = 0; i < list.length(); i++) {
                        try {
                            titles[i] = new JSONObject(list.getJSONObject(i).getString("propProduct")).getString("fdProdName");
                            quota_icon_url[i] = new JSONObject(list.getJSONObject(i).getString("propProduct")).getString("fdProdImage");
                        } catch (Exception e) {
                            titles[i] = "";
                            quota_icon_url[i] = "";
                        }

                        supplyTime[i] = list.getJSONObject(i).getString("fdInquCreateAt");

                        // Parsing and then formatting with the same pattern keeps only the leading
                        // yyyy-MM-dd part, because parse stops once the pattern is matched and
                        // drops any time that follows.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        supplyTime[i] = sdf.format(sdf.parse(supplyTime[i]));

                        perUnitPriceDesc[i] = "";

                        // This literal is the unit used when propProduct has no fdProdUnit; the
                        // count and unit are joined with no space between them.
                        String goodsUnit = "平方英尺";
                        try {goodsUnit = new JSONObject(list.getJSONObject(i).getString("propProduct")).getString("fdProdUnit");} catch (Exception e) {}
                        supplySum[i] = list.getJSONObject(i).getString("propSumCount") + goodsUnit;
                        per_data[i] = list.getJSONObject(i).toString();//不需要解析，直接存一个JSON字符串，使用的时候再解析
                    }
                } catch (Exception e) {
                    MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
                    return;
                }


                if (firstLoadData) {
                    // total_size is read from the "property" object only on a first load. A
                    // missing value leaves totalNum unchanged, which is 0 after a reset.
                    try {totalNum = Integer.parseInt(new JSONObject(new JSONObject(result).getString("property")).getString("total_size"));} catch (Exception e) {}
                }


                if (wasRefresh) {//下拉【UI线程】
                    isRefreshData = false;//还原刷新状态
                    // The rows are replaced in the same list object. menu_list exists here because
                    // the refresh listener is only registered by showList, which runs after a
                    // first load has created the list.
                    menu_list.removeAll(menu_list);//清除重置
                    addDataToList(supplySum, quota_icon_url, titles, perUnitPriceDesc, supplyTime, list, per_data);

                    showList(menu_list);//这个时候把刷新的数据传到这里

                    lastNum = menu_list.size();

                } else {//上拉或加载【UI线程】
                    // A first load starts with a new list and a null adapter, so showList builds a
                    // new adapter.
                    if (firstLoadData) {
                        firstLoadData = false;
                        menu_list = new ArrayList<>();
                        addDataToList(supplySum, quota_icon_url, titles, perUnitPriceDesc, supplyTime, list, per_data);

                        adapter = null;//重新创建adapter

                        showList(menu_list);
                    } else {//上拉---在现有数据上追加

                        addDataToList(supplySum, quota_icon_url, titles, perUnitPriceDesc, supplyTime, list, per_data);
                        // currentPage counts the pages loaded, but the next onLoad works it out
                        // again from the row count.
                        adapter.notifyDataSetChanged();
                        currentPage++;
                    }
                    // lastNum records the row count after each successful first or appended load.
                    lastNum = menu_list.size();

                }

            }
        }


        //添加数据
        private void addDataToList(String[] supplySum, String[] quota_icon_url, String[] titles, String[] perUnitPriceDesc, String[] supplyTime, JSONArray list, String[] per_data) {
            // Builds one map per JSON row, in server order, and appends it to menu_list; no row is
            // checked against the rows already there.
            for (int i = 0; i < list.length(); i++) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("squareInch", supplySum[i]);//数量+单位
                data.put("icon", quota_icon_url[i]);//图
                data.put("title", titles[i]);//标题
                data.put("time", supplyTime[i]);//时间
                data.put("reply", perUnitPriceDesc[i]);//价格描述
                data.put("per_data", per_data[i]);//json字符串
                menu_list.add(data);
            }
        }

    }//Async结束


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the base class dismisses the loading dialog, only the page index and size are
        // reset here; the other paging fields are reset when onCreateView calls reLogin again.
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;

    }


}
