package dk.pridenex.mitforloeb.util

import java.util.Date

/**
 * Interface that provides a way for listening in on date selected events.
 */
interface OnDateSelectedListener {
    /**
     * Receives the date the user picked.
     */
    fun onDateSelected(selectedDate: Date)
}
