/*
 * Inflates the shared daohang layout and starts the base flow: loading dialog, progress views,
 * version check and possible download, after which init loads 1_daohang2.html, picked for this
 * class.
 */
package com.ralralix.origin.activity.modify;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.modify.base_activity.DaoHangBaseActivity;

public class DaoHang2Activity extends DaoHangBaseActivity {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_daohang);
        initAtChildActivity();
    }
}
