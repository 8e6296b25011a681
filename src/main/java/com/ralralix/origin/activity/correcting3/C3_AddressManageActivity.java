/*
 * Shows the signed-in user's shipping addresses and lets them add, edit, delete or pick the
 * default one. After the views are injected, a background request fetches the list. A reply with
 * err_code 0 or 1 is parsed into parallel per-row arrays and a list of maps, and a new adapter is
 * bound to them. Row buttons capture their position and read those arrays when clicked.
 * Set-default and delete send their own requests and reload the list on success. Returning from
 * the add/edit screen also reloads it.
 */
package com.ralralix.origin.activity.correcting3;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.adapter.CommonAdapter;
import com.ralralix.adapter.ViewHolder;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***************
 * 
 * @ClassName: C3_AddressManageActivity
 * @Description: 地址管理
 * 
 ****************/
@EActivity(R.layout.correcting3_address_manage)
public class C3_AddressManageActivity extends C_BaseActivity {
	private ListView listview;
	private CommonAdapter<Map<String, Object>> adapter;
	/**
	 * Replaced by a new list on each successful load, before the adapter is rebuilt over it.
	 */
	List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
	private String list;
	/**
	 * Parallel arrays indexed by row position, each as long as the last parsed list; click
	 * listeners read them when clicked, so they reflect the most recent successful load.
	 */
	private String[] addressID;
	private String[] shadBuyer;
	private String[] contacts;
	private String[] contactsNumber;
	private String[] area;
	private String[] addressDetail;
	private String[] isDefault;
	private Button btn_new_address;
	/**
	 * Row that shows the tick while isFirstCome is false; set by a set-default tap.
	 */
	private int CHECK_POSITION=0;
	private boolean isFirstCome=true;
	/**
	 * Overwritten by every convert call and used only within it, so after binding they hold the
	 * last bound row's values.
	 */
	private String contactsPeople,contactsPhone,detail,region;
	
	/**
	 * initView must run before addListener, which uses btn_new_address; the list view is only
	 * touched later, when the load task finishes.
	 */
	@AfterViews
	void initAll(){
		initView();
		initData();
		addListener();
	}
	
	private void initView() {
		isFirstCome=true;
		listview=(ListView) findViewById(R.id.listview);
		btn_new_address=(Button) findViewById(R.id.btn_new_address);
	}
	private void initData() {
		// Without a user id no request is sent, no adapter is set and the list stays blank.
		if(StringUtil.isEmpty(Properties.getUserUUID())){
			MyToast.show(C3_AddressManageActivity.this, "请登录后再操作！", Toast.LENGTH_SHORT);
		}else{
			new loadDataAsckTask().execute(Properties.getUserUUID());
		}
	}
	private void addListener() {
		btn_new_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(C3_AddressManageActivity.this, C3_AddressEditOrCreateActivity_.class);
				intent.putExtra("action", "add");
				// Request code 120 is the one onActivityResult reacts to with a reload.
				startActivityForResult(intent, 120);
			}
		});
	}
	/**
	 * The tick moves at once, before the server answers; every failure branch of
	 * SetDefaultAsckTask sets isFirstCome back to true so the tick returns to the server's flags.
	 */
	private View.OnClickListener setDefault(final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFirstCome=false;
				CHECK_POSITION=position;
				adapter.notifyDataSetChanged();
				new SetDefaultAsckTask().execute(addressID[position],Properties.getUserUUID());
			}
		};
	}
	
	private View.OnClickListener editAddress(final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(C3_AddressManageActivity.this, C3_AddressEditOrCreateActivity_.class);
				intent.putExtra("action", "edit");
				intent.putExtra("adid", addressID[position]);
				intent.putExtra("contacts", contacts[position]);
				intent.putExtra("contactNumber", contactsNumber[position]);
				intent.putExtra("area", area[position]);
				intent.putExtra("detail", addressDetail[position]);
				intent.putExtra("isDefault", isDefault[position]);
				startActivityForResult(intent, 120);
			}
		};
	}
	
	private View.OnClickListener delAddress(final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notify call runs right after the request is started, so the row stays
				// visible until a successful delete triggers a reload.
				new deleteAsckTask().execute(addressID[position],Properties.getUserUUID());
				adapter.notifyDataSetChanged();
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so leaving the edit screen in any way refetches the list.
		switch (requestCode) {
		// 新增或编辑地址
		case 120:
				new loadDataAsckTask().execute(Properties.getUserUUID());
			break;
		}
	}
	
	
	@SuppressLint("NewApi")
	private void initData(String result) throws JSONException {
		try{
			list=new JSONObject(result).getString("list");
			JSONArray lists=new JSONArray(list);
			// An empty "list" gives zero-length arrays, an empty dataList and an adapter with no
			// rows.
			String[] addressID=new String[lists.length()];
			String[] shadBuyer=new String[lists.length()];
			String[] contacts=new String[lists.length()];
			String[] contactsNumber=new String[lists.length()];
			String[] area=new String[lists.length()];
			String[] addressDetail=new String[lists.length()];
			String[] isDefault=new String[lists.length()];
			for(int i=0;i<lists.length();i++){
				// getString throws on a missing key. One incomplete address aborts the whole
				// update, and the arrays, dataList and the adapter keep their previous
				// contents.
				addressID[i]=lists.getJSONObject(i).getString("fdShadId");
				shadBuyer[i]=lists.getJSONObject(i).getString("fdShadBuyerId");
				contacts[i]=lists.getJSONObject(i).getString("fdShadContact");
				contactsNumber[i]=lists.getJSONObject(i).getString("fdShadPhone");
				area[i]=lists.getJSONObject(i).getString("fdShadRegion");
				addressDetail[i]=lists.getJSONObject(i).getString("fdShadAddress");
				isDefault[i]=lists.getJSONObject(i).getString("fdShadIsDefault");
			}
			// Fields are assigned only after every row parsed, so listeners never see arrays from
			// a half-finished parse.
			this.addressID=addressID;
			this.shadBuyer=shadBuyer;
			this.contacts=contacts;
			this.contactsNumber=contactsNumber;
			this.area=area;
			this.addressDetail=addressDetail;
			this.isDefault=isDefault;
			dataList=new ArrayList<Map<String,Object>>();
			addDataToList(addressID, shadBuyer, contacts, contactsNumber, area, addressDetail, isDefault, lists);
			isFirstCome=true;
			// Clearing the field makes the null check always pass, so every load gets a fresh
			// adapter; isFirstCome is reset just before so ticks follow the new server flags.
			adapter=null;
			if(adapter==null){
				listview.setAdapter(initListAdapter());
			}
		}catch(Exception e){
			MyToast.show(C3_AddressManageActivity.this, "获取地址失败，请稍候重试！", Toast.LENGTH_SHORT);
		}
	}
	private CommonAdapter<Map<String, Object>> initListAdapter() {
		// The assignment inside the return stores the adapter in the field that click handlers and
		// the tasks later notify.
		return  adapter=new CommonAdapter<Map<String, Object>>(C3_AddressManageActivity.this, dataList, R.layout.listview_address_manage, 0) {
			@Override
			public void convert(int position, ViewHolder helper, Map<String, Object> item) {
				// Reads the row from dataList, the same list object the adapter was built with,
				// since dataList is replaced before this adapter is created.
				Map<String, Object> entity=dataList.get(position);
				System.out.println("entity="+entity.toString());
				TextView tv_contacts=(TextView) helper.getView(R.id.tv_contacts);
				TextView tv_contact_number=(TextView) helper.getView(R.id.tv_contact_number);
				TextView tv_address_detail=(TextView) helper.getView(R.id.tv_address_detail);
				ImageView iv_default=(ImageView) helper.getView(R.id.iv_default);
				View setDefault=helper.getView(R.id.setDefault);
				TextView editBt=(TextView) helper.getView(R.id.editBt);
				TextView delBt=(TextView) helper.getView(R.id.delBt);
				// Listeners are reattached on every bind because recycled row views must point at
				// their current position.
				setDefault.setOnClickListener(setDefault(position));
				editBt.setOnClickListener(editAddress(position));
				delBt.setOnClickListener(delAddress(position));
				
				contactsPeople=entity.get("contacts").toString();
				contactsPhone=entity.get("contactsNumber").toString();
				detail=entity.get("addressDetail").toString();
				region=entity.get("area").toString();
				if(!StringUtil.isEmpty(contactsPeople)){
					tv_contacts.setText(entity.get("contacts").toString());
				}else{
					tv_contacts.setText("");
				}
				if(!StringUtil.isEmpty(contactsPhone)){
					tv_contact_number.setText(entity.get("contactsNumber").toString());
				}else{
					tv_contact_number.setText("");
				}
				// The address line needs both area and detail non-empty and joins them with no
				// separator, e.g. area "A" and detail "B" show "AB".
				if(!StringUtil.isEmpty(detail)&&!StringUtil.isEmpty(entity.get("area").toString())){
					tv_address_detail.setText(entity.get("area").toString()+entity.get("addressDetail").toString());
				}else{
					tv_address_detail.setText("");
				}
				// Until the user taps a row, the tick follows the server's isDefault flag. After a
				// tap it follows CHECK_POSITION until the next successful load or a failed
				// set-default sets isFirstCome back to true.
				if(isFirstCome){
					// Only the exact string "true" shows the tick; empty flags were already stored
					// as "false" by addDataToList.
					if(!StringUtil.isEmpty(entity.get("isDefault").toString())&&"true".equals(entity.get("isDefault").toString())){
						iv_default.setImageResource(R.drawable.icon_select);
					}else{
						iv_default.setImageResource(R.drawable.icon_unselect);
					}
				}else{
					if(position==CHECK_POSITION){
						iv_default.setImageResource(R.drawable.icon_select);
					}else{
						iv_default.setImageResource(R.drawable.icon_unselect);
					}
				}
			}
		};
	}
	
	/**
	 * Builds one map per row under the keys convert reads; lists supplies only the row count,
	 * which matches the arrays' length.
	 */
	private void addDataToList(String[] addressID, String[] shadBuyer,
			String[] contacts, String[] contactsNumber, String[] area,
			String[] addressDetail, String[] isDefault, JSONArray lists) {
		for(int i=0;i<lists.length();i++){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("addressID", addressID[i]);
			map.put("shadBuyer", shadBuyer[i]);
			map.put("contacts", contacts[i]);
			map.put("contactsNumber", contactsNumber[i]);
			map.put("area", area[i]);
			map.put("addressDetail", addressDetail[i]);
			map.put("isDefault", StringUtil.isEmpty(isDefault[i])?"false":isDefault[i]);
			dataList.add(map);
		}
	}
	//异步加载数据
	private class loadDataAsckTask extends AsyncTask<String, ProgressDialog, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paired with complete() at the start of onPostExecute, so the loading state ends on
			// both success and failure.
			loading();
		}
		@Override
		protected String doInBackground(String... params) {
			String isRet=null;
			String uri= "https://api.shop.example/api.ashx";
			StringBuilder uriParams=new StringBuilder();
			// Form-style body; params[0] is the user id, appended as is.
			uriParams.append("userUUID="+params[0]);
			uriParams.append("&method=ShippingAddress.List");
			try {
				// Both outcomes go through js.reLogin, with the parsed reply or null. If the reply
				// is not JSON, the constructor throws and the raw reply is returned, which
				// onPostExecute then fails to parse and reports with a toast.
				isRet=HttpManage.httpPost(C3_AddressManageActivity.this, uri, uriParams.toString(), null);
				if(isRet==null){
					isRet= js.reLogin(null, uri, "post",uriParams.toString(), null);
				}else{
					isRet= js.reLogin(null, uri, "post", uriParams.toString(), new JSONObject(isRet));
				}
			} catch (Exception e) {}
			return isRet;
		}
		@Override
		protected void onPostExecute(String result) {
			complete();
			super.onPostExecute(result);
			if(result==null){
				MyToast.show(C3_AddressManageActivity.this, "获取地址失败，请稍候重试！", Toast.LENGTH_SHORT);
			}else{
				try {
					JSONObject resultJson=new JSONObject(result);
					// The "error" value is read as text and parsed again as its own object to get
					// err_msg and err_code.
					String errStr=resultJson.getString("error");
					String msg=new JSONObject(errStr).getString("err_msg");
					System.out.println("结果："+resultJson.toString());
					System.out.println("消息="+msg);
					// A non-numeric err_code throws here; the catch below shows a toast and
					// the list stays as it was.
					int code=Integer.parseInt(new JSONObject(errStr).getString("err_code"));
					// Codes 0 and 1 both count as success; any other code shows the server's
					// message and keeps the current list.
					if(code==1 || code==0){
						initData(result);
					}else{
						MyToast.show(C3_AddressManageActivity.this, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MyToast.show(C3_AddressManageActivity.this, "获取地址失败，请稍候重试！", Toast.LENGTH_SHORT);
				}
			}
		}
	}
	// 设置为默认地址
	private class SetDefaultAsckTask extends AsyncTask<String, ProgressDialog, String>{
		/**
		 * params are the address id, then the user id; no progress indicator is shown for this
		 * request.
		 */
		@Override
		protected String doInBackground(String... params) {
			String isRet=null;
			String uri= "https://api.shop.example/api.ashx";
			StringBuilder uriParams=new StringBuilder();
			uriParams.append("id="+params[0]);
			uriParams.append("&userUUID="+params[1]);
			uriParams.append("&method=ShippingAddress.SetDefault");
			try {
				isRet=HttpManage.httpPost(C3_AddressManageActivity.this, uri, uriParams.toString(), null);
				if(isRet==null){
					isRet= js.reLogin(null, uri, "post",uriParams.toString(), null);
				}else{
					isRet= js.reLogin(null, uri, "post", uriParams.toString(), new JSONObject(isRet));
				}
			} catch (Exception e) {}
			return isRet;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Each failure path sets isFirstCome back to true and redraws, so the tick returns to
			// the default from the last load.
			if(result==null){
				MyToast.show(C3_AddressManageActivity.this, "设置默认地址失败，请稍候重试！", Toast.LENGTH_SHORT);
				isFirstCome=true;
				adapter.notifyDataSetChanged();
			}else{
				try {
					JSONObject resultJson=new JSONObject(result);
					String errStr=resultJson.getString("error");
					String msg=new JSONObject(errStr).getString("err_msg");
					System.out.println("结果："+resultJson.toString());
					System.out.println("消息="+msg);
					int code=Integer.parseInt(new JSONObject(errStr).getString("err_code"));
					if(code==1 || code==0){
						MyToast.show(C3_AddressManageActivity.this, "设置成功", Toast.LENGTH_SHORT);
						// The tick stays at CHECK_POSITION until this reload succeeds and initData
						// sets isFirstCome back to true.
						new loadDataAsckTask().execute(Properties.getUserUUID());
					}else{
						MyToast.show(C3_AddressManageActivity.this, msg, Toast.LENGTH_SHORT);
						isFirstCome=true;
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					MyToast.show(C3_AddressManageActivity.this, "设置默认地址失败，请稍候重试！", Toast.LENGTH_SHORT);
					isFirstCome=true;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Sends the delete request for params address id and user id, with no progress indicator.
	 */
	private class deleteAsckTask extends AsyncTask<String, ProgressDialog, String>{
		@Override
		protected String doInBackground(String... params) {
			String isRet=null;
			String uri= "https://api.shop.example/api.ashx";
			StringBuilder uriParams=new StringBuilder();
			uriParams.append("id="+params[0]);
			uriParams.append("&userUUID="+params[1]);
			uriParams.append("&method=ShippingAddress.Delete");
			try {
				isRet=HttpManage.httpPost(C3_AddressManageActivity.this, uri, uriParams.toString(), null);
				if(isRet==null){
					isRet= js.reLogin(null, uri, "post",uriParams.toString(), null);
				}else{
					isRet= js.reLogin(null, uri, "post", uriParams.toString(), new JSONObject(isRet));
				}
			} catch (Exception e) {}
			return isRet;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result==null){
				MyToast.show(C3_AddressManageActivity.this, "删除地址失败，请稍候重试！", Toast.LENGTH_SHORT);
			}else{
				try {
					JSONObject resultJson=new JSONObject(result);
					String errStr=resultJson.getString("error");
					String msg=new JSONObject(errStr).getString("err_msg");
					System.out.println("结果："+resultJson.toString());
					System.out.println("消息="+msg);
					int code=Integer.parseInt(new JSONObject(errStr).getString("err_code"));
					if(code==1 || code==0){
						MyToast.show(C3_AddressManageActivity.this, "删除成功", Toast.LENGTH_SHORT);
						new loadDataAsckTask().execute(Properties.getUserUUID());
					}else{
						MyToast.show(C3_AddressManageActivity.this, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {}
			}
		}
	}
	
}
