/*
 * Mutable holder for a text, its label and a selection flag, starting with empty strings and
 * unselected.
 */
package beltaza;

public class TextItem {
    public String text;
    public String label;
    public boolean selected;

    public TextItem() {
        text = "";
        label = "";
        selected = false;
    }
}
