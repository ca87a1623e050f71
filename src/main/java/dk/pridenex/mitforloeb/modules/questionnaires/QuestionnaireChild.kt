/*
 * Shows questionnaires and self-initiated templates as RecyclerView rows and handles the survey
 * UI's answer callbacks. Binding colours a status strip and fills date boxes from each
 * Questionnaire's completion, start and dirty state. Tapping a row does one of three things: it
 * warns about an unsupported format, offers to start a questionnaire from a template, or opens an
 * existing one through QuestionnairesParent.BuildQuestionnaireUIAsync. Each ViewHolder registers
 * on the shared QuestionnairePresenter.uiFactory, so complete, save and cancel land here. There
 * the stored record is updated and marked dirty.
 */
package dk.pridenex.mitforloeb.modules.questionnaires

import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.IQuestionnaire
import dk.pridenex.model.Questionnaire
import dk.pridenex.model.SelfinitiatedQuestionnaireTemplate
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date
import java.util.UUID

import pridenex.dk.mwsurveybuilder.models.OnQuestionnaireCancelledListener
import pridenex.dk.mwsurveybuilder.models.OnQuestionnaireCompletedListener

/**
 * items is read directly by adapter position, so its order is the row order.
 */
class QuestionnaireChild(val context: FragmentActivity, val items: List<IQuestionnaire>) : RecyclerView.Adapter<QuestionnaireChild.ViewHolder>() {

    /**
     * Holds the last task started by a row click; while it is RUNNING, further clicks are ignored.
     */
    var openQuestionnaireAsync: QuestionnairesParent.BuildQuestionnaireUIAsync? = null

    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), OnQuestionnaireCompletedListener, OnQuestionnaireCancelledListener {
        val layout: LinearLayout = itemView.findViewById(R.id.row_questionnaire_layout)
        var title: TextView = itemView.findViewById(R.id.questionnaire_title)
        var status: LinearLayout = itemView.findViewById(R.id.row_questionnaire_status)
        var departmentTitle: TextView = itemView.findViewById(R.id.department_title)
        var completedBox: LinearLayout = itemView.findViewById(R.id.questionnaire_completed_at_box)
        var completedText: TextView = itemView.findViewById(R.id.completed_text)
        var completed: TextView = itemView.findViewById(R.id.questionnaire_completed_at)
        var availableBox: LinearLayout = itemView.findViewById(R.id.questionnaire_available_at_box)
        var available: TextView = itemView.findViewById(R.id.questionnaire_available_at)
        var expireBox: LinearLayout = itemView.findViewById(R.id.questionnaire_expires_at_box)
        var expires: TextView = itemView.findViewById(R.id.questionnaire_expires_at)
        val relativeContainer: LinearLayout = itemView.findViewById(R.id.relative_container)
        val relativeName: TextView = itemView.findViewById(R.id.relative_name)

        init {
            // Every new holder registers on the one shared factory, so callbacks are not tied to
            // the tapped row. They find the record only by serverId.
            QuestionnairePresenter.uiFactory.setOnQuestionnaireCompletedListener(this)
            QuestionnairePresenter.uiFactory.setOnQuestionnaireCancelledListener(this)
        }

        /**
         * Stamps completion with the current time and the final answer JSON, then starts a sync
         * before leaving the form.
         */
        override fun complete(serverId: Long, json: String) {
            // first() throws if no stored Questionnaire has this id, so the form must belong to a
            // saved record.
            val questionnaire = SugarRecord.find(Questionnaire::class.java, "id = ?", serverId.toString()).first()
            questionnaire.completedAt = Date()
            questionnaire.json = json
            questionnaire.makeDirty()
            Synchronizer.getSynchronizer(context, Questionnaire::class.java).synchronize()
            // Popping the form and pushing a new QuestionnairesFragment rebuilds the list, so the
            // row is bound again with completedAt set.
            context.supportFragmentManager.popBackStack()
            FragmentController.get().transactFragments(context, QuestionnairesFragment(), "questionnaire")
        }

        /**
         * Stores partial answers without touching completedAt, so the row stays unanswered.
         */
        override fun save(serverId: Long, json: String, wasButtonClick: Boolean) {
            val questionnaire = SugarRecord.find(Questionnaire::class.java, "id = ?", serverId.toString()).first()
            questionnaire.json = json
            questionnaire.makeDirty()
            Synchronizer.getSynchronizer(context, Questionnaire::class.java).synchronize()
            // Only a button press leaves the form; other saves keep the user on it.
            if (wasButtonClick) {
                context.supportFragmentManager.popBackStack()
                FragmentController.get().transactFragments(context, QuestionnairesFragment(), "questionnaire")
            }
        }

        override fun cancel(serverId: Long) {

            val alert = AlertDialog.Builder(context)
            alert.setMessage("Er du sikker på at du vil slette denne spørgeskemabesvarelse? Denne handling kan ikke fortrydes")
            alert.setPositiveButton("Ja") { dialog, which ->
                val questionnaire = SugarRecord.find(Questionnaire::class.java, "id = ?", serverId.toString()).first()
                // The record is kept and stamped with cancelledAt rather than removed. Nothing
                // happens unless the user picks Ja.
                questionnaire.cancelledAt = Date()
                questionnaire.makeDirty()
                context.supportFragmentManager.popBackStackImmediate()
            }
            alert.setNeutralButton("Nej") { dialog, which -> dialog.dismiss() }
            val dialog = alert.create()
            dialog.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionnaireChild.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.questionnaires_row_questionnaire, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: QuestionnaireChild.ViewHolder, position: Int) {

        val questionnaire = items[position]
        holder.title.text = questionnaire.titleWithShared
        holder.departmentTitle.text = questionnaire.patientGroupTitle

        // Holders are recycled, so the colour and every optional box are reset first. Otherwise a
        // row could keep dates or a relative name from its previous item. Items that are not
        // Questionnaire objects keep these defaults.
        holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorPrimary))
        holder.completedBox.visibility = View.GONE
        holder.expireBox.visibility = View.GONE
        holder.availableBox.visibility = View.GONE
        holder.relativeContainer.visibility = View.GONE
        if (questionnaire is Questionnaire) {
            // Completed wins over dirty: red marks only unfinished records with unsynced local
            // changes.
            if (questionnaire.completedAt != null) {
                holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            } else if (questionnaire.dirtyAt != null) {
                holder.status.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_red_dark))
            }

            // Started but not completed shows "Påbegyndt" with no date. Completed shows "Besvaret
            // den" and the date. Otherwise only non-self-initiated questionnaires show their
            // available and expiry dates, so an unstarted self-initiated one shows no box.
            if (questionnaire.completedAt == null && questionnaire.startedAt != null) {
                holder.completedBox.visibility = View.VISIBLE
                holder.completedText.text = "Påbegyndt"
                holder.completed.text = ""
            } else if (questionnaire.completedAt != null) {
                holder.expireBox.visibility = View.GONE
                holder.availableBox.visibility = View.GONE
                holder.completedBox.visibility = View.VISIBLE
                holder.completedText.text = "Besvaret den"
                holder.completed.text = DateUtil.formatDate(questionnaire.completedAt)
            } else {
                if (!questionnaire.selfInitiated) {
                    holder.completedBox.visibility = View.GONE
                    holder.expireBox.visibility = View.VISIBLE
                    holder.expires.text = DateUtil.formatDate(questionnaire.expiresAt)
                    holder.availableBox.visibility = View.VISIBLE
                    holder.available.text = DateUtil.formatDate(questionnaire.availableAt)
                }
            }

            if (questionnaire.relativeName != null) {
                holder.relativeContainer.visibility = View.VISIBLE
                holder.relativeName.text = questionnaire.relativeName
            } else {
                holder.relativeContainer.visibility = View.GONE
            }
        }

        holder.layout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Ignore clicks while a questionnaire is still being opened
                if (openQuestionnaireAsync != null && openQuestionnaireAsync!!.status == AsyncTask.Status.RUNNING) return

                // The format check runs before the type checks, so an unsupported template is
                // never turned into a questionnaire.
                if (!questionnaire.isFormatVersionSupported()) {
                    val alert = AlertDialog.Builder(context)
                    alert.setMessage("Dette spørgeskema er desværre ikke understøttet")
                    alert.setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }
                    alert.create()
                    alert.show()
                } else if (questionnaire is SelfinitiatedQuestionnaireTemplate) {
                    val alert = AlertDialog.Builder(context)
                    alert.setMessage("Vil du påbegynde spørgeskemaet " + questionnaire.title)
                    alert.setPositiveButton("Ja") { dialog, which -> createQuestionnaire(questionnaire) }
                    alert.setNegativeButton("Nej") { dialog, which -> dialog.dismiss() }
                    alert.create()
                    alert.show()
                } else if (questionnaire is Questionnaire) {
                    // Sets shared on the in-memory object before the form is built from it.
                    if (!questionnaire.selfInitiated) questionnaire.shared = true

                    openQuestionnaireAsync = QuestionnairesParent.BuildQuestionnaireUIAsync(questionnaire, context)
                    openQuestionnaireAsync!!.execute()
                }
            }
        })
    }

    internal fun createQuestionnaire(questionnaireTemplate: SelfinitiatedQuestionnaireTemplate) {

        val questionnaire = Questionnaire()
        // Maps template types to questionnaire types, e.g. "Survey::QuestionnaireTemplate" becomes
        // "Survey::Questionnaire". Any other type leaves questionnaire.type as the new object had
        // it.
        if (questionnaireTemplate.type == "Survey::QuestionnaireTemplate") {
            questionnaire.type = "Survey::Questionnaire"
        } else if (questionnaireTemplate.type == "Questionnaire::SelfInitiatedTemplate") {
            questionnaire.type = "Questionnaire::SelfInitiated"
        }
        questionnaire.json = questionnaireTemplate.json
        questionnaire.shared = questionnaireTemplate.shared
        questionnaire.cpr = User.getCurrent().currentCpr
        questionnaire.patientGroupId = questionnaireTemplate.patientGroupId
        questionnaire.title = questionnaireTemplate.title
        questionnaire.confirmationText = questionnaireTemplate.confirmationText
        questionnaire.selfInitiated = true
        questionnaire.questionnaireTemplateID = questionnaireTemplate.serverID
        // The template's serverID links the answer to its template, and a random UUID gives the
        // new record its own identifier.
        questionnaire.uuid = UUID.randomUUID().toString()
        questionnaire.makeDirty()

        QuestionnairesParent.BuildQuestionnaireUIAsync(questionnaire, context).execute()
        val sync = Synchronizer.getSynchronizer(context, Questionnaire::class.java)
        sync.synchronize()
    }
}
