/*
 * Shows a paged list of purchase requests from a web API in a pull-to-refresh list, and a button
 * for publishing a new request. The host activity decides the layout and what the button does.
 * Every load goes through LoadDataAsyncTask: setData fetches page 1 after a delay, onLoad asks for
 * the next page, and onReflash refetches every loaded row as one page. onPostExecute parses the
 * JSON into row maps in the shared menu_list. It replaces or appends rows based on the
 * firstLoadData and isRefreshData flags, which onCreateView and reLogin reset before each fresh
 * load.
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

@SuppressLint("NewApi")
public class PurchaseAllFragment extends C_BaseFragment implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener{

	/**
	 * Null until the first page is shown; showList uses null to decide whether to look up the list
	 * view and bind this fragment as its refresh and load listener.
	 */
	private PurchaseListViewAdapter adapter;//适配器
	private View wantSubmitBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();

		int layoutResource = R.layout.correcting3_mine_shop_item_supply;
		//如果是在交易大厅-购买
		if (context instanceof RalraLixPurchActivity) {
			layoutResource = R.layout.correcting_founding_collecting_fragment_demand;
		}

		findByIdView = inflater.inflate(layoutResource, container, false);
		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);

		//点击发布求购详情
		if (context instanceof RalraLixPurchActivity) {
			wantToSubmitFormPurch();
		}else{
			wantToSubmitFormItemSupp();
		}

		// Reset before setData so the first response takes the firstLoadData branch, which builds
		// a fresh list and reads total_size.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		setData();
		return findByIdView;
	}

	/**
	 * Rebuilds the fragment in place after the login changes: rows are cleared and the adapter
	 * notified at once so stale rows vanish during loading, and the button is set up again for the
	 * new login state before page 1 reloads.
	 */
	public void reLogin(){

		loading();

		if(menu_list != null) menu_list.removeAll(menu_list);
		if(adapter != null) adapter.notifyDataSetChanged();
		no_data_tip.setVisibility(View.GONE);

		context = getActivity();
		//如果是在交易大厅-购买
		if (context instanceof RalraLixPurchActivity) {
			wantToSubmitFormPurch();
		}else{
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

	private void wantToSubmitFormPurch() {
		//去发布求购按钮
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);

		boolean isLoginState = context.getSharedPreferences("LOGIN_INFO",Context.MODE_PRIVATE).getString("o2OSetSession", null) != null ? true : false;
		if (isLoginState) {

			//判断用户是否为供应商
			String uType = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userType", null);
			// A stored userType of "Supplier" hides the button; a null or any other type shows it.
			if(uType != null && uType.equals("Supplier")){//是供应商,隐藏
				wantSubmitBt.setVisibility(View.GONE);
			}else{//假如是一般采购商,或者是卖家(已注册)

				wantSubmitBt.setVisibility(View.VISIBLE);
				wantSubmitBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(context,C_PublishPurchaseInquiryActivity_.class));
					}
				});
			}

		}else{//没登录

			//能点击
			wantSubmitBt.setVisibility(View.VISIBLE);
			// Logged out: the listener re-reads the session when clicked, so a login made after
			// this setup leads straight to publishing instead of the login screen.
			wantSubmitBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isLoginState = context.getSharedPreferences("LOGIN_INFO",Context.MODE_PRIVATE).getString("o2OSetSession", null) != null ? true : false;
					if(!isLoginState){
						Intent it = new Intent(context, C_Login.class);
						it.putExtra("PHONE_NUM", "finish");
						startActivity(it);
					}else{
						startActivity(new Intent(context,C_PublishPurchaseInquiryActivity_.class));
					}
				}
			});
		}
	}

	private void wantToSubmitFormItemSupp() {
		//去发布求购按钮
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);
		// From a shop host, the publish screen is started for a result, with fromWhere "Transfer";
		// visibility is left as the layout sets it.
		wantSubmitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发布
				C_PublishPurchaseInquiryActivity_.intent(context).extra("fromWhere", "Transfer").startForResult(C3_MimeShopItemSupplyActivity.PUBLISH);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		if (adapter == null) {
			listview = (ReFlashListView) findByIdView.findViewById(R.id.listview);
			listview.setReflashListener(this);
			listview.setILoadListener(this);
			adapter = new PurchaseListViewAdapter(context, menu_list);
			listview.setAdapter(adapter);
		} else {
			adapter.onDateChange(menu_list);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent it = new Intent(context, C3_DemandDetailActivity_.class);
				// The row id, not the position, indexes the fragment's own menu_list field rather
				// than the parameter; per_data is the item's full JSON text, passed to the detail
				// screen.
				it.putExtra("per_data", ((Map) PurchaseAllFragment.this.menu_list.get((int) id)).get("per_data").toString());

				//如果是从店铺过来的,那么跳转过去到求购详情后有"提供产品" 需要根据参数 "fromWhere" 值为 "Transfer" 判断
				if(context instanceof C3_MimeShopItemSupplyActivity)
					it.putExtra("fromWhere", "Transfer");//求购详情后需要根据参数fromWhere值为Transfer判断

				context.startActivity(it);
			}
		});
	}

	private void setData() {
		if (firstLoadData) {
			loading();
		}
		// The Handler belongs to the calling thread, so the task is started from there after the
		// 500 ms delay; the message code 100 is never read.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
				loadDataAsyncTask.execute(PAGE_ACCOUNT, 1);
				return false;
			}
		});
		handler.sendEmptyMessageDelayed(100, 500);
	}

	public void setReflashData() {
		isRefreshData = true;
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		// Refetches page 1 with a page size equal to the rows already loaded, so one request
		// replaces everything shown; with 25 rows loaded the request is PageSize=25,
		// CurrentPageIndex=1.
		loadDataAsyncTask.execute(menu_list.size(), 1);
	}

	private void setOnloadData() {

		// Counts the pages already loaded, rounding up: with PAGE_ACCOUNT 10, 20 rows give 2 and
		// page 3 is requested; 25 rows give 3 and page 4 is requested.
		int num = (menu_list.size() / PAGE_ACCOUNT);
		int mod = (menu_list.size() % PAGE_ACCOUNT);
		if (mod != 0) {
			num += 1;
		}
		currentPage = num;
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute(PAGE_ACCOUNT, currentPage + 1);
	}

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This only starts the request; showList redraws the current rows and the header
				// closes before the response arrives, and onPostExecute shows the new rows later.
				setReflashData();
				showList(menu_list);
				listview.reflashComplete();
			}
		}, 500);
	}

	@Override
	public void onLoad() {
		int delayTime = 500;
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
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}

	/**
	 * Takes (page size, page index), fetches in the background and merges into menu_list on the
	 * main thread; a new instance is made per call because an AsyncTask can run only once.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String methodMme = null;
			try {

				String url = "https://api.shop.example/api.ashx?" + "method="
						+ getUrlMethodName(context) + "&PageSize=" + params[0] + "&CurrentPageIndex="
						+ params[1] + "&data=null&";
				methodMme = HttpManage.httpGet(context, url, null);

				// js 为空(还没有 C_BaseActivity)时直接返回请求结果
				if(methodMme == null){
					methodMme = C_BaseActivity.js.reLogin(null,url,"get",null,null);
				}else{
					methodMme = C_BaseActivity.js.reLogin(null,url,"get",null,new JSONObject(methodMme));
				}

			} catch (Exception e) {
			}
			// Exceptions are swallowed, so methodMme keeps its last value: a failure in the
			// reLogin step still returns the raw response, and a failure before it returns null.
			return methodMme;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The refresh flag is read and cleared before any early return, so a failed refresh
			// cannot turn the next page load into a replace.
			boolean refresh = isRefreshData;
			isRefreshData = false;
			if (StringUtil.isEmpty(result)) {
				// An empty result stops the loading indicator only on the first load; later loads
				// leave the list as it is.
				if (firstLoadData) {
					complete();
				}
			} else {
				JSONArray lists;
				try {
					String s1 = new JSONObject(result).getString(
							"list");
					lists = new JSONArray(s1);
				} catch (Exception e) {
					MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
					complete();
					return;
				}
				// One parallel array per displayed field, indexed like lists, later zipped into
				// row maps by addDataToList.
				String[] icon = new String[lists.length()];
				String[] name = new String[lists.length()];
				String[] time = new String[lists.length()];
				String[] title = new String[lists.length()];
				String[] content = new String[lists.length()];
				String[] img1 = new String[lists.length()];
				String[] img2 = new String[lists.length()];
				String[] img3 = new String[lists.length()];
				String[] reply = new String[lists.length()];
				String[] serviceNum = new String[lists.length()];
				String[] per_data = new String[lists.length()];
				try {
					if (lists.length() == 0) {
						// With no items, the tip shows if the list was never built or holds fewer
						// than three entries; returning here leaves menu_list untouched, even on
						// refresh.
						if (listview == null) // 还没初始化listview. 为空
							no_data_tip.setVisibility(View.VISIBLE);
						if (listview != null && listview.getCount() < 3)
							no_data_tip.setVisibility(View.VISIBLE);
						complete();
						return;
					}
					for (int i = 0; i < lists.length(); i++) {
						// Blank defaults first, so any field the per-item parsing fails to set is
						// "" rather than null.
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
						try {
							//获取图片, 最多三张
							JSONArray imgJSArr = new JSONArray(lists.getJSONObject(i).getString("propImages"));
							for (int j = 0; j < imgJSArr.length(); j++) {
								if(j == 0)img1[i] = imgJSArr.getJSONObject(j).getString("fdDeimImage");
								if(j == 1)img2[i] = imgJSArr.getJSONObject(j).getString("fdDeimImage");
								if(j == 2)img3[i] = imgJSArr.getJSONObject(j).getString("fdDeimImage");
							}

							//从店铺过来的,获取图标
							if(getActivity() != null && getActivity() instanceof C3_MimeShopItemSupplyActivity){

								icon[i] = lists.getJSONObject(i).getJSONObject("propShop").getString("fdShopLogo");
								name[i] = lists.getJSONObject(i).getJSONObject("propShop").getString("fdShopName");

							}else{

								// For other hosts the poster sits under a key chosen by
								// getUserTypeName, stored as JSON text that must be parsed again.
								icon[i] = new JSONObject(lists.getJSONObject(i).getString(getUserTypeName(context)))
										.getString("fdBuyeImage");
								name[i] = new JSONObject(lists.getJSONObject(i).getString(getUserTypeName(context)))
										.getString("fdBuyeName");
							}

						} catch (Exception e) {
							// All five are reset, so a failure midway, such as after img1 is set
							// but before the name, leaves no half-filled row.
							icon[i] = "";
							img1[i] = "";
							img2[i] = "";
							img3[i] = "";
							name[i] = "";
						}

						// Unlike the fields above, a missing key from here on throws into the
						// outer catch, which drops the whole page with a toast.
						title[i] = lists.getJSONObject(i).getString(
								"fdDemaRemark");

						// Quantity is shown only when present and not the text "null" that
						// org.json returns for a JSON null; quantity 5 with unit kg gives "5\tkg".
						if (lists.getJSONObject(i).getString("fdDemaQuantity") != null && !StringUtil.isEmpty(lists.getJSONObject(i).getString("fdDemaQuantity"))  &&
								! lists.getJSONObject(i).getString("fdDemaQuantity").equalsIgnoreCase("null") ) {
							content[i] = lists.getJSONObject(i).getString(
									"fdDemaQuantity")
									+ "\t"
									+ lists.getJSONObject(i)
									.getString("fdDemaUnit");
						} else {
							content[i] = "";
						}
						time[i] = lists.getJSONObject(i).getString(
								"propCreateAtName");
						reply[i] = lists.getJSONObject(i).getString(
								"propReplyCountV2");
						/*
						 *申请服务人数:如果fdDemaNum为空就显示空
						 */
						serviceNum[i] = StringUtil.isEmpty(lists.getJSONObject(i).getString(
								"fdDemaNum")) ? "" : lists.getJSONObject(i).getString(
								"fdDemaNum");

						reply[i] = ((reply[i].trim().equals("0")) ? "求购中"
								: reply[i]);
						//采购信息的所有数据
						per_data[i] = lists.getJSONObject(i).toString();
					}
				} catch (Exception e) {
					MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
					complete();
					return;
				}
				// total_size is read only on the first load; if parsing fails, totalNum keeps its
				// old value.
				if (firstLoadData) {
					try {
						JSONObject json = new JSONObject(
								new JSONObject(result).getString(
										"property"));
						String s = json.getString("total_size");
						totalNum = Integer.parseInt(s);
					} catch (Exception e) {
					}
				}
				if (refresh) {
					// The same list object is cleared and refilled, then passed to showList.
					menu_list.removeAll(menu_list);
					addDataToList(icon, name, time, title, content, img1,
							img2, img3, reply, serviceNum, lists, per_data);
					showList(menu_list);
					lastNum = menu_list.size();
					complete();
				} else {
					if (firstLoadData) {
						firstLoadData = false;
						// A new list and a null adapter make showList build a fresh adapter and
						// bind the list listeners, which also covers a relogin where an old
						// adapter still exists.
						menu_list = new ArrayList<>();
						addDataToList(icon, name, time, title, content, img1,
								img2, img3, reply, serviceNum, lists, per_data);
						adapter = null;
						showList(menu_list);
					} else {
						addDataToList(icon, name, time, title, content, img1,
								img2, img3, reply, serviceNum, lists, per_data);
						adapter.notifyDataSetChanged();
						// The page counter advances only when a later page was appended.
						currentPage++;

					}
					lastNum = menu_list.size();
					complete();
				}
			}
		}

		/**
		 * Builds one map per item, keyed by field name, and appends it to menu_list; every array
		 * must have lists.length() entries.
		 */
		private void addDataToList(String[] icon, String[] name,
								   String[] time, String[] title, String[] content, String[] img1,
								   String[] img2, String[] img3, String[] reply,
								   String[] serviceNum, JSONArray lists, String[] per_data) {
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
