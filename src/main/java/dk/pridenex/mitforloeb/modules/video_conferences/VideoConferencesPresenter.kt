/*
 * Reads the current user's video conferences from the local database and tells the view which to
 * show: the empty state if there are none, otherwise the list. Tapping a row builds a confirmation
 * dialog, and its OK button opens the conference URL through an ACTION_VIEW intent. Each operation
 * runs the query again, filtered by the current user's cpr.
 */
package dk.pridenex.mitforloeb.modules.video_conferences

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.User
import dk.pridenex.model.VideoConference
import dk.pridenex.sugarcipherlib.SugarRecord

class VideoConferencesPresenter : MvpBasePresenter<VideoConferencesView>() {

    /**
     * Load video conferences for current user
     */
    fun loadVideoConferences() {

        if (isViewAttached) {
            // When the result is not empty, the query runs once for this check and again for the
            // content.
            if (conferenceList().isEmpty()) {
                view?.showNoContent()
            } else {
                view?.showContent(conferenceList())
            }
        }
    }

    fun buildDialog(context: Context, position: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Vil du ringe op til afdelingens møderum?")
        // makeCall runs only on OK. "Fortryd" just closes the dialog.
        builder.setPositiveButton("OK") { _, _ -> makeCall(context, position) }
        builder.setNegativeButton("Fortryd") { _, _ ->  }
        builder.create()
        // If no view is attached, the builder is dropped and no dialog appears.
        if (isViewAttached) {
            view!!.showCallDialog(builder)
        }
    }

    private fun makeCall(context: Context, position: Int) {
        val conference = conferenceList()[position]
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // CATEGORY_BROWSABLE marks the intent for apps that can open links.
        intent.data = Uri.parse(conference.conferenceUrl)
        context.startActivity(intent)
    }

    private fun conferenceList() : List<VideoConference> {
        // The "?" is bound to the current user's currentCpr.
        return SugarRecord.find(
                VideoConference::class.java,
                "cpr = ?",
                User.Factory.getCurrent().currentCpr)
    }
}
