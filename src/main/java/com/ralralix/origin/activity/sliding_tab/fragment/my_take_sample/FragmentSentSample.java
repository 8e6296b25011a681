/*
 * A paged list of the user's samples, filled by a GET to "Order.Mine" with Status=4 and shown
 * through SendSampleAdapter. onCreateView and reLogin reset the paging fields inherited from
 * C_BaseFragment, then call setData, which starts LoadDataAsyncTask for page 1 after a 500 ms
 * delay. doInBackground fetches the page and passes it through the host activity's js.reLogin.
 * onPostExecute parses "list" into SampleModel rows, replaces models and hands it to showList. The
 * host activity must be a C3_MyTakeSample, because doInBackground casts the context to it.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample;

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
import com.ralralix.origin.activity.correcting3.C3_MyTakeSample;
import com.ralralix.origin.activity.correcting3.C3_TakeSampleDetail_;
import com.ralralix.origin.activity.sliding_tab.fragment.correctingbase.C_BaseFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.model.SampleModel;
import com.ralralix.origin.adapter.SendSampleAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已发货的样品
 *
 */
@SuppressLint("ValidFragment")
public class FragmentSentSample extends C_BaseFragment implements
		ReFlashListView.IReflashListener, ReFlashListView.ILoadListener{
	private SendSampleAdapter adapter;
	
	/**
	 * Rows currently on screen. onPostExecute replaces this reference with a new list rather than
	 * adding to it, so hold no long-lived reference to an older list.
	 */
	List<SampleModel> models = new ArrayList<SampleModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		findByIdView = inflater.inflate(
				R.layout.correcting_my_collecting_fragment_shop, container,
				false);
		// no_data_tip is assigned only here, so reLogin and onPostExecute need onCreateView to
		// have run first.
		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
        no_data_tip.setVisibility(View.GONE);
		context = getActivity();
		
		// These resets send the next response down the first-load branch of onPostExecute, which
		// reads the total and builds a fresh adapter.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		setData();
		return findByIdView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Reloads from scratch. The rows are emptied in place and notifyDataSetChanged is called, so
	 * the adapter shows an empty list while page 1 is fetched again.
	 */
	public void reLogin() {
		loading();
		if(models!=null){
			// Calling removeAll with the list itself empties it but keeps the same object, which
			// the adapter still holds.
			models.removeAll(models);
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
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
	/**显示信息列表*/
	private void showList(final List<SampleModel> models){
		// adapter is null on the first call and again after the first-load branch clears it. In
		// those cases the list view is looked up and both listeners are attached; otherwise the
		// existing adapter is rebound through onDateChange.
		if(adapter==null){
			listview = (ReFlashListView)findByIdView.findViewById(R.id.listview);
			listview.setReflashListener(FragmentSentSample.this);//刷新监听
			listview.setILoadListener(FragmentSentSample.this);//加载更多
			
			adapter = new SendSampleAdapter(context, models);
			listview.setAdapter(adapter);
		}else{
			adapter.onDateChange(models);
		}
		// The listener is replaced on every call and captures the list passed in. The clicked row
		// is looked up by the row id cast to int, not by position.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,C3_TakeSampleDetail_.class);
				intent.putExtra("action", "send");
				intent.putExtra("samId", models.get((int)id).getSamId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 首次加载数据
	 */
	private void setData() {
		if(firstLoadData){
		}
		// The callback ignores the message code and starts the page-1 task 500 ms later on the
		// thread that created the Handler.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				new LoadDataAsyncTask().execute(PAGE_ACCOUNT,
						1);
				return false;
			}
		}).sendEmptyMessageDelayed(100, 500);
	}

	//刷新数据
	public void setReflashData() {
		// With this flag set, onPostExecute swaps in the new rows and returns early, leaving
		// firstLoadData and currentPage unchanged.
		isRefreshData = true;
		
		// Re-reads page 1 with the usual page size: PageSize=PAGE_ACCOUNT,
		// CurrentPageIndex=1.
		new LoadDataAsyncTask().execute(PAGE_ACCOUNT,
				1);
	}
	//加载更多
	private void setOnloadData() {
	}

	/**
	 * params[0] is the page size and params[1] is the page index, both copied into the request
	 * query.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading();
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response ends the loading state, clears the refresh flag and leaves
			// the rows as they were.
			if (StringUtil.isEmpty(result)) {
				// A failed fetch still ends the loading indicator started in onPreExecute.
				complete();
				isRefreshData = false;
			} else {
				complete();
				// Rows are parsed into a separate list first, so a parse error part-way leaves
				// models unchanged.
				List<SampleModel> modelsCopy = new ArrayList<SampleModel>();
				JSONArray lists;
				try {
					JSONObject jo = new JSONObject(result);
					lists = jo.getJSONArray("list");
					// An empty page returns before any flag is touched. The no-data tip is shown
					// when the list view does not exist yet or reports fewer than 3 items.
					if(lists.length()==0){
						if (firstLoadData) {
							complete();
						}
						if(listview==null){
							no_data_tip.setVisibility(View.VISIBLE);
						}
						if(listview!=null && listview.getCount()<3){
							no_data_tip.setVisibility(View.VISIBLE);
						}
						return;
					}
					for (int i = 0; i < lists.length(); i++) {
						SampleModel sm = new SampleModel();
						
						JSONObject item = lists.getJSONObject(i);
						JSONObject buyer;
						// A key that is missing throws, which reaches the catch below. An empty
						// "Buyer" is replaced by an object with empty fields, so the getString
						// calls that follow still succeed.
						if(!StringUtil.isEmpty(item.getString("Buyer"))){
							buyer = item.getJSONObject("Buyer");
						}else{
							buyer = new JSONObject();
							buyer.put("fdBuyeImage", "");
							buyer.put("fdBuyeName", "");
							buyer.put("fdBuyeMobile", "");
						}
						JSONObject product = item.getJSONObject("Product");
						JSONObject store = item.getJSONObject("Store");
						
						sm.setSamId(item.getString("Id"));
						sm.setCreatedTime(item.getString("OrderAt"));
						sm.setProductId(product.getString("fdProdId"));
						sm.setProductIcon(product.getString("fdProdImage"));
						sm.setProductName(product.getString("fdProdName"));
						sm.setUserIcon(buyer.getString("fdBuyeImage"));
						sm.setUserName(buyer.getString("fdBuyeName"));
						sm.setStoreName(store.getString("fdShopName"));
						// Supplier users see the buyer's mobile, and every other user type sees
						// the shop phone; for example, a user type of "Supplier" matches because
						// case is ignored.
						sm.setContactPhone(Properties.getUserType().equalsIgnoreCase("supplier")?buyer.getString("fdBuyeMobile"):store.getString("fdShopPhone"));
						sm.setDelivery(item.getString("Delivery"));
						sm.setExpressNumber(item.getString("ExpressNumber"));
						sm.setSendTime(item.getString("SendAt"));
						sm.setRemind(item.getString("Remind"));
						sm.setPer_data(product.toString());
						
						modelsCopy.add(sm);
					}
				} catch (Exception e) {
                    MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
					return;
				}
				
				if(firstLoadData){
					try {
						// The total is read only on first load. "property" is taken as text and
						// parsed again, and any failure leaves totalNum at whatever value it
						// already had.
						JSONObject jo = new JSONObject(result);
						jo = new JSONObject(jo.getString("property"));
						totalNum = Integer.parseInt(jo.getString("total_size"));
					} catch (Exception e) {
					}
				}
				
				if(isRefreshData){
					isRefreshData = false;
					models.removeAll(models);
					models = modelsCopy;
					showList(models);
					lastNum = models.size();
					return;
				}
				if(firstLoadData){
					firstLoadData = false;
					models = new ArrayList<SampleModel>();
					models = modelsCopy;
					// Clearing adapter makes showList build a new adapter bound to this new list.
					adapter = null;
					showList(models);
				}else{
					// This branch replaces the rows with the fetched page rather than appending
					// them, then advances currentPage.
					models = modelsCopy;
					showList(models);
					currentPage++;
				}
				lastNum = models.size();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			try {
				// Status=4 is the only query value that differs in how this list is requested.
				final int FLAG = 4;
				String uri = Utils.getGetRequestURI(
						"Order.Mine", 
						"PageSize="+params[0],
						"CurrentPageIndex="+params[1],
						"Status="+FLAG,
						"userUUID="+Properties.getUserUUID());
				result = HttpManage.httpGet(context, uri,
						null);
				// Both outcomes go through js.reLogin, and its return value becomes the result. A
				// body that is not JSON throws in the JSONObject constructor, so the raw body is
				// returned instead.
				if (null == result) {
					result = ((C3_MyTakeSample)context).js.reLogin(null, uri,
							"get", null, null);
				} else {
					String str = result.toString();
					JSONObject data = new JSONObject(str);
					result = ((C3_MyTakeSample)context).js.reLogin(null, uri,
							"get", null, data);
				}
			} catch (Exception e) {

			}
			// Exceptions are swallowed, so this returns null or whatever was assigned before the
			// failure.
			return result;
		}

	}

	
	@Override
	public void onReflash() {
		// After 500 ms a refresh task is started. The current rows are re-shown and the pull
		// header is closed straight away; the fetched rows arrive later in onPostExecute.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setReflashData();
				showList(models);
				//告诉listview刷新完成
				listview.reflashComplete();
			}
		}, 500);
	}

	@Override
	public void onLoad() {
		int delay = 500;
		if (models.size() == totalNum) {
			delay = 500;
		}
		// No request is made on this path. After the delay the current rows are re-shown and the
		// load-more footer is closed.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setOnloadData();
				showList(models);
				listview.loadComplete();
			}
		}, delay);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Ends any loading indicator and resets paging; the other flags are reset again by
		// onCreateView when the view is rebuilt.
		complete();
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}
	
}
