/*
 * Maps a field type name from the survey JSON to the matching Input subclass, and that class's
 * build fills it from the same JSON object. The built object is returned as an Input. An unknown
 * type name throws IllegalArgumentException.
 */
package pridenex.dk.mwsurveybuilder.models.field.input.factories

import pridenex.dk.mwsurveybuilder.models.field.input.CalculatedInput
import pridenex.dk.mwsurveybuilder.models.field.input.ChoiceInput
import pridenex.dk.mwsurveybuilder.models.field.input.DateInput
import pridenex.dk.mwsurveybuilder.models.field.input.ImageInput
import pridenex.dk.mwsurveybuilder.models.field.input.Input
import pridenex.dk.mwsurveybuilder.models.field.input.NumberInput
import pridenex.dk.mwsurveybuilder.models.field.input.RangeInput
import pridenex.dk.mwsurveybuilder.models.field.input.StaticTextInput
import pridenex.dk.mwsurveybuilder.models.field.input.TextInput

import org.json.JSONObject

class InputFactory(){

    fun getInput(io: JSONObject, type: String): Input {
         return when (type) {
            "FieldDateTimeInput" -> {
                // Both date types use DateInput: the constructor flag is true for the date-time
                // type and false for the plain date type.
                DateInput(true).build(io)
            }
            "FieldTextInput" -> {
                TextInput().build(io)
            }
            "FieldRangeInput" -> {
                RangeInput().build(io)
            }
            "FieldChoiceInput" -> {
                ChoiceInput().build(io)
            }
            "FieldNumberInput" -> {
                NumberInput().build(io)
            }

            "FieldImageInput" -> {
                ImageInput().build(io)
            }

            "FieldStaticText" -> {
                StaticTextInput().build(io)
            }
            "FieldDateInput" -> {
                DateInput(false).build(io)
            }
            "FieldCalculatedNumber" -> {
                // The number and text calculated types both map to CalculatedInput, with no
                // argument to tell them apart.
                CalculatedInput().build(io)
            }
            "FieldCalculatedText" -> {
                CalculatedInput().build(io)
            }
            else -> throw IllegalArgumentException("Unknown Field Type")
        }
    }

}
