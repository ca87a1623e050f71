/*
 * Lists the schema migrations of the persistence layer as an ordered map from a string of digits
 * to an IMigration instance. toMap builds the map with linkedMapOf, so iteration follows the order
 * in which the pairs are written, not the numeric or alphabetical order of the keys. Values mix
 * m_-prefixed names with descriptive class names such as CreateUrinstix or RemoveButtonsTables,
 * and all of them are stored the same way as IMigration values. What is done with each key and
 * migration is up to the caller of toMap.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration

/**
 * Has no fields or constructor arguments, so every instance returns the same keys in the same
 * order.
 */
class Migrations {
    /**
     * Returns LinkedHashMap rather than Map, which exposes the insertion-order guarantee to
     * callers. Each call evaluates every value expression again, so each call yields a new map
     * holding new migration objects. A caller that adds, removes or reorders entries in the result
     * therefore does not affect what later calls return.
     */
    fun toMap(): LinkedHashMap<String, IMigration> {
        // The written order is the order the caller sees, even where it differs from key order:
        // 201611080921 sorts before 201628091428 (the fifth character is 1 against 2), yet it is
        // listed after it. Likewise, 202001251440 comes after 202003260732. If a key were written
        // twice, the later value would replace the earlier one but keep the first position,
        // because LinkedHashMap keeps the original insertion slot when a key is put again.
        // Appending a pair places it last in iteration order.
        return linkedMapOf(
            "201606271358" to m_201606271358_create_db(),
            "201606280937" to m_201606280937_add_curr_pg_to_user(),
            "201608031423" to m_201608031423_add_video_attributes(),
            "201608031444" to m_201608031444_add_stuff_cause_sugar_ignore_doesnt_work(),
            "201609201126" to m_201609201126_add_threaduuid_to_messages(),
            "201609201557" to m_201609201557_add_uuid_to_message(),
            "201621091100" to m_201621091100_add_state_to_msg(),
            "201627091008" to m_201627091008_create_prom(),
            "201628091250" to m_201628091250_rename_prom_to_response(),
            "201628091428" to m_201628091428_add_completed_at_to_response(),
            "201611080921" to m_201611080921_alter_response_table(),
            "201611171500" to m_201611171500_add_pg_to_questionnaire(),
            "201611281012" to m_201611281012_add_signed_at_to_symptom(),
            "201611281017" to m_201611281017_add_signed_at_to_blood_pressure(),
            "201612071641" to m_201612071641_add_image_to_note(),
            "201612131338" to m_201612131338_create_blood_sugar_table(),
            "201612201135" to m_201612201135_create_nutrition_scheme_table(),
            "201701191051" to m_201701191051_add_collaborating_to_patientgroups(),
            "201701191054" to m_201701191054_add_shared_with_to_messages(),
            "201701191333" to m_201701191333_add_qualified_name_to_patient_groups(),
            "201701201302" to m_201701201302_create_private_appointments_table(),
            "201701241538" to m_201701241538_create_estimated_delivery_date(),
            "201701301126" to m_201701301126_create_dxa_table(),
            "201701301422" to m_201701301422_create_garvan_table(),
            "201702201033" to m_201702201033_add_pg_id_to_course_templates(),
            "201703091140" to m_201703091140_create_self_initiated_questionnaires(),
            "201703091143" to m_201703091143_create_self_initiated_questionnaire_templates(),
            "201703101344" to m_201703101344_add_deleted_at_to_self_initiated_questionnaires(),
            "201723031153" to m_201703231153_create_health_module(),
            "201705081345" to m_201705081345_add_pgi_to_estimated_date_of_delivery(),
            "201705081537" to m_201705081537_create_research_consent(),
            "201704191455" to m_201704191455_create_reminders(),
            "201705150950" to m_201705150950_add_shared_to_selfinitiated_questionnaires(),
            "201705191310" to m_201705191310_add_age_gender_to_patient(),
            "201706061428" to m_201706061428_create_audio_recordings(),
            "201720061158" to m_201706201158_create_audio_sessions(),
            "201707041430" to m_201707041430_add_clinician_duration_to_audio_sessions(),
            "201707261000" to m_201707261000_add_patient_group_id_to_medicine_passports(),
            "201708100911" to m_201708100911_add_downloaded_flag_to_note_and_message(),
            "201710091339" to m_201710091339_create_bttn_tables(),
            "201710211852" to m_201710211852_add_title_to_questionnaires(),
            "201710301334" to m_201710301334_create_psych_tables(),
            "201805241333" to m_201805241333_add_confirmation_params_to_questionnaires(),
            "201808270849" to m_201808270849_add_video_params_to_appointments(),
            "201808271105" to m_201808271105_create_video_meetings(),
            "201809271008" to m_201809271008_add_params_to_selfinitiated_questionnares(),
            "201809281151" to m_201809281151_add_confirmation_text_to_selfinitiated_questionnaire_templates(),
            "201810080825" to m_201810080825_create_diabetes_card(),
            "201810091135" to m_201810091135_add_pdf_to_diabetes_card(),
            "201811081258" to m_201811081258_add_relative_name_to_all(),
            "201811230927" to CreateRelativeInvitations(),
            "201811230928" to CreateRelativeRelations(),
            "201811261113" to CreateMotivationMessages(),
            "201901211151" to CreateUrinstix(),
            "201903191100" to AddCustodyToRelativeRelations(),
            "201903191130" to AddRelativeNameToMedicinePassport(),
            "201903191440" to AddPGIDToUser(),
            "201904080950" to CreatePatientResponsibleDoctorMessages(),
            "201904081410" to CreatePatientResponsibleDoctors(),
            "201906061452" to CreatePeakflowSchemes(),
            "201906260940" to AddFilledByUserToMyData(),
            "201907191023" to m_201907191023_UpdateMedicinePassport(),
            "201909251425" to CreatePatientReportedSymptomTemplates(),
            "201909251426" to CreatePatientReportedSymptomRegistrations(),
            "201909251427" to CreatePatientReportedSymptomEvents(),
            "201909251428" to CreatePatientReportedSymptomNotes(),
            "201909251429" to CreatePatientReportedSymptomNotifications(),
            "201912191434" to AddTestPatientToUser(),
            "202001280932" to AddEnabledModulesToRelativeInvitations(),
            "202001280933" to AddEnabledModulesToRelativeRelations(),
            "202002170855" to CreateRelativeVideoMeeting(),
            "202003070826" to AddModulesJsonToPatientGroup(),
            "202003090848" to AddPexipMeetingIdToAppointments(),
            "202003120948" to AddPatientGroupIdToRelativeVideoMeetings(),
            "202003131249" to CreateVideoMeetingInvitations(),
            "202003241405" to AddNameToVideoMeetings(),
            "202003260732" to AddPexipMeetingIdToPrivateAppointments(),
            "202001251440" to m_202001251440_add_survey_questionnaire_values_to_questionnaire(),
            "202027020937" to m_202027020937_add_type_and_questionnaire_template_id_to_self_initiated_questionnaire_template(),
            "202003181135" to AddStartedAtToQuestionnaires(),
            "202003101320" to m_202003101320_create_relative_notifcation(),
            "202003230952" to AddCreatedAtToRelativeNotifications(),
            "202002031422" to CreateVideoTestRuns(),
            "202003041307" to AddPhoneToVideoMeeting(),
            "202005111457" to AddHasPdfToHandedArticles(),
            "202008271109" to CreateExercisePrograms(),
            "202008191507" to AddUuidToQuestionnaire(),
            "202009180902" to CreateWearablesDevices(),
            "202009181337" to CreateWearablesMeasurements(),
            "202009240828" to AddCancelledAtToQuestionnaire(),
            "202009171316" to m_202009171316_add_uuid_to_my_data(),
            "202012030956" to ClearQuestionnaires(),
            "202101040940" to RemoveButtonsTables(),
            "202102091400" to CreateDecisionHelpers(),
            "202102031121" to m_202102031121_add_position_to_handed_article(),
            "202103082143" to CreateCalpro(),
            "202106171255" to AddPrimaryDepartmentToPatientGroup()
        )
    }
}
