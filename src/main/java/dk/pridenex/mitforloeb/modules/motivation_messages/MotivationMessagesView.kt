/*
 * This is the contract the presenter calls on. Every method receives the full current list, and
 * removeItem also receives the index that changed.
 */
package dk.pridenex.mitforloeb.modules.motivation_messages

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.MotivationMessage

interface MotivationMessagesView : MvpView {
    fun showContent(motivationMessages: List<MotivationMessage>)
    fun removeItem(motivationMessages: List<MotivationMessage>, position: Int)
    fun insertItem(motivationMessages: List<MotivationMessage>)
}
