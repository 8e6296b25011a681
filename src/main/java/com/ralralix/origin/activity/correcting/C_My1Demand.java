/*
 * Shows the current user's demands as a paged list with pull-to-refresh and load-more, and opens a
 * tapped demand's detail screen. For a supplier, the banner text changes and a different server
 * method is requested. setData, setReflashData and setOnloadData start LoadDataAsyncTask with a
 * page size and a page index. The task fetches in the background, and onPostExecute turns the
 * "list" array into row maps in menu_list for showList and the adapter. firstLoadData and
 * isRefreshData choose whether a result creates, replaces or extends the list, while the static
 * currentPage and PAGE_ACCOUNT are shared and reset in onCreate and finish.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.C3_DemandDetailActivity_;
import com.ralralix.origin.adapter.MyDemandAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class C_My1Demand extends C_BaseActivity implements
		ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
	private Context context = this;
	private ReFlashListView listview;
	private MyDemandAdapter adapter;
	/**
	 * Starts empty rather than null, so onLoad and onReflash can use it before the first page
	 * arrives; setReflashData checks firstLoadData instead of null.
	 */
	private ArrayList<Map<String, Object>> menu_list = new ArrayList<Map<String, Object>>();
	private static int currentPage = 1;
	private static int PAGE_ACCOUNT = Properties.PAGE_SIZE;
	private boolean firstLoadData = true;
	private boolean isRefreshData = false;
	private int totalNum = 0;
	private int lastNum = 0;
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_demand);
		// Supplier users get a different banner title; the same check picks the request method in
		// doInBackground.
		if (Properties.getUserType().equalsIgnoreCase("supplier"))
			((TextView) findViewById(R.id.topbanner_showtext)).setText("我的接单");
		
		// This view is hidden at the same time the no-data tip is shown, when the first load
		// returns no rows.
		view = findViewById(R.id.view);
		listview = (ReFlashListView) findViewById(R.id.listview);
		listview.setReflashListener(this);
		listview.setILoadListener(this);
		no_data_tip = findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		setData();
	}
	
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		if (adapter == null) {
			adapter = new MyDemandAdapter(C_My1Demand.this, menu_list);
			listview.setAdapter(adapter);
		} else {
			adapter.onDateChange(menu_list);
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// The row id, cast to int, indexes the activity's menu_list; per_data carries the
				// demand's raw JSON text to the detail screen.
				Intent it = new Intent(C_My1Demand.this, C3_DemandDetailActivity_.class);
				it.putExtra("per_data", C_My1Demand.this.menu_list.get((int) id).get("per_data").toString());
				startActivity(it);

			}
		});
	}
	
	private void setData() {
		if (firstLoadData) {
			loading();
		}

		// Requests page one after 500 ms; loading() is called only on the first load.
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
	 * Until a first page has arrived, this is a plain page-one load. After that it reloads all
	 * shown rows in one request: for example, 30 rows give PageSize=30, CurrentPageIndex=1, and
	 * the result replaces the list.
	 */
	private void setReflashData() {
		if (firstLoadData) {
			new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
			return;
		}
		isRefreshData = true;
		new LoadDataAsyncTask().execute(menu_list.size(), 1);
	}

	/**
	 * Rounds the row count up to whole pages and asks for the next: 20 rows at page size 10
	 * request page 3, and an empty list requests page 1. PAGE_ACCOUNT must not be zero.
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
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// showList runs before the started task finishes, so it redraws the current rows;
				// the reloaded rows come later through onPostExecute.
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
	
	@SuppressLint("SimpleDateFormat")
	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... inte) {
			// The stored user UUID defaults to an empty string when none is saved, and is sent
			// either way.
			String userUUID = getSharedPreferences("LOGIN_INFO",
					MODE_PRIVATE).getString("userUUID", "");
			String isRet = null;
			try {
				String methodName = "Demand.MyPosted";
				if (Properties.getUserType().equalsIgnoreCase("supplier")) 
					methodName = "demand.mine";
				
				// The method name, page size, page index, user UUID and data parameter are passed
				// to Utils.getGetRequestURI to build the request.
				String uri = Utils.getGetRequestURI(methodName, "PageSize=" + inte[0], 
													"CurrentPageIndex=" + inte[1], "userUUID=" + userUUID, "data=null");
				isRet = HttpManage.httpGet(context, uri, null);
				// If the request throws, isRet stays null. If reLogin or the JSON parse throws, it
				// keeps the raw response.
				if (isRet == null) {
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
			// Copied and cleared first, so no exit path leaves the refresh flag set.
			boolean refresh = isRefreshData;
			isRefreshData = false;
			if (StringUtil.isEmpty(result)) {
				if (firstLoadData) {
					complete();
				}
			} else {
				JSONArray lists;
				String[] title, time, reply, per_data;
				try {
					String list = new JSONObject(result).getString("list");
					lists = new JSONArray(list);
					title = new String[lists.length()];
					time = new String[lists.length()];
					reply = new String[lists.length()];
					per_data = new String[lists.length()];
					if (lists.length() == 0) {
						if (firstLoadData) {
							complete();
						}
						// The empty-state tip and the hiding of view happen only on the first
						// load; an empty later page changes nothing on screen.
						if (firstLoadData) {
							no_data_tip.setVisibility(View.VISIBLE);
							view.setVisibility(View.GONE);
						}
						return;
					}
					// Every field is required here: a missing key or an unparsable date throws to
					// the catch and drops the whole page. The date keeps only its leading
					// year-month-day.
					for (int i = 0; i < lists.length(); i++) {
						title[i] = lists.getJSONObject(i).getString("fdDemaRemark");
						time[i] = lists.getJSONObject(i).getString("fdDemaCreateAt");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						time[i] = sdf.format(sdf.parse(time[i]));
						reply[i] = lists.getJSONObject(i).getString("propReplyCount");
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
						// Read only on the first load, from the property value's total_size; any
						// failure leaves totalNum at its previous value.
						totalNum = Integer.parseInt(new JSONObject(new JSONObject(result).getString("property")).getString("total_size"));
					} catch (Exception e) {}
				}
				if (refresh) {
					// Emptied in place and refilled, so the adapter keeps the same list object.
					menu_list.removeAll(menu_list);
					addDataToList(title, reply, time, lists, per_data);
					showList(menu_list);
					lastNum = menu_list.size();
				} else {
					if (firstLoadData) {
						firstLoadData = false;
						// Replaces the initial empty list, and adapter = null makes showList build
						// a new adapter bound to it.
						menu_list = new ArrayList<Map<String, Object>>();
						addDataToList(title, reply, time, lists, per_data);
						adapter = null;
						showList(menu_list);
						complete();
					} else {
						addDataToList(title, reply, time, lists, per_data);
						adapter.notifyDataSetChanged();
						currentPage++;
					}
					lastNum = menu_list.size();
					complete();
				}
			}
		}

		private void addDataToList(String[] title, String[] reply,String[] time, JSONArray lists, String[] per_data) {
			for (int i = 0; i < lists.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title[i]);
				map.put("time", time[i]);
				// The count is wrapped in a label, so a count of 3 becomes "回复 （3）".
				map.put("reply", "回复 （" + reply[i] + "）");
				map.put("per_data", per_data[i]);
				menu_list.add(map);
			}
		}
	}


	@Override
	public void finish() {
		super.finish();
		complete();
		// Resets the static paging values so they do not carry into a later instance of this
		// screen.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}
}
