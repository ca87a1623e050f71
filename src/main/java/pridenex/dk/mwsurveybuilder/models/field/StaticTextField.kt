/*
 * Declares a Field subtype with no members of its own.
 */
package pridenex.dk.mwsurveybuilder.models.field

class StaticTextField : Field()
