/*
 * Prepares the shared VisibilityRule and Questionnaire state for one questionnaire and returns the
 * WebView fragment that shows it. The listener setters store callbacks on Questionnaire, which the
 * fragment later calls when the questionnaire is completed or cancelled.
 */
package pridenex.dk.mwsurveybuilder.ui

import android.content.Context
import androidx.fragment.app.Fragment
import pridenex.dk.mwsurveybuilder.models.OnQuestionnaireCancelledListener
import pridenex.dk.mwsurveybuilder.models.OnQuestionnaireCompletedListener
import pridenex.dk.mwsurveybuilder.models.Questionnaire
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRule

class UIFactory {

    /**
     * All shared state is written before the fragment is created, so the fragment reads these
     * values when its view is built. Calling this again overwrites the state of any earlier
     * questionnaire.
     */
    fun getUI(context: Context, qId: Long, json: String, gender: Int, age: Int, shared: Boolean,
              completed: Boolean, selfInitiated: Boolean): Fragment {
        VisibilityRule.context = context
        VisibilityRule.setGender(gender)
        VisibilityRule.setAge(age)
        Questionnaire.shared = shared
        Questionnaire.selfInitiated = selfInitiated
        Questionnaire.completed = completed
        // The flags and visibility inputs are set before fromJson parses the questionnaire, and
        // serverId is assigned after it.
        Questionnaire.fromJson(json)
        Questionnaire.serverId = qId
        // This clears any activity-result listeners left over from an earlier questionnaire.
        Questionnaire.activityResultListeners.clear()
        return QuestionnaireFragmentWC()
    }

    fun setOnQuestionnaireCompletedListener(listener: OnQuestionnaireCompletedListener) {
        Questionnaire.questionnaireCompletedListener = listener
    }

    fun setOnQuestionnaireCancelledListener(listener: OnQuestionnaireCancelledListener) {
        Questionnaire.questionnaireCancelledListener = listener
    }
}
