/*
 * Display contract driven by the nutrition scheme presenter: each show method receives
 * ready-formatted text for one value of the newest scheme.
 */
package dk.pridenex.mitforloeb.modules.nutrition_scheme

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.NutritionScheme

interface NutritionSchemeView : MvpView {
    fun showMilkPerMeal(milkPerMeal: String)
    fun showMealsPerDay(mealsPerDay: String)
    fun showMilkPerDay(milkPerDay: String)
    fun showFM85(fm85: String)
    fun showIron(iron: String)
    fun showDVitamin(dVitamin: String)
    /**
     * phosphateValue is the amount with its unit; phosphate is the label that includes times per
     * day.
     */
    fun showPhosphate(phosphateValue: String, phosphate: String)
    /**
     * Called instead of showPhosphate when the phosphate value is zero.
     */
    fun hidePhosphate()
    fun showWeight(weight: String)
    fun showCoefficient(coefficient: String)
    fun showSignedBy(signedBy: String)
    fun showSignedAt(signedAt: String)
    fun showOldSchemes(schemes: MutableList<NutritionScheme>)
}
