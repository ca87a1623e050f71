/*
 * Declares a presenter class that has no members, state or behaviour.
 */
package dk.pridenex.mitforloeb.modules.psych.tasks.show

class TaskPresenter {


}
