/*
 * Keeps open BaseActivity screens grouped by tab in a process-wide singleton, with one list per
 * tab key. Most operations act on the list chosen by the static current type. So setActivityType
 * must be called with an ActivityType key before addActivity, removeActivity, clear or
 * goToFirstActivity. With an unknown or null type these log an error and do nothing.
 * removeAllActivity and removeSpecialActivity walk all five lists whatever the current type is.
 */
package com.ralralix.origin.utils;

import com.ralralix.chatuidemo.activity.baseactivity.BaseActivity;
import com.ralralix.frame.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Activity的管理类
 * @ClassName ActivityManage
 * @Description Activity的管理类
 */
public class ActivityManage
{
	/**
	 * 管理类实例
	 */
	private static ActivityManage activityManage = null;
	
	/**
	 * 活动类型
	 */
	private static String mActivityType = null;
	
	private final String TAG="ActivityManage";
	
	/**
	 * These are the keys of activityMap; the constructor creates an empty list for each of the
	 * five.
	 */
	public static class ActivityType{
		public final static String HOME="home";
		public final static String CATE="cate";
		public final static String PURCH="purch";
		public final static String MSG="msg";
		public final static String MINE="mine";
	}
	
	//存放Activity的MAP
	private HashMap<String,ArrayList<BaseActivity>> activityMap=null;;

	/**
	 * 私有构造
	 */
	private ActivityManage()
	{
		final String activityTypes[]={ActivityType.HOME,ActivityType.CATE,ActivityType.PURCH,ActivityType.MSG,ActivityType.MINE};
		activityMap=new HashMap<String, ArrayList<BaseActivity>>();
		
		//初始化5个Activity键,对应各个MAP存放各个Activity
		for(int i=0;i<activityTypes.length;i++){
			ArrayList<BaseActivity> activitys=new ArrayList<BaseActivity>();
			activityMap.put(activityTypes[i], activitys);
		}
	}

	/**
	 * 获取管理类实例
	 * @return 管理类实例
	 */
	public static ActivityManage getInstance()
	{
		// Creates the instance lazily on first use. After setActivityManage(null), the next call
		// builds a fresh instance with empty lists.
		if (activityManage == null)
		{
			activityManage = new ActivityManage();
		}
		return activityManage;
	}
	
	/**
	 * 设置管理类实例
	 */
	public static void setActivityManage(ActivityManage activityManage){
		ActivityManage.activityManage=activityManage;
	}
	
	/**
	 * 设置活动类型
	 * @param activityType
	 * @see ActivityType
	 */
	public void setActivityType(String activityType){
		mActivityType=activityType;
	}
	
	/**
	 * 返回当前活动类型
	 * @return
	 */
	public String getActivityType(){
		return mActivityType;
	}
	
	/**
	 * 增加Activity
	 * @param activity
	 */
	public void addActivity(BaseActivity activity)
	{
		ArrayList<BaseActivity> activitys=activityMap.get(mActivityType);
		if (activitys==null)
			LogUtil.e(TAG, "activityType 设置错误");
        else{
        	//保存已经存在的Activity
        	ArrayList<BaseActivity> removeActivitys=new ArrayList<BaseActivity>();
        	// Entries match by runtime class name, so a newly added screen of the same class
        	// replaces the tracked one.
        	for(BaseActivity act:activitys)
        		if(act.getClass().getName().equals(activity.getClass().getName()))
        			removeActivitys.add(act);
        	
        	//添加前,判断是否要删除已经存在的Activity
        	if(!removeActivitys.isEmpty()){
    			//只关闭其中第一个窗口
    			removeActivitys.get(0).finish();
    			// Every match leaves the list, but only the first is finished. For example, with
    			// [A1, B, A2], adding A finishes A1, drops A1 and A2, then appends, giving [B, A].
    			activitys.removeAll(removeActivitys);
        	}
        	
        	activitys.add(activity);
        }
	}

	/**
	 * 删除Activity
	 * @param activity
	 */
	public void removeActivity(final BaseActivity activity)
	{
		ArrayList<BaseActivity> activitys=activityMap.get(mActivityType);
		if (activitys==null)
			LogUtil.e(TAG, "activityType 设置错误");
        else{
    		//删除Activity
        	try{activitys.remove(activity);}catch(Exception e){}
        }
	}
	
	/**
	 * 清除当前活动的Activity
	 */
	public void clear()
	{
		ArrayList<BaseActivity> activitys=activityMap.get(mActivityType);
		if (activitys==null)
			LogUtil.e(TAG, "activityType 设置错误");
		else{
			int nCount = activitys.size();
			// Finishes the newest screen first, then empties the list.
			for (int i = nCount - 1; i >= 0; --i){
				activitys.get(i).finish();
			}
			activitys.clear();
		}
	}
	
	/*
	 * 退出客户端
	 * 
	 * */
	public void removeAllActivity()
	{
		ArrayList<BaseActivity> activitys = null;
		
		try
		{
		    for(int del=0;del<5;del++)
	    	{
			     if(del == 0)
				     activitys = activityMap.get(ActivityType.HOME);
			
			     else if(del == 1)
				     activitys = activityMap.get(ActivityType.CATE);
			
			     else if(del == 2)
				     activitys = activityMap.get(ActivityType.PURCH);
				
			     else if(del == 3)
				     activitys = activityMap.get(ActivityType.MSG);
			
			     else if(del == 4)
				     activitys = activityMap.get(ActivityType.MINE);
			     // The iterator's remove drops each entry right after it is finished. An exception
			     // in any list ends the whole walk, and later lists are left untouched.
			     Iterator<BaseActivity> it = activitys.iterator();
			     while(it.hasNext())
			     {
			    	 BaseActivity a = it.next();
			    	 a.finish();
			    	 it.remove();
			     }
			     
	    	}
		}
		catch (Exception e) 
		{
		
		}
	}
	
	/*
	 * 退出特定的窗口
	 * 
	 * */
	public void removeSpecialActivity(String className)
	{
		
		ArrayList<BaseActivity> activitys = null;
		
		try
		{
		    for(int del=0;del<5;del++)
	    	{
			     if(del == 0)
				     activitys = activityMap.get(ActivityType.HOME);
			
			     else if(del == 1)
				     activitys = activityMap.get(ActivityType.CATE);
			
			     else if(del == 2)
				     activitys = activityMap.get(ActivityType.PURCH);
				
			     else if(del == 3)
				     activitys = activityMap.get(ActivityType.MSG);
			
			     else if(del == 4)
				     activitys = activityMap.get(ActivityType.MINE);
			     
			     Iterator<BaseActivity> it = activitys.iterator();
			     while(it.hasNext())
			     {
			    	 BaseActivity a = it.next();
			    	 // className must be the fully qualified runtime name returned by
			    	 // getClass().getName(). Every matching entry in every list is finished and
			    	 // removed.
			    	 if(a.getClass().getName().equals(className)) {
			    		 a.finish();
				    	 it.remove();
			    	 }
			     }
	    	}
		}
		catch (Exception e) 
		{	
		}
	}

	//从当前类型的列表中移除所有Activity（不关闭窗口）
	public void goToFirstActivity(){
		ArrayList<BaseActivity> activitys=activityMap.get(mActivityType);
		if (activitys==null)
			LogUtil.e(TAG, "activityType 设置错误");
		else{
			//从后一直删到第一个
			int nCount = activitys.size();
			// Removing by index from the end means no element shifts position during the loop.
			for (int i = nCount - 1; i >= 0; --i){
				activitys.remove(i);
			}
		}
	}
	
}
