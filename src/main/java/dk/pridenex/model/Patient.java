/*
 * Maps one patient record from the server's JSON through the SerializedName keys and exposes it
 * read-only. server_name and url_path give the record name and endpoint path that the BackendModel
 * base asks for.
 */
package dk.pridenex.model;

import bridavo.BackendModel;

import com.google.gson.annotations.SerializedName;

/**
 * The patient behind a cpr, synced from the server.
 */
public class Patient extends BackendModel {

    @SerializedName("cpr")
    private String cpr;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("gender")
    private int gender;
    @SerializedName("age")
    private int age;

    public String getCpr() {
        return cpr;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * A missing part shows as the text null, e.g. a null first name gives null, a space, then the
     * last name.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public boolean isFifteenOrOlder() {
        // Ages 15 and up count, so 15 gives true and 14 gives false. An age missing from the JSON
        // stays 0 and gives false.
        return age >= 15;
    }

    @Override
    public String server_name() {
        return "patient";
    }

    @Override
    public String url_path() {
        return "v16/patients";
    }
}
