/*
 * Looks up one HAE episode in the local SugarRecord store by its server id, sends its formatted
 * fields to the attached view, and builds an HTML page that draws the episode's severity over time
 * as a Highcharts area chart, with treatments shown as vertical plot lines. loadContent must run
 * first, because it stores episodeId, and the treatments and severities getters query with it. The
 * page is built by nesting content, then highchartJSON, then treatments and severities. Deletion
 * sets deletedAt and calls makeDirty after the user confirms in a dialog.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.details

import android.app.AlertDialog
import android.content.Context

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.HaeEpisode
import dk.pridenex.model.HaeSeverity
import dk.pridenex.model.HaeTreatment
import dk.pridenex.sugarcipherlib.SugarRecord

import org.json.JSONObject

import java.util.Date

class HaeEpisodeDetailsPresenter : MvpBasePresenter<HaeEpisodeDetailsView>() {

  /**
   * Set only by loadContent when a matching episode exists. It stays 0 until then, and the chart
   * getters query with whatever it holds.
   */
  var episodeId: Long = 0

  fun loadContent(episodeId: Long) {
    // If no episode has this server id, nothing happens: episodeId keeps its previous value and
    // the view is not touched.
    if (SugarRecord.find(HaeEpisode::class.java, "server_id = ?", episodeId.toString()).isNotEmpty()) {
      val episode = SugarRecord.find(HaeEpisode::class.java, "server_id = ?", episodeId.toString()).first()
      // Stored before the view check, so a later chart build still uses this id even if the view
      // is detached now.
      this.episodeId = episodeId

      if (isViewAttached) {
        view!!.showOccurredAt(DateUtil.formatDateTime(episode.occurredAt))
        view!!.showTrigger(episode.trigger!!)
        // Multiple choices are stored joined by "#". For example, "A#Andet (udspecificer)" with
        // warningOther "X" is shown as "A, X".
        view!!.showWarning(episode.warning.replace("#", ", ")
          .replace("Andet (udspecificer)", episode.warningOther!!))
        view!!.showLocation(episode.location.replace("#", ", ")
          .replace("Anden (udspecificer)", episode.locationOther))
        view!!.showDoctorInfo(episode.medicalContact.replace("#", ", "))
        view!!.showAbsence(episode.hoursAbsence.toString())
        // When there is no relative name, the view keeps whatever it showed before.
        if (episode.relativeName != null) {
          view!!.showRelativeName(episode.relativeName!!)
        }

        // The graph is only built when a view is attached, because loadGraph dereferences view
        // without a null check.
        loadGraph()
      }
    }
  }

  fun showDeleteDialog(context: Context, id: Long) {
    // Expects an episode with this server id to exist, because first() throws on an empty result.
    val episode = SugarRecord.find(HaeEpisode::class.java, "server_id = ?", id.toString()).first()
    val alertDialogBuilder = AlertDialog.Builder(context)
    alertDialogBuilder.setMessage("Er du sikker på at du vil slette dette anfald?")
    // The row is not removed here: it only gets a deletedAt timestamp and a makeDirty call, and
    // then the view closes with a toast.
    alertDialogBuilder.setPositiveButton("Ja") { _, _ ->
      episode.deletedAt = Date()
      episode.makeDirty()
      if (isViewAttached) view?.exitViewWithToast("Anfaldet blev slettet")
    }
    // Closes the dialog and leaves the episode unchanged.
    alertDialogBuilder.setNeutralButton("Luk") { _, _ -> }

    alertDialogBuilder.create()
    alertDialogBuilder.show()
  }

  private fun loadGraph() {
    // The asset base URL lets the page's relative script paths, jquery.min.js and highcharts.js,
    // load from the app assets.
    view!!.showSeveritiesGraph("file:///android_asset/", content)
  }

  // HTML page rendering the severity chart with Highcharts from the app assets
  private val content: String
    get() {
      // The chart options are inlined as a JavaScript object literal. useUTC false makes
      // Highcharts show the timestamps in device local time.
      return ("" +
        "<!DOCTYPE HTML><html>" +
        "   <head>" +
        "       <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
        "       <style>" +
        "           html {" +
        "               background-color: #FFF" +
        "           }" +
        "       </style>" +
        "       <script type=\"text/javascript\" src=\"jquery.min.js\"></script>" +
        "       <script src=\"highcharts.js\"></script>" +
        "       <script type=\"text/javascript\">" +
        "           $(function () {" +
        "               Highcharts.setOptions({" +
        "                   global: {" +
        "                       useUTC: false" +
        "                   }" +
        "               });" +
        "               $('#container').highcharts(" + highchartJSON + ");" +
        "           });" +
        "       </script>" +
        "   </head>" +
        "   <body>" +
        "       </br>" +
        "       <div id=\"container\" style=\"min-width: 110px; height: 450px; margin: 0 auto; padding-right: 10px\" ></div>" +
        "   </body>" +
        "</html>")
    }

  /**
   * The y-axis is capped at 3 with whole-number ticks. Each read of this getter queries treatments
   * and severities from the database again.
   */
  private val highchartJSON: String
    get() {
      return ("" +
        "{\n" +
        "   \"chart\": {\n" +
        "       \"type\": \"area\",\n" +
        "       \"style\": {\n" +
        "           \"fontFamily\": \"Helvetica\"\n" +
        "       }\n" +
        "   },\n" +
        "   \"credits\": {\n" +
        "       \"enabled\": false\n" +
        "   },\n" +
        "   \"title\": {\n" +
        "       \"text\": \"\"\n" +
        "   },\n" +
        "   \"xAxis\": {\n" +
        "       \"type\": \"datetime\",\n" +
        "       \"labels\": {\n" +
        "           \"style\": {\n" +
        "               \"fontFamily\": \"Helvetica\"\n" +
        "           }\n" +
        "       },\n" +
        "           \"plotLines\": " + treatments + "\n" +
        "   },\n" +
        "   \"yAxis\": {\n" +
        "       \"max\": 3,\n" +
        "       \"minTickInterval\": 1,\n" +
        "       \"labels\": {\n" +
        "           \"style\": {\n" +
        "               \"fontFamily\": \"Helvetica\"\n" +
        "           }\n" +
        "       },\n" +
        "       \"title\": {\n" +
        "       \"text\": \"Sværhedsgrad\"\n" +
        "       }\n" +
        "   },\n" +
        "   \"legend\": {\n" +
        "       \"itemStyle\": {\n" +
        "           \"fontFamily\": \"Helvetica\"\n" +
        "       }\n" +
        "   },\n" +
        "   \"series\": [\n" +
        "       {\n" +
        "           \"id\": \"dataseries\",\n" +
        "           \"type\": \"area\",\n" +
        "           \"name\": \"Sværhedsgrad\",\n" +
        "           \"data\": " + severities + ",\n" +
        "           \"color\": \"rgba(130,130,130,0.5)\",\n" +
        "           \"fillColor\": {\n" +
        "               \"linearGradient\": [0, 1000, 0, 0],\n" +
        "               \"stops\": [\n" +
        "                   [0, \"rgba(180,180,180,0.5)\"],\n" +
        "                   [1, \"rgba(250,250,250,0.5)\"]\n" +
        "               ]\n" +
        "       }\n" +
        "   }]\n" +
        "}")
    }

  private val treatments: String
    get() {
      // Treatments are matched on episode_id using episodeId, which is the server id stored by
      // loadContent.
      val treatments = SugarRecord.find(HaeTreatment::class.java, "episode_id = ?", episodeId.toString())

      val contentBuilder = StringBuilder()

      contentBuilder.append("[")

      var index = 0
      for (treatment in treatments) {
        // Each treatment becomes a blue line at its treatedAt time in epoch millis, labelled
        // "medication - dosage". JSONObject.quote escapes the label, so free text can't break the
        // JSON.
        contentBuilder.append("{" +
          "\"color\": \"#0000FF\", " +
          "\"width\": 2, " +
          "\"value\": " + treatment.treatedAt!!.time + ", " +
          "\"label\" : " +
          "{\"text\":" + JSONObject.quote(treatment.medication + " - " + treatment.dosage.replace("Andet (udspecificer)", treatment.dosageOther)) + "}" +
          ", " +
          "\"zIndex\":1000}")

        // Puts a comma between items but not after the last, so two treatments give [{...},{...}]
        // and none give [].
        if (index != treatments.size - 1) contentBuilder.append(",")
        index++
      }

      contentBuilder.append("]")

      return contentBuilder.toString()
    }

  private val severities: String
    get() {
        // Ordered by changed_at, so the area series runs in time order.
        val severities = SugarRecord.find(HaeSeverity::class.java, "episode_id = ?", arrayOf(episodeId.toString()), null, "changed_at", null)

      val contentBuilder = StringBuilder()

      contentBuilder.append("[")

      var index = 0
      for (severity in severities) {
        // Each point is [epoch millis, value]. For example, changedAt at 1000 ms with value 2
        // gives [1000, 2].
        contentBuilder.append("[" + severity.changedAt!!.time + ", " + severity.value + "]")
        if (index != severities.size - 1) contentBuilder.append(",")
        index++
      }

      contentBuilder.append("]")
      return contentBuilder.toString()
    }
}
