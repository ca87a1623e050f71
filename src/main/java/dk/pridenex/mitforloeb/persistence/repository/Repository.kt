/*
 * Implements IRepository by forwarding to SugarRecord's static save and find, with count built on
 * top of find.
 */
package dk.pridenex.mitforloeb.persistence.repository

import bridavo.BackendModel

import dk.pridenex.sugarcipherlib.SugarRecord

class Repository: IRepository {

    override fun save(record: BackendModel) {
        SugarRecord.save(record)
    }

    /**
     * Loads every matching record and returns the list size, so the cost grows with the number of
     * matches.
     */
    override fun count(type: Class<out BackendModel>, where: String, args: Array<String>): Int  {
        return find(type, where, args).size
    }

    override fun find(type: Class<out BackendModel>, where: String, args: Array<String>,
                      orderBy: String, groupBy: String, limit: String): List<BackendModel> {
        // groupBy is passed ahead of orderBy here, the reverse of this method's own parameter
        // order.
        return SugarRecord.find(type, where, args, groupBy, orderBy, limit)
    }
}
