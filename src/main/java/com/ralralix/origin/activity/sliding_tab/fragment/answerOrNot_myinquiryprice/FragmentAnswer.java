/*
 * Shows a paged list of inquiries with status Reply for the logged-in user, loaded from a web API
 * and drawn in a pull-to-refresh list. onCreateView calls reLogin, which resets the paging state
 * and, after a 500 ms delay, fetches page 1; pull-down reloads every row already shown and pull-up
 * fetches the next page. Each request runs in LoadDataAsyncTask, whose onPostExecute parses the
 * JSON reply into row maps in menu_list and then replaces, creates or extends the list. The flags
 * firstLoadData and isRefreshData, shared by these methods, decide which of those three happens.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.answerOrNot_myinquiryprice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ralralix.origin.activity.correcting.C_My1PriceSheet_Detail;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.correctingbase.C_BaseFragment;
import com.ralralix.origin.adapter.MyPriceSheetAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentAnswer extends C_BaseFragment implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {

	private MyPriceSheetAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.correcting_my_collecting_fragment_goods, container, false);

		findByIdView = view;
		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);
		reLogin();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Resets paging state so the next reply is handled as a first load, with a fresh menu_list, a
	 * new adapter and a new total count.
	 */
	public void reLogin() {
		no_data_tip.setVisibility(View.GONE);
		context = getActivity();
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;

		totalNum = 0;
		lastNum = 0;
		setData();
	}

	/**
	 * 填充列表数据
	 */
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		if (adapter == null) {
			listview = (ReFlashListView) findByIdView.findViewById(R.id.listview);
			listview.setReflashListener(this);
			listview.setILoadListener(this);
			// 适配器
			adapter = new MyPriceSheetAdapter(context, menu_list);

			listview.setAdapter(adapter);
		} else {
			adapter.onDateChange(menu_list);
		}
		// The click listener is set again on every call; a click opens the detail screen with that
		// row's raw JSON item.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(context, C_My1PriceSheet_Detail.class);
				it.putExtra("per_data", FragmentAnswer.this.menu_list.get((int) id).get("per_data").toString());
				context.startActivity(it);

			}
		});

	}

	// page_size 加载数据
	private void setData() {
		if (firstLoadData) {
			// The loading indicator is shown only on the first load; each branch of onPostExecute
			// that ends a first load calls complete().
			loading();
		}
		Handler mhandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				int PAGE_SIZE1 = PAGE_ACCOUNT;
				int CURR_PAGE_INDEX = 1;
				LoadDataAsyncTask datatask = new LoadDataAsyncTask();
				datatask.execute(PAGE_SIZE1, CURR_PAGE_INDEX);
				return false;
			}
		});
		mhandler.sendEmptyMessageDelayed(100, 500);
	}

	// 重置刷新
	private void setReflashData() {
		isRefreshData = true;
		LoadDataAsyncTask datatask = new LoadDataAsyncTask();
		// Asks for page 1 with a page size equal to the rows now held, so one call reloads
		// everything shown; e.g. 25 rows give PageSize=25 and CurrentPageIndex=1.
		datatask.execute(menu_list.size(), 1);
	}

	// 加载更多
	private void setOnloadData() {
		int lastNum2;
		// currentPage becomes the number of pages already held, counting a partial page, and the
		// page after it is requested. E.g. with PAGE_ACCOUNT 10 and 20 rows: 20/10 = 2, remainder
		// 0, so page 3 is requested.
		currentPage = menu_list.size() / PAGE_ACCOUNT;
		lastNum2 = menu_list.size() % PAGE_ACCOUNT;

		if (lastNum2 != 0) {
			currentPage += 1;
		}
		LoadDataAsyncTask datatask = new LoadDataAsyncTask();
		datatask.execute(PAGE_ACCOUNT, currentPage + 1);
	}

	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPostExecute(String result_list) {
			super.onPostExecute(result_list);
			// The refresh flag is read and cleared before parsing, so it is reset even when the
			// reply is empty or cannot be parsed.
			boolean refreshing = isRefreshData;
			isRefreshData = false;

			// An empty reply changes no rows; only a pending first-load indicator is closed.
			if (StringUtil.isEmpty(result_list)) {
				if (firstLoadData) {
					complete();

				}
				return;
			}
			final String result = result_list;
			JSONArray lists;

			String[] title;
			String[] time;
			String[] reply;
			String[] squareInch;
			String[] icon;
			String[] per_data;
			try {

				JSONObject jsonObject = new JSONObject(result);
				String list = jsonObject.getString("list");

				lists = new JSONArray(list);

				title = new String[lists.length()];
				time = new String[lists.length()];
				reply = new String[lists.length()];
				squareInch = new String[lists.length()];
				icon = new String[lists.length()];
				per_data = new String[lists.length()];

				// With no items, the tip is shown if the list view was never built or holds fewer
				// than three entries, and the current rows stay.
				if (lists.length() == 0) {
					if (firstLoadData) {
						complete();
					}
					if (listview == null) {
						no_data_tip.setVisibility(View.VISIBLE);
					}
					if (listview != null) {
						if (listview.getCount() < 3) {
							no_data_tip.setVisibility(View.VISIBLE);
						}
					}
					return;
				}

				for (int i = 0; i < lists.length(); i++) {
					try {
						// propProduct holds a JSON string that is parsed again; if it is missing
						// or malformed, title and icon both become empty instead of failing the
						// row.
						title[i] = new JSONObject(lists.getJSONObject(i).getString("propProduct")).getString("fdProdName");
						icon[i] = new JSONObject(lists.getJSONObject(i).getString("propProduct")).getString("fdProdImage");
					} catch (Exception e) {
						title[i] = "";
						icon[i] = "";
					}
					time[i] = lists.getJSONObject(i).getString("fdInquCreateAt");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Parsing and formatting with the same yyyy-MM-dd pattern keeps only the
					// leading date, since parse ignores trailing text; a date that cannot be
					// parsed throws to the outer catch and drops the whole batch.
					time[i]=sdf.format(sdf.parse(time[i]));
					reply[i] = "";
					
					String goodsUnit = "平方英尺";
					// The default unit stays when propProduct or its fdProdUnit is missing.
					try {
						goodsUnit = new JSONObject(lists.getJSONObject(i).getString("propProduct")).getString("fdProdUnit");
					} catch (Exception e) {
					}
					
					squareInch[i] = lists.getJSONObject(i).getString("propSumCount") + goodsUnit;
					per_data[i] = lists.getJSONObject(i).toString();

				}

			} catch (Exception e) {
				MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
				if (firstLoadData) {
					complete();
				}
				return;
			}
			// 获取总条数
			if (firstLoadData) {
				// The total count is read only on the first load; if property or total_size is
				// missing, totalNum keeps its earlier value.
				try {
					JSONObject jsonObject2 = new JSONObject(result);
					String property = jsonObject2.getString("property");
					JSONObject jsonObject3 = new JSONObject(property);
					totalNum = Integer.parseInt(jsonObject3.getString("total_size"));
				} catch (Exception e) {
				}
			}
			// 重置刷新
			if (refreshing) {
				isRefreshData = false;
				// Clearing in place keeps the same list object that the adapter already holds.
				menu_list.removeAll(menu_list);
				addDataToList(squareInch, icon, title, reply, time, lists, per_data);
				showList(menu_list);

				lastNum = menu_list.size();

			} else {// 加载更多
				// 如果是第一次
				if (firstLoadData) {
					firstLoadData = false;
					menu_list = new ArrayList<Map<String, Object>>();
					addDataToList(squareInch, icon, title, reply, time, lists, per_data);
					// Clearing the adapter makes showList build a new one on the fresh list and
					// bind the list view's listeners.
					adapter = null;
					showList(menu_list);
					complete();
				} else {// 不是第一次
					addDataToList(squareInch, icon, title, reply, time, lists, per_data);
					adapter.notifyDataSetChanged();
					currentPage++;
				}
				lastNum = menu_list.size();
				complete();
			}

		}

		// 填充数据
		private void addDataToList(String[] squareInch, String[] icon, String[] title, String[] reply, String[] time, JSONArray goods, String[] per_data) {
			for (int i = 0; i < goods.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				/* 在map中存放数据 */
				map.put("squareInch", squareInch[i]);
				map.put("icon", icon[i]);
				map.put("title", title[i]);
				map.put("time", time[i]);
				map.put("reply", reply[i]);
				map.put("per_data", per_data[i]);
				menu_list.add(map);

			}
		}

		@Override
		protected String doInBackground(Integer... params) {

			// The user id comes from the LOGIN_INFO preferences and is empty if none is stored.
			SharedPreferences countries = context.getSharedPreferences("LOGIN_INFO", android.content.Context.MODE_PRIVATE);
			String userUUID = countries.getString("userUUID", "");

			String isRet = null;
			try {
				String uri = "https://api.shop.example/api.ashx?method=Inquiry.List&PageSize=" + params[0] + "&Status=Reply&CurrentPageIndex=" + params[1] + "&userUUID=" + userUUID + "&data=null&";

				isRet = HttpManage.httpGet(context, uri, null);

				// The GET result, null or parsed as JSON, is passed to reLogin, and its return
				// value becomes the task result handed to onPostExecute; an exception keeps
				// whatever value was last assigned.
				if (isRet == null) {
					isRet = C_BaseActivity.js.reLogin(null, uri, "get", null, null);
				} else {
					isRet = C_BaseActivity.js.reLogin(null, uri, "get", null, new JSONObject(isRet));
				}

			} catch (Exception e) {

			}

			return isRet;
		}

	}

	// 顶部刷新
	@Override
	public void onReflash() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The refresh task runs in the background, so showList here redraws the rows
				// already held and the header is closed at once; the reloaded rows arrive later in
				// onPostExecute.
				setReflashData();
				showList(menu_list);
				listview.reflashComplete();
			}
		}, 500);

	}

	// 底部刷新
	@Override
	public void onLoad() {
		Handler handler = new Handler();
		int delayTime = 500;
		if (menu_list.size() == totalNum) {
			delayTime = 500;
		}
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

		// Closes any loading indicator and resets paging so a recreated view starts from page 1.
		complete();
		currentPage = 1;// 加载项目起始页重置为1
		PAGE_ACCOUNT = Properties.PAGE_SIZE;// 重置加载条数

	}
}
