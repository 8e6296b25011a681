/*
 * Holds integer warning codes: server codes 0 to 4 and Android codes starting at 1000.
 */
package com.ralralix.frame.utils;

public class WarnCode {

    public static final int SERVER_CODE_0 = 0;
    public static final int SERVER_CODE_1 = 1;
    public static final int SERVER_CODE_2 = 2;
    public static final int SERVER_CODE_3 = 3;
    public static final int SERVER_CODE_4 = 4;
    public static final int ANDROID_CODE_0 = 1000;
	public static final int ANDROID_CODE_1 = 1001;
	public static final int ANDROID_CODE_2 = 1002;
}
