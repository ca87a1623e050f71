/*
 * Contract the presenter calls to render an article's HTML in the view.
 */
package dk.pridenex.mitforloeb.modules.knowledgebase.article

import com.hannesdorfmann.mosby.mvp.MvpView

interface ArticleView : MvpView {
    fun showArticle(baseUrl: String, content: String, articleType: String, articleId: String)
}
