/*
 * Holds a replaceable IRepository. setRepository installs one; until then, getRepository hands out
 * a new Repository on each call.
 */
package dk.pridenex.mitforloeb.persistence.repository

class RepositoryFactory {
    companion object {
        private var instance: IRepository? = null

        fun getRepository(): IRepository {
            return instance ?: Repository()
        }

        fun setRepository(value: IRepository) {
            instance = value
        }
    }
}
