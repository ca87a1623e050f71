/*
 * Builds a self-contained Highstock page that charts the current user's blood pressure and pulse
 * over time, then passes it to the view. loadContent queries the local store on the caller's
 * thread, then getHtml fills three series from that one list through getSeries. The page loads its
 * scripts by relative name, so the view must give a base URL where those files are found.
 */
package dk.pridenex.mitforloeb.modules.my_data.blood_pressure.graph

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.BloodPressureMeasurement
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.query.Condition
import dk.pridenex.sugarcipherlib.query.Select

/**
 * The page builder is kept apart from the fragment, which only renders the string it gets.
 */
class BPGraphPresenter : MvpBasePresenter<BPGraphView>() {

    /**
     * Loads the current user's measurements that are not deleted, oldest first, and hands the
     * view a complete page with systolic, diastolic and pulse series.
     */
    fun loadContent() {
        // Measurements without a time are left out, so every point has an x value. Ascending order
        // keeps each series sorted by time, as Highstock expects.
        val measurements = Select.from(BloodPressureMeasurement::class.java).where(
                Condition.prop("cpr").eq(User.current.currentCpr),
                Condition.prop("deleted_at").isNull(),
                Condition.prop("measured_at").isNotNull()).orderBy("measured_at ASC").list()
        // If no view is attached, the built page is dropped; the next loadContent builds it again.
        if (isViewAttached) {
            view?.showContent(getHtml(measurements))
        }
    }

    private fun getHtml(measurements: List<BloodPressureMeasurement>): String {
        // In this raw string, a $ followed by ( is not a Kotlin template, so it stays a literal
        // for jQuery. dataGrouping off draws each measurement as its own point. ordinal false
        // spaces points by real time, so gaps between measurements show.
        return """<!DOCTYPE HTML>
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
$(function () {
    $('#bp_chart').highcharts('StockChart', {
      legend: { enabled: true, margin: 30, itemStyle: { fontSize: "15px" } },
      xAxis: { ordinal: false },
      plotOptions: { series: { dataGrouping: { enabled: false }, marker: { enabled: true, radius: 5 } } },
      series: [
        { name: 'Systolisk', data: ${getSeries(measurements) { it.systolic }} },
        { name: 'Diastolisk', data: ${getSeries(measurements) { it.diastolic }} },
        { name: 'Puls', data: ${getSeries(measurements) { it.pulse }} }
      ]
    });
});
    </script>
  </head>
  <body>
    <br/>
    <div id="bp_chart" style="width: 90%; height: 90%; margin: 0 auto;"></div>
  </body>
</html>"""
    }

    /**
     * A JavaScript array of [time in millis, value] pairs, e.g. "[[1000, 120],[2000, 118]]".
     */
    private fun getSeries(measurements: List<BloodPressureMeasurement>, value: (BloodPressureMeasurement) -> Int): String =
            measurements.joinToString(",", "[", "]") { "[${it.measuredAt?.time}, ${value(it)}]" }
}
