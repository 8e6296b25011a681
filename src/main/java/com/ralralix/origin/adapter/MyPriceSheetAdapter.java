/*
 * Binds each map to a row showing a title, time, square-inch figure, reply text and an icon loaded
 * from a URL. Views are found once per inflated row and cached in a ViewHolder kept as the view's
 * tag. Each bind resets the icon to a placeholder, sets the texts, then requests the image.
 */
package com.ralralix.origin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class MyPriceSheetAdapter extends BaseAdapter{
	LayoutInflater inflater;
	
	/**
	 * Each map must hold non-null "title", "time", "squareInch", "reply" and "icon" values, since
	 * each is read with toString.
	 */
	ArrayList<Map<String, Object>> menu_list;
	Context context;
	
	
	public MyPriceSheetAdapter(Context context, ArrayList<Map<String, Object>> menu_list) {
		
		
		this.menu_list=menu_list;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	
	/**
	 * 重新加载数据
	 */
	public void onDateChange(ArrayList<Map<String, Object>> menu_list){
		// Replaces the list by reference and triggers a redraw of all rows.
		this.menu_list=menu_list;
		this.notifyDataSetChanged();
	}
	
	
	public int getCount() {
		//返回item的总数
		return menu_list.size();
	}

	
	public Object getItem(int position) {
		//返回单个item的对象
		return menu_list.get(position);
	}
	
	
	public long getItemId(int position) {
		//获取item的位置
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		//设置每个item绑定的数据，同时要返回convertView
		ViewHolder holder = null;
		final Map<String, Object> entity = menu_list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			//获取布局文件
			convertView = inflater.inflate(R.layout.correcting_my_inquiry_sheet_item, null);
			//初始化控件
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.icon=(ImageView) convertView.findViewById(R.id.demandIcon);
			holder.square_inch=(TextView) convertView.findViewById(R.id.square_inch);
			holder.reply=(TextView) convertView.findViewById(R.id.reply);
			convertView.setTag(holder);
			holder.icon.setImageResource(R.drawable.icon_default_pgg_rect);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// Resetting on every bind keeps a recycled row from showing the previous entry's
			// image.
			holder.icon.setImageResource(R.drawable.icon_default_pgg_rect);
		}
		holder.title.setText(entity.get("title").toString());
		holder.time.setText(entity.get("time").toString());
		holder.square_inch.setText(entity.get("squareInch").toString());
		holder.reply.setText(entity.get("reply").toString());
		// An empty icon URL starts no load, so the row keeps the placeholder image.
		if(!StringUtil.isEmpty(entity.get("icon").toString())) {
			holder.icon.setTag(entity.get("icon").toString());
			BitmapManage.getInstance(context).get(entity.get("icon").toString(), holder.icon);
		}
		return convertView;

	}
	
	/**
	 * 显示数据实体
	 */
	class ViewHolder{
		ImageView icon;//图标
		TextView title;//标题
		TextView time;//时间
		TextView square_inch;
		TextView reply;//回复
	}
}
