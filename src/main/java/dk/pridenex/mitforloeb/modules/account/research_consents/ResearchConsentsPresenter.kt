/*
 * Loads the current user's consents matched by cpr and passes them to an attached view.
 */
package dk.pridenex.mitforloeb.modules.account.research_consents

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.model.ResearchConsent
import dk.pridenex.model.User
import java.util.Date

class ResearchConsentsPresenter: MvpBasePresenter<ResearchConsentsView>() {
    fun loadContent() {
        if(isViewAttached) {
            val items = (RepositoryFactory.getRepository().find(ResearchConsent::class.java, "cpr = ?", arrayOf(User.getCurrent().currentCpr)) as List<ResearchConsent>)
                    .sortedBy { r -> r.registeredAt ?: Date() }.reversed()
            view?.showContent(items)
        }
    }

}
