package dk.pridenex.model

import java.util.Date

/**
 * Implemented by models that have a date to be sorted by.
 */
interface IDateArrangeable {
    /**
     * May be null; callers skip entries without a date.
     */
    val dateToSort: Date?
}
