/*
 * Holds one education course session from the backend, with Gson mapping JSON keys onto the
 * fields, plus the family's reply. getParticipants combines the reply flags pregnant, partner,
 * guest and notGoing into one display label. getRejectionNotes reads the selectable rejection
 * notes from the global data JSON, and getFamily resolves familyId to a locally stored
 * EducationFamily. server_name and url_path supply the names that the BackendModel base class
 * works with.
 */
package dk.pridenex.model;

import bridavo.BackendModel;

import com.google.gson.annotations.SerializedName;

import dk.pridenex.mitforloeb.persistence.json.JSONParser;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationCourseSession extends BackendModel implements Serializable {
    public String getParticipants() {
        // Starts with the not-yet-answered label, which is kept when no rule below matches, for
        // example when all four flags are false.
        String participants = "Ikke svaret endnu";
        // The branches are tried in order. First, exactly one of pregnant and partner without
        // guest; then both together, with guest ignored; then exactly one with guest. notGoing is
        // reached only when neither pregnant nor partner is set, so pregnant together with
        // notGoing still gives the mother-alone label.
        if ((isPregnant() ^ isPartner()) && !isGuest()) {
            if (isPregnant()) {
                participants = "Mor kommer alene";
            } else {
                participants = "Partner kommer alene";
            }
        } else if (isPregnant() && isPartner()) {
            participants = "Mor kommer med partner";
        } else if ((isPregnant() ^ isPartner()) && isGuest()) {
            if (isPregnant()) {
                participants = "Mor kommer med ledsager";
            } else {
                participants = "Partner kommer med ledsager";
            }
        } else if (isNotGoing()) {
            participants = "Deltager ikke";
        }

        return participants;
    }

    public String[] getRejectionNotes() {
        // Returns the strings of education.rejection_notes in array order. When either key is
        // missing, the JSONException is caught and null is returned instead of an empty array.
        JSONObject json = JSONParser.get().getGlobalDataJSON();
        String data[] = null;
        try {
            JSONObject education = json.getJSONObject("education");
            JSONArray notes = education.getJSONArray("rejection_notes");
            data = new String[notes.length()];
            for (int i=0; i<notes.length(); i++) {
                data[i] = notes.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @SerializedName("title")
    private String title;
    @SerializedName("address")
    private String address;
    @SerializedName("time")
    private Date time;
    @SerializedName("instructor_name")
    private String instructorName;
    @SerializedName("notify_at")
    private int notifyAt;
    @SerializedName("article_id")
    private long articleId;
    @SerializedName("course_id")
    private long courseId;
    @SerializedName("cancelled_at")
    private Date cancelledAt;
    @SerializedName("responded_at")
    private Date respondedAt;
    @SerializedName("family_id")
    private long familyId;
    /**
     * The four reply flags start false. getParticipants derives the participant label from them.
     */
    @SerializedName("pregnant")
    private boolean pregnant = false;
    @SerializedName("partner")
    private boolean partner = false;
    @SerializedName("guest")
    private boolean guest = false;
    @SerializedName("not_going")
    private boolean notGoing = false;
    @SerializedName("rejection_note")
    private String rejectionNote;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public int getNotifyAt() {
        return notifyAt;
    }

    public void setNotifyAt(int notifyAt) {
        this.notifyAt = notifyAt;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public long getCourseId() {
        return courseId;
    }

    /**
     * Both setCourseId overloads widen into the long field. An int argument selects this one, and
     * a long argument selects the one further down.
     */
    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public Date getCancelledAt() {
        return cancelledAt;
    }

    public void setCancelledAt(Date cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    public Date getRespondedAt() {
        return respondedAt;
    }

    public void setRespondedAt(Date respondedAt) {
        this.respondedAt = respondedAt;
    }

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public EducationFamily getFamily() {
        EducationFamily family;
        try {
            // Queries stored EducationFamily rows whose server_id equals familyId and takes the
            // first. An empty result makes get(0) throw IndexOutOfBoundsException, which becomes a
            // null return.
            family = EducationFamily.find(EducationFamily.class, "server_id = ?", Long.toString(this.familyId)).get(0);
        } catch (IndexOutOfBoundsException iob) {
            family = null;
        }
        return family;
    }

    @Override
    public String server_name() {
        // Overrides a BackendModel hook with the fixed resource name of this model.
        return "education_course_session";
    }

    public void setCourseId(long courseId) { this.courseId = courseId; }

    public boolean isPregnant() {
        return pregnant;
    }

    public void setPregnant(boolean pregnant) {
        this.pregnant = pregnant;
    }

    public boolean isPartner() {
        return partner;
    }

    public void setPartner(boolean partner) {
        this.partner = partner;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isNotGoing() {
        return notGoing;
    }

    public void setNotGoing(boolean notGoing) {
        this.notGoing = notGoing;
    }

    public String getRejectionNote() {
        return rejectionNote;
    }

    public void setRejectionNote(String rejectionNote) {
        this.rejectionNote = rejectionNote;
    }

    @Override
    public String url_path() {
        return "v7/education_course_sessions";
    }
}
