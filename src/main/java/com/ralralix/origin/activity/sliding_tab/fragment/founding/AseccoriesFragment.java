/*
 * Shows a paged list of demand entries fetched from an HTTP API, with a submit button whose
 * behaviour depends on the host activity. Creation and reLogin reset the paging fields and call
 * setData, which starts LoadDataAsyncTask after a delay. onPostExecute parses the JSON into
 * parallel per-item arrays, turns them into maps in menu_list, and passes them to showList. The
 * list's pull-to-refresh and load-more callbacks start the same task with different page
 * arguments. The fields firstLoadData and isRefreshData decide whether a response replaces the
 * list, rebuilds it, or appends to it.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.founding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.RalraLixPurchActivity;
import com.ralralix.origin.activity.correcting.C_Login;
import com.ralralix.origin.activity.correcting.C_PublishPurchaseInquiryActivity_;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.C3_DemandDetailActivity_;
import com.ralralix.origin.activity.correcting3.C3_MimeShopItemSupplyActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.correctingbase.C_BaseFragment;
import com.ralralix.origin.adapter.PurchaseListViewAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The same fragment serves two hosts: RalraLixPurchActivity gets the demand layout and the
 * login-aware button, and any other host gets the shop-supply layout and button.
 */
@SuppressLint("NewApi")
public class AseccoriesFragment extends C_BaseFragment implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {

	/**
	 * Stays null until the first showList call, which then builds the adapter and wires the list
	 * view's listeners; a null value makes showList rebuild both.
	 */
	private PurchaseListViewAdapter adapter;
	
	private View wantSubmitBt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// context must be set before the host-type checks below, and before any load, because the
		// task reads preferences through it.
		context = getActivity();
		int layoutResource = R.layout.correcting3_mine_shop_item_supply;
		if(context instanceof RalraLixPurchActivity)
		{
			layoutResource = R.layout.correcting_founding_collecting_fragment_demand;
		}
		View view = inflater.inflate(layoutResource, container, false);
		findByIdView = view;
		// The tip stays hidden until a response comes back with zero items.
		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);
		if(context instanceof RalraLixPurchActivity)
		{
			wantToSubmitFormPurch();
		}else {
			wantToSubmitFormItemSupp();
		}

		// firstLoadData set to true makes the first response create a new menu_list and read
		// total_size.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;

		setData();

		return view;
	}

	/**
	 * Repeats the onCreateView setup on the already inflated view, clearing the current rows first
	 * so stale entries disappear while page 1 reloads.
	 */
	public void reLogin()
	{
		loading();
		if(menu_list != null) {
			// Rows are removed in place and the adapter notified, so the list view shows nothing
			// until the new data arrives.
			menu_list.removeAll(menu_list);
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		no_data_tip.setVisibility(View.GONE);
		context = getActivity();
		if(context instanceof RalraLixPurchActivity)
		{
			wantToSubmitFormPurch();
		}else {
			wantToSubmitFormItemSupp();
		}

		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;

		setData();
	}

	/**
	 * 我要提交 控件显示
	 */
	private void wantToSubmitFormPurch() {
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);
		// 判断是否已经登录
		boolean isLoginState = false;
		// Being logged in is judged only by whether the "o2OSetSession" key exists in LOGIN_INFO.
		String sessionId = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession", null);
		if (sessionId != null) {
			isLoginState = true;
		}

		if (isLoginState)
		{
			String uType = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userType", null);
			// 供应商不显示提交按钮
			if (uType != null && uType.equals("Supplier")) {
				wantSubmitBt.setVisibility(View.GONE);
			} else {
				wantSubmitBt.setVisibility(View.VISIBLE);
				wantSubmitBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(context, C_PublishPurchaseInquiryActivity_.class));
					}
				});
			}
		} else {
			// When the button is set up while logged out, the login state is checked again at
			// click time, so a login made later leads straight to the submit screen.
			wantSubmitBt.setVisibility(View.VISIBLE);
			wantSubmitBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isLoginState = false;
					String sessionId = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession", null);
					if (sessionId != null) {
						isLoginState = true;
					}
					// 判断是否已经登录，进行需要显示的页面
					if (!isLoginState) {
						Intent it = new Intent(context, C_Login.class);
						// The login screen receives "finish" under PHONE_NUM.
						it.putExtra("PHONE_NUM", "finish");
						startActivity(it);

					}  else {
						// 我要提交
						startActivity(new Intent(context, C_PublishPurchaseInquiryActivity_.class));
					}
				}
			});
		}
	}

	/**
	 * 我要提交 控件显示
	 */
	private void wantToSubmitFormItemSupp() {
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);
		// This variant has no login check; it starts the submit screen with fromWhere "Transfer"
		// and expects a result under the host's PUBLISH request code.
		wantSubmitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 我要提交
				C_PublishPurchaseInquiryActivity_.intent(context) .extra("fromWhere", "Transfer") .startForResult(C3_MimeShopItemSupplyActivity.PUBLISH);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void showList(ArrayList<Map<String, Object>> menu_list) {
		if (adapter == null) {
			// The listview field and its refresh and load listeners are set only when the adapter
			// is created.
			listview = (ReFlashListView) findByIdView.findViewById(R.id.listview);
			listview.setReflashListener(this);
			listview.setILoadListener(this);
			adapter = new PurchaseListViewAdapter(context, menu_list);
			listview.setAdapter(adapter);

		} else {
			// Later calls hand the current list to the existing adapter instead of creating a new
			// one.
			adapter.onDateChange(menu_list);
		}
		// 跳转
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(context, C3_DemandDetailActivity_.class);
				// The row id is cast to an index into menu_list; per_data holds the full JSON of
				// that item, which is passed to the detail screen.
				it.putExtra("per_data", AseccoriesFragment.this.menu_list.get((int) id).get("per_data").toString());
				if(context instanceof C3_MimeShopItemSupplyActivity)
				{
					it.putExtra("fromWhere", "Transfer");
				}

				context.startActivity(it);
			}
		});

	}

	private void setData() {
		if (firstLoadData) {
			loading();
		}
		// The Handler waits 500 ms and then loads page 1 at the configured page size.
		final Handler handler2 = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
				return false;
			}
		});
		handler2.sendEmptyMessageDelayed(100, 500);
	}

	public void setReflashData() {
		isRefreshData = true;
		// A refresh fetches page 1 sized to the number of rows now loaded, so one request covers
		// everything already shown (40 rows means PageSize=40).
		new LoadDataAsyncTask().execute(menu_list.size(), 1);
	}

	private void setOnloadData() {
		// Derives the pages already loaded by rounding up: 20 rows at a page size of 10 gives 2,
		// so page 3 is requested; 25 rows gives 3, so page 4 is requested.
		int currentP = menu_list.size() / PAGE_ACCOUNT;
		int mod = menu_list.size() % PAGE_ACCOUNT;
		if (mod != 0) {
			currentP++;
		}
		currentPage = currentP;

		new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage + 1);
	}

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setReflashData();
				// showList and reflashComplete run right after the task starts, before its
				// response; the rows are actually replaced later, in onPostExecute.
				showList(menu_list);
				listview.reflashComplete();
			}
		}, 500);
	}
	@Override
	public void onLoad() {
		int delayTime = 500;
		// The delay is 500 ms whether or not every item is already loaded.
		if (menu_list.size() == totalNum) {
			delayTime = 500;
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setOnloadData();
				showList(menu_list);
				listview.loadComplete();
			}
		}, delayTime);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets paging so that a recreated view starts again from page 1.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}

	/**
	 * The parameters are the page size and then the page index; the result is the response text,
	 * or null if no text was obtained.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString(
					"userUUID", "");
			
			String data = null;
			String url = "https://api.shop-service.example/api.ashx?method="+getUrlMethodName(context)+"&PageSize=" + params[0]
					
					 + "&type=3&CurrentPageIndex=" + params[1]+"&data="+data+"&";
			
			String result = null;
			try {
				result = HttpManage.httpGet(context, url, null);
				// A null HTTP result is still passed to reLogin, with no JSON; otherwise the
				// parsed response goes along with it. An exception leaves result as it was last
				// assigned.
				if( result == null ) 
				{
		            result = C_BaseActivity.js.reLogin(null,url,
		                    "get",null,null);
				}else {
		            result = C_BaseActivity.js.reLogin(null,url,"get",null,new JSONObject(result));
				}
			} catch (Exception e) {
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The refresh flag is copied and cleared before parsing, so a later response is not
			// handled as a refresh.
			final boolean refreshing = isRefreshData;
			isRefreshData = false;
			if (StringUtil.isEmpty(result)) {
				// An empty result only ends the loading state on the first load; the list is left
				// unchanged.
				if (firstLoadData) {
					complete();
				}
			} else {
				JSONArray lists;
				String[] icon;
				String[] name;
				String[] time;
				String[] title;
				String[] content;
				String[] img1;
				String[] img2;
				String[] img3;
				String[] reply;

				String[] serviceNum;
				String[] per_data;

				try {
					// Each array holds one slot per item in "list", all filled at the same index
					// in the loop below.
					String data = new JSONObject(result).getString("list");
					lists = new JSONArray(data);
					icon = new String[lists.length()];
					name = new String[lists.length()];
					time = new String[lists.length()];
					title = new String[lists.length()];
					content = new String[lists.length()];

					img1 = new String[lists.length()];
					img2 = new String[lists.length()];
					img3 = new String[lists.length()];

					reply = new String[lists.length()];
					serviceNum = new String[lists.length()];
					per_data = new String[lists.length()];

					// With no items, the tip is shown if the list view does not exist yet or has
					// fewer than 3 rows, and the existing rows are kept.
					if (lists.length() == 0) {
						if(listview == null) {
							no_data_tip.setVisibility(View.VISIBLE);
						}
						if(listview != null && listview.getCount() < 3) {
							no_data_tip.setVisibility(View.VISIBLE);
						}
						
						complete();

						return;
					}
					for (int i = 0; i < lists.length(); i++) {

						per_data[i] = "";

						reply[i] = "";
						img3[i] = "";
						img2[i] = "";
						img1[i] = "";
						content[i] = "";
						title[i] = "";
						time[i] = "";
						name[i] = "";
						icon[i] = "";

						// The images and the poster's icon and name are read inside their own try
						// block; if any of them fails, only these fields are blanked for this item
						// and parsing goes on.
						try {
							JSONArray imgJSArr = new JSONArray(lists.getJSONObject(i)
									.getString("propImages"));
							// Only the first three images are kept; any further entries are
							// ignored.
							for (int j = 0; j < imgJSArr.length(); j++) {
								if (j == 0)
									img1[i] = imgJSArr.getJSONObject(j).getString("fdDeimImage");
								if (j == 1)
									img2[i] = imgJSArr.getJSONObject(j).getString("fdDeimImage");
								if (j == 2)
									img3[i] = imgJSArr.getJSONObject(j).getString("fdDeimImage");
							}
							
							// For C3_MimeShopItemSupplyActivity the icon and name come from the
							// propShop object; for other hosts they come from a JSON string stored
							// under the key returned by getUserTypeName.
							if(getActivity() != null && getActivity() instanceof C3_MimeShopItemSupplyActivity)
							{
								icon[i] = lists.getJSONObject(i)
										.getJSONObject("propShop").getString("fdShopLogo");
							}else {
								icon[i] = (new JSONObject(lists.getJSONObject(i)
										.getString(getUserTypeName(context)))).getString("fdBuyeImage");
							}
							
							if(getActivity() != null && getActivity() instanceof C3_MimeShopItemSupplyActivity)
							{
								name[i] = lists.getJSONObject(i)
										.getJSONObject("propShop").getString("fdShopName");
							}else {
								name[i] = (new JSONObject(lists.getJSONObject(i)
										.getString(getUserTypeName(context)))).getString("fdBuyeName");
							}

						} catch (Exception e) {

							// 头像链接为空
							icon[i] = "";
							img1[i] = "";
							img2[i] = "";
							img3[i] = "";

							name[i] = "";
						}
						
						// 详情
						title[i] = lists.getJSONObject(i).getString("fdDemaRemark");
						// Quantity is shown only when it is non-empty and is not the literal text
						// "null"; the content is then the quantity, a tab, and the unit.
						if(lists.getJSONObject(i).getString("fdDemaQuantity") != null 
								&& !StringUtil.isEmpty(lists.getJSONObject(i).getString("fdDemaQuantity")) 
								&& ! lists.getJSONObject(i).getString("fdDemaQuantity").equalsIgnoreCase("null"))
						{
							content[i] = lists.getJSONObject(i).getString("fdDemaQuantity") + "\t" + lists.getJSONObject(i).getString("fdDemaUnit");
						}else {
							content[i] = "";
						}
						
						time[i] = lists.getJSONObject(i).getString("propCreateAtName");

						// 回复数
						reply[i] = lists.getJSONObject(i).getString("propReplyCountV2");
						serviceNum[i] = StringUtil.isEmpty(lists.getJSONObject(i).getString("fdDemaNum"))?"":lists.getJSONObject(i).getString("fdDemaNum");

						// A reply count of "0" is replaced by a fixed status label.
						reply[i] = reply[i].trim().equals("0") ? "求购中" : reply[i];

						per_data[i] = lists.getJSONObject(i).toString();

					}
				} catch (Exception e1) {
					MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
					complete();
					return;
				}
				if (firstLoadData) {
					// total_size is read only on the first load; if parsing fails, totalNum keeps
					// its previous value.
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject property = new JSONObject(jsonObject.getString("property"));
						totalNum = Integer.parseInt(property.getString("total_size"));
					} catch (Exception e) {
					}
				}

				if (refreshing) {
					// 刷新最新

					isRefreshData = false;
					// A refresh empties and refills the same list object, so the existing adapter
					// keeps its reference.
					menu_list.removeAll(menu_list);
					addDataToList(icon, name, time, title, content, img1, img2, img3, reply,
							serviceNum, lists, per_data);
					showList(menu_list);
					lastNum = menu_list.size();
					complete();
				} else {
					if (firstLoadData) {
						firstLoadData = false;
						// On the first load the list is replaced and adapter set to null, so
						// showList builds a new adapter and wires the list view.
						menu_list = new ArrayList<Map<String, Object>>();
						addDataToList(icon, name, time, title, content, img1, img2, img3, reply,
								serviceNum, lists, per_data);
						adapter = null;
						showList(menu_list);
					} else {
						addDataToList(icon, name, time, title, content, img1, img2, img3, reply,
								serviceNum, lists, per_data);
						adapter.notifyDataSetChanged();
						// currentPage is advanced only after a load-more response has been
						// appended.
						currentPage++;
					}
					lastNum = menu_list.size();
					complete();
				}
			}
		}

		/**
		 * 把获取的数据添加到list中
		 */
		private void addDataToList(String[] icon, String[] name, String[] time, String[] title,
				String[] content, String[] img1, String[] img2, String[] img3, String[] reply,
				String[] serviceNum, JSONArray lists, String[] per_data) {
			// Adds one map per item, in response order, to the end of menu_list; the "per_data"
			// key is the one showList reads when a row is clicked.
			for (int i = 0; i < lists.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("icon", icon[i]);
				map.put("name", name[i]);
				map.put("time", time[i]);
				map.put("title", title[i]);
				map.put("content", content[i]);
				map.put("img1", img1[i]);
				map.put("img2", img2[i]);
				map.put("img3", img3[i]);
				map.put("reply", reply[i]);
				map.put("serviceNum", serviceNum[i]);
				map.put("per_data", per_data[i]);
				menu_list.add(map);
			}
		}
	}

}
