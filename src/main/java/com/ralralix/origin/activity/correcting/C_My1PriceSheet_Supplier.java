package com.ralralix.origin.activity.correcting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.answerOrNot_myinquiryprice.FragmentAnswer;
import com.ralralix.origin.activity.sliding_tab.fragment.answerOrNot_myinquiryprice.FragmentNoAnswer;
import com.ralralix.origin.activity.sliding_tab.ui.ViewPagerCompat;

/**
 * 卖家收到的询价单: the inquiries not answered yet and those answered, in two tabs.
 */
public class C_My1PriceSheet_Supplier extends C_BaseActivity {
	private ViewPagerCompat inquiryPager;
	private TextView tabNoAnswer, tabAnswer;

	private FragmentNoAnswer noAnswer = new FragmentNoAnswer();
	private FragmentAnswer answer = new FragmentAnswer();
	private final Fragment[] pages = { noAnswer, answer };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_inquiry_sheet_supplier);
		tabNoAnswer = (TextView) findViewById(R.id.tabNoAnswer);
		tabAnswer = (TextView) findViewById(R.id.tabAnswer);
		tabNoAnswer.setOnClickListener(this);
		tabAnswer.setOnClickListener(this);
		inquiryPager = (ViewPagerCompat) findViewById(R.id.inquiryPager);
		inquiryPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		inquiryPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabNoAnswer.setTextColor(getResources().getColor(position == 0 ? R.color.common_style_color : R.color.title_text_desc_color));
				tabAnswer.setTextColor(getResources().getColor(position == 1 ? R.color.common_style_color : R.color.title_text_desc_color));
			}
		});
	}

	@Override
	public void onClick(View v) {
		inquiryPager.setCurrentItem(v == tabAnswer ? 1 : 0);
	}

	/**
	 * Back from a reply: a replied inquiry moves from one list to the other, so both load again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (noAnswer.getView() != null) {
			noAnswer.reLogin();
		}
		if (answer.getView() != null) {
			answer.reLogin();
		}
	}
}
