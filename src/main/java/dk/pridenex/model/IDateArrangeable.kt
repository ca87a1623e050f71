package dk.pridenex.model

import java.util.Date

/**
 * Implemented by models that have a date to be sorted by.
 */
interface IDateArrangeable {
    /**
     * The date is non-null, so every implementer must supply a date.
     */
    val dateToSort: Date
}
