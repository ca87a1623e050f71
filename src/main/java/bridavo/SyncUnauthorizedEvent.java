/*
 * Posted by Synchronizer on HTTP 401, carrying a message for the user.
 */
package bridavo;

public class SyncUnauthorizedEvent {

    private String description;

    public SyncUnauthorizedEvent(String description) {
        this.description=description;
    }

    public String getDescription() {
        return description;
    }
}
