// Stand-in for com.evgenii.jsevaluator.JsEvaluator: evaluates JavaScript with Rhino and reports on the main thread.
package com.evgenii.jsevaluator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public class JsEvaluator {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here; the library runs scripts in a WebView built from it, while this
     * stub runs them in Rhino.
     */
    public JsEvaluator(Context context) {
    }

    public void evaluate(String js, JsCallback callback) {
        String result;
        String error = null;
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            result = org.mozilla.javascript.Context.toString(cx.evaluateString(scope, js, "js", 1, null));
        } catch (RhinoException e) {
            result = null;
            error = e.getMessage();
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        if (callback == null) return;
        final String value = result;
        final String message = error;
        mainHandler.post(() -> {
            if (message == null) callback.onResult(value);
            else callback.onError(message);
        });
    }
}
