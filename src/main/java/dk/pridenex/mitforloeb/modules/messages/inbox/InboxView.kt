/*
 * Callbacks that InboxPresenter uses to update the inbox screen; InboxFragment implements them.
 */
package dk.pridenex.mitforloeb.modules.messages.inbox

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.Message

interface InboxView : MvpView {
    fun showContent(messages: List<Message>)
    fun showDisclaimer(disclaimer: String)
    fun notifyDataSetChanged()
    fun refresh()
    fun finishRefreshing()
}
