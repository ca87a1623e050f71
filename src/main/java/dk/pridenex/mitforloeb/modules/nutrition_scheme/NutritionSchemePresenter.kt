/*
 * Loads the current user's nutrition schemes from the local database and shows the most recently
 * signed one, field by field, as text with units. It then passes the rest to the view as older
 * schemes. Nothing is shown if there are no schemes or no view is attached.
 */
package dk.pridenex.mitforloeb.modules.nutrition_scheme

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.NutritionScheme
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class NutritionSchemePresenter : MvpBasePresenter<NutritionSchemeView>() {

    fun loadContent() {
        // Filters on the current user's cpr and sorts by signed_at descending, so first() is the
        // latest signed scheme.
        val schemes = SugarRecord.find(NutritionScheme::class.java, "cpr = ?", arrayOf(User.Factory.getCurrent().currentCpr), null, "signed_at DESC", null)

        if (schemes.isEmpty().not() && isViewAttached) {

            val currentScheme = schemes.first()

            view?.showMilkPerMeal("${currentScheme.milkPerMeal} ml")
            view?.showMealsPerDay("${currentScheme.mealsPerDay}")
            view?.showMilkPerDay("${currentScheme.milkPerDay} ml")
            view?.showFM85("${currentScheme.fm85} g / 100ml")
            view?.showIron("${currentScheme.iron} dråber")
            view?.showDVitamin("${currentScheme.dVitamin} dråber")
            // An exact phosphate value of 0 hides the phosphate row instead of showing "0.0 ml".
            if (currentScheme.phosphate == 0f)
                view?.hidePhosphate()
            else
                view?.showPhosphate("${currentScheme.phosphate} ml", "Fosfat (${currentScheme.phostphateTimesPerDay}x dagligt)")
            view?.showWeight("${currentScheme.weight} kg")
            view?.showCoefficient("${currentScheme.coefficient} ml / kg")
            view?.showSignedBy(currentScheme.nameOfSigner)

            view?.showSignedAt(DateUtil.formatDateTime(currentScheme.signedAt))

            // After removal, showOldSchemes gets only the older schemes; with a single scheme it
            // gets an empty list.
            schemes.remove(currentScheme)

            view?.showOldSchemes(schemes)
        }
    }
}
