/*
 * Hosts a single FragmentFashInfo in the llPr container of its layout.
 */
package com.ralralix.origin.activity.correcting3;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.FragmentFashInfo;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.correcting3_ralralix_home_fashion_info)
public class C3_FashionInfoActivity extends C_BaseActivity {

	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is added only on a fresh create; when savedInstanceState is non-null, the
		// fragment manager restores the existing one, and adding again would stack a duplicate.
		if (savedInstanceState == null)
		getSupportFragmentManager().beginTransaction()
				.add(R.id.llPr, new FragmentFashInfo()).commit();
	}

}
