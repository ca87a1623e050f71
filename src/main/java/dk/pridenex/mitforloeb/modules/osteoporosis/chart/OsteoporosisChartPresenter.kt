/*
 * Builds an HTML page that draws a chart from DXAScanning data chosen by type. It hands the page
 * to the view with the app asset folder as base URL.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis.chart

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.DXAScanning

class OsteoporosisChartPresenter : MvpBasePresenter<OsteoporosisChartView>() {

    fun loadContent(type: String) {
        // Does nothing when the view is detached; types other than "hip" and "back" are ignored.
        if (isViewAttached)
            when (type) {
                "hip" -> view?.showContent("file:///android_asset/", chart(DXAScanning().hipChart))
                "back" -> view?.showContent("file:///android_asset/", chart(DXAScanning().backChart))
            }
    }

    /**
     * chartType is pasted verbatim as the argument to highcharts(), so it must be a valid
     * JavaScript expression; useUTC false shows times in local time.
     */
    private fun chart(chartType: String): String {
        return "<!DOCTYPE HTML><html>   <head>       <title>\"Hey\"</title>       <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">       <style>html {background-color: #FFF}</style>       <script type=\"text/javascript\" src=\"jquery.min.js\"></script>       <script src=\"highcharts.js\"></script>       <script type=\"text/javascript\">           $(function () {               Highcharts.setOptions({                   global: {                       useUTC: false                   }               });               $(\"#container\").highcharts($chartType);           });       </script>   </head>   <body>       <div id=\"container\" style=\"min-width: 110px; height: 450px; margin: 0 auto; padding-right: 10px\" ></div>   </body></html>"
    }

}
