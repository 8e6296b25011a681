/*
 * Binds sample-shipment records held as SampleModel objects to a recycled row showing time,
 * product, buyer or store, courier and tracking number, with product and user images loaded
 * through BitmapManage. Which party is shown depends on the user type read from Properties: buyers
 * see the store and others see the buyer. The contact button passes the row's contact phone to
 * contactStoreHost, which starts a ContactStoreAsyncTask when a session exists.
 */
package com.ralralix.origin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.origin.activity.correcting.C_GoodsDetailActivity_;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.model.SampleModel;
import com.ralralix.origin.domain.ContactStoreAsyncTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.CircleImageView;
import com.ralralix.origin.view.MyToast;

import java.util.List;

public class SendSampleAdapter extends BaseAdapter {
	/**
	 * Held by reference rather than copied; onDateChange swaps in a new list and redraws.
	 */
	List<SampleModel> models;
	LayoutInflater inflater;
	Context context;

	public SendSampleAdapter(Context context, List<SampleModel> models) {
		this.models = models;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void onDateChange(List<SampleModel> models) {
		this.models = models;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final SampleModel sm = models.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_send_sample, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.profile_image = (CircleImageView) convertView.findViewById(R.id.profile_image);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_goods_title = (TextView) convertView.findViewById(R.id.tv_goods_title);
			holder.tv_express_delivery = (TextView) convertView.findViewById(R.id.tv_express_delivery);
			holder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
			holder.tv_contact_business = (TextView) convertView.findViewById(R.id.tv_contact_business);
			holder.iv_shop_logo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
			holder.tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
			holder.v_image = (ImageView) convertView.findViewById(R.id.v_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind so a recycled row's button uses the phone of the row now shown, not
		// the one the view was inflated for.
		holder.tv_contact_business.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactStoreHost(sm.getContactPhone());
			}
		});
		// 时间
		holder.tv_time.setText(sm.getCreatedTime());
		// 商品标题
		holder.tv_goods_title.setText(sm.getProductName());
		// 买家名字
		holder.tv_name.setText(sm.getUserName());
		// 商家名字
		holder.tv_store_name.setText(sm.getStoreName());
		// 商品图片logo
		holder.iv_shop_logo.setTag(sm.getProductIcon());
		// The view is tagged with the URL just before the load call, and the same is done for the
		// avatar below.
		BitmapManage.getInstance(context).get(sm.getProductIcon(), holder.iv_shop_logo);
		// 用户头像
		holder.profile_image.setTag(sm.getUserIcon());
		BitmapManage.getInstance(context).get(sm.getUserIcon(), holder.profile_image);
		// 物流
		holder.tv_express_delivery.setText(sm.getDelivery());
		// 订单号
		holder.tv_order_number.setText("单号：" + sm.getExpressNumber());

		// With no session, the visibility and button text are left unchanged, so a recycled row
		// keeps whatever the previous binding set.
		if(Properties.getSession()!=null){
			// Only a user type equal to Buyer, ignoring case, takes the store-facing branch; a
			// null or any other type gets the buyer-facing one.
			if(Properties.getUserType() != null && Properties.getUserType().equalsIgnoreCase("Buyer")){
				holder.tv_contact_business.setText("联系商家");
				holder.tv_store_name.setVisibility(View.VISIBLE);
				holder.v_image.setVisibility(View.VISIBLE);
				holder.tv_name.setVisibility(View.GONE);
				holder.profile_image.setVisibility(View.GONE);
			}else{
				holder.tv_contact_business.setText("联系采购商");
				holder.tv_store_name.setVisibility(View.GONE);
				holder.v_image.setVisibility(View.GONE);
				holder.tv_name.setVisibility(View.VISIBLE);
				holder.profile_image.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Does nothing for a null phone or when no session exists; otherwise it hands the phone to a
	 * new ContactStoreAsyncTask. Any exception thrown while creating or starting the task, such as
	 * a failed Activity cast, becomes a short toast.
	 */
	void contactStoreHost(String PHONE_NUM) {
		try {
			if (PHONE_NUM != null) {
				if (Properties.getSession() != null) {
					ContactStoreAsyncTask cAsy = new ContactStoreAsyncTask((Activity) context);
					cAsy.execute(PHONE_NUM);
				}
			}
		} catch (Exception e) {
			MyToast.show(context, "网络开小差了，稍后再试！", Toast.LENGTH_SHORT);
		}
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_name;
		CircleImageView profile_image;
		TextView tv_goods_title;
		TextView tv_express_delivery;
		TextView tv_order_number;
		TextView tv_contact_business;
		ImageView iv_shop_logo;
		TextView tv_store_name;
		ImageView v_image;
	}

	/**
	 * Click handler that opens C_GoodsDetailActivity_ with the stored per_data string as the extra
	 * of the same name.
	 */
	class EntranceProductListener implements View.OnClickListener {

		String per_data;

		public EntranceProductListener(String per_data) {
			this.per_data = per_data;
		}

		@Override
		public void onClick(View v) {
			Intent it = new Intent(context, C_GoodsDetailActivity_.class);
			it.putExtra("per_data", per_data);
			context.startActivity(it);
		}
	}

}
