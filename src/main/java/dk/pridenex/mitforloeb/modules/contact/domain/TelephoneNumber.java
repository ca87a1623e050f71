/*
 * Holds a titled phone number. The number is fixed at construction, and the description stays null
 * until set.
 */
package dk.pridenex.mitforloeb.modules.contact.domain;

public class TelephoneNumber {
    private String title;
    private String phonenumber;
    private String description;

    public TelephoneNumber(String title, String number) {
        this.title = title;
        this.phonenumber = number;
    }

    public String getTitle() {
        return title;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
