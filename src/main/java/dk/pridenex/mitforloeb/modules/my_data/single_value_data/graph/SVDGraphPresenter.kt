/*
 * Builds Highstock chart pages as HTML strings and hands them to the attached SVDGraphView.
 * loadContent stores the context and measurement type, then picks a branch: symptoms kept only if
 * their code is among those saved in shared preferences, calpro values, a per-day blood sugar
 * view, or SingleValueData rows of that measure. Each branch queries the current user's rows with
 * a null deleted_at, ordered by measured_at, turns them into series text and wraps it in a chart
 * script. In blood sugar mode the shown day lives in currentDate, which the date picker and the
 * previous/next methods move and onDateSelected redraws.
 */
package dk.pridenex.mitforloeb.modules.my_data.single_value_data.graph

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.modules.my_data.IMeasurement
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.DatePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.OnDateSelectedListener
import dk.pridenex.model.BloodSugarMeasurement
import dk.pridenex.model.Calpro
import dk.pridenex.model.GlobalData
import dk.pridenex.model.SingleValueData
import dk.pridenex.model.Symptom
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.query.Condition
import dk.pridenex.sugarcipherlib.query.Select

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Registers itself with the date picker, so a picked date arrives at onDateSelected. loadContent
 * must run before selectDate and showAll: selectDate needs the stored context, and
 * getSingleValueSeries reads the lateinit measurementType for any non-empty list, which throws if
 * it was never set.
 */
class SVDGraphPresenter : MvpBasePresenter<SVDGraphView>(), OnDateSelectedListener {

    /**
     * Decides how getSingleValueSeries casts each row: "calpro" in any case as Calpro, anything
     * else as SingleValueData.
     */
    private lateinit var measurementType: String
    /**
     * Day shown in blood sugar mode; starts as the moment the presenter is created.
     */
    private var currentDate = Date()
    /**
     * Kept only for selectDate, which casts it to FragmentActivity, so it must be one.
     */
    private var context: Context? = null

    fun loadContent(context: Context, title: String, measurementType: String) {
        this.context = context
        this.measurementType = measurementType
        // With no view attached nothing is queried, though context and type are still stored.
        if (isViewAttached) {
            if (measurementType.equals(other = "Symptom", ignoreCase = true)) {
                var symptomList = Select.from(Symptom::class.java)
                        .where(
                                Condition.prop("cpr").eq(User.getCurrent().currentCpr),
                                Condition.prop("deleted_at").isNull()
                        )
                        .orderBy("measured_at ASC")
                        .list()

                // Saved codes arrive as one comma-separated string; reversing, dropping leading
                // empties and reversing back strips only trailing empty entries. Example: "A, B,"
                // splits to ["A", " B", ""] and becomes ["A", " B"]. An empty string yields no
                // codes, so every symptom gets removed.
                val selectedSymptomCodes = SharedPreferencesManager.get().allSelectedSymptoms
                        .split(",")
                        .reversed()
                        .dropWhile { it.isEmpty() }
                        .reversed()
                        .toTypedArray()
                // Collects symptoms matching none of the saved codes so removeAll leaves only the
                // selected ones.
                val toFilter = symptomList.filter {
                    !containsKey(it.code, selectedSymptomCodes)
                }

                symptomList.removeAll(toFilter)

                view?.showContent(getHTML(symptomList))
            } else if (measurementType.equals(other = "calpro", ignoreCase = true)) {
                var calproList = Select.from(Calpro::class.java)
                        .where(
                                Condition.prop("cpr").eq(User.getCurrent().currentCpr),
                                Condition.prop("deleted_at").isNull()
                        )
                        .orderBy("measured_at ASC")
                        .list()

                view?.showContent(getHTML(title, calproList))
            } else if (measurementType.equals(other = "BloodSugar", ignoreCase = true)) {
                // Goes through the same path as a picked date, starting from currentDate.
                onDateSelected(currentDate)
            } else {
                // Any other type is matched against the measure column as given.
                var singleValueDataList = Select.from(SingleValueData::class.java)
                        .where(
                                Condition.prop("cpr").eq(User.getCurrent().currentCpr),
                                Condition.prop("measure").eq(measurementType),
                                Condition.prop("deleted_at").isNull()
                        )
                        .orderBy("measured_at ASC")
                        .list()

                view?.showContent(getHTML(title, singleValueDataList))
            }
        }
    }

    fun selectDate() {
        val datePicker = DatePicker()
        datePicker.setDate(currentDate)
        datePicker.setOnDateSelectedListener(this)
        // Throws if context is null or not a FragmentActivity.
        datePicker.showDatePicker(context as FragmentActivity)
    }

    /**
     * Calendar.add carries into month and year, so stepping back from the first of a month lands
     * on the previous month's last day.
     */
    fun previousDate() {
        val cal = Calendar.getInstance()
        cal.time = currentDate
        cal.add(Calendar.DAY_OF_YEAR, -1)
        onDateSelected(cal.time)
    }

    fun nextDate() {
        val cal = Calendar.getInstance()
        cal.time = currentDate
        cal.add(Calendar.DAY_OF_YEAR, 1)
        onDateSelected(cal.time)
    }

    /**
     * Stores the date, shows it with its neighbours and redraws the chart with only that day's
     * blood sugar rows.
     */
    override fun onDateSelected(selectedDate: Date) {
        currentDate = selectedDate
        val cal = Calendar.getInstance()
        cal.time = selectedDate
        cal.add(Calendar.DAY_OF_YEAR, -1)
        val prevDate = cal.time
        // Adds 2 because cal already sits one day back: for the 10th, prev is the 9th and next the
        // 11th.
        cal.add(Calendar.DAY_OF_YEAR, 2)
        val nextDate = cal.time

        view?.showDate(prevDate = DateUtil.formatDate(prevDate), date = DateUtil.formatDate(selectedDate), nextDate = DateUtil.formatDate(nextDate))

        // All of the user's rows are loaded, then narrowed to the day in memory.
        val allBloodSugarMeasurements = Select.from(BloodSugarMeasurement::class.java)
                .where(
                        Condition.prop("cpr").eq(User.getCurrent().currentCpr),
                        Condition.prop("deleted_at").isNull()
                )
                .orderBy("measured_at ASC")
                .list()

        val bloodSugarMeasurements = allBloodSugarMeasurements
                .filter {
                    // A row belongs to the day when DateUtil.formatDate gives the same string for
                    // both dates, compared ignoring case.
                    DateUtil.formatDate(selectedDate).equals(other = DateUtil.formatDate(it.measuredAt), ignoreCase = true)
                }

        view?.showContent(getHTML("Blodsukker", bloodSugarMeasurements))
    }

    /**
     * Draws every blood sugar row with no day filter; currentDate is left unchanged.
     */
    fun showAll() {
        val allBloodSugarMeasurements = Select.from(BloodSugarMeasurement::class.java)
                .where(
                        Condition.prop("cpr").eq(User.getCurrent().currentCpr),
                        Condition.prop("deleted_at").isNull()
                )
                .orderBy("measured_at ASC")
                .list()
        view?.showContent(getHTML("Blodsukker", allBloodSugarMeasurements))
    }

    /**
     * Script paths are relative, so they resolve against the base URL the page is loaded with;
     * getChart draws into the container div.
     */
    private fun getHTML(title: String, svdList: List<*>): String {
        var html = """    <!DOCTYPE HTML>
<html>
  <head>
    <meta http-equiv="Content-Type" content="text/html; charset=utf-8">
    
    <style>
      html {
        background-color: #FFF;
      }
    </style>
    <script type="text/javascript" src="jquery.min.js"></script>
    <script src="highstock.js"></script>
    <script src="highchart_options.js"></script>
    <script type="text/javascript">
${getChart(title, *getSingleValueSeries(svdList))}
    </script>
  </head>
  <body>
    <br/>

    <div id="container" style="width: 90%; height: 90%; margin: 0 auto;"></div>

  </body>
</html>"""
        return html
    }

    /**
     * Returns exactly one string because getChart reads values[0]. An empty list gives an empty
     * series, "[]". The comma is skipped only for the element identical (===) to the last one.
     */
    private fun getSingleValueSeries(svdList: List<*>): Array<String> {
        var builder: StringBuilder = StringBuilder()
        if (svdList.isNotEmpty()) {
            builder.append('[')
            val last: Any? = svdList.last()
            svdList.forEach {
                val value = if (measurementType.equals(other = "calpro", ignoreCase = true)) (it as Calpro).value
                else (it as SingleValueData).value
                // Each point becomes [epoch milliseconds, value]; a null measuredAt writes the
                // text null.
                val tm: Long? = (it as IMeasurement).measuredAt?.time
                builder.append("[").append(tm).append(", ").append(value).append("]")
                if (it !== last) builder.append(",")
            }
            builder.append(']')
            return arrayOf(builder.toString())
        } else {
            return arrayOf("[]")
        }
    }

    /**
     * Only values[0] is read. The title lands inside single quotes in the script; ordinal false
     * spaces points by real time and disabled dataGrouping keeps every point separate.
     */
    private fun getChart(title: String, vararg values: String): String {
        val series: String = values[0]
        return """$(function () {
  $('#container').highcharts('StockChart', {
    legend: {
      enabled:true,
      margin: 30,
      itemStyle: {
        fontSize: "15px"
      }
    },
    xAxis: {
       ordinal: false
    },
    plotOptions:{
      series: {
        dataGrouping: {
          enabled: false
        }
      }
    },
    series: [{
      name: '$title',
      marker:{
        enabled: true,
        symbol: 'circle',
        radius: 3
      },
      data: ${series}
    }],
  });
});"""
    }

    /**
     * Same page layout as the other getHTML, but with one series per symptom code.
     */
    private fun getHTML(list: List<Symptom>): String {
        return """    <!DOCTYPE HTML>
<html>
  <head>
    <meta http-equiv="Content-Type" content="text/html; charset=utf-8">
    
    <style>
      html {
        background-color: #FFF;
      }
    </style>
    <script type="text/javascript" src="jquery.min.js"></script>
    <script src="highstock.js"></script>
    <script src="highchart_options.js"></script>

    <script type="text/javascript">
${getChart(getSymptomSeries(list))}
    </script>
  </head>
  <body>
    <br/>

    <div id="container" style="width: 90%; height: 90%; margin: 0 auto;"></div>

  </body>
</html>
"""

    }


    /**
     * Groups symptoms by code into one "[[time, intensity],...]" string per code, returned as
     * [code, series] pairs; an empty list gives no pairs.
     */
    private fun getSymptomSeries(symptoms: List<Symptom>): ArrayList<ArrayList<String>> {
        val codeCharMap = HashMap<String, StringBuilder>()
        // Holds every code still to come, so a comma is added only when the same code appears
        // later.
        val filteredCodes = java.util.ArrayList<String>()
        symptoms.forEach { filteredCodes.add(it.code) }

        if (symptoms.isNotEmpty()) {

            symptoms.forEach {
                if (!codeCharMap.containsKey(it.code))
                    codeCharMap[it.code] = StringBuilder().append("[")

                codeCharMap[it.code]!!.append("[").append(it.measuredAt?.time).append(", ").append(it.intensity).append("]")
                // remove drops the first occurrence. Trace for codes A, B, A: after A the list is
                // [B, A], A remains, comma; after B it is [A], no comma; after A it is empty.
                // Result: A "[[t1, i1],[t3, i3]]", B "[[t2, i2]]".
                filteredCodes.remove(it.code)
                if (filteredCodes.contains(it.code))
                    codeCharMap[it.code]!!.append(",")
            }

            // Append brackets to all key values.
            codeCharMap.entries.forEach { entry ->
                entry.value.append("]")
            }


            val ret = ArrayList<ArrayList<String>>()
            // Pair order follows HashMap iteration, not the order in which codes first appeared.
            codeCharMap.entries.forEach { entry ->
                val value = ArrayList<String>()
                value.add(entry.key)
                value.add(entry.value.toString())
                ret.add(value)
            }
            return ret
        }
        return ArrayList()
    }

    /**
     * Each pair becomes one series named by looking up its code in GlobalData.symptoms(); no pairs
     * gives "series: []".
     */
    private fun getChart(series: ArrayList<ArrayList<String>>): String {
        val chartBuilder = StringBuilder()
        chartBuilder.append("""$(function () {
  $('#container').highcharts('StockChart', {
    legend: {
      enabled:true,
      margin: 30,
      itemStyle: {
        fontSize: "15px"
      }
    },
    xAxis: {
       ordinal: false
    },
    plotOptions:{
      series: {
        dataGrouping: {
          enabled: false
        }
      }
    },
    series: [""")

        series.forEach {
            chartBuilder.append("""{
      name: '${GlobalData.symptoms()[it[0]]}',
      marker:{
        enabled: true,
        symbol: 'circle',
        radius: 3
      },
      data:${it[1]}
    }""")
            // Compared by equality, which separates series correctly because each pair's code is a
            // distinct map key.
            if (it != series.last()) chartBuilder.append(",\n")
        }
        chartBuilder.append("""],
  });
});""")

        return chartBuilder.toString()
    }

    /**
     * Removes all whitespace from each filter entry, then compares ignoring case, so " b" matches
     * "B". return@forEach only moves to the next entry; result stays true once set.
     */
    private fun containsKey(key: String, filter: Array<String>): Boolean {
        var result = false
        filter.forEach {
            if (it.replace(Regex("\\s+"), "").equals(other = key, ignoreCase = true)) {
                result = true
                return@forEach
            }
        }

        return result
    }

}
