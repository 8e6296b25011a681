/*
 * Header bar that inflates correcting_pgg_home_title and stretches its edit field over the screen
 * width left between the left menu and the right button. The width is computed once, during
 * construction, from the display metrics of the hosting activity.
 */
package com.ralralix.origin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.base_activity.RalraLixBaseActivity;

/**
 * @Description  公用头部
 */
public class HomeActivityTitleView extends LinearLayout {
	
	ImageView topLeftMenu =null;
	EditText	 editNote=null;
	
	View homeTitle=null;

	public HomeActivityTitleView(Context context) {
		super(context);
		initView(context);
	}

	public HomeActivityTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	public HomeActivityTitleView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

 

	/**
	 * The context must be a RalraLixBaseActivity, or the cast throws ClassCastException.
	 */
	private void initView(Context context){
		// With this view as root, the header's children become children of this layout.
		homeTitle = LayoutInflater.from(context).inflate(R.layout.correcting_pgg_home_title, this);
		editNote = (EditText) homeTitle.findViewById(R.id.edit_note);
		//计算编辑框宽度的自适应值
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((RalraLixBaseActivity) context).getWindowManager()
				.getDefaultDisplay().getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		// Only fixed widths in the layout give pixel values here; wrap_content and match_parent
		// read as negative constants.
		int leftMenuWidth = homeTitle.findViewById(R.id.top_left).getLayoutParams().width;
		int rightButtonWidth = homeTitle.findViewById(R.id.right_button).getLayoutParams().width;
		
		LayoutParams lp = (LayoutParams) editNote.getLayoutParams();
		// For example, a 1080 px screen with a 120 px menu and a 150 px button leaves 800 px after
		// the 10 px gap. The cast above needs the edit field's parent to be a LinearLayout.
		lp.width = W - leftMenuWidth-rightButtonWidth-10;
		editNote.setLayoutParams(lp);
		
	}
 
 
}
