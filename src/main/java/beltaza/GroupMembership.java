package beltaza;

/**
 * A contact's membership in a group. The newer accessor reads the group's row id, the legacy one
 * its group id; the X-GROUP line carries whichever is set, and the restore maps it to the local
 * group through its group id.
 */
public class GroupMembership extends ContactDataItem {
    private Long groupId;
    private Long groupRowId;
    private long contactId;
    private long personId;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(final long groupId) {
        this.groupId = groupId;
    }

    public void setGroupRowId(final long groupRowId) {
        this.groupRowId = groupRowId;
    }

    public void setContactId(final long contactId) {
        this.contactId = contactId;
    }

    public void setPersonId(final long personId) {
        this.personId = personId;
    }

    /**
     * "X-GROUP:3\r\n", or "" when neither id is known.
     */
    public String toVcardLine() {
        final Long id = groupRowId != null ? groupRowId : groupId;
        return id == null ? "" : "X-GROUP:" + id + "\r\n";
    }

    @Override
    String value() {
        return String.valueOf(groupRowId != null ? groupRowId : groupId);
    }
}
