package beltaza;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Contact from each vCard that VcardParser reads and hands it to the enqueued committers,
 * in the order they were enqueued. After cancel() no further contact is committed.
 */
public class ContactTaskQueue {
    private final int flags;
    private final List<EntryCommitter> committers = new ArrayList<EntryCommitter>();
    private Contact contact;
    private volatile boolean cancelled = false;

    /**
     * flags are the vCard type flags given to each Contact, e.g. 0xC0000008.
     */
    public ContactTaskQueue(int flags) {
        this.flags = flags;
    }

    public void enqueue(EntryCommitter committer) {
        committers.add(committer);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void startEntry() {
        contact = new Contact(flags, null, null);
    }

    void addProperty(Contact.VCardProperty property) {
        if (contact != null) {
            contact.parseProperty(property);
        }
    }

    void endEntry() {
        if (contact != null && !cancelled) {
            contact.ensureDisplayName();
            for (EntryCommitter committer : committers) {
                committer.commitContact(contact);
            }
        }
        contact = null;
    }

    void end() {
        for (EntryCommitter committer : committers) {
            committer.finish();
            committer.logCommitTime();
        }
    }
}
