/*
 * Empty MVP view contract for the goal display screen.
 */
package dk.pridenex.mitforloeb.modules.psych.goals.show

import com.hannesdorfmann.mosby.mvp.MvpView

interface GoalView : MvpView {

}
