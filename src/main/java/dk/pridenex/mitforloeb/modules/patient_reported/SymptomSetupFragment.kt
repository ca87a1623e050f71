/*
 * Builds the symptom setup screen. Templates whose archived_at is null are listed through
 * SymptomTemplatesAdapter, and one notification record is bound to
 * SymptomSetupNotificationsAdapter so its weekday and warning switches can be edited. Tapping the
 * create row or the archived row swaps in the template edit fragment or
 * SymptomTemplateArchivedFragment through FragmentController. Both lists are filled in
 * onViewCreated because they find their RecyclerViews through the fragment's view, which exists
 * only after onCreateView has returned the inflated layout.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.PatientReportedSymptomNotification
import dk.pridenex.model.PatientReportedSymptomTemplate

class SymptomSetupFragment : AbstractFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // activity!! throws if the fragment is not attached when its view is created.
        activity!!.setTitle("Opsætning")
        return inflater.inflate(R.layout.patient_reported_symptom_setup_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The two populate calls are independent: each reads the repository and sets up its own
        // RecyclerView, so their order does not matter.
        populateSymptomList()
        populateNoticationList()

        // OPRET NY SYMTOMMODUL
        view.findViewById<LinearLayout>(R.id.layout_symptom_create).setOnClickListener {
            // Open edit fragment
            val editFragment = SymptomTemplateEditFragment.newInstance()
            FragmentController.get().transactFragments(activity, editFragment, "symptom_template_edit_fragment")
        }
        // ARKIVERET
        view.findViewById<TextView>(R.id.txt_templates_archived_num).text =
                RepositoryFactory
                        .getRepository()
                        .count(PatientReportedSymptomTemplate::class.java, "archived_at IS NOT NULL").toString()
        // The count set just above uses "archived_at IS NOT NULL", the same filter
        // SymptomTemplateArchivedFragment queries, so the number and the list it opens come from
        // the same set of templates when both are read.
        view.findViewById<LinearLayout>(R.id.layout_symptom_archived).setOnClickListener {
            // Open archived fragment
            FragmentController.get().transactFragments(activity, SymptomTemplateArchivedFragment(), "symptom_template_archived_fragment")
        }

    }

    /**
     * Populates the screen with templates that are not archived.
     */
    private fun populateSymptomList() {
        // Get non-archived templates from repository
        val selectedTemplates = RepositoryFactory
                .getRepository()
                .find(PatientReportedSymptomTemplate::class.java,
                        "archived_at IS NULL") as List<PatientReportedSymptomTemplate>

        // Connect list to list content
        val templateList: RecyclerView = view!!.findViewById(R.id.symptom_templates_list)
        // The adapter gets the list read once here, so templates created or archived later appear
        // only when populateSymptomList runs again with a new view.
        templateList.adapter = SymptomTemplatesAdapter(selectedTemplates, activity!!)
        templateList.layoutManager = LinearLayoutManager(activity)
    }

    /**
     * Renders the view for notification strategy.
     */
    private fun populateNoticationList() {
        // Get notification
        val notification: PatientReportedSymptomNotification = RepositoryFactory
                .getRepository()
                .find(PatientReportedSymptomNotification::class.java, "")
                .first() as PatientReportedSymptomNotification

        // Connect RecycleView with adapter
        val notificationList: RecyclerView = view!!.findViewById(R.id.symptom_notification_list)
        // The adapter keeps this one object, and its switches write straight into it. first()
        // throws NoSuchElementException when the repository returns no notification, so at least
        // one record must exist before this screen opens.
        notificationList.adapter = SymptomSetupNotificationsAdapter(notification)
        notificationList.layoutManager = LinearLayoutManager(activity)
    }
}
