/*
 * Keeps message UUID strings in one lazily created instance, without duplicates and in insertion
 * order. anyPending reports whether any remain.
 */
package dk.pridenex.model;

import java.util.ArrayList;
import java.util.List;

public class PendingVideoUploads {
    private static PendingVideoUploads instance;
    private static List<String> pendingMessageUuids;

    private PendingVideoUploads() {

    }

    public static PendingVideoUploads getInstance() {
        if (instance == null) {
            instance = new PendingVideoUploads();
            // The list is created together with the instance, so it exists only after the first
            // getInstance call.
            pendingMessageUuids = new ArrayList<>();
        }
        return instance;
    }

    public void addMessageToStack(String uuid) {
        if (!pendingMessageUuids.contains(uuid)) {
            pendingMessageUuids.add(uuid);
        }
    }

    public void removeMessageFromStack(String uuid) {
        pendingMessageUuids.remove(uuid);
    }

    public boolean anyPending() {
        return !pendingMessageUuids.isEmpty();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter the stored set.
     */
    public List<String> getMessages() {
        return pendingMessageUuids;
    }

}
