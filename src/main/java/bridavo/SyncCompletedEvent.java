/*
 * Posted on EventBus by Synchronizer after a class's server list is merged locally.
 */
package bridavo;

public class SyncCompletedEvent {
    private Class subjectClass;

    public SyncCompletedEvent(Class subjectClass) {
        this.subjectClass=subjectClass;
    }

    public Class getSubjectClass() {
        return subjectClass;
    }
}
