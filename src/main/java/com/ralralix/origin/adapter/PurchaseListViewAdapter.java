/*
 * Binds purchase-demand rows, each a map of string keys, to a recycled item layout showing buyer,
 * title, number, optional content, an avatar and up to three pictures. getView reuses a ViewHolder
 * stored in the view's tag and resets the pictures to a placeholder. It then resizes the picture
 * slots from the screen width through windowImgAdapter, fills the text and starts image loads
 * through BitmapManage. The reply badge and the order-taking mark depend on the concrete Activity
 * the adapter was built with, and the sizing step casts the context to Activity.
 */
package com.ralralix.origin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.ralralix.origin.activity.RalraLixPurchActivity;
import com.ralralix.origin.activity.correcting3.C3_MimeShopItemSupplyActivity;

import java.util.ArrayList;
import java.util.Map;

public class PurchaseListViewAdapter extends BaseAdapter {
	/**
	 * Rows in display order, held by reference rather than copied; onDateChange swaps in a new
	 * list and redraws.
	 */
	ArrayList<Map<String, Object>> menu_list;
	LayoutInflater inflater;
	/**
	 * Also tested against specific Activity classes and cast to Activity for the screen size, so
	 * it must be an Activity.
	 */
	Context context;

	public PurchaseListViewAdapter(Context context, ArrayList<Map<String, Object>> menu_list) {
		this.menu_list = menu_list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Replaces the row list and asks the list view to rebind the rows it shows.
	 */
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
		// The id is the position itself, so an id does not follow its row when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each row map must hold non-null name, title, serviceNum, time, reply and img1 to img3
		// values, since toString is called on each of them somewhere below without a null check;
		// content and icon may be null.
		final Map<String, Object> entity = menu_list.get(position);
		final ViewHolder holder;
		// A fresh view is inflated only when there is none to recycle; its child lookups are
		// cached in a ViewHolder kept in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.correcting3_ralralix_purch_demand_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.demandIcon);
			holder.name = (TextView) convertView.findViewById(R.id.demandBuyer);
			holder.time = (TextView) convertView.findViewById(R.id.demandTime);
			holder.title = (TextView) convertView.findViewById(R.id.demandTitle);
			holder.content = (TextView) convertView.findViewById(R.id.demandContent);
			holder.img1 = (ImageView) convertView.findViewById(R.id.demImg1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.demImg2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.demImg3);
			holder.img1.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.img2.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.img3.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.serviceNum = (TextView) convertView.findViewById(R.id.serviceNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous row's pictures, so all three slots go back
			// to the placeholder before the new loads start.
			holder.img1.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.img2.setImageResource(R.drawable.icon_default_pgg_rect);
			holder.img3.setImageResource(R.drawable.icon_default_pgg_rect);
		}
		// Sizes are recomputed on every bind, whether the view is new or recycled.
		windowImgAdapter(holder);
		holder.name.setText(entity.get("name").toString());
		holder.title.setText(entity.get("title").toString());
		holder.serviceNum.setText("编号：" + entity.get("serviceNum").toString());
		// Missing or empty content collapses the content line with GONE instead of leaving a blank
		// gap.
		if (entity.get("content") == null || StringUtil.isEmpty(entity.get("content").toString())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setText(entity.get("content").toString());
			holder.content.setVisibility(View.VISIBLE);
		}

		if (entity.get("icon") != null && !StringUtil.isEmpty(entity.get("icon").toString())) {
			holder.icon.setTag(entity.get("icon").toString());
			BitmapManage.getInstance(context).get(entity.get("icon").toString(), holder.icon);
		} else {
			// Clearing the tag and setting the placeholder keeps a recycled row from holding the
			// previous row's avatar URL or image.
			holder.icon.setTag(null);
			holder.icon.setImageResource(R.drawable.icon_default_pgg_rect);
		}

		if (entity.get("img1") != null && !StringUtil.isEmpty(entity.get("img1").toString())) {
			holder.img1.setTag(entity.get("img1").toString());
			BitmapManage.getInstance(context).get(entity.get("img1").toString(), holder.img1);
			holder.img1.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the slot's width, so a row with only img1 and img3 still places img3
			// in the third position.
			holder.img1.setVisibility(View.INVISIBLE);
		}
		if (entity.get("img2") != null && !StringUtil.isEmpty(entity.get("img2").toString())) {
			holder.img2.setTag(entity.get("img2").toString());
			BitmapManage.getInstance(context).get(entity.get("img2").toString(), holder.img2);
			holder.img2.setVisibility(View.VISIBLE);
		} else {
			holder.img2.setVisibility(View.INVISIBLE);
		}
		if (entity.get("img3") != null && !StringUtil.isEmpty(entity.get("img3").toString())) {
			holder.img3.setTag(entity.get("img3").toString());
			BitmapManage.getInstance(context).get(entity.get("img3").toString(), holder.img3);
			holder.img3.setVisibility(View.VISIBLE);
		} else {
			holder.img3.setVisibility(View.INVISIBLE);
		}
		// When all three picture URLs are empty the whole strip collapses with GONE, overriding
		// the INVISIBLE set just above.
		if (StringUtil.isEmpty(entity.get("img1").toString()) && StringUtil.isEmpty(entity.get("img2").toString())
				&& StringUtil.isEmpty(entity.get("img3").toString())) {
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
		}
		holder.time.setText(entity.get("time").toString());

		// Only RalraLixPurchActivity styles the status. "求购中" is shown grey with the side marks
		// hidden. Any other reply uses the theme colour and shows the marks.
		if (context instanceof RalraLixPurchActivity) {
			if (entity.get("reply").toString().equalsIgnoreCase("求购中")) {
				holder.reply.setText("求购中");
				holder.reply.setTextColor(Color.parseColor("#999999"));
				convertView.findViewById(R.id.replyLeft).setVisibility(View.GONE);
				convertView.findViewById(R.id.replyRight).setVisibility(View.GONE);
			} else {
				holder.reply.setTextColor(context.getResources().getColor(R.color.common_style_color));
				holder.reply.setText(entity.get("reply").toString());
				convertView.findViewById(R.id.replyLeft).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.replyRight).setVisibility(View.VISIBLE);
			}
		} else {
			holder.reply.setText(entity.get("reply").toString());
		}
		//是否消 接单图标
		if(context instanceof C3_MimeShopItemSupplyActivity){
			// INVISIBLE rather than GONE keeps the mark's space in the layout.
			convertView.findViewById(R.id.orderTaking).setVisibility(View.INVISIBLE);
		}else{
			convertView.findViewById(R.id.orderTaking).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Splits the screen width, less 10 dp padding and 4 dp margin on each side, into three square
	 * slots; img1 and img2 are widened by 4 dp and padded on the right by that much to form the
	 * gaps, while img3 gets the bare slot size. Example: on a 1080 px screen where 10 dp converts
	 * to 30 px and 4 dp to 12 px, 1080-60-24 = 996 and 996/3 = 332, so img1 and img2 are 344x344
	 * with 12 px right padding and img3 is 332x332.
	 */
	private void windowImgAdapter(ViewHolder holder) {
		int windowWidth = DeviceUtil.getScreenPixels((Activity) context).getWidth();
		final int PaddingLeftOrRight = 10;
		final int MarginRightOrLeft = 4;

		int windowWidthL = windowWidth - TranslatingUtil.Dp2Px(context, PaddingLeftOrRight)
				- TranslatingUtil.Dp2Px(context, PaddingLeftOrRight);
		windowWidth = windowWidthL - TranslatingUtil.Dp2Px(context, MarginRightOrLeft)
				- TranslatingUtil.Dp2Px(context, MarginRightOrLeft);
		int imgWidthOrHeight = windowWidth / 3;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imgWidthOrHeight, imgWidthOrHeight);
		llp.width += TranslatingUtil.Dp2Px(context, MarginRightOrLeft);
		llp.height += TranslatingUtil.Dp2Px(context, MarginRightOrLeft);
		holder.img1.setLayoutParams(llp);
		holder.img1.setPadding(0, 0, TranslatingUtil.Dp2Px(context, MarginRightOrLeft), 0);
		holder.img2.setLayoutParams(llp);
		holder.img2.setPadding(0, 0, TranslatingUtil.Dp2Px(context, MarginRightOrLeft), 0);
		// A new params object is needed because img1 and img2 share the one above; shrinking it in
		// place would resize them too.
		llp = new LinearLayout.LayoutParams(llp.width - TranslatingUtil.Dp2Px(context, MarginRightOrLeft),
				llp.height - TranslatingUtil.Dp2Px(context, MarginRightOrLeft));
		holder.img3.setLayoutParams(llp);
		holder.img3.setPadding(0, 0, 0, 0);
	}

	/**
	 * Caches the child views of one inflated row so recycling skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
		TextView title;
		TextView content;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		TextView reply;
		TextView serviceNum;
	}
}
