/*
 * Shows a paged, pull-to-refresh list of purchase demands fetched from a remote API, plus a button
 * for publishing a new inquiry. onCreateView or reLogin reset the paging state and call setData,
 * which after a short delay starts LoadDataAsyncTask for page 1. The task's background half builds
 * the request URL, and its UI half parses the JSON into the shared menu_list and passes it to
 * showList. The list view's refresh and load-more callbacks reuse the same task, and the
 * firstLoadData and isRefreshData flags tell onPostExecute whether to replace, rebuild or append
 * the rows. The layout and the button's behaviour depend on which activity hosts the fragment.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.founding;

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
import com.ralralix.origin.activity.RalraLixPurchActivity;
import com.ralralix.origin.activity.correcting.C_Login;
import com.ralralix.origin.activity.correcting.C_PublishPurchaseInquiryActivity_;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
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
 * Acts as both the pull-to-refresh and the load-more listener of its ReFlashListView; showList
 * registers it the first time the adapter is built.
 */
@SuppressLint("NewApi")
public class MetalFragment extends C_BaseFragment implements
		ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {

	/**
	 * Stays null until the first showList, and is set back to null after a first load so that
	 * showList builds a fresh adapter over the new menu_list.
	 */
	private PurchaseListViewAdapter adapter;
	private View wantSubmitBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		int layout = R.layout.correcting3_mine_shop_item_supply;
		// When hosted by RalraLixPurchActivity the fragment uses the purchase layout; any other
		// host gets the shop item supply layout.
		if(context instanceof RalraLixPurchActivity) {
			layout = R.layout.correcting_founding_collecting_fragment_demand;
		}
		View view = inflater.inflate(layout, container, false);
		findByIdView = view;
		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);
		if(context instanceof RalraLixPurchActivity) {
			wantToSubmitFormPurch();
		} else {
			wantToSubmitFormItemSupp();
		}

		// These values must be reset before setData, because onPostExecute decides between
		// rebuilding and appending from firstLoadData and isRefreshData.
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
	 * Repeats the onCreateView setup on the existing view. It clears the rows and redraws the
	 * adapter so stale entries disappear, then reloads page 1 as a first load.
	 */
	public void reLogin() {
		loading();
		if(menu_list != null) {
			menu_list.removeAll(menu_list);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		no_data_tip.setVisibility(View.GONE);
		context = getActivity();
		if(context instanceof RalraLixPurchActivity) {
			wantToSubmitFormPurch();
		} else {
			wantToSubmitFormItemSupp();
		}

		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;

		setData();
	}

	private void wantToSubmitFormPurch() {
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);
		// A stored "o2OSetSession" value in the LOGIN_INFO preferences is the only test of being
		// logged in; any non-null value counts.
		String set_session = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession", null);
		boolean is_login_status = false;
		if(set_session != null) {
			is_login_status = true;
		}
		if(is_login_status) {
			String uType = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userType", null);
			// Logged-in users whose userType is not exactly "Supplier" can publish. Suppliers have
			// the button hidden and no click listener set.
			if (!(uType != null && uType.equals("Supplier"))) {
				wantSubmitBt.setVisibility(View.VISIBLE);
				wantSubmitBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(context, C_PublishPurchaseInquiryActivity_.class));
					}
				});
			} else {
				wantSubmitBt.setVisibility(View.GONE);
			}
		} else {
			wantSubmitBt.setVisibility(View.VISIBLE);
			wantSubmitBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The session is checked again at click time, so a login that happens after
					// the fragment was created takes effect without rebuilding the button.
					String set_session = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession", null);
					boolean is_login_status = false;
					if(set_session != null) {
						is_login_status = true;
					}
					if(!is_login_status) {
						Intent it = new Intent(context, C_Login.class);
						// The "finish" value of PHONE_NUM is passed on to C_Login as it stands.
						it.putExtra("PHONE_NUM", "finish");
						startActivity(it);
					} else {
						startActivity(new Intent(context, C_PublishPurchaseInquiryActivity_.class));
					}
				}
			});
		}
	}

	private void wantToSubmitFormItemSupp() {
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);
		wantSubmitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the publish screen with fromWhere "Transfer" and request code
				// C3_MimeShopItemSupplyActivity.PUBLISH. This button is left in its layout
				// visibility and needs no login check here.
				C_PublishPurchaseInquiryActivity_.intent(context).extra("fromWhere", "Transfer").startForResult(C3_MimeShopItemSupplyActivity.PUBLISH);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void showList(final ArrayList<Map<String, Object>> menu_list) {
		// The list view, its listeners and the adapter are wired only once. Later calls just hand
		// the new list to the existing adapter.
		if (adapter == null) {
			listview = (ReFlashListView) findByIdView
					.findViewById(R.id.listview);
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
				Intent it = new Intent(MetalFragment.this.context, C3_DemandDetailActivity_.class);
				// The clicked row's id, not its position, indexes menu_list. The row's raw JSON
				// (per_data) is passed to the detail screen.
				it.putExtra("per_data", MetalFragment.this.menu_list.get((int)id).get("per_data").toString());
				if(context instanceof C3_MimeShopItemSupplyActivity) {
					it.putExtra("fromWhere", "Transfer");
				}
				context.startActivity(it);
			}
		});
	}

	private void setData() {
		if(firstLoadData) {
			loading();
		}

		// The Handler is bound to the calling thread, so the task is started from the UI thread
		// about 500 ms later, always asking for page 1 with PAGE_ACCOUNT rows.
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
				return false;
			}
		});
		handler.sendEmptyMessageDelayed(100, 500);
	}

	public void setReflashData() {
		isRefreshData = true;
		// Re-fetches from page 1 with a page size equal to the number of rows already shown, so
		// one request replaces everything loaded so far. For example, 30 rows loaded means
		// PageSize=30.
		new LoadDataAsyncTask().execute(menu_list.size(), 1);
	}

	private void setOnloadData() {
		// currentPage becomes the number of pages already held, rounded up, and the next page is
		// requested. With PAGE_ACCOUNT 10: 20 rows give 2 and request page 3, while 21 rows give 3
		// and request page 4.
		int increment = menu_list.size() / PAGE_ACCOUNT;
		int reminder = menu_list.size() % PAGE_ACCOUNT;
		if (reminder != 0) {
			increment += 1;
		}
		currentPage = increment;
		new LoadDataAsyncTask().execute(PAGE_ACCOUNT, currentPage + 1);
	}

	// 每次刷新数据
	@Override
	public void onReflash() {

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The task runs asynchronously, so showList here binds the list as it stands. The
				// refreshed rows arrive later through onPostExecute.
				setReflashData();
				showList(menu_list);
				listview.reflashComplete();
			}
		}, 500);// 0.5秒后执行run()方法
	}

	// 加载数据
	@Override
	public void onLoad() {

		int delayTime = 500; // 延时0.5秒
		if (menu_list.size() == totalNum) {
			delayTime = 500;
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Like onReflash, the appended rows only show once the task's onPostExecute adds
				// them and notifies the adapter.
				setOnloadData();
				showList(menu_list);
				listview.loadComplete();// 复位更新数据
			}
		}, delayTime);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paging values are put back to their defaults so a recreated view starts again from page
		// 1.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}

	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The flag is read and cleared first, so a later load-more is not taken for a refresh
			// even if parsing fails below.
			boolean refresh = isRefreshData;
			isRefreshData = false;
			// An empty or null response (including a swallowed network error) only ends the
			// loading state on the first load. Otherwise the list is left unchanged.
			if (StringUtil.isEmpty(result)) {
				if (firstLoadData) {
					complete();
				}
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

					// An empty page ends here without touching menu_list or firstLoadData. The
					// no-data tip shows when there is no list view yet or it holds fewer than 3
					// items.
					if (lists.length() == 0) {
						if(listview == null) {
							no_data_tip
									.setVisibility(View.VISIBLE);
						}
						if(listview != null && listview.getCount() < 3) {
							no_data_tip.setVisibility(View.VISIBLE);
						}
						complete();
						return;
					}

					for (int i = 0; i < lists.length(); i++) {
						// Every field starts as "" so that a failure in the optional parts below
						// still leaves usable strings for the adapter.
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
						
						try {
							// 图片
							JSONArray imgJSArr = new JSONArray(lists.getJSONObject(i).getString("propImages"));
							
							for(int imgIndex=0; imgIndex<imgJSArr.length(); imgIndex++) {
								if(imgIndex == 0) {
									img1[i] = imgJSArr.getJSONObject(imgIndex).getString("fdDeimImage");
								}
								if(imgIndex == 1) {
									img2[i] = imgJSArr.getJSONObject(imgIndex).getString("fdDeimImage");
								}
								if(imgIndex == 2) {
									img3[i] = imgJSArr.getJSONObject(imgIndex).getString("fdDeimImage");
								}
							}
							// Inside C3_MimeShopItemSupplyActivity the avatar and name come from
							// propShop. Otherwise they come from a nested JSON string under the
							// key returned by getUserTypeName.
							if(getActivity() != null && getActivity() instanceof C3_MimeShopItemSupplyActivity) {
								icon[i] = lists.getJSONObject(i).getJSONObject("propShop").getString("fdShopLogo");
								name[i] = lists.getJSONObject(i).getJSONObject("propShop").getString("fdShopName");
							} else {
								icon[i] = new JSONObject(lists.getJSONObject(i).getString(getUserTypeName(context))).getString("fdBuyeImage");
								name[i] = new JSONObject(lists.getJSONObject(i).getString(getUserTypeName(context))).getString("fdBuyeName");
							}
						} catch (Exception e) {
							// A failure in images or buyer/shop info blanks only those fields, and
							// the row is still built from the required fields below.
							icon[i] = "";
							img1[i] = "";
							img2[i] = "";
							img3[i] = "";
							name[i] = "";
						}
						
						// Unlike the fields above, fdDemaRemark and the others below are required.
						// A missing one throws to the outer catch, which shows a toast and drops
						// the whole page.
						title[i] = lists.getJSONObject(i)
								.getString("fdDemaRemark");
						
						// 数量
						if (lists.getJSONObject(i).getString(
								"fdDemaQuantity") != null
								&& !StringUtil.isEmpty(lists.getJSONObject(i).getString(
										"fdDemaQuantity"))
								&& !lists.getJSONObject(i).getString(
										"fdDemaQuantity")
										.equalsIgnoreCase("null")) {
							// Quantity and unit are joined with a tab, for example "5" and "kg"
							// give "5\tkg". A blank or literal "null" quantity leaves content
							// empty.
							content[i] = lists
									.getJSONObject(i).getString(
											"fdDemaQuantity")
									+ "\t"
									+ lists.getJSONObject(i).getString(
											"fdDemaUnit");
						} else {
							content[i] = "";
						}
						
						time[i] = lists.getJSONObject(i).getString(
								"propCreateAtName");
						
						reply[i] = lists.getJSONObject(i).getString("propReplyCountV2");
						
						serviceNum[i] = StringUtil.isEmpty(lists.getJSONObject(i).getString("fdDemaNum")) ? "" : lists.getJSONObject(i).getString("fdDemaNum");
						
						// A reply count of "0" is replaced by a status label; any other count is
						// kept as text.
						reply[i] = reply[i].trim().equals("0") ? "求购中" : reply[i];
						per_data[i] = lists.getJSONObject(i).toString();
					}
				} catch (Exception e) {
					MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
					complete();
					return;
				}

				if (firstLoadData) {
					try {
						// total_size sits inside the "property" JSON string and is read only on
						// the first load. A missing or unparsable value leaves totalNum unchanged.
						totalNum = Integer.parseInt(new JSONObject(new JSONObject(
								result).getString("property")).getString("total_size"));
					} catch (Exception e) {
					}
				}

				// 刷新
				if (refresh) {
					// Refresh replaces the rows in place, keeping the same list object the adapter
					// already holds.
					MetalFragment.this.menu_list.removeAll(MetalFragment.this.menu_list);
					addDataToList(icon, name, time, title, content, img1,
							img2, img3, reply, serviceNum, lists, per_data);
					showList(MetalFragment.this.menu_list);
					lastNum = MetalFragment.this.menu_list.size();
					complete();
				} else {
					if (firstLoadData) {
						firstLoadData = false;
						// A first load swaps in a new list, so the adapter is cleared to make
						// showList bind a new one to it.
						MetalFragment.this.menu_list = new ArrayList<Map<String, Object>>();
						addDataToList(icon, name, time, title, content,
								img1, img2, img3, reply, serviceNum, lists, per_data);
						MetalFragment.this.adapter = null;
						showList(MetalFragment.this.menu_list);
					} else {

						addDataToList(icon, name, time, title, content,
								img1, img2, img3, reply, serviceNum, lists, per_data);
						adapter.notifyDataSetChanged();
						// Appends go to the list the adapter already holds, so a notify is enough.
						// currentPage then counts the page just added.
						currentPage++;
					}
					lastNum = MetalFragment.this.menu_list.size();
					complete();
				}
			}
		}

		private void addDataToList(String[] icon, String[] name, String[] time,
				String[] title, String[] content, String[] img1, String[] img2,
				String[] img3, String[] reply, String[] serviceNum, JSONArray lists, String[] per_data) {
			// Maps the parallel arrays, index by index, into one row map per JSON entry, using the
			// keys the adapter reads.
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
			String isRet = null;
			try {
				// params[0] is the page size and params[1] the 1-based page index, matching every
				// execute call in this class.
				String url = "https://api.shop.example/api.ashx"
						+ "?method="
						+ getUrlMethodName(context) +"&PageSize="
						+ params[0] + "&type=2&CurrentPageIndex="
						+ params[1] + "&data=null&";
				isRet = HttpManage.httpGet(context, url, null);
				// Before any C_BaseActivity exists js is null, and the plain response is kept
				if(isRet == null)
				{
					// The raw response, or null, is passed through C_BaseActivity.js.reLogin, and
					// its return value replaces isRet.
					isRet = C_BaseActivity.js.reLogin(null, url, "get", null, null);
				}	
				else
				{
					isRet = C_BaseActivity.js.reLogin(null, url, "get", null, new JSONObject(isRet));
				}	
			} catch (Exception e) {
			}
			return isRet;
		}

	}
}
