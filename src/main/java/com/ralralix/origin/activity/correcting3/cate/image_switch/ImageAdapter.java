/*
 * Feeds a Gallery an endlessly repeating run of images: the count is reported as Integer.MAX_VALUE
 * and every position is wrapped back onto the real list with a modulo. Each bound row loads its
 * image URL from the map's "image" key through BitmapManage and passes the wrapped index to
 * fragment.changePointView. A Handler lets a message with what 0 trigger notifyDataSetChanged on
 * this adapter.
 */
package com.ralralix.origin.activity.correcting3.cate.image_switch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.origin.activity.correcting3.cate.fragment.FragmentCateItem;

import java.util.ArrayList;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {

	private FragmentCateItem fragment;
	
	/**
	 * Static, so all ImageAdapter instances share one list and each constructor call replaces it.
	 */
	public static ArrayList<Map<String, Object>> menu_list;

	ImageView imageView;

	Uri uri;
	Intent intent;
	private ImageAdapter self;
	
	Context context;

	public ImageAdapter(ArrayList<Map<String, Object>> list, FragmentCateItem fragment, Context context) {
		// An empty argument is swapped for a new list, so menu_list never refers to the caller's
		// empty list.
		if(list.isEmpty()){
			menu_list = new ArrayList<Map<String,Object>>(); 
		}else{
			menu_list = list;
		}
		this.fragment = fragment;
		self = this;
		this.context = context;
	}

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	try{
        		switch (msg.what) {
                case 0:
                	self.notifyDataSetChanged();
                    break;
                default:
                    break;
        		}
        		super.handleMessage(msg);
        	}catch(Exception e){}
        }
    };
    
	public int getCount() {
		// An empty list reports 0, so getItem and getView are never asked for a row and never
		// compute a modulo by zero; otherwise the near-unbounded count lets the Gallery scroll
		// without end.
		return menu_list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@SuppressWarnings("deprecation")
	public Object getItem(int position) {
		return menu_list.get(position%menu_list.size()); 
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 3 images, position 7 maps to index 1, the same image as positions 1 and 4.
		Map<String, Object> map = menu_list.get(position%menu_list.size());
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.correcting3_ralralix_cate_image_switch_item, null);
			// -2 is WRAP_CONTENT for both width and height.
			Gallery.LayoutParams params = new Gallery.LayoutParams(-2, -2); 
			convertView.setLayoutParams(params); 
		}
		imageView = (ImageView)convertView.findViewById(R.id.gallery_image);
		BitmapManage.getInstance(context).get((String)map.get("image"), imageView);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		fragment.changePointView(position % menu_list.size());
		return convertView;
	}
}
