/*
 * Shows the web page named by the intent's path extra in a WebView with a JavaScript bridge, and
 * makes Back walk the WebView history before closing. onCreate sets the layout and calls
 * init(true). init registers the activity, reads path and query, binds views and events, adds
 * androidNative, applies wide-viewport settings and loads the URL.
 */
package com.ralralix.origin.activity.modify;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.modify.base_activity.ModifyBaseActivity;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;
import com.ralralix.origin.utils.ActivityManage;

public class A_9_other_activityActivity extends ModifyBaseActivity {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_a_9_other_activity);

        init(true);
    }

    /**
     *  初始化并加载页面
     */
    @Override
    protected void init(boolean isShowPathHeadUri){

        activityManage = ActivityManage.getInstance();
        activityManage.addActivity(this);
        // Precondition: the intent carries extras with a path entry.
        path = getIntent().getExtras().get("path").toString();
        query = getIntent().getExtras().getString("query");

        // Views are bound only when the flag is true; onCreate always passes true.
        if (isShowPathHeadUri)
            initViews();
        initEvents();

        application = (DemoApplication)getApplication();
        js = new JavascriptInterfaceFunction(getApplicationContext(), webview,this, mWebSettings);
        // Registered before loadUrl so the page can reach androidNative.
        webview.addJavascriptInterface(js, "androidNative");

        DemoApplication.getInstance().setMineActivity(this);

        isOncreateLoaded = true;

        // Errors from these settings are ignored, and the page still loads.
        try {
            webview.getSettings().setUseWideViewPort(true);//将图片调整到适应webview的大小
            webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 排版适应屏幕
            webview.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        catch (Exception e) {
        }

        webview.loadUrl(path);
    }

    @Override
    public boolean toGoBack(View v) {

        try {
            // With exactly one earlier history entry the activity finishes instead of going back
            // to it; with two or more it steps back one page.
            if (webview.canGoBackOrForward(-1) && !webview.canGoBackOrForward(-2)){
                finish();
            }else if (webview.canGoBack()){
                webview.goBack();
            }else {
                finish();
            }

        } catch (Exception e) {
        }
        // Reports the event as handled even when an exception was ignored.
        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        // Back is always consumed here; other keys get the default handling.
        return toGoBack(null);
    }

}
