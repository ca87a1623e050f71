// Stands in for the ORM library's dk.pridenex.sugarcipherlib.util.ContextUtil (the application context, set by SugarApp).
package dk.pridenex.sugarcipherlib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ContextUtil {
    private static Context context;

    public static void init(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }
}
