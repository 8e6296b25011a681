/*
 * Lays out shop search results two per list row, mapping list position p to items 2p and 2p+1 of
 * the backing list. getCount rounds the item count up to whole rows, and getItem returns the pair,
 * with null for a missing partner. getView fills the left half from the first item and either
 * fills or hides the right half. Tapping a half opens C_GoodsDetailActivity_ with that item's
 * per_data string, and icons are sized to half the screen width through an Activity cast of the
 * context.
 */
package com.ralralix.origin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.C_GoodsDetailActivity_;

import java.util.ArrayList;
import java.util.Map;

public class Searching_FoundingShopAdapter extends BaseAdapter {
	ArrayList<Map<String, Object>> menu_list;
	LayoutInflater inflater;
	Context context;

	public Searching_FoundingShopAdapter(Context context, ArrayList<Map<String, Object>> menu_list) {
		this.menu_list = menu_list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void onDateChange(ArrayList<Map<String, Object>> menu_list) {
		this.menu_list = menu_list;
		this.notifyDataSetChanged();
	}

	// Two items are shown per row
	@Override
	public int getCount() {
		// Rows round up: 5 items give 5/2 + 5%2 = 2 + 1 = 3 rows, the last holding only item 4.
		return menu_list.size() / 2 + menu_list.size() % 2;
	}

	@Override
	public Object[] getItem(int position) {
		// For row 2 of 5 items, 2*2+1 = 5 is not below 5, so the result is {item 4, null}.
		if (position * 2 + 1 < menu_list.size()) {
			return new Object[] { menu_list.get(position * 2), menu_list.get(position * 2 + 1) };
		} else {
			return new Object[] { menu_list.get(position * 2), null };
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Map<String, Object> entity1 = null;
		Map<String, Object> entity2 = null;
		// Row 0 reads items 0 and 1, the same indexes the general branch would compute.
		if (position == 0) {
			entity1 = menu_list.get(position);
			if (position + 1 < menu_list.size()) {
				entity2 = menu_list.get(position + 1);
			} else {
				entity2 = null;
			}
		} else {
			entity1 = menu_list.get(position * 2);
			if (position * 2 + 1 < menu_list.size()) {
				entity2 = menu_list.get(position * 2 + 1);
			} else {
				entity2 = null;
			}
		}
		// Final copies let the click listeners below capture this row's maps.
		final Map<String, Object> entity1_final = entity1;
		final Map<String, Object> entity2_final = entity2;

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.correcting_my_searching_shops_item, null);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.shop_icon1);
			holder.icon2 = (ImageView) convertView.findViewById(R.id.shop_icon2);
			holder.name1 = (TextView) convertView.findViewById(R.id.shop_name1);
			holder.name2 = (TextView) convertView.findViewById(R.id.shop_name2);
			holder.position1 = (TextView) convertView.findViewById(R.id.shop_position1);
			holder.position2 = (TextView) convertView.findViewById(R.id.shop_position2);
			holder.second = (LinearLayout) convertView.findViewById(R.id.second);
			holder.one = (LinearLayout) convertView.findViewById(R.id.one);
			holder.shopNumTitle1 = (TextView) convertView.findViewById(R.id.shop_num_title1);
			holder.shopNumTitle2 = (TextView) convertView.findViewById(R.id.shop_num_title2);
			holder.icon1.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.icon2.setImageResource(R.drawable.icon_default_pgg_rect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.icon1.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.icon2.setImageResource(R.drawable.icon_default_pgg_rect);
		}
		if (entity1 != null) {
			// A new listener is set on each bind, replacing the one a recycled view carried from
			// its earlier row.
			holder.one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, C_GoodsDetailActivity_.class);
					it.putExtra("per_data", entity1_final.get("per_data").toString());
					context.startActivity(it);
				}
			});
			// Any exception while loading or sizing the icon, such as a failed Activity cast, is
			// dropped so the text fields below are still filled.
			try {
				if (!StringUtil.isEmpty(entity1.get("iconUri").toString())) {
					holder.icon1.setTag(entity1.get("iconUri").toString());
					BitmapManage.getInstance(context).get(entity1.get("iconUri").toString(), holder.icon1);
				} else {
					// Resource 0 clears the placeholder, leaving the slot empty when there is no
					// icon URI.
					holder.icon1.setImageResource(0);
				}
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Square icon half the screen width on each side: a 1080 px wide screen gives
				// 540x540.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dm.widthPixels / 2, dm.widthPixels / 2);
				holder.icon1.setLayoutParams(llp);
			} catch (Exception e) {
			}

			// desc, shopName, shopFloor and shopPosition must be non-null for the first item, as
			// toString is called on each without a check.
			holder.name1.setText(entity1.get("desc").toString());
			String shopName_ = entity1.get("shopName").toString();
			// Names of six or more characters get three trailing tabs, shorter ones two, so "abc"
			// becomes "abc\t\t".
			if (shopName_.length() >= 6) {
				shopName_ = shopName_ + "\t\t\t";
			} else {
				shopName_ = shopName_ + "\t\t";
			}
			holder.shopNumTitle1.setText(shopName_);
			holder.position1.setText(entity1.get("shopFloor").toString() + "\t" + entity1.get("shopPosition").toString());
		}
		if (entity2 != null) {
			holder.second.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, C_GoodsDetailActivity_.class);
					it.putExtra("per_data", entity2_final.get("per_data").toString());
					context.startActivity(it);
				}
			});
			// A recycled row may have had its right half hidden, so it is shown and made clickable
			// again here.
			holder.second.setVisibility(View.VISIBLE);
			holder.second.setClickable(true);
			try {
				if (!StringUtil.isEmpty(entity2.get("iconUri").toString())) {
					holder.icon2.setTag(entity2.get("iconUri").toString());
					BitmapManage.getInstance(context).get(entity2.get("iconUri").toString(), holder.icon2);
				} else {
					holder.icon2.setImageResource(0);
				}
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dm.widthPixels / 2, dm.widthPixels / 2);
				holder.icon2.setLayoutParams(llp);
			} catch (Exception e) {
			}

			// For the second item desc and position are null-checked, but shopName, shopFloor and
			// shopPosition are still read directly.
			if (entity2.get("desc") != null) {
				holder.name2.setText(entity2.get("desc").toString());
			}
			if (entity2.get("position") != null) {
				holder.position2.setText(entity2.get("position").toString());
			}

			String shopName2_ = entity2.get("shopName").toString();
			if (shopName2_.length() >= 6) {
				shopName2_ = shopName2_ + "\t\t\t";
			} else {
				shopName2_ = shopName2_ + "\t\t";
			}
			holder.shopNumTitle2.setText(shopName2_);
			// This overwrites any text set from the position key above, so the floor and position
			// pair is what shows.
			holder.position2.setText(entity2.get("shopFloor").toString() + "\t" + entity2.get("shopPosition").toString());
		} else {
			// The last row of an odd count has no second item; INVISIBLE keeps the left half at
			// its width, and setClickable(false) keeps the hidden half from reacting to taps.
			holder.second.setVisibility(View.INVISIBLE);
			holder.second.setClickable(false);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon1;
		ImageView icon2;
		TextView name1;
		TextView name2;
		TextView position1;
		TextView position2;
		LinearLayout second;
		LinearLayout one;
		TextView shopNumTitle1;
		TextView shopNumTitle2;
	}
}
