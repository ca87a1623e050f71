/*
 * Shared fields of a stored measurement record, used for listing, grouping and deletion.
 */
package dk.pridenex.mitforloeb.modules.my_data

import java.util.Date

interface IMeasurement {
    var note: String
    var cpr: String
    var measuredAt: Date?
    var signedAt: Date?
    var deletedAt: Date?
}
