package dk.pridenex.mitforloeb.modules.audio_sessions.index

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.AudioSession
import dk.pridenex.sugarcipherlib.SugarRecord

/**
 * Loads every stored AudioSession from the local database and passes the list to the attached
 * view, and does nothing while no view is attached.
 */
class AudioSessionsPresenter : MvpBasePresenter<AudioSessionsView>() {

    fun loadContent() {
        if (view != null) {
            view?.showContent(SugarRecord.listAll(AudioSession::class.java))
        }
    }
}
