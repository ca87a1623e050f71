/*
 * Declares the storage operations callers code against: saving one BackendModel, and counting or
 * listing records of a model class by a where clause with positional arguments and optional
 * ordering, grouping and limit.
 */
package dk.pridenex.mitforloeb.persistence.repository

import bridavo.BackendModel

interface IRepository {
    fun save(record: BackendModel)

    fun count(type: Class<out BackendModel>, where: String, args: Array<String> = arrayOf()): Int

    fun find(type: Class<out BackendModel>, where: String, args: Array<String> = arrayOf(),
             orderBy: String = "", groupBy: String = "", limit: String = ""): List<BackendModel>
}
