/*
 * Editable text contract that can be appended to, read as characters and copied; replace, delete
 * and insert each return an EditableSequence.
 */
package beltaza;

public interface EditableSequence extends Appendable, CharSequence,TextCopier{
	
	public EditableSequence replace(int start, int end, CharSequence text);

	public EditableSequence delete(int start, int end);
	
	public EditableSequence insert(int where, CharSequence text);
}
