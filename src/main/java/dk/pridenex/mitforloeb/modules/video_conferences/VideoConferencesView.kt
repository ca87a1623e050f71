package dk.pridenex.mitforloeb.modules.video_conferences

import androidx.appcompat.app.AlertDialog

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.VideoConference

/**
 * Implemented by the fragment. refresh starts a sync, and finishRefreshing hides the spinner and
 * asks the presenter to reload the list.
 */
interface VideoConferencesView : MvpView {

    /**
     * Show the content
     * @param conferences
     */
    fun showContent(conferences: List<VideoConference>)

    /**
     * Show something in case of no content
     */
    fun showNoContent()

    /**
     * Show dialog for making call
     * @param dialog the callDialog
     */
    fun showCallDialog(dialog: AlertDialog.Builder)

    /**
     * Refresh the latest list of videoconferences
     * @param showRefreshing boolean
     */
    fun refresh(showRefreshing: Boolean)

    /**
     * Finishes the refreshing
     */
    fun finishRefreshing()
}
