/*
 * Lets the user reply to a purchase demand with a description, a stock-or-order choice and
 * uploaded images, then submits it as a Demand.Reply request. The upload base class owns the image
 * groups, the type flag, the saved image paths and the upload status; this activity wires its
 * views into that class and builds the request from its state. On finish, it reports to the caller
 * whether a submit was started.
 */
package com.ralralix.origin.activity.correcting3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting3.upload_img.base.UpLoadActivity;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import java.util.Iterator;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class C3_WantPickUpListActivity extends UpLoadActivity {
	@ViewById
	LinearLayout leatherPr, metalPr, imgViewGroup1, imgViewGroup2;
	@ViewById
	ImageView leatherIV, metalIV;
	@ViewById
	TextView metalTV, leatherTV, coName, phoneNum;
	@ViewById
	EditText purchaseDesc;
	@ViewById
	Button submit;
	
	String fdDemaId;
	private boolean isSubmit = false;
	private HTTPSubmitDataAyscTask submitTask;
	@AfterInject
	@Override
	public void initAllInject() {
		super.initAllInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand into parentView rather than named in @EActivity, so the
		// same view can be handed to initAllView; setting it here gives the annotation code views
		// to bind.
		parentView = getLayoutInflater().inflate(R.layout.correcting3_want_pick_up_list, null);
		setContentView(parentView);
	}

	@AfterViews
	void initAll() {
		initAllView(this, imgViewGroup1, imgViewGroup2, leatherPr, metalPr, leatherIV, leatherTV, metalIV, metalTV, parentView);
		// The starting intent must carry extras with "fdDemaId"; that id becomes fdDereDemand in
		// the request.
		fdDemaId = getIntent().getExtras().getString("fdDemaId");
		init();
		initUploadImgs();
		initCurrentLoginInfo();
	}

	void initCurrentLoginInfo() {
		if (!StringUtil.isEmpty(Properties.getSession())) {
			String uType = Properties.getUserType();
			// For supplier or customer-service accounts, the company name and shop phone are
			// pre-filled from the session JSON; if parsing fails, the fields keep their layout
			// values.
			if ((uType != null && uType.equalsIgnoreCase("Supplier")) || Properties.isKeFu()) {
				try {
					JSONObject sessionObj = new JSONObject(Properties.getSession());
					String CoName = sessionObj.getJSONObject("huanxin").getString("CoName");
					String fdShopPhone = sessionObj.getJSONObject("detail").getString("fdShopPhone");
					coName.setText(CoName);
					phoneNum.setText(fdShopPhone);
				} catch (JSONException e) {
				}
			}
		}
	}
	
	@Click
	@Override
	public void leatherPr() {
		super.leatherPr();
	}

	@Click
	@Override
	public void metalPr() {
		super.metalPr();
	}
	
	@Override
	public void finish() {
		// RESULT_OK with submit=true is set once a submit task has started, whether or not the
		// server accepted it.
		if(isSubmit == true) {
			Intent it = new Intent();
			it.putExtra("submit", true);
			setResult(Activity.RESULT_OK, it);
		}
		super.finish();
	}

	/** 提交 */
	@Click
	void submit() {
		Utils.closeInputMethodWindows(this);
		// Checks run in order: description, then a type flag of 0 meaning none chosen, then
		// unfinished uploads; only the first failure is reported.
		if (StringUtil.isEmpty(purchaseDesc.getText().toString())) {
			MyToast.show(this, "请输入采购需求描述！", Toast.LENGTH_SHORT);
		} else if (DEMAND_FLAG == 0) {
			MyToast.show(this, "请输入选择现货/订货类型！", Toast.LENGTH_SHORT);
		} else if (!isAllSuccess()) {
			MyToast.show(context, "图片上传中，请稍候！", Toast.LENGTH_SHORT);
		} else if (submitTask == null || submitTask.getStatus() == HTTPSubmitDataAyscTask.Status.FINISHED) {
			submitTask = new HTTPSubmitDataAyscTask(this, js);
			submitTask.execute(getSubmitParams());
			isSubmit = true;
		}
	}

	/**
	 * 提交信息
	 */
	private String getSubmitParams() {
		 // Joins the saved image values with commas, for example "a.jpg" and "b.jpg" become
		 // "a.jpg,b.jpg,". The trailing comma is then cut, and an empty map yields an empty Images
		 // value.
		 StringBuilder imgParams = new StringBuilder();

		if (saveImgPathMap != null) {
			Iterator<Map.Entry<String, String>> it = saveImgPathMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				imgParams.append(entry.getValue() + ",");
			}
		}
		if (imgParams.lastIndexOf(",") != -1) {
			imgParams = new StringBuilder(imgParams.subSequence(0, imgParams.lastIndexOf(",")));
		}
		// Only the description is URI-encoded; the other values are appended as they are.
		return Utils.getPostRequestParams("Demand.Reply", 
				"fdDereContent=" + Uri.encode(purchaseDesc.getText().toString()), "fdDereDemand=" + fdDemaId, 
				"userUUID=" + Properties.getUserUUID(), "Images=" + imgParams.toString(), "fdDereStatus=" + DEMAND_FLAG);
	}

}
