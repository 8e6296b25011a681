/*
 * Shows the signed-in user's shipping addresses in a list and lets them pick one as the default.
 * When the views are ready it loads the list in a background task using the user's UUID. The
 * response is parsed into parallel arrays and a list of maps that back a CommonAdapter. Tapping a
 * row moves the check mark to that row and sends a set-default request; on success the row's
 * contact, phone and area plus detail go back to the caller through setResult, and the screen
 * finishes. CHECK_POSITION and isFirstCome are shared by the click handler, the row rendering and
 * the result, and onRestart resets both and reloads.
 */
package com.ralralix.origin.activity.correcting3;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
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

@EActivity(R.layout.correcting3_address_select)
public class C3_AddressSelectActivity extends C_BaseActivity {

	/**
	 * Held so the anonymous listeners and async tasks can pass the activity to Toast, Intent and
	 * HTTP calls.
	 */
	private Context context = this;

	private ListView listview;

	private Button btn_manage_address;

	/**
	 * Index of the tapped row. The adapter uses it to draw the check mark once isFirstCome is
	 * false, and SetDefaultAsckTask uses it to pick which array entries to return; it starts at 0
	 * and is reset to 0 on restart.
	 */
	private int CHECK_POSITION = 0;

	// 表示是否是第一次进入界面，进入界面修改是否默认时候图标使用
	private boolean isFirstCome = true;

	private CommonAdapter<Map<String, Object>> adapter;

	// json数据对应的string格式
	String list;

	// 数据
	String addressID[];
	String shadBuyer[];
	String contacts[];
	String contactsNumber[];
	String area[];
	String addressDetail[];
	String isDefault[];

	// 对应的数据
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	@AfterViews
	void initAll() {
		// initView must run before addListener, because the listeners are attached to the views it
		// looks up.
		initView();
		initData();
		addListener();
	}

	private void initView() {
		isFirstCome = true;
		listview = (ListView) findViewById(R.id.listview);
		btn_manage_address = (Button) findViewById(R.id.btn_manage_address);

	}

	// 请求地址信息
	private void initData() {
		String userUUID = Properties.getUserUUID();
		// With no UUID only a login prompt is shown, no request is made, and the list stays empty.
		if (StringUtil.isEmpty(userUUID)) {
			MyToast.show(this, "请登录后再操作！", Toast.LENGTH_SHORT);
		} else {
			new loadDataAsckTask().execute(userUUID);
		}
	}

	private void addListener() {
		// 管理地址
		btn_manage_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						C3_AddressManageActivity_.class);
				startActivity(intent);
			}
		});

		// 列表项点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switches rendering from the server's isDefault flag to the tapped position, so
				// the check moves at once, before the server answers.
				isFirstCome = false;
				// 设置默认地址
				CHECK_POSITION = position;
				adapter.notifyDataSetChanged();
				// The arrays and dataList are built in the same order as the rows, so the row
				// position indexes that row's id.
				new SetDefaultAsckTask().execute(addressID[position],
						Properties.getUserUUID());
			}
		});
	}

	@Override
	protected void onRestart() {
		// Runs when the user comes back from another screen, such as the manage screen. The
		// selection state is reset so the check marks follow the server's isDefault again, and the
		// list is reloaded so edits made there show up.
		super.onRestart();
		CHECK_POSITION = 0;
		isFirstCome = true;
		new loadDataAsckTask().execute(Properties.getUserUUID());
	}

	@SuppressLint("NewApi")
	private void initData(String result) throws JSONException {
		try {
			JSONObject objStr = new JSONObject(result);
			list = objStr.getString("list");
			JSONArray lists = new JSONArray(list);
			// Values are gathered in locals and copied to the fields only after the whole loop
			// succeeds, so a malformed element leaves the previous arrays in place.
			String addressID[] = new String[lists.length()];
			String shadBuyer[] = new String[lists.length()];
			String contacts[] = new String[lists.length()];
			String contactsNumber[] = new String[lists.length()];
			String area[] = new String[lists.length()];
			String addressDetail[] = new String[lists.length()];
			String isDefault[] = new String[lists.length()];
			// getString throws when any of the seven keys is missing from an element, which aborts
			// the whole load and ends in the failure toast below.
			for (int i = 0; i < lists.length(); i++) {
				addressID[i] = lists.getJSONObject(i).getString("fdShadId");
				shadBuyer[i] = lists.getJSONObject(i)
						.getString("fdShadBuyerId");
				contacts[i] = lists.getJSONObject(i).getString("fdShadContact");
				contactsNumber[i] = lists.getJSONObject(i).getString(
						"fdShadPhone");
				area[i] = lists.getJSONObject(i).getString("fdShadRegion");
				addressDetail[i] = lists.getJSONObject(i).getString(
						"fdShadAddress");
				isDefault[i] = lists.getJSONObject(i).getString(
						"fdShadIsDefault");
			}
			this.addressID = addressID;
			this.shadBuyer = shadBuyer;
			this.contacts = contacts;
			this.contactsNumber = contactsNumber;
			this.area = area;
			this.addressDetail = addressDetail;
			this.isDefault = isDefault;
			// A fresh list, so that a reload does not append to the previous rows.
			dataList = new ArrayList<Map<String, Object>>();
			addDataToList(addressID, shadBuyer, contacts, contactsNumber, area,
					addressDetail, isDefault, lists);
			// The adapter is rebuilt and re-attached to the ListView on every successful load.
			adapter = null;
			if (adapter == null) {
				adapter = new CommonAdapter<Map<String, Object>>(context,
						dataList,
						R.layout.correcting3_address_select_list_item, 0) {

					@Override
					public void convert(int position,
							final ViewHolder helper, Map<String, Object> item) {
						Map<String, Object> entity = C3_AddressSelectActivity.this.dataList.get(position);
						System.out.println("entity=" + entity.toString());
						TextView tv_contacts = (TextView) helper.getView(R.id.tv_contacts);
						TextView tv_contact_number = (TextView) helper
								.getView(R.id.tv_contact_number);
						TextView tv_address_datail = (TextView) helper
								.getView(R.id.tv_address_datail);
						ImageView cb_isDefault = (ImageView) helper
								.getView(R.id.cb_isDefault);
						// 设置在适配器中控件
						if (!StringUtil.isEmpty(entity.get("contacts")
								.toString())) {
							tv_contacts.setText(entity.get("contacts")
									.toString());
						} else {
							tv_contacts.setText("");
						}

						if (!StringUtil.isEmpty(entity.get("contactsNumber")
								.toString())) {
							tv_contact_number.setText(entity
									.get("contactsNumber").toString());
						} else {
							tv_contact_number.setText("");
						}

						// Area and detail are joined with no separator; for example, area "X" and
						// detail "Y" display as "XY". The line is blank if either part is empty.
						if (!StringUtil.isEmpty(entity.get("addressDetail")
								.toString())
								&& !StringUtil.isEmpty(entity.get("area")
										.toString())) {
							String value = entity.get("area").toString()
									+ entity.get("addressDetail").toString();
							tv_address_datail.setText(value);
						} else {
							tv_address_datail.setText("");
						}

						if (isFirstCome) {
							if (!StringUtil.isEmpty(entity.get("isDefault")
									.toString()))
							// 是否默认
							{
								// Only the exact string "true" marks a row; any other value shows
								// it unselected.
								if ("true".equals(entity.get("isDefault")
										.toString())) {
									cb_isDefault
											.setImageResource(R.drawable.icon_select);
								} else {
									cb_isDefault
											.setImageResource(R.drawable.icon_unselect);
								}
							} else {
								cb_isDefault
										.setImageResource(R.drawable.icon_unselect);
							}
						} else {
							// After a tap, only the tapped row is checked, whatever the server
							// flag says.
							if (position == CHECK_POSITION) {
								cb_isDefault
										.setImageResource(R.drawable.icon_select);
							} else {
								cb_isDefault
										.setImageResource(R.drawable.icon_unselect);
							}
						}
					}
				};
				listview.setAdapter(adapter);
			}

		} catch (Exception e) {
			MyToast.show(context, "获取地址失败，请稍候重试！", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Every array has lists.length() entries, so each index is in range. Rows are appended to the
	 * dataList field, which is why the caller replaces that field first.
	 */
	private void addDataToList(String[] addressID, String[] shadBuyer,
			String[] contacts, String[] contactsNumber, String[] area,
			String[] addressDetail, String[] isDefault, JSONArray lists) {
		for (int i = 0; i < lists.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("addressID", addressID[i]);
			map.put("shadBuyer", shadBuyer[i]);
			map.put("contacts", contacts[i]);
			map.put("contactsNumber", contactsNumber[i]);
			map.put("area", area[i]);
			map.put("addressDetail", addressDetail[i]);
			map.put("isDefault", isDefault[i]);
			dataList.add(map);
		}

	}

	/**
	 * 加载数据
	 */
	private class loadDataAsckTask extends
			AsyncTask<String, ProgressDialog, String> {

		// 参数为需要传入的参数
		@Override
		protected String doInBackground(String... params) {
			String isRet = null;

			String uri = "https://api.shop.example/api.ashx";
			StringBuilder uriParams = new StringBuilder();
			uriParams.append("userUUID=" + params[0]);
			uriParams.append("&method=ShippingAddress.List");
			try {
				// The post response, or null when the post returns null, goes to js.reLogin along
				// with the same request, and its return value becomes the task result. An
				// exception leaves isRet as last assigned.
				isRet = HttpManage.httpPost(context, uri,
						uriParams.toString(), null);
				if (isRet == null) {
					isRet = js.reLogin(null, uri, "post",
							uriParams.toString(), null);
				} else {
					JSONObject map = new JSONObject(isRet);
					isRet = js.reLogin(null, uri, "post",
							uriParams.toString(), map);
				}
			} catch (Exception ex) {
			}
			return isRet;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.show(context, "获取地址失败，请稍候重试！", Toast.LENGTH_SHORT);
			} else {
				try {
					JSONObject objStr = new JSONObject(result);
					// The error details are a JSON string nested under "error". An err_code of 0
					// or 1 counts as success, and any other code shows err_msg. Parse failures,
					// such as a non-numeric code, show the generic toast.
					String errStr = objStr.getString("error");
					String msg = new JSONObject(errStr).getString("err_msg");

					int code = Integer.parseInt(new JSONObject(errStr)
							.getString("err_code"));
					if (code != 1 && code != 0) {
						MyToast.show(context, msg, Toast.LENGTH_SHORT);
					} else {
						// The full response is parsed again there to read "list".
						initData(result);
					}
				} catch (Exception e) {
					MyToast.show(context, "获取地址失败，请稍候重试！", Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * 设置默认地址
	 */
	private class SetDefaultAsckTask extends
			AsyncTask<String, ProgressDialog, String> {

		// 参数为需要传入的参数
		@Override
		protected String doInBackground(String... params) {
			String isRet = null;
			String uri = "https://api.shop.example/api.ashx";
			StringBuilder uriParams = new StringBuilder();
			// Parameters arrive as id and then UUID, the order used by the item-click call.
			uriParams.append("id=" + params[0]);
			uriParams.append("&userUUID=" + params[1]);
			uriParams.append("&method=ShippingAddress.SetDefault");
			try {
				isRet = HttpManage.httpPost(context, uri,
						uriParams.toString(), null);
				JSONObject map = new JSONObject(isRet);
				isRet = js.reLogin(null, uri, "post", uriParams.toString(),
						map);
			} catch (Exception ex) {
			}
			return isRet;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.show(context, "设置默认地址失败，请稍候重试！", Toast.LENGTH_SHORT);
			} else {
				try {
					JSONObject objStr = new JSONObject(result);
					String errStr = objStr.getString("error");
					String msg = new JSONObject(errStr).getString("err_msg");
					System.out.println("结果：" + objStr.toString());
					System.out.println("消息=" + msg);
					// The same success rule as the load task: 0 or 1.
					int code = Integer.parseInt(new JSONObject(errStr)
							.getString("err_code"));
					if (code != 1 && code != 0) {
						MyToast.show(context, msg, Toast.LENGTH_SHORT);
					} else {
						// CHECK_POSITION is the tapped row, because this task starts only from the
						// item click that set it. address_detail joins area and detail the same
						// way the list row does.
						MyToast.show(context, "设置成功", Toast.LENGTH_SHORT);
						// After the default is set, this screen closes and hands the chosen address
						// back to the one that opened it.
						setResult(RESULT_OK, new Intent().putExtra("contacts", contacts[CHECK_POSITION])
								.putExtra("contacts_number", contactsNumber[CHECK_POSITION])
								.putExtra("address_detail", area[CHECK_POSITION] + addressDetail[CHECK_POSITION]));
						// The screen closes only on success; on failure it stays open with the
						// check still on the tapped row.
						finish();
					}
				} catch (Exception e) {
					MyToast.show(context, "设置默认地址失败，请稍候重试！", Toast.LENGTH_SHORT);
				}
			}
		}
	}

}
