/*
 * Shows the logged-in buyer's profile from the session JSON kept in the LOGIN_INFO preferences,
 * and lets the user change the avatar or edit a field. loadData fills the avatar and four rows on
 * create and again on restart, so values changed on the C_My1InfoPopWindows screen appear when the
 * user returns. Tapping the icon calls setPhoto. When fillInUploadImgsHandler receives message
 * 100181 with the uploaded path, SaveDataAsynctask posts the full profile with the new image to
 * Buyer.Update. Only after the server accepts does it write the updated session back to
 * preferences.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.upload_progress_image.ProcessImageView;

import org.json.JSONObject;

/**
 * 我的--》我的信息
 *
 */
public class C_My1Info extends C_BaseActivity {
	private RelativeLayout userIconRL;
	private RelativeLayout userName;
	private RelativeLayout userPhone;
	private RelativeLayout userCompany;
	private RelativeLayout userEmail;
	private Context context=this;
	private ImageView userIcon;
	/**
	 * Progress view handed to setPhoto together with userIcon for the avatar upload.
	 */
	private ProcessImageView imgsProgress1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_info);
		initViews();
		initEvents();
		loadData();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		loadData();
	}
	private void initViews()
	{
		userIconRL=(RelativeLayout) findViewById(R.id.user_icon);
		userName=(RelativeLayout) findViewById(R.id.user_name);
		userPhone=(RelativeLayout) findViewById(R.id.user_phone);
		userCompany=(RelativeLayout) findViewById(R.id.user_company);
		userEmail=(RelativeLayout) findViewById(R.id.user_email);
		userIcon=(ImageView) findViewById(R.id.user_icon_img);
		imgsProgress1 = (ProcessImageView) findViewById(R.id.imgsProgress1);
	}
	private void initEvents()
	{
		userIconRL.setOnClickListener(this);
		userName.setOnClickListener(this);
		userPhone.setOnClickListener(this);
		userCompany.setOnClickListener(this);
		userEmail.setOnClickListener(this);
		// Assigned after the views exist. Message 100181 carries the uploaded image path in obj,
		// which is stored in IMG_URI1 before the save task reads it.
		fillInUploadImgsHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == 100181) 
				{
					IMG_URI1 = msg.obj.toString();
					new SaveDataAsynctask().execute();
				}
				return false;
			}
			
			private void upLoadCompleted(Message msg,ImageView img) { 
			}
		});
	}
	private class SaveDataAsynctask extends AsyncTask<String, Void, String>
	{
		/**
		 * Session copies parsed in doInBackground and kept as fields, so onPostExecute can save
		 * the edited sessionJson after a successful reply.
		 */
		String session;
		JSONObject sessionJson;
		JSONObject detailJson;
		JSONObject huanXinJson;
		@Override
		protected String doInBackground(String... args) {
			String isRet=null;
			try {
				// Without a stored session the task returns null at once, which onPostExecute
				// reports as a failed change.
				session=getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("o2OSetSession", null);
				if(session == null)
				{
					return null;
				}
				sessionJson=new JSONObject(session);
				// detail and huanxin are stored as JSON text inside the session, so each is parsed
				// a second time.
				String detail = sessionJson.getString("detail");
				String huanXin=sessionJson.getString("huanxin");
				detailJson=new JSONObject(detail);
				huanXinJson=new JSONObject(huanXin);
				StringBuilder params=new StringBuilder();
				// Every profile field is resent from the stored detail, with only fdBuyeImage
				// replaced. A missing key makes getString throw; the exception is swallowed and
				// the task returns null.
				params.append("fdBuyeId"+"="+detailJson.getString("fdBuyeId"));
				params.append("&fdBuyeMobile"+"="+detailJson.getString("fdBuyeMobile"));
				params.append("&method=Buyer.Update");
				params.append("&fdBuyeEmail"+"="+Uri.encode(detailJson.getString("fdBuyeEmail")));
				params.append("&fdBuyeUnit"+"="+Uri.encode(detailJson.getString("fdBuyeUnit")));
				params.append("&fdBuyeName"+"="+Uri.encode(detailJson.getString("fdBuyeName")));
				params.append("&fdBuyeImage"+"="+"https://api.store.example"+IMG_URI1);
				params.append("&userUUID"+"="+context.getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", ""));
                // The same host-prefixed path goes into both local copies: for example, an
                // IMG_URI1 of /up/a.jpg becomes the host followed by /up/a.jpg in both fdBuyeImage
                // and Image.
                detailJson.put("fdBuyeImage","https://api.store.example"+IMG_URI1);
                huanXinJson.put("Image","https://api.store.example"+IMG_URI1);
			   // The objects are put back as JSONObject values. When the session is read again,
			   // getString on them returns their JSON text, so loadData can still parse detail.
			   sessionJson.put("detail",detailJson);
				sessionJson.put("huanxin",huanXinJson);

                String uri="https://api.store.example/api.ashx?";
				isRet= HttpManage.httpPost(context.getApplicationContext(), uri, params.toString(), null);
				if(isRet == null)
				{
					isRet= js.reLogin(null, uri, "post",params.toString(), null);
				}else
				{
					isRet= js.reLogin(null, uri, "post",params.toString(), new JSONObject(isRet));
				}
			} catch (Exception e) {
			}
			return isRet;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result==null)
			{
				MyToast.show(context, "修改失败，请稍后再试!",Toast.LENGTH_SHORT);
			}else
			{
				try {
					String errStr=new JSONObject(result).getString("error");
					String msg=new JSONObject(errStr).getString("err_msg");
					int code=Integer.parseInt(new JSONObject(errStr).getString("err_code"));
					// Only err_code 0 or 1 stores the new session; other codes just show the
					// server message and leave the local profile unchanged. Parse errors are
					// ignored without a toast.
					if(code!=1&&code!=0)
					{
						MyToast.show(context, msg,Toast.LENGTH_SHORT);
						return;
					}else
					{
						MyToast.show(context, msg,Toast.LENGTH_SHORT);
						// The local session is overwritten only here, after the server has
						// accepted the update.
						getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).edit().putString("o2OSetSession", sessionJson.toString()).commit();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	private void loadData()
	{
		// Nothing is shown when there is no stored session.
		String session=getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("o2OSetSession", null);
		if(session == null)
		{
			return;
		}
		try
		{
			String detail = new JSONObject(session).getString("detail");
			// These lookups discard their values but still throw if a key is absent. That aborts
			// the whole fill, avatar and rows included, and the catch below hides it.
			new JSONObject(detail).getString("propStatusName");
			new JSONObject(detail).getString("fdBuyeId");
			String fdBuyeMobile = new JSONObject(detail).getString("fdBuyeMobile");
			String fdBuyeEmail = new JSONObject(detail).getString("fdBuyeEmail");
			String fdBuyeUnit = new JSONObject(detail).getString("fdBuyeUnit");
			new JSONObject(detail).getString("fdBuyeAddress");
			String fdBuyeName = new JSONObject(detail).getString("fdBuyeName");
			new JSONObject(detail).getString("fdBuyeIP");
			new JSONObject(detail).getString("fdBuyeStatus");
			String fdBuyeImage = new JSONObject(detail).getString("fdBuyeImage");
            new JSONObject(detail).getString("fdAutoId");
			ImageView iv=(ImageView) findViewById(R.id.user_icon_img);
			if(!StringUtil.isEmpty(fdBuyeImage))
			{

				// The avatar is loaded only when a URL is stored; otherwise the layout's image
				// stays.
				BitmapManage.getInstance(this).get(fdBuyeImage,iv);
			}
			// Each row's first child is its value label, and texts is indexed in the same order.
			// Empty values show a placeholder: for example, an empty fdBuyeUnit shows 企业名称未填.
			TextView[] textViews=new TextView[4];
			textViews[0]=(TextView) userName.getChildAt(0);
			textViews[1]=(TextView) userPhone.getChildAt(0);
			textViews[2]=(TextView) userCompany.getChildAt(0);
			textViews[3]=(TextView) userEmail.getChildAt(0);
			String[] texts={StringUtil.isEmpty(fdBuyeName)?"姓名未填":fdBuyeName,
					StringUtil.isEmpty(fdBuyeMobile)?"手机未填":fdBuyeMobile,
					StringUtil.isEmpty(fdBuyeUnit)?"企业名称未填":fdBuyeUnit,
					StringUtil.isEmpty(fdBuyeEmail)?"邮箱未填":fdBuyeEmail};
			for(int i=0;i<textViews.length;i++)
			{
				textViews[i].setText(texts[i]);
			}
		}catch(Exception e){
		}
	}
		
	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the profile rows are checked.
		super.onClick(v);
		if(v==userIconRL)
		{//点击了用户图标，点击后弹出修改头像的窗口。
			setPhoto(1,new  ProcessImageView[]{imgsProgress1},null,new ImageView[]{userIcon});
			return;
		}else if(v==userName || v==userPhone || v==userCompany || v==userEmail)
		{
			// The phone row is not editable here: the tap is ignored before an Intent is built.
			if(v==userPhone)
			{
				return;
			}
			TextView text;
			String type;
			try
			{
				// The row's first child holds the current value, which is sent as the initial
				// text; a missing or non-TextView child ends the click silently.
				text=(TextView) ((RelativeLayout)v).getChildAt(0);
				if(text==null)
				{
					return;
				}
			}catch(Exception e)
			{
				return;
			}
			if(v==userName)
			{
				type="name";
			}else if(v==userPhone)
			{
				type="phone";
			}else if(v==userEmail)
			{
				type="email";
			}else
			{
				type="company";
			}
			// Placeholder for the tapped row, matching the one loadData shows, passed on as
			// defaultText.
			String s=v==userName?"姓名未填":(v==userPhone?"手机未填":(v==userCompany?"企业名称未填":"邮箱未填"));
			Intent it=new Intent();
			it.setClass(this, C_My1InfoPopWindows.class);
			it.putExtra("text",text.getText().toString());
			it.putExtra("type", type);
			it.putExtra("defaultText",s);
			startActivity(it);
			// Starts the edit screen with a custom enter animation; onRestart reloads the rows
			// when this activity is restarted.
			overridePendingTransition(R.anim.push_top_out_my_info, 0);
		}
	}
}
