/*
 * Builds a PsychTask from the form values, calls makeDirty on it, then pops the back stack to
 * close the form.
 */
package dk.pridenex.mitforloeb.modules.psych.tasks.modify

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.model.PsychTask
import java.util.Date

class ModifyTaskPresenter : MvpBasePresenter<ModifyTaskView>() {
    /**
     * context must be a FragmentActivity, since it is cast to one to pop the back stack.
     */
    fun create(context: Context, title: String, description: String, dueBy: Date?, uuid: String, goalUUID: String) {
        PsychTask().apply {
            this.title = title
            this.description = description
            this.goalUUID = goalUUID
            this.uuid = uuid
            this.dueBy = dueBy
            makeDirty()
        }

        (context as FragmentActivity).supportFragmentManager.popBackStackImmediate()
    }
}
