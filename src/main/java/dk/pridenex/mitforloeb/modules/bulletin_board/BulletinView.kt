/*
 * The display contract the presenter fills in: change time, author name and HTML content, all as
 * strings.
 */
package dk.pridenex.mitforloeb.modules.bulletin_board

import com.hannesdorfmann.mosby.mvp.MvpView

interface BulletinView : MvpView {
    fun showChangedAt(changedAt: String)
    fun showChangedBy(changedBy: String)
    fun showContent(articleContent: String)
}
