/*
 * Binds search-result rows, each a map with iconUri, desc and time, to a recycled item layout with
 * an icon, a description and a time. getView caches child views in a ViewHolder on the view's tag
 * and resets the icon to a placeholder on each bind. It starts a BitmapManage load only when
 * iconUri is non-empty.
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

public class SearchResultAdapter extends BaseAdapter {
	ArrayList<Map<String, Object>> menu_list;
	LayoutInflater inflater;
	Context context;

	public SearchResultAdapter(Context context, ArrayList<Map<String, Object>> menu_list) {
		this.menu_list = menu_list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void onDateChange(ArrayList<Map<String, Object>> menu_list) {
		this.menu_list = menu_list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return menu_list.size();
	}

	@Override
	public Object getItem(int position) {
		return menu_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// All three keys must be present with non-null values, since toString is called on each
		// without a check.
		final Map<String, Object> entity = menu_list.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.correcting_home_search_goods_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.goods_icon);
			holder.desc = (TextView) convertView.findViewById(R.id.goods_desc);
			holder.time = (TextView) convertView.findViewById(R.id.good_time);
			convertView.setTag(holder);
			holder.icon.setImageResource(R.drawable.icon_default_pgg_rect);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Resetting to the placeholder stops a recycled row from showing the previous row's
			// icon while its own image loads.
			holder.icon.setImageResource(R.drawable.icon_default_pgg_rect);
		}

		// When iconUri is empty the placeholder stays, and the icon's tag is left as the previous
		// binding set it.
		if (!StringUtil.isEmpty(entity.get("iconUri").toString())) {
			holder.icon.setTag(entity.get("iconUri").toString());
			BitmapManage.getInstance(context).get(entity.get("iconUri").toString(), holder.icon);
		}
		
		holder.desc.setText(entity.get("desc").toString());
		holder.time.setText(entity.get("time").toString());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView desc;
		TextView time;
	}
	
}
