/*
 * Declares the view contract through which contact requests are displayed and pull-to-refresh is
 * started and ended.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_request

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.ContactRequest

interface ContactRequestView : MvpView {
    fun showContent(content: List<ContactRequest>)
    fun refresh()
    fun finishRefreshing()

    fun showAddRequestButton(show: Boolean)
}
