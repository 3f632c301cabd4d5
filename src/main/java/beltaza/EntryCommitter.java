/*
 * Contract for committing contacts one at a time with an integer result each, plus finish and
 * commit-time logging hooks.
 */
package beltaza;

public interface EntryCommitter {
    int commitContact(Contact contact);

    void finish();

    void logCommitTime();
}
