/*
 * Receives the id of a cancelled questionnaire through one callback.
 */
package pridenex.dk.mwsurveybuilder.models

interface OnQuestionnaireCancelledListener {
    fun cancel(id: Long)
}
