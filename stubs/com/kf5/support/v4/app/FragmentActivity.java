// Stand-in: the support library's FragmentActivity, handed on to the framework's Activity.
package com.kf5.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
