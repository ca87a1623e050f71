/*
 * Callbacks the presenter uses to fill in the single-session screen.
 */
package dk.pridenex.mitforloeb.modules.audio_sessions.show

import com.hannesdorfmann.mosby.mvp.MvpView

interface AudioSessionView : MvpView {
    fun showDate(date: String)
    fun showClinician(clinician: String)
    fun setUpMediaPlayer(dataUrl: String?)
}
