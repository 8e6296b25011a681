package com.ralralix.origin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.C_Login;
import com.ralralix.origin.activity.correcting3.C3_DemandDetailActivity_;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.LeatherFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.MetalFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.PurchaseAllFragment;

import org.json.JSONObject;
import org.junit.Test;

/** The purch tab's demand lists (all and by type), a row's detail, and publishing as a guest. */
public class TradeHallTest extends AppTest {
	static final String LEATHER = "求购头层黄牛皮，黑色，1.2mm";
	static final String METAL = "求购锌合金鞋扣两万个";
	static final String TRANSFER = "急调小羊皮0.8mm，米色";

	/** The purch tab of a started app. */
	static RalraLixPurchActivity purchTab() {
		MainActivityGroup group = Tabs.open(null);
		Tabs.tap(group, R.id.tabPurch3Bt);
		return (RalraLixPurchActivity) Tabs.shown(group);
	}

	@Test
	public void purchTabListsDemandsByTypeAndOpensThem() throws Exception {
		RalraLixPurchActivity purch = purchTab();
		ListView all = Screens.waitForRow(Screens.page(purch, PurchaseAllFragment.class), LEATHER);
		assertTrue(Screens.titles(all).contains(METAL));
		assertFalse(Screens.titles(all).contains(TRANSFER));
		TextView buyer = (TextView) Screens.row(all, LEATHER).findViewById(R.id.demandBuyer);
		assertEquals("王采购", buyer.getText().toString());

		ListView leather = Screens.waitForRow(Screens.page(purch, LeatherFragment.class), LEATHER);
		assertFalse(Screens.titles(leather).contains(METAL));

		Intent detail = Screens.tap(all, LEATHER);
		assertEquals(C3_DemandDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", new JSONObject(detail.getStringExtra("per_data")).getString("fdDemaId"));
		assertFalse(detail.hasExtra("fromWhere"));

		// a guest who wants to publish logs in first
		Screens.page(purch, PurchaseAllFragment.class).getView().findViewById(R.id.want_submit).performClick();
		assertEquals("finish", Screens.started(C_Login.class).getStringExtra("PHONE_NUM"));
		// and the tab's page on top offers no way past that gate
		assertFalse(new String(purch.getAssets().open("ralralix/3_found_xp.html").readAllBytes()).contains("3_found_xq_fbcgxq"));
	}

	@Test
	public void theMetalListReloadedAfterAPublishCanBeScrolledAtOnce() {
		RalraLixPurchActivity purch = purchTab();
		((ViewPager) purch.findViewById(R.id.purchPager)).setCurrentItem(2);
		MetalFragment metal = Screens.page(purch, MetalFragment.class);
		ListView list = Screens.waitForRow(metal, METAL);

		metal.reLogin();
		// scrolled before the next frame: the list syncs with its adapter as it scrolls
		Screens.drag(list);
		Screens.waitForRow(metal, METAL);
	}
}
