/*
 * Contract with a single method, getConnectionTo, which returns a string.
 */
package dk.pridenex.mitforloeb.interfaces

interface IPatientResponsibleDoctor {
    fun getConnectionTo(): String
}
