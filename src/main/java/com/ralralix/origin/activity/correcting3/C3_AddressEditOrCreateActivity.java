package com.ralralix.origin.activity.correcting3;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/***************
 *
 * @ClassName: C3_AddressEditOrCreateActivity
 * @Description: 新建或编辑收货地址
 *
 * Started by C3_AddressManageActivity for result 120 with the extra "action": "add", or "edit"
 * together with "adid", "contacts", "contactNumber", "area", "detail" and "isDefault" of the address. Saving
 * posts ShippingAddress.Save (with fdShadId when editing) and closes the screen on success; the
 * manage screen then reloads its list.
 *
 ****************/
@EActivity(R.layout.correcting3_address_edit)
public class C3_AddressEditOrCreateActivity extends C_BaseActivity {

	@ViewById
	TextView topbanner_showtext;
	@ViewById
	EditText et_contacts;
	@ViewById
	EditText et_contact_number;
	@ViewById
	EditText et_area;
	@ViewById
	EditText et_detail;
	@ViewById
	CheckBox cb_default;

	private String addressID;

	@AfterViews
	void initAll() {
		if ("edit".equals(getIntent().getStringExtra("action"))) {
			topbanner_showtext.setText("编辑地址");
			addressID = getIntent().getStringExtra("adid");
			et_contacts.setText(getIntent().getStringExtra("contacts"));
			et_contact_number.setText(getIntent().getStringExtra("contactNumber"));
			et_area.setText(getIntent().getStringExtra("area"));
			et_detail.setText(getIntent().getStringExtra("detail"));
			cb_default.setChecked("true".equals(getIntent().getStringExtra("isDefault")));
		}
	}

	// 保存地址：各项是否填写由服务器检查，失败时提示其 err_msg
	@Click
	void btn_save_address() {
		Utils.closeInputMethodWindows(this);
		// Success shows the server's message and finishes this screen.
		new HTTPSubmitDataAyscTask(this, js).execute(
				Utils.getPostRequestParams("ShippingAddress.Save",
						"fdShadId=" + (addressID == null ? "" : addressID),
						"fdShadContact=" + et_contacts.getText().toString().trim(),
						"fdShadPhone=" + et_contact_number.getText().toString().trim(),
						"fdShadRegion=" + et_area.getText().toString().trim(),
						"fdShadAddress=" + et_detail.getText().toString().trim(),
						"fdShadIsDefault=" + cb_default.isChecked(),
						"userUUID=" + Properties.getUserUUID()));
	}
}
