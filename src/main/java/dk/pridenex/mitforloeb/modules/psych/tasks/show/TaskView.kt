/*
 * Declares a view interface with no methods, so implementing it requires nothing.
 */
package dk.pridenex.mitforloeb.modules.psych.tasks.show

interface TaskView {


}
