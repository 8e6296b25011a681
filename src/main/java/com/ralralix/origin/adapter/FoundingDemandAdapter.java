/*
 * Binds a list of string-keyed maps to demand rows, one map per row. getView reuses inflated rows
 * through a ViewHolder kept as the view tag, resets the three picture slots to a default drawable,
 * fills the texts, and has BitmapManage load the icon and picture strings into views tagged with
 * those strings. The contact button starts ContactStoreAsyncTask when a saved session exists and
 * opens C_Login otherwise. onDateChange swaps the backing list and refreshes the view.
 */
package com.ralralix.origin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.RalraLixPurchActivity;
import com.ralralix.origin.activity.correcting.C_Login;
import com.ralralix.origin.domain.ContactStoreAsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class FoundingDemandAdapter extends BaseAdapter {
    Context context;
    ArrayList<Map<String, Object>> menu_list;

    LayoutInflater inflater;

    public FoundingDemandAdapter(Context context,
                                 ArrayList<Map<String, Object>> menu_list) {
        this.menu_list = menu_list;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Replaces the list reference, not its contents; notifyDataSetChanged then makes the list view
     * call getCount and getView again.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Map<String, Object> entity = menu_list.get(position);

        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; the holder stored as the
        // tag lets recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.correcting_founding_demand_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.demandIcon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.contact = (ImageView) convertView.findViewById(R.id.contact);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);

            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
            holder.img1.setImageResource(R.drawable.icon_default_pgg_rect);
            holder.img2.setImageResource(R.drawable.icon_default_pgg_rect);
            holder.img3.setImageResource(R.drawable.icon_default_pgg_rect);
            holder.reply = (TextView) convertView.findViewById(R.id.reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may still show another entry's pictures, so each slot is reset to the
            // default before binding.
            holder.img1.setImageResource(R.drawable.icon_default_pgg_rect);
            holder.img2.setImageResource(R.drawable.icon_default_pgg_rect);
            holder.img3.setImageResource(R.drawable.icon_default_pgg_rect);
        }

        // name, title, content, time and reply must be present, because toString on a missing key
        // throws a NullPointerException that nothing here catches.
        holder.name.setText(entity.get("name").toString());
        holder.title.setText(entity.get("title").toString());
        holder.content.setText(entity.get("content").toString());
        // The icon view is tagged with the image string before the load. With no string, the tag
        // is cleared and the default drawable is shown, so a recycled row keeps no earlier tag.
        if (null != entity.get("icon") && !StringUtil.isEmpty(entity.get("icon").toString())) {
            holder.icon.setTag(entity.get("icon").toString());
            BitmapManage.getInstance(context).get(entity.get("icon").toString(), holder.icon);
        } else {
            holder.icon.setTag(null);
            holder.icon.setImageResource(R.drawable.icon_default_pgg_rect);
        }
        // Each picture slot appears only when its key holds a non-empty string and is GONE
        // otherwise, so a row with only img1 shows one picture.
        if (null != entity.get("img1") && !StringUtil.isEmpty(entity.get("img1").toString())) {
            holder.img1.setTag(entity.get("img1").toString());
            BitmapManage.getInstance(context).get(entity.get("img1").toString(), holder.img1);
            holder.img1.setVisibility(View.VISIBLE);
        } else {
            holder.img1.setVisibility(View.GONE);
        }
        if (null != entity.get("img2") && !StringUtil.isEmpty(entity.get("img2").toString())) {
            holder.img2.setTag(entity.get("img2").toString());
            BitmapManage.getInstance(context).get(entity.get("img2").toString(), holder.img2);
            holder.img2.setVisibility(View.VISIBLE);
        } else {
            holder.img2.setVisibility(View.GONE);
        }
        if (null != entity.get("img3") && !StringUtil.isEmpty(entity.get("img3").toString())) {
            holder.img3.setTag(entity.get("img3").toString());
            BitmapManage.getInstance(context).get(entity.get("img3").toString(), holder.img3);
            holder.img3.setVisibility(View.VISIBLE);
        } else {
            holder.img3.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and captures this row's entity, so a recycled
        // contact button acts on the current entry.
        holder.contact.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Object PHONENUM = entity.get("contact");
                    // A missing or empty contact does nothing, and any exception inside the
                    // handler is swallowed.
                    if (null != PHONENUM && !StringUtil.isEmpty(PHONENUM.toString())) {
                        boolean isLoginState = true;
                        SharedPreferences sp = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
                        String session = sp.getString("o2OSetSession", null);
                        // Only the presence of a stored o2OSetSession value in LOGIN_INFO counts
                        // as logged in; its content is not checked.
                        if (null == session) isLoginState = false;
                        // The cast to Activity needs the adapter to be built with an Activity
                        // context; otherwise the ClassCastException is caught and the tap does
                        // nothing.
                        if (isLoginState)
                            new ContactStoreAsyncTask((Activity) context).execute(PHONENUM.toString());
                        else {
                            // Without a session, the number is handed to C_Login as PHONE_NUM
                            // instead of starting the task.
                            Intent it = new Intent(context, C_Login.class);
                            it.putExtra("PHONE_NUM", PHONENUM.toString());
                            context.startActivity(it);
                        }
                    }
                } catch (Exception err) {
                }
            }
        });

        holder.title.setText(entity.get("title").toString());
        holder.time.setText(entity.get("time").toString());

        // The class-name comparison is exact, so subclasses of RalraLixPurchActivity take the plain
        // branch.
        if (context.getClass().getName().equals(RalraLixPurchActivity.class.getName())) {
            // Inside RalraLixPurchActivity, a non-empty reply shows in orange, and an empty one is
            // replaced by a fixed label in light grey.
            if (!StringUtil.isEmpty(entity.get("reply").toString())) {
                holder.reply.setTextColor(Color.parseColor("#FF6D29"));
                holder.reply.setText(entity.get("reply").toString());
            } else {
                holder.reply.setText("回复 （0）");
                holder.reply.setTextColor(Color.parseColor("#DDDDDD"));
            }
        } else {
            // The text color is not set on this branch, which is safe to rely on because the
            // context, and so the branch, is the same for every row of one adapter.
            holder.reply.setText(entity.get("reply").toString());
        }

        return convertView;
    }

    /**
     * Child views of one row, looked up once at inflation and kept as the row's tag.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
        ImageView contact;
        TextView title;
        TextView content;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        TextView reply;
    }
}
