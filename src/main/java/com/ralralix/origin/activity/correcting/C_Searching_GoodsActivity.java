/*
 * Runs a search screen for four categories, goods (商品), shops (商铺), leather (皮革) and hardware
 * (五金), whose label in fromWhich picks both the request and the result adapter. The screen
 * switches between a keyword panel, filled with hot keywords from a Common.Keywords request and up
 * to four recent searches kept in preferences, and a paged result list. Each search resets the
 * paging fields, records the keyword and, after a delay, starts LoadDataAsyncTask, whose reply
 * fromGoods or fromShop merge into menu_list. Paging counters and isForceShow are static, so entry
 * points and onDestroy reset them.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.adapter.MyCollectingShopsAdapter;
import com.ralralix.origin.adapter.Searching_FoundingShopAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 皮革五金搜索
 */
public class C_Searching_GoodsActivity extends C_BaseActivity implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
	/**
	 * Pull-to-refresh result list; this activity is registered as both its refresh and its
	 * load-more listener.
	 */
	private ReFlashListView listview;
	private View searchChoice;
	private TextView searchChoiceText;
	private String fromWhich;
	/**
	 * Category menu popup, rebuilt on each open. An outside tap dismisses it without resetting
	 * state, so onClick checks pop.isShowing() as well.
	 */
	private PopupWindow pop;
	/**
	 * Rows of the current results, one map per item; the result adapters show it and the detail
	 * click reads per_data from it. It stays null until a first page or an empty reply is handled.
	 */
	private ArrayList<Map<String, Object>> menu_list;
	private int state;//0菜单未显示，1菜单已显示
	private ListView menulist;
	private int topBarHeight;
	private View layout;
	/**
	 * Adapter for goods, leather and hardware results; set to null on a first page so showList
	 * binds a new one.
	 */
	private Searching_FoundingShopAdapter adapter;
	private MyCollectingShopsAdapter adapterShop;
	private Context context = this;
	private EditText searchKeyEditext;
	private View searchBt;
	/**
	 * True until a first page is parsed. While true, setData shows the loading indicator and the
	 * parsers read total_size and create a new menu_list instead of appending.
	 */
	private boolean firstLoadData = true;
	/**
	 * Milliseconds waited before a page request is sent and before refresh or load-more runs.
	 */
	public static final int DELAYTIME = 500;
	/**
	 * currentPage and PAGE_ACCOUNT are static, so they are shared by every instance of this
	 * screen; the search paths and onDestroy put them back to 1 and Properties.PAGE_SIZE.
	 */
	private static int currentPage = 1;
	private static int PAGE_ACCOUNT = Properties.PAGE_SIZE;
	/**
	 * Set by setReflashData so the next reply replaces menu_list rather than appending to it.
	 */
	private boolean isRefreshData = false;
	/**
	 * Result count taken from property.total_size of the first page; load-more stops once
	 * menu_list reaches it. A missing value leaves it at 0.
	 */
	private int totalNum = 0;
	private int lastNum = 0;
	/**
	 * Keyword sent as the key parameter; setData also records it in history when it is not empty.
	 */
	private String searchKeyValue = "";
	private View searchContentView;
	private View keyWordRootView;
	/**
	 * Container that receives one TextView chip per hot keyword.
	 */
	private ViewGroup horizantalFallLayout;
	private ImageView last_textline;
	/**
	 * Used both as the preferences file name and as the key under which history is stored: a JSON
	 * array of "keyword,category" strings, newest first, at most four.
	 */
	private static final String HISTROY_WORDS = "HISTROY_WORDS";
	private static final String HISTROY_GOODS = "HISTROY_GOODS";
	private static final String HISTROY_LEATHER = "HISTROY_LEATHER";
	private static final String HISTROY_METAL = "HISTROY_METAL";
	private static final String HISTROY_SHOP = "HISTROY_SHOP";
	private static final String[] HISTORY_STRING_NAME = { HISTROY_GOODS, HISTROY_LEATHER, HISTROY_METAL, HISTROY_SHOP };
	/**
	 * History list adapter built by searchForKeyWord; the text watcher builds its own local
	 * adapter instead of replacing this field.
	 */
	SimpleAdapter adapter_;
	private ListView historyList;
	/**
	 * Set just before the field is filled in code, so the text watcher shows the results view for
	 * that one change instead of the keyword panel; the watcher then clears it.
	 */
	private static boolean isForceShow = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.correcting_home_search_goods);
		// The launching intent must carry extras with fromWhich, one of the four category labels,
		// optionally followed by the suffix "SearchBar".
		fromWhich = getIntent().getExtras().getString("fromWhich");

		// category and searchValue are optional; a failure reading them leaves both empty.
		try {
			category = getIntent().getExtras().getString("category", "");
			searchValueFromCate = getIntent().getExtras().getString("searchValue", "");
		} catch (Exception e) {
		}

		initViews();
		initEvents();

		// The paging fields are static and may hold values from an earlier instance, so they are
		// reset before any request.
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;

		// With a category or search value passed in, the search runs at once with the suffix
		// stripped. searchBtClick runs before isComeFromCate is set, so this first request still
		// carries category; the next button search clears it.
		if (!StringUtil.isEmpty(category) || !StringUtil.isEmpty(searchValueFromCate)) {
			fromWhich = fromWhich.replace("SearchBar", "");
			searchChoiceText.setText(fromWhich);
			searchKeyEditext.setText(searchValueFromCate);
			Utils.EditTextCursorMoveToEnd(searchKeyEditext);
			Utils.closeInputMethodWindows(this);
			searchBtClick();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			isComeFromCate = true;
		} else {
			searchKeyValue = "";
			// Launched from a search bar, the keyword panel is filled by fetching hot keywords.
			// Otherwise the results view is shown and a search with an empty key is sent.
			if (fromWhich.indexOf("SearchBar") != -1) {
				fromWhich = fromWhich.replace("SearchBar", "");
				searchChoiceText.setText(fromWhich);
				new GetKeyWordAsyncTast().execute();
			} else {
				// 一进来虚拟键盘不出现
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				this.hiddenSearchedContent(false);
				setData();
			}
		}
	}

	/**
	 * Resets paging and sends an empty-key search for the current category.
	 */
	private void searchForNormal() {
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		searchKeyValue = "";
		setData();
	}

	/**
	 * Reads or writes the history string under key HISTROY_WORDS in the preferences file named by
	 * sharedPreferencesName. With isCommit false it returns the stored string or defaultStr; with
	 * isCommit true it writes commitStr, or commitDefaultStr when commitStr is empty, and returns
	 * an empty string. Writing null, as the clear row does, removes the key, so the next read
	 * returns the default.
	 */
	private String recodeWordsToPreference(String sharedPreferencesName, final String[] stringName, String defaultStr, boolean isCommit, String commitStr, String commitDefaultStr) {
		String historyWords = "";

		if (isCommit == false) {
			historyWords = getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getString(HISTROY_WORDS, defaultStr);
		} else {
			getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit().putString(HISTROY_WORDS, !StringUtil.isEmpty(commitStr) ? commitStr : commitDefaultStr).commit();
		}

		return historyWords;
	}

	/**
	 * Switches to the keyword panel and fills it with the history list from preferences and one
	 * tappable chip per hot keyword. It runs for each keyword response that matches the current
	 * category, so the chips are removed and rebuilt each time.
	 */
	private void searchForKeyWord(String[] keyWord) {
		this.hiddenSearchedContent(true);

		final List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

		String historyWords = this.recodeWordsToPreference(HISTROY_WORDS, HISTORY_STRING_NAME, null, false, null, null);

		if (!StringUtil.isEmpty(historyWords)) {
			try {
				// Each entry is split at its last comma, so "belt,商品" gives text "belt" and
				// fromWhich "商品", and a keyword may itself contain commas. A clear-all row follows
				// the last entry; a JSON error keeps the rows built so far.
				JSONArray words = new JSONArray(historyWords);
				for (int i = 0; i < words.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("image", R.drawable.icon_61);
					String keyWord_ = words.get(i).toString();

					int separator = keyWord_.lastIndexOf(",");
					item.put("text", keyWord_.substring(0, separator));
					item.put("fromWhich", keyWord_.substring(separator + 1));
					mData.add(item);

					if (i == words.length() - 1) {
						Map<String, Object> itemClear = new HashMap<String, Object>();
						itemClear.put("image", R.drawable.icon_x);
						itemClear.put("text", "清除所有搜索记录");
						mData.add(itemClear);
					}
				}
			} catch (JSONException e) {
			}
		}
		// The divider line is shown only when at least one history row exists.
		if (mData.size() == 0) {
			last_textline.setVisibility(View.GONE);
		} else {
			last_textline.setVisibility(View.VISIBLE);
		}
		adapter_ = new SimpleAdapter(this, mData, R.layout.correcting_pgg_searching_keyword_his_item, new String[] { "image", "text" }, new int[] { R.id.image, R.id.text });
		historyList.setAdapter(adapter_);
		adapter_.notifyDataSetChanged();
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clear-all row is the last row, so only the final position clears history and
				// empties the list.
				if (position == parent.getCount() - 1) {
					recodeWordsToPreference(HISTROY_WORDS, HISTORY_STRING_NAME, null, true, null, null);
					historyList.setAdapter(null);
					last_textline.setVisibility(View.GONE);
				} else {
					hiddenSearchedContent(false);
					// Set before setText so the watcher shows the results for this change rather
					// than the keyword panel; because fromWhich is assigned first, the watcher
					// also relabels the chooser with it and empties menu_list.
					isForceShow = true;
					// Read from the list on show: clearing the field puts a newer history in it.
					fromWhich = ((Map<?, ?>) parent.getItemAtPosition(position)).get("fromWhich").toString();
					searchKeyValue = ((TextView) view.findViewById(R.id.text)).getText().toString();
					searchKeyEditext.setText(searchKeyValue);
					Utils.EditTextCursorMoveToEnd(searchKeyEditext);
					Utils.closeInputMethodWindows(C_Searching_GoodsActivity.this);
					currentPage = 1;
					PAGE_ACCOUNT = Properties.PAGE_SIZE;
					firstLoadData = true;
					isRefreshData = false;
					totalNum = 0;
					lastNum = 0;
					// setData records this keyword with its category, moving it to the front of
					// history.
					setData();
				}
			}
		});

		// Four colour pairs: the random index picked for each chip is stored as its tag so its
		// pressed and normal backgrounds stay matched.
		final int[] keyWordBg = new int[] { R.drawable.searching_keyword_border_blue, R.drawable.searching_keyword_border_deepblue, R.drawable.searching_keyword_border_red, R.drawable.searching_keyword_border_orange };
		final int[] keyWordBgPressed = new int[] { R.drawable.searching_keyword_border_blue_pressed, R.drawable.searching_keyword_border_deepblue_pressed, R.drawable.searching_keyword_border_red_pressed, R.drawable.searching_keyword_border_orange_pressed };

		// Adds the text watcher on the first call only.
		this.onTextChangedAdapter();

		horizantalFallLayout.removeAllViews();
		for (int i = 0; i < keyWord.length; i++) {
			final TextView keyWordView = new TextView(this);
			ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			keyWordView.setLayoutParams(vl);

			int bgIndex = (new Random()).nextInt(4);

			keyWordView.setBackgroundResource(keyWordBg[bgIndex]);
			keyWordView.setTag(bgIndex);

			keyWordView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down shows the pressed colour; up restores it and searches for the chip
					// text. Returning true consumes every event, so the chip gets no click
					// handling.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(keyWordBgPressed[(Integer) v.getTag()]);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						searchContentView.setVisibility(View.VISIBLE);
						keyWordRootView.setVisibility(View.GONE);
						v.setBackgroundResource(keyWordBg[(Integer) v.getTag()]);
						searchKeyValue = ((TextView) v).getText() + "";

						// Set before setText so the watcher keeps the results shown; setText also
						// triggers the watcher's reset of paging and menu_list.
						isForceShow = true;

						searchKeyEditext.setText(searchKeyValue);
						Utils.EditTextCursorMoveToEnd(searchKeyEditext);
						Utils.closeInputMethodWindows(C_Searching_GoodsActivity.this);
						currentPage = 1;
						PAGE_ACCOUNT = Properties.PAGE_SIZE;
						firstLoadData = true;
						isRefreshData = false;
						totalNum = 0;
						lastNum = 0;

						// Read back from the field after setText, where it holds the chip text.
						searchKeyValue = searchKeyEditext.getText().toString();

						setData();

					}
					return true;
				}
			});

			keyWordView.setPadding(20, 20, 20, 20);
			keyWordView.setTextColor(Color.parseColor("#FFFFFF"));
			keyWordView.setTextSize(13f);
			keyWordView.setText(keyWord[i]);

			horizantalFallLayout.addView(keyWordView);
		}
	}

	/**
	 * Guards against a second watcher, since searchForKeyWord runs on every matching keyword
	 * response.
	 */
	private boolean isTextWatcherAdded = false;

	/**
	 * Watches the search field. Emptying it shows the keyword panel with a rebuilt history list,
	 * and the click listener set in searchForKeyWord stays on that list. Any other change empties
	 * menu_list and resets paging but sends no request: a search starts only from the button, a
	 * chip or a history row.
	 */
	private void onTextChangedAdapter() {
		if (isTextWatcherAdded) {
			return;
		}
		isTextWatcherAdded = true;
		this.searchKeyEditext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s == null ? "" : s.toString();

				if (str.length() == 0) {
					C_Searching_GoodsActivity.this.hiddenSearchedContent(true);

					final List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

					String historyWords = C_Searching_GoodsActivity.this.recodeWordsToPreference(HISTROY_WORDS, HISTORY_STRING_NAME, null, false, null, null);

					if (!StringUtil.isEmpty(historyWords)) {
						try {
							JSONArray words = new JSONArray(historyWords);
							for (int i = 0; i < words.length(); i++) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("image", R.drawable.icon_61);
								String keyWord_ = words.get(i).toString();

								int separator = keyWord_.lastIndexOf(",");
								item.put("text", keyWord_.substring(0, separator));
								item.put("fromWhich", keyWord_.substring(separator + 1));
								mData.add(item);

								if (i == words.length() - 1) {
									Map<String, Object> itemClear = new HashMap<String, Object>();
									itemClear.put("image", R.drawable.icon_x);
									itemClear.put("text", "清除所有搜索记录");
									mData.add(itemClear);
								}
							}
						} catch (JSONException e) {
						}
					}

					SimpleAdapter adapter_ = new SimpleAdapter(C_Searching_GoodsActivity.this, mData, R.layout.correcting_pgg_searching_keyword_his_item, new String[] { "image", "text" }, new int[] { R.id.image, R.id.text });
					historyList.setAdapter(adapter_);
				} else {
					// Typing hides the results; a fill in code with isForceShow set shows them
					// once and clears the flag.
					if (!C_Searching_GoodsActivity.isForceShow) {
						C_Searching_GoodsActivity.this.hiddenSearchedContent(true);
					} else {
						C_Searching_GoodsActivity.this.hiddenSearchedContent(false);
						isForceShow = false;
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					if (adapterShop != null) {
						adapterShop.notifyDataSetChanged();
					}

					if (menu_list != null) {
						menu_list.removeAll(menu_list);
					}

					searchChoiceText.setText(fromWhich);

					no_data_tip.setVisibility(View.GONE);
					currentPage = 1;
					PAGE_ACCOUNT = Properties.PAGE_SIZE;
					firstLoadData = true;
					isRefreshData = false;
					totalNum = 0;
					lastNum = 0;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Passing true shows the keyword panel and hides the results view; false does the reverse.
	 */
	private void hiddenSearchedContent(boolean isHidden) {
		if (isHidden) {
			searchContentView.setVisibility(View.GONE);
			keyWordRootView.setVisibility(View.VISIBLE);
		} else {
			searchContentView.setVisibility(View.VISIBLE);
			keyWordRootView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean toGoBack(View view) {
		Utils.closeInputMethodWindows(this);
		return super.toGoBack(view);
	}

	/**
	 * Binds the views and registers this activity for refresh and load-more. fromWhich may still
	 * carry the SearchBar suffix here; onCreate relabels the chooser after stripping it.
	 */
	private void initViews() {
		searchKeyEditext = (EditText) findViewById(R.id.search_key);
		searchBt = findViewById(R.id.search_bt);
		searchChoice = findViewById(R.id.search_choice);
		searchChoiceText = (TextView) findViewById(R.id.search_choice_text);

		searchChoiceText.setText(fromWhich);

		no_data_tip = findViewById(R.id.no_data_tip);
		no_data_tip.setVisibility(View.GONE);

		searchContentView = findViewById(R.id.searchContentView);
		keyWordRootView = findViewById(R.id.correcting_pgg_searching_keyword);
		horizantalFallLayout = (ViewGroup) findViewById(R.id.horizantalFallLayout);
		historyList = (ListView) findViewById(R.id.historyList);
		last_textline = (ImageView) findViewById(R.id.last_textline);
		listview = (ReFlashListView) findViewById(R.id.listview);
		listview.setReflashListener(this);
		listview.setILoadListener(this);
	}

	private void initEvents() {
		// Both the search button and the category chooser are routed to onClick.
		searchBt.setOnClickListener(this);
		searchChoice.setOnClickListener(this);

		// Each touch event on the field, not only a tap, starts a keyword request; returning false
		// lets the field keep its normal focus and cursor handling.
		searchKeyEditext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				new GetKeyWordAsyncTast().execute();
				return false;
			}
		});
	}

	/**
	 * Applies a newly chosen category: refreshes adapters, empties results, relabels the chooser,
	 * resets paging and the keyword, then fetches hot keywords for that category. Clearing the
	 * field fires the watcher's empty branch once the watcher exists, which shows the keyword
	 * panel with history.
	 */
	private void setReLogin() {

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (adapterShop != null) {
			adapterShop.notifyDataSetChanged();
		}

		if (menu_list != null) {
			menu_list.removeAll(menu_list);
		}

		searchChoiceText.setText(fromWhich);

		no_data_tip.setVisibility(View.GONE);
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		searchKeyValue = "";
		searchKeyEditext.setText(searchKeyValue);

		new GetKeyWordAsyncTast().execute();
	}

	/**
	 * True after a launch that passed a category or search value.
	 */
	boolean isComeFromCate = false;

	/**
	 * Searches the field text from page 1. After a launch from a category, the passed category and
	 * value are cleared first, so only the launch search is filtered by category.
	 */
	private void searchBtClick() {
		if (isComeFromCate) {
			category = "";
			searchValueFromCate = "";
		}
		hiddenSearchedContent(false);
		Utils.closeInputMethodWindows(C_Searching_GoodsActivity.this);
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
		firstLoadData = true;
		isRefreshData = false;
		totalNum = 0;
		lastNum = 0;
		searchKeyValue = searchKeyEditext.getText().toString();
		setData();
	}

	/**
	 * Handles the search button and the category chooser popup.
	 */
	@Override
	public void onClick(View v) {
		if (v == searchBt) {
			searchBtClick();
		} else if (searchChoice == v) {
			// state alone is not enough, since an outside tap dismisses the popup and leaves state
			// at 1; a dismissed popup is rebuilt.
			if (state == 1 && pop.isShowing()) {
				state = 0;
				pop.dismiss();
			} else {
				topBarHeight = findViewById(R.id.topbanner).getLayoutParams().height;

				// 数据处理
				DisplayMetrics mDisplayMetrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
				int W = mDisplayMetrics.widthPixels;
				int H = mDisplayMetrics.heightPixels;

				int[] is = { W / 2, (H / 2 - topBarHeight) / 7 - 1 };
				// 设置menulist
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				layout = getLayoutInflater().inflate(R.layout.correcting_pgg_pop_menu_layout, null);

				// Menu order must match the positions handled by the item listener below: 0 goods,
				// 1 shops, 2 leather, 3 hardware.
				Map<String, String> map = new HashMap<String, String>();
				map.put("menuItemName", "商品");
				list.add(map);

				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("menuItemName", "商铺");
				list.add(map1);

				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("menuItemName", "皮革");
				list.add(map2);

				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("menuItemName", "五金");
				list.add(map3);

				PopAdapter listAdapter = new PopAdapter(context, list, R.layout.correcting_pgg_searching_menu_item, new String[] { "menuItemName" }, new int[] { R.id.menuitem });

				menulist = (ListView) layout.findViewById(R.id.menulist);
				menulist.setDivider(new ColorDrawable(Color.parseColor("#ffffff")));
				menulist.setDividerHeight(1);
				menulist.setAdapter(listAdapter);

				// 计算popwindow高度
				LinearLayout viewR = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.correcting_pgg_searching_menu_item, null);

				int textHeight = viewR.findViewById(R.id.menuitem).getLayoutParams().height;
				// Full screen width, and four rows of the item's layout height plus 5 pixels tall:
				// rows of 100 px give 4 × 100 + 5 = 405 px.
				pop = new PopupWindow(layout, W, list.size() * textHeight + 5);

				ColorDrawable cd = new ColorDrawable(0);
				pop.setBackgroundDrawable(cd);
				pop.update();

				pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				pop.setTouchable(true);
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);

				// The x offset is half the top bar height plus half the chooser height: 96 and 60
				// px give 48 + 30 = 78 px.
				pop.showAsDropDown(findViewById(R.id.search_choice), topBarHeight / 2 + findViewById(R.id.search_choice).getHeight() / 2, 0);

				state = 1;

				// 点击弹窗外部时关闭弹窗
				pop.setTouchInterceptor(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							pop.dismiss();
							return true;
						}
						return false;
					}
				});

				menulist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// Each choice sets fromWhich before setReLogin, so the label and the
						// keyword request use the new category.
						switch (arg2) {
						case 0:
							fromWhich = "商品";
							setReLogin();
							break;
						case 1:
							fromWhich = "商铺";
							setReLogin();
							break;
						case 2:
							fromWhich = "皮革";
							setReLogin();
							break;
						case 3:
							fromWhich = "五金";
							setReLogin();
							break;
						}
						pop.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Binds or updates the adapter for the current category: goods, leather and hardware share
	 * Searching_FoundingShopAdapter, shops use MyCollectingShopsAdapter. An existing adapter gets
	 * the list through onDateChange; a new one is created only when its field is null. A new item
	 * click listener is set on every call, and shop rows open nothing.
	 */
	private void showList(ArrayList<Map<String, Object>> menu_list) {
		switch (fromWhich) {
		case "商品":
		case "皮革":
		case "五金":
			if (adapter == null) {
				adapter = new Searching_FoundingShopAdapter(context, menu_list);
				listview.setAdapter(adapter);
			} else {
				adapter.onDateChange(menu_list);
			}
			break;
		case "商铺":
			if (adapterShop == null) {
				adapterShop = new MyCollectingShopsAdapter(context, menu_list);
				listview.setAdapter(adapterShop);
			} else {
				adapterShop.onDateChange(menu_list);
			}
			break;
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (fromWhich) {
				case "商品":
				case "皮革":
				case "五金":
					try {
						Intent it = new Intent(context, C_GoodsDetailActivity_.class);
						// Row id r shows entries 2r and 2r+1 of menu_list; a tap beside the cells
						// opens the row's first. Any failure opening the detail is ignored.
						String per_data = C_Searching_GoodsActivity.this.menu_list.get((int) id * 2).get("per_data").toString();
						it.putExtra("per_data", per_data);
						context.startActivity(it);
					} catch (Exception e) {
					}
					break;

				case "商铺":
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Moves an entry to the front of history, dropping an equal older entry and keeping at most
	 * four. The stored array, newest first, is reversed, the match is blanked, the new entry is
	 * appended, and the list is read back from the end skipping blanks. Example: stored
	 * ["b,商品","a,商品"] and new "a,商品" give revert ["a,商品","b,商品"], list ["","b,商品","a,商品"], stored
	 * ["a,商品","b,商品"]. A JSON error leaves history unchanged.
	 */
	private void recordKeyWord(String searchKeyValue) {
		if (!StringUtil.isEmpty(searchKeyValue)) {
			String keyWords = this.recodeWordsToPreference(HISTROY_WORDS, HISTORY_STRING_NAME, null, false, null, null);

			if (!StringUtil.isEmpty(keyWords)) {
				try {
					JSONArray keyWordJson = new JSONArray(keyWords);
					String[] revert = new String[keyWordJson.length()];

					for (int i = keyWordJson.length() - 1; i >= 0; i--) {
						revert[keyWordJson.length() - 1 - i] = keyWordJson.get(i).toString();
					}

					String[] list = null;
					list = new String[revert.length + 1];

					for (int i = 0; i < revert.length; i++) {
						String word = revert[i];
						// Matching is on the whole "keyword,category" string, so the same keyword
						// in another category is kept as a separate entry.
						if (word.trim().equals(searchKeyValue)) {
							word = "";
						}
						list[i] = word;
					}

					list[revert.length] = searchKeyValue;

					JSONArray newJsonArr = new JSONArray();
					int count = 0;
					for (int i = list.length - 1; i >= 0; i--) {
						if (count < 4) {
							if (!StringUtil.isEmpty(list[i])) {
								newJsonArr.put(list[i]);
								count++;
							}
						} else {
							break;
						}
					}

					this.recodeWordsToPreference(HISTROY_WORDS, HISTORY_STRING_NAME, null, true, newJsonArr.toString(), null);
				} catch (JSONException e) {
				}
			} else {
				JSONArray keyWordJson = new JSONArray();
				keyWordJson.put(searchKeyValue);
				this.recodeWordsToPreference(HISTROY_WORDS, HISTORY_STRING_NAME, null, true, keyWordJson.toString(), null);
			}
		}
	}

	// 请求网络数据
	private void setData() {
		// The keyword is stored together with the category as "key,category". The history parser
		// splits on the last comma to restore both.
		last_textline.setVisibility(View.VISIBLE);

		if (!StringUtil.isEmpty(searchKeyValue)) {
			this.recordKeyWord(searchKeyValue + "," + fromWhich);
		}

		// The loading indicator shows only for a first page. The request is sent after DELAYTIME
		// through a Handler and always asks for page 1 with PAGE_ACCOUNT rows; searchKeyValue and
		// fromWhich are read when the message is handled, so changes within the delay apply.
		if (firstLoadData) {
			loading();
		}
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				new LoadDataAsyncTask().execute(searchKeyValue, PAGE_ACCOUNT + "", "1");

				return false;
			}
		});
		handler.sendEmptyMessageDelayed(100, DELAYTIME);
	}

	/**
	 * Refresh reloads every shown row in one request: page 1 with a page size equal to the row
	 * count, so 30 loaded rows ask for PageSize=30. With no list yet it only creates an empty one
	 * and sends nothing.
	 */
	private void setReflashData() {
		if (menu_list == null) {
			menu_list = new ArrayList<Map<String, Object>>();
			return;
		}
		isRefreshData = true;
		new LoadDataAsyncTask().execute(searchKeyValue, menu_list.size() + "", "1");
	}

	/**
	 * Works out the last loaded page from the row count and asks for the page after it. With
	 * PAGE_ACCOUNT 10, 20 rows give num 2, mod 0, currentPage 2 and a request for page 3; 5 rows
	 * give num 0, so nothing is sent. Nothing is sent either once the row count equals totalNum.
	 */
	private void setOnloadData() {
		int num = menu_list.size() / PAGE_ACCOUNT;
		int mod = menu_list.size() % PAGE_ACCOUNT;
		currentPage = mod == 0 ? num : ((num)) + 1;
		if (num != 0 && menu_list.size() != totalNum) {
			new LoadDataAsyncTask().execute(searchKeyValue, PAGE_ACCOUNT + "", (currentPage + 1) + "");
		}
	}

	/**
	 * After DELAYTIME starts the refresh request, re-shows the current rows and ends the refresh
	 * animation; the reloaded rows arrive later through the parser, which calls showList again.
	 */
	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setReflashData();
				showList(menu_list);
				listview.reflashComplete();
			}
		}, DELAYTIME);
	}

	/**
	 * menu_list must be non-null here. After the delay it starts the next-page request and ends
	 * the load-more footer; appended rows appear when the reply is parsed.
	 */
	@Override
	public void onLoad() {
		int delayTime = DELAYTIME;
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

	/**
	 * Closes the loading indicator and puts the static paging fields back for the next instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		complete();
		currentPage = 1;
		PAGE_ACCOUNT = Properties.PAGE_SIZE;
	}

	/**
	 * Category filter passed in on launch; only goods requests send it.
	 */
	private String category = "";
	private String searchValueFromCate = "";

	// 商品请求返回
	private void fromGoods(String result) {
		// An empty reply only closes the first-page loading indicator and leaves menu_list as it
		// is.
		if (StringUtil.isEmpty(result)) {
			if (firstLoadData) {
				complete();
			}
		} else {
			JSONArray lists;
			String[] title, icon, shopName, shopFloor, shopPosition, per_data;
			try {
				// list is parsed as a JSON array of items. A missing fdProdImage becomes an empty
				// icon; any other key read below that is missing, including ShopName, abandons the
				// whole page with a toast.
				String list = new JSONObject(result).getString("list");
				lists = new JSONArray(list);

				title = new String[lists.length()];
				icon = new String[lists.length()];
				shopName = new String[lists.length()];
				shopFloor = new String[lists.length()];
				shopPosition = new String[lists.length()];
				per_data = new String[lists.length()];

				// An empty page resets paging through setNoDataToShow and shows the no-data tip
				// when the list view has fewer than three rows.
				if (lists.length() == 0) {
					if (firstLoadData) {
						complete();
					}
					setNoDataToShow();
					if (listview == null) {
						no_data_tip.setVisibility(View.VISIBLE);
					}

					if (listview != null && listview.getCount() < 3) {
						no_data_tip.setVisibility(View.VISIBLE);
					}
					return;
				}

				for (int i = 0; i < lists.length(); i++) {
					JSONObject per = lists.getJSONObject(i);
					try {
						icon[i] = per.getString("fdProdImage");
					} catch (Exception e) {
						icon[i] = "";
					}

					String s = per.getString("ShopName") + "\t";
					title[i] = per.getString("fdProdName");

					shopName[i] = per.getString("fdShopName");
					shopFloor[i] = per.getString("fdShopLevel");
					shopPosition[i] = per.getString("fdShopNum");
					per_data[i] = per.toString();
				}

			} catch (Exception e) {
				MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
				if (firstLoadData) {
					complete();
				}
				return;
			}

			// total_size is read only while firstLoadData is still true; on failure totalNum keeps
			// its earlier value.
			if (firstLoadData) {
				try {
					JSONObject propertyObj = new JSONObject(new JSONObject(result).getString("property"));
					totalNum = propertyObj.getInt("total_size");
				} catch (Exception e) {
				}
			}

			// Three merges: a refresh replaces all rows; a first page creates a new list and a new
			// adapter; a later page appends, notifies the existing adapter and advances
			// currentPage.
			if (isRefreshData) {
				isRefreshData = false;
				menu_list.removeAll(menu_list);
				addDataToListFromGoods(icon, title, shopName, shopFloor, shopPosition, lists, per_data);
				showList(menu_list);
				lastNum = menu_list.size();
			} else {
				if (firstLoadData) {
					firstLoadData = false;
					menu_list = new ArrayList<Map<String, Object>>();
					addDataToListFromGoods(icon, title, shopName, shopFloor, shopPosition, lists, per_data);
					// Dropping the old adapter makes showList create and bind a new one over the
					// new list.
					adapter = null;
					showList(menu_list);
					complete();
				} else {
					addDataToListFromGoods(icon, title, shopName, shopFloor, shopPosition, lists, per_data);
					adapter.notifyDataSetChanged();

					currentPage++;
				}

				lastNum = menu_list.size();
				complete();
			}
		}
	}

	/**
	 * Appends one row per item in parse order; each array must hold at least lists.length()
	 * entries. per_data keeps the item's full JSON for the detail screen.
	 */
	private void addDataToListFromGoods(String[] icon, String[] title, String[] shopName, String[] shopFloor, String[] shopPosition, JSONArray lists, String[] per_data) {
		for (int i = 0; i < lists.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("iconUri", icon[i]);
			map.put("desc", title[i]);
			map.put("shopName", shopName[i]);
			map.put("shopFloor", shopFloor[i]);
			map.put("shopPosition", shopPosition[i]);
			map.put("per_data", per_data[i]);

			menu_list.add(map);

		}
	}

	// 商铺请求返回
	private void fromShop(String result) {
		// Same flow as fromGoods for shop replies. A missing fdShopImage or fdShopNum blanks both
		// fields of that item, while a missing fdShopName abandons the page.
		if (StringUtil.isEmpty(result)) {
			if (firstLoadData) {
				complete();
			}
		} else {
			JSONArray lists;
			String[] icon, position, name, per_data;
			try {

				String list = new JSONObject(result).getString("list");
				lists = new JSONArray(list);

				icon = new String[lists.length()];
				position = new String[lists.length()];
				name = new String[lists.length()];
				per_data = new String[lists.length()];

				if (lists.length() == 0) {
					if (firstLoadData) {
						complete();
					}
					setNoDataToShow();
					if (listview != null && listview.getCount() < 3) {
						no_data_tip.setVisibility(View.VISIBLE);
					}
					return;
				}

				for (int i = 0; i < lists.length(); i++) {
					try {
						icon[i] = lists.getJSONObject(i).getString("fdShopImage");
						position[i] = lists.getJSONObject(i).getString("fdShopNum");
					} catch (Exception e) {
						icon[i] = "";
						position[i] = "";
					}
					name[i] = lists.getJSONObject(i).getString("fdShopName");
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
					JSONObject propertyObj = new JSONObject(new JSONObject(result).getString("property"));
					// total_size is read as a string and parsed here, so a non-numeric value
					// leaves totalNum unchanged.
					totalNum = Integer.parseInt(propertyObj.getString("total_size"));

				} catch (Exception e) {
				}
			}

			if (isRefreshData) {
				isRefreshData = false;
				menu_list.removeAll(menu_list);
				addDataToListFromShop(icon, name, position, lists, per_data);
				showList(menu_list);
				lastNum = menu_list.size();
			} else {
				if (firstLoadData) {
					firstLoadData = false;
					menu_list = new ArrayList<Map<String, Object>>();
					addDataToListFromShop(icon, name, position, lists, per_data);
					adapterShop = null;
					showList(menu_list);
					complete();
				} else {
					addDataToListFromShop(icon, name, position, lists, per_data);
					adapterShop.notifyDataSetChanged();
					currentPage++;
				}
				lastNum = menu_list.size();
				complete();
			}
		}
	}

	/**
	 * Shop rows use the keys icon, name and position instead of the goods keys.
	 */
	private void addDataToListFromShop(String[] icon, String[] name, String[] position, JSONArray lists, String[] per_data) {
		for (int i = 0; i < lists.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", icon[i]);
			map.put("name", name[i]);
			map.put("position", position[i]);
			map.put("per_data", per_data[i]);

			menu_list.add(map);

		}
	}

	// 没有数据时
	private void setNoDataToShow() {
		// Empties the results, resets paging so the next search starts as a first page, binds an
		// adapter through showList and shows the tip. The list view is hidden during the update
		// and shown again after; any exception is ignored.
		try {
			no_data_tip.setVisibility(View.GONE);
			if (listview != null)
				listview.setVisibility(View.GONE);
			if (menu_list == null) {
				menu_list = new ArrayList<Map<String, Object>>();
			}
			if (!menu_list.isEmpty()) {
				menu_list.removeAll(menu_list);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (adapterShop != null) {
				adapterShop.notifyDataSetChanged();
			}

			currentPage = 1;
			PAGE_ACCOUNT = Properties.PAGE_SIZE;
			firstLoadData = true;
			isRefreshData = false;
			totalNum = 0;
			lastNum = 0;
			showList(menu_list);

			no_data_tip.setVisibility(View.VISIBLE);
			if (listview != null)
				listview.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

	}

	/**
	 * SimpleAdapter that gives every row btn_pop_selector as background in each getView call, so
	 * recycled rows keep it too.
	 */
	class PopAdapter extends SimpleAdapter {
		public PopAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			v.setBackgroundResource(R.drawable.btn_pop_selector);

			return v;
		}
	}

	/**
	 * Sends one search page request and routes the reply by category. Its parameters are key, page
	 * size and page index, in that order.
	 */
	private class LoadDataAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Captured when the task is created; doInBackground builds the request from it and
		 * onPostExecute compares it with the current fromWhich.
		 */
		private final String requestFromWhich = fromWhich;

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A reply is dropped when the category has changed since the request was sent, so it
			// is never parsed as another category. When no network is reported, only the loading
			// indicator of a first page is closed.
			if (!requestFromWhich.equals(fromWhich)) {
				complete();
				return;
			}
			// With the network reported available, an empty result is handled as no data;
			// otherwise the reply goes to fromShop for shops and to fromGoods for the other three,
			// with any exception swallowed.
			if (DeviceUtil.isNetworkAvailable(context)) {
				if (StringUtil.isEmpty(result)) {
					C_Searching_GoodsActivity.this.setNoDataToShow();
				} else {
					no_data_tip.setVisibility(View.GONE);
					try {
						switch (fromWhich) {
						case "商品":
							fromGoods(result);
							break;
						case "商铺":
							fromShop(result);
							break;
						case "皮革":
							fromGoods(result);
							break;
						case "五金":
							fromGoods(result);
							break;
						}
					} catch (Exception e) {
					}
				}
			} else if (firstLoadData) {
				complete();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String isRet = null;

			// Each category builds its parameter string: the key is URI-encoded, the goods
			// category filter is appended as it is, and leather and hardware send fixed classify
			// values. A label outside the four sends an empty string.
			String uri = "https://api.mall.example/api.ashx";
			StringBuilder uriParams = new StringBuilder();
			// 商品分4类
			// 0商品
			// 1商铺
			// 2来自皮革城
			// 3来自五金城
			switch (requestFromWhich) {
			case "商品":
				uriParams.append("classify=");
				uriParams.append("&method=Product.Search");
				uriParams.append("&key=" + Uri.encode(params[0]));
				uriParams.append("&type=");
				if (!StringUtil.isEmpty(category)) {
					uriParams.append("&category=" + category);
				}
				uriParams.append("&CurrentPageIndex=" + params[2] + "&" + "PageSize=" + params[1]);
				break;
			case "商铺":
				uriParams.append("method=Store.Search");
				uriParams.append("&key=" + Uri.encode(params[0]));
				uriParams.append("&CurrentPageIndex=" + params[2] + "&" + "PageSize=" + params[1]);
				break;
			case "皮革":
				uriParams.append("classify=11");
				uriParams.append("&method=Product.Search");
				uriParams.append("&key=" + Uri.encode(params[0]));
				uriParams.append("&type=");
				uriParams.append("&CurrentPageIndex=" + params[2] + "&" + "PageSize=" + params[1]);
				break;
			case "五金":
				uriParams.append("classify=12");
				uriParams.append("&method=Product.Search");
				uriParams.append("&key=" + Uri.encode(params[0]));
				uriParams.append("&type=");
				uriParams.append("&CurrentPageIndex=" + params[2] + "&" + "PageSize=" + params[1]);
				break;
			}
			try {
				// The POST reply, parsed as JSON, or null when none came, is passed to js.reLogin
				// with the same request, and its return becomes the result. An exception keeps the
				// last value assigned to isRet.
				isRet = HttpManage.httpPost(context, uri, uriParams.toString(), null);

				if (isRet == null) {
					C_Searching_GoodsActivity activity = (C_Searching_GoodsActivity) context;
					isRet = js.reLogin(null, uri, "post", uriParams.toString(), null);
				} else {
					C_Searching_GoodsActivity activity = (C_Searching_GoodsActivity) context;
					isRet = js.reLogin(null, uri, "post", uriParams.toString(), new JSONObject(isRet));
				}
			} catch (Exception e) {
			}
			return isRet;
		}
	}

	/**
	 * Fetches hot keywords for all locations and fills the panel only from the location matching
	 * the current category.
	 */
	class GetKeyWordAsyncTast extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (context == null) {
				return;
			}

			try {
				JSONObject resultJson = new JSONObject(result);
				int err_code = new JSONObject(resultJson.getString("error")).getInt("err_code");
				// err_code 0 or 1 is accepted; a null or malformed reply ends in the catch and
				// leaves the panel as it is.
				if (err_code == 0 || err_code == 1) {
					JSONArray list = resultJson.getJSONArray("list");

					for (int i = 0; i < list.length(); i++) {
						String location = list.getJSONObject(i).getString("Location");
						String keywords = list.getJSONObject(i).getString("Keywords");
						JSONArray keywordsArr = new JSONArray(keywords);

						// A location with an empty Keywords array is skipped, and later locations
						// in the list are still looked at.
						if (keywordsArr.length() == 0) {
							continue;
						}

						String[] keyWords = new String[keywordsArr.length()];

						for (int j = 0; j < keywordsArr.length(); j++) {
							keyWords[j] = keywordsArr.getString(j);
						}

						// The Goods, Shops, Leather and Hardware locations match the four labels;
						// other locations are ignored.
						switch (fromWhich) {
						case "商品":
							if (location.equals("Goods")) {
								searchForKeyWord(keyWords);
							}
							break;
						case "商铺":
							if (location.equals("Shops")) {
								searchForKeyWord(keyWords);
							}
							break;
						case "皮革":
							if (location.equals("Leather")) {
								searchForKeyWord(keyWords);
							}
							break;
						case "五金":
							if (location.equals("Hardware")) {
								searchForKeyWord(keyWords);
							}
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String isRet = null;
			try {
				String uri = "https://api.mall.example/api.ashx?method=Common.Keywords";
				isRet = HttpManage.httpGet(context, uri, null);
				// The reply goes through the same js.reLogin pass as the search request, here with
				// GET and no parameters.
				if (isRet == null) {
					isRet = js.reLogin(null, uri, "get", null, null);
				} else {
					isRet = js.reLogin(null, uri, "get", null, new JSONObject(isRet));
				}
			} catch (Exception e) {
			}

			return isRet;
		}
	}
}
