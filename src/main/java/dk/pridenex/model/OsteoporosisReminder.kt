/*
 * Holds an osteoporosis reminder as a Gson-mapped BackendModel: one medicine flag and one exercise
 * flag per weekday, a scanning reminder time and a calcium count. Each property maps to its
 * annotated JSON key, and the overrides supply the server name and URL path.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class OsteoporosisReminder : BackendModel() {
    @SerializedName("cpr")
    var cpr: String = ""

    /**
     * Stays null until a value is set or read from JSON, so callers must handle a missing reminder
     * time.
     */
    @SerializedName("remind_schedule_scanning_at")
    var remindScheduleScanningAt: Date? = null

    @SerializedName("medicine_monday")
    var medicineMonday: Boolean = false

    @SerializedName("medicine_tuesday")
    var medicineTuesday: Boolean = false

    @SerializedName("medicine_wednesday")
    var medicineWednesday: Boolean = false

    @SerializedName("medicine_thursday")
    var medicineThursday: Boolean = false

    @SerializedName("medicine_friday")
    var medicineFriday: Boolean = false

    @SerializedName("medicine_saturday")
    var medicineSaturday: Boolean = false

    @SerializedName("medicine_sunday")
    var medicineSunday: Boolean = false

    @SerializedName("exercise_monday")
    var exerciseMonday: Boolean = false

    @SerializedName("exercise_tuesday")
    var exerciseTuesday: Boolean = false

    @SerializedName("exercise_wednesday")
    var exerciseWednesday: Boolean = false

    @SerializedName("exercise_thursday")
    var exerciseThursday: Boolean = false

    @SerializedName("exercise_friday")
    var exerciseFriday: Boolean = false

    @SerializedName("exercise_saturday")
    var exerciseSaturday: Boolean = false

    @SerializedName("exercise_sunday")
    var exerciseSunday: Boolean = false

    /**
     * Unlike the weekday flags, this is nullable, so an absent count (null) stays distinct from
     * zero days.
     */
    @SerializedName("calcium_days_absent")
    var calciumDaysAbsent: Int? = null

    override fun server_name(): String {
        return "osteoporosis_reminder"
    }

    override fun url_path(): String {
        return "v10/osteoporosis_reminders"
    }
}
