/*
 * Empty MVP view contract for the goal-creation screen.
 */
package dk.pridenex.mitforloeb.modules.psych.goals.modify

import com.hannesdorfmann.mosby.mvp.MvpView

interface ModifyGoalView : MvpView {

}
