/*
 * Sends one request to the shop API and reports the outcome. By default params[0] is POSTed as the
 * body to api.ashx; otherwise params[0] is used as a GET URL. Either way the reply goes through
 * js.reLogin. On the main thread the result goes to the PostExcuteAction when isCustomPostShow is
 * set, or else to onPostShow. onPostShow shows a toast and may finish the Activity. The chainable
 * setters must be called before execute, because doInBackground and onPostShow read the values
 * they set.
 */
package com.ralralix.origin.domain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.view.MyToast;

import org.json.JSONObject;

public class HTTPSubmitDataAyscTask extends AsyncTask<String,ProgressDialog,String>{

	Context context;
	JavascriptInterfaceFunction js ;
	/**
	 * When true, the built-in toasts and finishing are bypassed in favour of postExcuteAction.
	 */
	boolean isCustomPostShow = false;
	/**
	 * Controls whether a success result (err_code 0 or 1) closes the Activity.
	 */
	boolean isFinishActivity = true;
    PostExcuteAction postExcuteAction;
    private String finishToastText = "" ;
    
    /**
     * The check is case-insensitive, so "POST" also posts. Any other value, "get" included,
     * selects the GET branch.
     */
    private String httpRequestType  = "post"; //是post还是get方法
    private boolean isTip = true;//是否显示成功返回的信息
    
	public HTTPSubmitDataAyscTask(Activity context, JavascriptInterfaceFunction js) {
		this.js = js;
		this.context = context;
	}
    /**
     * This constructor delegates to the basic one first so that the Activity and helper are set
     * before the flags.
     */
    public HTTPSubmitDataAyscTask(Activity context, JavascriptInterfaceFunction js,boolean isCustomPostShow,boolean isFinishActivity) {
    	this(context,js);
    	this.isCustomPostShow = isCustomPostShow;
    	this.isFinishActivity = isFinishActivity;
	}
	@Override
	protected String doInBackground(String... params) {
		
		String isRet  = null;
		try {
			if(httpRequestType.equalsIgnoreCase("post")){
			 	String uri = "https://api.shop.example/api.ashx";     
			    isRet=HttpManage.httpPost(context, uri, params[0],null);
			    // When the body is JSON, reLogin receives it parsed. When it is non-JSON, the
			    // constructor throws, the catch leaves isRet as the raw body, and onPostShow then
			    // shows the busy toast.
			    if(null == isRet){
					isRet = this.js.reLogin(null, uri,"post",params[0],null);
				}else{
					isRet = this.js.reLogin(null, uri,"post",params[0],new JSONObject(isRet));
				} 
			}
			else{
				isRet=HttpManage.httpGet(context, params[0],null);
				 if(null == isRet){
					isRet = this.js.reLogin(null, params[0],"get",null,null);
				}else{
					isRet = this.js.reLogin(null,  params[0],"get",null,new JSONObject(isRet));
				} 
			}
			
		}  catch (Exception e) {		
		}
		return isRet;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// With custom handling on and no action set, the result is dropped and nothing is shown.
		if(isCustomPostShow){
			if(postExcuteAction != null){
				postExcuteAction.onPostExcuteAction(result);
			}
		}
		else{
		onPostShow(result);	
		}
	}
	public void setPostExcuteAction(PostExcuteAction postExcuteAction){
		this.postExcuteAction = postExcuteAction;
	}
	
	public interface PostExcuteAction{
		 void onPostExcuteAction(String result);
	}
	/**
	 * Public so callers with custom handling can still fall back to the standard toasts.
	 */
	public void onPostShow(String result) {
		if(context!=null){
		
		
		if(result!=null){
		    try{
				JSONObject json = new JSONObject(new JSONObject(result).getString("error"));
				int  err_code = json.getInt("err_code");
				
				// On success the toast text is chosen in order: finishToastText if set, else the
				// server's err_msg, else "操作成功!". setTip(false) suppresses the toast but not
				// finishing.
				if(err_code == 1 ||err_code == 0 ){			    
				   if(isTip){
					   if(!StringUtil.isEmpty(finishToastText) ){
							MyToast.show(DemoApplication.getInstance().getApplicationContext(),finishToastText, Toast.LENGTH_SHORT);
					   }
					   else{
						   if(StringUtil.isEmpty(json.getString("err_msg"))){
								MyToast.show(DemoApplication.getInstance().getApplicationContext(),"操作成功!", Toast.LENGTH_SHORT);
						   }else{
							   	MyToast.show(DemoApplication.getInstance().getApplicationContext(), json.getString("err_msg"), Toast.LENGTH_SHORT);
						   }
					   }

				   }
				   // The cast holds because both constructors only accept an Activity.
				   if(isFinishActivity){
					   ((Activity)context).finish();
				   }
				}
            	else{
				   // Failure codes show err_msg, or "操作失败!" when it is empty, and never finish the
				   // Activity.
				   if(StringUtil.isEmpty(json.getString("err_msg"))){
						MyToast.show(DemoApplication.getInstance().getApplicationContext(),"操作失败!", Toast.LENGTH_SHORT);
				   }else{
					   	MyToast.show(DemoApplication.getInstance().getApplicationContext(), json.getString("err_msg"), Toast.LENGTH_SHORT);
				   }
				}		
			 }catch(Exception e){
				 // This catch covers a body without "error", "err_code" or "err_msg", as well as
				 // non-JSON text.
				 MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
			}
		}
		else{
			MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
		}
		}
	}
	/**
	 * The setters return this, so they can be chained before execute.
	 */
	public HTTPSubmitDataAyscTask setFinishToastText(String finishToastText){
		this.finishToastText = finishToastText;
		return this;
	}
	
	public HTTPSubmitDataAyscTask setHttpRequestType(String httpRequestType) {
		this.httpRequestType = httpRequestType;
		return this;
	}
	public HTTPSubmitDataAyscTask setTip(boolean isTip) {
		this.isTip = isTip;
		return this;
	}

}
