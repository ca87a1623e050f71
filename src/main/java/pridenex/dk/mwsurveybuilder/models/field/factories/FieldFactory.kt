/*
 * Maps a field type name from the survey data to a Field, creating a new instance on every call.
 */
package pridenex.dk.mwsurveybuilder.models.field.factories

import pridenex.dk.mwsurveybuilder.models.field.ChoiceField
import pridenex.dk.mwsurveybuilder.models.field.DateField
import pridenex.dk.mwsurveybuilder.models.field.Field
import pridenex.dk.mwsurveybuilder.models.field.ImageField
import pridenex.dk.mwsurveybuilder.models.field.NumberField
import pridenex.dk.mwsurveybuilder.models.field.RangeField
import pridenex.dk.mwsurveybuilder.models.field.StaticTextField
import pridenex.dk.mwsurveybuilder.models.field.TextField

class FieldFactory {
    fun getField(type: String): Field {

        // Matching is exact and case-sensitive. Both calculated types become TextField and both
        // date types become DateField, while any other name throws IllegalArgumentException that
        // callers must handle.
        return when (type) {
            "FieldChoiceInput" -> ChoiceField()
            "FieldCalculatedNumber" -> TextField()
            "FieldRangeInput" -> RangeField()
            "FieldDateTimeInput" -> DateField()
            "FieldNumberInput" -> NumberField()
            "FieldTextInput" -> TextField()
            "FieldStaticText" -> StaticTextField()
            "FieldDateInput" -> DateField()
            "FieldImageInput" -> ImageField()
            "FieldCalculatedText" -> TextField()
            else -> throw IllegalArgumentException("Unknown Field Type")
        }
    }
}
