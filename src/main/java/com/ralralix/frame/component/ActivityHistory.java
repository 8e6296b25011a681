/*
 * Keeps a process-wide list of Activity instances in the order they were added, so code can find
 * them by position or identity and finish them in bulk. Only add creates the list; every other
 * method treats a missing list as empty.
 */
package com.ralralix.frame.component;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityHistory {
	public static List<Activity> historys =null;
	public static void add(Activity activity){
		if(historys==null){
			historys = new ArrayList<Activity>();
		}
		historys.add(activity);
	}

	public static Activity getActivity(int index){
		// Returns null both before the first add and when index is past the end.
		return   historys==null || historys.size()<=index?null:historys.get(index);
	}
	
	public static int getIndex(Activity activity){
		int index = -1;
		if(historys!=null){
			for (int i = 0; i < historys.size(); i++) {
				if(historys.get(i) == activity){
					index = i;
					break;
				}
			}
		}else{
			return index;
		}
		return index;
	}
	
	public static boolean remove(int index){
		if(historys==null || historys.size()<=index){
			return false;
		}else{
			historys.remove(index);
			return true;
		}
	}
	
	public static boolean remove(Activity activity){
		if(historys==null){
			return false;
		}else{
			return historys.remove(activity);
		}
	}
	
	/**
	 * Finishes every tracked activity except the given instance but leaves the list itself
	 * unchanged; entries only leave it through the remove methods.
	 */
	public static void removeOthers(Activity activity){
		Activity itemActivity =null;
		if(historys!=null){
			int count = historys.size();
			for (int i = 0; i < count; i++) {
				itemActivity = historys.get(i);
				if(itemActivity!=activity){
					itemActivity.finish();
				}
			}
		}
	}
	
	public static void removeAll(){
		Activity itemActivity =null;
		if(historys!=null){
			int count = historys.size();
			for (int i = 0; i < count; i++) {
				itemActivity = historys.get(i);
				itemActivity.finish();
			}
		}
	}
	
}
