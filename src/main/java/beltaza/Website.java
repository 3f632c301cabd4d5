package beltaza;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * A web address of a contact.
 */
public class Website extends ContactDataItem {
    /**
     * vCard URL parameters of each Website.TYPE_* value from HOMEPAGE (1) to FTP (6).
     */
    private static final String[] TYPES = {null, "HOMEPAGE", "BLOG", "PROFILE", "HOME", "WORK", "FTP"};

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public String toVcard() {
        final StringBuilder builder = new StringBuilder("URL");
        if (getType() > 0 && getType() < TYPES.length) {
            builder.append(';').append(TYPES[getType()]);
        } else if (getType() == CommonDataKinds.Website.TYPE_CUSTOM) {
            appendCustom(builder, getLabel());
        }
        return line(builder, url);
    }

    @Override
    String value() {
        return url;
    }
}
