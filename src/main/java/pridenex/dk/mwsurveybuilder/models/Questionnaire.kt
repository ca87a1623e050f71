/*
 * Keeps one questionnaire at a time as process-wide state. fromJson parses a JSON document into
 * sections, fields and inputs, keeps the parsed object in originalJson and indexes the fields by
 * id. User answers live in the Input objects, and toJson writes each one back into its field's
 * object in originalJson before serialising. fromJson must run before toJson, complete, save or
 * the lookup methods, because they all read originalJson, sections or inputs. complete and save
 * stamp times into originalJson and pass the caller's string on to the completion listener.
 */
package pridenex.dk.mwsurveybuilder.models

import android.content.Intent
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import pridenex.dk.mwsurveybuilder.models.field.Field
import pridenex.dk.mwsurveybuilder.models.field.ImageField
import pridenex.dk.mwsurveybuilder.models.field.factories.FieldFactory
import pridenex.dk.mwsurveybuilder.models.field.input.ChoiceInput
import pridenex.dk.mwsurveybuilder.models.field.input.Input
import pridenex.dk.mwsurveybuilder.models.field.input.NumberInput
import pridenex.dk.mwsurveybuilder.models.field.input.RangeInput
import pridenex.dk.mwsurveybuilder.models.field.input.factories.InputFactory
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRule

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Questionnaire {
    var fragment: Fragment? = null
    var view: View? = null
    var questionnaireCompletedListener: OnQuestionnaireCompletedListener? = null
    var questionnaireCancelledListener: OnQuestionnaireCancelledListener? = null
    /**
     * Every registered image field gets every activity result, so each field must check the
     * request code itself.
     */
    var activityResultListeners: ArrayList<ImageField> = arrayListOf()
    var serverId: Long = 0
    var imageRequestUUID: String = ""
    /**
     * This shared format has no zone offset and is used only to parse published_at.
     */
    private val df = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            Locale.getDefault())

    /**
     * Reading this before the first fromJson call throws UninitializedPropertyAccessException.
     */
    lateinit var originalJson: JSONObject

    var id: String = ""
    var version: Int = 1
    var formatVersion: String = ""
    var publishedAt: Date? = null
    var title: String = ""
    var sections: List<Section>? = null
    /**
     * parseFields fills this map and toJson reads it to find a field from its JSON id. fromJson
     * does not clear it, so an entry from an earlier questionnaire stays until a field with the
     * same id replaces it.
     */
    private val fieldsById = hashMapOf<String, Field>()
    /**
     * fromJson resets this list, then parseFields appends one input per field in document order.
     * The lookup methods read it with !!, so they throw if fromJson has not run.
     */
    var inputs: ArrayList<Input>? = null
    var completed: Boolean = false
    var selfInitiated: Boolean = false
    var shared: Boolean = false

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (field in activityResultListeners) {
            field.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The listener gets the passed string unchanged, so the completed_at stamp written here
     * appears only in a later toJson result.
     */
    fun complete(json: String) {
        // The Z adds a numeric zone offset, such as +0100, that the parsing format above lacks.
        val df = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.getDefault())

        originalJson.put("completed_at", df.format(Date()))
        questionnaireCompletedListener?.complete(serverId, json)
    }

    fun save(wasButtonClick: Boolean, json: String) {
        Log.d("JSON", json)
        val df = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.getDefault())

        // getString throws when started_at is missing, so the first save records the start time
        // and later saves keep it.
        try {
            originalJson.getString("started_at")
        } catch (e: JSONException) {
            originalJson.put("started_at", df.format(Date()))
        }
        questionnaireCompletedListener?.save(serverId, json, wasButtonClick)
    }

    /**
     * Sections are matched to the JSON sections array by index, which works because parseSections
     * builds them in array order. Fields are matched by id instead.
     */
    fun toJson(): String {
        sections?.forEachIndexed { sectionIndex, section ->
            val fieldsJson = originalJson.getJSONArray("sections").getJSONObject(sectionIndex).getJSONArray("fields")

            for (fieldIndex in 0 until fieldsJson.length()) {
                val fieldObj = fieldsJson.getJSONObject(fieldIndex)

                val field = fieldsById[fieldObj.getString("id")]
                // If the id is unknown or the field has no input, inputJson is null, and org.json
                // put with a null value removes the "input" key.
                val inputJson = field?.input?.let { input ->
                        val inputJson = fieldObj.getJSONObject("input")
                        // The input gets its existing JSON object and returns the object that
                        // replaces it.
                        input.toJson(inputJson)
                    }
                fieldObj.put("input", inputJson)
            }
        }

        // Platform, age and gender are added on every call, so the latest VisibilityRule values
        // win.
        originalJson.put("filled_on_platform", "Android")
        originalJson.put("age", VisibilityRule.getAge())
        originalJson.put("gender", VisibilityRule.getGender())

        return originalJson.toString()
    }

    /**
     * If a required key is missing, the JSONException is caught here. Properties not yet assigned
     * keep their values from the previous questionnaire, and the same singleton is still returned.
     */
    fun fromJson(json: String): Questionnaire {
        inputs = arrayListOf()

        originalJson = JSONObject(json)

        try {
            id = originalJson.getString("id")
            version = originalJson.getInt("version")
            formatVersion = originalJson.getString("format_version")
            val publishedAtString = originalJson.getString("published_at")
            // If the date does not parse, publishedAt becomes null. The pattern has no
            // zone offset, unlike the stamps written by complete and save.
            try {
                publishedAt = df.parse(publishedAtString)
            } catch(e: ParseException) {
                publishedAt = null
            }

            title = originalJson.getString("title")

            sections = parseSections(originalJson.getJSONArray("sections"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return this
    }

    /**
     * A JSONException stops the loop, so the list holds only the sections parsed before the bad
     * one. modal_description is optional and becomes null when absent.
     */
    private fun parseSections(s: JSONArray): List<Section> {
        val sections = arrayListOf<Section>()

        try {
            for (i in 0 until s.length()) {
                val section = Section()
                val sectionObject = s.getJSONObject(i)

                section.id = sectionObject.getString("id")
                section.title = sectionObject.getString("title")
                section.description = sectionObject.getString("description")
                section.visibilityRule = sectionObject.getString("visibility_rule")

                section.modalDescription = try {
                    sectionObject.getString("modal_description")
                } catch (e: JSONException) {
                    null
                }

                section.fields = parseFields(section, sectionObject.getJSONArray("fields"))

                sections.add(section)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return sections
    }

    /**
     * The type string picks both the Field subclass and its input. Each field is registered in the
     * section's list, in fieldsById and in inputs. A JSONException drops the failing field and
     * every field after it in this section.
     */
    private fun parseFields(section: Section, f: JSONArray): List<Field> {
        val fields = arrayListOf<Field>()

        try {
            for (j in 0 until f.length()) {
                val fieldObject = f.getJSONObject(j)
                val type = fieldObject.getString("type")
                val field = FieldFactory().getField(type)

                field.section = section
                field.id = fieldObject.getString("id")
                field.title = fieldObject.getString("title")
                field.description = fieldObject.getString("description")

                field.modalDescription = try {
                    fieldObject.getString("modal_description")
                } catch (e: JSONException) {
                    null
                }

                field.type = type
                field.visibilityRule = fieldObject.getString("visibility_rule")
                field.mandatory = fieldObject.getBoolean("mandatory")
                field.image = try {
                    fieldObject.getString("image")
                } catch (e: JSONException) {
                    null
                }

                field.input = InputFactory().getInput(fieldObject.getJSONObject("input"), type)
                // The back-reference lets getFieldValue and getFieldPoints find inputs by field
                // id.
                field.input?.field = field

                fields.add(field)
                fieldsById[field.id] = field
                inputs!!.add(field.input!!)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return fields
    }

    /**
     * Scans every input whose field has this id. A hidden choice gives its default_value, a hidden
     * range gives -1 and a hidden number gives its defaultValue. A number with no value is skipped
     * even when hidden, and other input types add nothing. For example, a visible choice whose
     * values() is [2, 5] yields [2, 5].
     */
    fun getFieldValue(fieldId: String) : ArrayList<Int> {
        val responseArray = arrayListOf<Int>()
        val fieldInputs = inputs!!.filter { it.field?.id == fieldId }

        for (input in fieldInputs) {
            when (input) {
                is ChoiceInput -> {
                    if (input.field?.hidden == true) {
                        responseArray.add(input.default_value)
                    } else {
                        responseArray.addAll(input.values())
                    }
                }
                is RangeInput -> {
                    if (input.field?.hidden == true) {
                        responseArray.add(-1)
                    } else {
                        responseArray.add(input.value)
                    }
                }
                is NumberInput -> {
                    if (input.value == null) {
                        continue
                    }

                    if (input.field?.hidden == true) {
                        responseArray.add(input.defaultValue)
                    } else {
                        responseArray.add(input.value!!)
                    }
                }
            }
        }

        return responseArray
    }

    /**
     * Uses only the first input that matches the id. The cast throws ClassCastException when that
     * input is not a ChoiceInput. A hidden field yields [-1], and an unknown id yields an empty
     * list.
     */
    fun getFieldPoints(fieldId: String) : ArrayList<Int> {
        val responseArray = arrayListOf<Int>()

        for (input in inputs!!) {
            val field = input.field

            if (fieldId == field?.id) {
                val choiceInput = input as ChoiceInput

                if (input.field?.hidden!!) {
                    responseArray.add(-1)
                } else {
                    responseArray.addAll(choiceInput.points())
                }

                break
            }
        }

        return responseArray
    }

    /**
     * Steps through document order without checking visibility. From the last field of section 0
     * it returns the first field of section 1. It returns null when that next section has no
     * fields or when the current field is in the last section.
     */
    fun nextVisibleField(currentField: Field) : Field? {
        val section = currentField.section
        var fieldIndex = section.fields!!.indexOf(currentField)
        var sectionIndex = sections!!.indexOf(section)

        // The check compares ids rather than instances, so the current field counts as last when
        // its id matches the last field's id.
        return if (section.fields!!.last().id != currentField.id) {
            section.fields!![fieldIndex + 1]
        } else {
            if (sections!!.last().id != section.id) {
                val nextSection = sections!![sectionIndex + 1]

                if (nextSection.fields!!.isNotEmpty()) {
                    nextSection.fields!!.first()
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}
