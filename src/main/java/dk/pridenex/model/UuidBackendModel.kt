package dk.pridenex.model

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.persistence.RepositoryBackendModel

/**
 * A synced record that also carries a client-side uuid, stored in the UUID column.
 */
abstract class UuidBackendModel : RepositoryBackendModel() {

    @SerializedName("uuid")
    var uuid: String? = null
}
