package com.zhy.autolayout;

import android.app.Activity;

/**
 * Stand-in for the layout-scaling library's base activity: a plain Activity, so layouts keep the
 * sizes they are written with.
 */
public class AutoLayoutActivity extends Activity {
}
