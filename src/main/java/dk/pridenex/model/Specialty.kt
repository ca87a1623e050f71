/*
 * A department item carrying only a title.
 */
package dk.pridenex.model

import dk.pridenex.mitforloeb.modules.patient_group.domain.DepartmentItem

class Specialty(val title: String) : DepartmentItem
