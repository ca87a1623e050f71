/*
 * Presenter with no behaviour of its own for the goal screen.
 */
package dk.pridenex.mitforloeb.modules.psych.goals.show

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class GoalPresenter : MvpBasePresenter<GoalView>()
