/*
 * Shows the web page named by the "path" extra in a WebView and exposes a
 * JavascriptInterfaceFunction to the page as "androidNative". init registers the screen with
 * ActivityManage, sets up views and events, creates the bridge, applies the display and cache
 * settings, and finally loads the page. The back key and toGoBack share one rule that steps back
 * through web history or closes the screen.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.modify.base_activity.ModifyBaseActivity;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;
import com.ralralix.origin.utils.ActivityManage;

/**
 * 详情
 *
 */
public class C_InformationDetailActivity extends ModifyBaseActivity {

    @Override
    @TargetApi(16)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_a_information_activity);
        init(true);
    }

    @Override
    protected void init(boolean isShowPathHeadUri) {
        activityManage = ActivityManage.getInstance();
        activityManage.addActivity(this);

        // The "path" extra is required; a missing extras bundle or key throws here before anything
        // loads.
        path = getIntent().getExtras().get("path").toString();

        initViews();
        initEvents();

        application = (DemoApplication) getApplication();
        // The bridge receives the webview, this activity and mWebSettings, and the page reaches it
        // as window.androidNative.
        js = new JavascriptInterfaceFunction(getApplicationContext(), webview, this, mWebSettings);
        webview.addJavascriptInterface(js, "androidNative");
        DemoApplication.getInstance().setMineActivity(this);
        isOncreateLoaded = true;

        // A failure while applying these settings is ignored, and the page is still loaded with
        // whatever was applied.
        try {
            //支持 HTML 中的 viewport 属性
            webview.getSettings().setUseWideViewPort(true);
            //代表了HTML页面内容的布局算法：单列布局
            webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            //以概览模式(Overview mode)加载页面，缩小内容来适应屏幕宽度
            webview.getSettings().setLoadWithOverviewMode(true);
            //缓存策略：有缓存就用缓存（即使已过期），否则从网络加载
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } catch (Exception e) {
        }
        webview.loadUrl(path);
    }

    /**
     * 返回
     *
     * @param view
     * @return
     */
    public boolean toGoBack(View view) {
        try {
            // When exactly one history step remains, the screen closes instead of going back. With
            // history A, B, C, back from C goes to B, and back from B closes without returning to
            // A.
            if (webview.canGoBackOrForward(-1) && !webview.canGoBackOrForward(-2)) {
                finish();
            } else {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
        }
        // Always returns true, so the key event counts as handled even if navigation threw.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; all other keys go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return toGoBack(null);
    }
}
