/*
 * Screen of customer-service contacts where every tap goes through one onClick that matches the
 * tapped view by identity. Tapping one of the five phone-number texts dials the number that text
 * shows, the call row dials a fixed number, and the service row starts
 * ContactPiPiServiceAsyncTask.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.domain.ContactPiPiServiceAsyncTask;

public class C_My1Service extends C_BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_custom_service);
		
		// initViews must run first, because initEvents attaches listeners to the fields it assigns
		// and would otherwise hit null views.
		initViews();
		initEvents();
	}
	
	TextView tel_phone_kfphone1,tel_phone_kfphone2,tel_phone_zsphone,
	tel_phone_tsphone,tel_phone_gstsphone;
	LinearLayout callPhone,callService;
	private void initViews() {
		tel_phone_kfphone1 = (TextView) findViewById(R.id.tel_phone_kfphone1);
		tel_phone_kfphone2 = (TextView) findViewById(R.id.tel_phone_kfphone2);
		tel_phone_zsphone = (TextView) findViewById(R.id.tel_phone_zsphone);
		tel_phone_tsphone = (TextView) findViewById(R.id.tel_phone_tsphone);
		tel_phone_gstsphone = (TextView) findViewById(R.id.tel_phone_gstsphone);
		callPhone = (LinearLayout) findViewById(R.id.call_phone);
		callService = (LinearLayout) findViewById(R.id.contact_service);
	}
	
	private void initEvents() {
		tel_phone_kfphone1.setOnClickListener(this);
		tel_phone_kfphone2.setOnClickListener(this);
		tel_phone_zsphone.setOnClickListener(this);
		tel_phone_tsphone.setOnClickListener(this);
		tel_phone_gstsphone.setOnClickListener(this);
		callPhone.setOnClickListener(this);
		callService.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// The base handler runs for every click before this screen checks which view was tapped.
		super.onClick(v);
		
		Intent it = new Intent();
		if(v==tel_phone_kfphone1||v==tel_phone_kfphone2||v==tel_phone_zsphone||                                                    
				v==tel_phone_tsphone||v==tel_phone_gstsphone){
			// The cast holds because only the five TextView fields pass the test above; the number
			// is the view's visible text, trimmed, so " 12345 " becomes "tel:12345".
			TextView phoneView = (TextView) v;
			
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// requires the CALL_PHONE permission.
			it.setAction(Intent.ACTION_CALL);
			it.setData(Uri.parse("tel:" + phoneView.getText().toString().trim()));
			startActivity(it);
		}else if(v==callPhone){
			it.setAction(Intent.ACTION_CALL);
			it.setData(Uri.parse("tel:" + "000-00000000".trim()));
			startActivity(it);
		}else if(v==callService){
			new ContactPiPiServiceAsyncTask(this,"finish").execute();
		}
	}
	
}
