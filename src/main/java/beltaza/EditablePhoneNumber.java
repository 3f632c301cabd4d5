package beltaza;

/**
 * A phone number that PhoneNumberFormatter edits in place.
 */
public class EditablePhoneNumber implements EditableSequence {
    private final StringBuilder text;

    public EditablePhoneNumber(String number) {
        text = new StringBuilder(number == null ? "" : number);
    }

    @Override
    public EditableSequence replace(int start, int end, CharSequence replacement) {
        text.replace(start, end, replacement.toString());
        return this;
    }

    @Override
    public EditableSequence delete(int start, int end) {
        text.delete(start, end);
        return this;
    }

    @Override
    public EditableSequence insert(int where, CharSequence inserted) {
        text.insert(where, inserted);
        return this;
    }

    @Override
    public Appendable append(CharSequence csq) {
        text.append(csq);
        return this;
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) {
        text.append(csq, start, end);
        return this;
    }

    @Override
    public Appendable append(char c) {
        text.append(c);
        return this;
    }

    @Override
    public void copyTo(int start, int end, char[] dest, int destPos) {
        text.getChars(start, end, dest, destPos);
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.substring(start, end);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
