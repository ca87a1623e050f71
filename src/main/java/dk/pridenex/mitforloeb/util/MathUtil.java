package dk.pridenex.mitforloeb.util;

import android.content.Context;
import android.util.TypedValue;

public class MathUtil {

    /**
     * Converts density-independent pixels to pixels on this device's screen.
     */
    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }
}
