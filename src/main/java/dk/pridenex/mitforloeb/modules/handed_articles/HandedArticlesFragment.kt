/*
 * Lists the current user's handed-out articles from the local database, filtered by CPR and
 * patient group and ordered by position, in a RecyclerView. A sync of HandedArticle is requested
 * when the view is built and on each swipe-to-refresh. While the fragment is resumed it listens on
 * EventBus, and a completed HandedArticle sync reloads the list, updates the adapter and stops the
 * refresh spinner. An empty list shows the disclaimer text instead of articles. Tapping a row
 * opens the article's PDF or the in-app article.
 */
package dk.pridenex.mitforloeb.modules.handed_articles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.HandedArticle
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.query.Condition
import dk.pridenex.sugarcipherlib.query.Select

class HandedArticlesFragment : AbstractFragment() {

    /**
     * Null until loadArticles runs, which replaces it with a new list each time. The click
     * listener reads this field at tap time, so taps always index the most recently loaded list.
     */
    var articles: MutableList<HandedArticle>? = null
    private lateinit var articleAdapter: HandedArticlesAdapter
    /**
     * Assigned in onViewCreated, which precedes onResume, so onEvent (delivered only after
     * registration in onResume) can always use it.
     */
    private lateinit var refreshView: SwipeRefreshLayout


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.knowledgebase_fragment_article_selector, container, false)

        // Builds the adapter and loads articles before the sync is requested, so the local rows
        // show at once and the event later refreshes them.
        setUpArticleRecyclerView(view)

        forceHandedArticlesSync()

        setHasOptionsMenu(true)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshView = view.findViewById(R.id.handed_articles_refresh)
        refreshView.setOnRefreshListener { forceHandedArticlesSync() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_info, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.info_icon -> {
                val dialog: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
                dialog.setTitle("")
                dialog.setMessage(SharedPreferencesManager.get().disclaimer)
                dialog.setNeutralButton("Ok") { d, _ -> d.dismiss() }
                dialog.create()
                dialog.show()
            }
        }
        // Returns true for every item, so menu selections are never passed on.
        return true
    }


    private fun setUpArticleRecyclerView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.article_list)
        val haDisclaimer = view.findViewById<TextView>(R.id.haDisclaimer)

        // Fills articles before the disclaimer check and adapter creation below, both of which
        // need a non-null list.
        loadArticles()

        // display disclaimer if there are no articles to display
        if (articles!!.isEmpty()) {
            haDisclaimer.text = SharedPreferencesManager.get().disclaimer
            haDisclaimer.visibility = View.VISIBLE
        } else {
            haDisclaimer.visibility = View.GONE
        }

        articleAdapter = HandedArticlesAdapter(
            activity, articles
        )

        recyclerView.adapter = articleAdapter

        val mLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = mLayoutManager

        // RecyclerTouchListener takes the Context, the recyclerView and a ClickListener.
        recyclerView.addOnItemTouchListener(RecyclerTouchListener(activity, recyclerView, object : RecyclerTouchListener.ClickListener {
            // On single click our method will be called
            override fun onClick(view: View, position: Int) {
                // The position from the touch listener indexes articles, which updateArticles also
                // gives to the adapter, so rows and positions match.
                val article: HandedArticle? = articles!!.get(position)

                if (article!!.hasPDF) {
                    article.showPDF(requireActivity())
                } else {
                    // Non-PDF articles are opened by ID through FragmentController, and the title
                    // is reported to MainActivity as app activity.
                    FragmentController.get().showArticle(activity, article.articleID)
                    (activity as MainActivity?)!!.sendAppActivity("Udleveret artikel: " + article.articleTitle)
                }
            }

            override fun onLongClick(view: View, position: Int) {
                // long clicks are ignored
            }
        }))
    }

    private fun loadArticles() {
        // The patient group id is turned into a string before comparison, so an id of 7 matches
        // rows whose patient_group_id is "7".
        articles = Select.from(
            HandedArticle::class.java
        ).where(
            Condition.prop("cpr").eq(User.Factory.getCurrent().currentCpr),
            Condition.prop("patient_group_id")
                .eq("" + User.Factory.getCurrent().currentPatientGroupId)
        )
            .orderBy("position")
            .list()
    }

    private fun updateArticles() {
        // reload the sorted articles and feed them to the adapter
        loadArticles()
        // The adapter gets the same list object as the field, keeping click positions in step with
        // what is shown.
        articleAdapter.articleList = articles
        articleAdapter.notifyDataSetChanged()
        // display disclaimer if there are no articles to display
        view?.findViewById<TextView>(R.id.haDisclaimer)?.let { haDisclaimer ->
            if (articles!!.isEmpty()) {
                haDisclaimer.text = SharedPreferencesManager.get().disclaimer
                haDisclaimer.visibility = View.VISIBLE
            } else {
                haDisclaimer.visibility = View.GONE
            }
        }
    }

    private fun forceHandedArticlesSync() {
        Synchronizer.getSynchronizer(context, HandedArticle::class.java).synchronize()
    }

    /**
     * EventBus delivers to methods named onEvent. Completions for any class other than
     * HandedArticle are ignored.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == HandedArticle::class.java) {
            // View and adapter changes are handed to runOnUiThread rather than done on the thread
            // that posted the event.
            runOnUiThread {
                updateArticles()
                refreshView.isRefreshing = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so sync completions posted while paused
        // are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }
}
