package com.ralralix.origin.activity.correcting3;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.FragmentSentSample;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.FragmentUnSendSample;
import com.ralralix.origin.activity.sliding_tab.ui.FragmentTabs;
import com.ralralix.origin.activity.sliding_tab.ui.ViewPagerCompat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的拿样: the sample orders waiting to be sent and those sent, in two tabs. A buyer sees the
 * samples asked for, a supplier the samples to send.
 */
@EActivity(R.layout.correcting3_pgg_my_take_sample)
public class C3_MyTakeSample extends C_BaseActivity {

	@ViewById
	ViewPagerCompat samplePager;
	@ViewById
	TextView tabUnsend, tabSent;

	private FragmentUnSendSample unSend = new FragmentUnSendSample();
	private FragmentSentSample sent = new FragmentSentSample();
	private final Fragment[] pages = { unSend, sent };

	@AfterViews
	void initAll() {
		new FragmentTabs(this, samplePager, pages, tabUnsend, tabSent);
	}

	/**
	 * After a sample is sent or a reminder is made, both lists load again.
	 */
	public void relogin() {
		if (unSend.getView() != null) {
			unSend.reLogin();
		}
		if (sent.getView() != null) {
			sent.reLogin();
		}
	}
}
