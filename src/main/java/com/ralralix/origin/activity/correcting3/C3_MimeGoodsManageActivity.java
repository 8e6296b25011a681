/*
 * Shows the seller's products in a pull-to-refresh, load-more list and lets each row be edited or
 * switched between published and unpublished. LoadDataAsyncTask fetches pages of "ProductMgr.List"
 * in the background. Its onPostExecute turns the JSON into row maps in menu_list, which a
 * CommonAdapter binds to the list. Two flags pick how a result is merged: firstLoadData creates
 * the list and adapter, isRefreshData replaces the rows, and otherwise rows are appended. A
 * publish click posts "ProductMgr.ChnagePublish" through PublishAsyTask, updates the row's labels
 * and then reloads every loaded row. The paging values currentPage and PAGE_ACCOUNT are static, so
 * they are shared across instances until finish resets them.
 */
package com.ralralix.origin.activity.correcting3;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.adapter.CommonAdapter;
import com.ralralix.adapter.ViewHolder;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates the C3_MimeGoodsManageActivity_ subclass from this class, and that
 * subclass does the view injection and the click binding.
 */
@EActivity(R.layout.correcting3_pgg_mine_goods_manage)
public class C3_MimeGoodsManageActivity extends C_BaseActivity implements ReFlashListView.IReflashListener,
        ReFlashListView.ILoadListener{

    @ViewById
    ReFlashListView listview;

    /**
     * Built lazily by initData, and set back to null on the first successful load so that a new
     * adapter is built around the new menu_list.
     */
    private CommonAdapter<Map<String, Object>> adapter;
    private Context context = this;
    /**
     * Stays true until the first non-empty page is parsed; while it is true, loading() and
     * complete() bracket the fetch.
     */
    private boolean firstLoadData = true;
    /**
     * When set, the next successful load replaces the list's rows instead of appending to them,
     * and the flag is cleared there.
     */
    private boolean isRefreshData = false;
    private static int currentPage = 1;
    private static int PAGE_ACCOUNT = Properties.PAGE_SIZE;
    /**
     * Holds one map per product row; it stays null until data arrives.
     */
    private ArrayList<Map<String, Object>> menu_list;

    /**
     * Set from property.total_size on the first load only, and compared with the list size in
     * onLoad.
     */
    private int totalNum = 0;
    /**
     * Records the list size after each successful load.
     */
    private int lastNum = 0;

    /**
     * Bound by method name to the addGoods view, and opens the add-goods screen with action
     * "ADDGOODS".
     */
    @Click
    void addGoods() {
        C3_MimeShopFileManageAddGoodsActivity_.IntentBuilder_ intent = C3_MimeShopFileManageAddGoodsActivity_.intent(this);
        intent.action("ADDGOODS");
        intent.start();
    }

    /**
     * Resets the load state, wires the list listeners, binds an adapter over menu_list (still null
     * on a fresh instance) and then schedules the first fetch.
     */
    @AfterViews
    void initAll() {
        firstLoadData = true;
        isRefreshData = false;
        totalNum = 0;
        lastNum = 0;

        initView();
        initData(menu_list);
        setData();
    }

    private void initView() {
        // no_data_tip is inherited; it stays hidden until a load returns an empty page.
        no_data_tip = findViewById(R.id.no_data_tip);
        no_data_tip.setVisibility(View.GONE);

        // Makes this activity receive the list's pull-to-refresh (onReflash) and load-more
        // (onLoad) callbacks.
        listview.setReflashListener(this);
        listview.setILoadListener(this);
    }

    /**
     * Shows the loading state only on the first load, then requests page 1 with PAGE_ACCOUNT rows
     * after 500 ms.
     */
    private void setData() {
        if (firstLoadData) {
            loading();
        }

        // The handler is created on the main thread, so the callback and AsyncTask.execute also
        // run there, as AsyncTask requires.
        Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
                return false;
            }
        });

        // The callback never reads the message code 100; only the 500 ms delay matters.
        handler.sendEmptyMessageDelayed(100, 500);
    }

    /**
     * The first call creates the adapter and attaches it; later calls pass the given list to the
     * existing adapter through reflashData.
     */
    private void initData(List<Map<String, Object>> menu_list) {
        if (adapter == null) {
            adapter = getAdapter(menu_list);
            listview.setAdapter(adapter);
        } else {
            adapter.reflashData(menu_list);
        }
    }

    /**
     * Also assigns the adapter field, and each row uses the listview_goods_manage layout.
     */
    private CommonAdapter<Map<String, Object>> getAdapter(List<Map<String, Object>> menu_list) {
        return adapter = new CommonAdapter<Map<String, Object>>(this, menu_list, R.layout.listview_goods_manage, 0){
            @Override
            public void convert(int position, ViewHolder helper, final Map<String, Object> item) {

                if (item != null) {
                    TextView editBt = helper.getView(R.id.editBt);
                    TextView addBt = helper.getView(R.id.addBt);
                    TextView goodsName = helper.getView(R.id.goodsName);
                    TextView goodsColor = helper.getView(R.id.goodsColor);
                    TextView goodsPrice = helper.getView(R.id.goodsPrice);
                    ImageView goodsImage = helper.getView(R.id.goodsImage);
                    TextView statusTV = helper.getView(R.id.status);
        
                    String mFdProdId = "";           //商品id
                    String mFdProdIsPublish = "";    //是否上架(1:上架)
                    String mPropFullPrice = "";      //商品价格
                    String mFdProdName = "";         //商品名称
                    String mFdProdImage = "";        //商品图片
                    String skuContent = "";         //商品颜色
        
                    if (item != null) {
                        // addDataToList puts all six keys as non-null strings, so these toString
                        // calls rely on every item coming from there.
                        mFdProdId = item.get("fdProdId").toString();
                        mFdProdIsPublish = item.get("fdProdIsPublish").toString();
                        mPropFullPrice = item.get("propFullPrice").toString();
                        mFdProdImage = item.get("fdProdImage").toString();
                        mFdProdName = item.get("fdProdName").toString();
                        skuContent = item.get("skuContent").toString();
                    }

                    // A trimmed value of "1" means published: the status shows "已上架" and the
                    // button offers "下架". The listener records the current state, so a click asks
                    // for the opposite one.
                    if (!StringUtil.isEmpty(mFdProdIsPublish)) {

                        if ("1".equals(mFdProdIsPublish.trim())) {
                            statusTV.setText(Html.fromHtml("<font color='#F5A623'>" + "已上架" + "</font>"));
                            addBt.setText( "下架" );
                            addBt.setOnClickListener(new PublishListern(mFdProdId, true, addBt, statusTV));
                        }else {
                            addBt.setText(Html.fromHtml("<font color='#6B6D6B'>" + "上架" + "</font>"));
                            statusTV.setText(Html.fromHtml("<font color='#999999'>" + "暂未上架" + "</font>"));
                            addBt.setOnClickListener(new PublishListern(mFdProdId, false, addBt, statusTV));
                        }
                    }

                    // An empty price shows "面议" instead of a number.
                    if (!StringUtil.isEmpty(mPropFullPrice)) {
                        goodsPrice.setText(mPropFullPrice);
                    }else {
                        goodsPrice.setText("面议");
                    }

                    // Without an image URL, the default drawable is set so that a reused row view
                    // does not keep the image of a previous product.
                    if(!StringUtil.isEmpty(mFdProdImage)){
                        goodsImage.setTag(item.get("fdProdImage").toString());
                        BitmapManage.getInstance(C3_MimeGoodsManageActivity.this).get(item.get("fdProdImage").toString(), goodsImage);
                    }else{
                        goodsImage.setImageResource(R.drawable.icon_default_pgg_rect);
                    }

                    // Empty names and colours are set to "" so that a reused row view shows no
                    // stale text.
                    if (!StringUtil.isEmpty(mFdProdName)) {
                        goodsName.setText(mFdProdName);
                    }else {
                        goodsName.setText("");
                    }

                    if (!StringUtil.isEmpty(skuContent)) {
                        goodsColor.setText(skuContent);
                    }else {
                        goodsColor.setText("");
                    }

                    // Edit opens the same add-goods screen, but with action "EDIT" and the product
                    // id as the "fdProdId" extra.
                    final String finalMFdProdId = mFdProdId;
                    editBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            C3_MimeShopFileManageAddGoodsActivity_.intent(C3_MimeGoodsManageActivity.this)
                                    .action("EDIT")
                                    .extra("fdProdId", finalMFdProdId)
                                    .start();
                        }
                    });
                }
            }
        };
    }

    /**
     * Refetches every row loaded so far in one request: page 1 with a page size equal to the
     * current count. For example, 25 loaded rows give PageSize=25 and CurrentPageIndex=1.
     */
    private void setReflashData() {
        isRefreshData = true;
        new LoadDataAsyncTask().execute(menu_list == null ? PAGE_ACCOUNT : menu_list.size(), 1);
    }

    /**
     * Returning to this screen, for example after adding or editing, replaces the rows with a
     * fresh first page of PAGE_ACCOUNT rows.
     */
    protected void onRestart()
    {
        super.onRestart();
        isRefreshData = true;
        new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
    }

    /**
     * The params are the page size followed by the 1-based page index; the request goes out as a
     * GET built by Utils.getGetRequestURI.
     */
    private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
        protected String doInBackground(Integer... params) {

            String isRet = null;
            String uri = Utils.getGetRequestURI("ProductMgr.List", "PageSize="+params[0],
                    "CurrentPageIndex="+params[1]);
            try {
                // Both a null response and a parsed one go through js.reLogin, and its return
                // value becomes the result. Any exception is swallowed, so isRet keeps the last
                // value it was given, such as a raw body that is not JSON.
                isRet = HttpManage.httpGet(context, uri, null);
                if (isRet == null) {
                    isRet = js.reLogin(null, uri, "get", null, null);
                } else {
                    isRet = js.reLogin(null, uri, "get", null, new JSONObject(isRet));
                }
            } catch (Exception e) {

            }
            System.out.println("data:" + isRet);
            return isRet;
        }
        /**
         * With an empty result the list is left unchanged, and only the first load's loading state
         * is ended.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(StringUtil.isEmpty(result)){
                if (firstLoadData) {
                    complete();
                }
            }else{
                JSONArray lists = null;

                String[] fdProdId = null;           //商品id
                String[] fdProdIsPublish = null;    //是否上架(1:上架)
                String[] propFullPrice = null;      //商品价格
                String[] fdProdImage = null;        //商品图片
                String[] fdProdName = null;         //商品名称
                String[] skuContent = null;         //商品颜色
                String[] per_data = null;
                try {
                    // The response is expected to be {"list": [...], "property": {"total_size":
                    // ...}}; the list is read as a string and parsed again.
                    JSONObject json = new JSONObject(result);
                    String list = json.getString("list");

                    lists = new JSONArray(list);

                    // These are parallel arrays, indexed by row position within this page.
                    fdProdId = new String[lists.length()]; //商品id
                    fdProdIsPublish = new String[lists.length()]; //商品状态
                    propFullPrice = new String[lists.length()];  //商品价格
                    fdProdImage = new String[lists.length()];  //商品图片
                    fdProdName = new String[lists.length()];  //商品名称
                    skuContent = new String[lists.length()];  //商品颜色
                    per_data = new String[lists.length()];

                    // An empty page returns before any flag is changed, so firstLoadData and
                    // isRefreshData keep their values. The no-data tip shows when the list view
                    // reports fewer than 3 entries.
                    if (lists.length() == 0 ) {
                        if (firstLoadData) {
                            complete();
                        }

                        if(listview==null){
                            no_data_tip.setVisibility(View.VISIBLE);
                        }

                        if(listview != null && listview.getCount() < 3){
                            no_data_tip.setVisibility(View.VISIBLE);
                        }
                        return;
                    }

                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject ret = lists.getJSONObject(i);

                        // The image is optional and becomes "" when missing. The other fields use
                        // getString, which throws when a key is absent, and that drops the whole
                        // page through the outer catch.
                        try {
                            fdProdImage[i] = ret.getString("fdProdImage");
                        } catch (Exception e) {
                            fdProdImage[i] = "";
                        }
                        fdProdId[i] = ret.getString("fdProdId");              //商品id
                        fdProdIsPublish[i] = ret.getString("fdProdIsPublish"); //是否上架(1:上架)
                        propFullPrice[i] = ret.getString("propFullPrice");   //商品价格
                        fdProdName[i] = ret.getString("fdProdName");   //商品名称
                        per_data[i] = ret.toString();

                        //商品颜色
                        JSONArray skuArr = ret.getJSONArray("propSKUs");
                        if (skuArr.length() > 0) {
                            JSONArray skuValuesArr = skuArr.getJSONObject(0).getJSONArray("Values");
                            StringBuilder sb = new StringBuilder();

                            for (int skui = 0; skui < skuValuesArr.length(); skui++) {
                                sb.append(skuValuesArr.getString(skui)+",");
                            }

                            if (sb.indexOf(",") != -1 && sb.length()-1 > 0) {
                                skuContent[i] = sb.substring(0, sb.length()-1);
                            } else {
                                skuContent[i] = sb.toString();
                            }
                        }
                    }

                    // The total is read only on the first load; if parsing fails, the error is
                    // just printed and totalNum stays 0.
                    if(firstLoadData){
                        try {
                            JSONObject jo = new JSONObject(result);
                            JSONObject prop = new JSONObject(jo.getString("property"));
                            totalNum = Integer.parseInt(prop.getString("total_size"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // On any parse error menu_list is not touched; the error toast is shown and
                    // the first load's loading state is ended.
                    MyToast.show(C3_MimeGoodsManageActivity.this, "数据加载异常!", Toast.LENGTH_SHORT);
                    if (firstLoadData) {
                        complete(); //数据加载结束
                    }
                    return;
                }

                no_data_tip.setVisibility(View.GONE);

                // Refresh branch: the current list is emptied, then refilled with this response's
                // rows.
                if (isRefreshData) {
                    isRefreshData = false;

                    if (menu_list != null) {
                        menu_list.removeAll(menu_list);
                    }

                    addDataToList(skuContent, fdProdId, fdProdIsPublish, propFullPrice, fdProdImage, fdProdName, lists, per_data);

                    // The list is passed to the adapter again because addDataToList may have
                    // replaced menu_list with a new object.
                    initData(menu_list);
                    lastNum = menu_list.size();
                }else {
                    // First load: a new list is filled and the adapter is set to null, so initData
                    // builds a new adapter around this list and attaches it.
                    if (firstLoadData) {
                        firstLoadData = false;
                        menu_list = new ArrayList<>();

                        addDataToList(skuContent, fdProdId, fdProdIsPublish, propFullPrice, fdProdImage, fdProdName, lists, per_data);

                        adapter = null;
                        initData(menu_list);
                        complete();
                    } else {

                        // Load-more branch: the page's rows are appended to the existing non-empty
                        // list, and the adapter is notified.
                        addDataToList(skuContent, fdProdId, fdProdIsPublish, propFullPrice, fdProdImage, fdProdName, lists, per_data);

                        adapter.notifyDataSetChanged();
                    }

                    lastNum = menu_list.size();
                    complete();
                }
            }
        }

        /**
         * Builds one map per row with the six keys that convert reads. A null or empty menu_list
         * is replaced by a new list before the first add, and a non-empty list is appended to in
         * place.
         */
        private void addDataToList(String[] skuContent, String[] fdProdId, String[] fdProdIsPublish,
                                   String[] propFullPrice, String[] fdProdImage, String[] fdProdName,
                                   JSONArray lists,  String[] per_data) {
            for (int i = 0; i < lists.length(); i++) {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("fdProdId", fdProdId[i]);
                map.put("skuContent",StringUtil.isEmpty(skuContent[i]) ? "" : skuContent[i]);
                map.put("fdProdIsPublish", fdProdIsPublish[i]);
                map.put("propFullPrice", propFullPrice[i]);
                map.put("fdProdImage", fdProdImage[i]);
                map.put("fdProdName", fdProdName[i]);

                if (menu_list == null || menu_list.isEmpty()) {
                    menu_list = new ArrayList<Map<String, Object>>();
                    menu_list.add(map);
                } else {
                    menu_list.add(map);
                }
                System.out.println("列表：" + menu_list.toString());
            }
        }
    }

    /**
     * Also ends the loading state and resets the static paging, so the next instance starts from
     * page 1 with the default page size.
     */
    public void finish()
    {
        super.finish();
        complete();
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
    }

    /**
     * Counts how many pages are already held, rounding up, then requests the page after them. For
     * example, 20 rows with a page size of 10 give num 2 and mod 0, so currentPage is 2 and page 3
     * is requested; 0 rows request page 1.
     */
    private void setOnloadData() {
        int size = menu_list == null ? 0 : menu_list.size();
        int num = size / PAGE_ACCOUNT;
        int mod = size % PAGE_ACCOUNT;

        if (mod != 0) {
            num = num + 1;
        }

        currentPage = num;

        new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage + 1);
    }

    @Override
    public void onLoad() {
        int  delayTime = 500;

        if(menu_list != null && menu_list.size() == totalNum){
            delayTime = 500;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                setOnloadData();
                initData(menu_list);
                listview.loadComplete();
            }
        }, delayTime);
    }

    @Override
    public void onReflash() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                setReflashData();
                initData(menu_list);
                listview.reflashComplete();
            }
        }, 500);
    }

    /**
     * Holds a row's product id and its publish state at bind time. A click posts the toggle with
     * IsPublish set to the opposite state, so a published row sends "IsPublish=false".
     */
    class PublishListern implements View.OnClickListener {

        String goodsId;
        boolean isPublish;
        TextView view;
        TextView statusTV;

        public PublishListern(String goodsId, boolean isPublish, TextView view, TextView statusTV) {
            this.goodsId = goodsId;
            this.isPublish = isPublish;
            this.view = view;
            this.statusTV = statusTV;
        }

        @Override
        public void onClick(View v) {

            // v is the clicked button; it is passed on so the task can relabel it when the toggle
            // succeeds.
            TextView textView = (TextView) v;
            new PublishAsyTask(textView, isPublish, goodsId, statusTV)
                    .execute(Utils.getPostRequestParams("ProductMgr.ChnagePublish",
                            "Id="+goodsId, "IsPublish="+!isPublish));
        }
    }

    /**
     * Posts the publish toggle; params[0] is the request body built by Utils.getPostRequestParams,
     * and the response goes through js.reLogin like the list load.
     */
    class PublishAsyTask extends AsyncTask<String, Void, String> {

        TextView view;
        boolean isPublish;
        String mFdProdId;
        TextView statusTV;

        public PublishAsyTask(TextView view, boolean isPublish, String mFdProdId, TextView statusTV) {
            this.view = view;
            this.isPublish = isPublish;
            this.mFdProdId = mFdProdId;
            this.statusTV = statusTV;
        }

        @Override
        protected String doInBackground(String... params) {

            String isRet = null;

            try {
                String uri = "https://api.shop.example/api.ashx";
                isRet = HttpManage.httpPost(context, uri, params[0], null);
                if (isRet == null) {
                    isRet = js.reLogin(null, uri, "post", params[0], null);
                } else {
                    isRet = js.reLogin(null, uri, "post", params[0], new JSONObject(isRet));
                }
            } catch (Exception e) {
            }
            return isRet;
        }

        /**
         * An err_code of 0 or 1 counts as success. The button label and status flip, a new
         * listener with the flipped state is bound, the server's err_msg is shown and every loaded
         * row is reloaded.
         */
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (context != null) {
                if (result != null) {
                    try {

                        JSONObject json = new JSONObject(result);
                        JSONObject err = new JSONObject(json.getString("error"));
                        int errCode = err.getInt("err_code");
                        if (errCode == 1 || errCode == 0) {

                            view.setText(!isPublish?"下架": Html.fromHtml("<font color='#6B6D6B'>" + "上架" + "</font>"));

                            String status1 = Html.fromHtml("<font color='#999999'>" + "暂未上架" + "</font>").toString();
                            String status2 = Html.fromHtml("<font color='#F5A623'>" + "已上架" + "</font>").toString();
                            statusTV.setText(isPublish ? status1 : status2);

                            view.setOnClickListener(new PublishListern(mFdProdId, !isPublish, view, statusTV));
                            MyToast.show(context, err.getString("err_msg"), Toast.LENGTH_SHORT);
                            setReflashData();

                        }else {
                            // On other codes the server's err_msg is shown, or "操作失败!" when that
                            // message is empty.
                            if (StringUtil.isEmpty(err.getString("err_msg"))) {
                                MyToast.show(context,"操作失败!", Toast.LENGTH_SHORT);
                            }else {
                                MyToast.show(context, err.getString("err_msg"), Toast.LENGTH_SHORT);
                            }
                        }

                    } catch (Exception e) {
                        // A null response or one that cannot be parsed shows the generic "server
                        // busy" toast.
                        MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
                    }
                }else {
                    MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
