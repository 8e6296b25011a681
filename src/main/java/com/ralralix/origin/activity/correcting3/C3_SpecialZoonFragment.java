/*
 * Shows a paged, pull-to-refresh product list. After a short delay it fetches the first page, and
 * later requests either reload everything shown or fetch the next page. The data flow runs from
 * the list's refresh and load callbacks, through setReflashData or setOnloadData, into a
 * LoadDataAsyncTask. That task builds one map per item in menu_list and pushes the list to the
 * adapter through showList. The firstLoadData and isRefreshData flags pick whether a result
 * replaces the list, starts it or appends to it.
 */
package com.ralralix.origin.activity.correcting3;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.correctingbase.C_BaseFragment;
import com.ralralix.origin.adapter.FoundingSpecialZoonAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class C3_SpecialZoonFragment extends C_BaseFragment implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {

	private FoundingSpecialZoonAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.correcting_my_collecting_fragment_goods, container, false);
		findByIdView = view;

		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);

		context = getActivity();

		// Resets paging state for a fresh view, so the first response takes the first-load path.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;// 总数据数（重新查找之前为0）
		lastNum = 0;// 原本数据数（重新查找之前为0）

		setData();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		if (adapter == null) {
			listview = (ReFlashListView) findByIdView
					.findViewById(R.id.listview);
			
			listview.setReflashListener(this);
			listview.setILoadListener(this);
			adapter = new FoundingSpecialZoonAdapter(context, menu_list);
			listview.setAdapter(adapter);
			
		} else {
			adapter.onDateChange(menu_list);
		}
	}

	private void setData() {
		if (firstLoadData) {
			// 第一次加载数据
		}

		// The callback returns false and does its work after a 500 ms delay, then requests page 1
		// with the configured page size.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message mes) {
				new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
				return false;
			}
		});
		handler.sendEmptyMessageDelayed(100, 500);

	}

	private void setReflashData() {
		isRefreshData = true;
		// Reloads every row already shown as one page. For example, 25 rows become PageSize=25 and
		// CurrentPageIndex=1.
		new LoadDataAsyncTask().execute(menu_list.size(), 1);
	}

	private void setOnloadData() {
		// Counts loaded pages, rounding up. PAGE_ACCOUNT must be nonzero. With a page size of 10,
		// 20 rows give 2 pages and page 3 is requested next.
		int currentPageSize = menu_list.size() / PAGE_ACCOUNT;
		int currentPageOverSize = menu_list.size() % PAGE_ACCOUNT;
		
		if(!(currentPageOverSize == 0)){
			currentPageSize += 1;
		}
		
		currentPage = currentPageSize;

		new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage+1);
	}

	@Override
	public void onReflash() {

		int waitTime = 500;
		// 延迟
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The task runs asynchronously, so showList and reflashComplete run before new
				// data arrives. onPostExecute shows the reloaded rows later.
				setReflashData();
				showList(menu_list);
				
				listview.reflashComplete();

			}
		}, waitTime);
	}

	@Override
	public void onLoad() {
		int waitTime = 500;
		// Both branches leave the delay at 500 ms.
		if (menu_list.size() == totalNum) {
			waitTime = 500;
		}

		// 延迟
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setOnloadData();
				showList(menu_list);
				
				listview.loadComplete();

			}
		}, waitTime);
	}

	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
		private boolean loadFailed;

		@Override
		@SuppressLint("SimpleDateFormat")
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The refresh flag is read and cleared before any early return, so a failed load
			// cannot leave it set for the next request.
			boolean refreshing = isRefreshData;
			isRefreshData = false;

			if (loadFailed) {
				MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
				return;
			}

			// An empty or null response changes nothing and shows no message.
			if(!StringUtil.isEmpty(result)){
				JSONObject all;
				JSONArray images;
				String[] fdProdImageList;
				String[] fdProdNameList;
				String[] priceList;
				String[] msgList;
				try {
					
					all = new JSONObject(result);
					String content = all.getString("list");

					images = new JSONArray(content);
					fdProdImageList = new String[images.length()];
					fdProdNameList = new String[images.length()];
					priceList = new String[images.length()];
					msgList = new String[images.length()];

					// With no items, the empty tip appears when the list view was never created or
					// holds fewer than 3 rows.
					if(images.length() == 0){
						if (listview == null) {
							no_data_tip.setVisibility(View.VISIBLE);
							return;
						}
						if (listview.getCount() < 3) {
							no_data_tip.setVisibility(View.VISIBLE);
						}
						return;
					}
					
					for (int i = 0; i < images.length(); i++) {
						
						// A missing image becomes an empty string. A missing name, price or unit
						// throws instead, and the whole page is dropped with a toast.
						try {
							fdProdImageList[i] = images.getJSONObject(i).getString("fdProdImage");
						} catch (Exception e) {
							fdProdImageList[i] = "";
						}
						fdProdNameList[i] = images.getJSONObject(i).getString("fdProdName");
						// Joins price and unit, for example "12.5" and "kg" give "12.5/kg".
						priceList[i] = images.getJSONObject(i).getString("propPrice") + "/" + images.getJSONObject(i).getString("fdProdUnit");
						msgList[i] = images.getJSONObject(i).toString();
					}
				} catch (Exception e) {
					MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
					return;
				}
					
				// The total is read only from the first response. A missing or unparsable value
				// leaves totalNum unchanged.
				if(firstLoadData){
					try {
						JSONObject property = new JSONObject(all.getString("property"));
						totalNum = Integer.parseInt(property.getString("total_size"));
					} catch (Exception e) {
						
					}
				}
				
				if (refreshing) {
					// Empties the existing list in place, so the adapter keeps the same list
					// object.
					menu_list.removeAll(menu_list);
					addDataToList(fdProdImageList, fdProdNameList, priceList, images, msgList);
					showList(menu_list);
					lastNum = menu_list.size();

				} else {
					
					if (firstLoadData) {
						firstLoadData = false;

						menu_list = new ArrayList<Map<String, Object>>();
						addDataToList(fdProdImageList, fdProdNameList, priceList, images, msgList);
						// Clearing the adapter makes showList look up the list view, attach the
						// listeners and build a fresh adapter on the new list.
						adapter = null;
						showList(menu_list);

					} else {
						addDataToList(fdProdImageList, fdProdNameList, priceList, images, msgList);
						adapter.notifyDataSetChanged();

						currentPage++;
					}

					lastNum = menu_list.size();
				}
			}

		}

		/**
		 * The arrays are parallel to images: index i of each holds item i.
		 */
		private void addDataToList(String[] fdProdImageList,
				String[] fdProdNameList, String[] priceList,
				JSONArray images,String[] msgList) {
			for (int i = 0; i < images.length(); i++) {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("icon", fdProdImageList[i]);
				map.put("name", fdProdNameList[i]);
				map.put("price", priceList[i]);
				map.put("per_data", msgList[i]);

				menu_list.add(map);
			}
		}

		@Override
		protected String doInBackground(Integer... para) {
			String text = null;
			try {
				// para[0] is the page size and para[1] is the one-based page index.
				String urlString = "https://api.mall.example/api.ashx?method=Product.Search&PageSize="+para[0]+"&CurrentPageIndex="+para[1]+"&data=null&preferential=true";
				text = HttpManage.httpGet(context, urlString, null);
				// The raw response, parsed as JSON when present, goes through reLogin, and its
				// return value becomes the task result. A non-JSON response throws and marks the
				// load failed.
				if (text == null) {
					text = C_BaseActivity.js.reLogin(null, urlString, "get", null, null);
				}else{
					text = C_BaseActivity.js.reLogin(null, urlString, "get", null, new JSONObject(text));
				}
			} catch (Exception e) {
				loadFailed = true;
			}

			return text;
		}

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the paging settings are reset here. menu_list and the adapter keep their contents.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}

}
