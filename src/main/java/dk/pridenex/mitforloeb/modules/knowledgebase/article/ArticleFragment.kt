/*
 * Shows a knowledge-base article in a WebView, opened either by file name plus pathway, category
 * and article indexes, or by an article id, depending on which newInstance builder set the
 * arguments. onViewCreated sets up the mandatory-article read button, initialises the presenter
 * and configures the WebView. It then asks the presenter to show or load the article, and the
 * presenter calls back into showArticle. showArticle opens PDFs through FileUtil, hands URL
 * articles to an external app, and renders anything else as HTML. When an unread mandatory article
 * is passed, a button marks it read, posts a sticky callback event, syncs it and leaves the
 * screen.
 */
package dk.pridenex.mitforloeb.modules.knowledgebase.article

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout

import bridavo.Synchronizer

import androidx.fragment.app.Fragment

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.informed_concent.MandatoryArticleCallBack
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Article
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.mitforloeb.util.FileUtil
import dk.pridenex.model.MandatoryArticle
import dk.pridenex.model.User

import java.util.Date

class ArticleFragment : AbstractMvpFragment<ArticleView, ArticlePresenter>(), ArticleView {

    /**
     * Set only when the arguments carry a mandatory article; otherwise it stays null and the read
     * handler's safe calls do nothing.
     */
    private var mandatoryArticle: MandatoryArticle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.knowledgebase_fragment_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The filename and index arguments exist only when the index-based builder is used. In the
        // id path they read as null and 0, but they go unused there.
        val fileName = requireArguments().getString("filename")
        val pathwayIndex = requireArguments().getInt("pathwayindex")
        val categoryIndex = requireArguments().getInt("categoryindex")
        val articleIndex = requireArguments().getInt("articleindex")
        val instanceWithArticleID = requireArguments().getBoolean("instance_with_article_id")

        // Must run after the view exists, because it looks up the read layout and button through
        // requireView.
        setUpMandatoryArticle()


        // The direct-entry flag reaches the presenter as 1 or 0.
        presenter.init(requireActivity(), if (requireArguments().getBoolean("is_direct_entry")) 1 else 0)

        requireView().findViewById<WebView>(R.id.knowledge_web_view).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        requireView().findViewById<WebView>(R.id.knowledge_web_view).webChromeClient = WebChromeClient()


        // The page client and back-key handling come from the presenter, each bound to the hosting
        // activity.
        requireView().findViewById<WebView>(R.id.knowledge_web_view).webViewClient = presenter.buildWebViewClient(requireActivity())
        requireView().findViewById<WebView>(R.id.knowledge_web_view).setOnKeyListener(presenter.buildOnKeyListener(requireView().findViewById<WebView>(R.id.knowledge_web_view), requireActivity()))
        requireView().findViewById<WebView>(R.id.knowledge_web_view).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.knowledge_web_view).settings.displayZoomControls = false
        // File access, including access from file URLs, is turned on, so pages rendered with a
        // file base URL can reach other local files.
        requireView().findViewById<WebView>(R.id.knowledge_web_view).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.knowledge_web_view).settings.allowFileAccessFromFileURLs = true
        if (instanceWithArticleID) {
            // The article is identified by the id argument together with the current user's
            // patient group code, so User.current must be set.
            val article = Article(requireArguments().getLong("article_id"), User.current!!.currentPatientGroupCode)

            presenter.showArticle(requireActivity(), article)

        } else {
            // The index path requires a filename argument; without one, this throws.
            presenter.loadArticle(fileName!!, pathwayIndex, categoryIndex, articleIndex)
        }
    }


    override fun createPresenter(): ArticlePresenter {
        // ArticlePresenter is referenced as an object, so every ArticleFragment shares the same
        // presenter instance.
        return ArticlePresenter
    }

    override fun showArticle(baseUrl: String, content: String, articleType: String, articleId: String) {

        // "pdf_article" opens the file by articleId and returns without touching the WebView.
        // "url_article" shows a placeholder, treats content as a URI and opens it in another app.
        // Any other type falls through and renders content as HTML against baseUrl.
        when (articleType) {
            "pdf_article" -> {
                FileUtil.openPDF(activity, User.current!!.currentPatientGroupCode, articleId, false)
                return
            }
        "url_article" -> {
            requireView().findViewById<WebView>(R.id.knowledge_web_view).loadDataWithBaseURL(baseUrl, "Åbner i browser...", "text/html", "UTF-8", null)
                val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(content)
                // If no installed app handles ACTION_VIEW for this URI, startActivity throws
                // ActivityNotFoundException.
                requireContext().startActivity(intent)
        return
        }
        }

        requireView().findViewById<WebView>(R.id.knowledge_web_view).loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null)
    }


    companion object {
        /**
         * Index-based builder. It stores null for mandatoryArticle, so the read layout stays
         * hidden.
         */
        fun newInstance(filename: String, pathwayIndex: Int, categoryIndex: Int, articleIndex: Int, directEntry: Boolean): Fragment {

            val fragmentArgs = Bundle()
            fragmentArgs.putString("filename", filename)
            fragmentArgs.putInt("pathwayindex", pathwayIndex)
            fragmentArgs.putInt("categoryindex", categoryIndex)
            fragmentArgs.putInt("articleindex", articleIndex)
            fragmentArgs.putBoolean("instance_with_article_id", false)
            fragmentArgs.putBoolean("is_direct_entry", directEntry)
            fragmentArgs.putSerializable("mandatoryArticle", null)

            val fragment = ArticleFragment()
            fragment.arguments = fragmentArgs
            return fragment
        }

        /**
         * Id-based builder. The mandatoryArticle key is added only when one is given, and filename
         * and indexes are left out.
         */
        fun newInstance(articleID: Long, mandatoryArticle: MandatoryArticle?): Fragment {

            val fragmentArgs = Bundle()
            fragmentArgs.putLong("article_id", articleID)

            if (mandatoryArticle != null) {
                fragmentArgs.putSerializable("mandatoryArticle", mandatoryArticle)
            }
            fragmentArgs.putBoolean("is_direct_entry", false)
            fragmentArgs.putBoolean("instance_with_article_id", true)

            val fragment = ArticleFragment()
            fragment.arguments = fragmentArgs
            return fragment
        }
    }

    /**
     * Shows the read layout only when a mandatory article was passed and has no readAt yet. The
     * click listener is attached either way, but the button is reachable only while the layout is
     * visible.
     */
    private fun setUpMandatoryArticle() {



        if (requireArguments().getSerializable("mandatoryArticle") != null) {

            mandatoryArticle = requireArguments().getSerializable("mandatoryArticle") as MandatoryArticle
            if (mandatoryArticle!!.readAt != null) {
                requireView().findViewById<LinearLayout>(R.id.readLinearLayout).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.readLinearLayout).visibility = View.VISIBLE
            }

        } else {
            requireView().findViewById<LinearLayout>(R.id.readLinearLayout).visibility = View.GONE

        }

        requireView().findViewById<Button>(R.id.btnRead).setOnClickListener {
            checkReadMandatoryArticle()
        }

    }


    private fun checkReadMandatoryArticle() {


        // Stamping readAt and marking the record dirty lets the following sync send it. Posting
        // sticky means a subscriber that registers later still receives the callback.
        mandatoryArticle?.readAt = Date()
        mandatoryArticle?.makeDirty()
        EventBus.getDefault().postSticky(MandatoryArticleCallBack(mandatoryArticle))

        forceSync()
        val activity = requireActivity()
        // Leaves the article at once, so the user returns to the previous screen after confirming.
        activity.supportFragmentManager.popBackStackImmediate()

    }




    /**
     * Starts a MandatoryArticle sync through the fragment's activity; it is called only after the
     * read state has been stamped.
     */
    private fun forceSync() {
        Synchronizer.getSynchronizer(activity, MandatoryArticle::class.java).synchronize()
    }
}
