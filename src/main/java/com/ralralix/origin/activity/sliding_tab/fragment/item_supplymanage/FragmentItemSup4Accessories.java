/*
 * Shows a list of purchase requests, fetched page by page from a remote list endpoint, with
 * pull-to-refresh and load-more, and opens a detail screen or a publish screen from it.
 * onCreateView and reLogin reset the paging flags and call setData, which starts LoadDataAsyncTask
 * after a 500 ms delay. The task's doInBackground fetches JSON, and onPostExecute turns each item
 * into a map in menu_list and passes the list to showList. The refresh and load callbacks run the
 * same task with other page arguments. firstLoadData, isRefreshData, totalNum and currentPage,
 * shared with the base fragment, decide whether new rows replace, rebuild or extend the list.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.item_supplymanage;

import android.annotation.SuppressLint;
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

/**
 * 求购频道
 */
@SuppressLint("NewApi")
public class FragmentItemSup4Accessories extends C_BaseFragment implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {
	/**
	 * Stays null until the first successful load binds the list; showList uses that null to decide
	 * whether to find the list view and attach listeners or only push new data.
	 */
	private PurchaseListViewAdapter adapter;

	private View wantSubmitBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.correcting3_mine_shop_item_supply, container, false);
		findByIdView = view;

		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);

		context = getActivity();

		wantToSubmitForm();

		// Paging state must be reset before setData, because onPostExecute branches on
		// firstLoadData and isRefreshData to choose between building a new list, replacing it or
		// appending to it.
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
	 * Restarts loading from page one on the existing view. The current rows are emptied, then the
	 * same reset as onCreateView runs, so the next result arrives as a first load and rebuilds the
	 * adapter.
	 */
	public void reLogin() {
		loading();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (menu_list != null) {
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

	private void wantToSubmitForm() {
		// 去发布求购
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);
		wantSubmitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, C_PublishPurchaseInquiryActivity_.class));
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

		// The click listener is reattached on every call. It reads the field menu_list rather than
		// the parameter, uses the row id cast to int as the index, and passes that row's raw JSON
		// string to the detail screen under per_data.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(context, C3_DemandDetailActivity_.class);
				it.putExtra("per_data",
						FragmentItemSup4Accessories.this.menu_list.get((int) id).get("per_data").toString());
				context.startActivity(it);
			}
		});
	}

	private void setData() {
		// Only the first load shows the loading indicator; the matching complete() call is made in
		// onPostExecute.
		if (firstLoadData) {
			loading();
		}
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
				return false;
			}
		});
		// The task starts 500 ms later from the handler callback, always for page 1 with the
		// configured page size.
		handler.sendEmptyMessageDelayed(100, 500);
	}

	public void setReflashData() {
		isRefreshData = true;
		// Reloads every row currently shown as a single page: the requested page size is the
		// number of rows held, and onPostExecute replaces the list with the result.
		new LoadDataAsyncTask().execute(menu_list.size(), 1);
	}

	private void setOnloadData() {

		// currentPage becomes the number of pages already held, rounded up, and the page after it
		// is requested. Example: 20 rows with page size 10 give 2 pages and no remainder, so page
		// 3 is requested; 25 rows give 2 remainder 5, so 3 pages, and page 4 is requested.
		int pageSize = menu_list.size() / PAGE_ACCOUNT;
		int more = menu_list.size() % PAGE_ACCOUNT;

		// 如果还有剩余的，页数加一
		if (more != 0) {
			pageSize++;
		}
		currentPage = pageSize;

		new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage + 1);
	}

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// setReflashData only starts the task, so showList here redraws the rows already
				// held; the refreshed rows appear later, when onPostExecute calls showList.
				setReflashData();
				showList(menu_list);
				listview.reflashComplete();
			}

		}, 500);
	}

	@Override
	public void onLoad() {
		int delayTime;
		// Both branches use 500 ms, so the delay does not depend on whether all totalNum rows are
		// loaded.
		if (menu_list.size() == totalNum) {
			delayTime = 500;
		} else {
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

	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty or null response ends a refresh without touching the list, and closes the
			// loading indicator only on the first load.
			if (StringUtil.isEmpty(result)) {

				isRefreshData = false;
				if (firstLoadData)
					complete();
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

					String list = new JSONObject(result).getString("list");
					lists = new JSONArray(list);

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

					// An empty list means there are no more rows. The no-data tip is shown when
					// the list was never bound or holds fewer than three rows.
					if (lists.length() == 0) {
						// 表示数据加载完毕
						
						if (listview == null)
							no_data_tip.setVisibility(View.VISIBLE);
						
						if ((listview != null ) && (listview.getCount() < 3))
							no_data_tip.setVisibility(View.VISIBLE);
						isRefreshData = false;
						if (firstLoadData)
							complete();
						return;
					}

					JSONArray imgJSArr;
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

						// Shop and image fields are read in their own try, so a missing propShop
						// or propImages blanks only those five fields and keeps the item. Only the
						// first three images are kept, in img1 to img3.
						try {
							icon[i] = new JSONObject(lists.getJSONObject(i).getString("propShop"))
									.getString("fdBuyeImage");
							name[i] = new JSONObject(lists.getJSONObject(i).getString("propShop"))
									.getString("fdBuyeName");
							imgJSArr = new JSONArray(lists.getJSONObject(i).getString("propImages"));

							for (int j = 0; j < imgJSArr.length(); j++) {

								if (j == 0)
									img1[i] = imgJSArr.getJSONObject(j).getString("fdDeimImage");
								if (j == 1)
									img2[i] = imgJSArr.getJSONObject(j).getString("fdDeimImage");
								if (j == 2)
									img3[i] = imgJSArr.getJSONObject(j).getString("fdDeimImage");
							}
						} catch (Exception e) {
							icon[i] = "";
							img1[i] = "";
							img2[i] = "";
							img3[i] = "";
							name[i] = "";
						}

						title[i] = lists.getJSONObject(i).getString("fdDemaRemark");

						// Quantity is shown with its unit, joined by a tab, only when it is
						// non-empty and not the literal text null; for example 50 and kg become
						// 50, a tab, then kg.
						if (lists.getJSONObject(i).getString("fdDemaQuantity") != null
								&& !StringUtil.isEmpty(lists.getJSONObject(i).getString("fdDemaQuantity"))
								&& !lists.getJSONObject(i).getString("fdDemaQuantity").equalsIgnoreCase("null")) {

							content[i] = lists.getJSONObject(i).getString("fdDemaQuantity") + "\t"
									+ lists.getJSONObject(i).getString("fdDemaUnit");
						} else {
							content[i] = "";
						}

						time[i] = lists.getJSONObject(i).getString("propCreateAtName");
						reply[i] = lists.getJSONObject(i).getString("propReplyCountV2");
						serviceNum[i] = StringUtil.isEmpty(lists.getJSONObject(i).getString("fdDemaNum")) ? ""
								: lists.getJSONObject(i).getString("fdDemaNum");

						// A reply count of exactly 0 is replaced by a status label; any other
						// count is shown as received.
						reply[i] = reply[i].trim().equals("0") ? "求购中" : reply[i];

						// The whole item is kept as a JSON string so that a click can open the
						// detail screen from it.
						per_data[i] = lists.getJSONObject(i).toString();
					}
				} catch (Exception e) {
					MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
					isRefreshData = false;
					if (firstLoadData)
						complete();
					return;
				}

				if (firstLoadData) {
					try {
						// total_size is read only on the first load; if it is absent or not a
						// number, totalNum keeps its previous value.
						JSONObject pp = new JSONObject(new JSONObject(result).getString("property"));
						totalNum = Integer.parseInt(pp.getString("total_size"));
					} catch (Exception e) {
					}
				}

				if (isRefreshData) {
					// 刷新后的操作
					isRefreshData = false;

					// A refresh empties the list in place, keeping the same list object the
					// adapter holds, and then refills it.
					menu_list.removeAll(menu_list);

					addDataToList(icon, name, time, title, content, img1, img2, img3, reply, serviceNum, lists,
							per_data);
					showList(menu_list);
					lastNum = menu_list.size();

				} else {
					if (firstLoadData) {
						firstLoadData = false;

						menu_list = new ArrayList<Map<String, Object>>();

						addDataToList(icon, name, time, title, content, img1, img2, img3, reply, serviceNum,
								lists, per_data);

						// Setting adapter to null makes showList build a new adapter over the new
						// list object, since the old adapter still refers to the previous list.
						adapter = null;
						showList(menu_list);
					} else {
						addDataToList(icon, name, time, title, content, img1, img2, img3, reply, serviceNum,
								lists, per_data);
						adapter.notifyDataSetChanged();

						currentPage++;
					}
					lastNum = menu_list.size();
					complete();
				}
			}
		}

		/**
		 * Builds one map per JSON item from the parallel arrays, which must each have at least
		 * lists.length() entries, and appends the maps to menu_list in order.
		 */
		private void addDataToList(String[] icon, String[] name, String[] time, String[] title, String[] content,
				String[] img1, String[] img2, String[] img3, String[] reply, String[] serviceNum, JSONArray lists,
				String[] per_data) {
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

		@Override
		protected String doInBackground(Integer... indexs) {

			String isRet = null;
			try {

				// indexs[0] is the page size and indexs[1] the one-based page index; every caller
				// passes both.
				String uri = "https://api.shop.example/api.ashx?method=Transfer.List&PageSize=" + indexs[0] + "&type=3"
						+ "&CurrentPageIndex=" + indexs[1] + "&data=" + "null" + "&";

				// The response parsed as JSON, or null when the request returned nothing, is
				// passed to the host activity's static js.reLogin, whose return value becomes the
				// result. Any exception is swallowed, and isRet is returned as it stands at that
				// point, which may be null.
				if ((isRet = HttpManage.httpGet(context, uri, null)) != null) {

					C3_MimeShopItemSupplyActivity C3 = ((C3_MimeShopItemSupplyActivity) context);
					isRet = C3_MimeShopItemSupplyActivity.js.reLogin(null, uri, "get", null, new JSONObject(isRet));
				} else {

					C3_MimeShopItemSupplyActivity C3 = ((C3_MimeShopItemSupplyActivity) context);
					isRet = C3_MimeShopItemSupplyActivity.js.reLogin(null, uri, "get", null, null);
				}

			} catch (Exception e) {
			}
			return isRet;
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Resetting the page counter and page size makes a recreated view start again from page
		// one.
		currentPage = 1;

		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}

}
