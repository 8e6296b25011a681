package com.ralralix.origin.activity.correcting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.answerOrNot_myinquiryprice.FragmentAnswer;
import com.ralralix.origin.activity.sliding_tab.fragment.answerOrNot_myinquiryprice.FragmentNoAnswer;
import com.ralralix.origin.activity.sliding_tab.ui.FragmentTabs;
import com.ralralix.origin.activity.sliding_tab.ui.ViewPagerCompat;

/**
 * 卖家收到的询价单: the inquiries not answered yet and those answered, in two tabs.
 */
public class C_My1PriceSheet_Supplier extends C_BaseActivity {
	private FragmentNoAnswer noAnswer = new FragmentNoAnswer();
	private FragmentAnswer answer = new FragmentAnswer();
	private final Fragment[] pages = { noAnswer, answer };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_inquiry_sheet_supplier);
		new FragmentTabs(this, (ViewPagerCompat) findViewById(R.id.inquiryPager), pages,
				(TextView) findViewById(R.id.tabNoAnswer), (TextView) findViewById(R.id.tabAnswer));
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
