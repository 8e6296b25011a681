/*
 * Binds each map in a list to a row showing a title, shop name, shop detail and up to three square
 * images laid out across the screen width. getView inflates a row once and caches its views in a
 * ViewHolder stored as the view's tag. On every bind it resets the three images to a placeholder,
 * sets the texts, sizes the images from the screen width, and passes each non-empty image URL to
 * BitmapManage. onDateChange swaps the backing list and asks the list to redraw.
 */
package com.ralralix.origin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.frame.utils.TranslatingUtil;

import java.util.ArrayList;
import java.util.Map;

public class HomeListView1Adapter extends BaseAdapter {
	LayoutInflater inflater;

	/**
	 * Rows in display order; each map must hold non-null "title", "shopName" and "shopDetail"
	 * values and may hold "image1" to "image3".
	 */
	ArrayList<Map<String, Object>> menu_list;

	/**
	 * Must be an Activity, because getView casts it to read the screen width; any other context
	 * throws ClassCastException there.
	 */
	Context context;

	public HomeListView1Adapter(Context context,
			ArrayList<Map<String, Object>> menu_list) {

		this.context = context;
		this.menu_list = menu_list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 重新加载数据
	 */
	public void onDateChange(ArrayList<Map<String, Object>> menu_list) {
		// The list is replaced by reference, so getCount and getView read the caller's list from
		// then on.
		this.menu_list = menu_list;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// 返回item的总数
		return menu_list.size();
	}

	public Object getItem(int position) {
		// 返回单个item的对象
		return menu_list.get(position);
	}

	public long getItemId(int position) {
		// 获取item的位置
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 设置每个item绑定的数据，同时要返回convertView
		ViewHolder holder = null;
		final Map<String, Object>  entity = menu_list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.correcting3_ralralix_home_listview_item1, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.shopName = (TextView) convertView.findViewById(R.id.shopName);
			holder.shopDetail = (TextView) convertView
					.findViewById(R.id.shopDetail);
			holder.img1.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.img2.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.img3.setImageResource(R.drawable.icon_default_pgg_rect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous entry's images, so they are reset to the
			// placeholder before new ones are requested.
			holder.img1.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.img2.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.img3.setImageResource(R.drawable.icon_default_pgg_rect);
		}
		holder.title.setText(entity.get("title").toString());
		holder.shopName.setText(entity.get("shopName").toString());
		holder.shopDetail.setText(entity.get("shopDetail").toString());
		// Screen width in pixels, read again on every bind.
		int windowWidth = DeviceUtil.getScreenPixels((Activity) context).getWidth();
		int PaddingLeftOrRight = 10;//padding左右各10dp
		int MarginRightOrLeft = 4;//margin左右各4dp
		// Each side is one third of the width left after 10dp padding on both sides and a 4dp
		// margin on both sides; e.g. width 1080 with Dp2Px giving 30 and 12 yields (1080-60-24)/3
		// = 332.
		int imgWidthOrHeight = (windowWidth - TranslatingUtil.Dp2Px(context, PaddingLeftOrRight)*2
				- TranslatingUtil.Dp2Px(context, MarginRightOrLeft)*2)/3;
		// 前两张图片加宽一个margin，用右侧padding作为间距
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imgWidthOrHeight, imgWidthOrHeight);
		// Width and height both become 332+12 = 344 in the example, so the first two images stay
		// square. With their 12px right padding, the row totals 344+344+332 = 1020, which is the
		// width less the side padding.
		llp.height = (llp.width = llp.width + TranslatingUtil.Dp2Px(context, MarginRightOrLeft));
		holder.img1.setLayoutParams(llp);
		holder.img1.setPadding(0, 0, TranslatingUtil.Dp2Px(context, MarginRightOrLeft), 0);
		holder.img2.setLayoutParams(llp);
		holder.img2.setPadding(0, 0, TranslatingUtil.Dp2Px(context, MarginRightOrLeft),0);
		// A fresh params object is needed because img1 and img2 share the widened one; the third
		// image takes the plain side and no padding.
		llp = new LinearLayout.LayoutParams(imgWidthOrHeight, imgWidthOrHeight);
		holder.img3.setLayoutParams(llp);
		holder.img3.setPadding(0, 0, 0, 0);
		for (int i = 0; i<3; i++) {
			String imgUrl = "";
			// A missing key counts as an empty URL, which hides that slot.
			if(entity.get("image"+(i+1)) == null)
				imgUrl = "";
			else
				imgUrl = entity.get("image"+(i+1)).toString();
			ImageView img = null;
			if(i == 0)
				img = holder.img1;
			else if(i == 1)
				img = holder.img2;
			else
				img = holder.img3;
			if(!StringUtil.isEmpty(imgUrl)){
				img.setTag(imgUrl);
				//图片异步加载
				BitmapManage.getInstance(context).get(imgUrl, img);
				img.setVisibility(View.VISIBLE);
			} else {
				img.setImageResource(0);
				// INVISIBLE rather than GONE keeps the slot's space, so the other images do not
				// shift.
				img.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;

	}

	/**
	 * 显示数据实体
	 */
	class ViewHolder {
		TextView title;// 标题
		ImageView img1;// 图片
		ImageView img2;// 图片
		ImageView img3;// 图片
		TextView shopName;// 店铺名称
		TextView shopDetail;// 简介
	}
}
