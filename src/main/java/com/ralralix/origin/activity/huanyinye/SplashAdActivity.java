/*
 * Builds a pager of full-screen images from a list of drawable names passed in the "splash_ad"
 * extra, and ties the dot indicator to that pager. Each page looks up its drawable by name when it
 * is created and is removed again when the pager drops it. The enter button writes the flag, opens
 * MainActivityGroup and finishes.
 */
package com.ralralix.origin.activity.huanyinye;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.activity.baseactivity.BaseActivity;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.slide_imgs.SlideViewPager;

import java.util.List;

/**
 * 欢迎页: shown on the first start (LOGIN_INFO has no firstStart), one page per entry of the
 * "splash_ad" extra, each showing the drawable that the entry names. Entering stores firstStart, so
 * SplashActivity goes straight to the main tabs next time.
 */
public class SplashAdActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanyinye_splash_ad);
		// The extra is required, because getCount reads pages.size() with no null check.
		final List<String> pages = (List<String>) getIntent().getSerializableExtra("splash_ad");

		SlideViewPager pager = (SlideViewPager) findViewById(R.id.splashAdPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(SplashAdActivity.this);
				page.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// getIdentifier returns 0 when no drawable has that name.
				page.setImageResource(getResources().getIdentifier(pages.get(position), "drawable", getPackageName()));
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		((PageIndicator) findViewById(R.id.splashAdIndicator)).setViewPager(pager);

		findViewById(R.id.splashAdEnter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes the flag synchronously, before the main tabs start.
				getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).edit().putString("firstStart", "firstStart").commit();
				startActivity(new Intent(SplashAdActivity.this, MainActivityGroup.class));
				// Finishing takes the welcome pages off the back stack, so back does not return
				// here.
				finish();
			}
		});
	}
}
