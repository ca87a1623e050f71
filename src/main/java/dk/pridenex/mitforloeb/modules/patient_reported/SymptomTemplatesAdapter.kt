/*
 * Shows a list of symptom templates in a RecyclerView, with a fuller row for templates that are
 * not archived and a title-only row for archived ones. getItemViewType picks the row type from
 * archivedAt, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills the fields that holder has. Tapping any row opens SymptomTemplateEditFragment for that
 * template's id through FragmentController, using the activity given to the constructor.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.PatientReportedSymptomTemplate

class SymptomTemplatesAdapter(private val templates: List<PatientReportedSymptomTemplate>, private val activity: FragmentActivity) : RecyclerView.Adapter<SymptomTemplatesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Type 0 comes from getItemViewType for templates with no archivedAt, and only that type
        // gets the holder with the range and last-measured fields.
        return if(viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.patient_reported_symptom_template_row, parent, false)
            NonArchivedViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.patient_reported_symptom_template_row_archived, parent, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val template = this.templates[position]

        // Archived rows use the plain ViewHolder, so they skip this block and show only the title.
        if(holder is NonArchivedViewHolder) {
            // The lower bound is always written as 0, so a template with max 10 shows "0 til 10".
            holder.templateMinMaxView.text = "0 til " + template.max
            holder.templateLastMeasuredView.text = lastMeasuredToText(template)
        }

        holder.templateTitleView.text = template.title
        // The listener is set again on every bind, so a recycled row opens the template it now
        // shows.
        holder.templateLayout.setOnClickListener {
            val fragment = SymptomTemplateEditFragment.newInstance(template.id)
            FragmentController.get().transactFragments(this@SymptomTemplatesAdapter.activity, fragment, "symptom_template_edit_fragment")
        }

    }

    private fun lastMeasuredToText(template: PatientReportedSymptomTemplate): String {
        return when (template.lastMeasuredDate()) {
            null -> "Aldrig registreret på"
            else -> "Sidst registreret ${DateUtil.dateAsString(template.lastMeasuredDate())}"
        }
    }

    override fun getItemCount(): Int {
        return this.templates.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (this.templates[position].archivedAt == null) 0 else 1
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val templateLayout: LinearLayout
        val templateTitleView: TextView

        init {
            templateLayout = view.findViewById(R.id.layout_template_edit)
            templateTitleView = view.findViewById(R.id.txt_template_title)
        }
    }

    class NonArchivedViewHolder(view: View) : ViewHolder(view) {
        val templateMinMaxView: TextView
        val templateLastMeasuredView: TextView

        init {
            templateMinMaxView = view.findViewById(R.id.txt_template_min_max)
            templateLastMeasuredView = view.findViewById(R.id.txt_template_last_measured)
        }
    }
}
