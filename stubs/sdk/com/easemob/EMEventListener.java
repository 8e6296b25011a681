/*
 * Stand-in for the EaseMob chat SDK's EMEventListener: receives chat events such as a new message
 * (the real SDK can't be had here).
 */
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
