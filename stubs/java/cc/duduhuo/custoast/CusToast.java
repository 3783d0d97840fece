package cc.duduhuo.custoast;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the custom toast library: shows a plain short Toast with the application context
 * given to init.
 */
public class CusToast {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void showToast(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }
}
