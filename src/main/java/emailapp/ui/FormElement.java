package emailapp.ui;

/**
 * An element of a Form: its place in the form's flow of lines, its key and value, and whether it
 * takes the focus. FormItem is every kind of element.
 */
public class FormElement {
	/** Whether the element ends its line; elements that don't are followed on the same line. */
	public boolean end;
	/** Whether the element is drawn in its own colours rather than greyed. */
	public boolean enabled = true;

	Form form;
	String key, value;
	short align;
	boolean focusable;
	int kind;
	/** Place and size in the form, set by its layout. */
	int x, y, w, h;

	/** The element after this one in its form, or null. */
	public FormElement next() {
		int i = form.items.indexOf(this) + 1;
		return i > 0 && i < form.items.size() ? (FormElement) form.items.elementAt(i) : null;
	}

	public void setKey(String k) {
		key = k;
	}

	public String getKey() {
		return key;
	}

	/** 3 centres the element's text in its line; anything else puts it at the left. */
	public void setAlignment(short a) {
		align = a;
	}

	public void setLineEnd(boolean b) {
		end = b;
	}

	public boolean isLineEnd() {
		return end;
	}

	public void setFocusable(boolean b) {
		focusable = b;
	}

	/** The value the element stands for; for a text input its text. */
	public void setValueText(String s) {
		value = s;
	}

	public String getValueText() {
		return value;
	}

	/** One of FormItem's kinds: TEXT, ICON, CHOICE, BUTTON, INPUT, SPACE. */
	public int getKind() {
		return kind;
	}
}
