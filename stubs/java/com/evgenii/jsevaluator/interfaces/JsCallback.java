// Stand-in for com.evgenii.jsevaluator.interfaces.JsCallback: receives a JsEvaluator result or error.
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {
    void onResult(String value);

    void onError(String errorMessage);
}
