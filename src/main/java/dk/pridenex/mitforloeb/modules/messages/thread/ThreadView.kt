/*
 * Contract the presenter uses to show messages and drive refresh on the thread screen.
 */
package dk.pridenex.mitforloeb.modules.messages.thread

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.Message

interface ThreadView : MvpView {
    fun showContent(messages: List<Message>)
    fun notifyDataSetChanged()
    fun refresh()
    fun finishRefreshing()
}
