/*
 * Loads a paged list of purchase demands from the Transfer.List endpoint into a pull-to-refresh
 * list, and opens a detail screen when a row is tapped. onCreateView and reLogin reset the paging
 * state, then call setData, which starts LoadDataAsyncTask for page 1 after 500 ms. onReflash
 * reloads as many rows as are shown, and onLoad asks for the next page. The task fetches in the
 * background, and onPostExecute turns each item into a row map and then replaces, builds or
 * appends to menu_list. That list and the flags firstLoadData and isRefreshData are inherited
 * fields shared by these calls and the task.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.item_supplymanage;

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
import com.ralralix.origin.activity.correcting.C_PublishPurchaseInquiryActivity_;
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
public class FragmentItemSup2Leather extends C_BaseFragment implements
		ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {

	/**
	 * Created lazily by showList; setting it to null makes the next showList build a new adapter
	 * around the current menu_list.
	 */
	private PurchaseListViewAdapter adapter;
	private View wantSubmitBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findByIdView must be set before wantToSubmitForm and showList, which look up their views
		// through it.
		View view = inflater.inflate(
				R.layout.correcting3_mine_shop_item_supply, container, false);
		findByIdView = view;
		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);
		context = getActivity();
		wantToSubmitForm();
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		// firstLoadData must be true when the first task finishes, so onPostExecute builds a new
		// list instead of appending.
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		setData();
		return view;
	}

	/**
	 * Repeats the onCreateView reset on the existing view and reloads page 1 from scratch.
	 */
	public void reLogin() {
		loading();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (menu_list != null) {
			// Removing the list from itself empties it in place, so any adapter holding the same
			// list sees no rows.
			menu_list.removeAll(menu_list);
		}
		no_data_tip.setVisibility(View.GONE);
		context = getActivity();
		wantToSubmitForm();
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		setData();
	}

	// 添加意向按钮
	private void wantToSubmitForm() {
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);
		wantSubmitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,
						C_PublishPurchaseInquiryActivity_.class));
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * The first call finds the list view, registers this fragment for refresh and load-more
	 * callbacks and creates the adapter; later calls hand the list to onDateChange.
	 */
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		if (adapter == null) {
			listview = (ReFlashListView) findByIdView
					.findViewById(R.id.listview);
			listview.setReflashListener(this);
			listview.setILoadListener(this); // 加载更多监听
			adapter = new PurchaseListViewAdapter(context, menu_list);
			listview.setAdapter(adapter);

		} else {
			adapter.onDateChange(menu_list);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(context,
						C3_DemandDetailActivity_.class);
				// The row id indexes menu_list, and per_data is the item's whole JSON text, passed
				// on to the detail screen.
				it.putExtra("per_data",
						FragmentItemSup2Leather.this.menu_list.get((int) id).get("per_data").toString());
				context.startActivity(it);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setData() {
		if (firstLoadData) {
			loading();
		}
		// The callback ignores the message code 100; it only runs the page-1 request once the 500
		// ms delay has passed.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
				return false;
			}
		}).sendEmptyMessageDelayed(100, 500);
	}

	// 下拉刷新的操作
	public void setReflashData() {
		isRefreshData = true;
		// Reloads from page 1 with the page size set to the current row count, so the list keeps
		// its length; 25 rows shown gives PageSize=25 and CurrentPageIndex=1.
		new LoadDataAsyncTask().execute(menu_list.size(), 1);
	}

	// 上拉加载更多的操作
	private void setOnloadData() {
		// Counts pages already held, rounded up. With a page size of 10, 25 rows give 2 remainder
		// 5, so cur_page is 3 and page 4 is requested; 20 rows give page 3.
		int cur_page = menu_list.size() / PAGE_ACCOUNT;
		int reste = menu_list.size() % PAGE_ACCOUNT;
		if (reste != 0) {
			cur_page += 1;
		}
		currentPage = cur_page;
		new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage + 1);
	}

	// 下拉刷新
	@Override
	public void onReflash() {
		// showList runs with the list as it is now; the refreshed rows arrive later, when
		// onPostExecute calls showList again.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setReflashData();
				showList(menu_list);
				listview.reflashComplete();
			}
		}, 500);
	}

	// 该继续加载更多的操作
	@Override
	public void onLoad() {
		// Both branches give the same 500 ms delay.
		int loaddelay = 500;
		if (menu_list.size() == totalNum) {
			loaddelay = 500;
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setOnloadData();
				showList(menu_list);
				listview.loadComplete();
			}
		}, loaddelay);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}

	// 异步加载数据
	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {

		/**
		 * An empty or null result, an empty list and a parse error all clear the refresh flag and
		 * call complete() only on a first load. The list is left unchanged.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (StringUtil.isEmpty(result)) {
				if (firstLoadData) {
					complete();
				}
				isRefreshData = false;
			} else {
				JSONArray lists;
				String icon[];
				String name[];
				String time[];
				String title[];
				String content[];
				String img1[];
				String img2[];
				String img3[];
				String reply[];
				String serviceNum[];
				String per_data[];
				try {
					JSONObject object = new JSONObject(result);
					String list = object.getString("list");
					lists = new JSONArray(list);
					// Parallel arrays with one slot per item; addDataToList later reads them by
					// the same index.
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
					// This returns before firstLoadData changes; complete() runs on a first load
					// and the refresh flag is cleared. The tip shows when there is no list view
					// yet or it has fewer than 3 rows.
					if (lists.length() == 0) {
						if (listview == null) {
							no_data_tip.setVisibility(View.VISIBLE);
						}
						if (listview != null && listview.getCount() < 3) {
							no_data_tip.setVisibility(View.VISIBLE);
						}
						if (firstLoadData) {
							complete();
						}
						isRefreshData = false;
						return;
					}
					// Every field starts as "", so an item that fails part way still has blank
					// values rather than nulls.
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
						// A failure in the shop or image data blanks only those fields. Only the
						// first three images are kept.
						try {
							icon[i] = new JSONObject(lists.getJSONObject(i)
									.getString("propShop")).getString("fdBuyeImage");
							name[i] = new JSONObject(lists.getJSONObject(i)
									.getString("propShop")).getString("fdBuyeName");
							JSONArray imgJSArr = new JSONArray(lists
									.getJSONObject(i).getString("propImages"));
							for (int ii = 0; ii < imgJSArr.length(); ii++) {
								if (ii == 0) {
									img1[i] = imgJSArr.getJSONObject(ii)
											.getString("fdDeimImage");
								}
								if (ii == 1) {
									img2[i] = imgJSArr.getJSONObject(ii)
											.getString("fdDeimImage");
								}
								if (ii == 2) {
									img3[i] = imgJSArr.getJSONObject(ii)
											.getString("fdDeimImage");
								}
							}
						} catch (Exception e) {
							icon[i] = "";
							img1[i] = "";
							img2[i] = "";
							img3[i] = "";
							name[i] = "";
						}
						// These keys are read outside the inner try, so a missing one reaches the
						// outer catch, which shows a toast and drops the whole page.
						title[i] = lists.getJSONObject(i).getString(
								"fdDemaRemark");
						// A missing, empty or literal "null" quantity leaves the text blank.
						// Otherwise quantity and unit are joined by a tab, so "5" and "kg" give
						// "5\tkg".
						if (lists.getJSONObject(i).getString("fdDemaQuantity") == null
								|| StringUtil
										.isEmpty(lists.getJSONObject(i)
												.getString("fdDemaQuantity"))
								|| lists.getJSONObject(i)
										.getString("fdDemaQuantity")
										.equalsIgnoreCase("null")) {
							content[i] = "";
						} else {
							content[i] = lists.getJSONObject(i).getString(
									"fdDemaQuantity")
									+ "\t"
									+ lists.getJSONObject(i).getString(
											"fdDemaUnit");
						}
						time[i] = lists.getJSONObject(i).getString(
								"propCreateAtName");
						reply[i] = lists.getJSONObject(i).getString(
								"propReplyCountV2");
						serviceNum[i] = StringUtil.isEmpty(lists
								.getJSONObject(i).getString("fdDemaNum")) ? ""
								: lists.getJSONObject(i).getString("fdDemaNum");
						// A reply count of "0", after trimming, is shown as the 求购中 label; any
						// other count is shown as it is.
						reply[i] = reply[i].trim().equals("0") ? "求购中"
								: reply[i];
						per_data[i] = lists.getJSONObject(i).toString();
					}
				} catch (Exception e) {
					MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
					if (firstLoadData) {
						complete();
					}
					isRefreshData = false;
					return;
				}

				// total_size is read only on a first load. A missing or non-numeric value leaves
				// totalNum at its reset value of 0.
				if (firstLoadData) {
					try {
						JSONObject pro = new JSONObject(
								new JSONObject(result).getString("property"));
						totalNum = Integer.parseInt(pro
								.getString("total_size"));
					} catch (Exception e) {
					}
				}

				// A refresh replaces the rows in place. A first load builds a new list and
				// adapter. Otherwise the page is appended.
				if (isRefreshData) {
					isRefreshData = false;
					menu_list.removeAll(menu_list);
					addDataToList(icon, name, time, title, content, img1, img2,
							img3, reply, serviceNum, lists, per_data);
					showList(menu_list);
					lastNum = menu_list.size();
				} else {
					if (firstLoadData) {
						firstLoadData = false;
						menu_list = new ArrayList<Map<String, Object>>();
						addDataToList(icon, name, time, title, content, img1,
								img2, img3, reply, serviceNum, lists, per_data);
						// Because adapter is null, showList binds a new adapter to the newly
						// created list.
						adapter = null;
						showList(menu_list);
					} else {
						addDataToList(icon, name, time, title, content, img1,
								img2, img3, reply, serviceNum, lists, per_data);
						// The adapter already holds this same list, so a notify is enough to show
						// the appended rows.
						adapter.notifyDataSetChanged();
						currentPage++;
					}
					lastNum = menu_list.size();
					complete();
				}
			}
		}

		/**
		 * Builds one map per item under fixed keys and appends it to menu_list. The click handler
		 * reads "per_data" back from these maps.
		 */
		private void addDataToList(String[] icon, String[] name,
				String[] time, String[] title, String[] content,
				String[] img1, String[] img2, String[] img3, String[] reply,
				String[] serviceNum, JSONArray lists, String[] per_data) {
			for (int j = 0; j < lists.length(); j++) {
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("icon", icon[j]);
				map.put("name", name[j]);
				map.put("time", time[j]);
				map.put("title", title[j]);
				map.put("content", content[j]);
				map.put("img1", img1[j]);
				map.put("img2", img2[j]);
				map.put("img3", img3[j]);
				map.put("reply", reply[j]);
				map.put("serviceNum", serviceNum[j]);
				map.put("per_data", per_data[j]);
				menu_list.add(map);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userUUID", "");
			String isRet = null;
			String url = null;
			try {
				url = new StringBuffer("https://api.shop.example/api.ashx?method=Transfer.List")
						.append("&PageSize=" + params[0])
						.append("&type=" + 1)
						.append("&CurrentPageIndex=" + params[1])
						.append("&data=null&").toString();
				// The response, null or parsed as JSON, goes through the activity's static
				// js.reLogin, whose return value becomes the result. Any exception is swallowed,
				// so isRet keeps the last value assigned to it, which is null if the request
				// itself threw.
				isRet = HttpManage.httpGet(context, url, null);
				if (isRet == null) {
					C3_MimeShopItemSupplyActivity activity = (C3_MimeShopItemSupplyActivity) context;
					isRet = C3_MimeShopItemSupplyActivity.js.reLogin(null, url, "get", null, null);
				} else {
					C3_MimeShopItemSupplyActivity activity = (C3_MimeShopItemSupplyActivity) context;
					isRet = C3_MimeShopItemSupplyActivity.js.reLogin(null, url, "get", null, new JSONObject(isRet));
				}

			} catch (Exception e) {
			}
			return isRet;
		}
	}
}
