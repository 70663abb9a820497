/*
 * Stand-in for AndroidX Activity's ComponentActivity (androidx.activity:activity): a plain Activity,
 * which is all MobileLibActivity uses of it.
 */
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
}
