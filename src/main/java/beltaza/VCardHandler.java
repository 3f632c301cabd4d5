/*
 * Callback contract for parsed vCard content, with paired start and end calls for records and
 * properties and add calls for field values.
 */
package beltaza;

import java.util.List;

public interface VCardHandler {
    void addAddress(String address);

    void addEmail(String email);

    void addName(String name);

    void addNote(String note);

    void addPhones(List<String> phones);

    void endEntry();

    void endProperty();

    void endRecord();

    void flush();

    void startProperty();

    void startRecord();
}
