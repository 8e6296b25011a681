/*
 * Shows a paged list of purchase requests from a remote API in a pull-to-refresh list, with the
 * layout and the publish button's behaviour chosen by the hosting activity. onCreateView and
 * reLogin reset the paging fields and call setData, which starts LoadDataAsyncTask after 500 ms.
 * The task does an HTTP GET, passes the reply through the shared reLogin helper, flattens each
 * JSON item into a map, and onPostExecute builds, replaces or extends menu_list depending on
 * firstLoadData and isRefreshData. Pull-down and bottom-load callbacks queue further tasks and
 * read menu_list's size, so the first load must have created menu_list before they run.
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
 *发现/采购---求购/鞣制
 * */
@SuppressLint("NewApi")
public class LeatherFragment extends C_BaseFragment implements ReFlashListView.IReflashListener,ReFlashListView.ILoadListener{

	/**
	 * Created lazily in showList; set back to null on a first load so that a new adapter is bound
	 * to the newly created menu_list.
	 */
	private PurchaseListViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		context = getActivity();
		// Both layouts are used with the same view ids (want_submit, listview, no_data_tip), so
		// each one must contain them.
		int layoutResource = R.layout.correcting3_mine_shop_item_supply;
		if (context instanceof RalraLixPurchActivity) {
			layoutResource = R.layout.correcting_founding_collecting_fragment_demand;
		}
		findByIdView= inflater.inflate(layoutResource, container,false);

		no_data_tip = findByIdView.findViewById(R.id.no_data_tip);// 无数据
		no_data_tip.setVisibility(View.GONE);

		if (context instanceof RalraLixPurchActivity) {
			wantToSubmitFormPurch();
		} else {
			wantToSubmitFormItemSupp();
		}

		//加载数据
		currentPage=1;
		// Resets paging state: firstLoadData makes setData show the loading view, and it makes
		// onPostExecute read total_size and build a fresh menu_list instead of appending.
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData=true;
		isRefreshData=false;
		totalNum=0;
		lastNum=0;
		setData();
		return findByIdView;
	}

	/**
	 * Empties the current rows and repeats onCreateView's setup, so the button's visibility and
	 * action follow the current login state and user type.
	 */
	public void reLogin() {
		loading();
		if (menu_list != null) {
			// removeAll on itself empties the list in place, so the adapter that still holds this
			// list shows no rows after the notify below.
			menu_list.removeAll(menu_list);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		no_data_tip.setVisibility(View.GONE);

		context = getActivity();
		if (context instanceof RalraLixPurchActivity) {
			wantToSubmitFormPurch();
		} else {
			wantToSubmitFormItemSupp();
		}
		currentPage=1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData=true;
		isRefreshData=false;
		totalNum=0;
		lastNum=0;
		setData();
	}

	private View wantSubmitBt;

	private void wantToSubmitFormPurch() {
		wantSubmitBt = findByIdView.findViewById(R.id.want_submit);
		// A user counts as logged in when the session string is present in the LOGIN_INFO
		// preferences.
		boolean isLoginState =
				context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE)
						.getString("o2OSetSession", null) != null;
		if (isLoginState) {
			String uType =
					context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).
							getString("userType", null);
			// Supplier accounts get no publish button; any other or missing user type gets one.
			if (uType != null && uType.equals("Supplier")) {
				wantSubmitBt.setVisibility(View.GONE);
			} else {
				wantSubmitBt.setVisibility(View.VISIBLE);
				wantSubmitBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(context, C_PublishPurchaseInquiryActivity_.class));
					}
				});
			}
		} else {
			wantSubmitBt.setVisibility(View.VISIBLE);
			wantSubmitBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The login state is checked again at click time because the user may have
					// logged in since the button was set up.
					boolean isLoginState =
							context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).
									getString("o2OSetSession", null) != null;
					if (!isLoginState) {
						Intent it = new Intent(context, C_Login.class);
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
				// Opens the publish screen through its generated builder, using the supply
				// activity's PUBLISH request code so that the result returns to the host.
				C_PublishPurchaseInquiryActivity_.intent(context).
						extra("fromWhere", "Transfer").startForResult(C3_MimeShopItemSupplyActivity.PUBLISH);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 设置listview数据显示出来
	 *
	 * @param menu_list
	 */
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		// The first call finds the list and registers this fragment for pull-down and bottom-load
		// events. Later calls only hand the rows to the existing adapter.
		if (adapter == null) {
			listview = (ReFlashListView) findByIdView.findViewById(R.id.listview);
			listview.setReflashListener(this);
			listview.setILoadListener(this);
			adapter = new PurchaseListViewAdapter(context, menu_list);
			listview.setAdapter(adapter);
		} else {
			adapter.onDateChange(menu_list);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(context, C3_DemandDetailActivity_.class);// 求购详情
				// The item id is used as an index into menu_list, so this relies on the adapter's
				// ids matching row positions. per_data carries the whole item JSON to the detail
				// screen.
				it.putExtra("per_data", LeatherFragment.this.menu_list.get((int) id).get("per_data").toString());
				if (context instanceof C3_MimeShopItemSupplyActivity) {
					it.putExtra("fromWhere", "Transfer");
				}
				context.startActivity(it);
			}
		});
	}

	/**
	 * 设置数据 listview
	 */
	private void setData() {
		if(firstLoadData){
			loading();
		}
		// 设置handler 延迟加载数据
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// An initial load always asks for page 1 with PAGE_ACCOUNT rows.
				new LoadDataAsyncTask().execute(
						new Integer[]{PAGE_ACCOUNT, 1});
				return false;
			}
		});
		// handler空消息 延时500ms发送 触发handleMessage方法
		handler.sendEmptyMessageDelayed(100, 500);
	}

	/**
	 * 设置下拉刷新的数据 控件名字：reflashListView
	 */
	public void setReflashData() {
		isRefreshData=true;
		// Reloads everything shown so far in a single request: with 30 rows loaded it asks for
		// PageSize=30, page 1. An empty list gives PageSize=0.
		new LoadDataAsyncTask().execute(
				new Integer[]{menu_list.size(), 1});
	}

	/**
	 * 设置底部加载的数据 控件名字 reflashListView
	 */
	private void setOnloadData() {
		// Counts the pages already loaded, rounding up. With a page size of 10, 25 rows give 2
		// remainder 5, so 3 pages and a request for page 4. Exactly 20 rows give 2 pages and a
		// request for page 3.
		int num = menu_list.size() / PAGE_ACCOUNT;
		int mod = menu_list.size() % PAGE_ACCOUNT;
		if (mod != 0) {
			//不能整除 总数据
			num = num + 1;
		}
		currentPage = num;
		new LoadDataAsyncTask().execute(
				new Integer[]{PAGE_ACCOUNT, currentPage + 1});
	}

	@Override
	public void onReflash() {
		// 刷新数据
		// 延时后执行setReflashData，再执行reflashComplete方法
		android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The task only starts here, so showList and reflashComplete run before new data
				// arrives. onPostExecute shows the list again once the reply comes in.
				setReflashData();
				showList(menu_list);
				listview.reflashComplete();
			}
		}, 500);

	}

	@Override
	public void onLoad() {
		int delayTime=500;
		// Both branches leave the delay at 500 ms.
		if(menu_list.size() == totalNum){
			delayTime=500;
		}
		android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			// 延时后执行setOnloadData，再执行loadComplete方法
			@Override
			public void run() {
				setOnloadData();
				showList(menu_list);
				listview.loadComplete();
			}
		}, delayTime);
	}

	/**
	 * 异步刷新列表数据
	 */
	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... integers) {
			// The value read here is not used.
			context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userUUID", "");

			String isRet = null;
			try {
				// The API method comes from getUrlMethodName, the page size and page index come
				// from the task arguments, and type is fixed at 1.
				String uri = "https://api.shop.example/api.ashx?method=" + getUrlMethodName(context)
						+ "&PageSize=" + integers[0]
						+ "&type=1"
						+ "&CurrentPageIndex=" + integers[1]
						+ "&data=null&";
				// get请求
				isRet = HttpManage.httpGet(context, uri, null);
				// The raw reply, or null when the GET returned nothing, goes to the shared reLogin
				// helper, and the helper's return value becomes the task result.
				if(isRet == null){
					isRet =C_BaseActivity.js.reLogin(null,uri,"get",null, null);
				}else{
					isRet =C_BaseActivity.js.reLogin(null,uri,"get",null, new JSONObject(isRet));
				}
			} catch (Exception e) {
				// Any exception returns whatever isRet held at that moment, which may be null, and
				// onPostExecute treats null as an empty result.
				return isRet;
			}
			return isRet;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On an empty result firstLoadData stays true, so only the loading view is closed and
			// the next successful load is still handled as a first load.
			if (StringUtil.isEmpty(result)) {
				isRefreshData = false;
				if(firstLoadData){
					complete();
				}
				return;
			}

			JSONArray lists = null;
			// 变量定义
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
			// 数据格式化
			try {
				// The reply must have a top-level "list" value whose string parses as a JSON
				// array, otherwise the outer catch shows the error toast.
				String list = new JSONObject(result).getString("list");
				lists = new JSONArray(list);
				// 1.json数据数组格式化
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

				// 2.json数据数组复制
				if (lists.length() == 0) {
					// 如果当前页没有数据
					isRefreshData = false;
					// The no-data tip is shown when no list has been built yet or when the list
					// holds fewer than 3 rows.
					if (listview == null) {
						no_data_tip.setVisibility(View.VISIBLE);
					}
                    if(listview != null && listview.getCount() < 3){
						no_data_tip.setVisibility(View.VISIBLE);
					}
					complete();
					return;
				}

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
					// Images and the shop or buyer fields are optional: if any of them fails, the
					// inner catch blanks those five fields and the item is still kept.
					try {
						// 列表获取前3张的图片
						JSONArray imgJSArr = new JSONArray(lists.getJSONObject(i).getString("propImages"));
						// Only the first three images are stored; any further ones are skipped.
						for (int imgIndex = 0; imgIndex < imgJSArr.length(); imgIndex++) {
							if (imgIndex == 0) {
								img1[i] = imgJSArr.getJSONObject(imgIndex).getString("fdDeimImage");
							}
							if (imgIndex == 1) {
								img2[i] = imgJSArr.getJSONObject(imgIndex).getString("fdDeimImage");
							}
							if (imgIndex == 2) {
								img3[i] = imgJSArr.getJSONObject(imgIndex).getString("fdDeimImage");
							}
						}

						// In the supply activity the logo and name come from propShop. Otherwise
						// they come from a nested JSON string stored under the key that
						// getUserTypeName returns.
						if (getActivity() != null &&
								getActivity() instanceof C3_MimeShopItemSupplyActivity) {
							icon[i] = lists.getJSONObject(i).getJSONObject("propShop").getString("fdShopLogo");
							name[i] = lists.getJSONObject(i).getJSONObject("propShop").getString("fdShopName");
						} else {
							icon[i] = new JSONObject(lists.getJSONObject(i).
									getString(getUserTypeName(context)))
									.getString("fdBuyeImage");
							name[i] = new JSONObject(lists.getJSONObject(i).
									getString(getUserTypeName(context)))
									.getString("fdBuyeName");
						}
					} catch (Exception e) {
						icon[i] = "";
						img1[i] = "";
						img2[i] = "";
						img3[i] = "";
						name[i] = "";
					}
					//求购列表中的 内容
					title[i] = lists.getJSONObject(i).getString("fdDemaRemark");
					//fdDemaQuantity数量
					if (lists.getJSONObject(i).getString("fdDemaQuantity") == null
							|| StringUtil.isEmpty(
							lists.getJSONObject(i).getString("fdDemaQuantity")) ||
							lists.getJSONObject(i).getString("fdDemaQuantity").
									equalsIgnoreCase("null")) {
						content[i] = "";
					} else {
						content[i] = lists.getJSONObject(i).getString("fdDemaQuantity")
								+ "\t" + lists.getJSONObject(i).getString("fdDemaUnit");
					}
					time[i] = lists.getJSONObject(i).getString("propCreateAtName");
					reply[i] = lists.getJSONObject(i).getString("propReplyCountV2");
					serviceNum[i] = StringUtil.isEmpty(lists.getJSONObject(i).getString("fdDemaNum")) ? "" : lists.getJSONObject(i).getString("fdDemaNum");
					// A reply count of "0" is replaced by a status label.
					reply[i] = reply[i].trim().equals("0") ? "求购中" : reply[i];
					per_data[i] = lists.getJSONObject(i).toString();
				}
			}catch (Exception e){
				isRefreshData = false;
				MyToast.show(context,"数据加载异常!",Toast.LENGTH_SHORT);
				complete();
				return;
			}
			// 条目总数
			if (firstLoadData) {
				// The total is read only on a first load. If parsing fails, totalNum keeps its
				// previous value.
				try {
					totalNum = Integer.
							parseInt(new JSONObject(new JSONObject(result).
									getString("property")).getString("total_size"));
				} catch (Exception e) {
				}
			}
			// 1.首次加载数据
			// 2.下拉刷新
			// 3.上拉加载
			if (isRefreshData) {
				isRefreshData = false;
				menu_list.removeAll(menu_list);
				addDataToList(icon,name,time,title,content,img1,img2,
						img3,reply,serviceNum,lists,per_data);
				showList(menu_list);
				lastNum = menu_list.size();
				complete();
			} else {// 首次加载
				if(firstLoadData){
					firstLoadData = false;
					menu_list = new ArrayList<Map<String, Object>>();
					addDataToList(icon,name,time,title,content,img1,img2,
							img3,reply,serviceNum,lists,per_data);
					// menu_list is a new object at this point, so the adapter is rebuilt to point
					// at it.
					adapter = null;// 首次加载时重建适配器
					showList(menu_list);
				}else {
					addDataToList(icon,name,time,title,content,img1,img2,
							img3,reply,serviceNum,lists,per_data);
					adapter.notifyDataSetChanged();
					currentPage++;
				}
				lastNum = menu_list.size();
				complete();
			}
		}

		/**
		 * 添加数据到列表
		 * @param icon
		 * @param name
		 * @param time
		 * @param title
		 * @param content
		 * @param img1
		 * @param img2
		 * @param img3
		 * @param reply
		 * @param serviceNum
		 * @param lists
		 * @param per_data
		 */
        private void addDataToList(String[] icon,String[] name,String[] time,
								   String[] title,String[] content,String[] img1,
								   String[] img2,String[] img3,String[] reply,
								   String[] serviceNum,JSONArray lists,String[] per_data){
			// The arrays run parallel to lists, so index i in each array describes item i of
			// lists.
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

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores the paging defaults so that a recreated view starts again from page 1.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}

}
