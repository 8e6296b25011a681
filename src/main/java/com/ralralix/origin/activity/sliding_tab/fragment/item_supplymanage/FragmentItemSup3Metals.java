/*
 * Shows a paged list of purchase demands fetched from a remote Transfer.List endpoint, with
 * pull-to-refresh, load-more on scroll, an empty-data tip and a button that opens the
 * inquiry-publishing screen. onCreateView and reLogin reset the paging state held in
 * C_BaseFragment and call setData, which after a short delay runs LoadDataAsyncTask. Its
 * onPostExecute parses the JSON into row maps in menu_list and passes them to showList. The flags
 * firstLoadData and isRefreshData, set before each request, decide whether a result builds a new
 * list, replaces the rows or is appended. Each fetch casts the host activity to
 * C3_MimeShopItemSupplyActivity to pass the response through its reLogin.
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
 * Acts as both refresh and load-more listener of the ReFlashListView, so pull-down and
 * scroll-to-end gestures call back into onReflash and onLoad.
 */
@SuppressLint("NewApi")
public class FragmentItemSup3Metals extends C_BaseFragment implements
		ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {

	/**
	 * Created once by showList and reused; setting it to null forces the next showList to build a
	 * new adapter over the current menu_list.
	 */
	private PurchaseListViewAdapter adapter;
	private View wantSubmitBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.correcting3_mine_shop_item_supply, container, false);

		// Must be set before wantToSubmitForm, showList and the no-data tip lookup, which all find
		// their views through it.
		findByIdView = view;

		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);
		context = getActivity();

		wantToSubmitForm();

		// 请求参数
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		// 加载数据
		setData();

		return view;
	}

	/**
	 * Repeats the startup reset on an existing view. Clearing menu_list and setting firstLoadData
	 * makes the next result build a fresh list and adapter instead of appending.
	 */
	public void reLogin() {
		loading();

		if (adapter != null)
			adapter.notifyDataSetChanged();
		// removeAll(menu_list) removes every element, which empties the list in place.
		if (menu_list != null)
			menu_list.removeAll(menu_list);
		no_data_tip.setVisibility(View.GONE);

		context = getActivity();
		wantToSubmitForm();

		// 请求参数
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		// 加载数据
		setData();
	}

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
	 * The first call looks up the list view, registers this fragment as its listeners and builds
	 * the adapter; later calls only hand the rows to the existing adapter.
	 */
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		if (adapter == null) {
			listview = (ReFlashListView) findByIdView
					.findViewById(R.id.listview); // 找到id为 listview的组件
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
				Intent it = new Intent(context,
						C3_DemandDetailActivity_.class);
				// Uses the row id as the index into menu_list, so it relies on the adapter's ids
				// matching list positions; the stored raw item JSON is passed to the detail
				// screen.
				it.putExtra("per_data", FragmentItemSup3Metals.this.menu_list.get((int) id).get("per_data")
						.toString());
				context.startActivity(it);
			}
		});
	}

	private void setData() {
		if (firstLoadData) {
			// 加载框
			loading();
		}

		// The request is started 500 ms later from the handler rather than immediately; it always
		// asks for page 1 with the configured page size.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
				return false;
			}
		});
		handler.sendEmptyMessageDelayed(100, 500);
	}

	// AsyncTask 异步加载数据
	private class LoadDataAsyncTask extends
			AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String str = null;
			try {
				String url = "https://api.shop.example/api.ashx?method=Transfer.List"
						+ "&PageSize=" + params[0] + "&type=2"
						+ "&CurrentPageIndex=" + params[1] + "&data=null&";
				// A null response is still passed on to the activity's reLogin with a null JSON
				// object; a non-null one is parsed first.
				str = HttpManage.httpGet(context
						, url, null);
				if (str == null) {
					str = ((C3_MimeShopItemSupplyActivity) context).js
							.reLogin(null, url, "get", null, null);
				} else {
					str = ((C3_MimeShopItemSupplyActivity) context).js
							.reLogin(null, url, "get", null, new JSONObject(
									str));
				}
			} catch (Exception e) {
			}
			// Any exception is swallowed, so this returns the last value assigned to str, possibly
			// null, which onPostExecute treats as empty.
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// 参数为空
			if (StringUtil.isEmpty(result)) {
				if (firstLoadData) {
					complete();
				}
				isRefreshData = false;
				return;
			}
			// 解析返回数据
			JSONArray jsonArray;
			String[] icon, name, time, title, content, img1, img2, img3, reply, serviceNum, per_data;
			try {
				String list = new JSONObject(result).getString("list");
				jsonArray = new JSONArray(list);
				icon = new String[jsonArray.length()];
				name = new String[jsonArray.length()];
				time = new String[jsonArray.length()];
				title = new String[jsonArray.length()];
				content = new String[jsonArray.length()];
				img1 = new String[jsonArray.length()];
				img2 = new String[jsonArray.length()];
				img3 = new String[jsonArray.length()];
				reply = new String[jsonArray.length()];
				serviceNum = new String[jsonArray.length()];
				per_data = new String[jsonArray.length()];

				// 为空时
				if (jsonArray.length() == 0) {
					// listview为空时,直接空提示
					if (listview == null) {
						no_data_tip.setVisibility(View.VISIBLE);
					}
					// listview小于3行时,空提示
					if (listview != null && listview.getCount() < 3) {
						no_data_tip.setVisibility(View.VISIBLE);
					}
					if (firstLoadData) {
						complete();
					}
					isRefreshData = false;
					return;
				}

				// Each field starts as "" so a missing key in the optional shop or image data
				// leaves blanks instead of failing the whole page.
				for (int i = 0; i < jsonArray.length(); i++) {
					per_data[i] = "";
					icon[i] = "";
					name[i] = "";

					img1[i] = "";
					img2[i] = "";
					img3[i] = "";

					title[i] = "";
					content[i] = "";
					time[i] = "";
					reply[i] = "";
					serviceNum[i] = "";

					try {
						// propShop and propImages hold JSON encoded as strings, so they are parsed
						// again; a failure anywhere here resets all five shop and image fields
						// together.
						icon[i] = new JSONObject(jsonArray.getJSONObject(i)
								.getString("propShop")).getString("fdBuyeImage");
						name[i] = new JSONObject(jsonArray.getJSONObject(i)
								.getString("propShop")).getString("fdBuyeName");
						JSONArray jsonArray2 = new JSONArray(jsonArray
								.getJSONObject(i).getString("propImages"));
						// Only the first three images are kept; extra ones are ignored and missing
						// ones stay "".
						for (int j = 0; j < jsonArray2.length(); j++) {
							if (j == 0) {
								img1[i] = jsonArray2.getJSONObject(j)
										.getString("fdDeimImage");
							}
							if (j == 1) {
								img2[i] = jsonArray2.getJSONObject(j)
										.getString("fdDeimImage");
							}
							if (j == 2) {
								img3[i] = jsonArray2.getJSONObject(j)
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
					title[i] = jsonArray.getJSONObject(i).getString(
							"fdDemaRemark");
					// The quantity and unit are joined with a tab only when the quantity is
					// non-empty and not the literal text "null"; for example quantity 5 and unit
					// kg give "5\tkg".
					if (jsonArray.getJSONObject(i).getString("fdDemaQuantity") != null && !StringUtil.isEmpty(jsonArray.getJSONObject(i).getString("fdDemaQuantity")) && !jsonArray.getJSONObject(i).getString("fdDemaQuantity").equalsIgnoreCase("null")) {
						content[i] = jsonArray.getJSONObject(i).getString("fdDemaQuantity") + "\t" + jsonArray.getJSONObject(i).getString("fdDemaUnit");
					} else {
						content[i] = "";
					}

					time[i] = jsonArray.getJSONObject(i).getString(
							"propCreateAtName");
					reply[i] = jsonArray.getJSONObject(i).getString(
							"propReplyCountV2");
					serviceNum[i] = StringUtil.isEmpty(jsonArray
							.getJSONObject(i).getString("fdDemaNum")) ? ""
							: jsonArray.getJSONObject(i).getString("fdDemaNum");
					// A reply count of "0" is replaced by the "求购中" label.
					reply[i] = reply[i].trim().equals("0") ? "求购中" : reply[i];
					per_data[i] = jsonArray.getJSONObject(i).toString();
				}
			} catch (Exception e) {
				// Any parse error outside the per-item shop and image block drops the whole
				// response.
				MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
				if (firstLoadData) {
					complete();
				}
				isRefreshData = false;
				return;
			}

			if (firstLoadData)
				try {
					// The total row count is read only on the first load; a parse failure leaves
					// totalNum unchanged.
					totalNum = Integer.parseInt(new JSONObject(
							new JSONObject(result).getString("property"))
							.getString("total_size"));
				} catch (Exception e) {
				}
			// A refresh replaces all rows with the response; unlike the other two branches it does
			// not call complete().
			if (isRefreshData) {
				isRefreshData = false;
				menu_list.removeAll(menu_list);
				addDataToList(icon, name, time, title, content, img1, img2,
						img3, reply, serviceNum, jsonArray, per_data);
				showList(menu_list);
				lastNum = menu_list.size();
			} else {
				if (firstLoadData) {
					firstLoadData = false;
					menu_list = new ArrayList<>();

					addDataToList(icon, name, time, title, content, img1, img2,
							img3, reply, serviceNum, jsonArray, per_data);
					// Discarding the adapter makes showList create a new one bound to the newly
					// created menu_list.
					adapter = null;
					showList(menu_list);
				} else {
					addDataToList(icon, name, time, title, content, img1, img2,
							img3, reply, serviceNum, jsonArray, per_data);
					adapter.notifyDataSetChanged();
					// Appended pages advance currentPage here, in addition to the value set by
					// setOnloadData.
					currentPage++;
				}

				lastNum = menu_list.size();
				// 完成
				complete();
			}
		}

		/**
		 * 添加数据到list
		 */
		private void addDataToList(String[] icon, String[] name, String[] time,
                                   String[] title, String[] content, String[] img1, String[] img2,
                                   String[] img3, String[] reply, String[] serviceNum,
                                   JSONArray jsonArray, String[] per_data) {
			// Builds one map per JSON item, with the parallel arrays indexed in step with
			// jsonArray.
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<>();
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

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// setReflashData only starts the request, so showList here redraws the current
				// rows; the refreshed rows arrive later through onPostExecute.
				setReflashData();
				showList(menu_list); // 重新加载数据
				listview.reflashComplete();
			}
		}, 500);
	}

	@Override
	public void onLoad() {
		int loadMoreDelayMillis = 500;
		// Both branches give the same 500 ms delay.
		if (menu_list.size() == totalNum) {
			loadMoreDelayMillis = 500;
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setOnloadData();
				showList(menu_list);
				listview.loadComplete();
			}
		}, loadMoreDelayMillis);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets paging so a recreated view starts again from the first page.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}

	public void setReflashData() {
		isRefreshData = true;
		// Reloads every row loaded so far in one request: page 1 with page size equal to the
		// current row count, for example 25 rows gives PageSize=25.
		new LoadDataAsyncTask().execute(menu_list.size(), 1);
	}

	private void setOnloadData() {
		// pageCount is the number of pages already loaded, rounded up: with a page size of 10, 20
		// rows give 2 and request page 3, while 25 rows give 3 and request page 4.
		int pageCount  = menu_list.size() / PAGE_ACCOUNT;
		int rema       = menu_list.size() % PAGE_ACCOUNT;
		       pageCount = rema == 0 ? pageCount : pageCount + 1;
		currentPage = pageCount;
		new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage + 1);
	}

}
