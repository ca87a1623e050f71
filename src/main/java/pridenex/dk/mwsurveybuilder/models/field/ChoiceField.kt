/*
 * Builds the vertical list of image-and-checkbox rows for a choice question, and keeps each
 * option's checked flag, the input's checkbox list and the visibility rules in step with user
 * clicks. build hands off to buildCheckBoxes. That method decodes each option's Base64 image and
 * attaches a change listener to each box. The listener caps checked boxes at maxOptions by
 * unchecking the oldest and notifies VisibilityRule. When exactly one option is both required and
 * allowed, checking it schedules a smooth scroll to the next visible field through the shared
 * Questionnaire view.
 */
package pridenex.dk.mwsurveybuilder.models.field

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.Questionnaire
import pridenex.dk.mwsurveybuilder.models.field.input.ChoiceInput
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRule

class ChoiceField : Field() {

    companion object {
        fun build(context: Context, input: ChoiceInput, id: String): View {
            return buildCheckBoxes(context, input, id)
        }

        private fun buildCheckBoxes(context: Context, input: ChoiceInput, id: String): View {
            val minOptions = input.minOptions
            val maxOptions = input.maxOptions
            val options = input.choiceOptions

            val checkBoxLinearLayout = LinearLayout(context)
            checkBoxLinearLayout.orientation = LinearLayout.VERTICAL
            val checkBoxes = ArrayList<CheckBox>()
            // Holds checked boxes in the order they became checked, with pre-checked ones first in
            // option order, so its first element is the one dropped when the cap is exceeded.
            val activeCheckBoxes = ArrayList<CheckBox>()
            // Iterates the options only for their side effects; a null option list yields an empty
            // vertical layout.
            options?.mapTo(ArrayList<Unit>()) {option ->
                val horizontalImageAndCheckBox = LinearLayout(context)
                horizontalImageAndCheckBox.orientation = LinearLayout.HORIZONTAL
                val imageView = ImageView(context)
                val decodedString = Base64.decode(option.image, Base64.DEFAULT)
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size))
                val checkBox = CheckBox(context)
                checkBox.text = option.title
                checkBox.isChecked = option.checked
                if (option.checked) activeCheckBoxes.add(checkBox)
                checkBox.setOnCheckedChangeListener { checkBox, isChecked ->
                    option.checked = isChecked
                    if(isChecked) {
                        activeCheckBoxes.add(checkBox as CheckBox)
                        if (activeCheckBoxes.size > maxOptions) {
                            // Unchecking the oldest box fires this same listener with isChecked
                            // false, which removes that box from the list and clears its option.
                            // For example, with maxOptions 2 and A and B checked, checking C gives
                            // [A, B, C], then A is unchecked, leaving [B, C].
                            activeCheckBoxes.first().isChecked = false
                        }
                    } else {
                        activeCheckBoxes.remove(checkBox as CheckBox)
                    }
                    // Runs after the list is updated, and it also runs inside the nested call when
                    // a box is unchecked automatically.
                    VisibilityRule.valueChanged(id)

                        //Fordi vi allerede ved, at der er kun 1 mulighed, kunne man lige så godt skifte, når man vælger den.
                    if (maxOptions == 1 && minOptions == 1) {
                        if (isChecked) {
                            // Delay grows with the number of visibility rules, capped at one second
                            val delay: Long = (125L * VisibilityRule.visibilityRules.size).coerceAtMost(1000L)
                            val scrollView: ScrollView? = Questionnaire.view?.findViewById<ScrollView>(R.id.sections_scrollview)
                            scrollView?.postDelayed({
                                // The next field is looked up only when the delay ends, not at the
                                // moment the box is checked.
                                val nextVisibleField = Questionnaire.nextVisibleField(input.field!!)

                                if (nextVisibleField != null && nextVisibleField.layout!!.isShown) {
                                    // The target is the field's offset within the root view, minus
                                    // the bottom button bar's height, minus 40 dp converted to
                                    // pixels. This leaves the field just above the bar with a
                                    // margin.
                                    scrollView.smoothScrollTo(0, getRelativeTop(nextVisibleField.layout!!) - Questionnaire.view?.findViewById<LinearLayout>(R.id.bottom_bttns)!!.height - dipToPixels(40f).toInt())
                                }
                            }, delay)
                        }
                    }

                }
                checkBoxes.add(checkBox)
                // It is the same list object every time, so the input ends up holding every box in
                // option order.
                input.checkBoxes = checkBoxes
                horizontalImageAndCheckBox.addView(imageView)
                horizontalImageAndCheckBox.addView(checkBox)
                checkBoxLinearLayout.addView(horizontalImageAndCheckBox)
            }

            return checkBoxLinearLayout

        }



        private fun getRelativeTop(myView: View): Int {
            // Adds each view's top to its parents' tops, recursing until the parent is the root
            // view, which gives the offset within the root view.
            if (myView.parent == myView.rootView)
                return myView.top
            else
                return myView.top + getRelativeTop(myView.parent as View)
        }

        private fun dipToPixels(dipValue: Float): Float {
            // Uses the display metrics of the context stored on VisibilityRule rather than the
            // context passed to build, so that context must be set before a scroll runs.
            val metrics = VisibilityRule.context!!.resources.displayMetrics
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics)
        }
    }
}
