package beltaza;

import android.text.TextUtils;

/**
 * A postal address of a contact, in the parts of a vCard ADR. The legacy accessor keeps the whole
 * address as one text instead, its address line.
 */
public class Address extends ContactDataItem {
    private String pobox;
    private String extendedAddress;
    private String street;
    private String city;
    private String region;
    private String postcode;
    private String country;
    private String neighborhood;
    private String addressLine;

    public String getPobox() {
        return pobox;
    }

    public void setPobox(final String pobox) {
        this.pobox = pobox;
    }

    public void setPoBox(final String pobox) {
        this.pobox = pobox;
    }

    public String getExtendedAddress() {
        return extendedAddress;
    }

    public void setExtendedAddress(final String extendedAddress) {
        this.extendedAddress = extendedAddress;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(final String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(final String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public void setNeighborhood(final String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setAddressLine(final String addressLine) {
        this.addressLine = addressLine;
    }

    /**
     * Line index of the address text, or null past its last line. Without a text of its own the
     * address is formatted from its parts.
     */
    public String getAddressLine(final int index) {
        final String text = addressLine != null ? addressLine : getFormattedAddress(0);
        final String[] lines = text.split("\n");
        return index < lines.length ? lines[index] : null;
    }

    /**
     * The non-empty parts joined by spaces: from the country down to the PO box when flags ask for
     * Japanese order, from the PO box up to the country otherwise.
     */
    public String getFormattedAddress(final int flags) {
        final String[] parts = {pobox, extendedAddress, street, neighborhood, city, region, postcode, country};
        final boolean reverse = VCardVersion.usesJapaneseFormat(flags);
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            final String part = parts[reverse ? parts.length - 1 - i : i];
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    /**
     * "ADR;WORK:;;1 Main St;Springfield;IL;62701;USA\r\n", the seven parts in vCard order. When a
     * part is not printable ASCII every part is quoted-printable, so a ';' inside a part stays
     * apart from the separators.
     */
    @Override
    public String toVcard() {
        final StringBuilder builder = new StringBuilder("ADR");
        appendType(builder);
        if (getPrimary() != 0) {
            builder.append(";PREF");
        }
        final String[] parts = {pobox, extendedAddress, street, city, region, postcode, country};
        final boolean ascii = QuotedPrintable.areAllPrintableAscii(parts);
        builder.append(ascii ? ":" : ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(';');
            }
            if (parts[i] != null) {
                builder.append(ascii ? parts[i] : QuotedPrintable.encodeQuotedPrintable(parts[i]));
            }
        }
        return builder.append("\r\n").toString();
    }

    @Override
    String value() {
        return getFormattedAddress(0);
    }
}
