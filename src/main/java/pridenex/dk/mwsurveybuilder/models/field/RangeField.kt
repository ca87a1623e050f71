/*
 * Configures a range seek bar inside an inflated view from a RangeInput, covering the end labels,
 * the face markers, the range, start value, steps, tick labels and indicator format. A listener
 * copies the left thumb's value back into input.value when the user lets go, then reports the
 * change to VisibilityRule under the given id.
 */
package pridenex.dk.mwsurveybuilder.models.field

import android.view.View
import android.widget.TextView

import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.field.input.RangeInput
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRule

class RangeField : Field() {
    companion object {
        fun build(
            view: View,
            input: RangeInput,
            id: String
        ) {
            // Only the bar matching input.vertical is configured, so the layout must contain that
            // id; the other bar is left untouched.
            val bar: RangeSeekBar
            if (input.vertical) {
                bar = view.findViewById(R.id.vertical_range_seekbar)
            } else {
                bar = view.findViewById(R.id.range_seekbar)
            }
            bar.indicatorTextDecimalFormat = "0"
            val minTextView = view.findViewById<TextView>(R.id.min_text)
            minTextView.text = input.minText
            val maxTextView = view.findViewById<TextView>(R.id.max_text)
            maxTextView.text = input.maxText

            val sadFaceView = view.findViewById<TextView>(R.id.sad_face)
            val happyFaceView = view.findViewById<TextView>(R.id.happy_face)
            if (input.smileyEnabled) {
                sadFaceView.visibility = View.VISIBLE
                happyFaceView.visibility = View.VISIBLE
                // Both code points lie above 0xFFFF, so Character.toChars returns a surrogate pair
                // rather than a single char.
                sadFaceView.text = String(Character.toChars(0x1F641))
                happyFaceView.text = String(Character.toChars(0x1F642))

            } else {
                sadFaceView.visibility = View.GONE
                happyFaceView.visibility = View.GONE
            }

            bar.setRange(input.min.toFloat(), input.max.toFloat())
            bar.setProgress(input.value.toFloat())
            // The step count is the span divided by the step size, e.g. min 0, max 10, step 2
            // gives 5 steps.
            bar.setSteps((input.max - input.min) / input.step)
            bar.setTickMarkTextArray(input.createDividerArray())
            bar.indicatorTextStringFormat = "%s ${input.measure}"
            bar.setOnRangeChangedListener(object :
                OnRangeChangedListener {
                override fun onRangeChanged(
                    rangeSeekBar: RangeSeekBar,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(
                    view: RangeSeekBar?,
                    isLeft: Boolean
                ) {
                }

                override fun onStopTrackingTouch(
                    view: RangeSeekBar?,
                    isLeft: Boolean
                ) {
                    // The left thumb holds the value; its Float progress is truncated by toInt,
                    // and the input is updated only on release, not on every change while
                    // dragging.
                    val leftSeekBar = view!!.leftSeekBar
                    input.value = leftSeekBar.progress.toInt()

                    VisibilityRule.valueChanged(id)
                }
            })
        }
    }
}
