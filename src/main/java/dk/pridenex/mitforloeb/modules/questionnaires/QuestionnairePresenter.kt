/*
 * Holds the one UIFactory that every questionnaire row registers with.
 */
package dk.pridenex.mitforloeb.modules.questionnaires

import pridenex.dk.mwsurveybuilder.ui.UIFactory

object QuestionnairePresenter {
    var uiFactory = UIFactory()
}
