/*
 * Form for publishing a purchase inquiry, or a transfer inquiry when the launching intent carries
 * "fromWhere", built on UpLoadActivity, which supplies type selection (DEMAND_FLAG 1, 2 or 3),
 * image uploads and the draft getters. onCreate picks the layout, the injected views are handed to
 * the base class, and a saved draft is restored. Picking a unit fetches "Common.Unit" in the
 * background and shows the units for the current type in a drop-down popup. submit validates the
 * form, waits for uploads and posts it, while finish saves an unsubmitted form as a draft. The
 * flags isTypeClick and isDefaultUnit connect type clicks with the asynchronous unit fetch.
 */
package com.ralralix.origin.activity.correcting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.frame.utils.TranslatingUtil;
import com.ralralix.origin.activity.correcting3.upload_img.base.UpLoadActivity;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import java.util.Iterator;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布采购or调货询价
 */
@EActivity
public class C_PublishPurchaseInquiryActivity extends UpLoadActivity {

	@ViewById
	LinearLayout imgViewGroup1;

	@ViewById
	LinearLayout imgViewGroup2;

	@ViewById
	LinearLayout leatherPr;
	@ViewById
	ImageView leatherIV;
	@ViewById
	TextView leatherTV;

	@ViewById
	LinearLayout metalPr;
	@ViewById
	ImageView metalIV;
	@ViewById
	TextView metalTV;
	
	@ViewById
	LinearLayout aserccoriPr;
	@ViewById
	ImageView aserccoriIV;
	@ViewById
	TextView aserccoriTV;

	@ViewById
	EditText purchaseDesc;
	@ViewById
	EditText purchNum;

	@ViewById
	TextView unitName;
	@ViewById
	RelativeLayout rl_unitPush;

	@Override
	@AfterInject
	public void initAllInject() {
		super.initAllInject();
	}

	@ViewById
	Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("fromWhere")) {
				// Only the presence of the key matters, not its value. tipType is recomputed here
				// because its field initializer ran while isTransfer was still false.
				isTransfer = true;
				super.setTransfer(isTransfer);
				tipType = isTransfer ? "调货" : "采购";
			}
		}
		int res = R.layout.correcting3_publish_purchase_inquiry;
		if (isTransfer) {
			res = R.layout.correcting3_publish_itemsupp_inquiry;
		}
		// The inflated root is kept in parentView because initAllView receives it.
		parentView = getLayoutInflater().inflate(res, null);
		setContentView(parentView);
	}

	@AfterViews
	void initAll() {
		initAllView(this, imgViewGroup1, imgViewGroup2, leatherPr, metalPr,
				leatherIV, leatherTV, metalIV, metalTV, parentView,aserccoriPr,aserccoriIV,aserccoriTV);
		draft();
		init();
		initUploadImgs();
	}

	/**
	 * Holds the first unit of each type in the order leather, metal, accessory; it keeps the
	 * placeholder until a fetch applies defaults.
	 */
	private String[] unitTopOne = new String[]{"请选择单位","请选择单位","请选择单位"};
	private boolean isTypeClick = true;
	private boolean isDefaultUnit = false;
	private boolean isSubmited = false;
	void draft() {
		isSubmited = false;
		// isTypeClick is off while the saved type is replayed, so the overridden type handlers
		// skip setUnitTopDefaultUnit and neither open the popup nor overwrite the saved unit.
		isTypeClick = false;
		// A saved type of 0 means none was chosen; 1, 2 and 3 replay the leather, metal and
		// accessory clicks.
		if(getUploadDemandType(isTransfer) != 0)
		{
			if (getUploadDemandType(isTransfer) == 1)
				leatherPr();
			else if (getUploadDemandType(isTransfer) == 2)
				metalPr();
			else if (getUploadDemandType(isTransfer) == 3)
				aserccoriPr();
		}
		isTypeClick = true;
		if (!StringUtil.isEmpty(getUploadDemandNum(isTransfer)))
			purchNum.setText(getUploadDemandNum(isTransfer));
		if (!StringUtil.isEmpty(getUploadDemandDESC(isTransfer)))
			purchaseDesc.setText(getUploadDemandDESC(isTransfer));
		if (!StringUtil.isEmpty(getUploadDemandUNIT(isTransfer)))
			unitName.setText(getUploadDemandUNIT(isTransfer));
		// Puts the cursor after any restored quantity text.
		Utils.EditTextCursorMoveToEnd(purchNum);
	}

	@Click({ R.id.unitName,R.id.unitTV,R.id.unitPr })
	void unitSelect() {
		// DEMAND_FLAG 0 means no type is selected yet, and the units depend on the type, so the
		// user is told to pick one first.
		if(DEMAND_FLAG == 0){
			MyToast.show(this, "请输入选择一个"+tipType+"类型！", Toast.LENGTH_SHORT);
		}else {	
			if (!StringUtil.isEmpty(unitResult))
				reflashUnitData(unitResult);
			else
				initUnit();
		}
	}
	@Override
	@Click
	public void leatherPr() {
		super.leatherPr();

		// Only real user taps reach this; during draft restore isTypeClick is false.
		if (isTypeClick)
			setUnitTopDefaultUnit();
	}

	@Override
	@Click
	public void metalPr() {
		super.metalPr();

		if (isTypeClick)
			setUnitTopDefaultUnit();
	}

	@Override
	@Click
	public void aserccoriPr() {
		super.aserccoriPr();
		
		if (isTypeClick)
			setUnitTopDefaultUnit();
	}
	
	/**
	 * Fetching with isDefaultUnit true lets analyzeUnitJson overwrite unitName with the first unit
	 * of the new type.
	 */
	private void setUnitTopDefaultUnit() {
		isTypeClick = true;
		isDefaultUnit = true;
		unitSelect();
	}

	void initUnit() {
		// Builds a GET URI for the "Common.Unit" method; the response is handled by
		// reflashUnitData.
		String uri = Utils.getGetRequestURI("Common.Unit");
		getUnitData(uri);
	}

	private String unitResult;
	/**
	 * Runs off the UI thread. A null response and a successful one both go through js.reLogin. If
	 * an exception occurs, isRet may stay null, and reflashUnitData then shows a failure message.
	 */
	@Background
	void getUnitData(String uri, String... to) {
		String isRet = null;
		try {
			isRet = HttpManage.httpGet(context, uri, null);
			if (isRet == null) {
				isRet = js.reLogin(null, uri, "get", null, null);
			} else {
				isRet = js.reLogin(null, uri, "get", null,
						new JSONObject(isRet));
			}
		} catch (Exception e) {
		}
		// reflashUnitData is annotated @UiThread, so this call from the background thread is
		// posted to the UI thread.
		reflashUnitData(isRet);
	}

	String[] analyzeUnitJson(String isRet) {
		String[] units = null;
		// The default flag is consumed once: it is copied and cleared, so only the fetch started
		// by a type change sets a default unit.
		boolean applyDefault = isDefaultUnit;
		isDefaultUnit = false;
		try {
			JSONObject jobj = new JSONObject(isRet);
			String value = jobj.getString("list");
			JSONObject vjobj = new JSONObject(value);
			String metalValue = vjobj.getString("五金");
			String leatherValue = vjobj.getString("皮料");
			String accessoriesValue = vjobj.getString("辅料");
			JSONArray metalJArr = new JSONArray(metalValue);
			JSONArray leatherJArr = new JSONArray(leatherValue);
			JSONArray accesoriJArr = new JSONArray(accessoriesValue);
			// Defaults apply only when all three arrays are non-empty; e.g. with DEMAND_FLAG 2
			// unitName becomes the metal array's first entry, unitTopOne[1].
			if (metalJArr.length() > 0 && leatherJArr.length() > 0 && accesoriJArr.length() > 0 && isTypeClick && applyDefault) {
				unitTopOne = new String[]{leatherJArr.get(0).toString(),metalJArr.get(0).toString(),accesoriJArr.get(0).toString()};
				String unit = DEMAND_FLAG == 1 ? unitTopOne[0] : DEMAND_FLAG == 2 ? unitTopOne[1] : unitTopOne[2];
				unitName.setText(unit);
			}
			
			// The array is allocated at i == 0, so an empty array for the chosen type leaves units
			// null; a missing key ends in the swallowed JSONException and also returns null.
			if (DEMAND_FLAG == 1) {
				for (int i = 0; i < leatherJArr.length(); i++) {
					if (i == 0)
						units = new String[leatherJArr.length()];
					units[i] = leatherJArr.get(i).toString();
				}
			} else if(DEMAND_FLAG == 2){
				for (int i = 0; i < metalJArr.length(); i++) {
					if (i == 0)
						units = new String[metalJArr.length()];
					units[i] = metalJArr.get(i).toString();
				}
			}else{ 
				for (int i = 0; i < accesoriJArr.length(); i++) {
					if (i == 0)
						units = new String[accesoriJArr.length()];
					units[i] = accesoriJArr.get(i).toString();
				}
			}
		} catch (JSONException e) {
		}
		return units;
	}

	@UiThread
	void reflashUnitData(String isRet) {
		if (isRet != null) {
			String[] units = analyzeUnitJson(isRet);
			// With no units, or with type clicks disabled, no popup is shown and isTypeClick is
			// turned back on; a default unit may already have been written by analyzeUnitJson.
			if (units == null || units.length == 0 || !isTypeClick) {
				isTypeClick = true;
				return;
			}
			LinearLayout lr = (LinearLayout) getLayoutInflater().inflate(
					R.layout.correcting3_ralralix_publish_demand_unit, null);
			ListView  gridData = (ListView) lr.findViewById(R.id.gridView);
			gridData.setAdapter(new MyUnitGridAdapter(units));

			gridData.setOnItemClickListener(new UnitOnItemClickListener(units));

			// Measuring with UNSPECIFIED lets the layout compute its natural size before the popup
			// is built.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			lr.measure(w, h);

			// The popup is 100dp wide and as tall as its content.
			popUnit = new PopupWindow(lr,
					TranslatingUtil.Dp2Px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
			// The colour value is 0, a fully transparent background.
			ColorDrawable cd = new ColorDrawable(0x0000000);
			popUnit.setBackgroundDrawable(cd);

			popUnit.setAnimationStyle(R.style.vertical_slide);
			popUnit.update();
			popUnit.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popUnit.setTouchable(true);
			popUnit.setOutsideTouchable(true);
			popUnit.setFocusable(true);
			// The popup is shifted right from unitPr's left edge by the screen width minus 46dp,
			// and 9dp up.
			popUnit.showAsDropDown(findViewById(R.id.unitPr), DeviceUtil
					.getScreenPixels(this).getWidth()
					- TranslatingUtil.Dp2Px(this, 46), TranslatingUtil.Dp2Px(
					this, -9));

			popUnit.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch outside the popup closes it and consumes the event; other touches
					// continue to the popup.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popUnit.dismiss();
						return true;
					}
					return false;
				}
			});
		} else {
			MyToast.show(this, "网络开小差了，稍后再试！", Toast.LENGTH_SHORT);
		}

	}
	private boolean isTransfer = false;
	/**
	 * This runs at construction while isTransfer is still false, so the value is always "采购" until
	 * onCreate switches it in transfer mode.
	 */
	private String tipType = isTransfer ? "调货" : "采购";

	@Click
	void submit() {
		// The checks run in order: type, quantity, unit still at the placeholder, then
		// description. The first that fails shows a toast and stops.
		Utils.closeInputMethodWindows(this);
	
		if(DEMAND_FLAG == 0){
			MyToast.show(this, "请输入选择"+tipType+"类型！", Toast.LENGTH_SHORT);
		}else if (StringUtil.isEmpty(purchNum.getText().toString())) {
			MyToast.show(this, "请输入"+tipType+"数量！", Toast.LENGTH_SHORT);
		} else if(unitName.getText().toString().equalsIgnoreCase("请选择单位")){
			MyToast.show(this, "请输入选择单位！", Toast.LENGTH_SHORT);
		} else if (StringUtil.isEmpty(purchaseDesc.getText().toString())) {
			MyToast.show(this, "请输入"+tipType+"需求描述！", Toast.LENGTH_SHORT);
		} else {
			// While images are still uploading nothing is marked submitted, so the form can be
			// sent again later.
			if (!isAllSuccess()) {
				MyToast.show(context, "图片上传中，请稍候！", Toast.LENGTH_SHORT);
				return;
			}
			// The flag is set and the draft is cleared before the request starts, so finish will
			// not save the form again even if the request later fails.
			isSubmited = true;
			clearAllDraft();
			new HTTPSubmitDataAyscTask(this, js, false, true)
					.execute(getSubmitParams());
			// If a purchase handler is registered, it is sent message 1102.
			if(DemoApplication.getInstance().getHandlerPurch()!=null){
				DemoApplication.getInstance().getHandlerPurch().sendEmptyMessage(1102);
			}
		}
	}

	void clearAllDraft() {
		DemoApplication.getInstance()
				.getSharedPreferences(isTransfer ? UPLOAD_Transfer : UPLOAD_DEMAND, MODE_PRIVATE).edit()
				.clear().commit();
	}

	/**
	 * An unsubmitted form is saved under UPLOAD_DEMAND (UPLOAD_Transfer in transfer mode) for draft()
	 * to restore, then DEMAND_FLAG is reset to 0. The broadcast is sent only for submitted purchases.
	 */
	@Override
	public void finish() {
		if (!isSubmited) {
			DemoApplication
					.getInstance()
					.getSharedPreferences(isTransfer ? UPLOAD_Transfer : UPLOAD_DEMAND, MODE_PRIVATE)
					.edit()
					.putInt("UPLOAD_DEMAND_TYPE",
							DEMAND_FLAG)
					.putString("UPLOAD_DEMAND_NUM",
							purchNum.getText().toString())
					.putString("UPLOAD_DEMAND_DESC",
							purchaseDesc.getText().toString())
					.putString("UPLOAD_DEMAND_UNIT",
							unitName.getText().toString()).commit();
			DEMAND_FLAG = 0;
		}
		if (isSubmited && !isTransfer)
			sendBraodCast(2);
		super.finish();
	}

	private String getSubmitParams() {
		StringBuilder imgPathMap2 = new StringBuilder();
		// The uploaded image values are joined with commas, then the last comma is removed, so
		// "a,b," becomes "a,b"; the order follows the map's iteration order.
		if (saveImgPathMap != null) {
			Iterator ite = saveImgPathMap.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry entry = (Map.Entry) ite.next();
				imgPathMap2.append(entry.getValue());
				imgPathMap2.append(",");
			}
		}
		if (imgPathMap2.lastIndexOf(",") != -1) {
			imgPathMap2 = new StringBuilder(imgPathMap2.subSequence(0,
					imgPathMap2.lastIndexOf(",")));
		}

		// The request calls Transfer.Save or Demand.Save, with the title set to match.
		String uriMethod = "Transfer";
		String demaTitle = "调货";
		if (!isTransfer) {
			uriMethod = "Demand";
			demaTitle = "采购";
		}
		return Utils.getPostRequestParams(uriMethod + ".Save",
				"fdDemaRemark=" + purchaseDesc.getText(), "userUUID="
						+ Properties.getUserUUID(), "fdDemaType="
						+ DEMAND_FLAG, "fdDemaQuantity="
						+ purchNum.getText().toString(), "Images="
						+ imgPathMap2.toString(), "fdDemaTitle="
						+ demaTitle, "fdDemaUnit="
						+ unitName.getText().toString());
	}

	/**
	 * A new popup is assigned for each unit list shown; the item listener dismisses whichever one
	 * is current.
	 */
	private PopupWindow popUnit = null;

	class MyUnitGridAdapter extends BaseAdapter {
		String[] units;

		public MyUnitGridAdapter(String[] units) {
			this.units = units;
		}

		@Override
		public int getCount() {
			return units.length;
		}

		@Override
		public Object getItem(int position) {
			return units[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout leatherPr = (LinearLayout) getLayoutInflater()
					.inflate(
							R.layout.correcting3_ralralix_publish_demand_unit_item,
							null);
			TextView leatherTV = (TextView) leatherPr.findViewById(R.id.leather);
			// Each row shows one unit string from the list given to the adapter.
			leatherTV.setText(units[position]);
			return leatherPr;
		}
	}
	

	class UnitOnItemClickListener implements AdapterView.OnItemClickListener {
		String[] units;

		public UnitOnItemClickListener(String[] units) {
			this.units = units;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The chosen unit replaces the text in unitName, and then the popup closes.
			if (units != null)
				unitName.setText(units[position]);
			if (popUnit != null && popUnit.isShowing())
				popUnit.dismiss();
		}
	}

}
