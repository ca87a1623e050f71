/*
 * Shows one bulletin board as a change time, an author and HTML content, with pull-to-refresh. The
 * presenter reads the stored board and pushes these three parts back through the BulletinView
 * methods. A swipe starts a Synchronizer run for BulletinBoard. While the fragment is resumed, the
 * SyncCompletedEvent that EventBus delivers stops the spinner and makes the presenter read the
 * board again.
 */
package dk.pridenex.mitforloeb.modules.bulletin_board

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.BulletinBoard

class BulletinFragment : AbstractMvpFragment<BulletinView, BulletinPresenter>(), BulletinView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.title = "Opslagstavle"
        return inflater.inflate(R.layout.bulletin_board_fragment_bulletin_board, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            refreshBulletinBoard()
        }

        // Make webview transparant
        val webView: WebView = view!!.findViewById<WebView>(R.id.wvContent)
        // A transparent WebView background lets the layout behind it show through the HTML
        // content.
        webView.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))

        // Initial show bulletinBoard
        presenter.loadBulletinBoard()
    }

    override fun createPresenter(): BulletinPresenter = BulletinPresenter()


    override fun showChangedAt(changedAt: String) {
        view?.findViewById<TextView>(R.id.tvChangedAt)?.text = changedAt
    }

    override fun showChangedBy(changedBy: String) {
        view?.findViewById<TextView>(R.id.tvChangedBy)?.text = changedBy
    }

    override fun showContent(articleContent: String) {
        val webView: WebView = view!!.findViewById<WebView>(R.id.wvContent)
        // With a null base URL and a charset in the MIME type, the string is rendered as UTF-8
        // HTML and has no base for relative links.
        webView.loadDataWithBaseURL(null, articleContent, "text/html; charset=utf-8", "UTF-8", null);
    }

    private fun refreshBulletinBoard() {
        Synchronizer.getSynchronizer(this.activity, BulletinBoard::class.java).synchronize()
    }

    /**
     * EventBus calls this by its name for each posted SyncCompletedEvent while the fragment is
     * registered; events for other synchronized classes are ignored.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == BulletinBoard::class.java) {
            finishRefreshing()
        }
    }

    private fun finishRefreshing() {
        // The spinner reset and the reload both touch views, so they run inside the runOnUiThread
        // block.
        runOnUiThread(this) {
            val swipeRefreshLayout: SwipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = false;
            presenter.loadBulletinBoard()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration lasts only from onResume to onPause, so a sync that completes while the
        // fragment is paused neither stops the spinner nor reloads the board.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

}
