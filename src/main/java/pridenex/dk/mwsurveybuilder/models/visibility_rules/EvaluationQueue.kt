/*
 * Runs the JavaScript evaluations of visibility expressions one at a time, each keyed by the field
 * id that its result applies to. add stores an expression and starts the queue. evalNext sends the
 * oldest entry to a JsEvaluator that is created once and reuses VisibilityRule.context. Its
 * callback tells every VisibilityRuleListener to show or hide that id, and postEval then releases
 * the lock and moves on to the next entry.
 */
package pridenex.dk.mwsurveybuilder.models.visibility_rules

import android.content.Context
import android.util.Log
import com.evgenii.jsevaluator.JsEvaluator
import com.evgenii.jsevaluator.interfaces.JsCallback

class EvaluationQueue {
    /**
     * True while one evaluation is in flight, so that add only queues and does not start a second
     * evaluation.
     */
    private var locked = false
    private var queue = LinkedHashMap<String, String>()
    private var jsEvaluatorInstance: JsEvaluator? = null

    private fun getJsEvaluator(context: Context?): JsEvaluator {
        if (jsEvaluatorInstance == null) {
            jsEvaluatorInstance = JsEvaluator(context)
        }
        return jsEvaluatorInstance!!
    }

    fun add(id: String, evalString: String) {
        // Adding an id again overwrites its pending expression but keeps the id's original place
        // in the order.
        queue[id] = evalString
        runQueue()
    }

    private fun runQueue() {
        if (!locked) {
            locked = true
            if (queue.isNotEmpty()) {
                evalNext()
            } else {
                locked = false
            }
        }
    }

    private fun evalNext() {
        val id = queue.keys.first()
        val evalString = queue[id] ?: throw IllegalStateException()
        // Square brackets are stripped first, so an expression such as "[5] == 5" is evaluated as
        // "5 == 5".
        getJsEvaluator(VisibilityRule.context).evaluate(evalString.replace("[\\[\\]]".toRegex(), ""), object : JsCallback {
            override fun onResult(s: String) {
                // A result of "false" shows the field and "true" hides it; any other result, and
                // any error, only moves the queue on.
                when (s) {
                    "false" -> VisibilityRule.visibilityRuleListeners.forEach { (_, visibilityRuleListener) ->
                        if (visibilityRuleListener.show(id)) {
                            // When a listener reports a change, the rules that mention this id are
                            // translated and queued again.
                            VisibilityRule.valueChanged(id)
                        }
                    }
                    "true" -> VisibilityRule.visibilityRuleListeners.forEach { (_, visibilityRuleListener) ->
                        if (visibilityRuleListener.hide(id)) {
                            VisibilityRule.valueChanged(id)
                        }
                    }
                }
                postEval()
            }

            override fun onError(error: String) {
                Log.d("EVAL ERROR", error)
                postEval()
            }

            private fun postEval() {
                // If add replaced this id's expression during the evaluation, the entry stays
                // first in the queue, so the newer expression runs next.
                if (queue[id] == evalString) {
                    queue.remove(id)
                }
                locked = false
                runQueue()
            }

        })
    }
}
