package com.ralralix.origin.activity.correcting3;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.AseccoriesFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.LeatherFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.MetalFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.PurchaseAllFragment;
import com.ralralix.origin.activity.sliding_tab.ui.FragmentTabs;
import com.ralralix.origin.activity.sliding_tab.ui.ViewPagerCompat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 调货 (push link "transfer"): the transfer lists all / leather / metal / accessories in a pager.
 * Hosted here the founding fragments ask Transfer.List, show the shops, publish and open details
 * in transfer mode, and reach the inherited js.
 */
@EActivity(R.layout.correcting3_mime_shop_item_supply_host)
public class C3_MimeShopItemSupplyActivity extends C_BaseActivity {

	@ViewById
	ViewPagerCompat itemSupplyPager;
	@ViewById
	TextView tabAll, tabLeather, tabMetal, tabAccessories;

	/** Request code of the form that publishes a transfer (the pages' want_submit). */
	public static final int PUBLISH = 1102;

	private PurchaseAllFragment all = new PurchaseAllFragment();
	private LeatherFragment leather = new LeatherFragment();
	private MetalFragment metal = new MetalFragment();
	private AseccoriesFragment aseccories = new AseccoriesFragment();
	private final Fragment[] pages = { all, leather, metal, aseccories };

	@AfterViews
	void initPager() {
		new FragmentTabs(this, itemSupplyPager, pages, tabAll, tabLeather, tabMetal, tabAccessories);
	}

	/** Back from the form: the lists load again, as the purch tab's do on 1102. */
	@OnActivityResult(PUBLISH)
	void published() {
		if (all.getView() != null) all.reLogin();
		if (leather.getView() != null) leather.reLogin();
		if (metal.getView() != null) metal.reLogin();
		if (aseccories.getView() != null) aseccories.reLogin();
	}
}
