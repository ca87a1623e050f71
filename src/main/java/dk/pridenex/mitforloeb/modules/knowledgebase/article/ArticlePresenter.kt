/*
 * Singleton presenter that loads knowledge-base articles, hands their HTML to the attached
 * ArticleView, and steers links and the back key inside the WebView. Call init first to set the
 * context and the base URL. buildWebViewClient then resets the history stack and returns a client
 * that catches every navigation. Links with the custom scheme open articles or switch patient
 * group, and any other link goes to an external ACTION_VIEW intent. loadArticle and showArticle
 * push each shown article onto history, and the key listener pops it when back is pressed.
 */
package dk.pridenex.mitforloeb.modules.knowledgebase.article

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.controllers.AdapterController
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Article
import dk.pridenex.mitforloeb.modules.patient_group.domain.MenuItem
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.FileUtil
import dk.pridenex.model.PatientGroup
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Stack

object ArticlePresenter : MvpBasePresenter<ArticleView>() {

    /**
     * Index 0 holds the article type and index 1 its id. Only loadArticle sets it, so
     * refreshArticle throws if it runs before a load.
     */
    private var articleTypeAndID: Array<String>? = null
    private var context: Context? = null

    /**
     * The top of the stack is the article on screen. It stays null until buildWebViewClient runs,
     * so articles shown before that are not recorded.
     */
    internal var history: Stack<Article>? = null
    internal var historyBackStackCount: Int = 0

    internal var baseUrl: String = ""
    private var articleContent = ""

    fun init(context: Context, historyBackStackCount: Int) {
        this.historyBackStackCount = historyBackStackCount
        // If there is no current patient group, the string template inserts the text null as that
        // path segment.
        this.baseUrl = "file://${context.filesDir}/${User.current.currentPatientGroup?.code}/file_cache/"
        this.context = context
    }

    fun refreshArticle() {
        // Resends the last content from loadArticle with an empty id and title, so no activity is
        // reported. Articles opened through showArticle are not what this shows.
        viewShowArticle(baseUrl, articleContent, articleTypeAndID!![0], "","")
    }

    fun loadArticle(filename: String, pathwayIndex: Int, categoryIndex: Int, articleIndex: Int) {
        try {
            val patientGroupCode = User.current.currentPatientGroup?.code
            this.articleTypeAndID = Article().getArticleTypeAndID(filename, pathwayIndex, categoryIndex, articleIndex)
            // A non-numeric id becomes a NullPointerException through toLongOrNull()!!, and the
            // catch below turns it into a toast.
            val article = Article(articleTypeAndID!![1].toLongOrNull()!!, patientGroupCode)
            this.articleContent = article.getArticleContent()
            // This local value shadows the field, so the baseUrl field keeps the value that init
            // set.
            val baseUrl: String = article.getBaseUrl(context)
            viewShowArticle(baseUrl, article.getArticleContent(), articleTypeAndID!![0], articleTypeAndID!![1], article.getArticleTitleFromJson())
            this.history?.add(article)
        } catch (e: NullPointerException) {
            // Only NullPointerException is caught. articleTypeAndID may already hold the new value
            // when this runs.
            Toast.makeText(context, "Filen blev ikke fundet", Toast.LENGTH_SHORT).show()
        }

    }

    fun buildWebViewClient(context: Context): WebViewClient {
        // Each new client starts with an empty history, and any earlier back stack is dropped.
        this.history = Stack<Article>()
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request!!.url
                if ("dk.ouh.mit".equals(url.scheme, true)) {
                    when (url.host) {
                        "article" -> {
                            val id: String = url.path!!.substring(1)
                            val article = Article(id.toLong(), User.current.currentPatientGroup?.code)
                            val articleType = article.getArticleTypeFromJson()

                            if (articleType != null) {
                                // PDF and URL articles are handed off and return without touching
                                // history. Any other type, or no type, falls through to
                                // showArticle.
                                when (articleType) {
                                    "pdf_article" -> {
                                        FileUtil.openPDF(
                                            context as FragmentActivity,
                                            User.current.currentPatientGroupCode,
                                            id, false
                                        )
                                        return true
                                    }
                                    "url_article" -> {
                                        // For this type, the article content is treated as the
                                        // address to open.
                                        loadAsUrl(article.articleContent)
                                        return true
                                    }
                                }
                            }

                            showArticle(context, article)
                        }
                        "patient_group" -> {
                            if (url.query != null) {
                                val patientGroupId = url.path!!.substring(1).toLong()
                                val menuItemId = url.query!!.split('=')[1].toLong()
                                switchPatientGroup(patientGroupId, menuItemId)
                            } else {
                                val patientGroupId = url.path!!.substring(1).toLong()
                                switchPatientGroup(patientGroupId, null)
                            }
                        }
                    }
                } else {
                    loadAsUrl(url.toString())
                }

                // Returning true stops the WebView from loading any intercepted URL itself.
                return true
            }

            private fun loadAsUrl(urlString: String) {
                var url = urlString
                if (!url.startsWith("http") && Uri.parse(url).scheme == null) {
                    url = "http://$url"
                }
                val intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url))
                // Uses the context passed to buildWebViewClient, not the field that init sets.
                context.startActivity(intent);
            }
        }
    }

    /**
     * If no group has this id, only a toast is shown. Otherwise it switches the adapter, the user
     * and the API URL to the new group, then shows home or the requested menu item. It relies on
     * init having set context.
     */
    internal fun switchPatientGroup(id: Long, menuItemId: Long?) {
        val results = SugarRecord.find(PatientGroup::class.java, "id = ?", id.toString())
        if (results.size == 0) {
            Toast.makeText(context!!, "Hov, vi kunne ikke finde det linkede forløb", Toast.LENGTH_SHORT).show()
        } else {
            val newPatientGroup = results.first()
            AdapterController.get().setCurrentPatientGroup(newPatientGroup)
            val current = User.current!!
            // Stored data is cleared while the old group is still current, and the new group is
            // assigned afterwards.
            current.clearStoredData(false)
            current.currentPatientGroup = newPatientGroup
            SharedPreferencesManager.get().apiUrl = current.currentPatientGroup?.apiUrl
            // The user is saved only when cpr equals currentCpr.
            if (current.cpr == current.currentCpr) {
                current.save()
            }
            if (NavigationDrawerFragment.isDrawerLocked()) {
                NavigationDrawerFragment.unlockDrawer()
            }
            MainActivity.updateLogoDrawable(newPatientGroup.getLogo(context!!))
            if (menuItemId == null) {
                AdapterController.get().displayHomeFragment(true, context!!)
            } else {
                // currentPatientGroup was just reassigned, so the menu is built for the new
                // group's id.
                val menuItems = newPatientGroup.getMenu(context!!, User.current.currentPatientGroup?.id.toString(), User.current.isLoggedIn)
                val menuItemPosition = getMenuItemPosition(menuItemId, menuItems);
                AdapterController.get().displayHomeFragmentAndSelectMenuItem(menuItems, menuItemPosition, context!!)
            }
        }
    }

    // Falls back to the first position when no menu item has the given id
    private fun getMenuItemPosition(menuItemId: Long, menuItems: List<MenuItem>): Int {
        // With menu ids [5, 9], id 9 gives position 1 and id 4 gives 0.
        for (item in menuItems) {
            if (item.id == menuItemId) {
                return menuItems.indexOf(item)
            }
        }
        return 0
    }

    fun buildOnKeyListener(webView: WebView, context: Context): View.OnKeyListener {
        return View.OnKeyListener { v, keyCode, event ->
            var handled = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The top of history is the article on screen. Back is consumed only while an
                // earlier article lies below it (and history exceeds historyBackStackCount);
                // otherwise the key is left to the activity.
                val h = history
                // With historyBackStackCount 0, a stack of 2 consumes back and a stack of 1 does
                // not. With 3, the stack needs 4.
                if (h != null && h.size > maxOf(historyBackStackCount, 1)) {
                    // The pop happens on key up, yet handled is true for key down as well, so the
                    // activity never sees either event.
                    if (event.action == KeyEvent.ACTION_UP) {
                        h.pop()
                        val article = h.peek()
                        try {
                            // Reloads with the baseUrl field set in init rather than the article's
                            // own getBaseUrl.
                            webView.loadDataWithBaseURL(baseUrl, article!!.getArticleContent(), "text/html", "UTF-8", null)
                        } catch (e: NullPointerException) {
                            Toast.makeText(context, "Filen blev ikke fundet 0", Toast.LENGTH_SHORT).show()
                        }
                    }
                    handled = true
                }
            }
            handled
        }
    }

    private fun viewShowArticle(baseUrl: String, content: String, articleType: String, articleId: String, articleTitle: String?) {
        // Activity is reported only for a non-blank title, and MainActivity.instance must be set.
        if (articleTitle != null && !articleTitle.isNullOrBlank()) MainActivity.instance!!.sendAppActivity("Artikel: " + articleTitle!!)
        // While no view is attached, the content is not shown anywhere.
        view?.showArticle(baseUrl, content, articleType, articleId)
    }

    /**
     * Used for in-page article links. It does not update articleContent or articleTypeAndID.
     */
    fun showArticle(context: Context, article: Article) {

        try {
            val baseUrl: String = article.getBaseUrl(context)
            val articleContent: String = article.getArticleContent()
            val articleType: String = article.getArticleTypeFromJson()
            viewShowArticle(baseUrl, articleContent, articleType, article.id.toString(), article.getArticleTitleFromJson())
            history?.add(article)
        } catch (e: NullPointerException) {
            Toast.makeText(context, "Filen blev ikke fundet 3", Toast.LENGTH_SHORT).show()
        }

    }
}
