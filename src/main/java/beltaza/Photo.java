package beltaza;

import android.util.Base64;

/**
 * The picture of a contact, as the image file's bytes.
 */
public class Photo extends ContactDataItem {
    private byte[] photo;

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(final byte[] photo) {
        this.photo = photo;
    }

    public byte[] getData() {
        return photo;
    }

    public void setData(final byte[] data) {
        this.photo = data;
    }

    /**
     * The bytes in Base64 on one line, closed by an empty line as vCard 2.1 ends binary values.
     */
    @Override
    public String toVcard() {
        if (photo == null) {
            return "";
        }
        final boolean png = photo.length > 1 && photo[0] == (byte) 0x89 && photo[1] == 'P';
        final StringBuilder builder = new StringBuilder("PHOTO;ENCODING=BASE64;").append(png ? "PNG" : "JPEG");
        if (getPrimary() != 0) {
            builder.append(";PREF");
        }
        return builder.append(':').append(value()).append("\r\n\r\n").toString();
    }

    @Override
    String value() {
        return photo == null ? null : Base64.encodeToString(photo, Base64.NO_WRAP);
    }
}
