/*
 * Feeds a ListView from a list of maps, one row per map, showing each map's "title", "time" and
 * "reply" values as text. The screen owns the list, and onDateChange swaps in a new one. Each row
 * view keeps a ViewHolder in its tag, so the three TextViews are looked up only when the row is
 * first inflated.
 */
package com.ralralix.origin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists my demands, each with a title, time and reply count.
 */
public class MyDemandAdapter extends BaseAdapter{
	LayoutInflater inflater;
	
	ArrayList<Map<String, Object>> menu_list;
	
	public MyDemandAdapter(Context context, ArrayList<Map<String, Object>> menu_list) {
		this.menu_list=menu_list;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 重新加载数据
	 */
	public void onDateChange(ArrayList<Map<String, Object>> menu_list){
		this.menu_list=menu_list;
		// Without this the ListView keeps its old rows; it makes the list call getCount and
		// getView again against the new list.
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return menu_list.size();
	}
	
	public Object getItem(int position) {
		return menu_list.get(position);
	}
	
	public long getItemId(int position) {
		// The id is the row index, so a click handler can use it as an index into menu_list.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// "title", "time" and "reply" must all be present.
		Map<String, Object> entity = menu_list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_demand_list_item, null);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.reply=(TextView) convertView.findViewById(R.id.reply);
			convertView.setTag(holder);
		}else{
			// A recycled row already has its holder, so only the texts below change.
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are shown through toString, so an Integer reply count of 3 shows as "3".
		holder.title.setText(entity.get("title").toString());
		holder.time.setText(entity.get("time").toString());
		holder.reply.setText(entity.get("reply").toString());
		return convertView;
	}
	
	class ViewHolder{
		TextView title;//标题
		TextView time;//时间
		TextView reply;//回复
	}
}
