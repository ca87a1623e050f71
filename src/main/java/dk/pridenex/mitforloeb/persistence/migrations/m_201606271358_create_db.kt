/*
 * Builds the starting schema with one up() that passes 25 CREATE TABLE statements, written in
 * SQLite syntax, to the inherited execute(), one table per call. Every table gets an ID INTEGER
 * PRIMARY KEY AUTOINCREMENT. All tables except USER, ATTACHMENT and PATIENT_GROUP end with a
 * nullable DIRTY_AT integer and a SERVER_ID integer. No statement uses IF NOT EXISTS, so up()
 * expects a database that has none of these tables yet. The later migrations in this package alter
 * several of these tables and assume they already exist.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

/**
 * Extends Migration to get execute() and implements IMigration through the up() override; all
 * behaviour lives in up().
 */
class m_201606271358_create_db : Migration(), IMigration {

    /**
     * No column declares REFERENCES or FOREIGN KEY, so these statements can run in any order. Link
     * columns such as EPISODE_ID, COURSE_ID or ARTICLE_ID are plain INTEGER columns that the
     * database never checks.
     */
    override fun up() {

        // With AUTOINCREMENT, SQLite never reuses the ID of a deleted row; after rows 1 to 3 are
        // inserted and row 3 is deleted, the next insert gets 4, not 3. USER has no DIRTY_AT or
        // SERVER_ID, and a later migration adds CURRENT_PATIENT_GROUP beside the _CODE and _TITLE
        // columns.
        this.execute("CREATE TABLE USER ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CPR TEXT, "+
                "CURRENT_CPR TEXT, "+
                "CURRENT_PATIENT INTEGER, "+
                "CURRENT_PATIENT_GROUP_CODE TEXT, "+
                "CURRENT_PATIENT_GROUP_TITLE TEXT, "+
                "GCM_TOKEN TEXT, "+
                "SESSION_KEY TEXT, " +
                "HAS_COURSE INTEGER, "+
                "IS_LOGGED_IN INTEGER, "+
                "MUST_CHANGE_PASSWORD INTEGER, "+
                "REMEMBER_ME INTEGER );")

        // From API_URL onward, each fragment starts with its own comma instead of ending with one,
        // so a column added here needs a leading ", " to keep the joined SQL valid. INTEGER NULL
        // only restates that the column may hold NULL, which SQLite already allows.
        this.execute("CREATE TABLE APPOINTMENT ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ACTIVITY TEXT, "+
                "API_URL TEXT"+
                 ", COLOR TEXT"+
                 ", CONFIRMATION_AT INTEGER NULL"+
                 ", CPR TEXT"+
                 ", MEETING_PLACE TEXT"+
                 ", MEETING_PLACE2 TEXT"+
                 ", PATHWAY_NAME TEXT"+
                 ", PERFORMING_STAFF TEXT"+
                 ", STATUS TEXT"+
                 ", TITLE TEXT"+
                 ", SHOW_ONLY_DATE INTEGER"+
                 ", DIRTY_AT INTEGER NULL"+
                 ", SERVER_ID INTEGER"+ " );")

        // FRAGMENT, IMAGE_BITMAP and IMAGE_URI are declared with no type, so SQLite gives them no
        // affinity and keeps each value in the storage class it was written with. A later
        // migration appends REQUESTVIDEOCAPTURE to this table.
        this.execute("CREATE TABLE ATTACHMENT ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "APPTAG TEXT, " +
                "FRAGMENT , " +
                "IMAGE BLOB, " +
                "IMAGE_BITMAP , " +
                "IMAGE_PATH TEXT, " +
                "IMAGE_URI , " +
                "PHOTO_FILE_NAME TEXT, " +
                "PERMISSIONREQUESTWRITE INTEGER, " +
                "REQUESTCAMERA INTEGER, " +
                "SELECTFILE INTEGER );")

        // DIASTOLIC, PULSE and SYSTOLIC are FLOAT, which SQLite treats as REAL affinity, so a
        // reading written as 120 comes back as 120.0. SIGNED_AT is missing here; a later migration
        // appends it.
        this.execute("CREATE TABLE BLOOD_PRESSURE_MEASUREMENT ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "MEASURED_AT INTEGER NULL, " +
                "NOTE TEXT, " +
                "DIASTOLIC FLOAT, " +
                "PULSE FLOAT, " +
                "SYSTOLIC FLOAT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER );")

        // PATIENT_GROUP_ID is TEXT here, as in CONTACT_REQUEST, INFORMED_CONSENT, MESSAGE,
        // PATIENT_RELATION and VIDEO_CONFERENCE. Under TEXT affinity, the number 42 is stored as
        // the text '42'.
        this.execute("CREATE TABLE BULLETIN_BOARD ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CONTENT TEXT, " +
                "CPR TEXT, " +
                "NAME_OF_USER TEXT, " +
                "PATIENT_GROUP_CODE TEXT, " +
                "PATIENT_GROUP_ID TEXT, " +
                "UPDATED_AT INTEGER NULL, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER );")

        // SENT_AT, ANSWERED_AT and DELETED_AT are nullable INTEGER columns with no default, so
        // each one reads NULL until a row writes it.
        this.execute("CREATE TABLE CONTACT_REQUEST ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "ANSWERED_AT INTEGER NULL, " +
                "API_URL TEXT, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "PATIENT_GROUP_CODE TEXT, " +
                "PATIENT_GROUP_ID TEXT, " +
                "SENT_AT INTEGER NULL, " +
                "STATUS TEXT, " +
                "TELEPHONE TEXT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER );")

        // PATIENT_GROUP_ID is INTEGER here, as in EDUCATION_FAMILY and HANDED_ARTICLE, so a
        // written text such as '42' is stored as the integer 42.
        this.execute("CREATE TABLE EDUCATION_COURSE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CPR TEXT, " +
                "DESCRIPTION TEXT, " +
                "DISCLAIMER TEXT, " +
                "TEAM_NAME TEXT, " +
                "TITLE TEXT, " +
                "PATIENT_GROUP_ID INTEGER, " +
                "API_URL TEXT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // ARTICLE_ID, COURSE_ID and FAMILY_ID are unchecked INTEGER columns. NOTIFY_AT has no NULL
        // keyword, which changes nothing, because SQLite columns accept NULL unless declared NOT
        // NULL.
        this.execute("CREATE TABLE EDUCATION_COURSE_SESSION ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "ADDRESS TEXT, " +
                "CANCELLED_AT INTEGER NULL, " +
                "INSTRUCTOR_NAME TEXT, " +
                "REJECTION_NOTE TEXT, " +
                "RESPONDED_AT INTEGER NULL, " +
                "TIME INTEGER NULL, " +
                "TITLE TEXT, " +
                "ARTICLE_ID INTEGER, " +
                "COURSE_ID INTEGER, " +
                "FAMILY_ID INTEGER, " +
                "GUEST INTEGER, " +
                "NOT_GOING INTEGER, " +
                "NOTIFY_AT INTEGER, " +
                "PARTNER INTEGER, " +
                "PREGNANT INTEGER, " +
                "API_URL TEXT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // Has the CPR, DESCRIPTION, DISCLAIMER and TITLE columns of EDUCATION_COURSE, but no
        // TEAM_NAME or PATIENT_GROUP_ID.
        this.execute("CREATE TABLE EDUCATION_COURSE_TEMPLATE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CPR TEXT, " +
                "DESCRIPTION TEXT, " +
                "DISCLAIMER TEXT, " +
                "TITLE TEXT, " +
                "API_URL TEXT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // Has 25 columns including ID; MATCHER is declared with no type and so has no affinity.
        // Partner and pregnant data sit in parallel _CPR, _EMAIL and _PHONE columns, with one
        // INTEGER consent column for each.
        this.execute("CREATE TABLE EDUCATION_FAMILY ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CPRPATTERN TEXT, " +
                "EMAILPATTERN TEXT, " +
                "PHONEPATTERN TEXT, " +
                "CANCELLED_AT INTEGER NULL, " +
                "CAUSE_OF_CANCELLETATION TEXT, " +
                "COMMENT TEXT, " +
                "COURSE_ID INTEGER, " +
                "COURSE_TEMPLATE_ID INTEGER, " +
                "CPR TEXT, " +
                "CREATED_AT INTEGER NULL, " +
                "DUE_DATE INTEGER NULL, " +
                "MATCHER , " +
                "PARTNER_CPR TEXT, " +
                "PARTNER_EMAIL TEXT, " +
                "PARTNER_PHONE TEXT, " +
                "PATIENT_GROUP_ID INTEGER, " +
                "PREGNANT_CPR TEXT, " +
                "PREGNANT_EMAIL TEXT, " +
                "PREGNANT_PHONE TEXT, " +
                "IS_PARTNER_CONSENT INTEGER, " +
                "IS_PREGNANT_CONSENT INTEGER, " +
                "API_URL TEXT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // LOCATION and WARNING each have an _OTHER TEXT companion. HAE_SEVERITY and HAE_TREATMENT
        // carry an EPISODE_ID, but no constraint ties it to an ID here, so deleting an episode row
        // leaves their rows untouched.
        this.execute("CREATE TABLE HAE_EPISODE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "LOCATION TEXT, " +
                "LOCATION_OTHER TEXT, " +
                "MEDICAL_CONTACT TEXT, " +
                "OCCURRED_AT INTEGER NULL, " +
                "TRIGGER TEXT, " +
                "WARNING TEXT, " +
                "WARNING_OTHER TEXT, " +
                "HOURS_ABSENCE INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // VALUE is a single INTEGER with no range set in the schema; CHANGED_AT and DELETED_AT
        // start as NULL.
        this.execute("CREATE TABLE HAE_SEVERITY ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CHANGED_AT INTEGER NULL, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "VALUE INTEGER, " +
                "EPISODE_ID INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // DOSAGE has a DOSAGE_OTHER companion, like the _OTHER columns in HAE_EPISODE. The dosage
        // and medication fields are all TEXT, so the database does no numeric checks on them.
        this.execute("CREATE TABLE HAE_TREATMENT ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "ADVERSE_EFFECT TEXT, " +
                "BATCH_ID TEXT, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "DOSAGE TEXT, " +
                "DOSAGE_OTHER TEXT, " +
                "MEDICATION TEXT, " +
                "TREATED_AT INTEGER NULL, " +
                "TREATMENT_IMPACT TEXT, " +
                "TREATMENT_TYPE TEXT, " +
                "EPISODE_ID INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // Stores ARTICLE_TITLE next to ARTICLE_ID and PATIENT_GROUP_CODE next to an INTEGER
        // PATIENT_GROUP_ID, so one row already holds both forms.
        this.execute("CREATE TABLE HANDED_ARTICLE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "ARTICLE_TITLE TEXT, " +
                "CPR TEXT, " +
                "HANDED_AT INTEGER NULL, " +
                "HANDED_BY TEXT, " +
                "PATIENT_GROUP_CODE TEXT, " +
                "ARTICLE_ID INTEGER, " +
                "PATIENT_GROUP_ID INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // GIVEN has no default, so a row inserted without it holds NULL rather than 0.
        this.execute("CREATE TABLE INFORMED_CONSENT ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "DESCRIPTION TEXT, " +
                "PATIENT_GROUP_CODE TEXT, " +
                "PATIENT_GROUP_ID TEXT, " +
                "TITLE TEXT, " +
                "GIVEN INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // ARTICLE_ID and INFORMED_CONCENT_ID are unchecked INTEGER columns, and READ_AT stays NULL
        // until it is written.
        this.execute("CREATE TABLE MANDATORY_ARTICLE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "CPR TEXT, " +
                "READ_AT INTEGER NULL, " +
                "TITLE TEXT, " +
                "ARTICLE_ID INTEGER, " +
                "INFORMED_CONCENT_ID INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // PASSPORT_NUMBER has INTEGER affinity, so a written text such as '123' is stored as the
        // integer 123.
        this.execute("CREATE TABLE MEDICINE_TRAVEL_PASSPORT ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "CONTENT TEXT, " +
                "CPR TEXT, " +
                "DEPARTMENT TEXT, " +
                "EXPIRED_AT INTEGER NULL, " +
                "ISSUED_AT INTEGER NULL, " +
                "ISSUED_BY TEXT, " +
                "PASSPORT_NUMBER INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // Starts with 17 columns. Later migrations append VIDEO_FILE_PATH, VIDEO_UPLOAD_PROGRESS,
        // HAS_VIDEO, THREAD_UUID, UUID, STATE and SHARED_WITH, so code that reads MESSAGE must
        // match the schema after all of them have run.
        this.execute("CREATE TABLE MESSAGE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CONTENT TEXT, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "IMAGE_URL TEXT, " +
                "NAME_OF_USER TEXT, " +
                "PATIENT_GROUP_CODE TEXT, " +
                "PATIENT_GROUP_ID TEXT, " +
                "READ_AT INTEGER NULL, " +
                "SENT_AT INTEGER NULL, " +
                "SUBJECT TEXT, " +
                "FROM_PATIENT INTEGER, " +
                "MESSAGE_ATTACHMENT_ID INTEGER, " +
                "IS_DRAFT INTEGER, " +
                "API_URL TEXT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // ATTACHMENT_ID is an unchecked INTEGER that sits beside a separate HAS_ATTACHMENT
        // INTEGER. A later migration adds an IMAGE BLOB column here.
        this.execute("CREATE TABLE NOTE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "CONTENT TEXT, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "TITLE TEXT, " +
                "WRITTEN_AT INTEGER NULL, " +
                "ATTACHMENT_ID INTEGER, " +
                "HAS_ATTACHMENT INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // Repeats the USER columns CPR, GCM_TOKEN, SESSION_KEY, HAS_COURSE, MUST_CHANGE_PASSWORD
        // and REMEMBER_ME. The two tables are not linked, so the database keeps none of these
        // values in step between them.
        this.execute("CREATE TABLE PATIENT ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "APP_CONSENT_GIVEN_AT INTEGER NULL, " +
                "CPR TEXT, " +
                "CURRENT_DEPARTMENT_TITLE TEXT, " +
                "CURRENT_HOSPITAL_TITLE TEXT, " +
                "FIRST_NAME TEXT, " +
                "GCM_TOKEN TEXT, " +
                "LAST_NAME TEXT, " +
                "NAME TEXT, " +
                "SESSION_KEY TEXT, " +
                "CURRENT_DEPARTMENT_INDEX INTEGER, " +
                "CURRENT_HOSPITAL_INDEX INTEGER, " +
                "HAS_COURSE INTEGER, " +
                "IS_CURRENT_HOSPITAL_MUNICIPALITY INTEGER, " +
                "MUST_CHANGE_PASSWORD INTEGER, " +
                "NEED_CONSENT INTEGER, " +
                "NEEDS_APP_CONSENT INTEGER, " +
                "REMEMBER_ME INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // Has no DIRTY_AT or SERVER_ID. The *_JSON columns, and the later
        // COLLABORATING_PATIENT_GROUPS, are plain TEXT, so the database does not check that their
        // content parses.
        this.execute("CREATE TABLE PATIENT_GROUP ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "ADDRESSES_JSON TEXT, " +
                "API_URL TEXT, " +
                "CODE TEXT, " +
                "DEPARTMENT TEXT, " +
                "EMAILS_JSON TEXT, " +
                "EMPLOYEES_JSON TEXT, " +
                "HOSPITAL TEXT, " +
                "LOGO_URL TEXT, " +
                "MENU_JSON TEXT, " +
                "NAME TEXT, " +
                "TELEPHONE_NUMBERS_JSON TEXT, " +
                "MY_ACCOUNT_ENABLED INTEGER, " +
                "SHOW_CONTACT_REQUESTS INTEGER ); ")

        // STARTED_AT and ENDED_AT are both nullable INTEGER columns, and nothing in the schema
        // requires ENDED_AT to come after STARTED_AT.
        this.execute("CREATE TABLE PATIENT_RELATION ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "CPR TEXT, " +
                "ENDED_AT INTEGER NULL, " +
                "PATIENT_GROUP_CODE TEXT, " +
                "PATIENT_GROUP_ID TEXT, " +
                "PATIENT_GROUP_NAME TEXT, " +
                "STARTED_AT INTEGER NULL, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // Has SIGNED_AT from the start, while SYMPTOM and BLOOD_PRESSURE_MEASUREMENT get it from
        // later migrations. BLOOD_SUGAR_MEASUREMENT repeats these eleven columns in the same order
        // and adds PRANDIAL.
        this.execute("CREATE TABLE SINGLE_VALUE_DATA ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "MEASURE TEXT, " +
                "MEASURED_AT INTEGER NULL, " +
                "NOTE TEXT, " +
                "SIGNED_AT INTEGER NULL, " +
                "VALUE FLOAT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // INTENSITY is an INTEGER with no range set in the schema, and CODE is free TEXT.
        this.execute("CREATE TABLE SYMPTOM ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "CODE TEXT, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "MEASURED_AT INTEGER NULL, " +
                "NOTE TEXT, " +
                "INTENSITY INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER ); ")

        // SCHEDULED_AT is the only time column here besides DIRTY_AT, and CONFERENCE_URL is plain
        // TEXT.
        this.execute("CREATE TABLE VIDEO_CONFERENCE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CONFERENCE_URL TEXT, " +
                "CPR TEXT, " +
                "PATIENT_GROUP_CODE TEXT, " +
                "PATIENT_GROUP_ID TEXT, " +
                "SCHEDULED_AT INTEGER NULL, " +
                "TITLE TEXT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER );")


    }
}
