/*
 * Hosts C3_SpecialZoonFragment in the llPr container of its layout.
 */
package com.ralralix.origin.activity.correcting3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.correcting3_ralralix_home_special_zoon)
public class C3_SpecialZoonActivity extends C_BaseActivity 
{

	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Only a fresh start adds the fragment; after recreation the fragment manager restores the
		// existing one, and adding again would stack a duplicate.
		if (savedInstanceState == null)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			C3_SpecialZoonFragment czF=new C3_SpecialZoonFragment();
			ft.add(R.id.llPr,czF);
			ft.commit();
		}
	}
}
