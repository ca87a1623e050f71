/*
 * Adapter that shows each ParentModel as a row with a title and a nested vertical RecyclerView,
 * whose QuestionnaireChild adapter lists that section's questionnaires. The parents list is public
 * so the owning fragment can swap it and call notifyDataSetChanged. The nested
 * BuildQuestionnaireUIAsync shows a spinner dialog while it builds a questionnaire screen in the
 * background from the stored JSON and patient data. It then switches to that screen through
 * FragmentController.
 */
package dk.pridenex.mitforloeb.modules.questionnaires

import android.app.ProgressDialog
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.model.IQuestionnaire
import dk.pridenex.model.Questionnaire
import dk.pridenex.model.User

class QuestionnairesParent(var parents: List<ParentModel>, private val context: FragmentActivity) : RecyclerView.Adapter<QuestionnairesParent.ViewHolder>() {
    private var openQuestionnaireAsync: BuildQuestionnaireUIAsync? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.survey_questionnaire_table, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount() = parents.size

    override fun onBindViewHolder(holder: ViewHolder, parentPosition: Int) {
        val parentItem = parents[parentPosition]
        holder.title.text = parentItem.title

        // A fresh child adapter and layout manager are made on every bind, so a rebind after
        // parents is replaced shows the new children.
        val adapter = QuestionnaireChild(context, parentItem.children)
        holder.recyclerView.layoutManager = LinearLayoutManager(holder.recyclerView.context, RecyclerView.VERTICAL, false)
        holder.recyclerView.adapter = adapter

    }
    
    class BuildQuestionnaireUIAsync(val questionnaire: Questionnaire, val context: FragmentActivity) : AsyncTask<String, String, String>() {
        private var mProgressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog?.setMessage("Åbner spørgeskema...")
            mProgressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            mProgressDialog?.setCancelable(true)
            mProgressDialog?.show()
        }

        /**
         * Returns an empty string that onPostExecute does not use. The completedAt check tells the
         * UI factory whether the questionnaire has been answered.
         */
        override fun doInBackground(vararg params: String): String? {
            val patient = User.Factory.getCurrent().patient
            val fragment = QuestionnairePresenter.uiFactory.getUI(
                    context,
                    questionnaire.id,
                    questionnaire.json,
                    patient.gender,
                    patient.age,
                    questionnaire.shared,
                    questionnaire.completedAt != null,
                    questionnaire.selfInitiated)

            // Locking the drawer touches views, so that one step is posted to the UI thread while
            // the rest runs in the background.
            context.runOnUiThread { NavigationDrawerFragment.lockDrawer() }
            FragmentController.get().transactFragmentsSimple(context, fragment, "questionnaire")
            return ""
        }

        override fun onPostExecute(result: String) {
            // Dismissing can throw IllegalArgumentException when the dialog's window is no longer
            // attached, for example after the activity has gone away. The exception is only
            // logged.
            try {
                if(mProgressDialog!=null)
                    mProgressDialog?.dismiss()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.questionnaires_table_rv)
        val title: TextView = itemView.findViewById(R.id.table_title)
    }

    /**
     * Children are typed as IQuestionnaire so that both Questionnaire and
     * SelfinitiatedQuestionnaireTemplate lists fit the one section type.
     */
    class ParentModel(val title: String="", val children: List<IQuestionnaire>)
}
