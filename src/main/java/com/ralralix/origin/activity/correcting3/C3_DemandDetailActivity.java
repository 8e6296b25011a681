/*
 * Shows one purchase demand or transfer request fetched by id. initALL reads the id from the
 * per_data JSON extra and picks the mode from a fromWhere extra, then starts LoadDataAsyncTask.
 * Its result feeds three parsers in turn: the image banner, the header fields and the reply list.
 * The isTransfer flag decides the request method name, which JSON key holds the publisher, which
 * rows show and what the submit button does. Fields such as PHONE_NUM, publishBuyerId, isExitReply
 * and the shop id and name are filled by the parsers and read later by the click handlers, so
 * those handlers have nothing to use until a load finishes.
 */
package com.ralralix.origin.activity.correcting3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.frame.utils.TranslatingUtil;
import com.ralralix.origin.activity.correcting.C_E_Shop_moreActivity_;
import com.ralralix.origin.activity.correcting.C_FoundingUserInfoActivity;
import com.ralralix.origin.activity.correcting.C_Login;
import com.ralralix.origin.activity.correcting.C_SelectSharePopupWindow;
import com.ralralix.origin.activity.correcting.C_SpaceImageDetailActivity;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.domain.ContactServiceAsyncTask;
import com.ralralix.origin.domain.ContactStoreAsyncTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.CircleImageView;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.auto_scrollview.MyListView;
import com.ralralix.origin.view.auto_scrollview.viewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.correcting3_ralralix_demand_detail)
public class C3_DemandDetailActivity extends C_BaseActivity {

	/**
	 * Shared by toasts, intents and image loading, and cast back to Activity in EntranceShop.
	 */
	Context context = this;

	/**
	 * Parsed from per_data in initALL and reused by the reload after a pick-up, the pick-up list
	 * screen and the share link.
	 */
	String fdDemaId;
	@ViewById
	TextView submit;
	@ViewById
	TextView typeValue;
	@ViewById
	TextView numValue;
	@ViewById
	TextView demandTime;
	@ViewById
	TextView demandTitle;
	@ViewById
	TextView demandBuyer;
	@ViewById
	CircleImageView demandIcon;
	@ViewById
	TextView orderNum;
	@ViewById
	LinearLayout wantSubmit;
	// 检测时间
	@ViewById
	TextView tv_number, time_itemsupp_value;
	@ViewById
	RelativeLayout time_itemsupp_pr;

	@ViewById
	ImageView shopIcon;
	@ViewById
	TextView shop_name;
	/**
	 * Filled only in transfer mode by initOtherData; entrance_shop does nothing while this or the
	 * shop name is still empty.
	 */
	private String SHOP_ID_ITEM_SUPP = "";
	private String SHOP_NAME_ITME_SUPP = "";
	/**
	 * Request code for the pick-up list screen; onActivityResult ignores results carrying any
	 * other code.
	 */
	private int WANT_PICK_UP_CODE = 156;
	@ViewById
	RelativeLayout entrance_shop;
	@ViewById
	RelativeLayout rl_collecting;
	@ViewById
	RelativeLayout rl_share;
	/****** 基础布局 ******/
	@ViewById
	AutoScrollViewPager myPager;
	@ViewById
	LinearLayout ovalLayout;
	@ViewById
	MyListView listView;
	@ViewById
	ScrollView myScrollView;
	@ViewById
	TextView topbanner_showtext;
	@ViewById
	RelativeLayout goIntoMyInfo;
	
	/****** Data ******/
	@ViewById
	TextView titleHadOrder;
	@ViewById
	TextView rightKuoHao;
	
	
	
	/****** 动态数据 ******/
	private String publishBuyerId; // 这个供需发布者的Id
	/**
	 * Set by initReplyData to true when propReplysV2 has at least one entry; goIntoMyInfo then
	 * lets any logged-in user open the contact screen.
	 */
	private boolean isExitReply = false; // 记录这个供需是否存在回复
	/**
	 * Set just before the reload in onActivityResult. onPostExecute then skips rebuilding the
	 * banner and scrolls down instead, and clears the flag afterwards.
	 */
	private boolean isReflashAfterReStart = false; // 区分是否是接了单的回刷
	/**
	 * Built in initOtherData; rl_share refuses to share while it is empty.
	 */
	private String DEMAND_TITLE; // 分享展示的标题 
	/**
	 * Comes from the buyer's mobile in purchase mode or from the shop keeper's phone in transfer
	 * mode; used by goIntoMyInfo, wantSubmit and EntranceShop.
	 */
	private String PHONE_NUM; // 联系电话
	/**
	 * URL of the first banner image, so a demand without images cannot be shared.
	 */
	private String SHARE_DEMAND_IMG; // 分享展示图片
	ImageSlideBannerAdapter slideImageAdapter;
	String perData;
	/**
	 * Holds the same URLs in the same order as listImgs. This array goes to the zoom screen, while
	 * listImgs drives the pager count and the dots.
	 */
	private String[] showingImagesURI;
	private List<String> listImgs = new ArrayList<String>();

	public static final int INIT_EVENTS = 10116;

	// 是否是采购或者是调货
	private boolean isTransfer = false;
	/**
	 * Evaluated when the object is built, while isTransfer is still false; setSpecialShowBar is
	 * the only place that recomputes it.
	 */
	private String tipType = isTransfer ? "调货" : "采购";

	/**
	 * Runs once the annotated views are bound. Submit visibility is settled first, then the mode,
	 * and only then the load, because doInBackground reads isTransfer.
	 */
	@AfterViews
	void initALL() {
		// 处理供应商是否显示接单按钮
		demandSubmitControl();

		Bundle bundle = getIntent().getExtras();
		// per_data is expected to hold JSON text that contains fdDemaId.
		perData = bundle.get("per_data").toString();
		
		if (getIntent().getExtras() != null) {
			// The presence of the fromWhere key alone, whatever its value, switches the screen to
			// transfer mode.
			if (getIntent().getExtras().containsKey("fromWhere")) {
				this.isTransfer = true;
				setSpecialShowBar(true);
			}
		}
		/** 处理data来源 **/
		try {
			// If per_data does not parse or lacks fdDemaId, no load starts; complete() ends the
			// loading state and a toast reports the error.
			fdDemaId = new JSONObject(perData).getString("fdDemaId");
			new LoadDataAsyncTask().execute(fdDemaId);
		} catch (Exception e) {
			complete();
			MyToast.show(context, "请稍后再试 ,服务器异常!", Toast.LENGTH_SHORT);
		}
		// Gives focus to the banner on first show; listViewGetFocus hands it to the reply list
		// after a pick-up reload.
		viewPagerGetFocus();
	}

	/*** 主要控制listview获取焦点 ***/
	private void listViewGetFocus() {
		myPager.setFocusable(false);
		myPager.setFocusable(false);
		listView.requestFocus();
		listView.setFocusable(true);
	}

	/*** 主要控制ViewPager获取焦点 ***/
	private void viewPagerGetFocus() {
		listView.setFocusable(false);
		listView.setFocusable(false);
		myPager.requestFocus();
		myPager.setFocusable(true);
	}

	/** ====================== 供应商详细界面专用 ========================= **/
	private void setSpecialShowBar(boolean isTransfer) {
		this.tipType = isTransfer ? "调货" : "采购";
		topbanner_showtext.setText(tipType + "需求详情");

		if (isTransfer) {
			entrance_shop.setVisibility(View.VISIBLE);
			goIntoMyInfo.setVisibility(View.GONE);
			submit.setText("发消息");
			tv_number.setVisibility(View.GONE);
			time_itemsupp_pr.setVisibility(View.VISIBLE);
			rl_share.setVisibility(View.GONE);
		} else {
			entrance_shop.setVisibility(View.VISIBLE);
			goIntoMyInfo.setVisibility(View.GONE);
			submit.setText("我要接单");
			tv_number.setVisibility(View.VISIBLE);
			time_itemsupp_pr.setVisibility(View.GONE);
			rl_share.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @decription: 处理供应商是否显示接单或者调货提示框
	 */
	private void demandSubmitControl() {
		// A saved o2OSetSession value counts as logged in.
		SharedPreferences prefs = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
		String session = prefs.getString("o2OSetSession", null);
		if (session != null) { // ---> 是否登陆
			String uType = Properties.getUserType();
			// && binds tighter than ||, so this reads (non-null type equal to Supplier, ignoring
			// case) or isKeFu(); a KeFu user sees the button whatever the type.
			if (uType != null && uType.equalsIgnoreCase("Supplier") || Properties.isKeFu()) { // --->
																							// 控制供应商可见
				wantSubmit.setVisibility(View.VISIBLE);
				return;
			}
		}
		
		wantSubmit.setVisibility(View.GONE);
	}

	/** ====================== AssociatedInitViews ========================= **/
	private void initViewsSlideViewAndData(String result) {
		JSONArray jArrList;
		try {
			// The response's obj field is itself JSON text, and its propImages field is a JSON
			// array in text form, so each level is parsed separately; any failure leaves the
			// banner unbuilt.
			String list = new JSONObject(new JSONObject(result).getString("obj")).getString("propImages");
			jArrList = new JSONArray(list);
		} catch (Exception e) {
			return;
		}

		try {
			if (jArrList == null || (jArrList != null && jArrList.length() == 0)) {
				return;
			}
			int length = jArrList.length();
			String[] imgsOriginData = new String[length];
			showingImagesURI = new String[length];
			// listImgs is replaced rather than cleared; the adapter created next reads the field
			// itself, so it sees the new list.
			listImgs = new ArrayList<String>();

			/** 添加广告条目图片连接数据 **/
			for (int i = 0; i < length; i++) {
				imgsOriginData[i] = jArrList.get(i).toString();

				// Each array element is an object whose fdDeimImage field holds the image URL.
				String imgURL = new JSONObject(jArrList.get(i).toString()).getString("fdDeimImage");
				listImgs.add(imgURL);
				if (i == 0) { // 分享使用的图片
					SHARE_DEMAND_IMG = imgURL;
				}

				this.showingImagesURI[i] = imgURL;
			}
			// Built only after listImgs is filled, because the adapter's count and every position
			// lookup depend on its size.
			initViewpager();
		} catch (Exception e) {
	
		}
	}

	/**
	 * @decription 初始化slideViewPager
	 */
	private void initViewpager() {
		slideImageAdapter = new ImageSlideBannerAdapter(LayoutInflater.from(C3_DemandDetailActivity.this),
				C3_DemandDetailActivity.this);
		myPager.setAdapter(slideImageAdapter);
		// Starts a few pages into the endless range. With 3 images, page 5 shows image 5 % 3 = 2,
		// and setOvalLayout focuses the dot at the same index.
		myPager.setCurrentItem(5);
		slideImageAdapter.notifyDataSetChanged();

		// Auto-scroll is configured and started on a separate thread, not on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				myPager.setInterval(2000L);
				myPager.setDirection(1);
				myPager.setCycle(true);
				myPager.setAutoScrollDurationFactor(8.0);
				myPager.setStopScrollWhenTouch(true);
				myPager.setBorderAnimation(true);
				myPager.startAutoScroll();
			}
		}).start();

		setOvalLayout(ovalLayout, R.layout.correcting3_ralralix_home_ad_bottom_item, R.id.ad_item_v,
				R.drawable.dot_focused, R.drawable.dot_normal, listImgs);
	}

	/**
	 * @decription 设置底部阴影(广告轮播图片时)
	 */
	private void setOvalLayout(final LinearLayout ovalLayout, int ovalLayoutId, final int ovalLayoutItemId,
			final int focusedId, final int normalId, List<String> list) {
		// Returns with no images or no dot container, so the modulo steps below never divide by
		// zero.
		if (listImgs.size() == 0) {
			return;
		}

		if (ovalLayout == null) {
			return;
		}
		ovalLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		// One dot item is inflated for each image.
		for (int i = 0; i < list.size(); i++) {
			ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
		}
		// The dot for the current page is marked as focused when the dots are built.
		ovalLayout.getChildAt(myPager.getCurrentItem() % list.size()).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
		// Replaces any page listener set by an earlier banner build. Each page change resets every
		// dot to normal and then focuses position % count; page 7 with 3 images focuses dot 1.
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (ovalLayout != null) {
					int curIndex = position % listImgs.size();
					for (int index = 0; index < listImgs.size(); index++) {
						ovalLayout.getChildAt(index).findViewById(ovalLayoutItemId).setBackgroundResource(normalId);
					}

					ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/** ====================== 进入供应商界面 ========================= **/
	@org.androidannotations.annotations.Click
	void entrance_shop() {
		// The shop id and name are set only in transfer mode, so in purchase mode this click does
		// nothing.
		if (context == null || StringUtil.isEmpty(SHOP_ID_ITEM_SUPP) ||  StringUtil.isEmpty(SHOP_NAME_ITME_SUPP)) {
			return;
		}
		
		Intent it = new Intent(context, C_E_Shop_moreActivity_.class);
		it.putExtra("SHOP_ID", SHOP_ID_ITEM_SUPP);
		it.putExtra("SHOP_NAME", SHOP_NAME_ITME_SUPP);
		startActivity(it);
	}
	

	/** ====================== 进入我的信息 ========================= **/
	@org.androidannotations.annotations.Click
	void goIntoMyInfo() {
		// Without a session the contact screen stays closed.
		if (Properties.getSession() == null) {
			MyToast.show(context, "接单后才能查看!", Toast.LENGTH_SHORT);
			return;
		}

		boolean isIndividual = false;
		try {
			// The logged-in buyer matches the publisher when the detail.fdBuyeId in the session
			// JSON equals publishBuyerId, ignoring case; a malformed session leaves isIndividual
			// false.
			isIndividual = new JSONObject(Properties.getSession()).getJSONObject("detail").getString("fdBuyeId")
					.equalsIgnoreCase(this.publishBuyerId);
		} catch (JSONException e) {
		}

		// Access is granted to the publisher, to anyone once the demand has a reply, or to a KeFu
		// user.
		if (!isIndividual && !isExitReply && !Properties.isKeFu()) { // --->登陆用户和发布者为同一个人的时候可以查看
			MyToast.show(context, "接单后才能查看!", Toast.LENGTH_SHORT);
			return;
		}
		
		// Opens nothing until a load has set the phone number.
		if (!StringUtil.isEmpty(PHONE_NUM)) {
			Intent it = new Intent(context, C_FoundingUserInfoActivity.class);
			it.putExtra("phone_num", "" + PHONE_NUM);
			startActivity(it);
		}
	}

	@Override
	public void onStop() {
		// Auto-scroll stops whenever the screen is paused or stopped and starts again in
		// onRestart.
		if (myPager != null) {
			myPager.stopAutoScroll();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		if (myPager != null) {
			myPager.startAutoScroll();
		}
		super.onRestart();
	}

	@Override
	public void onPause() {
		if (myPager != null) {
			myPager.stopAutoScroll();
		}
		super.onPause();
	}
	
	/**
	 * @decription 进入图片放大界面
	 */
	private void goingToShowImage(int position, String[] showingImagesURI) {
		// Sends the tapped index and the full URL array so the zoom screen can page through the
		// set; the title uses tipType.
		Intent intent = new Intent(this, C_SpaceImageDetailActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("showingImagesURI", showingImagesURI);
		intent.putExtra("title", tipType + "详情");
		startActivity(intent);
	}

	/**
	 * @description 初始化一部分数据
	 */
	void initOtherData(String result) {
		JSONObject obj;
		try {
			obj = new JSONObject(new JSONObject(result).getString("obj"));
			String valueName = "propBuyer";
			// The publisher object sits under propShop for transfers and under propBuyer
			// otherwise.
			if (isTransfer) {
				valueName = "propShop";
			}

			String propReplyCountV2 = StringUtil.isEmpty(obj.getString("propReplyCountV2")) ? "0"
					: obj.getString("propReplyCountV2");
			String fdDemaRemark = StringUtil.isEmpty(obj.getString("fdDemaRemark")) ? "" : obj.getString("fdDemaRemark");
			String fdDemaNum = StringUtil.isEmpty(obj.getString("fdDemaNum")) ? "" : obj.getString("fdDemaNum");
			String demandTypeStr = obj.getString("fdDemaType");
			String fdDemaType = StringUtil.isEmpty(demandTypeStr) ? "暂无分类" : demandTypeStr;
			// Only the codes 1, 2 and 3 get labels; any other value, and the empty-type default,
			// is shown as is.
			switch (fdDemaType) {
			case "1":
				fdDemaType = "皮料";
				break;
			case "2":
				fdDemaType = "五金";
				break;
			case "3":
				fdDemaType = "辅料";
				break;
			}

			// 分享标题
			DEMAND_TITLE = fdDemaType + "采购|";

			String fdDemaQuantity = StringUtil.isEmpty(obj.getString("fdDemaQuantity")) ? "0"
					: obj.getString("fdDemaQuantity");
			String fdDemaUnit = StringUtil.isEmpty(obj.getString("fdDemaUnit")) ? "" : obj.getString("fdDemaUnit");
			String propCreateAtName = StringUtil.isEmpty(obj.getString("propCreateAtName")) ? "" : obj.getString("propCreateAtName");

			if (!isTransfer) {
				JSONObject buyerObj = new JSONObject(obj.getString(valueName));
				String fdBuyeName = StringUtil.isEmpty(buyerObj.getString("fdBuyeName")) ? "名称未填" : buyerObj.getString("fdBuyeName");
				String fdBuyeImage = buyerObj.getString("fdBuyeImage");
				String fdBuyeMobile = obj.getJSONObject(valueName).getString("fdBuyeMobile");
				this.publishBuyerId = buyerObj.getString("fdBuyeId");
				// 发布者名称和头像
				demandBuyer.setText(fdBuyeName);
				if (!StringUtil.isEmpty(fdBuyeImage)) {
					BitmapManage.getInstance(C3_DemandDetailActivity.this).get(fdBuyeImage, demandIcon);
				}

				// A count of "0" shows the open status and hides the bracket. Otherwise the label,
				// the count and the closing bracket form one phrase, for example a count of 3
				// shows the taken label followed by 3 in brackets.
				if ("0".equals(propReplyCountV2)) {
					titleHadOrder.setText("求购中");
					rightKuoHao.setVisibility(View.GONE);
					orderNum.setText("");
				} else {
					titleHadOrder.setText("已接单 (");
					rightKuoHao.setVisibility(View.VISIBLE);
					rightKuoHao.setText(")");
					orderNum.setVisibility(View.VISIBLE);
					orderNum.setText(propReplyCountV2);
				}
				orderNum.setTextColor(context.getResources().getColor(R.color.common_style_color));

				tv_number.setText("编号：" + fdDemaNum);
				demandTime.setText(propCreateAtName);
				PHONE_NUM = obj.getJSONObject(valueName).getString("fdBuyeMobile");
			} else {
				// In transfer mode the phone sits one level deeper, in the shop's propKeeper
				// object.
				JSONObject propKeeperObj = obj.getJSONObject(valueName).getJSONObject("propKeeper");

				SHOP_ID_ITEM_SUPP = obj.getJSONObject(valueName).getString("fdShopId");
				SHOP_NAME_ITME_SUPP = obj.getJSONObject(valueName).getString("fdShopName");

				// 检测时间
				time_itemsupp_value.setText(propCreateAtName);

				String shopLogoUrl = obj.getJSONObject(valueName).getString("fdShopLogo");
				if (!StringUtil.isEmpty(shopLogoUrl)) {
					BitmapManage.getInstance(C3_DemandDetailActivity.this).get(shopLogoUrl, shopIcon);
				}

				shop_name.setText(obj.getJSONObject(valueName).getString("fdShopName"));

				String fdShopPhone = propKeeperObj.getString("fdShopPhone");
				PHONE_NUM = fdShopPhone;
			}

			// 需求描述
			demandTitle.setText(fdDemaRemark);
			// 需求类型
			typeValue.setText(fdDemaType);
			// 数量+单位
			numValue.setText(fdDemaQuantity + fdDemaUnit);

			// 分享描述
			DEMAND_TITLE = fdDemaType + "采购|" + fdDemaQuantity + fdDemaUnit + "\n" + fdDemaRemark;
		} catch (JSONException e) {
		}
	}

	/**
	 * @descripion 处理回复的数据
	 */
	void initReplyData(String result) {
		JSONObject obj;
		try {
			obj = new JSONObject(new JSONObject(result).getString("obj"));
			List<ReplyMode> listReplys = new ArrayList<ReplyMode>();
			JSONArray propReplysV2 = new JSONArray(obj.getString("propReplysV2"));
			isExitReply = propReplysV2 == null || (propReplysV2 != null && propReplysV2.length() == 0) ? false : true; // --->
																														// 是否存在回复记录
			for (int ri = 0; ri < propReplysV2.length(); ri++) {
				JSONObject item = propReplysV2.getJSONObject(ri);
				String Image = item.getString("Image");
				String Content = item.getString("Content");
				String Name = item.getString("Name");
				String Phone = item.getString("Phone");
				String ReplyAt = item.getString("ReplyAt");
				String Images = item.getString("Images"); // --->回复数据图片
				String shopId = item.getString("UserId");
				String userType = item.getString("UserType");

				ReplyMode model = new ReplyMode();
				model.setShopIcon(Image);
				model.setDesc(Content);
				model.setPhoneNum(Phone);
				model.setShopName(Name);
				model.setTime(ReplyAt);
				model.setShopId(shopId);
				model.setKefu(userType);
				// Images is a JSON array in text form; only its first six entries are kept, one
				// per image slot, and the rest are ignored.
				if (!StringUtil.isEmpty(Images)) {
					JSONArray imgArr = new JSONArray(Images);
					for (int i = 0; i < imgArr.length(); i++) {
						if (i == 0) {
							model.setDemImg1(imgArr.getString(i));
						}
						if (i == 1) {
							model.setDemImg2(imgArr.getString(i));
						}
						if (i == 2) {
							model.setDemImg3(imgArr.getString(i));
						}
						if (i == 3) {
							model.setDemImg4(imgArr.getString(i));
						}
						if (i == 4) {
							model.setDemImg5(imgArr.getString(i));
						}
						if (i == 5) {
							model.setDemImg6(imgArr.getString(i));
						}
					}
				}

				listReplys.add(model);
			}

			listView.setAdapter(new MyReplyListAdapter(listReplys));
		} catch (JSONException e) {
		}
	}

	/**
	 * 根据设备屏幕分辨率，将dp值转换成像素值；
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Collects the non-empty slots in slot order, dropping gaps, and returns null when every slot
	 * is empty.
	 */
	private String[] getImgPahts(ReplyMode model) {
		List<String> list = new ArrayList<String>();
		if (!StringUtil.isEmpty(model.getDemImg1())) {
			list.add(model.getDemImg1());
		}
		if (!StringUtil.isEmpty(model.getDemImg2())) {
			list.add(model.getDemImg2());
		}
		if (!StringUtil.isEmpty(model.getDemImg3())) {
			list.add(model.getDemImg3());
		}
		if (!StringUtil.isEmpty(model.getDemImg4())) {
			list.add(model.getDemImg4());
		}
		if (!StringUtil.isEmpty(model.getDemImg5())) {
			list.add(model.getDemImg5());
		}
		if (!StringUtil.isEmpty(model.getDemImg6())) {
			list.add(model.getDemImg6());
		}

		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}

	/**
	 * @decription 有图片时显示并加载,点击进入放大界面;没有则隐藏
	 */
	private void setViewVisible(String imgPath, ImageView imgView, final String[] imgPaths, final int position) {
		if (!StringUtil.isEmpty(imgPath)) {
			imgView.setVisibility(View.VISIBLE);
			BitmapManage.getInstance(context).get(imgPath, imgView);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goingToShowImage(position, imgPaths);
				}
			});
		} else {
			imgView.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter over the parsed replies. getView inflates a new row on every call and wires the shop
	 * entrance and up to six images.
	 */
	class MyReplyListAdapter extends BaseAdapter {

		List<ReplyMode> list;

		public MyReplyListAdapter(List<ReplyMode> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.correcting3_ralralix_demand_detail_list_item, null);
			ImageView shopIcon = (ImageView) view.findViewById(R.id.shopIcon);
			TextView shopName = (TextView) view.findViewById(R.id.shopName);
			TextView desc = (TextView) view.findViewById(R.id.desc);
			TextView phoneNum = (TextView) view.findViewById(R.id.phoneNum);
			TextView time = (TextView) view.findViewById(R.id.time);

			ImageView demImg1 = (ImageView) view.findViewById(R.id.demImg1);
			ImageView demImg2 = (ImageView) view.findViewById(R.id.demImg2);
			ImageView demImg3 = (ImageView) view.findViewById(R.id.demImg3);
			ImageView demImg4 = (ImageView) view.findViewById(R.id.demImg4);
			ImageView demImg5 = (ImageView) view.findViewById(R.id.demImg5);
			ImageView demImg6 = (ImageView) view.findViewById(R.id.demImg6);

			View entrance_shop = view.findViewById(R.id.entrance_shop);

			// 设置layout参数
			setImgsLayoutParams(demImg1, demImg2, demImg3, demImg4, demImg5, demImg6);

			ReplyMode model = list.get(position);

			// 处理回复条目是否可以进入界面
			TextView tvEtip = (TextView) view.findViewById(R.id.entranceTip);
			// 只有客服才进入聊天界面
			if (!StringUtil.isEmpty(model.getKefu()) && model.getKefu().equalsIgnoreCase("kefu")) {
				tvEtip.setText("与他交谈");
			} else {
				tvEtip.setText("进入商铺");
			}
			// The listener keeps this reply's shop id, name and user type; its phone number comes
			// from the activity's PHONE_NUM.
			entrance_shop.setOnClickListener(new EntranceShop(model.getShopId(), model.getShopName(), model.getKefu()));

			if (!StringUtil.isEmpty(model.getShopIcon())) {
				BitmapManage.getInstance(C3_DemandDetailActivity.this).get(model.getShopIcon(), shopIcon);
			}
			shopName.setText(model.getShopName());
			desc.setText(model.getDesc());
			phoneNum.setText(model.getPhoneNum());
			time.setText(model.getTime());

			// The paths are collected once per row and shared by all six image click handlers.
			String[] imgPaths = getImgPahts(model);
			// 设置图片处理函数
			setViewVisible(model.getDemImg1(), demImg1, imgPaths, 0);
			setViewVisible(model.getDemImg2(), demImg2, imgPaths, 1);
			setViewVisible(model.getDemImg3(), demImg3, imgPaths, 2);
			setViewVisible(model.getDemImg4(), demImg4, imgPaths, 3);
			setViewVisible(model.getDemImg5(), demImg5, imgPaths, 4);
			setViewVisible(model.getDemImg6(), demImg6, imgPaths, 5);

			return view;
		}

		/**
		 * 
		 * 描述: 计算图片显示的高宽
		 * 
		 * @param demImg1
		 * @param demImg2
		 * @param demImg3
		 * @param demImg4
		 * @param demImg5
		 * @param demImg6
		 */
		private void setImgsLayoutParams(ImageView demImg1, ImageView demImg2, ImageView demImg3, ImageView demImg4,
				ImageView demImg5, ImageView demImg6) {
			// 图片显示逻辑(imgWidth = (clig3 - pl *2)/3;clig3 = windowWidth - margin;clig1 = clig3;clig2 =
			// clig3;clig4= clig3)
			int windowWidth = DeviceUtil.getScreenPixels(C3_DemandDetailActivity.this).getWidth();
			int PaddingLeftOrRight = 0;
			int margin = TranslatingUtil.Dp2Px(context, 79);
			windowWidth = windowWidth - margin;
			int MarginRightOrLeft = TranslatingUtil.Dp2Px(context, 3);
			int imgWidthOrHeight = (windowWidth - TranslatingUtil.Dp2Px(context, PaddingLeftOrRight) * 2
					- TranslatingUtil.Dp2Px(context, MarginRightOrLeft) * 2) / 3;
			// demImg3 and demImg6 use this params object: a square cell with no padding.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imgWidthOrHeight, imgWidthOrHeight);
			llp.height = llp.width;
			demImg3.setLayoutParams(llp);
			demImg3.setPadding(0, 0, 0, 0);

			// One params object is shared by demImg1, 2, 4 and 5. It is widened by the gap, and
			// the right padding keeps the image itself at the cell width.
			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(imgWidthOrHeight, imgWidthOrHeight);
			llp1.height = llp1.width;
			llp1.width += TranslatingUtil.Dp2Px(context, MarginRightOrLeft);
			demImg4.setLayoutParams(llp1);
			demImg4.setPadding(0, 0, TranslatingUtil.Dp2Px(context, MarginRightOrLeft), 0);
			demImg5.setLayoutParams(llp1);
			demImg5.setPadding(0, 0, TranslatingUtil.Dp2Px(context, MarginRightOrLeft), 0);

			demImg1.setLayoutParams(llp1);
			demImg1.setPadding(0, 0, TranslatingUtil.Dp2Px(context, MarginRightOrLeft), 0);
			demImg2.setLayoutParams(llp1);
			demImg2.setPadding(0, 0, TranslatingUtil.Dp2Px(context, MarginRightOrLeft), 0);

			// This sets llp back to the cell width. demImg3 holds the same llp object, so its size
			// does not change either.
			llp.width = llp1.width - TranslatingUtil.Dp2Px(context, MarginRightOrLeft);
			demImg6.setLayoutParams(llp);
			demImg6.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Click handler for a reply's entrance. A reply whose type equals "kefu" exactly starts
	 * ContactServiceAsyncTask with the demand's PHONE_NUM. Otherwise it opens the shop screen, but
	 * only when both the id and the name are non-empty.
	 */
	class EntranceShop implements View.OnClickListener {
		String SHOP_ID, SHOP_NAME, kefu;

		public EntranceShop(String SHOP_ID, String SHOP_NAME, String kefu) {
			this.SHOP_ID = SHOP_ID;
			this.SHOP_NAME = SHOP_NAME;
			this.kefu = kefu;
		}

		@Override
		public void onClick(View v) {
			if (kefu != null && kefu.equals("kefu") && !StringUtil.isEmpty(PHONE_NUM)) {
				new ContactServiceAsyncTask((Activity) context).execute(PHONE_NUM);
				return;
			}

			if (StringUtil.isEmpty(SHOP_ID) || StringUtil.isEmpty(SHOP_NAME)) {
				return;
			}

			Intent intent = new Intent(context, C_E_Shop_moreActivity_.class);
			intent.putExtra("SHOP_ID", SHOP_ID);
			intent.putExtra("SHOP_NAME", SHOP_NAME);
			startActivity(intent);
		}

	}

	/**
	 * @description 列表内容模型
	 */
	class ReplyMode {
		String shopIcon;
		String shopName;
		String phoneNum;
		String desc;
		String time;
		String demImg1;
		String demImg2;
		String demImg3;
		String demImg4;
		String demImg5;
		String demImg6;
		String kefu;
		String shopId;

		public String getShopId() {
			return shopId;
		}

		public void setShopId(String shopId) {
			this.shopId = shopId;
		}

		public String getShopIcon() {
			return shopIcon;
		}

		public void setShopIcon(String shopIcon) {
			this.shopIcon = shopIcon;
		}

		public String getShopName() {
			return shopName;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getDemImg1() {
			return demImg1;
		}

		public void setDemImg1(String demImg1) {
			this.demImg1 = demImg1;
		}

		public String getDemImg2() {
			return demImg2;
		}

		public void setDemImg2(String demImg2) {
			this.demImg2 = demImg2;
		}

		public String getDemImg3() {
			return demImg3;
		}

		public void setDemImg3(String demImg3) {
			this.demImg3 = demImg3;
		}

		public String getDemImg4() {
			return demImg4;
		}

		public void setDemImg4(String demImg4) {
			this.demImg4 = demImg4;
		}

		public String getDemImg5() {
			return demImg5;
		}

		public void setDemImg5(String demImg5) {
			this.demImg5 = demImg5;
		}

		public String getDemImg6() {
			return demImg6;
		}

		public void setDemImg6(String demImg6) {
			this.demImg6 = demImg6;
		}

		public String getKefu() {
			return kefu;
		}

		public void setKefu(String kefu) {
			this.kefu = kefu;
		}

	}

	/**
	 * @description 加载该供应需求的数据
	 */
	private class LoadDataAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// 数据加载完成之后停止加载进度条
				complete();

				// After a pick-up reload the banner is left as it was, so it is not rebuilt and
				// its page does not reset.
				if (!isReflashAfterReStart) { // 重刷新时不重新初始化轮播图
					initViewsSlideViewAndData(result);
				}

				// 初始化其他数据
				initOtherData(result);

				// 初始化回复数据
				initReplyData(result);

				if (isReflashAfterReStart) {
					// After a pick-up reload the view scrolls 490 dp down to show the reply
					// section.
					myScrollView.smoothScrollTo(0, TranslatingUtil.Dp2Px(context, 490));
				}
				isReflashAfterReStart = false;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			SharedPreferences prefs = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
			String userUUID = prefs.getString("userUUID", "");
			String methodName = "Demand";
			// The request names Demand.getv2 or Transfer.getv2 depending on the mode.
			if (isTransfer) {
				methodName = "Transfer";
			}
			// Concatenating a null reference gives the literal text "data=null" in the query.
			String url = Utils.getGetRequestURI(methodName + ".getv2", "id=" + params[0], "userUUID=" + userUUID,
					"data=" + null);
			String isRet = null;
			try {
				// The raw reply, or null when the request returns nothing, is passed through
				// js.reLogin along with the URL, and the value it returns becomes the result. If
				// an exception is thrown, whatever isRet held at that moment is returned.
				isRet = HttpManage.httpGet(context, url, null);
				if (isRet == null) {
					isRet = js.reLogin(null, url, "get", null, null);
				} else {
					isRet = js.reLogin(null, url, "get", null, new JSONObject(isRet));
				}
			} catch (Exception e) {
			}

			return isRet;
		}
	}

	/** ====================== 我要接单 提交订单 ========================= **/
	@org.androidannotations.annotations.Click
	void wantSubmit() {
		// In transfer mode nothing happens until PHONE_NUM is loaded. With a session,
		// ContactStoreAsyncTask is started with the shop's phone; without one, the login screen
		// receives that phone.
		if (isTransfer) { // --->是否是调货,是就直接进入逻辑层处理
			try {
				if (PHONE_NUM != null) {
					if (Properties.getSession() != null) {
						ContactStoreAsyncTask demandAsyncTask = new ContactStoreAsyncTask(this);
						demandAsyncTask.execute(PHONE_NUM); // PHONE_NUM为调货商铺的联系电话
					} else {
						Intent it = new Intent(this, C_Login.class);
						it.putExtra("PHONE_NUM", PHONE_NUM);
						startActivity(it);
					}
				}
			} catch (Exception e) {
				MyToast.show(context, "网络开小差了，稍后再试！", Toast.LENGTH_SHORT);
			}
			return;
		}

		boolean isLoginState = false;
		if (Properties.getSession() == null) {
			isLoginState = false;
		} else {
			isLoginState = true;
		}

		// Without a session the login screen gets "finish" as its PHONE_NUM extra. With a session
		// the pick-up list opens for a result keyed by WANT_PICK_UP_CODE.
		if (!isLoginState) {
			Intent it = new Intent(context, C_Login.class);
			it.putExtra("PHONE_NUM", "finish");
			startActivity(it);
		} else {
			Intent it = new Intent(context, C3_WantPickUpListActivity_.class);
			it.putExtra("fdDemaId", fdDemaId);
			startActivityForResult(it, WANT_PICK_UP_CODE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the pick-up screen returns submit = true under WANT_PICK_UP_CODE;
		// other results are ignored.
		if (data != null && data.getExtras() != null) {
			if (data.getExtras().containsKey("submit") && requestCode == WANT_PICK_UP_CODE) {
				boolean isSubmit = data.getExtras().getBoolean("submit");
				if (isSubmit) {
					// The flag must be set before the task starts so that onPostExecute skips the
					// banner rebuild and scrolls to the replies.
					this.isReflashAfterReStart = true;
					// 刷新数据
					new LoadDataAsyncTask().execute(fdDemaId);
					// 消除发布接单数据
					if (DemoApplication.getInstance().getHandlerPurch() != null) {
						// Notifies the application-wide purchase handler with message 1102, if one
						// is registered.
						DemoApplication.getInstance().getHandlerPurch()
								.sendEmptyMessage(1102);
					}

					listViewGetFocus();
				}
			}
		}
	}

	/** ====================== 分享 ========================= **/
	@org.androidannotations.annotations.Click
	void rl_share() {
		// Sharing is off in transfer mode, and also until the first image and the title have been
		// loaded.
		if (isTransfer || StringUtil.isEmpty(SHARE_DEMAND_IMG) || StringUtil.isEmpty(DEMAND_TITLE)) {
			return;
		}

		Intent it = new Intent(context, C_SelectSharePopupWindow.class);
		it.putExtra("share_icon", SHARE_DEMAND_IMG);
		it.putExtra("share_content", DEMAND_TITLE);
		// 分享地址
		it.putExtra("share_url", "http://m.demandshop.example/xuqiuxiangqing.html?id=" + fdDemaId);

		startActivity(it);
	}

	/**
	 * @descrption 处理滑动条目图片放大操作
	 */
	private class MyItemListener implements View.OnClickListener {

		private int position;

		/**
		 * The position is already reduced modulo the image count, so it indexes showingImagesURI
		 * directly.
		 */
		public MyItemListener(int cPosition) {
			this.position = cPosition;
		}

		@Override
		public void onClick(View v) {
			goingToShowImage(position, showingImagesURI);
		}

	}

	/**
	 * @description ImageSlideAdapter
	 */
	class ImageSlideBannerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		public ImageSlideBannerAdapter(LayoutInflater inflater, Context context) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// Reporting Integer.MAX_VALUE pages gives endless paging over a short list; position %
			// size maps each page back to an image, for example page 10 with 4 images shows image
			// 2. An empty list reports 0 pages.
			return listImgs.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			ImageView imageView = (ImageView) inflater.inflate(R.layout.correcting_pgg_home_slide_item, view, false);
			imageView.setOnClickListener(new MyItemListener((position % listImgs.size())));

			String imgURL = listImgs.get(position % listImgs.size());
			BitmapManage.getInstance(C3_DemandDetailActivity.this).get(imgURL, imageView);

			imageView.setPadding(0, 0, 0, 0);
			try {
				// The view is added only if it has no parent yet; destroyItem removes it again
				// when the pager drops the page.
				if (imageView.getParent() == null) {
					view.addView(imageView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
