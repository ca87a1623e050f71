/*
 * Posted on EventBus by Synchronizer after each failed request for a class.
 */
package bridavo;

public class SyncFailedEvent {
    private Class subjectClass;

    public SyncFailedEvent(Class subjectClass) {
        this.subjectClass=subjectClass;
    }

    public Class getSubjectClass() {
        return subjectClass;
    }
}
