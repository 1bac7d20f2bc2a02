/*
 * Declares an activity that adds no behaviour of its own to Activity.
 */
package com.eltavo.CHECK;

import android.app.Activity;

public class CaptureActivity extends Activity {

}
