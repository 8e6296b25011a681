/*
 * Contract for content that reports whether it can currently be pulled down or up.
 */
package com.ralralix.origin.view.auto_scrollview;

public interface Pullable {
	/**
	 * 是否可以下拉
	 */
	boolean canPullDown();
	/**
	 * 是否可以上拉
	 */
	boolean canPullUp();
}
