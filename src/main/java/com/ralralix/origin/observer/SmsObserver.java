/*
 * Watches the SMS content provider and pulls a six-character verification code from the newest
 * recent message each time the provider reports a change. The constructor registers the observer,
 * and each change notification triggers a query. A code that is found is shown as a toast and sent
 * to the handler as a message. lastResult keeps the last code delivered, so repeated notifications
 * for the same message send it only once.
 */
package com.ralralix.origin.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.view.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver{

    private Uri SMS_INBOX = Uri.parse("content://sms/");
    
    private ContentResolver contentResolver = null; 
    private String lastResult = null;
    private Handler smsHandler;
    /** 
     * Creates a content observer. 
     * @param handler The handler to run {@link #onChange} on, or null if none. 
     */
	public SmsObserver(Context context,Handler handler,ContentResolver _contentResolver) 
	{
		super(handler);
		try 
		{ 
			contentResolver = _contentResolver;
			contentResolver.registerContentObserver(SMS_INBOX, true, this);
			smsHandler = handler;
		}
		catch (Exception e) 
		{
		}
	}
	  @Override 
	    public void onChange(boolean selfChange) { 
	        super.onChange(selfChange); 
	        getSmsFromPhone(); 
	    } 
	  public  String  getSmsFromPhone() 
	    { 
		    
	        ContentResolver cr = contentResolver; 
	        String result = null;
	        try
	        {
	        	
		        String[] projection = new String[] {"body", "address", "person" }; 
		        // Only messages dated within the last ten minutes are read: 10 * 60 * 1000 =
		        // 600000 ms before now.
		        String where = " date >  " 
		                + (System.currentTimeMillis() - 10 * 60 * 1000); 
		        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc"); 
		        if (null == cur) 
		            return null; 
		        try {
		        // Rows are sorted newest first, so only the latest message in the window is
		        // examined.
		        if (cur.moveToNext())
			        { 
			            cur.getString(cur.getColumnIndex("address"));//手机号 
			            cur.getString(cur.getColumnIndex("person"));//联系人姓名列表 
			            String body = cur.getString(cur.getColumnIndex("body"));
			         // 从短信内容中提取6位验证码
				        Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6}"); 
				        
				        Matcher matcher = pattern.matcher(body); 
				        if (matcher.find()) 
				        { 
				            // The match is always six characters long. For example, the body "Your
				            // code 482913" skips the four-letter words and yields 482913.
				            result = matcher.group().substring(0,6); 
				           
				            showToast(result);
				        } 
			        	
			        }
		        } finally {
		        	cur.close();
		        }
	        }catch (Exception e) 
	        {
			}
	       
	       
	       // Returns null when there is no recent message, no match, or any exception. A repeated
	       // code is still returned even though it is not re-sent.
	       return result;
	      
	    } 
	  
	  protected void showToast(String result)
	  {
		  try
		  {
			  // A code is delivered only when none has been delivered yet or when it differs from
			  // the previous one.
			  if(StringUtil.isEmpty(lastResult) || (lastResult != null && !lastResult.equals(result)))
			  {
				  MyToast.show(DemoApplication.getInstance().getApplicationContext(), "验证码为：["+result+"],已自动读取", Toast.LENGTH_LONG);
				  Message ms = new Message();
				  ms.what = 1105;
				  ms.obj = result;
				  smsHandler.sendMessage(ms);
				  lastResult = result;
			  }
			
		}
		  catch (Exception e)
		{
			
		}
		 
	  }
	  

}
