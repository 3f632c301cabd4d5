package beltaza;

import android.util.Base64;

import com.qihoo360.transfer.sdk.core.businesscard.vcard.exception.VCardException;
import com.qihoo360.transfer.sdk.core.businesscard.vcard.exception.VCardInvalidLineException;
import com.qihoo360.transfer.sdk.core.businesscard.vcard.exception.VCardNestedException;
import com.qihoo360.transfer.sdk.core.businesscard.vcard.exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the vCards that Contact.toVCard writes (vCard 2.1, also 3.0 parameters) and gives each
 * card's properties to a ContactTaskQueue.
 */
public class VcardParser {
    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    /**
     * charset null means UTF-8. The first firstIndex cards are skipped, so a restore can resume.
     * A line that is no property, a card inside a card, a card left open, an unknown VERSION and a
     * stream without any card all throw a VCardException; the cards before it are committed.
     */
    public void parse(InputStream is, String charset, ContactTaskQueue queue, int firstIndex)
            throws IOException, VCardException {
        final String cs = charset == null ? "UTF-8" : charset;
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, cs));
        final Contact.VCardProperty property = new Contact.VCardProperty();
        int cards = 0;
        boolean inCard = false;
        try {
            String line;
            while (!cancelled && !queue.isCancelled() && (line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                    if (inCard) {
                        throw new VCardNestedException("vCard inside vCard " + (cards + 1));
                    }
                    inCard = true;
                    if (cards >= firstIndex) {
                        queue.startEntry();
                    }
                } else if (!inCard) {
                    throw new VCardInvalidLineException("line outside a vCard: " + line);
                } else if (line.equalsIgnoreCase("END:VCARD")) {
                    inCard = false;
                    if (cards++ >= firstIndex) {
                        queue.endEntry();
                    }
                } else if (cards >= firstIndex) {
                    readProperty(line, reader, property, cs);
                    queue.addProperty(property);
                }
            }
            if (!cancelled && !queue.isCancelled() && (inCard || cards == 0)) {
                throw new VCardException(inCard ? "vCard not closed" : "no vCard");
            }
        } finally {
            queue.end();
        }
    }

    private void readProperty(String line, BufferedReader reader, Contact.VCardProperty property, String charset)
            throws IOException, VCardException {
        final int colon = line.indexOf(':');
        if (colon <= 0) {
            throw new VCardInvalidLineException("not a property: " + line);
        }
        property.clear();
        final String[] head = line.substring(0, colon).split(";");
        final String name = head[0].trim().toUpperCase();
        property.setName(name);
        String encoding = "";
        String cs = charset;
        // A bare parameter such as CELL is a TYPE; "TYPE=CELL,PREF" holds several values.
        for (int i = 1; i < head.length; i++) {
            final String param = head[i].trim();
            final int eq = param.indexOf('=');
            if (eq < 0) {
                property.addParameter("TYPE", param);
                continue;
            }
            final String key = param.substring(0, eq).toUpperCase();
            final String value = param.substring(eq + 1);
            for (String item : value.split(",")) {
                property.addParameter(key, item);
            }
            if (key.equals("ENCODING")) {
                encoding = value.toUpperCase();
            } else if (key.equals("CHARSET")) {
                cs = value;
            }
        }
        String value = line.substring(colon + 1);
        if (name.equals("VERSION") && !value.trim().equals("2.1") && !value.trim().equals("3.0")) {
            throw new VCardVersionException("vCard version " + value);
        }
        if (encoding.equals("BASE64") || encoding.equals("B")) {
            // Binary data runs on over the following lines up to an empty line or the next property.
            final StringBuilder data = new StringBuilder(value.trim());
            reader.mark(1 << 16);
            String next;
            while ((next = reader.readLine()) != null && next.trim().length() > 0 && next.indexOf(':') < 0) {
                data.append(next.trim());
                reader.mark(1 << 16);
            }
            if (next != null && next.indexOf(':') >= 0) {
                reader.reset();
            }
            property.addValue(data.toString());
            try {
                property.setData(Base64.decode(data.toString(), Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                throw new VCardException("bad BASE64 data in " + name);
            }
            return;
        }
        final boolean quoted = encoding.equals("QUOTED-PRINTABLE");
        if (quoted) {
            // a trailing '=' is a soft line break
            while (value.endsWith("=")) {
                final String next = reader.readLine();
                if (next == null) {
                    break;
                }
                value = value.substring(0, value.length() - 1) + next;
            }
        }
        for (String part : split(value)) {
            property.addValue(quoted ? decodeQuotedPrintable(part, cs) : part);
        }
    }

    /**
     * Splits at each ';' that no backslash escapes: "a;b\;c" gives "a" and "b;c".
     */
    private static List<String> split(String value) {
        final List<String> parts = new ArrayList<String>();
        final StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == ';') {
                part.append(';');
                i++;
            } else if (c == ';') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }

    private static String decodeQuotedPrintable(String text, String charset) throws VCardException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '=') {
                final int high = i + 2 < text.length() ? Character.digit(text.charAt(i + 1), 16) : -1;
                final int low = high >= 0 ? Character.digit(text.charAt(i + 2), 16) : -1;
                if (low < 0) {
                    throw new VCardException("bad quoted-printable text: " + text);
                }
                bytes.write(high * 16 + low);
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        try {
            return new String(bytes.toByteArray(), charset);
        } catch (UnsupportedEncodingException e) {
            throw new VCardException("unknown charset " + charset);
        }
    }
}
