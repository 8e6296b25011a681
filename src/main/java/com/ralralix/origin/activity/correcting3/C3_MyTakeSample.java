package com.ralralix.origin.activity.correcting3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.FragmentSentSample;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.FragmentUnSendSample;
import com.ralralix.origin.activity.sliding_tab.ui.ViewPagerCompat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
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
		samplePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		samplePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabUnsend.setTextColor(getResources().getColor(position == 0 ? R.color.common_style_color : R.color.title_text_desc_color));
				tabSent.setTextColor(getResources().getColor(position == 1 ? R.color.common_style_color : R.color.title_text_desc_color));
			}
		});
	}

	@Click
	void tabUnsend() {
		samplePager.setCurrentItem(0);
	}

	@Click
	void tabSent() {
		samplePager.setCurrentItem(1);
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
