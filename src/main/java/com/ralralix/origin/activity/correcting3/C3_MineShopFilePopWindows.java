/*
 * Edits a single shop-profile field chosen by the launching intent. The "ModParams" array holds
 * the input type, current value, hint and field label, and "CurrModify" picks which ShopObj field
 * the edit replaces. save checks phone formats, copies the text into the ShopObj and posts
 * StoreMgr.Update with the full record and its image list. onPostExcuteAction reads the reply,
 * shows a message and closes on success.
 */
package com.ralralix.origin.activity.correcting3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.C3_MimeShopFileManageActivity.ModType;
import com.ralralix.origin.activity.correcting3.model.ShopObj;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask.PostExcuteAction;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.ClearEditText;
import com.ralralix.origin.view.MyToast;

import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/** 店铺信息修改 */
@EActivity(R.layout.correcting_my_info_modify)
public class C3_MineShopFilePopWindows extends C_BaseActivity implements PostExcuteAction {

	/**
	 * 修改标题
	 */
	@ViewById
	TextView topbanner_showtext;

	/**
	 * 修改控件(单行)
	 */
	@ViewById
	ClearEditText editText;
	/**
	 * 修改控件(主营或店铺简介)
	 */
	@ViewById
	EditText multEditText;
	
	/**
	 * Kept as a field so it can be cast to Activity for the task and to PostExcuteAction for its
	 * callback; both casts hold because this class is both.
	 */
	private Context context=this;
	
	private ShopObj shopObj;
	
	/**
	 * Positions used: 0 is the input type matched against ModType, 1 the current value, 2 the hint
	 * when blank, 3 the field label.
	 */
	private String[] modParams;
	
	/** 当前要修改的状态 */
	private int currModify;
	private String session;
	JSONObject sessionJson;
	
	@AfterViews
	void initAll() {
		shopObj=getIntent().getExtras().getParcelable("SHOPOBJ");
		modParams=getIntent().getStringArrayExtra("ModParams");
		currModify=getIntent().getIntExtra("CurrModify", 0);
		 // With no edit code the views are left unconfigured and only an error message shows.
		 if(currModify==0){
			MyToast.show(this,"应用开小差了,请重新操作！",Toast.LENGTH_SHORT);
		}else{
			initDataAndView();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initDataAndView() {
		if(!StringUtil.isEmpty(modParams[3])){
			topbanner_showtext.setText("修改"+modParams[3]);
			// The main-products and summary labels get the multi-line editor; any other label uses
			// the single-line one.
			if(modParams[3].equals("店铺主营")||modParams[3].equals("店铺简介")){
				multEditText.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
			}else{
				multEditText.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
			}
		}
		if(!StringUtil.isEmpty(modParams[1].trim())){
			// A value containing "未填" is a placeholder rather than data, so it becomes the hint
			// instead of the text.
			if(modParams[1].contains("未填")){
				multEditText.setHint("请输入"+modParams[3]);
				editText.setHint("请输入"+modParams[3]);
			}else{
				multEditText.setText(modParams[1]);
				editText.setText(modParams[1]);
			}
		}else{
			// Only the single-line editor gets modParams[2] as a hint.
			editText.setHint(modParams[2]);
		}
		Utils.EditTextCursorMoveToEnd(editText);
		Utils.EditTextCursorMoveToEnd(multEditText);
		// The type is matched against each ModType constant's string form. Text is capped at 50
		// characters, mobile at 11 digits with a number keypad, and landline accepts only digits
		// and "-".
		if(modParams[0].equals(""+ModType.TEXT)){
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		}else if(modParams[0].equals(""+ModType.PHONE)){
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(modParams[0].equals(""+ModType.TELPHONE)){
			String digits="1234567890-";
			editText.setKeyListener(DigitsKeyListener.getInstance(digits));
		}
	}

	
	public void save(View v){
		Utils.closeInputMethodWindows(this);
		// Validation reads only the single-line editor; when it is empty, the format checks are
		// skipped and the request is still posted.
		String saveStr=editText.getText().toString().trim();
		if(StringUtil.isEmpty(saveStr)){
			if (context != null && js != null
					&& Properties.getSession() != null) {
				
				HTTPSubmitDataAyscTask hsdt = new HTTPSubmitDataAyscTask(
						(Activity) context, js, true, false);
				hsdt.setPostExcuteAction((PostExcuteAction) context);
				hsdt.execute(onPreExcuteAction());
			}
		}else{
			if(currModify==6){
				// Eleven digits starting with 13, with 15 other than 154, or with 180 and 185 to
				// 189; for example "13812345678" passes and "18112345678" fails.
				String regexPhone="^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
				if(regexPhone!=null){
					boolean isPass=Pattern.matches(regexPhone, saveStr);
					if(!isPass){
						MyToast.show(this,"您输入的格式错误!",Toast.LENGTH_SHORT);
						return ;
					}
				}
			}
			if(currModify==7){
				// Requires a 3 or 4 digit area code with optional parentheses, then 7 or 8 local
				// digits or 3+5 digits, with optional "-" or space separators. For example,
				// "010-12345678" and "(010)123-45678" pass.
				String regexTelphone="^\\(?(\\d{3,4})\\)?[- ]?(\\d{7,8}|\\d{3}[- ]?\\d{5})$";
				if(regexTelphone!=null){
					boolean isPass=Pattern.matches(regexTelphone, saveStr);
					if(!isPass){
						MyToast.show(this,"您输入的格式错误!",Toast.LENGTH_SHORT);
						return ;
					}
				}
			}
			if (context != null && js != null
					&& Properties.getSession() != null) {
				HTTPSubmitDataAyscTask hsdt = new HTTPSubmitDataAyscTask(
						(Activity) context, js, true, false);
				hsdt.setPostExcuteAction((PostExcuteAction) context);
				hsdt.execute(onPreExcuteAction());
			}
		}
	}
	
	/**
	 * Writes the edited text into the matching ShopObj field before building the request, reading
	 * whichever editor is visible. An unmapped code such as 3 changes nothing, and the record is
	 * posted as is.
	 */
	private String onPreExcuteAction(){
		
		String saveStr="";
		if(multEditText.getVisibility()==View.VISIBLE){
			saveStr=multEditText.getText().toString().trim();
		}else{
			saveStr=editText.getText().toString().trim();
		}
		switch (currModify) {
		case 1:
			shopObj.setFdShopName(saveStr);
			break;
		case 2:
			shopObj.setFdShopProduct(saveStr);
			break;
		case 4:
			shopObj.setFdShopSummary(saveStr);
			break;
		case 5:
			shopObj.setShopkeeper(saveStr);
			break;
		case 6:
			shopObj.setPhone(saveStr);
			break;
		case 7:
			shopObj.setFdShopTelephone(saveStr);
			break;

		default:
			break;
		}
		// The last argument already carries its "Images=" key from getShopStoreImgs.
		return Utils.getPostRequestParams("StoreMgr.Update","fdShopImage="+shopObj.getFdShopImage(),"fdShopLogo="+shopObj.getFdShopLogo(),"fdShopName="+shopObj.getFdShopName() ,"fdShopProduct="+shopObj.getFdShopProduct(),"fdShopSummary="+shopObj.getFdShopSummary(),"ShopKeeper="+shopObj.getShopkeeper(),"Phone="+shopObj.getPhone(),"fdShopTelephone="+shopObj.getFdShopTelephone(),"userUUID="+Properties.getUserUUID(),getShopStoreImgs());
	}
	/**
	 * 提交店铺图片
	 * @return
	 */
	private String getShopStoreImgs(){
		// Joins the shop's stored image paths with commas after the key, so ["a","b"] gives
		// "Images=a,b"; with no images the result is just "Images=".
		StringBuilder sb=new StringBuilder("Images=");
		if(shopObj!=null&&shopObj.getPropImages()!=null){
			for(String url:shopObj.getPropImages()){
				sb.append(url+",");
			}
			if(sb.toString().lastIndexOf(",")!=-1){
				sb=new StringBuilder(sb.toString().subSequence(0, sb.toString().lastIndexOf(",")));
			}
			return sb.toString();
		}
		return sb.toString();
	}

	/**
	 * The "error" member is read as a string and parsed again as JSON. Codes 0 and 1 both count as
	 * success: they show err_msg or a default text and close the screen. Other codes show a
	 * failure message and keep the screen open, and a null or unparsable reply shows a busy
	 * message.
	 */
	@Override
	public void onPostExcuteAction(String result) {
		if(context!=null){
			if (result != null) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					JSONObject errStr=new JSONObject(jsonObj.getString("error"));
					int errCode=errStr.getInt("err_code");
					if (errCode==1||errCode==0) {
						if(StringUtil.isEmpty(errStr.getString("err_msg"))){
							MyToast.show(context,"操作成功!",Toast.LENGTH_SHORT);
						}else{
							MyToast.show(context, errStr.getString("err_msg"), Toast.LENGTH_SHORT);
						}
						((Activity)context).finish();
					} else {
						if(StringUtil.isEmpty(errStr.getString("err_msg"))){
							MyToast.show(context, "操作失败!", Toast.LENGTH_SHORT);
						}else{
							MyToast.show(context, errStr.getString("err_msg"), Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
			}
		}
	}
}
