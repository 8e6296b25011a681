package com.ralralix.origin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.TranslatingUtil;
import com.ralralix.origin.activity.correcting.C_Searching_GoodsActivity;
import com.ralralix.origin.activity.correcting3.C3_FashionInfoActivity_;
import com.ralralix.origin.activity.correcting3.C3_SpecialZoonActivity_;
import com.ralralix.origin.activity.modify.base_activity.ModifyBaseActivity;
import com.ralralix.origin.adapter.HomePopupWindowAdapter;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 首页 tab (index 0 of MainActivityGroup): the header with search and menu, and the home page
 * 1_home.html with the JS bridge.
 */
@EActivity(R.layout.ralralix_home)
public class RalraLixHomeActivity extends ModifyBaseActivity {

	// The screens of the header's menu, in the menu's order
	private static final String[] MENU_NAMES = { "特惠专区", "时尚资讯" };
	private static final Class<?>[] MENU_SCREENS = { C3_SpecialZoonActivity_.class, C3_FashionInfoActivity_.class };

	/**
	 * 0: the tab is chosen again; 545: obj is the tab to show; 546: obj is the screen to open
	 * (MainActivityGroup's push links).
	 */
	private Handler handlerHome = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				shown();
				break;
			case 545:
				sendBraodCast((Integer) msg.obj);
				break;
			case 546:
				startActivity(new Intent(RalraLixHomeActivity.this, (Class<?>) msg.obj));
				break;
			}
			return true;
		}
	});

	@AfterViews
	void load() {
		new BottomNavBar(this);
		// MainActivityGroup starts the tab without a page; ModifyBaseActivity.init reads it from the intent
		getIntent().putExtra("path", Properties.WEB_HOME_URL);
		init(false);
		// the group, not ActivityManage, keeps the tabs
		ActivityManage.getInstance().removeActivity(this);
		DemoApplication.getInstance().setHandlerHome(handlerHome);
		shown();
	}

	private void shown() {
		DemoApplication.getInstance().setMenuIndex(new Integer[] { DemoApplication.getInstance().getMenuIndex()[1], 1 });
	}

	@Click(R.id.right_button)
	void search() {
		Intent it = new Intent(this, C_Searching_GoodsActivity.class);
		it.putExtra("fromWhich", "商品SearchBar");
		it.putExtra("searchValue", ((EditText) findViewById(R.id.edit_note)).getText().toString());
		startActivity(it);
	}

	@Click(R.id.top_left)
	void menu() {
		ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (String name : MENU_NAMES) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", String.valueOf(R.drawable.icon_default_pgg_rect));
			item.put("name", name);
			items.add(item);
		}
		GridView grid = new GridView(this);
		grid.setNumColumns(MENU_NAMES.length);
		grid.setAdapter(new HomePopupWindowAdapter(this, items, new int[] {
				getResources().getDisplayMetrics().widthPixels / MENU_NAMES.length, TranslatingUtil.Dp2Px(this, 72) }));
		final PopupWindow popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				startActivity(new Intent(RalraLixHomeActivity.this, MENU_SCREENS[position]));
			}
		});
		popup.showAsDropDown(findViewById(R.id.top_left));
	}

	/**
	 * Back walks the web history below the home page; other keys, and Back on the home page, are
	 * left to the group (Back twice exits) instead of finishing the tab.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && DemoApplication.getInstance().isInWoGuangPage() && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}
}
