/*
 * Declares five callbacks, one per bottom tab button, that an implementer runs when that tab is
 * tapped.
 */
package com.ralralix.origin.activity;

public interface CommonBottomNav {

	/*
	 * 底部tab第一个按钮被点击
	 */
	void tabFirst1Bt();
	/*
	 * 底部tab第二个按钮被点击
	 */
	void tabCate2Bt();
	/*
	 * 底部tab第三个按钮被点击
	 */
	void tabPurch3Bt();
	/*
	 * 底部tab第四个按钮被点击
	 */
	void tabInfo4Bt();
	/*
	 * 底部tab第五个按钮被点击
	 */
	void tabMine5Bt();
}
