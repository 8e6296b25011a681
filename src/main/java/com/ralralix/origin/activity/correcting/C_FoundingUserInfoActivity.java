/*
 * Shows a founder's profile looked up by phone number and offers two ways to get in touch: a
 * chat-contact task and a direct phone call. onCreate reads the "phone_num" extra and hides the
 * info block. If the number is non-empty, it starts LoadDataAsyncTask. That task shows the base
 * loading state, fetches the profile in the background and passes the raw reply through
 * js.reLogin. It then calls complete() and fills the views from the nested "obj" JSON. connService
 * and callPhone both use the same PHONE_NUM read at creation.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.activity.hxchat.ChatActivity;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.domain.ContactStoreAsyncTask;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.view.MyToast;

import org.json.JSONObject;

/**
 * 创始人信息
 * <p>与聊天记录界面进行信息的联动</p>
 */
public class C_FoundingUserInfoActivity extends C_BaseActivity {

    private ImageView userIconImg;//头像
    private TextView userName,//姓名
            phoneNumView,//电话号码
            unitView;//单位

    /**
     * Hidden by initViews and made visible only when a non-empty reply arrives, so it stays hidden
     * if there is no number or the request fails.
     */
    private View infoContainner;

    /**
     * Holds the activity itself so the inner task can reach it for HTTP calls and image loading.
     */
    private Context context = this;

    /**
     * Read once from the "phone_num" extra. It is null when that key is absent, and then both
     * contact actions do nothing.
     */
    private String PHONE_NUM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.correcting_founding_user_info);

        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with a bundle or it throws here.
        PHONE_NUM = getIntent().getExtras().getString("phone_num");

        initViews();
        // An empty number skips the request entirely, leaving the info block hidden and no loading
        // state shown.
        if (!StringUtil.isEmpty(PHONE_NUM))
            new LoadDataAsyncTask().execute();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        userIconImg = (ImageView) findViewById(R.id.user_icon_img);
        userName = (TextView) findViewById(R.id.user_name);
        phoneNumView = (TextView) findViewById(R.id.phone_num);
        unitView = (TextView) findViewById(R.id.user_unit);
        infoContainner = findViewById(R.id.info_containner);
        infoContainner.setVisibility(View.GONE);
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
            // The ChatActivity entry is removed from ActivityManage by class name before this
            // screen finishes, whether or not a contact task was started.
            ActivityManage.getInstance().removeSpecialActivity(ChatActivity.class.getName());
            finish();
        } catch (Exception e) {
            // Any exception from starting the task or closing screens is reported with a toast
            // instead of crashing.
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
            // Trimming keeps stray spaces out of the URI, so " 123 " becomes "tel:123".
            it.setData(Uri.parse("tel:" + PHONE_NUM.trim()));
            startActivity(it);
        }
    }

    /**
     * 加载数据
     */
    private class LoadDataAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            complete();
            if (!StringUtil.isEmpty(result)) {
                infoContainner.setVisibility(View.VISIBLE);
                try {
                    // The reply stores its payload as JSON text inside the "obj" string field, so
                    // it is parsed twice.
                    JSONObject obj = new JSONObject(new JSONObject(result).getString("obj"));
                    String CoName = obj.getString("CoName");
                    String fdHuxiUsername = obj.getString("fdHuxiUsername");
                    String Image = obj.getString("Image");
                    // getString throws if any of these four keys is missing. The empty catch then
                    // leaves the views unfilled but the block already visible.
                    String fdHuxiPhone = obj.getString("fdHuxiPhone");

                    //加载图片，相关信息
                    BitmapManage.getInstance(context).get(Image, userIconImg);
                    // Empty company or name values get placeholder texts; the phone is shown as
                    // given.
                    unitView.setText(StringUtil.isEmpty(CoName) ? "企业名称未填" : CoName);
                    userName.setText(StringUtil.isEmpty(fdHuxiUsername) ? "姓名未填" : fdHuxiUsername);
                    phoneNumView.setText(fdHuxiPhone);
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request or reLogin throws, and onPostExecute treats null as empty.
            String isRet = null;
            try {
                String uri = "https://api.shop.example/api.ashx?method=User.IM&phone=" + PHONE_NUM;
                isRet = HttpManage.httpGet(context, uri, null);
                // A null GET reply still goes through reLogin with a null JSON argument; otherwise
                // the parsed reply is passed. reLogin's return value replaces the response either
                // way.
                if (isRet == null)
                    isRet = js.reLogin(null, uri, "get", null, null);
                else
                    isRet = js.reLogin(null, uri, "get", null,
                            new JSONObject(isRet));
            } catch (Exception e) {
            }
            return isRet;
        }
    }
}
