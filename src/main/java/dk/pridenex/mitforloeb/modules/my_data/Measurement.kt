/*
 * Wraps one configured kind of measurement, built from a map of settings, and turns its type
 * string into the matching stored model, entry screen, graph screen and list screen. loadEntries
 * reads the current user's records that are not deleted and groups them by month, newest first,
 * for MeasurementEntriesFragment. createEntry clears instance before opening an entry screen, so
 * each entry starts without a record. MeasurementViewModel later works on that same instance, and
 * it uses clazzName to pick which model class to synchronize.
 */
package dk.pridenex.mitforloeb.modules.my_data

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import dk.pridenex.MyApp
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.my_data.blood_pressure.BloodPressureFragment
import dk.pridenex.mitforloeb.modules.my_data.blood_pressure.graph.BPGraphFragment
import dk.pridenex.mitforloeb.modules.my_data.list.MeasurementEntriesFragment
import dk.pridenex.mitforloeb.modules.my_data.notes.NoteFragment
import dk.pridenex.mitforloeb.modules.my_data.single_value.SingleValueFragment
import dk.pridenex.mitforloeb.modules.my_data.single_value_data.graph.SVDGraphFragment
import dk.pridenex.mitforloeb.modules.my_data.symptom.SymptomFragment
import dk.pridenex.mitforloeb.modules.my_data.urinstix.graph.UrinstixFragment
import dk.pridenex.mitforloeb.modules.my_data.urinstix.graph.UrinstixGraphFragment
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.FileUtil
import dk.pridenex.model.BloodPressureMeasurement
import dk.pridenex.model.BloodSugarMeasurement
import dk.pridenex.model.Calpro
import dk.pridenex.model.Note
import dk.pridenex.model.SingleValueData
import dk.pridenex.model.Symptom
import dk.pridenex.model.UrinstixMeasurement
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.query.Select

import java.io.File
import java.io.Serializable

/**
 * A missing title, type or unit key becomes the text "null", because toString is called on a
 * nullable value; name is used as the measure key for single-value rows and as the graph name.
 */
class Measurement(var name: String, obj: Map<*, *>): Serializable {
    val title: String = obj["title"].toString()
    val type: String = obj["type"].toString()
    val unit: String = obj["unit"].toString()
    val dataPoints: Any? = obj["data_points"]
    val default: Any? = obj["default"]
    val info: String? = obj["info"]?.toString()
    /**
     * The icon file is looked up once, when the object is built, from the icon_url setting.
     */
    val iconFile: File = FileUtil.getIconFile(MyApp.context, obj["icon_url"].toString())

    /**
     * Holds the record being created or edited; MeasurementViewModel signs it, soft-deletes it and
     * persists it, and save and share need it to be non-null.
     */
    var instance: IMeasurement? = null

    fun showEntries(fragmentActivity: FragmentActivity) {
        FragmentController.get().transactFragments(fragmentActivity, MeasurementEntriesFragment.newInstance(this), "$type-entries")
    }

    /**
     * The result maps a month label to that month's records, in the order built by groupByMonth.
     */
    fun loadEntries(): MutableMap<String, MutableList<IMeasurement>> {
        val values = when (type) {
            SINGLE_VALUE -> {
                // Blood sugar has its own table, while every other single-value name shares
                // SingleValueData and is filtered by its measure column.
                when (name) {
                    "BloodSugar" -> defaultScope<BloodSugarMeasurement>("measured_at").list()
                    else -> defaultScope<SingleValueData>("measured_at").where("measure = ?", arrayOf(name)).list()
                }
            }
            SYMPTOM -> {
                // Symptoms are filtered in memory, so a symptom whose code the user has not
                // selected in preferences is left out even if it is stored.
                val selectedSymptoms = SharedPreferencesManager.get().allSelectedSymptoms
                defaultScope<Symptom>("measured_at").list().filter { it.code in selectedSymptoms }
            }
            CALPRO -> defaultScope<Calpro>("measured_at").list()
            URINSTIX -> defaultScope<UrinstixMeasurement>("measured_at").list()
            // Notes are filtered on written_at, but groupByMonth still sorts and groups them by
            // measuredAt.
            NOTES -> defaultScope<Note>("written_at").list()
            BLOOD_PRESSURE -> defaultScope<BloodPressureMeasurement>("measured_at").list()
            else -> throw IllegalArgumentException("Unknown measurement type")
        } as List<IMeasurement>

        return groupByMonth(values)
    }

    fun showGraph(fragmentActivity: FragmentActivity) {
        // Single-value, symptom and calpro share one graph screen keyed by title and name, and
        // notes have no graph, so they reach the exception.
        val fragment: AbstractMvpFragment<*, *> = when (type) {
            SINGLE_VALUE -> SVDGraphFragment.newInstance(title, name)
            SYMPTOM -> SVDGraphFragment.newInstance(title, name)
            CALPRO -> SVDGraphFragment.newInstance(title, name)
            URINSTIX -> UrinstixGraphFragment()
            BLOOD_PRESSURE -> BPGraphFragment()
            else -> throw IllegalArgumentException("Unknown measurement graph type")
        }

        FragmentController.get().transactFragments(fragmentActivity, fragment, "$type-graph")
    }

    fun createEntry(fragmentActivity: FragmentActivity) {
        var fragment: Fragment? = null

        // Clearing the instance makes the entry screen create a new record and not edit the last
        // one opened.
        instance = null
        when (type) {
            SINGLE_VALUE -> {
                fragment = SingleValueFragment.newInstance(this)
            }
            SYMPTOM -> {
                fragment = SymptomFragment.newInstance(this)
            }
            // Calpro opens its own entry flow, so fragment stays null and no transaction happens
            // here.
            CALPRO -> Calpro.createEntry(fragmentActivity)
            URINSTIX -> {
                fragment = UrinstixFragment.newInstance(this)
            }
            NOTES -> {
                fragment = NoteFragment()
            }
            BLOOD_PRESSURE -> {
                fragment = BloodPressureFragment.newInstance(this)
            }
            else -> throw IllegalArgumentException("Unknown measurement type")
        }

        if (fragment != null) {
            FragmentController.get().transactFragments(fragmentActivity, fragment, "$type-fragment")
        }
    }

    /**
     * The type parameter is reified so that T::class.java can name the table; the query keeps only
     * the current user's rows that are not soft-deleted and whose date column dateParam is set.
     */
    private inline fun <reified T> defaultScope(dateParam: String = "measured_at"): Select<T> {
        val cpr = User.Factory.getCurrent().currentCpr

        return Select.from(T::class.java)
                .where("cpr = ? AND deleted_at IS NULL AND $dateParam IS NOT NULL", arrayOf(cpr))
    }

    /**
     * LinkedHashMap keeps insertion order, so sorting first makes the months appear newest first,
     * and the entries inside each month too. For example, records from 20 March, 5 March and 2
     * February give a March key with 20 then 5, followed by a February key with 2. Records with a
     * null measuredAt sort last.
     */
    private fun groupByMonth(values: List<IMeasurement>): MutableMap<String, MutableList<IMeasurement>> {
        val map = LinkedHashMap<String, MutableList<IMeasurement>>()

        for (value in values.sortedByDescending { it.measuredAt }) {
            val key = DateUtil.getMonthAndYear(value.measuredAt)

            // Each list gets an element as soon as it is created, so in practice this only fires
            // for a month key not seen before.
            if (map[key].isNullOrEmpty())
                map[key] = mutableListOf()

            map[key]!!.add(value)
        }

        return map
    }

    /**
     * MeasurementViewModel passes this name to Class.forName; an unknown type yields an empty
     * name, which Class.forName cannot load.
     */
    fun clazzName(): String = when (type) {
        SINGLE_VALUE -> "dk.pridenex.model.SingleValueData"
        SYMPTOM -> "dk.pridenex.model.Symptom"
        CALPRO -> "dk.pridenex.model.Calpro"
        URINSTIX -> "dk.pridenex.model.UrinstixMeasurement"
        NOTES -> "dk.pridenex.model.Note"
        BLOOD_PRESSURE -> "dk.pridenex.model.BloodPressureMeasurement"
        else -> ""
    }

    companion object {
        const val SINGLE_VALUE = "single_value"
        const val SYMPTOM = "symptom"
        const val CALPRO = "calpro"
        const val NOTES = "notes"
        const val URINSTIX = "urinstix"
        const val BLOOD_PRESSURE = "blood_pressure"

        /**
         * Lists all six types that the when branches above handle.
         */
        val implementedTypes = arrayOf(
                SINGLE_VALUE,
                BLOOD_PRESSURE,
                SYMPTOM,
                NOTES,
                URINSTIX,
                CALPRO
        )
    }
}
