/*
 * Shows a list of shop maps two per row, each half with an icon, name and shop number, and opens a
 * shop page when a half is tapped. Row position p maps to list indexes 2p and 2p+1, and the right
 * half is hidden on the last row of an odd-sized list. The context's Activity class decides
 * behaviour. A searching host reads shop fields from the entry's JSON directly, other hosts open
 * the page only for favourites of type 1, and a purchase host hides the shop number. Views are
 * cached in a ViewHolder stored as the row's tag and rebound on every call.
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
import com.ralralix.origin.activity.RalraLixPurchActivity;
import com.ralralix.origin.activity.correcting.C_E_Shop_moreActivity_;
import com.ralralix.origin.activity.correcting.C_Searching_GoodsActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MyCollectingShopsAdapter extends BaseAdapter{
	LayoutInflater inflater;
	
	/**
	 * Each map needs "name", "position", "icon" and "per_data", the last a JSON string read on
	 * tap; the second shop of a row may lack "name" and "position".
	 */
	ArrayList<Map<String, Object>> menu_list;
	/**
	 * Compared by class name against activities to choose click and visibility behaviour, and cast
	 * to Activity to read the screen width.
	 */
	Context context;
	
	
	public MyCollectingShopsAdapter(Context context, ArrayList<Map<String, Object>> menu_list) {
		
		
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
		//每行显示两个商铺
		return menu_list.size()/2 +  menu_list.size()%2;
	}

	
	/**
	 * Returns the pair of maps for a row, with null in the second slot when the row holds one
	 * shop; e.g. row 2 of 5 shops gives {shop 4, null}.
	 */
	public Object[] getItem(int position) {
		//返回单个item的对象
		if(position*2+1 < menu_list.size())
			return new Object[]{menu_list.get(position*2), menu_list.get(position*2+1)};
		else
			return new Object[]{menu_list.get(position*2), null};
	}
	
	
	public long getItemId(int position) {
		//获取item的位置
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		//设置每个item绑定的数据，同时要返回convertView
		ViewHolder holder = null;
		Map<String, Object> entity1 = null;
		Map<String, Object> entity2 = null;
		// Row 0 reads indexes 0 and 1, the same result as the general 2p and 2p+1 branch.
		if(position == 0){
			entity1 = menu_list.get(position);
			if(position+1 < menu_list.size())
				entity2 = menu_list.get(position+1);
		} else {
			entity1 = menu_list.get(position*2);
			if(position*2+1 < menu_list.size())
				entity2 = menu_list.get(position*2+1);
		}
		// Final copies let the click listeners below capture the maps bound for this row.
		final Map<String, Object> entity1_final = entity1;
		final Map<String, Object> entity2_final = entity2;
		if (convertView == null) {
			holder = new ViewHolder();
			//获取布局文件
			convertView = inflater.inflate(R.layout.correcting_my_collecting_shops_item, null);
			//初始化控件
			holder.icon1=(ImageView) convertView.findViewById(R.id.shop_icon1);
			holder.icon2=(ImageView) convertView.findViewById(R.id.shop_icon2);
			holder.name1=(TextView) convertView.findViewById(R.id.shop_name1);
			holder.name2=(TextView) convertView.findViewById(R.id.shop_name2);
			holder.position1=(TextView) convertView.findViewById(R.id.shop_position1);
			holder.position2=(TextView) convertView.findViewById(R.id.shop_position2);
			holder.second=(LinearLayout) convertView.findViewById(R.id.second);
			holder.one=(LinearLayout) convertView.findViewById(R.id.one);
			holder.shopNumTitle1=(TextView) convertView.findViewById(R.id.shop_num_title1);
			holder.shopNumTitle2=(TextView) convertView.findViewById(R.id.shop_num_title2);
			holder.icon1.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.icon2.setImageResource(R.drawable.icon_default_pgg_rect);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// Reset so a recycled row does not show the previous shops' icons while the new ones
			// load.
			holder.icon1.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.icon2.setImageResource(R.drawable.icon_default_pgg_rect);
		}
		if(entity1!=null) {
			// A new listener is set on each bind, replacing the one from whichever shop this view
			// showed before.
			holder.one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(context,C_E_Shop_moreActivity_.class);
					String per_data = entity1_final.get("per_data").toString();
					// From the searching screen per_data carries fdShopId and fdShopName.
					// Elsewhere the page opens only when fdFavoObjectType is 1, using
					// fdFavoObjectId and fdFavoObjectTitle. Bad JSON or a missing field is caught,
					// and then nothing starts.
					if(context.getClass().getName().equals(C_Searching_GoodsActivity.class.getName())) {
						try {
							JSONObject obj = new JSONObject(per_data);
							it.putExtra("SHOP_ID", obj.getString("fdShopId"));
							it.putExtra("SHOP_NAME", obj.getString("fdShopName"));
							context.startActivity(it);
						} catch (Exception e) {
							
						}
					} else {
						try {
							JSONObject obj = new JSONObject(per_data);
							if(obj.getInt("fdFavoObjectType") == 1) {
								it.putExtra("SHOP_ID", obj.getString("fdFavoObjectId"));
								it.putExtra("SHOP_NAME", obj.getString("fdFavoObjectTitle"));
								context.startActivity(it);
							}
						} catch (Exception e) {
							
						}
					}
				}
			});
			try {
				// A missing icon key or a non-Activity context throws inside this try, which skips
				// the rest of the icon setup for this half.
				if(!StringUtil.isEmpty(entity1.get("icon").toString())) {
					holder.icon1.setTag(entity1.get("icon").toString());
					BitmapManage.getInstance(context).get(entity1.get("icon").toString(), holder.icon1);
				} else {
					// Clears the placeholder so an empty icon URL shows nothing.
					holder.icon1.setImageResource(0);
				}
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The icon is half the screen width with a 4:3 ratio; e.g. 1080px wide gives 540
				// by (int)(1080/2/4*3) = 405.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dm.widthPixels/2, (int)(dm.widthPixels*1.0/2/4*3));
				holder.icon1.setLayoutParams(llp);
			} catch (Exception e) {
			}
			// The first shop's name and position are read without null checks, unlike the second
			// shop's.
			holder.name1.setText(entity1.get("name").toString());
			// On the purchase screen the shop number and its title are INVISIBLE, keeping their
			// space; other screens show them again, since the view may have been hidden before.
			if(context.getClass().getName().equals(RalraLixPurchActivity.class.getName())) {
				holder.position1.setVisibility(View.INVISIBLE);
				holder.shopNumTitle1.setVisibility(View.INVISIBLE);
			} else {
				holder.position1.setVisibility(View.VISIBLE);
				holder.shopNumTitle1.setVisibility(View.VISIBLE);
			}
			holder.position1.setText("商铺号："+entity1.get("position").toString());
		}
		if(entity2!=null) {
			holder.second.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(context,C_E_Shop_moreActivity_.class);
					String per_data = entity2_final.get("per_data").toString();
					if(context.getClass().getName().equals(C_Searching_GoodsActivity.class.getName())) {
						try {
							JSONObject obj = new JSONObject(per_data);
							it.putExtra("SHOP_ID", obj.getString("fdShopId"));
							it.putExtra("SHOP_NAME", obj.getString("fdShopName"));
							context.startActivity(it);
						} catch (Exception e) {
							
						}
					} else {
						try {
							JSONObject obj = new JSONObject(per_data);
							if(obj.getInt("fdFavoObjectType") == 1) {
								it.putExtra("SHOP_ID", obj.getString("fdFavoObjectId"));
								it.putExtra("SHOP_NAME", obj.getString("fdFavoObjectTitle"));
								context.startActivity(it);
							}
						} catch (Exception e) {
							
						}
					}
				}
			});
			// Restored because a recycled view may come from an odd last row where the second half
			// was hidden.
			holder.second.setVisibility(View.VISIBLE);
			holder.second.setClickable(true);
			try {
				if(!StringUtil.isEmpty(entity2.get("icon").toString())) {
					holder.icon2.setTag(entity2.get("icon").toString());
					BitmapManage.getInstance(context).get(entity2.get("icon").toString(), holder.icon2);
				} else {
					holder.icon2.setImageResource(0);
				}
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dm.widthPixels/2, (int)(dm.widthPixels*1.0/2/4*3));
				holder.icon2.setLayoutParams(llp);
			} catch (Exception e) {
			}
			if(entity2.get("name")!=null)
				holder.name2.setText(entity2.get("name").toString());
			if(entity2.get("position")!=null)
				holder.position2.setText("商铺号："+entity2.get("position").toString());
			if(context.getClass().getName().equals(RalraLixPurchActivity.class.getName())) {
				holder.position2.setVisibility(View.INVISIBLE);
				holder.shopNumTitle2.setVisibility(View.INVISIBLE);
			} else {
				holder.position2.setVisibility(View.VISIBLE);
				holder.shopNumTitle2.setVisibility(View.VISIBLE);
			}
		}else{
			// An odd-sized list leaves its last row with one shop; the right half is hidden but
			// keeps its space.
			holder.second.setVisibility(View.INVISIBLE);
			holder.second.setClickable(false);
		}
		return convertView;

	}
	
	/**
	 * 显示数据实体
	 */
	class ViewHolder{
		ImageView icon1;//图标
		TextView name1;//名称
		TextView position1;//商铺号
		ImageView icon2;//图标
		TextView name2;//名称
		TextView position2;//商铺号
		TextView shopNumTitle1;
		TextView shopNumTitle2;
		/**
		 * Containers for the right and left shop; each receives the tap listener for its shop.
		 */
		LinearLayout second,one;
	}
}
