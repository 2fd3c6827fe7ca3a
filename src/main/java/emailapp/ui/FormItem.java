package emailapp.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The kinds of form elements, made by the static factories.
 */
public class FormItem extends FormElement implements ChoiceElement {
	public static FormItem createChoice(Form f, String[] items, int icon1, int icon2) { return new FormItem(); }
	public static FormItem createMessage(Form f, String text, boolean a, boolean b) { return new FormItem(); }
	public static FormItem createButton(Form f, String[] texts, int[] icons, int[] modes, boolean a, boolean b, short s) { return new FormItem(); }
	public static FormItem createRow(Form f, String[] texts, int[] icons, int[] modes, boolean a, boolean b, short s, Object extra) { return new FormItem(); }
	public static FormItem createIcon(Form f, int id, String text, boolean b) { return new FormItem(); }
	public static FormItem createText(Form f, short s, String text) { return new FormItem(); }
	public static FormElement[] createTextLines(Form f, String text, boolean a, boolean b, int c, boolean d, int e, boolean g) { return new FormElement[0]; }
	public static FormItem createCheckbox(Form f, String title, int mode, String[] items, int[] icons) { return new FormItem(); }
	public static FormItem createSpacer(Form f, int h, boolean b) { return new FormItem(); }
	public static FormItem createTitle(Form f, String text, boolean a, boolean b, int c, boolean d, int e, boolean g) { return new FormItem(); }
	public static FormItem createChoice(Form f, String title, int mode, String[] items, int[] icons) { return new FormItem(); }
	public static FormItem createLabel(Form f, String text, boolean a, boolean b, int c, boolean d, boolean e) { return new FormItem(); }
	public static int measure(ChoiceElement e, Object o) { return 0; }
	public static FormItem createSeparator(Form f, String s) { return new FormItem(); }
	public static FormItem createHint(Form f, short s, String text) { return new FormItem(); }
	public static void createWrapped(Form f, Vector elems, Font font, String text, boolean a, int b, boolean c, boolean d, boolean e, int g, boolean h, int width, char ch, boolean i, boolean j) {}
	public static FormItem createOption(Form f, String[] texts, int[] icons, int[] modes, boolean a, boolean b, short s) { return new FormItem(); }
	public static FormItem createTextInput(Form f, String label, String text, int maxLen) { return new FormItem(); }
	public static FormItem createCaption(Form f, String text, int i) { return new FormItem(); }
	public static FormItem createTextField(Form f, String label, String text, int c, int max, int d) { return new FormItem(); }
	public static FormItem createList(Form f, String[] items, int icon1, int icon2) { return new FormItem(); }
	public static FormItem createText(Form f, String text, boolean a, boolean b) { return new FormItem(); }

	public void setOffset(int offset) {}
	public void attach(Form f) {}
	public void select(short i) {}
	public void setHighlighted(boolean b) {}
	public void setFont(Font f) {}
	public void setColor(int c) {}
	public void setDetailed(boolean b) {}
	public void setDetails(String[] d) {}
	public boolean isMarked() { return false; }
	public void setMarked(boolean a, boolean b) {}
	public void setEnabled(boolean b) {}
	public int getCheckedIndex() { return -1; }
	public short getSelectedIndex() { return 0; }
	public void setSelected(int i, boolean b) {}
	public void setRows(int r) {}
	public void setAnchored(boolean b) {}
	public void resetValue() {}
	public void setOptions(String[] o) {}
	public void setMultiple(boolean a, boolean b) {}
	public void setSelectedIndex(short i) {}
	public String getText() { return ""; }
	public int getSelected() { return -1; }
	public short getIndex() { return 0; }
}
