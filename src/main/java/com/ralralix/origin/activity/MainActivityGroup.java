/*
 * Hosts the app's five tab screens as child activities inside one ActivityGroup and shows one
 * child's window view at a time in content_layout. Tab requests come from mHandler messages 0–4,
 * from local broadcasts carrying a "key" extra, and from launch intents with a "from" extra routed
 * by pushDealWith. All of them go through start and then startChildActivity. That method either
 * launches a fresh child, records it in subActivityMap so the tab's previous child is destroyed,
 * and caches its view in activityMap, or it reuses the cached view and pokes that tab's handler
 * held by DemoApplication. Reload flags set by handleSecondActivityGo or by a broadcast force
 * fresh launches. A RuntimeException while starting falls back to the mine tab with the saved
 * session cleared.
 */
package com.ralralix.origin.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.activity.hxchat.MainActivity_;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.C_My1Demand;
import com.ralralix.origin.activity.correcting3.C3_MimeShopItemSupplyActivity_;
import com.ralralix.origin.activity.correcting3.C3_MyTakeSample_;
import com.ralralix.origin.activity.correcting3.model.DemandChatModel;
import com.ralralix.origin.domain.CheckAppVersionHelper;
import com.ralralix.origin.domain.ExtensibleHuanxinChatWithStoreAsyncTask;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;

import java.util.HashMap;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class MainActivityGroup extends ActivityGroup {
	
	
	private static final String TAG = "MainActivityGroup";
	/**
	 * The receiver listens for this action only between onResume and onPause.
	 */
	public static final String ACTION = "com.ralralix.origin.activity.MainActivityGroup.StrartActivityBroastCastReceiver";
	public static final String refreshUiAction = "activity.MainActivityGroup.action";
	private LinearLayout contentLayout = null;
	/**
	 * Caches the decor view of the last child started for each tab id ("home", "cate", "purch",
	 * "msg", "mine"), which is reused when no reload is forced.
	 */
	private HashMap<String, View> activityMap = null;
	// Local activity id of the child currently shown for each tab id.
	private HashMap<String, String> subActivityMap = new HashMap<String, String>();
	/**
	 * Its activity type records which tab id is currently shown and is updated at the end of every
	 * switch.
	 */
	private ActivityManage activityManage = null;
	// 应用对象，用于保存本页面的Handler，供别的页面更新此类界面
	private DemoApplication customdApp = null;
	/**
	 * Set by message 1003. It forces the next switch to launch a fresh child and is cleared after
	 * any switch.
	 */
	private boolean secondActivityCanGo = false;
	/**
	 * Set by message 1004 or by the broadcast extra. It forces fresh launches on every switch
	 * until the mine tab is shown.
	 */
	private boolean isNeedLoadAgain = false;
	private boolean isNeedLoadAgainFoundPage = false;// 针对发现页面是否需要重新加载做的判断
	private StrartActivityBroastCastReceiver broaCastRecv;
	private IntentFilter filter;

	/**
	 * Maps message what 0–4 to a tab in bottom-bar order and ignores other values. The network
	 * warning is shown whatever the value.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!DeviceUtil.isNetworkAvailable(MainActivityGroup.this)) {
				MyToast.show(MainActivityGroup.this, "温馨提示，当前网络不可用!", Toast.LENGTH_SHORT);
			}
			// 判断msg值是否合法
			if (msg.what >= 0 && msg.what < 5) {
				if (msg.what == 0) {
					start("home", RalraLixHomeActivity_.class);
				}
				if (msg.what == 1) {
					start("cate", RalraLixCateActivity_.class);
				}
				if (msg.what == 2) {
					start("purch", RalraLixPurchActivity_.class);
				}
				if (msg.what == 3) {
					start("msg", MainActivity_.class);
				}
				if (msg.what == 4) {
					start("mine", RalraLixMineActivity_.class);
				}
			}
		}
	};

	/**
	 * Returning false lets the Handler's own handleMessage run as well. The handler is published
	 * through DemoApplication so other screens can post 1003 or 1004.
	 */
	private Handler handleSecondActivityGo = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1003) {
				secondActivityCanGo = true;
			} else if (msg.what == 1004) {
				isNeedLoadAgain = true;
			}
			return false;
		}
	});

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_tab_activity);
		activityMap = new HashMap<String, View>();
		customdApp = (DemoApplication) MainActivityGroup.this.getApplication();
		// A launch carrying "from" is routed to a target screen, while any other launch just shows
		// home. Both paths set contentLayout and activityManage before the first start.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from")) {
			String from = getIntent().getExtras().getString("from");
			String[] demandInfo = null;
			if(getIntent().getExtras().containsKey("from")){
				// getStringArray yields null when the extra is absent, and only the mypurchase
				// case checks for that.
				demandInfo = getIntent().getExtras().getStringArray("demandInfo");
			}
			pushDealWith(from, demandInfo);
		} else {
			initViews();
		}
		customdApp.setHandlerSecond(handleSecondActivityGo);
		customdApp.setHandlerForceToLightInfo(handleSecondActivityGo);
		// The receiver and filter are only built here and are registered later in onResume.
		initReceiver();
		new CheckAppVersionHelper(this).checkVersion();
	}

	void pushDealWith(String from, String[] demandInfo) {
		contentLayout = (LinearLayout) MainActivityGroup.this
				.findViewById(R.id.content_layout);
		activityManage = ActivityManage.getInstance();
		// Home is started before routing. The target is then delivered through the app's home
		// handler.
		start("home", RalraLixHomeActivity_.class);
		// Key 545 carries a tab index, 546 an activity class; mypurchase opens the demand chat
		// here. Unknown sources fall back to the home tab.
		switch (from) {
		case "home":
			jpushDrump(545, 0);
			break;
		case "mine":
			jpushDrump(545, 4);
			break;
		case "purchase":
			jpushDrump(545, 2);
			break;
		case "takesample":
			jpushDrump(546, C3_MyTakeSample_.class);
			break;
		case "mytakesample":
			jpushDrump(546, C3_MyTakeSample_.class);
			break;
		case "transfer":
			jpushDrump(546, C3_MimeShopItemSupplyActivity_.class);
			break;
		case "mypurchase":
			DemandChatModel dcm = new DemandChatModel();
			// Expects at least five entries in the order phone, demand id, content, image, title.
			// Without demandInfo no chat opens.
			if(demandInfo != null){
				dcm.setPhone(demandInfo[0]);
				dcm.setDemandId(demandInfo[1]);
				dcm.setDemandContent(demandInfo[2]);
				dcm.setDemandImage(demandInfo[3]);
				dcm.setDemandTitle(demandInfo[4]);
				dcm.setDemand(true);
				dcm.setClazzName(C_My1Demand.class.getName());
			}
			// The five fields go to demandPricePr, which proceeds only when isPass finds none of
			// them empty.
			demandPricePr(new String[] { dcm.getPhone(), dcm.getDemandId(), dcm.getDemandContent(),
					dcm.getDemandImage(), dcm.getDemandTitle() });
			break;
		default:
			jpushDrump(545, 0);
			break;
		}
	}
	
	/**
	 * Starts the chat task with the array only when every field is present and Properties holds a
	 * non-empty session. If the fields are present but there is no session, it shows the login
	 * prompt instead.
	 */
	void demandPricePr(String[] demandInfo){
		if(isPass(demandInfo)){
			if(!StringUtil.isEmpty(Properties.getSession())){
				new ExtensibleHuanxinChatWithStoreAsyncTask(MainActivityGroup.this, "demandInfo").execute(demandInfo);
			}else{
				MyToast.show(getApplicationContext(), "您需要先登录！", Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Returns false at the first empty entry. A zero-length array returns true.
	 */
	private boolean isPass(String ...demandInfo){
		boolean isPass = false; 
		for(String str : demandInfo){
			if(StringUtil.isEmpty(str)){
				return isPass;
			}
		}
		isPass = true;
		return isPass;
	}
	
	/**
	 * Sends a message with what set to key and obj set to objs to the home handler after 50 ms. If
	 * that handler is null, only a toast is shown and nothing opens.
	 */
	private void jpushDrump(int key, Object objs){
		if (DemoApplication.getInstance().getHandlerHome() == null) {
			MyToast.show(MainActivityGroup.this, "皮革购被系统清理，请重新启动", Toast.LENGTH_SHORT);
		} else {
			Message msg = new Message();
			msg.obj = objs;
			msg.what = key;
			DemoApplication.getInstance().getHandlerHome().sendMessageDelayed(msg, 50);
		}
	}

	private void initViews() {
		contentLayout = (LinearLayout) MainActivityGroup.this
				.findViewById(R.id.content_layout);
		activityManage = ActivityManage.getInstance();
		start("home", RalraLixHomeActivity_.class);
	}

	/**
	 * 通过Activity的id打开一个新的Activity，并显示对应id的View
	 * 
	 * @param id
	 * @param mIntent
	 */
	public void start(String id, Class<?> mIntent) {
		try {
			startChildActivity(id, mIntent);
		} catch (RuntimeException e) {
			LogUtils.e("进入环信聊天页面出现异常,重新登录 ", e.getMessage());
			goToLoginCaptureException(id);
		}

	}

	@SuppressWarnings("deprecation")
	private void startChildActivity(String id, Class<?> mIntent) {
		// After a successful login, the first switch to cate is forced to rebuild the page.
		if(id.equals("cate")){//发现页面是否需要重新加载
			if(DemoApplication.getInstance().isLoginSuccess){
				isNeedLoadAgainFoundPage = true;//发现页面需要重新加载
			}
		}
		View view = null;
		view = activityMap.get(id);
		// A fresh child is launched when the tab has no cached view, when the current tab is
		// tapped again, always for "msg", or when any reload flag is set. For example, with home
		// shown, tapping home rebuilds it, while switching to an already cached cate with no flags
		// reuses its view.
		if (view == null || id.equals(activityManage.getActivityType()) || id.equals("msg")
				|| secondActivityCanGo || isNeedLoadAgain || isNeedLoadAgainFoundPage) {
			activityManage.clear();
			Intent intent = new Intent(MainActivityGroup.this, mIntent);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Each launch gets a unique local id, so a new instance is started instead of an
			// existing child being reused.
			final String subActivityId = UUID.randomUUID().toString();
			Window w;
			try {
				w = getLocalActivityManager().startActivity(subActivityId, intent);
			} catch (RuntimeException e) {
				// a child that failed to start must not be started again when the group stops
				getLocalActivityManager().destroyActivity(subActivityId, true);
				// Rethrowing lets start fall back to goToLoginCaptureException.
				throw e;
			}
			// The old child is replaced only after the new one has started, so a failed launch
			// leaves the previous child in place.
			replaceChild(id, subActivityId);
			view = w.getDecorView();
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			activityMap.put(id, view);
		} else {
			// 首页
			if (id.equals("home") && customdApp.getHandlerHome() != null) {
				customdApp.getHandlerHome().sendEmptyMessage(0);
			}
			// 分类
			else if (id.equals("cate") && customdApp.getHandlerCate() != null) {
				customdApp.getHandlerCate().sendEmptyMessage(1);
			}
			// 需求
			else if (id.equals("purch") && customdApp.getHandlerPurch() != null) {
				customdApp.getHandlerPurch().sendEmptyMessage(2);
			}
			// 我的
			else if (id.equals("mine") && customdApp.getHandlerMine() != null) {
				customdApp.getHandlerMine().sendEmptyMessage(4);
			}
		}

		// Only this flag is one-shot. isNeedLoadAgain survives until the mine tab is shown.
		secondActivityCanGo = false;
		if (id.equals("mine")) {
			isNeedLoadAgain = false;
		}
		// Resetting both this flag and the app's login flag makes the next cate switch reuse the
		// cached view.
		if(isNeedLoadAgainFoundPage){
			DemoApplication.getInstance().isLoginSuccess = false;
			isNeedLoadAgainFoundPage = false;
		}

		// The current id is recorded before the view swap, and tapping the same id next time
		// forces a rebuild.
		activityManage.setActivityType(id);
		// The container holds only the view of the current child.
		contentLayout.removeAllViews();
		contentLayout.addView(view);

	}

	@SuppressWarnings("deprecation")
	private void goToLoginCaptureException(String id) {
		boolean withLoginSuc = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("o2OSetSession", null) != null;
		if (withLoginSuc) {
			getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).edit().putString("o2OSetSession", null).commit();
		}
		// The new index is the old second entry followed by 2, so {0, 3} becomes {3, 2}.
		DemoApplication.getInstance().setMenuIndex(
				new Integer[] { DemoApplication.getInstance().getMenuIndex()[1], 2 });
		View view = null;
		view = activityMap.get("mine");
		// The condition compares the failed id with the current type, not with "mine", so a cached
		// mine view is reused unless the failure happened on the tab already shown.
		if (view == null || id.equals(activityManage.getActivityType())) {

			activityManage.clear();
			Intent intent = new Intent(MainActivityGroup.this, RalraLixMineActivity_.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			final String subActivityId = UUID.randomUUID().toString();
			Window w = getLocalActivityManager().startActivity(subActivityId, intent);
			replaceChild("mine", subActivityId);
			view = w.getDecorView();
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			activityMap.put("mine", view);
		}

		activityManage.setActivityType("mine");
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	private void replaceChild(String id, String subActivityId) {
		// put returns the previous local id for the tab, which is destroyed with finish=true so
		// each tab keeps at most one live child.
		String oldId = subActivityMap.put(id, subActivityId);
		if (oldId != null) {
			getLocalActivityManager().destroyActivity(oldId, true);
		}
	}

	/**
	 * 界面切换动画
	 * 
	 * @param id
	 * @param view
	 */
	private void transitionAnimation(String id, View view) {
		// home, cate and mine share one slide-in animation and msg uses its own. Any other id is
		// left unanimated.
		Animation hyperspaceJumpAnimation;
		if (id.equals("home")) {
			hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_right_mainactivity);
			view.startAnimation(hyperspaceJumpAnimation);
		} else if (id.equals("cate") || id.equals("mine")) {
			hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_right_mainactivity);
			view.startAnimation(hyperspaceJumpAnimation);
		} else if (id.equals("msg")) {
			hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_right_msg__mainactivity);
			view.startAnimation(hyperspaceJumpAnimation);
		}
		hyperspaceJumpAnimation = null;
	}

	// ------------------相应系统返回键,退出皮革购-------------------------

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A two-second window applies: a press at 10000 ms shows the hint, one at 11500 ms
			// finishes, and one at 12500 ms would show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MyToast.show(getApplicationContext(), "再按一次返回键退出皮革购", Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is consumed in both branches, and other keys fall through to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    void initReceiver(){
        broaCastRecv=new StrartActivityBroastCastReceiver();
        filter=new IntentFilter();
        filter.addAction(ACTION);
    }
    
	class StrartActivityBroastCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A missing "key" gives -1 and is ignored. Values 0–4 select tabs as in mHandler.
			int id = intent.getIntExtra("key",-1);
			// The mere presence of the extra sets the flag, whatever its value, before start runs,
			// so this switch rebuilds its tab.
			if(intent.getExtras()!=null&&intent.getExtras().containsKey("isNeedLoadAgain")){
				isNeedLoadAgain = true;
			}
			if (!DeviceUtil.isNetworkAvailable(MainActivityGroup.this)) {
				MyToast.show(MainActivityGroup.this, "温馨提示，当前网络不可用!", Toast.LENGTH_SHORT);
			}
			// 判断msg值是否合法
			if (id !=-1&&id>= 0 && id < 5) {
				if (id== 0) {
					start("home", RalraLixHomeActivity_.class);
				}
				if (id== 1) {
					start("cate", RalraLixCateActivity_.class);
				}
				if (id== 2) {
					start("purch", RalraLixPurchActivity_.class);
				}
				if (id== 3) {
					start("msg", MainActivity_.class);
				}
				if (id== 4) {
					start("mine", RalraLixMineActivity_.class);
				}
			}
			
			
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// Registering here and unregistering in onPause means broadcasts switch tabs only while
		// the group is in the foreground.
		manager.registerReceiver(broaCastRecv, filter);
		
		super.onResume();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
	    LocalBroadcastManager manager  = LocalBroadcastManager.getInstance(this);
	    manager.unregisterReceiver(broaCastRecv);	
		
		super.onPause();
	}

}
