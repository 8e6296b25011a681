/*
 * Lists a shop's hot-selling products in pages, with pull-to-refresh, load-more and contact
 * actions. onCreate reads SHOP_ID and PHONE_NUM and resets the paging state. It then calls
 * setData, which requests page 1 after a 500 ms delay. LoadDataAsyncTask requests a page, turns
 * the "list" array into row maps and merges them into menu_list in one of three ways: replace on
 * refresh, create on first load, or append on load-more. onReflash and onLoad are the list view's
 * callbacks and choose the page parameters from the current row count. Tapping a row opens
 * C_GoodsDetailActivity_ with that product's raw JSON.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.adapter.SearchResultAdapter;
import com.ralralix.origin.domain.ContactStoreAsyncTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class C_HotSellingGoodsActivity extends C_BaseActivity implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
    /**
     * Static, so it is shared by every instance of this screen; onCreate and onDestroy both put it
     * back to 1.
     */
    private static int currentPage = 1;
    /**
     * Page size sent with first loads and load-more requests; static and reset alongside
     * currentPage.
     */
    private static int PAGE_ACCOUNT = Properties.PAGE_SIZE;

    private Context context = this;
    private SearchResultAdapter adapter;
    private ReFlashListView listview;


    /**
     * Rows for the adapter, each with the keys iconUri, desc, time and per_data. It stays null
     * until the first non-empty page is parsed, which is why refresh and load-more check it.
     */
    private ArrayList<Map<String, Object>> menu_list;

    /**
     * firstLoadData decides whether loading() and complete() are shown and whether menu_list is
     * created. isRefreshData is set by setReflashData and cleared when its reply is merged.
     */
    private boolean firstLoadData = true,//是否第一次加载数据
            isRefreshData = false;// 是否刷新操作

    private String SHOP_ID,//店铺ID
            PHONE_NUM;//电话

    /**
     * Taken from the reply's "property.total_size" on the first load only, and left at 0 if that
     * field can't be read.
     */
    private int totalNum = 0;//数据总数
    private int lastNum = 0;//数据数量集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.correcting_hot_sell_goods);
        // The no-data tip starts hidden. It is shown only when an empty page arrives while the
        // list view holds fewer than three entries.
        no_data_tip = findViewById(R.id.no_data_tip);
        listview = (ReFlashListView) findViewById(R.id.listview);
        listview.setReflashListener(this);
        listview.setILoadListener(this);

        no_data_tip.setVisibility(View.GONE);
        SHOP_ID = getIntent().getExtras().getString("SHOP_ID");
        PHONE_NUM = getIntent().getExtras().getString("PHONE_NUM");

        // The statics are reset here because another instance may have left them at other values.
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
        firstLoadData = true;
        isRefreshData = false;
        totalNum = 0;
        lastNum = 0;

        setData();
    }

    /**
     * 链接客服
     *
     * @param view
     */
    public void connService(View view) {
        try {
            if (PHONE_NUM != null) {
                new ContactStoreAsyncTask(this).execute(PHONE_NUM);
            }
        } catch (Exception e) {
            MyToast.show(getApplicationContext(), "网络开小差了，稍后再试！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 链接客服电话
     *
     * @param view
     */
    public void callPhone(View view) {
        if (PHONE_NUM != null) {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_CALL);
            it.setData(Uri.parse("tel:" + PHONE_NUM.trim()));
            startActivity(it);
        }
    }

    /**
     * 显示列表
     *
     * @param menu_list
     */
    private void showList(ArrayList<Map<String, Object>> menu_list) {
        try {
            // The first call creates and attaches the adapter; later calls hand the list to
            // onDateChange. The first-load path sets adapter to null beforehand so a fresh adapter
            // is built.
            if (adapter == null) {
                adapter = new SearchResultAdapter(context, menu_list);
                listview.setAdapter(adapter);
            } else {
                adapter.onDateChange(menu_list);
            }
        } catch (Exception e) {
        }

        // The listener is set again on every call, replacing the previous one.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(context, C_GoodsDetailActivity_.class);
                // The row id is cast to an index into menu_list. The detail screen receives that
                // row's per_data, the product's full JSON text.
                it.putExtra("per_data", C_HotSellingGoodsActivity.this.menu_list.get((int) id).get("per_data").toString());
                context.startActivity(it);
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {
        if (firstLoadData) {
            loading();
        }
        // The first request is posted 500 ms later through a one-off Handler. The message code 100
        // only triggers the callback.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new LoadDataAsyncTask().execute(PAGE_ACCOUNT + "", "1", SHOP_ID);
                return false;
            }
        }).sendEmptyMessageDelayed(100, 500L);
    }

    /**
     * 设置刷新数据
     */
    private void setReflashData() {
        // Refresh does nothing until a first load has produced a list.
        if (menu_list == null)
            return;
        isRefreshData = true;
        // Asks for page 1 with the current row count as page size, so one request refetches every
        // row loaded so far; for example, 25 rows give PageSize=25, page 1.
        new LoadDataAsyncTask().execute(menu_list.size() + "", "1", SHOP_ID);
    }

    /**
     * 设置加载数据
     */
    private void setOnloadData() {
        // Counts loaded pages, rounding a partial page up. With page size 10, 20 rows give num 2
        // and page 3 is requested; 25 rows give 2 plus a remainder, so num 3 and page 4 is
        // requested.
        int num = menu_list.size() / PAGE_ACCOUNT;
        int mod = menu_list.size() % PAGE_ACCOUNT;
        if (mod != 0)
            num++;
        currentPage = num;
        new LoadDataAsyncTask().execute(PAGE_ACCOUNT + "", (currentPage + 1) + "", SHOP_ID);
    }

    @Override
    public void onReflash() {
        listview.setLoading(true);
        Handler handler = new Handler();
        // After 500 ms the refresh request starts and the current rows are shown at once. The
        // refreshed rows replace them later, when the task's onPostExecute calls showList again.
        handler.postDelayed(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                //设置刷新数据
                setReflashData();
                if (menu_list != null)
                    showList(menu_list);
                listview.reflashComplete();
                listview.setLoading(false);
            }
        }, 500L);
    }

    @Override
    public void onLoad() {
        // With no rows yet, the load-more indicator is closed at once and no request is made.
        if (menu_list == null) {
            listview.loadComplete();
            return;
        }
        // The delay is 500 ms whether or not all totalNum rows are already loaded.
        int delayTime = 500;
        if (menu_list.size() == totalNum)
            delayTime = 500;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                //设置加载数据
                setOnloadData();
                // Redisplays the rows already held; the next page is appended afterwards by the
                // task's onPostExecute.
                showList(menu_list);
                listview.loadComplete();
            }
        }, delayTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        complete();
        // Resets the shared statics so the next instance starts from page 1.
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
    }

    /**
     * 进行数据请求
     */
    private class LoadDataAsyncTask extends AsyncTask<String, Void, String> {
        @SuppressLint("SimpleDateFormat")
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty reply leaves the list untouched and only clears the first-load
            // loading state.
            if (StringUtil.isEmpty(result)) {
                if (firstLoadData)
                    complete();
                return;
            }

            //数据解析
            JSONArray lists;
            String[] title, time, icon, per_data;
            try {
                // The reply holds the product array as JSON text in its "list" field.
                String list = new JSONObject(result).getString("list");
                lists = new JSONArray(list);
                title = new String[lists.length()];
                time = new String[lists.length()];
                icon = new String[lists.length()];
                per_data = new String[lists.length()];

                if (lists.length() == 0) {
                    if (firstLoadData)
                        complete();
                    if (listview == null)
                        no_data_tip.setVisibility(View.VISIBLE);
                    if (listview != null && listview.getCount() < 3) {
                        no_data_tip.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Fills four parallel arrays indexed like the JSON array. A missing image becomes
                // an empty string, but any other missing field throws to the outer catch and drops
                // the whole page.
                for (int i = 0; i < lists.length(); i++) {
                    try {
                        icon[i] = lists.getJSONObject(i).getString("fdProdImage");
                    } catch (Exception e) {
                        icon[i] = "";
                    }
                    title[i] = lists.getJSONObject(i).getString("fdProdName");
                    String ShopName = lists.getJSONObject(i).getString("ShopName") + "\t";
                    time[i] = lists.getJSONObject(i).getString("fdProdCreateAt");
                    //只保留时间部分，前面加上店铺名
                    time[i] = time[i].split(" ")[1];
                    time[i] = ShopName + time[i];
                    per_data[i] = lists.getJSONObject(i).toString();
                }
            } catch (Exception e) {
                // Any parse failure shows a toast and leaves menu_list unchanged.
                MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
                if (firstLoadData)
                    complete();
                return;
            }

            //获取总数据条数
            if (firstLoadData)
                try {
                    // total_size sits inside "property", which is itself JSON text; if parsing
                    // fails, totalNum keeps its previous value.
                    totalNum = Integer.parseInt(new JSONObject(new JSONObject(result).getString("property")).getString("total_size"));
                } catch (Exception e) {
                }

            ///加载数据
            if (isRefreshData) {//刷新
                isRefreshData = false;
                // Refresh clears every row and refills from the reply. That reply covers all
                // earlier rows because the request used the row count as the page size.
                menu_list.removeAll(menu_list);
                addDataToList(icon, title, time, lists, per_data);
                showList(menu_list);
                lastNum = menu_list.size();
            } else {//正常情况加载

                if (firstLoadData) {//第一次加载
                    firstLoadData = false;
                    // First load builds a new list and forces showList to create a new adapter.
                    menu_list = new ArrayList<Map<String, Object>>();
                    addDataToList(icon, title, time, lists, per_data);
                    adapter = null;
                    showList(menu_list);
                    complete();
                } else {
                    addDataToList(icon, title, time, lists, per_data);
                    // Load-more appends in place and notifies the existing adapter. setOnloadData
                    // recomputes currentPage from the row count before each request, so this
                    // increment does not set the next page number.
                    adapter.notifyDataSetChanged();
                    currentPage++;
                }

                lastNum = menu_list.size();
                complete();
            }
        }

        /**
         * 加载数据
         * @param icon
         * @param title
         * @param time
         * @param lists
         * @param per_data
         */
        private void addDataToList(String[] icon, String[] title, String[] time, JSONArray lists, String[] per_data) {
            // Iterates over lists.length(), which is also the length of all four arrays, so every
            // index is in range.
            for (int i = 0; i < lists.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("iconUri", icon[i]);
                map.put("desc", title[i]);
                map.put("time", time[i]);
                map.put("per_data", per_data[i]);
                menu_list.add(map);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String isRet = null;
            try {
                // Parameter order is page size, page index, shop id, as passed by setData,
                // setReflashData and setOnloadData.
                String uri = "https://api.shop.example/api.ashx?method=Store.HotProducts"
                        + "&PageSize=" + params[0]
                        + "&CurrentPageIndex=" + params[1]
                        + "&shopId=" + params[2]
                        + "&data=null&";
                isRet = HttpManage.httpGet(context, uri, null);
                // The reply goes through the activity's js.reLogin, reached by casting context
                // back to this activity. It is called with a null JSON argument when the GET
                // returned null.
                if (isRet == null)
                    isRet = ((C_HotSellingGoodsActivity) context).js.reLogin(null, uri, "get", null, null);
                else
                    isRet = ((C_HotSellingGoodsActivity) context).js.reLogin(null, uri,
                            "get", null, new JSONObject(isRet));
            } catch (Exception e) {
            }
            return isRet;
        }
    }
}
