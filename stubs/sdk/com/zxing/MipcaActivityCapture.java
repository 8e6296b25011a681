/*
 * Stand-in for the ZXing scanner screen MipcaActivityCapture, which reads a QR code through the
 * camera (the camera and the scanner library can't be had here). With nothing to scan it closes at
 * once with RESULT_CANCELED; under Robolectric a test hands in a scan result the way the host would: RESULT_OK
 * with the decoded text in the extra "result".
 */
package com.zxing;

import android.app.Activity;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
