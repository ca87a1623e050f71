/*
 * Callbacks the contact presenter uses to show items, request permission, and redraw.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_information

import com.hannesdorfmann.mosby.mvp.MvpView

interface ContactView : MvpView {

    fun showContent(items: List<Any>)
    fun checkPermission()
    fun refreshContent()
}
