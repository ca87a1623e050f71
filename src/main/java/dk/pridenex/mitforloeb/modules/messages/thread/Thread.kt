/*
 * Declares an empty class with no members, fields or behaviour.
 */
package dk.pridenex.mitforloeb.modules.messages.thread

class Thread
