/*
 * Marker interface for entries that can appear in a department list.
 */
package dk.pridenex.mitforloeb.modules.patient_group.domain

interface DepartmentItem
