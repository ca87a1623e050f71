/*
 * Marking one of these backend models dirty stamps the current time and immediately saves it
 * through the repository.
 */
package dk.pridenex.mitforloeb.persistence

import bridavo.BackendModel
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import java.util.Date

abstract class RepositoryBackendModel : BackendModel() {
    override fun makeDirty() {
        setDirtyAt(Date())
        RepositoryFactory.getRepository().save(this)
    }
}
