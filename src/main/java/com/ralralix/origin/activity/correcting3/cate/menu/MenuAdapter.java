/*
 * Binds a two-level category list: each CategoryFirst becomes a header row with its second-level
 * names laid out beneath it, expanded or collapsed by the item's isVisiable flag. Tapping a
 * second-level name passes the header position and the name's index to
 * RalraLixCateActivity.reflushData, then moves the highlight colour from the previously tapped
 * name to this one. refuseAdapter swaps in a new list and redraws. The context must be a
 * RalraLixCateActivity, since the click handler casts it.
 */
package com.ralralix.origin.activity.correcting3.cate.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.RalraLixCateActivity;
import com.ralralix.origin.domain.CategoryFirst;
import com.ralralix.origin.domain.CategorySecond;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CategoryFirst> menuModels;
	/**
	 * Shared by all rows, so only one second-level name holds the highlight colour at a time,
	 * across every category.
	 */
	private TextView lastClickSecondText;
	private Context context;

	public MenuAdapter(Context context, List<CategoryFirst> itemModels) {
		inflater = LayoutInflater.from(context);
		menuModels = itemModels;
		this.context = context;
	}

	@Override
	public int getCount() {
		return menuModels.size();
	}

	@Override
	public Object getItem(int position) {
		return menuModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CategoryFirst itemModel = menuModels.get(position);
		// A recycled row reuses the ViewHolder stored in its tag instead of repeating the
		// findViewById lookups.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.correcting3_ralralix_cate_listview_item, null);
			holder.topText = (TextView) convertView.findViewById(R.id.text);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.left_icon);
			holder.rightIcon = (ImageView) convertView.findViewById(R.id.right_icon);
			holder.top = (RelativeLayout) convertView.findViewById(R.id.timeline_item_top);
			holder.bottom = (LinearLayout) convertView.findViewById(R.id.timeline_item_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Second-level rows are rebuilt when a row view is bound to another category, so a reused
		// convertView shows the rows of its current category.
		if (holder.bottom.getTag() != itemModel) {
			holder.bottom.setTag(itemModel);
			holder.bottom.removeAllViews();
			for (int i = 0; i < itemModel.getSecondList().size(); i++) {
				// Copied to a final local because the click listener needs the index from this
				// pass of the loop.
				final int secondIndex = i;
				LinearLayout convertView2 = (LinearLayout) inflater.inflate(R.layout.correcting3_ralralix_cate_listview_item_second, null);
				final TextView txSecond = (TextView) convertView2.findViewById(R.id.textSecond);
				txSecond.setText(itemModel.getSecondList().get(i).getSecName());
				holder.bottom.addView(convertView2);
				
				
				txSecond.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((RalraLixCateActivity)context).reflushData(position, secondIndex);
						// The previous selection returns to the normal title colour before this
						// one is highlighted; on the first tap there is none to reset.
						if(lastClickSecondText != null){
							lastClickSecondText.setTextColor(context.getResources().getColor(R.color.title_text_color));
						}
						((TextView) v).setTextColor(context.getResources().getColor(R.color.common_style_color));
						lastClickSecondText = (TextView) v;
					}
				});
				
			}
		}
		// The same view as holder.bottom, found again by id.
		LinearLayout rl = (LinearLayout) convertView.findViewById(R.id.timeline_item_bottom);
		// Measuring with spec 0 (unspecified) gives the natural height of the second-level rows,
		// which the collapsed branch uses as a negative margin.
		rl.measure(0, 0);
		holder.topText.setText(itemModel.getFirName());
		// Expanded: rows visible with no margin, title in the highlight colour, icon loaded from
		// getFirIconSeleted. Collapsed: a bottom margin of minus the measured height (for example
		// -120 for 120 px of rows), GONE, and the plain getFirIcon image.
		if (itemModel.isVisiable()) {
			holder.top.setBackgroundColor(Color.parseColor("#ffffff"));
			((LinearLayout.LayoutParams)rl.getLayoutParams()).bottomMargin = 0;
			rl.setVisibility(View.VISIBLE);
			holder.topText.setTextColor(context.getResources().getColor(R.color.common_style_color));
			// Both branches decide on getFirIcon being non-empty; an empty value clears the image
			// with resource 0, so a recycled row keeps no stale icon.
			if(!StringUtil.isEmpty(itemModel.getFirIcon())){
				holder.leftIcon.setTag(itemModel.getFirIcon());
				BitmapManage.getInstance(context).get(itemModel.getFirIconSeleted(), holder.leftIcon);
			}else{
				holder.leftIcon.setImageResource(0);
			}
		} else {
			holder.top.setBackgroundColor(Color.parseColor("#ffffff"));
			((LinearLayout.LayoutParams)rl.getLayoutParams()).bottomMargin = - rl.getMeasuredHeight();
			rl.setVisibility(View.GONE);
			holder.topText.setTextColor(context.getResources().getColor(R.color.title_text_color));
			if(!StringUtil.isEmpty(itemModel.getFirIcon())){
				holder.leftIcon.setTag(itemModel.getFirIcon());
				BitmapManage.getInstance(context).get(itemModel.getFirIcon(), holder.leftIcon);
			}else{
				holder.leftIcon.setImageResource(0);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
	    TextView topText;
	    ImageView leftIcon;
	    ImageView rightIcon;
	    LinearLayout bottom;
	    RelativeLayout top;
	}
	
	/**
	 * Replaces the list reference, not its contents, then asks the list to rebind; header rows
	 * whose CategoryFirst object changed rebuild their second-level rows.
	 */
	public void refuseAdapter(List<CategoryFirst> datas){
		menuModels = datas;
		this.notifyDataSetChanged();
	}
}
