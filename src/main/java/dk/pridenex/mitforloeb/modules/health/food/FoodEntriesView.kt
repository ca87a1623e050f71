/*
 * The contract that the food presenter renders through: every amount and date arrives as
 * ready-formatted text, and each progress value is an integer percentage of the recommended
 * intake.
 */
package dk.pridenex.mitforloeb.modules.health.food

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.FoodEntry

interface FoodEntriesView : MvpView {

    fun showCalcium(calcium: String)
    fun showCalciumProgress(progress: Int)
    fun showRecommendedCalcium(calcium: String)
    fun showDVitamin(dVitamin: String)
    fun showDVitaminProgress(progress: Int)
    fun showRecommendedDVitamin(dVitamin: String)
    fun showFood(food: List<FoodEntry>)

    fun showPreviousDate(date: String)
    fun showSelectedDate(date: String)
    fun showNextDate(date: String)

}
