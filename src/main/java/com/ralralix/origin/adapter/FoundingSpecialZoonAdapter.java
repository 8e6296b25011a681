/*
 * Shows a flat list of item maps two per row, the left cell taking entry 2*row and the right cell
 * entry 2*row+1. Each cell shows an icon loaded through BitmapManage and sized to a square half
 * the screen wide, plus an optional name and price. Tapping a cell opens C_GoodsDetailActivity_
 * with that entry's per_data. The right cell is hidden when the list has an odd count, as on the
 * last row of 3 entries.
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

public class FoundingSpecialZoonAdapter extends BaseAdapter {

    ArrayList<Map<String, Object>> menu_list;
    LayoutInflater inflater;
    Context context;

    public FoundingSpecialZoonAdapter(Context context, ArrayList<Map<String, Object>> menu_list) {
        this.menu_list = menu_list;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Replaces the list reference and refreshes; getCount and getItem then read the new list.
     */
    public void onDateChange(ArrayList<Map<String, Object>> menu_list) {
        this.menu_list = menu_list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are half the size rounded up: 7 entries give 3 + 1 = 4 rows.
        return menu_list.size() / 2 + menu_list.size() % 2;
    }

    @Override
    public Object[] getItem(int position) {
        // Row position holds entries 2*position and 2*position+1. The second element is null when
        // 2*position is the last index.
        int i = position * 2;
        // For the last row of an odd-sized list, for example row 3 of 7 entries, i is 6 and i+1 is
        // 7, so only entry 6 is returned.
        if (i + 1 < menu_list.size())
            return new Object[]{menu_list.get(i), menu_list.get(i + 1)};
        else
            return new Object[]{menu_list.get(i), null};
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        // Each row shows two entries of the list
        final Map<String, Object> entity1, entity2;
        // The index 0 branch gives the same entries as the general formula, 0 and 1; the size
        // check leaves entity2 null for a final odd entry.
        if (index == 0) {
            entity1 = menu_list.get(index);
            if (index + 1 < menu_list.size())
                entity2 = menu_list.get(index + 1);
            else
                entity2 = null;
        } else {
            int i = index * 2;
            entity1 = menu_list.get(i);
            if (i + 1 < menu_list.size())
                entity2 = menu_list.get(i + 1);
            else
                entity2 = null;
        }

        ViewHolder holder;
        // A ViewHolder is made once per inflated view and stored as its tag; both paths reset the
        // icons to the default drawable so a recycled row shows no earlier entry's image.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.correcting3_pgg_special_zoon_item, null);

            holder.icon1 = (ImageView) convertView.findViewById(R.id.shop_icon1);
            holder.icon2 = (ImageView) convertView.findViewById(R.id.shop_icon2);

            holder.second = (LinearLayout) convertView.findViewById(R.id.second);
            holder.one = (LinearLayout) convertView.findViewById(R.id.one);
            holder.price1 = (TextView) convertView.findViewById(R.id.price1);
            holder.price2 = (TextView) convertView.findViewById(R.id.price2);
            holder.name1 = (TextView) convertView.findViewById(R.id.shop_name1);
            holder.name2 = (TextView) convertView.findViewById(R.id.shop_name2);


            holder.icon1.setImageResource(R.drawable.icon_default_pgg_rect);
            holder.icon2.setImageResource(R.drawable.icon_default_pgg_rect);

            convertView.setTag(holder);


        } else {

            holder = (ViewHolder) convertView.getTag();

            holder.icon1.setImageResource(R.drawable.icon_default_pgg_rect);
            holder.icon2.setImageResource(R.drawable.icon_default_pgg_rect);
        }


        if (entity1 != null) {
            // The listener is replaced on every bind so it captures this row's entity1; a missing
            // per_data key throws when the cell is tapped.
            holder.one.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, C_GoodsDetailActivity_.class);
                    it.putExtra("per_data", entity1.get("per_data").toString());
                    context.startActivity(it);
                }
            });
            // Any exception while loading or sizing the icon, such as a missing icon key or a
            // context that is not an Activity, is swallowed, and the cell still gets its name and
            // price.
            try {
                if (!StringUtil.isEmpty(entity1.get("icon").toString())) {
                    holder.icon1.setTag(entity1.get("icon").toString());

                    BitmapManage.getInstance(context).get(entity1.get("icon").toString(), holder.icon1);
                } else {
                    // Resource 0 leaves the image view empty instead of showing the default
                    // drawable.
                    holder.icon1.setImageResource(0);
                }

                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Width and height are both half the display width, so a display 720 px wide gives
                // a 360x360 icon.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dm.widthPixels / 2, dm.widthPixels / 2);
                holder.icon1.setLayoutParams(llp);


            } catch (Exception err) {
            }
            // Name and price are optional. When absent, the text is cleared.
            holder.name1.setText(entity1.get("name") != null ? entity1.get("name").toString() : "");
            holder.price1.setText(entity1.get("price") != null ? entity1.get("price").toString() : "");
        }
        // The right cell is shown and made clickable again here because an earlier bind of the
        // same recycled view may have hidden it.
        if (entity2 != null) {
            holder.second.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, C_GoodsDetailActivity_.class);
                    it.putExtra("per_data", entity2.get("per_data").toString());
                    context.startActivity(it);
                }
            });
            holder.second.setVisibility(View.VISIBLE);
            holder.second.setClickable(true);
            try {
                if (!StringUtil.isEmpty(entity2.get("icon").toString())) {
                    holder.icon2.setTag(entity2.get("icon").toString());
                    BitmapManage.getInstance(context).get(entity2.get("icon").toString(), holder.icon2);
                } else {
                    holder.icon2.setImageResource(0);
                }

                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dm.widthPixels / 2, dm.widthPixels / 2);
                holder.icon2.setLayoutParams(llp);
            } catch (Exception err) {
            }

            holder.name2.setText(entity2.get("name") != null ? entity2.get("name").toString() : "");
            holder.price2.setText(entity2.get("price") != null ? entity2.get("price").toString() : "");
        } else {
            // INVISIBLE keeps the right cell's space in the row, and turning clickability off
            // keeps a leftover listener from being triggered.
            holder.second.setVisibility(View.INVISIBLE);
            holder.second.setClickable(false);
        }


        return convertView;
    }


    /**
     * Holds both cells' views: fields ending in 1 belong to the left entry and fields ending in 2
     * to the right.
     */
    class ViewHolder {

        ImageView icon1;
        ImageView icon2;
        LinearLayout second;
        LinearLayout one;
        TextView price1;
        TextView price2;
        TextView name1;
        TextView name2;
    }
}
