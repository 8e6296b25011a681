/*
 * Shows the buyer's sent inquiry sheets in a list with pull-to-refresh and load-more, and fetches
 * pages from an HTTP endpoint on an AsyncTask. onCreate resets the paging state and calls setData,
 * which starts the first load after 500 ms; onReflash and onLoad also post delayed loads.
 * onPostExecute turns the JSON reply into one map per row in menu_list, which the adapter and the
 * item-click handler share. firstLoadData and isRefreshData decide whether new rows start, replace
 * or extend the list. Tapping a row opens the detail screen with that row's raw JSON.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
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

/**
 * 买家我的发出的询价单
 */
public class C_My1PriceSheet_Buyer extends C_BaseActivity
		implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
	private Context context = this;
	//详情列表
	private MyPriceSheetAdapter adapter;
	private ArrayList<Map<String, Object>> menu_list = new ArrayList<Map<String, Object>>();
	
	//listView控件
	private ReFlashListView listview;
	
	//下拉刷新，页数1为起步
	private static int	currentPage = 1;
	private static int  PAGE_ACCOUNT = Properties.PAGE_SIZE;
	private boolean   	firstLoadData = true;
	private boolean   	isRefreshData = false;
	private int       	totalNum = 0;
    private int       	lastNum = 0;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.correcting_my_inquiry_sheet);
		listview = (ReFlashListView) findViewById(R.id.listview);
		listview.setReflashListener(this);
		listview.setILoadListener(this);
		
		// All paging state is reset here because the static fields still hold values from any
		// earlier instance of this screen.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;		
		
		setData();
	}
	
	private void showList(final ArrayList<Map<String, Object>> menu_list) {
		try {
			if (adapter == null) {
				adapter = new MyPriceSheetAdapter(this, menu_list);
				listview.setAdapter(adapter);
			} else {
				adapter.onDateChange(menu_list);
			}

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent it = new Intent(C_My1PriceSheet_Buyer.this, C_My1PriceSheet_Detail.class);
					it.putExtra("per_data",
							C_My1PriceSheet_Buyer.this.menu_list.get((int) id).get("per_data").toString());
					startActivity(it);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 写数据
	 */
	private void setData() {
		if (firstLoadData) {
			loading();
		}
		
		// The callback runs once, 500 ms after the message is sent, and requests page 1 with the
		// configured page size.
		Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
        		new LoadDataAsyncTask().execute(PAGE_ACCOUNT,1);
                return false;
            }
        });
        mHandler.sendEmptyMessageDelayed(100, 500);
        
	}
	
	private void setReflashData() {
		if (firstLoadData) {
			new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
			return;
		}
		isRefreshData = true;
		// A refresh fetches one page as large as the rows already shown, so everything loaded so
		// far comes back in one call and replaces the list. For example, with 25 rows shown it
		// sends PageSize=25 and CurrentPageIndex=1.
		new LoadDataAsyncTask().execute(menu_list.size(),1);
	}
	
	private void setOnloadData() {
		// Counts the pages already loaded, rounding up. With a page size of 10 and 23 rows, 23/10
		// is 2 with remainder 3, so num becomes 3 and page 4 is requested.
		int num = menu_list.size() / PAGE_ACCOUNT;
		int mod = menu_list.size() % PAGE_ACCOUNT;
		if (mod != 0) {
			num++;
		}
		
		currentPage = num;
		new LoadDataAsyncTask().execute(PAGE_ACCOUNT,currentPage+1);
	}	

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setReflashData();
				// execute returns before the data arrives, so this redraws the current rows; the
				// task updates the list itself when its result comes back.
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
	
	//异步加载详情
	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The flag is read and then cleared at once, so only this result is treated as a
			// refresh.
			boolean refresh = isRefreshData;
			isRefreshData = false;
			if (StringUtil.isEmpty(result)) {
				if (firstLoadData) {
					complete();
				}
			} else {
				JSONArray lists;
				String[] title;
				String[] time;
				String[] reply;
				String[] squareInch;
				String[] icon;
				String[] per_data;
				try {
					String list = new JSONObject(result).getString("list");
					lists = new JSONArray(list);//list
					title = new String[lists.length()];
					time = new String[lists.length()];
					reply = new String[lists.length()];
					squareInch = new String[lists.length()];
					icon = new String[lists.length()];
					per_data = new String[lists.length()];
					if (lists.length() == 0) {
						if (firstLoadData) {
							complete();
						}

						if (firstLoadData) {
							// When the first load comes back empty, a no-data tip is added to the
							// first child of the activity's content view.
							ViewGroup rootContainer = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content))
									.getChildAt(0);
							rootContainer.addView(getTipWhenNoData());
						}
						return;
					}
					for (int i = 0; i < lists.length(); i++) {
						try {
							// 商品名字
							title[i] = new JSONObject(lists.getJSONObject(i).getString("propProduct"))
									.getString("fdProdName");
							// 图片
							icon[i] = new JSONObject(lists.getJSONObject(i).getString("propProduct"))
									.getString("fdProdImage");
						} catch (Exception e) {
							title[i] = "";
							icon[i] = "";
						}
						// 询价时间
						time[i] = lists.getJSONObject(i).getString("fdInquCreateAt");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// Parsing and formatting keep only the yyyy-MM-dd part. A value that does
						// not start with that pattern throws, and the outer catch then drops the
						// whole batch.
						time[i] = sdf.format(sdf.parse(time[i]));
						// 是否回复
						reply[i] = "商家" + lists.getJSONObject(i).getString("propStatusName");
						// 数量和单位
						String goodsUnit = "平方英尺";
						try {
							goodsUnit = new JSONObject(lists.getJSONObject(i).getString("propProduct"))
									.getString("fdProdUnit");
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

				if (firstLoadData) {
					try {
						// The total count is read from property.total_size only on the first load;
						// if that fails, totalNum stays 0.
						totalNum = Integer.parseInt(
								new JSONObject(new JSONObject(result).getString("property")).getString("total_size"));
					} catch (Exception e2) {
					}
				}
				
				if (refresh) {
					// A refresh empties the list in place and refills it with the rows that were
					// fetched again.
					menu_list.removeAll(menu_list);
					addDataToList(squareInch, icon, title, reply, time, lists, per_data);
					
					showList(menu_list);
					
					lastNum = menu_list.size();
				} else {
					if (firstLoadData) {
						firstLoadData = false;
						
						// The first load builds a new list and drops the adapter, so showList
						// makes a fresh adapter for that list.
						menu_list = new ArrayList<Map<String, Object>>();						
						addDataToList(squareInch, icon, title, reply, time, lists, per_data);
						adapter = null;
						
						showList(menu_list);
						
						complete();
					} else {
						addDataToList(squareInch, icon, title, reply, time, lists, per_data);
						// This path runs only after the first load has finished, and that load is
						// what creates the adapter.
						adapter.notifyDataSetChanged();
						
						// setOnloadData already set currentPage to the number of loaded pages, so
						// this increment moves it onto the page just added.
						currentPage++;
					}

					lastNum = menu_list.size();
					
					complete();
				}
			}
		}

		/**
		 * Builds one map per JSON item. per_data holds the item's full JSON, which the click
		 * handler passes to the detail screen.
		 */
		private void addDataToList(String[] squareInch, String[] icon, String[] title, String[] reply, String[] time,
				JSONArray lists, String[] per_data) {
			for (int i = 0; i < lists.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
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
			// The user UUID comes from the LOGIN_INFO preferences and is empty when none is
			// stored.
			SharedPreferences mPerference = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
			String userUUID = mPerference.getString("userUUID", "");

			String ret = null;
			try {
				String uri = "https://api.market.example/api.ashx?method=Inquiry.List"
						+ "&PageSize=" + params[0] + "&CurrentPageIndex=" + params[1] 
						+ "&userUUID=" 	+ userUUID
						+ "&data=null"	
						+ "&";
				
				// Any exception in this block leaves ret null, and onPostExecute treats null as an
				// empty result.
				ret = HttpManage.httpGet(context, uri, null);
				if (null == ret) {
					ret = js.reLogin(null, uri, "get", null, null);
				} else {
					ret = js.reLogin(null, uri, "get", null, new JSONObject(ret));
				}
			} catch (Exception e) {
			}
			
			return ret;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// The static paging values are reset on exit so the next instance starts from page 1.
		complete();
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}
}
