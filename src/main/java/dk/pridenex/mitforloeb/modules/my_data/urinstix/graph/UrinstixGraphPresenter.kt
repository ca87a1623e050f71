/*
 * Builds the urinstix chart page from stored measurements. loadContent queries the database.
 * getSeries turns the rows into a JavaScript data array, and getChart wraps that array in a
 * Highstock chart setup. getHtml embeds that script in a page that loads jQuery and Highstock by
 * relative path. The query and the page building both run synchronously inside loadContent, and
 * the finished page reaches the view as one string.
 */
package dk.pridenex.mitforloeb.modules.my_data.urinstix.graph

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.UrinstixMeasurement
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.query.Condition
import dk.pridenex.sugarcipherlib.query.Select

class UrinstixGraphPresenter : MvpBasePresenter<UrinstixGraphView>(){

    /**
     * Loads the current user's measurements whose deleted_at is null, oldest first, and hands the
     * view a complete page. The result is dropped if no view is attached.
     */
    fun loadContent() {
        // Rows are filtered by the current CPR, so only that user's data is charted. Ascending
        // measured_at puts the array that getSeries builds in time order.
        val urinstixList = Select.from(UrinstixMeasurement::class.java).where(
                Condition.prop("cpr").eq(User.current.currentCpr),
                Condition.prop("deleted_at").isNull()).orderBy("measured_at ASC").list()
        if (isViewAttached) {
            view?.showContent(getHtml(urinstixList))
        }
    }

    /**
     * Returns the whole document. The script in the head registers a jQuery ready handler, so the
     * chart is drawn into urinstix_chart only after the body with that div has been parsed.
     */
    private fun getHtml(urinstixList: List<UrinstixMeasurement>) : String {

        return "    <!DOCTYPE HTML>\n" +
                "<html>\n" +
                "  <head>\n" +
                "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "    \n" +
                "    <style>\n" +
                "      html {\n" +
                "        background-color: #FFF;\n" +
                "      }\n" +
                "    </style>\n" +
                "    <script type=\"text/javascript\" src=\"jquery.min.js\"></script>\n" +
                "    <script src=\"highstock.js\"></script>\n" +
                "    <script src=\"highchart_options.js\"></script>\n" +
                "\n" +
                "    <script type=\"text/javascript\">\n" +
                getChart(getSeries(urinstixList)) + "\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <br/>\n" +
                "    <div id=\"urinstix_chart\" style=\"width: 90%; height: 90%; margin: 0 auto;\"></div>\n" +
                "  </body>\n" +
                "</html>";
    }

    /**
     * Builds a JavaScript array of [time in millis, protein] pairs in list order. For example, two
     * rows give "[[1000, 0],[2000, 3]]". An empty list gives "[]".
     */
    private fun getSeries(urinstixList: List<UrinstixMeasurement>) : String {
        if (urinstixList.isEmpty()) {
            return "[]"
        }

        val series = StringBuilder()
        series.append("[")

        for (measurement in urinstixList) {
            // Each pair ends with a comma. A measurement with no measuredAt writes the text null
            // as its x value, because appending a null to a StringBuilder writes the four letters
            // null.
            series.append("[").append(measurement.measuredAt?.time).append(", ").append(measurement.protein).append("],")
        }

        // Removes the trailing comma after the last pair. This relies on the empty check above:
        // with no pairs written, it would remove the opening bracket instead.
        series.setLength(series.length - 1)
        series.append("]")
        return series.toString()
    }

    /**
     * Returns a script that, on document ready, builds a Highstock StockChart in the
     * urinstix_chart div with the given array as its single Protein series. The y axis is fixed to
     * 0..5, with 0 labelled Negativ and other ticks shown as +1, +2 and so on. ordinal: false
     * spaces points by real time, and disabled dataGrouping plots every point without merging.
     */
    private fun getChart(series: String) : String {
        return "$(function () {\n" +
                "    $('#urinstix_chart').highcharts('StockChart', {\n" +
                "      legend: {\n" +
                "        enabled:true,\n" +
                "        margin: 30,\n" +
                "        itemStyle: {\n" +
                "          fontSize: \"15px\"\n" +
                "        }\n" +
                "      },\n" +
                "      xAxis: {\n" +
                "        ordinal: false\n" +
                "      },\n" +
                "      yAxis: {\n" +
                "        max: 5,\n" +
                "        min: 0,\n" +
                "        labels:{\n" +
                "          formatter: function(){\n" +
                "            if(this.value == 0){\n" +
                "              return \"Negativ\"\n" +
                "            }\n" +
                "            return '+' + this.value;\n" +
                "          }\n" +
                "        }\n" +
                "      },\n" +
                "      plotOptions:{\n" +
                "        series: {\n" +
                "          dataGrouping: {\n" +
                "            enabled: false\n" +
                "          }\n" +
                "        }\n" +
                "      },\n" +
                "      series: [{\n" +
                "        name: 'Protein',\n" +
                "        marker:{\n" +
                "          enabled: true,\n" +
                "          symbol: 'triangle',\n" +
                "          radius: 6\n" +
                "        },\n" +
                "        data: " + series + "\n" +
                "      }],\n" +
                "    });\n" +
                "});"
    }
}
