/*
 * Shows one product's detail screen and lets the user favourite it, share it, call or open its
 * shop, send a price inquiry, or request a free sample. Setup reads a product id from the
 * "per_data" extra and loads the product detail. That response fills the image carousel, the title
 * and price, and the attribute rows, then starts a store-detail request and a favourite-status
 * check. The parsers store values in fields such as PRODUCT_ID, PHONE_NUM, SHOP_ID and the inquiry
 * strings, which the click handlers read later, so those actions only work once the right response
 * has arrived. The free-sample flow opens a bottom popup, fills it with the default shipping
 * address, lets the user pick another address (request code 110), and submits an order.
 */
package com.ralralix.origin.activity.correcting;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.frame.utils.TranslatingUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.C3_AddressSelectActivity_;
import com.ralralix.origin.domain.ExtensibleHuanxinChatWithStoreAsyncTask;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.OOMImageView;
import com.ralralix.origin.view.auto_scrollview.viewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述 : 商品详情信息，包含商品、商户信息等
 */

@EActivity(R.layout.correcting_shopsgoods_detail)
public class C_GoodsDetailActivity extends C_BaseActivity {
    /**
     * Holds the activity itself, so anonymous listeners and inner tasks can reach a Context where
     * `this` would mean the listener.
     */
    private Context context = this;
    /**
     * Null until LoadDataAsyncTask.onPostExecute has parsed a response; initALL only starts a load
     * while it is null, and onResume checks it.
     */
    private String httpResult = null;
    private TextView tv_address;
    private EditText purchase_desc;
    private TextView contactInfo;
    private TextView contactNumber;
    private LinearLayout sumbit_publish;
    private RelativeLayout addressManage;
    private TextView tv_address_detail;
    private View contentView;
    private View entranceShop;
    private ImageView collecting;
    private ImageView share;
    private RelativeLayout rl_collecting;
    private RelativeLayout rl_share;
    private TextView tv_collecting;
    LinearLayout skuContainer;
    LinearLayout productImgsContainer;
    /**
     * Changed only by CollectingAsyncTask results; onClick uses it to choose Favorites.Remove when
     * true and Favorites.Save when false.
     */
    private boolean isCollecting; // 是否已收藏
    /**
     * PRODUCT_ID, PRODUCT_TITLE, SHARE_PRODUCT_IMG and propPCUrl are set by initViewsSlideView,
     * and PHONE_NUM, SHOP_ID and SHOP_NAME by initViewEnterShop; each stays null until its
     * response is parsed.
     */
    private String PRODUCT_ID, PHONE_NUM, PRODUCT_TITLE, SHOP_ID, SHOP_NAME, SHARE_PRODUCT_IMG, propPCUrl;
    /**
     * Holds fdPrimUrl for each carousel image, in the same order as listImgs, and goes to the
     * full-image viewer.
     */
    private String[] showingImagesURI;
    public static final int INIT_EVENTS = 10116;
    public static final int MSG_BREAK_SILENT = 3;

    @ViewById
    AutoScrollViewPager myPager;
    @ViewById
    LinearLayout ovalLayout;

    /**
     * Carousel image URLs (propTargetUrl), replaced by a new list on each product parse; the
     * adapter and the dot indicator read this field directly, and its size drives every modulo
     * below.
     */
    private List<String> listImgs = new ArrayList<String>();
    /**
     * Set false when loading starts, true after a response is parsed for either key, and true in
     * onResume whenever httpResult is held.
     */
    private boolean isFirstCome;
    ImageSlideBannerAdapter slideImageAdapter;

    /**
     * fdProdId comes from the intent and fdProdShortId becomes the id of the Store.Detail request;
     * fullPrice, titleInquiry, iconInquiry and uriInquiry make up the inquiry message and are
     * filled by initViewsSlideView.
     */
    String fdProdId, fdProdShortId, fullPrice, titleInquiry, iconInquiry, uriInquiry;
    @AfterViews
    void initALL() {
        // 初始化控件
        initViews();
        // initViews must run first, because contentView is hidden below before the request starts.
        isFirstCome = false;
        // 获取传递过来的数据
        if (httpResult == null) {
            // Assumes the intent has extras; per_data is JSON text that carries fdProdId, and if
            // it is absent no request is made and the screen stays empty.
            String per_data = getIntent().getExtras().getString("per_data");
            if (per_data != null) {
                try {
                    JSONObject jsonFI = new JSONObject(per_data);
                    fdProdId = jsonFI.getString("fdProdId");
                } catch (JSONException e) {
                    // A per_data without fdProdId ends setup here, with no request sent.
                    return;
                }
                // The key "Product.Detail" passed with this URI selects the product parsers in
                // LoadDataAsyncTask.onPostExecute.
                String uri = Utils.getGetRequestURI("Product.Detail", "id=" + fdProdId, "data=" + null);
                String flag = "Product.Detail";
                // Content stays hidden until a response has been parsed and onPostExecute makes it
                // visible.
                contentView.setVisibility(View.GONE);
                new LoadDataAsyncTask(uri, flag).execute();
            }
        }
    }

    //询盘商品
    @Click
    void inquiryPricePr(){
        // All five values must be non-empty; PHONE_NUM comes from the store response and the
        // others from the product response, so this tap does nothing until both have been parsed.
        if (isPass(titleInquiry, fullPrice, iconInquiry, uriInquiry, PHONE_NUM)) {
            if (!StringUtil.isEmpty(Properties.getSession())) {
                // With a session, the chat task gets the values in the order phone, title, price,
                // icon, product id.
                new ExtensibleHuanxinChatWithStoreAsyncTask(this, "inquiryInfo").execute(PHONE_NUM, titleInquiry, fullPrice, iconInquiry, uriInquiry);
            } else {
                Intent it = new Intent(context, C_Login.class);
                String[] inquiryInfo = {PHONE_NUM, titleInquiry, fullPrice, iconInquiry, uriInquiry};
                // Without a session, the login screen gets the same five values in the same order
                // as an array under XUN_PAN_PARAMS.
                it.putExtra("XUN_PAN_PARAMS", inquiryInfo);
                startActivity(it);
            }
        }
    }

    /**
     * Returns false at the first argument that StringUtil.isEmpty rejects, else true; for example
     * isPass("a", "") is false, and a call with no arguments is true.
     */
    private boolean isPass(String... params) {
        boolean isPass = false;
        for (String str : params) {
            if (StringUtil.isEmpty(str)) {
                return isPass;
            }
        }
        isPass = true;
        return isPass;
    }

    // 拿默认的拿样信息
    @Background
    void getFreeTakeSampleInfo() {
        // Runs on a background thread and hands its result to reflashFreeTakeSamInfo on the main
        // thread; exceptions are swallowed, so whatever result held at that point is passed on.
        String url, result = null;
        try {
            url = Utils.getGetRequestURI("ShippingAddress.GetDefault", "userUUID=" + Properties.getUserUUID());
            result = HttpManage.httpGet(context, url, null);
            // A null response and a parsed JSON response both go through js.reLogin, whose return
            // value becomes the result; a body that is not JSON throws at the parse and skips that
            // call.
            if (result == null) {
                result = js.reLogin(null, url, "get", null, null);
            } else {
                JSONObject jsonObject = new JSONObject(result);
                result = js.reLogin(null, url, "get", null, jsonObject);
            }
        } catch (Exception e) {

        }
        // Called outside the try, so the UI update and its complete() happen even after a failure.
        reflashFreeTakeSamInfo(result);
    }

    @UiThread
    void reflashFreeTakeSamInfo(String result) {
        // complete() ends the loading shown by freeTakeSample or onRestart before the fetch.
        complete();
        // An empty or null result, including one left null by an exception in the fetch, is
        // reported as a network problem.
        if (StringUtil.isEmpty(result)) {
            MyToast.show(this, "您当前网络状态不理想，获取个人信息失败!", Toast.LENGTH_SHORT);
        } else {
            try {
                JSONObject jsonFadd = new JSONObject(result);
                // Expects {"obj":{...}} with the four fdShad fields; if any is missing, the
                // JSONException leaves the popup fields as they were.
                JSONObject jsonFI = jsonFadd.getJSONObject("obj");
                String fdShadContact = jsonFI.getString("fdShadContact");
                String fdShadPhone = jsonFI.getString("fdShadPhone");
                String fdShadRegion = jsonFI.getString("fdShadRegion");
                String fdShadAddress = jsonFI.getString("fdShadAddress");
                // The response arrives after the address screen may have returned;
                // onActivityResult sets addressChosen, so a picked address is not overwritten by
                // the default.
                if (!addressChosen) {
                    contactInfo.setText(fdShadContact);
                    contactNumber.setText(fdShadPhone);
                    // Region and street address are joined with no separator.
                    tv_address_detail.setText(fdShadRegion + fdShadAddress);
                }
            } catch (JSONException e) {

            }

        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the carousel, which onStop halted.
        if (myPager != null) {
            myPager.startAutoScroll();
        }
        // If the free-sample popup is still open after returning, for example from the address
        // screen, the default address is fetched again, while addressChosen keeps any address
        // already picked.
        if (pop != null && pop.isShowing()) {
            loading();
            getFreeTakeSampleInfo();
        }
    }

    // 免费拿样状况
    PopupWindow pop;
    /**
     * Reset to false each time the popup opens, and set to true when the address screen returns
     * data.
     */
    private boolean addressChosen;
    @TargetApi(11)
    @Click
    void freeTakeSample() {
        // Three cases: no session opens login with PHONE_NUM set to "finish", a supplier account
        // gets a toast asking for a buyer account, and any other user gets the popup.
        if (StringUtil.isEmpty(Properties.getSession())) {
            Intent it = new Intent(context, C_Login.class);
            it.putExtra("PHONE_NUM", "finish");
            startActivity(it);
        } else if (Properties.getUserType().equalsIgnoreCase("supplier")) {
            MyToast.show(context, "请登录采购商账号！", Toast.LENGTH_SHORT);
        } else {
            // Cleared before the fetch so the default address fills this new popup.
            addressChosen = false;
            loading();
            // The fetch starts before contactInfo and the other fields point at this popup's
            // views. This works because reflashFreeTakeSamInfo runs on the main thread and cannot
            // run until this method returns.
            getFreeTakeSampleInfo();
            RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.correcting3_free_take_sample, null);
            // Measuring with UNSPECIFIED in both directions gives the layout's natural height; the
            // popup is then screen-wide and exactly that tall.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            layout.measure(w, h);
            int height = layout.getMeasuredHeight();
            pop = new PopupWindow(layout, DeviceUtil.getScreenPixels(this).getWidth(), height);

            // 点击外部popueWindow消失
            ColorDrawable cd = new ColorDrawable(0x0000000);
            // A non-null background lets a PopupWindow handle outside touches and the back key on
            // older platform versions; the colour is fully transparent.
            pop.setBackgroundDrawable(cd);
            pop.setAnimationStyle(R.style.vertical_slide);
            pop.update();
            // Lets the soft keyboard for purchase_desc resize the popup instead of covering it.
            pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            pop.setTouchable(true);
            pop.setOutsideTouchable(true);
            pop.setFocusable(true);
            pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // Dims the window to half alpha while the popup shows; the dismiss listener below
            // animates it back.
            setAlphaValueAnimation(1.0f, 0.5f);

            /**
             * 当pop消失的时候需要复原之前的透明值
             */
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setAlphaValueAnimation(0.5f, 1.0f);
                }
            });

            // 点击popWindow外部可消失
            pop.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Outside touches dismiss the popup and are consumed; returning false for
                    // other events lets them reach the popup's own views.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        pop.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            // These fields are pointed at the newest popup's views on every open;
            // reflashFreeTakeSamInfo, onActivityResult and getSubmitParams all read them.
            purchase_desc = (EditText) layout.findViewById(R.id.purchase_desc);
            contactInfo = (TextView) layout.findViewById(R.id.tv_contacts);
            contactNumber = (TextView) layout.findViewById(R.id.tv_contact_number);
            tv_address = (TextView) layout.findViewById(R.id.tv_address);
            addressManage = (RelativeLayout) layout.findViewById(R.id.addressManage);
            tv_address_detail = (TextView) layout.findViewById(R.id.tv_address_detail);
            sumbit_publish = (LinearLayout) layout.findViewById(R.id.sumbit_publish);
            addressManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(C_GoodsDetailActivity.this, C3_AddressSelectActivity_.class);
                    // Request code 110 is matched in onActivityResult.
                    startActivityForResult(intent, 110);
                }
            });
            sumbit_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: contact, phone and address must all be present, then
                    // the remark; the order is submitted only when both checks pass.
                    if (!isPass(contactInfo.getText().toString(), contactNumber.getText().toString(),
                            tv_address_detail.getText().toString())) {
                        MyToast.show(context, "个人信息不存在，去创建一条收货信息吧!", Toast.LENGTH_SHORT);
                    } else if (!isPass(purchase_desc.getText().toString())) {
                        MyToast.show(context, "请填写拿样备注！", Toast.LENGTH_SHORT);
                    } else {
                        // Submits Order.Add asynchronously and closes the popup at once, without
                        // waiting for the reply; the success toast text is set on the task.
                        new HTTPSubmitDataAyscTask(C_GoodsDetailActivity.this, js, false, false).setFinishToastText("提交成功，尽快给您邮寄样品").execute(getSubmitParams());
                        if (pop != null) {
                            pop.dismiss();
                        }
                    }
                }
            });
        }
    }

    private String getSubmitParams() {
        // Reads the popup fields at the moment of the tap; the product id is fdProdId from the
        // intent.
        return Utils.getPostRequestParams("Order.Add",
                "ProductId=" + fdProdId,
                "Remarks=" + purchase_desc.getText().toString(),
                "Contact=" + contactInfo.getText().toString(),
                "Phone=" + contactNumber.getText().toString(),
                "userUUID=" + Properties.getUserUUID(),
                "Address=" + tv_address_detail.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 110, from the address screen, is handled; the result code is not read.
        switch (requestCode) {
            case 110:
                // With no data or extras, such as after backing out, the fields and addressChosen
                // stay as they were.
                if (data != null && data.getExtras() != null) {
                    Bundle result = data.getExtras();
                    String contacts = result.getString("contacts");
                    String contacts_number = result.getString("contacts_number");
                    String address_detail = result.getString("address_detail");
                    contactInfo.setText(contacts);
                    contactNumber.setText(contacts_number);
                    tv_address_detail.setText(address_detail);
                    addressChosen = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    @TargetApi(11)
    private void setAlphaValueAnimation(float starAlpha, float endAlpha) {
        // Animates the activity window's alpha between the two values, re-applying the window
        // LayoutParams on each frame and using the animator's default duration.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(starAlpha, endAlpha);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mBgAlpha = (Float) animation.getAnimatedValue();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = mBgAlpha;
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    // 店铺模块
    @Click
    void shopPr(){
        // SHOP_ID and SHOP_NAME are null until the store response has been parsed.
        Intent it = new Intent(context, C_E_Shop_moreActivity_.class);
        it.putExtra("SHOP_ID", SHOP_ID);
        it.putExtra("SHOP_NAME", SHOP_NAME);
        startActivity(it);
    }

    // 拨打店铺电话
    @Click
    void callPhonePr() {
        // ACTION_CALL dials straight away rather than opening the dialer; nothing happens before
        // the store response has set PHONE_NUM.
        if (PHONE_NUM != null) {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_CALL);
            it.setData(Uri.parse("tel:" + PHONE_NUM.trim()));
            startActivity(it);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after the first product parse, so scrolling resumes only once
        // there are images.
        if (myPager != null && slideImageAdapter != null) {
            myPager.startAutoScroll();
        }
        if (httpResult != null) {
            if (isFirstCome) {
                isFirstCome = false;
            }
            isFirstCome = true;

        }
    }

    /**
     * Looks up the views this activity handles itself; registering the activity as the listener
     * sends these clicks to onClick(View).
     */
    private void initViews() {
        contentView = findViewById(R.id.myScrollView);
        collecting = (ImageView) findViewById(R.id.collecting);
        collecting.setOnClickListener(this);
        entranceShop = findViewById(R.id.entrance_shop);
        entranceShop.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);
        rl_collecting = (RelativeLayout) findViewById(R.id.rl_collecting);
        rl_collecting.setOnClickListener(this);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);
        tv_collecting = (TextView) findViewById(R.id.tv_collecting);
        // The shop entrance stays hidden until initViewEnterShop has parsed the store response.
        entranceShop.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view reference with the stored fields.
        if (v == rl_collecting) {
            // Favouriting needs a user UUID; without one only a toast is shown.
            if (StringUtil.isEmpty(Properties.getUserUUID())) {
                MyToast.show(this, "请登录后再收藏！", Toast.LENGTH_SHORT);
            } else {
                String s = isCollecting ? "Favorites.Remove" : "Favorites.Save";
                // The argument order (method, user UUID, product id, title) matches the params
                // indices read in doInBackground.
                new CollectingAsyncTask().execute(s, Properties.getUserUUID(), PRODUCT_ID, PRODUCT_TITLE);
            }
        } else if (v == entranceShop) {
            Intent it = new Intent(context, C_E_Shop_moreActivity_.class);
            it.putExtra("SHOP_ID", SHOP_ID);
            it.putExtra("SHOP_NAME", SHOP_NAME);
            startActivity(it);
        } else if (rl_share == v) {
            // Sharing needs an image, a title and a PC URL, all set by initViewsSlideView.
            if (!StringUtil.isEmpty(SHARE_PRODUCT_IMG) && !StringUtil.isEmpty(PRODUCT_TITLE) && !StringUtil.isEmpty(propPCUrl)) {
                Intent it = new Intent(context, C_SelectSharePopupWindow.class);
                it.putExtra("share_icon", SHARE_PRODUCT_IMG);
                it.putExtra("share_content", PRODUCT_TITLE);
                it.putExtra("share_url", propPCUrl);
                startActivity(it);
            }
        }
    }

    /**
     * Sends Favorites.Check, Save or Remove. Its arguments are method, user UUID, product id and
     * title. It keeps the method name so onPostExecute knows how to read the reply.
     */
    private class CollectingAsyncTask extends AsyncTask<String, Void, String> {
        String methodName = "";

        @Override
        protected String doInBackground(String... params) {
            String isRet = null;
            String uri = "https://api.mall-api.example/api.ashx?method=" + params[0];
            methodName = params[0];
            StringBuilder uriParams = new StringBuilder();
            // Only the title is URI-encoded; the id and the UUID are appended as they are, and
            // Type is always Goods.
            uriParams.append("Type=Goods" + "&Title=" + Uri.encode(params[3]) + "&Id=" + params[2] + "&userUUID=" + params[1]);
            try {
                // Same reply handling as LoadDataAsyncTask: a null or parsed reply goes through
                // js.reLogin, and exceptions leave whatever isRet held.
                isRet = HttpManage.httpPost(context, uri, uriParams.toString(), null);
                if (isRet == null) {
                    isRet = js.reLogin(null, uri, "post", uriParams.toString(), null);
                } else {
                    JSONObject jsonObject = new JSONObject(isRet);
                    isRet = js.reLogin(null, uri, "post", uriParams.toString(), jsonObject);
                }
            } catch (Exception e) {
            }

            return isRet;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty reply leaves the icon and the label unchanged.
            if (!StringUtil.isEmpty(result)) {
                if (methodName.equals("Favorites.Check")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // For Check, an obj value of exactly 1 means favourited, and any other
                        // integer means not.
                        isCollecting = jsonObject.getInt("obj") == 1;
                        if (isCollecting) {
                            collecting.setImageResource(R.drawable.icon_collected);
                            tv_collecting.setText("已收藏");
                            isCollecting = true;
                        } else {
                            collecting.setImageResource(R.drawable.icon_collect);
                            tv_collecting.setText("收藏");
                            isCollecting = false;
                        }
                    } catch (JSONException e) {
                    }
                } else if (methodName.equals("Favorites.Save")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // "error" is read as a string and parsed again, which works whether the
                        // server sends a nested object or JSON text; err_code 0 or 1 counts as
                        // success.
                        JSONObject jsonErr = new JSONObject(jsonObject.getString("error"));
                        int errCode = jsonErr.getInt("err_code");
                        if (errCode == 0 || errCode == 1) {
                            collecting.setImageResource(R.drawable.icon_collected);
                            tv_collecting.setText("已收藏");
                            isCollecting = true;
                            MyToast.show(context, "收藏成功！", Toast.LENGTH_SHORT);
                        } else {
                            // Any other err_code shows the login prompt.
                            MyToast.show(context, "请登录后再收藏！", Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                    }
                } else if (methodName.equals("Favorites.Remove")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonErr = new JSONObject(jsonObject.getString("error"));
                        int errCode = jsonErr.getInt("err_code");
                        // Same rule as Save: err_code 0 or 1 clears the favourite state.
                        if (errCode == 0 || errCode == 1) {
                            collecting.setImageResource(R.drawable.icon_collect);
                            tv_collecting.setText("收藏");
                            isCollecting = false;
                            MyToast.show(context, "您取消了收藏！", Toast.LENGTH_SHORT);
                        } else {
                            MyToast.show(context, "请登录后再收藏！", Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    /**
     * Sends a GET to the given URI in the background; the key chooses the parser, and a
     * Product.Detail parse starts a second task keyed Store.Detail1.
     */
    private class LoadDataAsyncTask extends AsyncTask<String, Void, String> {
        String uri;
        String key;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading indicator before the request.
            loading();
        }

        private LoadDataAsyncTask(String uri, String key) {
            this.uri = uri;
            this.key = key;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null reply changes nothing, and the content stays hidden.
            if (result != null) {
                complete();
                isFirstCome = false;
                try {
                    // Product.Detail fills the carousel and then the attribute rows; the attribute
                    // step reads PRODUCT_ID, which the carousel step has just set.
                    if (key != null && key.equals("Product.Detail")) {
                        initViewsSlideView(result);
                        initViewBottomView(result);
                        isFirstCome = true;
                    } else if (key != null && key.equals("Store.Detail1")) {
                        initViewEnterShop(result);
                        isFirstCome = true;
                    }
                    // Stored only when the parsers did not throw past their own catch blocks, and
                    // only then is the content shown.
                    httpResult = result;
                    contentView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String isRet = null;
            try {
                // Any exception leaves isRet at its last value, which may be null.
                isRet = HttpManage.httpGet(context, uri, null);
                if (isRet == null) {
                    isRet = js.reLogin(null, uri, "get", null, null);
                } else {
                    JSONObject jsonObject = new JSONObject(isRet);
                    isRet = js.reLogin(null, uri, "get", null, jsonObject);
                }
            } catch (Exception e) {
            }
            return isRet;
        }
    }

    /**
     * 商品轮播图及基本信息
     *
     * @param result
     */
    private void initViewsSlideView(String result) {
        // Parses obj.propImages; if obj or propImages is missing, or the array is malformed, the
        // method returns before any field is set.
        JSONArray jArrList;
        JSONObject json;
        JSONObject jsonObj;
        try {
            json = new JSONObject(result);
            // obj and propImages are read as strings and parsed again, so nested JSON and JSON
            // text both work.
            String obj = json.getString("obj");
            jsonObj = new JSONObject(obj);
            String fDProdImage = jsonObj.getString("propImages");
            jArrList = new JSONArray(fDProdImage);
        } catch (Exception e) {
            return;
        }
        try {
            // The condition amounts to a non-null, non-empty array; an empty image list skips the
            // fields, the carousel and the store request.
            if (jArrList != null && (jArrList == null || jArrList.length() != 0)) {
                TextView productTitle = (TextView) findViewById(R.id.product_title);
                TextView goodsPrice = (TextView) findViewById(R.id.goods_price);

                goodsPrice.setText(jsonObj.getString("propFullPrice"));
                PRODUCT_TITLE = jsonObj.getString("fdProdName");
                PRODUCT_ID = jsonObj.getString("fdProdId");
                fdProdShortId = jsonObj.getString("fdProdShortId");
                propPCUrl = jsonObj.getString("propPCUrl");

                // The inquiry uses the product title, full price, list image and product id.
                titleInquiry = PRODUCT_TITLE;
                fullPrice = jsonObj.getString("propFullPrice");
                iconInquiry = jsonObj.getString("propAppListImage");
                uriInquiry = PRODUCT_ID;

                productTitle.setText(jsonObj.getString("fdProdName"));
                int length = jArrList.length();
                String[] imgsOriginData = new String[length];
                showingImagesURI = new String[length];
                listImgs = new ArrayList<String>();
                // Each element is an image object: propTargetUrl feeds the carousel and fdPrimUrl
                // the viewer, and element 0 is also the share image. For example, three images
                // give three entries in both lists.
                for (int i = 0; i < length; i++) {
                    imgsOriginData[i] = jArrList.get(i).toString();
                    JSONObject img_JsonOb = new JSONObject(jArrList.get(i).toString());
                    String imgUrl = img_JsonOb.getString("propTargetUrl");
                    listImgs.add(imgUrl);
                    if (i == 0)
                        SHARE_PRODUCT_IMG = imgUrl;
                    showingImagesURI[i] = img_JsonOb.getString("fdPrimUrl");
                }
                // 初始化
                initViewpager();

                // The store lookup uses fdProdShortId as its id, and its key routes the reply to
                // initViewEnterShop.
                String uri = Utils.getGetRequestURI("Store.Detail", "id=" + fdProdShortId, "data=" + null);
                String flag = "Store.Detail1";
                new LoadDataAsyncTask(uri, flag).execute();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        // Auto-scroll stops in onPause and onStop and restarts in onResume and onRestart.
        if (myPager != null) {
            myPager.stopAutoScroll();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (myPager != null) {
            myPager.stopAutoScroll();
        }
        super.onPause();
    }

    private void initViewpager() {
        // Builds a new adapter over listImgs on each product parse.
        slideImageAdapter = new ImageSlideBannerAdapter(LayoutInflater.from(this), this);
        myPager.setAdapter(slideImageAdapter);
        // Starts at virtual page 5 of an effectively endless count; with three images this shows
        // image 5 % 3 = 2.
        myPager.setCurrentItem(5);
        slideImageAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cycles every 2000 ms in direction 1, loops, slows scroll animation by a factor
                // of 8, and pauses while touched.
                myPager.setInterval(2000L);
                myPager.setDirection(1);
                myPager.setCycle(true);// 循环
                myPager.setAutoScrollDurationFactor(8.0);
                myPager.setStopScrollWhenTouch(true);
                myPager.setBorderAnimation(true);
                myPager.startAutoScroll();// 自动播放
            }
        }).start();

        // 点
        setOvalLayout(ovalLayout, R.layout.correcting3_ralralix_home_ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal,
                listImgs);
    }

    /**
     * One dot per list entry. The current page's dot is highlighted, and page changes move the highlight.
     */
    private void setOvalLayout(final LinearLayout ovalLayout, int ovalLayoutId, final int ovalLayoutItemId, final int focusedId, final int normalId,
                               List<String> list) {
        // Returning on an empty list guarantees that the child read below exists.
        if (listImgs.size() == 0 || ovalLayout == null)
            return;
        // Clearing first keeps a repeated parse from adding a second row of dots.
        ovalLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < list.size(); i++) {// 添加点
            ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
        }
        // The first highlight follows the pager's current page modulo the image count; at page 5
        // with two images, dot 1 is focused.
        ovalLayout.getChildAt(myPager.getCurrentItem() % list.size()).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);

        // Replaces any earlier page-change listener on the pager.
        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (ovalLayout == null)
                    return;
                // Maps the virtual page to an image index, resets every dot, then focuses that
                // one; for example, page 7 with three images focuses dot 1.
                int curIndex = position % listImgs.size();
                for (int index_ = 0; index_ < listImgs.size(); index_++) {
                    ovalLayout.getChildAt(index_).findViewById(ovalLayoutItemId).setBackgroundResource(normalId);
                }
                ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    // 点击轮播图查看大图
    private class MyItemListener implements View.OnClickListener {
        /**
         * Already reduced modulo the image count in instantiateItem, so it indexes
         * showingImagesURI directly.
         */
        private int position;

        public MyItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            goingToShowImage(position);
        }
    }

    /**
     * Serves a new ImageView for each virtual page and maps the position to a real image with
     * position % listImgs.size().
     */
    class ImageSlideBannerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public ImageSlideBannerAdapter(LayoutInflater inflater, Context context) {
            this.inflater = inflater;
        }

        /**
         * 返回要滑动的VIew的个数
         */
        @Override
        public int getCount() {
            // An effectively endless count makes the carousel wrap; zero for an empty list keeps
            // instantiateItem from taking a modulo by zero.
            return listImgs.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = (ImageView) inflater.inflate(R.layout.correcting_pgg_home_slide_item, container, false);
            // The click listener gets the real image index, not the virtual position.
            imageView.setOnClickListener(new MyItemListener(position % listImgs.size()));
            final String imgURL = listImgs.get(position % listImgs.size());
            BitmapManage.getInstance(C_GoodsDetailActivity.this).get(imgURL, imageView);
            imageView.setPadding(0, 0, 0, 0);

            try {
                // The view is inflated unattached, so it is added to the container here, and only
                // if it has no parent yet.
                if (imageView.getParent() == null)
                    container.addView(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not recycled; each destroyed page's view is removed and dropped.
            container.removeView((View) object);
        }
    }

    private void goingToShowImage(int position) {
        // Opens the viewer at the tapped index with every full-size URL.
        Intent intent = new Intent(this, C_SpaceImageDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("showingImagesURI", showingImagesURI);
        startActivity(intent);
    }

    /**
     * Reads obj.fdShopLogo, fdShopName, fdShopId and the phone inside propKeeper (JSON text);
     * PHONE_NUM set here enables calling and inquiry.
     */
    private void initViewEnterShop(String result) {
        if (result != null) {
            JSONObject json;
            // A missing key stops parsing without notice, keeping any fields assigned before it,
            // and leaves the shop entrance hidden.
            try {
                json = new JSONObject(result);
                String obj = json.getString("obj");
                JSONObject jsonObj = new JSONObject(obj);
                String fdShopLogo = jsonObj.getString("fdShopLogo");
                String fdShopName = jsonObj.getString("fdShopName");
                String propKeeper = jsonObj.getString("propKeeper");
                JSONObject jsonObj1 = new JSONObject(propKeeper);
                PHONE_NUM = jsonObj1.getString("fdShopPhone");
                SHOP_NAME = fdShopName;
                SHOP_ID = jsonObj.getString("fdShopId");
                ImageView icon = (ImageView) findViewById(R.id.demandIcon);
                TextView shopName = (TextView) findViewById(R.id.shop_name);

                BitmapManage.getInstance(context).get(fdShopLogo, icon);
                shopName.setText(fdShopName);
                TranslatingUtil.limitTextNum(shopName, context, 14, 12);
                // The entrance is shown only after every store field has been read.
                entranceShop.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Adds attribute rows in this order: seven fixed rows, one per SKU (Name: ValuesString), one
     * per property (Name: Value), then a usage row. It then loads images found in the description
     * texts and starts the favourite check.
     */
    private void initViewBottomView(String result) {
        try {
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String obj = json.getString("obj");
                JSONObject jsonObj = new JSONObject(obj);
                JSONArray propStoreSKU = new JSONArray(jsonObj.getString("propSKUs"));
                JSONArray propProperties = new JSONArray(jsonObj.getString("propProperties"));
                skuContainer = (LinearLayout) findViewById(R.id.sku_container);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Keys and skuFixsValues are paired by index, so both arrays must keep the same
                // seven entries in the same order.
                String[] skuFixsKeys = new String[]{"商铺名称：", "商品名称：", "商品分类：", "商品类别：", "最小起订量：", "产地：", "商品编码："};
                String propCategory = "未分类";
                try {
                    // An empty value or the literal text "null" means uncategorised; otherwise
                    // propCategory is JSON text holding fdCateName, and any failure keeps the
                    // default.
                    if (StringUtil.isEmpty(jsonObj.getString("propCategory")) || jsonObj.getString("propCategory").trim().equals("null")) {
                        propCategory = "未分类";
                    } else {
                        JSONObject jsonCategory = new JSONObject(jsonObj.getString("propCategory"));
                        propCategory = jsonCategory.getString("fdCateName");
                    }
                } catch (Exception e) {

                }
                String[] skuFixsValues = new String[]{jsonObj.getString("propShopName"), jsonObj.getString("fdProdName"),
                        jsonObj.getString("propClassifyName"), propCategory,
                        jsonObj.getString("propStartTip"), jsonObj.getString("fdProdOrigin"),
                        jsonObj.getString("fdProdNum")};
                for (int i = 0; i < skuFixsKeys.length; i++) {
                    RelativeLayout skuRelativeLT = (RelativeLayout) inflater.inflate(R.layout.correcting_shopsgoods_detail_sku, null);
                    TextView skuKeyTV = (TextView) skuRelativeLT.findViewById(R.id.goods_name);
                    TextView skuValueTV = (TextView) skuRelativeLT.findViewById(R.id.sku_value);
                    skuKeyTV.setText(skuFixsKeys[i]);
                    skuValueTV.setText(skuFixsValues[i]);
                    skuContainer.addView(skuRelativeLT);
                }
                for (int i = 0; i < propStoreSKU.length(); i++) {
                    RelativeLayout skuRelativeLT = (RelativeLayout) inflater.inflate(R.layout.correcting_shopsgoods_detail_sku, null);
                    TextView skuKeyTV = (TextView) skuRelativeLT.findViewById(R.id.goods_name);
                    TextView skuValueTV = (TextView) skuRelativeLT.findViewById(R.id.sku_value);
                    skuKeyTV.setText(propStoreSKU.getJSONObject(i).getString("Name") + "：");
                    skuValueTV.setText(propStoreSKU.getJSONObject(i).getString("ValuesString"));
                    skuContainer.addView(skuRelativeLT);
                }
                for (int i = 0; i < propProperties.length(); i++) {
                    RelativeLayout skuRelativeLT = (RelativeLayout) inflater.inflate(R.layout.correcting_shopsgoods_detail_sku, null);
                    TextView skuKeyTV = (TextView) skuRelativeLT.findViewById(R.id.goods_name);
                    TextView skuValueTV = (TextView) skuRelativeLT.findViewById(R.id.sku_value);
                    skuKeyTV.setText(propProperties.getJSONObject(i).getString("Name") + "：");
                    skuValueTV.setText(propProperties.getJSONObject(i).getString("Value"));
                    skuContainer.addView(skuRelativeLT);
                }
                RelativeLayout skuRelativeLT = (RelativeLayout) inflater.inflate(R.layout.correcting_shopsgoods_detail_sku, null);
                TextView skuKeyTV = (TextView) skuRelativeLT.findViewById(R.id.goods_name);
                TextView skuValueTV = (TextView) skuRelativeLT.findViewById(R.id.sku_value);
                skuKeyTV.setText("主要用途：");
                skuValueTV.setText(jsonObj.getString("fdProdUses"));
                skuContainer.addView(skuRelativeLT);
                String fdProdSummary = jsonObj.getString("fdProdSummary");
                String fdProdIntroduce = jsonObj.getString("fdProdIntroduce");

                // 从商品描述中提取jpg图片地址
                Pattern pattern = Pattern.compile("https?://(.){1,170}?jpg");
                Matcher matcherSummary = pattern.matcher(fdProdSummary);
                Matcher matcherIntroduce = pattern.matcher(fdProdIntroduce);
                productImgsContainer = (LinearLayout) findViewById(R.id.product_imgs_container);
                // groupCount() counts the pattern's capture groups, which is 1 here, so this
                // branch depends on whether the summary has text.
                if (!StringUtil.isEmpty(fdProdSummary) && matcherSummary.groupCount() != 0) {
                    while (matcherSummary.find()) {
                        OOMImageView imv = new OOMImageView(context);
                        imv.setScaleType(ImageView.ScaleType.FIT_XY);
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        llp.setMargins(25, 0, 25, 10);
                        // Only these LayoutParams go to BitmapManage; the view's own params stay
                        // unset here.
                        BitmapManage.getInstance(context).get(matcherSummary.group(), imv, llp, -50, 0);
                        productImgsContainer.addView(imv);
                    }
                } else {
                    // An empty summary hides the image container.
                    productImgsContainer.setVisibility(View.GONE);
                }
                // Introduction images are added under the same rules, after the summary images.
                if (!StringUtil.isEmpty(fdProdIntroduce) && matcherIntroduce.groupCount() != 0) {
                    while (matcherIntroduce.find()) {
                        OOMImageView imv = new OOMImageView(context);
                        imv.setScaleType(ImageView.ScaleType.FIT_XY);
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        llp.setMargins(25, 0, 25, 10);
                        imv.setLayoutParams(llp);
                        BitmapManage.getInstance(context).get(matcherIntroduce.group(), imv, llp, -50, 0);
                        productImgsContainer.addView(imv);
                    }
                } else if (StringUtil.isEmpty(fdProdSummary)) {
                    productImgsContainer.setVisibility(View.GONE);
                }


                // 判断该商品是否已被收藏
                if (!StringUtil.isEmpty(Properties.getUserUUID()) && !StringUtil.isEmpty(PRODUCT_ID)) {
                    new CollectingAsyncTask().execute("Favorites.Check", Properties.getUserUUID(), PRODUCT_ID, PRODUCT_TITLE);
                }
            }
        } catch (Exception e) {

        }
    }

}
