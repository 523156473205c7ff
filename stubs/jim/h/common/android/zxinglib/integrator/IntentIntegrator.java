// Stand-in for the zxinglib integrator's IntentIntegrator: reads a barcode scanner's result
// intent (extras SCAN_RESULT and SCAN_RESULT_FORMAT).
package jim.h.common.android.zxinglib.integrator;

import android.app.Activity;
import android.content.Intent;

public final class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0ba7c0de;

    /** null unless this is a successful scan result for REQUEST_CODE. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return new IntentResult(intent.getStringExtra("SCAN_RESULT"),
                intent.getStringExtra("SCAN_RESULT_FORMAT"));
    }
}
