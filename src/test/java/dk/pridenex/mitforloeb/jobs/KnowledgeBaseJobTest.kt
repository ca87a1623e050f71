/*
 * Browses the downloaded knowledge base. A category's HTML article loads into a web view, and a
 * PDF article starts a view intent. An article opened straight by id through the fragment
 * controller opens its own PDF file. The activity is recreated before a patient group is chosen,
 * so the test also covers the screen after recreation.
 */
package dk.pridenex.mitforloeb.jobs

import android.content.Intent
import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.knowledgebase.article.ArticleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KnowledgeBaseJobTest {
    @Test
    fun downloadedKnowledgeBaseOpensCategoriesArticlesAndPdfs() {
        val controller = AppHost.launch()
        // Turned before anything is chosen, the new screen is the one that shows the knowledge base.
        controller.recreate()
        AppHost.idle()
        val activity = controller.get()
        AppHost.chooseDemoGroup(activity)
        AppHost.drawer(activity, "Vidensbase")
        AppHost.tap(activity, "Operation")
        AppHost.tap(activity, "Før din operation")
        val page = shadowOf(AppHost.visibleViews(activity).filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL
        assertTrue(page.data, page.data.contains("Du skal faste fra midnat"))

        // Two back presses return from the article and its category to the top list, which holds
        // the next category.
        activity.onBackPressed(); activity.onBackPressed(); AppHost.idle()
        AppHost.tap(activity, "Genoptræning")
        AppHost.tap(activity, "Pjece om genoptræning")
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pdf.action)
        assertEquals("application/pdf", pdf.type)

        // Opened by its id, as an info link does, a PDF article opens its own file.
        FragmentController.get().transactFragments(activity, ArticleFragment.newInstance(3L, null), "article_fragment")
        AppHost.idle()
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("/article-3.pdf"))
    }
}
