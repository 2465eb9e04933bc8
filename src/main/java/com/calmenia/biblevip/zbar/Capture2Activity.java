/*
 * Stand-in for the QR-code scanner. A camera is a device this build does not drive, so the screen
 * scans nothing: it closes at once with RESULT_CANCELED, the answer of a scan the user backed out
 * of, and its callers (request 1030 from MainActivity's tabs, the study-group search) carry on as
 * after a cancelled scan.
 */
package com.calmenia.biblevip.zbar;

import android.app.Activity;
import android.os.Bundle;

public class Capture2Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
