/*
 * Binds each map to a fixed-size menu cell with an icon and a name, where the caller gives the
 * cell size. The cell's size and icon layout are set only when a view is inflated and cached in a
 * ViewHolder tag. Later binds on a recycled view only set the icon background and the name.
 */
package com.ralralix.origin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;

import java.util.ArrayList;
import java.util.Map;

public class HomePopupWindowAdapter extends BaseAdapter{
	LayoutInflater inflater;
	
	
	ArrayList<Map<String, Object>> menu_list;
	
	/**
	 * Pixel size of each cell, width at index 0 and height at index 1; read only when a new cell
	 * is inflated.
	 */
	int[] dimen;//0:宽度;1:高度
	
	
	public HomePopupWindowAdapter(Context context, ArrayList<Map<String, Object>> menu_list, int[] dimen) {
		
		
		this.menu_list=menu_list;
		inflater = LayoutInflater.from(context);
		
		this.dimen = dimen;
	}
	
	
	/**
	 * 重新加载数据
	 */
	public void onDateChange(ArrayList<Map<String, Object>> menu_list){
		// Swaps the list by reference and triggers a redraw.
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
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		//设置每个item绑定的数据，同时要返回convertView
		ViewHolder holder = null;
		
		final Map<String, Object> entity = menu_list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.correcting_pgg_home_menu_item, null);
			holder.icon=(ImageView) convertView.findViewById(R.id.demandIcon);
			holder.name=(TextView) convertView.findViewById(R.id.menuitem);
			// The row is inflated with no parent, so its size comes from these params rather than
			// the layout file's root.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(dimen[0], dimen[1]);
			convertView.setLayoutParams(lp);
			// The icon is a square of height minus 40 with 20px margins on every side, so it fills
			// the cell height exactly; e.g. dimen {200, 120} gives an 80x80 icon and 20+80+20 =
			// 120.
			LinearLayout.LayoutParams lp_icon =  new LinearLayout.LayoutParams(dimen[1]-40, dimen[1]-40);
			lp_icon.setMargins(20, 20, 20, 20);
			holder.icon.setLayoutParams(lp_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The "icon" value must be the text of an integer drawable resource id; it is set as the
		// background, not the image, and non-numeric text throws NumberFormatException.
		holder.icon.setBackgroundResource(Integer.parseInt(entity.get("icon").toString()));
		holder.name.setText(entity.get("name").toString());
		return convertView;

	}
	
	/**
	 * 显示数据实体
	 */
	class ViewHolder{
		ImageView icon;//图标
		TextView name;//标题
	}
}
