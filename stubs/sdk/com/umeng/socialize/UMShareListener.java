/*
 * Stand-in for the Umeng social SDK's UMShareListener: how the SDK reports the end of a share
 * (the real SDK can't be had here).
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
