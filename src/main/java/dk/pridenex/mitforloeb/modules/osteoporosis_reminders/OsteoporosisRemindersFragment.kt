/*
 * Declares OsteoporosisRemindersFragment as a plain class with no members and no supertype.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis_reminders

class OsteoporosisRemindersFragment
