/*
 * Checks three rule sets directly on model objects, without driving the UI: symptom status bands,
 * Garvan risk levels and the application form's validators.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.model.EducationFamily
import dk.pridenex.model.Garvan
import dk.pridenex.model.PatientReportedSymptomRegistration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** Symptom bands, Garvan risk levels and application checks. */
@RunWith(RobolectricTestRunner::class)
class JobRulesTest {
    @Test
    fun symptomValueBandsAroundTheTemplateLimits() {
        fun status(v: Int) = PatientReportedSymptomRegistration().apply { lowerLimit = 2; upperLimit = 7; value = v }.statusText()
        // With limits 2 and 7, the value 1 lies below the lower limit (OK). The values 2 and 6 lie
        // from the lower limit up to just below the upper one (Middel). The value 7 reaches the
        // upper limit (Høj).
        assertEquals(listOf("OK", "Middel", "Middel", "Høj"), listOf(1, 2, 6, 7).map(::status))
    }

    @Test
    fun garvanRiskLevelsByPercentage() {
        fun level(f: Double) = Garvan().apply { riskFactorFive = f }.getRiskLevel5()
        // The boundaries sit at 0.05 and 0.10: 0.04 gives level 1, 0.05 and 0.10 give level 2, and
        // 0.11 gives level 3.
        assertEquals(listOf(1, 2, 2, 3), listOf(0.04, 0.05, 0.10, 0.11).map(::level))
    }

    @Test
    fun applicationChecksCprEmailPhoneAndDueDate() {
        val f = EducationFamily()
        assertTrue(f.validateCPR("0101801234"))
        // A dash or a missing digit makes the CPR invalid.
        assertFalse(f.validateCPR("010180-1234") || f.validateCPR("010180123"))
        assertTrue(f.validateEmail("a.b@eksempel.dk"))
        assertFalse(f.validateEmail("a@eksempel"))
        assertTrue(f.validatePhone("12345678"))
        assertFalse(f.validatePhone("+45 1234"))

        f.pregnantCpr = "0101801234"; f.pregnantEmail = "a@eksempel.dk"; f.pregnantPhone = "12345678"
        // A valid CPR, email and phone are not enough while no due date is set.
        assertFalse(f.isPregnantValid)
        f.dueDate = Date()
        assertTrue(f.isPregnantValid)
    }
}
