/*
 * Builds a PsychGoal from the title and the uuid the fragment's notes already use, calls makeDirty
 * on it, then shows it in GoalFragment.
 */
package dk.pridenex.mitforloeb.modules.psych.goals.modify

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.psych.goals.show.GoalFragment
import dk.pridenex.model.PsychGoal

class ModifyGoalPresenter : MvpBasePresenter<ModifyGoalView>() {
    fun create(context: Context, uuid: String, title: String){
        val goal = PsychGoal()
        goal.title = title
        goal.uuid = uuid
        goal.makeDirty();

        // The context must be a FragmentActivity, or this cast throws.
        FragmentController.get().transactFragments(context as FragmentActivity, GoalFragment.newInstance(goal), "goal_fragment")
    }
}
