/*
 * Shows the questionnaire held in Questionnaire as native views. For each section it builds and
 * attaches a view, registers visibility rules for the sections and fields that have them, and
 * hides those items at first. It then evaluates all registered rules once, so the items whose
 * rules pass can be shown again.
 */
package pridenex.dk.mwsurveybuilder.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.Questionnaire
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRule

class QuestionnaireFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_questionnaire, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onViewCreated(view, savedInstanceState)

        // Questionnaire.view is assigned before any section view is built or hidden, so everything
        // the loop below runs can already reach it.
        Questionnaire.view = view
        setUpQuestionnaireView()
    }

    private fun setUpQuestionnaireView(){
        Questionnaire.sections?.forEach { section ->
            requireView().findViewById<LinearLayout>(R.id.section_container)?.addView(section.buildView(requireContext()))
            // A blank or whitespace-only rule counts as no rule. Such a section is never
            // registered or hidden, so it stays visible.
            if(section.visibilityRule.trim() != ""){
                VisibilityRule.putVisibilityRule(section.id, section.visibilityRule)
                section.hide(section.id)
            }
            section.fields?.forEach { field ->
                if(field.visibilityRule.trim() != "") {
                    // Calculated fields that have a rule are not registered with VisibilityRule.
                    // They are only flagged hidden, so the evaluation at the end cannot reveal
                    // them. Every other field with a rule is registered under its own id.
                    if(field.type != "FieldCalculatedText" && field.type != "FieldCalculatedNumber") {
                        VisibilityRule.putVisibilityRule(field.id, field.visibilityRule)
                    }else{
                        field.hidden = true
                    }
                    field.hide(field.id)
                }
            }
        }
        // This must run after the loop, once every rule has been registered and every ruled item
        // has been hidden. Otherwise evaluation would see only part of the rule set.
        initializeVisibilityRules()
    }

    private fun initializeVisibilityRules() {
        VisibilityRule.evaluateVisibilityRules()
    }
}
