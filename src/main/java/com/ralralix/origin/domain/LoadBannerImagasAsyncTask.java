/*
 * Fetches up to 15 INDEX-BANNER adverts in the background and stores the raw response text under
 * "ImageInfo" in the "SlideBannerImage" preferences.
 */
package com.ralralix.origin.domain;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ralralix.frame.httpUtils.HttpManage;

public class LoadBannerImagasAsyncTask extends AsyncTask<Void,Void,String> {

	Activity activity;
	
	public LoadBannerImagasAsyncTask(Activity activity){
		this.activity = activity;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null result leaves any previously stored banner data in place. commit writes
		// synchronously on the main thread.
		if(result != null){
			activity.getSharedPreferences("SlideBannerImage",Context.MODE_PRIVATE).edit().putString("ImageInfo",result).commit();		
		}
	}

	@Override
	protected String doInBackground(Void... params) {
        String isRet = null;
		try {

	      	 // This relative path is joined to the host on the next line.
	      	 String apiURL = "/api.ashx?method=Advertising.Get&locID=INDEX-BANNER&count=15";
	      	 isRet = HttpManage.httpGet(activity,"https://api.shop.example"+apiURL,null);	      	
		} catch (Exception e) {		
		}

		return isRet;
	}

}
