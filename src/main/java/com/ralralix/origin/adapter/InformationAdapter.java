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

/**
 * Lists news items: date and time, title, picture (hidden when the item has none) and summary.
 */
public class InformationAdapter extends BaseAdapter{
	LayoutInflater inflater;
	
	ArrayList<Map<String, Object>> menu_list;
	Context context;
	
	public InformationAdapter(Context context, ArrayList<Map<String, Object>> menu_list) {
		this.menu_list=menu_list;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/**
	 * 重新加载数据
	 */
	public void onDateChange(ArrayList<Map<String, Object>> menu_list){
		this.menu_list=menu_list;
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return menu_list.size();
	}
	
	public Object getItem(int position) {
		return menu_list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// "image", "title", "date", "time" and "content" must all be present; "image" may be "".
		Map<String, Object> entity = menu_list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.information_list_item, null);
			holder.image=(ImageView) convertView.findViewById(R.id.image);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.date=(TextView) convertView.findViewById(R.id.date);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.content=(TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(entity.get("title").toString());
		holder.date.setText(entity.get("date").toString());
		holder.time.setText(entity.get("time").toString());
		holder.content.setText(entity.get("content").toString());
		String image = entity.get("image").toString();
		if (StringUtil.isEmpty(image)) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			// A recycled row may still show the previous picture until this one loads.
			holder.image.setImageResource(R.drawable.icon_default_pgg_rect);
			// BitmapManage applies the bitmap only while the view is still tagged with its url.
			holder.image.setTag(image);
			BitmapManage.getInstance(context).get(image, holder.image);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView image;
		TextView title;
		TextView date;
		TextView time;
		TextView content;
	}
}
