package com.ralralix.chatuidemo;

import com.ralralix.applib.controller.HXSDKHelper;

/**
 * The app's chat SDK helper, made by DemoApplication.afterInit and kept in
 * DemoApplication.hxSDKHelper. It adds nothing to HXSDKHelper; getInstance() answers it.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

}
