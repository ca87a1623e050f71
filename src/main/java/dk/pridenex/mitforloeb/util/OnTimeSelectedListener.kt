package dk.pridenex.mitforloeb.util

import java.util.Date

/**
 * Interface that provides a way for listening in on time selected events.
 */
interface OnTimeSelectedListener {
    /**
     * The picked time is delivered as a Date.
     */
    fun onTimeSelected(selectedDate: Date)
}
