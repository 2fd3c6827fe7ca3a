package emailapp.ui;

/**
 * An element of a Form.
 */
public class FormElement {
	public boolean end;
	public boolean enabled = true;

	public FormElement next() { return null; }
	public void setKey(String k) {}
	public String getKey() { return null; }
	public void setAlignment(short a) {}
	public void setLineEnd(boolean b) {}
	public boolean isLineEnd() { return end; }
	public void setFocusable(boolean b) {}
	public void setValueText(String s) {}
	public String getValueText() { return null; }
	public int getKind() { return 0; }
}
