/*
 * Maps the file name of a bundled HTML page to the native screen class that opens in its place.
 * URIs and screens are parallel arrays matched by index. Both must keep the same length and order
 * whenever a page is added or removed.
 */
package com.ralralix.origin.utils;

import com.ralralix.origin.activity.correcting.C_My1BlackList;
import com.ralralix.origin.activity.correcting.C_My1Collecting;
import com.ralralix.origin.activity.correcting.C_My1Demand;
import com.ralralix.origin.activity.correcting.C_My1Info;
import com.ralralix.origin.activity.correcting.C_My1ModifyPassword;
import com.ralralix.origin.activity.correcting.C_My1PriceSheet_Buyer;
import com.ralralix.origin.activity.correcting.C_My1PriceSheet_Supplier;
import com.ralralix.origin.activity.correcting.C_My1Service;
import com.ralralix.origin.activity.correcting.C_My1SettingActvity;
import com.ralralix.origin.activity.correcting.C_PublishPurchaseInquiryActivity_;
import com.ralralix.origin.activity.correcting.C_SubmitBlackListNameActivity;
import com.ralralix.origin.activity.correcting3.C3_MimeGoodsManageActivity_;
import com.ralralix.origin.activity.correcting3.C3_MimeShopFileManageActivity_;
import com.ralralix.origin.activity.correcting3.C3_MimeShopItemSupplyActivity_;
import com.ralralix.origin.activity.correcting3.C3_MyTakeSample_;

public class ClassMappingURI 
{
	/**
	 * This is an instance field, so screenOf builds a new object on each call to read it. Both
	 * arrays hold 26 entries.
	 */
	String[] URIs = {
			"3_found_xq_fbcgxq.html",
			"4_my_cgd.html",
			"4_my_cgd_wdsc_doods.html",
			"4_my_cgd_wdsc_shops.html",
			"4_my_cgd_wdxjd.html",
			"4_my_cgd_wdxjd_xq.html",
			"4_my_cgd_wdxq.html",
			"4_my_cgd_wdzl.html",
			"4_my_cgd_xgmm.html",
			"5_my_sfd.html",
			"5_my_sfd_cgshmd.html",
			"5_my_sfd_cgshmd_ck.html",
			"5_my_sfd_cgshmd_tj.html",
			"5_my_sfd_wdsc.html",
			"5_my_sfd_wdsc_xq_hfbj.html",
			"5_my_sfd_wdsc_xq_whf.html",
			"5_my_sfd_wdsc_xq_yhf.html",
			"5_my_sfd_xgmm.html",
			"6_set.html",
			"6_set_kfzx.html",
			"7_shopsgoods_cgxj.html",
			// pages of the mine tab for native screens that no page name above leads to
			"4_my_cgd_wdny.html",
			"5_my_sfd_wdny.html",
			"5_my_sfd_dpgl.html",
			"5_my_sfd_spgl.html",
			"5_my_sfd_dhgl.html"
	};

	// The native screen that replaced each page above, in the same order. null: the mine tab's own
	// pages, details that need their list row's data, and 7_shopsgoods_cgxj (no such screen).
	static final Class<?>[] screens = {
			C_PublishPurchaseInquiryActivity_.class, null, C_My1Collecting.class, C_My1Collecting.class,
			C_My1PriceSheet_Buyer.class, null, C_My1Demand.class, C_My1Info.class,
			C_My1ModifyPassword.class, null, C_My1BlackList.class, null,
			C_SubmitBlackListNameActivity.class, C_My1PriceSheet_Supplier.class, null,
			C_My1PriceSheet_Supplier.class, C_My1PriceSheet_Supplier.class,
			C_My1ModifyPassword.class, C_My1SettingActvity.class, C_My1Service.class, null,
			C3_MyTakeSample_.class, C3_MyTakeSample_.class, C3_MimeShopFileManageActivity_.class,
			C3_MimeGoodsManageActivity_.class, C3_MimeShopItemSupplyActivity_.class
	};

	/** The native screen of a page name, or null. */
	public static Class<?> screenOf(String path) {
		String[] uris = new ClassMappingURI().URIs;
		for (int i = 0; i < uris.length; i++) {
			if (uris[i].equals(path)) {
				return screens[i];
			}
		}
		return null;
	}
}
