/*
 * Shows the user's blacklist entries as a paged list with pull-to-refresh and load-more. Tapping
 * an entry opens its detail screen, and a button opens the submit screen. setData, setReflashData
 * and setOnloadData each start LoadDataAsyncTask with a page size and a page index. The task
 * fetches over HTTP in the background, then on the main thread turns the response's "list" array
 * into row maps in menu_list, which showList hands to the adapter. The flags firstLoadData and
 * isRefreshData decide whether a result creates, replaces or extends menu_list, while the static
 * currentPage and PAGE_ACCOUNT are shared by every instance.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.adapter.SearchResultAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class C_My1BlackList extends C_BaseActivity implements
		ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
	private Context context = this;
	private ReFlashListView listview;
	private SearchResultAdapter adapter;
	private ArrayList<Map<String, Object>> menu_list;
	private static int currentPage = 1;
	/**
	 * Rows per page; setOnloadData divides by it, so it must not be zero.
	 */
	private static int PAGE_ACCOUNT = Properties.PAGE_SIZE;
	private boolean firstLoadData = true;
	private boolean isRefreshData = false;
	/**
	 * Server-reported total, read only from the first successful page; onLoad compares the row
	 * count against it.
	 */
	private int totalNum = 0;
	private int lastNum = 0;
	private LinearLayout sumbitBlackList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_black_list);
		// The statics outlive any single instance, so they are reset here along with the
		// per-instance flags, and a new screen starts again from page one.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		
		initViews();
		initEvents();
		setData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads every row already shown when the user returns from another screen, such as the
		// submit page; a list that came back empty is loaded as the first time.
		if (menu_list == null) {
			no_data_tip.setVisibility(View.GONE);
			setData();
		} else {
			setReflashData();
		}
	}
	
	private void initViews() {
		sumbitBlackList = (LinearLayout) findViewById(R.id.sumbit_black_list);
		no_data_tip = findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);
		
		listview = (ReFlashListView) findViewById(R.id.listview);
		listview.setReflashListener(this);
		listview.setILoadListener(this);
	}

	private void initEvents() {
		sumbitBlackList.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == sumbitBlackList) {
			startActivity(new Intent(context, C_SubmitBlackListNameActivity.class));
		}
	}
	
	/**
	 * Creates and binds the adapter on the first call; later calls pass the list to the adapter's
	 * onDateChange instead. The item click listener is attached again on every call.
	 */
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		if (adapter == null) {
			adapter = new SearchResultAdapter(C_My1BlackList.this, menu_list);
			listview.setAdapter(adapter);
		} else {
			adapter.onDateChange(menu_list);
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// The row id, cast to int, indexes the activity's menu_list (not the parameter),
				// so this relies on the adapter's ids matching row indexes. per_data is the
				// entry's raw JSON text, which the detail screen parses.
				Intent it = new Intent(C_My1BlackList.this,
						C_My1BlackList_Detail.class);
				it.putExtra("per_data",
						C_My1BlackList.this.menu_list.get((int) id).get("per_data").toString());
				startActivity(it);
			}
		});
	}
	
	/**
	 * Requests page one after a 500 ms delay through a Handler on the calling thread; loading() is
	 * called only for the first load.
	 */
	private void setData() {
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
		handler.sendEmptyMessageDelayed(100, 500);
	}

	/**
	 * Reloads every shown row in one request: the page size is the current row count and the index
	 * is 1. For example, 25 rows shown give PageSize=25, CurrentPageIndex=1, and onPostExecute
	 * replaces the list. With no list yet, it falls back to a plain page-one load without setting
	 * the refresh flag.
	 */
	private void setReflashData() {
		if (menu_list == null) {
			new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
			return;
		}
		isRefreshData = true;
		new LoadDataAsyncTask().execute(menu_list.size(), 1);
	}

	/**
	 * Counts the pages menu_list covers, rounding up, and asks for the next one: with 20 rows and
	 * a page size of 10, num is 2 and page 3 is requested.
	 */
	private void setOnloadData() {
		int num = menu_list.size() / PAGE_ACCOUNT;
		int mod = menu_list.size() % PAGE_ACCOUNT;
		if (mod != 0) {
			num++;
		}
		currentPage = num;
		new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage + 1);
	}

	@Override
	public void onReflash() {
		// After 500 ms the reload starts. showList runs before that task finishes, so it shows the
		// rows already held, and the reloaded rows arrive later through onPostExecute.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setReflashData();
				if (menu_list != null) {
					showList(menu_list);
				}
				listview.reflashComplete();
			}
		}, 500);
	}
	
	@Override
	public void onLoad() {
		// A null list means no first page has loaded, so the load-more state is ended without any
		// request.
		if (menu_list == null) {
			listview.loadComplete();
			return;
		}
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
	
	@SuppressLint("SimpleDateFormat")
	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... inte) {
			// If the request throws, this stays null. If reLogin or parsing the response as JSON
			// throws, it keeps the raw response, because every exception is swallowed.
			String isRet = null;
			try {
				// inte[0] is the page size and inte[1] the page index, starting at 1.
				String uri = "https://api.shop.example/api.ashx?method=Blacklist.List&PageSize=" + inte[0] + "&CurrentPageIndex=" + inte[1] + "&data=null&";
				isRet = HttpManage.httpGet(context, uri, null);
				if (isRet == null) {
					// The raw response, or null when there was none, goes through js.reLogin, and
					// reLogin's return value becomes the task's result.
					isRet = js.reLogin(null, uri, "get", null, null);
				} else {
					isRet = js.reLogin(null, uri, "get", null, new JSONObject(isRet));
				}
			} catch (Exception e) {
			}
			return isRet;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The flag is copied and cleared at once, so an empty or failed result cannot leave it
			// set for the next load.
			boolean wasRefresh = isRefreshData;
			isRefreshData = false;
			if (StringUtil.isEmpty(result)) {
				if (firstLoadData) {
					complete();
				}
			} else {
				JSONArray lists;
				String[] title, time, icon, per_data;
				try {
					String list = new JSONObject(result).getString("list");
					lists = new JSONArray(list);
					title = new String[lists.length()];
					time = new String[lists.length()];
					icon = new String[lists.length()];
					per_data = new String[lists.length()];
					// An empty page adds nothing. The no-data tip is shown when the list view
					// holds fewer than 3 items.
					if (lists.length() == 0) {
						if (firstLoadData) {
							complete();
						}
						if(listview == null)
							no_data_tip.setVisibility(View.VISIBLE);
						if(listview != null && listview.getCount() < 3) {
							no_data_tip.setVisibility(View.VISIBLE);
						}
						return;
					}
					
					for (int i = 0; i < lists.length(); i++) {
						// Title and icon fall back to empty strings together if either key is
						// missing. A missing or unparsable creation date, however, throws to the
						// outer catch and drops the whole page.
						try {
							title[i] = lists.getJSONObject(i).getString("fdBlacUnit");
							icon[i] = lists.getJSONObject(i).getString("propImage");
						} catch (Exception e) {
							title[i] = "";
							icon[i] = "";
						}
						time[i] = lists.getJSONObject(i).getString(
								"fdBlacCreateAt");
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Parsing with the same pattern reads only the leading year-month-day and
						// ignores any trailing text, so a value with a time part is cut to its
						// date.
						time[i] = sdf.format(sdf.parse(time[i]));
						per_data[i] = lists.getJSONObject(i).toString();
					}
				} catch (Exception e) {
					MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
					if (firstLoadData) {
						complete();
					}
					return;
				}
				if (firstLoadData) {
					try {
						// The property value is parsed as JSON text to reach total_size; any
						// failure leaves totalNum unchanged.
						totalNum = Integer.parseInt(new JSONObject(new JSONObject(result).getString("property")).getString("total_size"));
					} catch (Exception e) {}
				}
				// Refresh result: the list is emptied in place and refilled, so the adapter keeps
				// the same list object.
				if (wasRefresh) {
					menu_list.removeAll(menu_list);
					addDataToList(icon, title, time, lists, per_data);
					showList(menu_list);
					lastNum = menu_list.size();
				} else {
					if (firstLoadData) {
						firstLoadData = false;
						// First result: a new list is built, and adapter = null makes showList
						// create a new adapter bound to it.
						menu_list = new ArrayList<Map<String, Object>>();
						addDataToList(icon, title, time, lists, per_data);
						adapter = null;
						showList(menu_list);
						complete();
					} else {
						// Later pages are appended, and currentPage advances by one.
						addDataToList(icon, title, time, lists, per_data);
						adapter.notifyDataSetChanged();
						currentPage++;
					}
					lastNum = menu_list.size();
					complete();
				}
			}
		}

		/**
		 * Builds one map per entry with keys iconUri, desc, time and per_data; each array must be
		 * at least as long as lists.
		 */
		private void addDataToList(String[] icon, String[] title, String[] time,JSONArray lists, String[] per_data) {
			for (int i = 0; i < lists.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("iconUri", icon[i]);
				map.put("desc", title[i]);
				map.put("time", time[i]);
				map.put("per_data", per_data[i]);
				menu_list.add(map);
			}
		}
	}


	@Override
	public void finish() {
		super.finish();
		complete();
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		
	}
}
