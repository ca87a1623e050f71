/*
 * Marker view contract for the task form; it declares no methods.
 */
package dk.pridenex.mitforloeb.modules.psych.tasks.modify

import com.hannesdorfmann.mosby.mvp.MvpView

interface ModifyTaskView : MvpView {

}
