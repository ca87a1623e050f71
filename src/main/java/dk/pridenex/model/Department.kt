/*
 * Holds only a department title, fixed at construction.
 */
package dk.pridenex.model

class Department(val title: String)
