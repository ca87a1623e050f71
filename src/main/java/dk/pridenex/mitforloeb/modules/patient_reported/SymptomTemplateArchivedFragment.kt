/*
 * Lists templates whose archived_at is set, reusing SymptomTemplatesAdapter from the setup screen.
 * The query runs in onCreateView and stores its result in templates, and onViewCreated then hands
 * that list to the adapter. That order keeps the lateinit field set before it is read, since
 * reading it unset throws.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.PatientReportedSymptomTemplate

class SymptomTemplateArchivedFragment : AbstractFragment() {
    /**
     * Reassigned on each onCreateView, so returning to this screen with a new view reloads the
     * archived list.
     */
    private lateinit var templates: List<PatientReportedSymptomTemplate>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        templates = RepositoryFactory
                .getRepository()
                .find(PatientReportedSymptomTemplate::class.java,
                        "archived_at IS NOT NULL"
                ) as List<PatientReportedSymptomTemplate>
        activity!!.setTitle("Arkiveret")

        return inflater.inflate(R.layout.patient_reported_symptom_template_archived, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.symptom_templates_list).run {
            // This is the same adapter the setup screen uses for active templates; only the query
            // filter differs.
            adapter = SymptomTemplatesAdapter(templates, activity!!)
            layoutManager = LinearLayoutManager(activity)
        }
    }
}
