/*
 * Declares IRelative, an interface with no members.
 */
package dk.pridenex.model

interface IRelative
