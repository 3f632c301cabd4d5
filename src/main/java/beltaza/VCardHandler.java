package beltaza;

import java.util.List;

/**
 * Receives vCard fields; start and end calls bracket each record and property.
 */
public interface VCardHandler {
    void addAddress(String str);

    void addEmail(String str);

    void addName(String str);

    void addNote(String str);

    void addPhones(List<String> phones);

    void endEntry();

    void endProperty();

    void endRecord();

    void flush();

    void startProperty();

    void startRecord();
}
