/*
 * Shows a paged list of entries fetched as JSON from a remote list endpoint, with pull-to-refresh,
 * load-more and a detail screen on tap. onCreateView and reLogin reset the paging fields held in
 * the base fragment and call setData, which starts the first LoadDataAsyncTask after a short
 * delay. onReflash and onLoad start later tasks for a refresh or the next page. Each task fetches
 * in the background, and onPostExecute turns the reply's list into maps in menu_list, replacing,
 * creating or appending according to the firstLoadData and isRefreshData flags. showList builds
 * the adapter once and afterwards pushes new data into it.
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
public class FragmentItemSup1All extends C_BaseFragment implements
		ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
	/**
	 * Null until the first showList call, and set back to null on every first load so that
	 * showList builds a fresh adapter and rewires the list listeners.
	 */
	private PurchaseListViewAdapter adapter;
	private View wantSubmitBt;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		findByIdView = inflater.inflate(R.layout.correcting3_mine_shop_item_supply, container,false);
		no_data_tip=findByIdView.findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);
		context = getActivity();
		wantToSubmitForm();
		// Paging restarts at page 1 with the configured page size, and firstLoadData makes the
		// next result create a new menu_list instead of appending.
		currentPage=1;
		PAGE_ACCOUNT=Properties.PAGE_SIZE;
		firstLoadData=true;
		isRefreshData=false;
		totalNum=0;
		lastNum=0;
		setData();
		
		return findByIdView;
	}
	/**
	 * Clears the shown rows and repeats the onCreateView reset without inflating again, so the
	 * next task result is handled as a first load.
	 */
	public void reLogin()
	{
		loading();
		if(null!=adapter)
		{
			adapter.notifyDataSetChanged();
		}
		if(null!=menu_list)
		{
			// removeAll with the list itself as argument empties it in place, so the adapter keeps
			// holding the same list object.
			menu_list.removeAll(menu_list);
		}
		no_data_tip.setVisibility(View.GONE);
		context = getActivity();
		wantToSubmitForm();
		currentPage=1;
		PAGE_ACCOUNT=Properties.PAGE_SIZE;
		firstLoadData=true;
		isRefreshData=false;
		totalNum=0;
		lastNum=0;
		setData();
	}
	private void wantToSubmitForm() {
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);
		wantSubmitBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,C_PublishPurchaseInquiryActivity_.class));
			}
		});
	}
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * On the first call this looks up the list view and registers this fragment as its refresh and
	 * load listener; later calls only hand the current list to the existing adapter.
	 */
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		if(adapter==null){
			listview = (ReFlashListView)findByIdView.findViewById(R.id.listview);
			listview.setReflashListener(this);
			listview.setILoadListener(this);
			adapter = new PurchaseListViewAdapter(context, menu_list);
			listview.setAdapter(adapter);
		}else{
			adapter.onDateChange(menu_list);
		}

		// The click listener is set again on every call and always reads the fragment's menu_list
		// field, not the parameter.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent it = new Intent(context, C3_DemandDetailActivity_.class);
				// The row id is used as the index into menu_list, and the item's raw JSON stored
				// under per_data is passed to the detail screen as a string.
				it.putExtra("per_data", FragmentItemSup1All.this.menu_list.get((int) id).get("per_data").toString());
				context.startActivity(it);
			}
		});

	}
	/**
	 * The first page is requested 500 ms later from a Handler message, asking page 1 with
	 * PAGE_ACCOUNT items.
	 */
	private void setData(){
		if(firstLoadData)
		{
			loading();
		}
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				new LoadDataAsyncTask().execute(PAGE_ACCOUNT,1);
				return false;
			}
		}).sendEmptyMessageDelayed(100, 500);
	}
	/**
	 * Reloads as many items as are now shown in one request, e.g. 25 loaded items give PageSize 25
	 * and page 1, so the whole visible list is replaced by fresh data; menu_list must already
	 * exist.
	 */
	public void setReflashData() {
		isRefreshData=true;
		new LoadDataAsyncTask().execute(menu_list.size(),1);
	}
	/**
	 * Counts the pages already loaded, rounding up, and asks for the page after them. With
	 * PAGE_ACCOUNT 10 and 25 items: i = 2, j = 5, so currentPage becomes 3 and page 4 is
	 * requested.
	 */
	private void setOnloadData() {
		int i = menu_list.size() / PAGE_ACCOUNT;
		int j = menu_list.size() % PAGE_ACCOUNT;
		if (j != 0)
			i = i + 1;
		currentPage = i;
		new LoadDataAsyncTask().execute(PAGE_ACCOUNT,(currentPage+1));
	}
	/**
	 * The task started here finishes later; the showList call in this runnable redisplays the
	 * current list, and the refreshed rows arrive when onPostExecute calls showList again.
	 */
	public void onReflash() {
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
	@Override
	public void onLoad() {
		// The delay is 500 ms whether or not every item counted in totalNum is already loaded.
		int i = 500;
		if(menu_list.size()==totalNum){
			i = 500;
		}
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setOnloadData();
				showList(menu_list);
				listview.loadComplete();
			}
		}, i);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting here means a recreated view starts again from page 1 with the configured page
		// size.
		currentPage=1;
		PAGE_ACCOUNT=Properties.PAGE_SIZE;
	}

	private class LoadDataAsyncTask extends AsyncTask<Integer,Void,String>{
		@Override
		protected void onPostExecute(String ret) {
			super.onPostExecute(ret);
			// An empty response only ends the loading state on the first load; later loads only
			// clear the refresh state.
			if(StringUtil.isEmpty(ret))
			{
				isRefreshData=false;
				if(firstLoadData)
				{
					complete();
				}
				return;
			}
			// One parallel array per row field, all indexed by the row's position in the JSON list
			// and later merged into maps by addDataToList.
			String[] icon = null, name = null, time = null, title = null, content = null, img1 = null, img2 = null, img3 = null, reply = null,serviceNum = null,
					per_data = null;
			JSONArray lists = null;
			try {
				String json = new JSONObject(ret).getString("list");
				lists = new JSONArray(json);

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
				// An empty page shows the no-data tip only if no list view exists yet or it has
				// fewer than 3 rows, so an empty load-more reply does not hide rows already shown.
				if (lists.length()==0){
					
					if(listview==null){
						
						no_data_tip.setVisibility(View.VISIBLE);
					}
					if(listview!=null){
						if(listview.getCount()<3){
							no_data_tip.setVisibility(View.VISIBLE);
						}
					}
					isRefreshData=false;
					if(firstLoadData)
					{
						complete();
					}
					
					return;
				}
				
				for (int i = 0; i < lists.length(); i++) {
					per_data[i]="";
					reply[i]="";
					img3[i]="";
					img2[i]="";
					img1[i]="";
					content[i]="";
					title[i]="";
					time[i]="";
					name[i]="";
					icon[i]="";
					
					// Shop icon, shop name and images sit in nested JSON; if any of them is
					// missing, all five of these fields for this row fall back to empty strings
					// and the row is still kept.
					try {
						icon[i] = new JSONObject(lists.getJSONObject(i).getString("propShop")).getString("fdBuyeImage");
						name[i] = new JSONObject(lists.getJSONObject(i).getString("propShop")).getString("fdBuyeName");
						
						JSONArray img  = new JSONArray(lists.getJSONObject(i).getString("propImages"));
						// Only the first three image entries are used; further ones are ignored.
						for (int j = 0; j < img.length(); j++) {
							if(j==0)
								img1[i] = img.getJSONObject(j).getString("fdDeimImage");
							if(j==1)
								img2[i] = img.getJSONObject(j).getString("fdDeimImage");
							if(j==2)
								img3[i] = img.getJSONObject(j).getString("fdDeimImage");
						}
						
						
					} catch (Exception e) {
						icon[i]="";
						img1[i]="";
						img2[i]="";
						img3[i]="";
						name[i] = "";
					}
					// These fields are read outside the inner try, so a missing key here reaches
					// the outer catch, shows the toast and drops the whole page.
					title[i] = lists.getJSONObject(i).getString("fdDemaRemark");
					// Quantity and unit are joined by a tab only when the quantity is neither
					// empty nor the literal text "null"; otherwise the content is empty.
					if(lists.getJSONObject(i).getString("fdDemaQuantity")!=null&&!StringUtil.isEmpty(lists.getJSONObject(i).getString("fdDemaQuantity"))
							&&!lists.getJSONObject(i).getString("fdDemaQuantity").equalsIgnoreCase("null"))
					{
						content[i] = lists.getJSONObject(i).getString("fdDemaQuantity")+"\t"+lists.getJSONObject(i).getString("fdDemaUnit");
					}else
					{
						content[i]="";
					}
					time[i] = lists.getJSONObject(i).getString("propCreateAtName");
					reply[i] = lists.getJSONObject(i).getString("propReplyCountV2");
					String fdDemaNum="";
					if(StringUtil.isEmpty(lists.getJSONObject(i).getString("fdDemaNum")))
					{
						fdDemaNum="";
					}else
					{
						fdDemaNum=lists.getJSONObject(i).getString("fdDemaNum");
					}
					serviceNum[i] =fdDemaNum;
					
					// A reply count of exactly "0", after trimming, is replaced by the fixed
					// status label.
					reply[i]=reply[i].trim().equals("0")?"求购中":reply[i];
					per_data[i]=lists.getJSONObject(i).toString();
				}
			} catch (Exception e) {
				MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
				isRefreshData=false;
				if(firstLoadData)
				{
					complete();
				}
				return;
			}
			
			//设置总条数
			if(firstLoadData)
			{				
				try {
					// total_size is read from the nested property object on the first load only; a
					// parse failure leaves totalNum at its previous value, which is 0 after a
					// reset.
					totalNum=Integer.parseInt(new JSONObject(new JSONObject(ret).getString("property")).getString("total_size"));
				} catch (Exception e) {
					
				}
			}
			// A refresh replaces the rows in place and does not call complete(); a first load
			// builds a new list and adapter; any other load appends and advances currentPage.
			if(isRefreshData)
			{
				isRefreshData=false;
				menu_list.removeAll(menu_list);
				addDataToList(icon, name, time, title, content, img1, img2, img3, reply,serviceNum,
						lists, per_data);
				showList(menu_list);
				lastNum=menu_list.size();
			}else
			{
				if(firstLoadData)
				{
					firstLoadData=false;
					menu_list=new ArrayList<Map<String,Object>>();
					addDataToList(icon, name, time, title, content, img1, img2, img3, reply,serviceNum,
							lists, per_data);
					adapter=null;
					showList(menu_list);
				}else
				{
					addDataToList(icon, name, time, title, content, img1, img2, img3, reply,serviceNum,
						lists, per_data);
					adapter.notifyDataSetChanged();
					currentPage++;
				}
				lastNum=menu_list.size();
				complete();
			}
		}

		/**
		 * Builds one map per JSON row from the parallel arrays and appends it to menu_list, so the
		 * arrays must all have the JSON list's length.
		 */
		private void addDataToList(String[] icon, String[] name, String[] time,
				String[] title, String[] content, String[] img1, String[] img2,
				String[] img3, String[] reply,String[] serviceNum, JSONArray lists,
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
		protected String doInBackground(Integer... params) {
			context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userUUID", "");
			String isRet=null;
			try {
				// The page size and page index come from the task arguments in that order:
				// (PAGE_ACCOUNT, 1) on first load, (current size, 1) on refresh and (PAGE_ACCOUNT,
				// next page) on load-more.
				String url = "https://api.shop.example/api.ashx?method=Transfer.List&PageSize="+params[0]+"&CurrentPageIndex="
						+params[1]+"&data=null&";
				isRet = HttpManage.httpGet(context, url, null);
				// Both a null and a non-null reply are passed through the activity's static
				// js.reLogin, whose result becomes the task result; a non-null reply is first
				// parsed as a JSONObject.
				if(isRet == null){
					C3_MimeShopItemSupplyActivity activity = (C3_MimeShopItemSupplyActivity) context;
					isRet=C3_MimeShopItemSupplyActivity.js.reLogin(null, url, "get", null, null);
					
				}else{					
					C3_MimeShopItemSupplyActivity activity = (C3_MimeShopItemSupplyActivity) context;
					isRet=C3_MimeShopItemSupplyActivity.js.reLogin(null, url, "get", null, new JSONObject(isRet));
				}
			} catch (Exception e) {
			}
			// Exceptions are swallowed, so the task returns whatever isRet held when one was
			// thrown, which is null if the request itself failed; onPostExecute treats an empty
			// result as no data.
			return isRet;
		}
		
	}

}
