/*
 * An empty Activity with no code of its own; the login tests expect a successful login to start
 * it.
 */
package com.eltavo.CHECK;

import android.app.Activity;

public class MainActivity extends Activity {

}
