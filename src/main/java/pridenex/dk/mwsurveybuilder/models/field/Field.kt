/*
 * Renders one survey field as an Android view and reacts to visibility rule callbacks for it.
 * buildView checks the global Questionnaire.completed flag and picks either a compact read-only
 * row or an editable row. The editable row gets its title, help dialog, description, optional
 * Base64 image and mandatory marker, then an input view chosen by the type string. Both builders
 * register the field in VisibilityRule.visibilityRuleListeners under its id and keep the inflated
 * row in layout, except for calculated types in compact mode. hide and show later toggle that
 * row's field_wrapper child, and toJson writes the input's serialized form back into the field
 * JSON.
 */
package pridenex.dk.mwsurveybuilder.models.field

import android.app.AlertDialog
import android.content.Context
import android.graphics.BitmapFactory
import android.text.Html
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.Questionnaire
import pridenex.dk.mwsurveybuilder.models.Section
import pridenex.dk.mwsurveybuilder.models.field.input.ChoiceInput
import pridenex.dk.mwsurveybuilder.models.field.input.DateInput
import pridenex.dk.mwsurveybuilder.models.field.input.ImageInput
import pridenex.dk.mwsurveybuilder.models.field.input.Input
import pridenex.dk.mwsurveybuilder.models.field.input.NumberInput
import pridenex.dk.mwsurveybuilder.models.field.input.RangeInput
import pridenex.dk.mwsurveybuilder.models.field.input.StaticTextInput
import pridenex.dk.mwsurveybuilder.models.field.input.TextInput
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRule
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRuleListener
import org.json.JSONException
import org.json.JSONObject

open class Field() : VisibilityRuleListener {
  var id: String = ""
  var title: String = ""
  var description: String = ""
  var modalDescription: String? = null
  var type: String = ""
  var visibilityRule: String = ""
  var mandatory: Boolean = false
  var input: Input? = null
  var image: String? = null
  /**
   * The most recently built row; it stays null until a builder assigns it, and while it is null
   * hide and show only update the hidden flag.
   */
  var layout: View? = null
  /**
   * Must be assigned before it is read, or the lateinit access throws.
   */
  lateinit var section: Section
  /**
   * Records the last hide or show call for this id, even when no row has been built yet.
   */
  var hidden: Boolean = false

  fun buildView(context: Context): View {
    return if (Questionnaire.completed) buildCompactView(context) else buildNormalView(context)
  }

  private fun buildNormalView(c: Context): View {
    VisibilityRule.visibilityRuleListeners.put(this.id, this)

    layout = LayoutInflater.from(c).inflate(R.layout.row_field, null)

    // Static text shows its content through the input layout below, so the title view is removed.
    if (this.type == "FieldStaticText") {
      layout?.findViewById<TextView>(R.id.field_title)?.visibility = View.GONE
    } else {
      layout?.findViewById<TextView>(R.id.field_title)?.text = Html.fromHtml(this.title)
    }

    // Hides the help icon when there is nothing to show, including the literal text "null".
    if (this.modalDescription == null || this.modalDescription.isNullOrBlank() || this.modalDescription == "null" || this.modalDescription == "") {
      layout!!.findViewById<ImageView>(R.id.field_modal_description).visibility = View.GONE
    } else {
      layout!!.findViewById<ImageView>(R.id.field_modal_description).visibility = View.VISIBLE
      // Tapping the icon opens a dialog with the HTML-rendered help text and an OK button that
      // only dismisses it.
      layout!!.findViewById<ImageView>(R.id.field_modal_description).setOnClickListener {
        val builder = AlertDialog.Builder(c)
        builder.setMessage(Html.fromHtml(this.modalDescription))
        builder.setNeutralButton("OK"){ dialog, which ->
          dialog.dismiss()
        }
        builder.create()
        builder.show()
      }
    }

    // A blank description is removed rather than left as empty space.
    if (this.description.isBlank())
      layout!!.findViewById<TextView>(R.id.field_description).visibility = View.GONE
    else
      layout!!.findViewById<TextView>(R.id.field_description).text = Html.fromHtml(this.description)

    // The image is a Base64-encoded bitmap, and the literal text "null" counts as absent.
    if (this.image != null && this.image != "null") {
      val encodeByte = Base64.decode(this.image, Base64.DEFAULT)
      // decodeByteArray returns null for bytes it cannot decode, which leaves the visible
      // ImageView empty, while invalid Base64 makes Base64.decode throw.
      var decodedImage = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
      layout!!.findViewById<ImageView>(R.id.field_image).setImageBitmap(decodedImage)
      layout!!.findViewById<ImageView>(R.id.field_image).visibility = View.VISIBLE
    } else {
      layout!!.findViewById<ImageView>(R.id.field_image).visibility = View.GONE
    }


    layout!!.findViewById<TextView>(R.id.mandatory).visibility = if (this.mandatory) View.VISIBLE else View.GONE

    // Each branch yields the view appended under the row. The casts assume the input subtype
    // matches the type string, and a mismatch throws ClassCastException.
    var inputView = when (this.type) {
      "FieldTextInput" -> {
        val inputLayout = LayoutInflater.from(c).inflate(R.layout.input_text, null)
        TextField.build(c, inputLayout, this.input as TextInput)
        inputLayout
      }
      "FieldChoiceInput" -> {
        ChoiceField.build(c, this.input as ChoiceInput, this.id)
      }
      "FieldDateInput" -> {
        val inputLayout = LayoutInflater.from(c).inflate(R.layout.input_date, null)
        DateField.build(c, inputLayout, this.input as DateInput)
        inputLayout
      }
      "FieldDateTimeInput" -> {
        // Date-time fields reuse the date layout and differ only in the builder.
        val inputLayout = LayoutInflater.from(c).inflate(R.layout.input_date, null)
        DateTimeField.build(c, inputLayout, this.input as DateInput)
        inputLayout
      }
      "FieldNumberInput" -> {
        val inputLayout = LayoutInflater.from(c).inflate(R.layout.input_number, null)
        NumberField.build(inputLayout, this.input as NumberInput, this.id)
        inputLayout
      }
      "FieldRangeInput" -> {
        var inputLayout : View
        // The vertical flag decides between two range layouts that are both passed to the same
        // builder.
        if((this.input as RangeInput).vertical) {
          inputLayout = LayoutInflater.from(c).inflate(R.layout.vertical_input_range, null)
        } else {
          inputLayout = LayoutInflater.from(c).inflate(R.layout.input_range, null)
        }
        RangeField.build(inputLayout, this.input as RangeInput, this.id)
        inputLayout
      }
      "FieldImageInput" -> {
        val inputLayout = LayoutInflater.from(c).inflate(R.layout.input_image, null)
        ImageField.build(inputLayout, this.input as ImageInput)
        inputLayout
      }
      "FieldCalculatedText", "FieldCalculatedNumber" -> {
        // Calculated fields hide the whole row, and an empty LinearLayout lets the shared append
        // step below run unchanged.
        layout!!.visibility = View.GONE
        LinearLayout(c)
      }
      "FieldStaticText" -> {
        val inputLayout = LayoutInflater.from(c).inflate(R.layout.input_static, null)
        val textView = inputLayout.findViewById<TextView>(R.id.static_text_input)
        textView.text = Html.fromHtml((this.input as StaticTextInput).content)
        inputLayout
      }
      // Unknown types fall back to a plain text input layout
      else -> {
        val inputLayout = LayoutInflater.from(c).inflate(R.layout.input_text, null)
        inputLayout
      }
    }
    // Fills the row's width. The following cast requires the root of row_field to be a
    // LinearLayout.
    inputView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    (layout as LinearLayout).addView(inputView)
    return layout!!
  }

  private fun buildCompactView(c: Context): View {
    // Calculated types get a blank View, with no registration and no change to layout.
    val skippedTypes = arrayOf("FieldCalculatedNumber", "FieldCalculatedText")
    if(this.type in skippedTypes) {
      return View(c);
    }

    VisibilityRule.visibilityRuleListeners.put(this.id, this)

    layout = LayoutInflater.from(c).inflate(R.layout.row_compact_field, null)
    layout?.findViewById<TextView>(R.id.compact_field_title)?.text = Html.fromHtml(this.title)
    // With a null input the value text is set to null and shows nothing.
    layout?.findViewById<TextView>(R.id.compact_field_value)?.text = this.input?.formattedValue()

    // Image inputs show the decoded picture in place of the value text when a nonblank value
    // exists, and fall back to the text otherwise.
    if(this.type == "FieldImageInput") {
      val imageFieldValue:String? = (this.input as ImageInput).value

      if(imageFieldValue != null && !imageFieldValue.isBlank()) {
        val encodeByte = Base64.decode(imageFieldValue, Base64.DEFAULT)
        var decodedImage = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
        layout!!.findViewById<ImageView>(R.id.compact_field_image).setImageBitmap(decodedImage)
        layout!!.findViewById<ImageView>(R.id.compact_field_image).visibility = View.VISIBLE
        layout?.findViewById<TextView>(R.id.compact_field_value)?.visibility = View.GONE
      } else {
        layout!!.findViewById<ImageView>(R.id.compact_field_image).visibility = View.GONE
        layout?.findViewById<TextView>(R.id.compact_field_value)?.visibility = View.VISIBLE
      }

    }

    return layout!!
  }

  @Throws(JSONException::class)
  fun toJson(f: JSONObject): JSONObject {
    // getJSONObject runs only when input is non-null and throws JSONException if f lacks an
    // "input" object. With a null input, putting null removes the "input" key from f.
    val obj = if(input != null) input?.toJson(f.getJSONObject("input")) else null
    f.put("input", obj)
    return f
  }

  /**
   * Returns true only when this call changed the wrapper from VISIBLE to GONE. For example, a
   * wrapper that is INVISIBLE or already GONE yields false, and other ids yield false with no
   * change.
   */
  override fun hide(id: String): Boolean {
    if (id == this.id) {
      this.hidden = true
      val fieldWrapperView = layout?.findViewById<View>(R.id.field_wrapper)
      if (fieldWrapperView != null) {
        var prevHidden = fieldWrapperView.visibility == View.VISIBLE
        fieldWrapperView.visibility = View.GONE
        return prevHidden
      }
    }
    return false
  }

  /**
   * Returns true only when the wrapper was GONE before. A wrapper that is INVISIBLE is made
   * VISIBLE but still yields false.
   */
  override fun show(id: String): Boolean {
    if (id == this.id) {
      this.hidden = false
      val fieldWrapperView = layout?.findViewById<View>(R.id.field_wrapper)
      if (fieldWrapperView != null) {
        var prevHidden = fieldWrapperView.visibility == View.GONE
        fieldWrapperView.visibility = View.VISIBLE
        return prevHidden
      }
    }
    return false
  }

  /**
   * Includes the full image string, but not layout, section or hidden.
   */
  override fun toString(): String {
    return "Field(id='$id', title='$title', description='$description', modalDescription=$modalDescription, type='$type', visibilityRule='$visibilityRule', mandatory=$mandatory, input=$input, image=$image)"
  }
}
