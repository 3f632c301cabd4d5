package beltaza;

/**
 * An instant-messaging account of a contact. The protocol is kept as the decimal text of the
 * provider's PROTOCOL value, "-1" standing for a custom protocol named by customProtocol.
 */
public class Im extends ContactDataItem {
    /**
     * vCard property names of the protocols 0 (AIM) to 7 (Jabber); Contact.parseProperty maps them
     * back.
     */
    private static final String[] PROTOCOLS = {"X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
            "X-GOOGLE-TALK", "X-ICQ", "X-JABBER"};

    private String data;
    private String protocol;
    private String customProtocol;
    private String auxData;

    public String getData() {
        return data;
    }

    public void setData(final String data) {
        this.data = data;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    public String getCustomProtocol() {
        return customProtocol;
    }

    public void setCustomProtocol(final String customProtocol) {
        this.customProtocol = customProtocol;
    }

    public String getAuxData() {
        return auxData;
    }

    public void setAuxData(final String auxData) {
        this.auxData = auxData;
    }

    /**
     * A known protocol gives its own property, e.g. "X-QQ;HOME:12345\r\n"; any other is written as
     * X-IM with the custom protocol name as a bare parameter.
     */
    @Override
    public String toVcard() {
        final int index = CommonUtils.parseIntSafe(protocol);
        final StringBuilder builder = new StringBuilder();
        if (index >= 0 && index < PROTOCOLS.length) {
            builder.append(PROTOCOLS[index]);
        } else {
            builder.append("X-IM");
            if (customProtocol != null && customProtocol.length() > 0) {
                builder.append(';').append(customProtocol);
            }
        }
        appendType(builder);
        return line(builder, data);
    }

    @Override
    String value() {
        return protocol + ":" + data;
    }
}
