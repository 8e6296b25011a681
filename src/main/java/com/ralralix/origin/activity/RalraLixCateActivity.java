package com.ralralix.origin.activity;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.cate.fragment.FragmentCateItem;
import com.ralralix.origin.activity.correcting3.cate.menu.MenuAdapter;
import com.ralralix.origin.domain.AdvertiseClickHelper;
import com.ralralix.origin.domain.CategoryFirst;
import com.ralralix.origin.domain.CategorySecond;
import com.ralralix.origin.domain.CategoryThird;
import com.ralralix.origin.domain.HttpGetAsyncTask;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类 tab (index 1 of MainActivityGroup): the first and second level categories on the left, the
 * chosen second level's tiles and the category ads on the right (FragmentCateItem).
 */
@EActivity(R.layout.ralralix_cate)
public class RalraLixCateActivity extends C_BaseActivity implements HttpGetAsyncTask.PostExcuteActionListern {

	@ViewById
	ListView cateMenu;

	private List<CategoryFirst> firstList;
	private FragmentCateItem cateItem;

	/**
	 * 1: the tab is chosen again.
	 */
	private Handler handlerCate = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				shown();
			}
			return true;
		}
	});

	@AfterViews
	void load() {
		new BottomNavBar(this);
		// the group, not ActivityManage, keeps the tabs
		ActivityManage.getInstance().removeActivity(this);
		DemoApplication.getInstance().setHandlerCate(handlerCate);
		shown();
		new HttpGetAsyncTask(this, js, this, Utils.getGetRequestURI("Common.Categories")).executeOnExecutor(FULL_TASK_EXECUTOR);
	}

	private void shown() {
		DemoApplication.getInstance().setMenuIndex(new Integer[] { DemoApplication.getInstance().getMenuIndex()[1], 2 });
	}

	@Override
	public void onPreExcuteAction() {
		loading();
	}

	/**
	 * The category tree: list of firName, firIcon, firIconSeleted, secondList of secName, thirdList
	 * of thirdName, thirdIcon, thirdKey. Then the category ads are asked for.
	 */
	@Override
	public void onPostExcuteAction(String result) {
		firstList = new ArrayList<CategoryFirst>();
		try {
			JSONArray firsts = new JSONObject(result).getJSONArray("list");
			for (int i = 0; i < firsts.length(); i++) {
				JSONObject f = firsts.getJSONObject(i);
				CategoryFirst first = new CategoryFirst();
				first.setFirName(f.getString("firName"));
				first.setFirIcon(f.optString("firIcon"));
				first.setFirIconSeleted(f.optString("firIconSeleted"));
				first.setSecondList(new ArrayList<CategorySecond>());
				JSONArray seconds = f.getJSONArray("secondList");
				for (int j = 0; j < seconds.length(); j++) {
					CategorySecond second = new CategorySecond();
					second.setSecName(seconds.getJSONObject(j).getString("secName"));
					second.setThirdList(new ArrayList<CategoryThird>());
					JSONArray thirds = seconds.getJSONObject(j).getJSONArray("thirdList");
					for (int k = 0; k < thirds.length(); k++) {
						CategoryThird third = new CategoryThird();
						third.setThirdName(thirds.getJSONObject(k).getString("thirdName"));
						third.setThirdIcon(thirds.getJSONObject(k).optString("thirdIcon"));
						third.setThirdKey(thirds.getJSONObject(k).getString("thirdKey"));
						second.getThirdList().add(third);
					}
					first.getSecondList().add(second);
				}
				firstList.add(first);
			}
		} catch (Exception e) {
			complete();
			MyToast.show(this, "数据加载异常!", Toast.LENGTH_SHORT);
			return;
		}
		new HttpGetAsyncTask(new HttpGetAsyncTask.PostExcuteActionListern() {
			@Override
			public void onPreExcuteAction() {
			}

			@Override
			public void onPostExcuteAction(String result) {
				complete();
				showCategories(result);
			}
		}, js, this, Utils.getGetRequestURI("Advertising.Get", "locID=CATE-BANNER", "count=15")).executeOnExecutor(FULL_TASK_EXECUTOR);
	}

	/**
	 * The menu, and the first second level's tiles under the ads (advertiseID, image, linkUrl; none
	 * when they failed to load).
	 */
	private void showCategories(String adsResult) {
		ArrayList<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
		try {
			JSONArray list = new JSONObject(adsResult).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				Map<String, Object> ad = new HashMap<String, Object>();
				for (Iterator<String> keys = list.getJSONObject(i).keys(); keys.hasNext();) {
					String key = keys.next();
					ad.put(key, list.getJSONObject(i).get(key));
				}
				ads.add(ad);
			}
		} catch (Exception e) {
		}
		final MenuAdapter menuAdapter = new MenuAdapter(this, firstList);
		cateMenu.setAdapter(menuAdapter);
		// a first level opens or closes its second levels
		cateMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				firstList.get(position).setVisiable(!firstList.get(position).isVisiable());
				menuAdapter.notifyDataSetChanged();
			}
		});
		CategorySecond shown = firstList.isEmpty() || firstList.get(0).getSecondList().isEmpty() ? null
				: firstList.get(0).getSecondList().get(0);
		cateItem = new FragmentCateItem(ads, firstList, shown, this, new AdvertiseClickHelper(this, js));
		// a reply that comes after the user left the app is kept, one after the screen is gone is dropped
		if (!getSupportFragmentManager().isDestroyed()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.cateContent, cateItem).commitAllowingStateLoss();
		}
	}

	/**
	 * Shows the tiles of a second level (MenuAdapter's second-level rows).
	 */
	public void reflushData(int firstIndex, int secondIndex) {
		cateItem.reflushData(firstList.get(firstIndex).getSecondList().get(secondIndex));
	}

	/**
	 * Keys are left to the group (Back twice exits) instead of finishing the tab.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
