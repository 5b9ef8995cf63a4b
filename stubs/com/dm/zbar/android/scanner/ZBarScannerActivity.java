/*
 * Stand-in for the ZBarScanner library's camera scanner activity, which no registry serves and
 * which needs a camera and the native ZBar library. No camera is here, so it answers its caller
 * with RESULT_CANCELED and says so in ERROR_INFO.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity implements ZBarConstants {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra(ERROR_INFO, "No camera to scan with"));
		finish();
	}
}
