/*
 * Shows the replies to one demand, which arrives as a JSON string in the "per_data" extra. Each
 * reply becomes a row that opens the shop's screen, and a logged-in supplier can post a new reply.
 * onCreate needs the intent to carry extras. It runs initViews, initEvents and loadData only when
 * per_data is present. A submit click reads fdDemaId from the same JSON and starts
 * SubmitDataAsyncTask, which posts the reply off the main thread and passes the request to
 * js.reLogin. On the main thread it then reads error.err_code, and on success it closes the
 * screen.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.view.MyToast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 需求中的看回复
 */
public class C_Demand_ReplyActivity extends C_BaseActivity {

    private Context context = this;
    private EditText replyDesc;
    private View sumbitReply;
    private ViewGroup viewGroup;
    private ImageView separationLine;
    private TextView replyAccount;

    // 需求变量
    private String perData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.correcting_demands_reply);
        perData = getIntent().getExtras().getString("per_data");
        // Without per_data, no views are bound and no listener is set, so the screen stays as the
        // layout defines it.
        if(null != perData){
            initViews();
            initEvents();
            loadData();
        }
    }

    private void initViews(){
        replyDesc = (EditText) findViewById(R.id.reply_desc);
        sumbitReply = findViewById(R.id.sumbit_reply);
        viewGroup = (ViewGroup) findViewById(R.id.view_group);
        separationLine = (ImageView) findViewById(R.id.separation_line);
        replyAccount = (TextView) findViewById(R.id.reply_account);

        // 如果没有登入隐藏
        if(getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession", null) != null){
            // 如果是买手隐藏尾部
            String uType = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userType", null);
            // A Buyer sees no reply box, button or line; a Supplier sees the box and button. Any
            // other user type keeps the layout's default visibility.
            if( uType != null && uType.equals("Buyer")){
                replyDesc.setVisibility(View.GONE);
                sumbitReply.setVisibility(View.GONE);
                separationLine.setVisibility(View.GONE);
            }else if( uType != null && uType.equals("Supplier")){
                replyDesc.setVisibility(View.VISIBLE);
                sumbitReply.setVisibility(View.VISIBLE);
                separationLine.setVisibility(View.GONE);
            }
        }else {
            // With no stored session, all reply controls are hidden.
            replyDesc.setVisibility(View.GONE);
            sumbitReply.setVisibility(View.GONE);
            separationLine.setVisibility(View.GONE);
        }

    }

    private void initEvents(){
        // Clicks on the button go to onClick below.
        sumbitReply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == sumbitReply){
            // An empty reply only shows a prompt, and nothing is sent.
            if(StringUtil.isEmpty(replyDesc.getText().toString())) {
                MyToast.show(context, "输入回复内容!", Toast.LENGTH_SHORT);
            }else{
                try{
                    // If per_data cannot be parsed or has no fdDemaId, the busy message is shown
                    // instead.
                    JSONObject obj = new JSONObject(perData);
                    new SubmitDataAsyncTask().execute(obj.getString("fdDemaId"));
                }catch (Exception e){
                    MyToast.show(context, "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private void loadData(){
        try{
            JSONObject perDataJson = new JSONObject(perData);

            // propReplys is read as a string and parsed again, so it works whether it is stored as
            // an array or as JSON text.
            JSONArray propReplys = new JSONArray(perDataJson.getString("propReplys"));

            String propReplyCount = perDataJson.getString("propReplyCount");
            // The count comes from propReplyCount, not from the array length, and it is set before
            // any row is parsed.
            replyAccount.setText(propReplyCount);

            // The first pass fills parallel arrays indexed by reply. A missing key in any reply
            // throws before any row is added, and the empty catch then leaves the list blank.
            final String[] fdDereContent = new String[propReplys.length()];
            final String[] fdDereCreateAt = new String[propReplys.length()];
            final String[] fdShopName = new String[propReplys.length()];
            final String[] fdShopId = new String[propReplys.length()];
            final String[] fdShopLogo = new String[propReplys.length()];

            for(int i=0; i< propReplys.length(); i++){
                JSONObject propReplysItem = new JSONObject(propReplys.get(i).toString());
                fdDereContent[i] = propReplysItem.getString("fdDereContent");
                fdDereCreateAt[i] = propReplysItem.getString("fdDereCreateAt");

                JSONObject propShopJson = new JSONObject(propReplysItem.getString("propShop"));
                fdShopLogo[i] = propShopJson.getString("fdShopImage");
                fdShopName[i] = propShopJson.getString("fdShopName");
                fdShopId[i] = propShopJson.getString("fdShopId");
            }

            for(int i=0; i< propReplys.length(); i++){
                LayoutInflater inflater = LayoutInflater.from(context);
                RelativeLayout reply = (RelativeLayout) inflater.inflate(R.layout.correcting_my_demand_detail_reply, null);

                // Final copies are needed so the click listener can capture this row's shop.
                final String fdShopId_ = fdShopId[i];
                final String fdShopName_ = fdShopName[i];
                reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it=new Intent(context,C_E_Shop_moreActivity_.class);
                        it.putExtra("SHOP_ID",fdShopId_);
                        it.putExtra("SHOP_NAME",fdShopName_);
                        startActivity(it);
                    }
                });

                TextView shopName =(TextView) reply.findViewById(R.id.shop_name);
                TextView replyWord = (TextView) reply.findViewById(R.id.reply_word);
                TextView replyTime = (TextView) reply.findViewById(R.id.reply_time);
                ImageView shopIcon = (ImageView) reply.findViewById(R.id.shop_icon);

                // The shop logo is loaded from fdShopImage into the icon through BitmapManage.
                BitmapManage.getInstance(context).get(fdShopLogo[i], shopIcon);
                shopName.setText(fdShopName[i]);
                replyWord.setText(fdDereContent[i]);
                replyTime.setText(fdDereCreateAt[i]);

                viewGroup.addView(reply);

                // 每一个回复中间需要加条分割线
                if(propReplys.length()!=0){
                    ImageView iv = new ImageView(context);
                    iv.setBackgroundColor(0xaaaaaa);
                    // The divider is 1 px high, as wide as the container's layout width, and has a
                    // 10 px top margin; the colour set afterwards makes it black.
                    LinearLayout.LayoutParams lp= new LinearLayout.
                            LayoutParams(viewGroup.getLayoutParams().width,1);
                    lp.setMargins(0, 10, 0, 0);
                    iv.setBackgroundColor(Color.parseColor("#000000"));
                    iv.setLayoutParams(lp);
                    viewGroup.addView(iv);
                }

                // The container becomes visible once at least one row has been added.
                viewGroup.setVisibility(View.VISIBLE);
            }


        }catch (Exception e){

        }
    }

    private class SubmitDataAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // A null result tells onPostExecute that the request failed.
            String isRet = null;

            // 执行过程
            try {
                final String uri = "https://api.shop.example/api.ashx";

                // 此处会将用户的输入消息提交到后台，整个过程应该在异步线程中进行
                String userUUID = getSharedPreferences("LOGIN_INFO",
                        MODE_PRIVATE).getString("userUUID", "");

                // The body is form-encoded. Only the reply text is URI-encoded; the demand id and
                // userUUID are added as they are, for example
                // fdDereContent=hi&fdDereDemand=42&method=Demand.Reply&userUUID=u1.
                StringBuilder uriParams = new StringBuilder();
                uriParams.append("fdDereContent=" + Uri.encode(replyDesc.getText().toString()));
                uriParams.append("&fdDereDemand=" + params[0]);
                uriParams.append("&method=Demand.Reply");
                uriParams.append("&userUUID=" + userUUID);

                isRet = HttpManage.httpPost(context, uri, uriParams.toString(), null);
                // Both branches pass the request to js.reLogin, with null when the post returned
                // nothing or with the parsed response otherwise. Its return value becomes the
                // result.
                if (isRet == null)
                {
                    isRet = js.reLogin(null, uri, "post",uriParams.toString(), null);
                }
                else
                {
                    isRet = js.reLogin(null, uri, "post", uriParams.toString(),new JSONObject(isRet));
                }
            } catch (Exception e) {
            }

            // Exceptions above are swallowed, so the result may be null or still hold the raw post
            // response if the later step threw.
            return isRet;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    // The error field is read as text and parsed, which works whether it holds an
                    // object or a JSON string, for example {"error":{"err_code":0}}.
                    JSONObject err = new JSONObject(new JSONObject(result).getString("error"));
                    int errCode = err.getInt("err_code");
                    // Codes 0 and 1 count as success: the screen shows a toast and closes. Any
                    // other code shows the server's err_msg.
                    if ((errCode == 1)
                            || (errCode == 0)) {
                        MyToast.show(context, "操作成功!", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        MyToast.show(context, err.getString("err_msg"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
                }
            } else {
                // A null result, from a failed post or a swallowed exception, shows the busy
                // message.
                MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
            }
        }
    }
}
