/*
 * Lets a presenter hand the session list screen the sessions to display.
 */
package dk.pridenex.mitforloeb.modules.audio_sessions.index

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.AudioSession

interface AudioSessionsView : MvpView {
    fun showContent(items: List<AudioSession>)
}
