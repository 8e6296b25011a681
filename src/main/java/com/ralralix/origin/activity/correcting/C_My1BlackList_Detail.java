/*
 * Shows one blacklist entry: its unit, shop name, creation time, remark and up to three images.
 * The data comes from the JSON text in the launching intent's per_data extra. onCreate reads the
 * extra and binds the views, then loadData parses the text and fills them.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.view.MyToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class C_My1BlackList_Detail extends C_BaseActivity {
	private Context context = this;
	private TextView shopTextView, time, demandDesc, title, replyAccount;
	private ImageView[] imgs;
	String perData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_blacklist_detail);
		
		// Expects the per_data extra that the list screen puts; an intent with no extras makes
		// this throw.
		perData = this.getIntent().getExtras().get("per_data")
				.toString();
		
		initViews();
		loadData();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		shopTextView = (TextView) findViewById(R.id.author);
		time = (TextView) findViewById(R.id.time);
		demandDesc = (TextView) findViewById(R.id.demand_desc);
		replyAccount = (TextView) findViewById(R.id.reply_account);
		imgs = new ImageView[3];
		imgs[0] = (ImageView) findViewById(R.id.img1);
		imgs[1] = (ImageView) findViewById(R.id.img2);
		imgs[2] = (ImageView) findViewById(R.id.img3);
	}

	private void loadData() {
		if (!StringUtil.isEmpty(perData)) {
			try {
				// Every field is parsed before any view is set. A missing required key or a bad
				// image entry therefore leaves all views unset and only shows the toast.
				JSONObject perDataObject = new JSONObject(perData);
				String fdBlacUnit = perDataObject.getString("fdBlacUnit");
				String fdBuyeName = "";
				// propShop is optional: if it is absent or not an object, the shop name stays
				// empty.
				try {
					JSONObject propShopObject = new JSONObject(perDataObject.getString("propShop"));
					fdBuyeName = propShopObject.getString("fdShopName");
				} catch (Exception e) {}
					
				// The creation time is shown as received, without the date shortening the list
				// applies.
				String fdDemaCreateAt = perDataObject.getString("fdBlacCreateAt");
				String fdDemaRemark = perDataObject.getString("fdBlacRemark");
				// propImages is read as JSON text holding an array of objects, each giving an
				// image URL under fdBlimUrl.
				JSONArray propImages = new JSONArray(perDataObject.getString("propImages"));
				String[] fdDeimImages = new String[propImages.length()];
				for (int i = 0; i < propImages.length(); i++) {
					JSONObject ic_obj = new JSONObject(propImages.get(i).toString());
					fdDeimImages[i] = ic_obj.getString("fdBlimUrl");
				}
				title.setText(fdBlacUnit);
				shopTextView.setText(fdBuyeName);
				time.setText(fdDemaCreateAt);
				demandDesc.setText(fdDemaRemark);
				// only as many images as there are image views
				for (int i = 0; i < fdDeimImages.length && i < imgs.length; i++) {
					BitmapManage.getInstance(context).get(fdDeimImages[i], imgs[i]);
					imgs[i].getLayoutParams();
					imgs[i].setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
			}
		}
	}
}
