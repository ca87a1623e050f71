/*
 * Loads a stored session by server id and pushes its details to the attached view.
 */
package dk.pridenex.mitforloeb.modules.audio_sessions.show

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.AudioSession
import dk.pridenex.sugarcipherlib.SugarRecord

class AudioSessionPresenter() : MvpBasePresenter<AudioSessionView>() {
    fun loadContent(sessionId: Long) {
        if (isViewAttached) {
            // Takes the first row whose server_id matches; if none, session is null, the clinician
            // shows empty and setUpMediaPlayer gets null.
            val session = SugarRecord.find(AudioSession::class.java, "server_id = ?", sessionId.toString()).firstOrNull()

            view?.showDate("Konsultation d. ${DateUtil.formatDateTime(session?.startedAt)}")
            view?.showClinician(session?.clinician ?: "")
            view?.setUpMediaPlayer(session?.audioUrl())
        }
    }
}
