/*
 * Builds the on-screen view for one survey section and maps show/hide events onto it. While the
 * questionnaire is in progress it shows the full section: title, description, an optional HTML
 * help dialog and every field. Once Questionnaire.completed is true it shows a compact section
 * with only the answered fields. Each build registers this section in
 * VisibilityRule.visibilityRuleListeners under its id, and hide and show then toggle whichever
 * wrapper that layout contains. toJson writes each field's output back into the given JSON's
 * "fields" array, matching entries by position.
 */
package pridenex.dk.mwsurveybuilder.models

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.field.Field
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRule
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRuleListener
import org.json.JSONArray
import org.json.JSONObject

class Section : VisibilityRuleListener {
    var id: String = ""
    var title: String = ""
    var description: String = ""
    var visibilityRule: String = ""
    /**
     * When null, no field views are added and toJson writes an empty "fields" array.
     */
    var fields: List<Field>? = null
    /**
     * Each build replaces this; until then hide and show only update the hidden flag.
     */
    var layout: View? = null
    var modalDescription: String? = null

    /**
     * Set by hide and show whenever the id matches, even if no layout has been built yet.
     */
    var hidden = false

    fun buildView(context: Context): View {
        return if (Questionnaire.completed) {
            buildCompactView(context)
        } else {
            buildNormalView(context)
        }
    }

    private fun buildNormalView(context: Context): View {
        VisibilityRule.visibilityRuleListeners.put(id, this)
        layout = LayoutInflater.from(context).inflate(R.layout.row_section, null)
        layout!!.findViewById<TextView>(R.id.section_title).text = title
        layout!!.findViewById<TextView>(R.id.section_description).text = description

        // The icon is hidden for null, blank or the literal text "null".
        if ((modalDescription.isNullOrBlank() || modalDescription.equals("null")) || modalDescription.equals("")) {
            layout!!.findViewById<ImageView>(R.id.section_modal_description).visibility = View.GONE
        } else {
            layout!!.findViewById<ImageView>(R.id.section_modal_description).visibility = View.VISIBLE
            layout!!.findViewById<ImageView>(R.id.section_modal_description).setOnClickListener {
                val dialog = AlertDialog.Builder(context)
                try {
                    // If the HTML conversion throws, the icon is hidden from then on, but this
                    // dialog still opens without a message.
                    dialog.setMessage(Html.fromHtml(modalDescription))
                } catch (e: Exception) {
                    layout!!.findViewById<ImageView>(R.id.section_modal_description).visibility = View.GONE
                }
                dialog.setNeutralButton("OK") { dialogInterface, i -> dialogInterface.dismiss() }
                dialog.create()
                dialog.show()
            }
        }
        // Field views are added to the container in list order.
        fields?.forEach {
            layout!!.findViewById<LinearLayout>(R.id.field_container).addView(it.buildView(context))
        }

        return layout!!
    }

    private fun buildCompactView(context: Context): View {
        VisibilityRule.visibilityRuleListeners.put(id, this)
        layout = LayoutInflater.from(context).inflate(R.layout.row_compact_section, null)
        layout!!.findViewById<TextView>(R.id.compact_section_title).text = title

        // Only answered fields are shown in the compact view
        fields?.forEach {
            // Every field must have a non-null input here.
            if (it.input!!.isAnswered()) {
                layout!!.findViewById<LinearLayout>(R.id.compact_field_container).addView(it.buildView(context))
            }
        }

        return layout!!
    }

    /**
     * Returns true only when the id matches and the wrapper was VISIBLE before, so hiding an
     * INVISIBLE or already GONE wrapper returns false.
     */
    override fun hide(id: String): Boolean {
        var wasVisible = false
        if (id == this.id) {
            hidden = true

            // The full-view wrapper is checked first; the compact wrapper is used only when the
            // layout has no full-view wrapper.
            if (layout?.findViewById<LinearLayout>(R.id.section_wrapper) != null) {
                wasVisible = (layout!!.findViewById<LinearLayout>(R.id.section_wrapper).visibility == View.VISIBLE)

                layout!!.findViewById<LinearLayout>(R.id.section_wrapper).visibility = View.GONE
            } else if (layout?.findViewById<LinearLayout>(R.id.compact_section_wrapper) != null) {
                wasVisible = (layout!!.findViewById<LinearLayout>(R.id.compact_section_wrapper).visibility == View.VISIBLE)

                layout!!.findViewById<LinearLayout>(R.id.compact_section_wrapper).visibility = View.GONE
            }
        }

        return wasVisible
    }

    /**
     * Returns true only when the wrapper was GONE, so showing an INVISIBLE wrapper makes it
     * visible but returns false.
     */
    override fun show(id: String): Boolean {
        if (id == this.id) {
            hidden = false

            if (layout?.findViewById<LinearLayout>(R.id.section_wrapper) != null) {
                val wasGone = (layout!!.findViewById<LinearLayout>(R.id.section_wrapper).visibility == View.GONE)

                layout!!.findViewById<LinearLayout>(R.id.section_wrapper).visibility = View.VISIBLE

                return wasGone
            } else if (layout?.findViewById<LinearLayout>(R.id.compact_section_wrapper) != null) {
                val wasGone = (layout!!.findViewById<LinearLayout>(R.id.compact_section_wrapper).visibility == View.GONE)

                layout!!.findViewById<LinearLayout>(R.id.compact_section_wrapper).visibility = View.VISIBLE

                return wasGone
            }
        }

        return false
    }

    /**
     * The "fields" array in s needs at least as many entries as fields. Entry i goes to field i,
     * so two fields read entries 0 and 1.
     */
    fun toJson(s: JSONObject): JSONObject {
        val inputs: JSONArray = s.getJSONArray("fields")
        val fieldArray = JSONArray()
        fields?.forEachIndexed { i, it ->
            val inputObject: JSONObject = inputs.getJSONObject(i)
            fieldArray.put(
                it.toJson(
                    inputObject
                )
            )
        }
        // The old array is replaced, so input entries beyond the field count are dropped. The same
        // s is changed in place and returned.
        s.put("fields", fieldArray)
        return s
    }

    override fun toString(): String {
        return "Section(id='$id', title='$title', description='$description', visibilityRule='$visibilityRule', fields=$fields)"
    }
}
