/*
 * The share extras are read once in onCreate. The single onClick tells the three buttons apart by
 * comparing the clicked view with the stored views, and either WeChat button calls share with its
 * platform. The result comes back through shareListener, and each outcome closes the screen.
 */
package com.ralralix.origin.activity.correcting;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.view.MyToast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享：选择分享到微信好友或朋友圈。Started with the String extras "share_icon" (picture URL),
 * "share_content" (title or description) and "share_url" (link); the share goes through the Umeng
 * social SDK, whose WeChat callback is WXEntryActivity. Tapping outside the panel closes it.
 */
public class C_SelectSharePopupWindow extends C_BaseActivity {

	private String shareIcon, shareContent, shareUrl;
	private View shareWechat, shareWechatCircle, cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_select_share_popup);
		// getStringExtra returns null for any extra the caller left out, and that null is passed
		// on unchanged into the share.
		shareIcon = getIntent().getStringExtra("share_icon");
		shareContent = getIntent().getStringExtra("share_content");
		shareUrl = getIntent().getStringExtra("share_url");

		shareWechat = findViewById(R.id.share_wechat);
		shareWechatCircle = findViewById(R.id.share_wechat_circle);
		cancel = findViewById(R.id.btn_cancel_share);
		// The activity itself is the click listener for all three views, so onClick must match
		// them by reference against these fields.
		shareWechat.setOnClickListener(this);
		shareWechatCircle.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == shareWechat) {
			share(SHARE_MEDIA.WEIXIN);
		} else if (v == shareWechatCircle) {
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if (v == cancel) {
			finish();
		}
	}

	private void share(SHARE_MEDIA platform) {
		// The one content string is used as both the text and the title, and the picture is built
		// by UMImage from the icon string.
		new ShareAction(this).setPlatform(platform)
				.withText(shareContent)
				.withTitle(shareContent)
				.withTargetUrl(shareUrl)
				.withMedia(new UMImage(this, shareIcon))
				.setCallback(shareListener)
				.share();
	}

	// 分享结果：提示后关闭选择窗口
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			MyToast.show(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT);
			finish();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			MyToast.show(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
			finish();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			MyToast.show(getApplicationContext(), "分享已取消", Toast.LENGTH_SHORT);
			finish();
		}
	};
}
