package emailapp.ui;

import emailapp.util.StringUtils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Every kind of form element, made by the static factories: texts (text, label, title, caption,
 * hint, message, wrapped words and lines), icons, separators and spacers, buttons (button, option,
 * row with its detail line), choices (ticked entries, or a list that shows one entry at a time and
 * changes it with left and right) and text inputs.
 */
public class FormItem extends FormElement implements ChoiceElement {
	static final int TEXT = 0, ICON = 1, CHOICE = 2, BUTTON = 3, INPUT = 4, SPACE = 5;
	/** Side of a picture cell, and so of icons and ticks. */
	static final int CELL = 16;

	/** The shown text (of an input the one it was made with); title labels a choice or input. */
	String text, title;
	String[] lines, entries, details;
	boolean[] ticked;
	int[] icons;
	Font font;
	/** Text colour, and text colour while focused; -1 takes the theme's. */
	int color = -1, focusColor = -1;
	/** Of a choice: 0 a list showing one entry, 1 single and 2 multiple selection. */
	int mode;
	int index, rows, offset, constraints, maxSize, height;
	/** block: takes the whole width of its line; wrap: breaks its text into lines. */
	boolean block = true, wrap, space, centred, detailed, anchored;

	private static FormItem create(Form f, int kind, String text, boolean focusable) {
		FormItem item = new FormItem();
		item.form = f;
		item.kind = kind;
		item.text = text;
		item.focusable = focusable;
		item.end = true;
		return item;
	}

	// ---- texts

	/** A text broken into lines over the width. */
	public static FormItem createText(Form f, String text, boolean a, boolean b) {
		FormItem item = create(f, TEXT, text, false);
		item.wrap = true;
		return item;
	}

	public static FormItem createText(Form f, short s, String text) {
		return createText(f, text, false, false);
	}

	public static FormItem createMessage(Form f, String text, boolean a, boolean b) {
		return createText(f, text, a, b);
	}

	public static FormItem createHint(Form f, short s, String text) {
		FormItem item = createText(f, text, false, false);
		item.color = Form.muted;
		return item;
	}

	public static FormItem createCaption(Form f, String text, int i) {
		FormItem item = createText(f, text, false, false);
		item.font = Form.headerFont;
		return item;
	}

	/** A text in the header font; color -1 takes the theme's. */
	public static FormItem createTitle(Form f, String text, boolean a, boolean b, int color, boolean d, int e, boolean g) {
		FormItem item = createCaption(f, text, 0);
		item.color = color;
		return item;
	}

	/**
	 * A label in color: with wrap a text broken into lines, else one line as wide as its text,
	 * followed on its line by the next element unless lineEnd.
	 */
	public static FormItem createLabel(Form f, String text, boolean a, boolean lineEnd, int color, boolean wrap, boolean e) {
		FormItem item = createText(f, text, false, false);
		item.color = color;
		item.wrap = item.block = wrap;
		item.end = lineEnd || wrap;
		return item;
	}

	/** The lines of text over the form's width, one element each. */
	public static FormElement[] createTextLines(Form f, String text, boolean a, boolean b, int color, boolean d, int e, boolean g) {
		String[] lines = wrap(Form.font, text, f.getWidth() - 2 * f.getMargin());
		FormElement[] items = new FormElement[lines.length];
		for (int i = 0; i < lines.length; i++) {
			FormItem item = create(f, TEXT, lines[i], false);
			item.color = color;
			items[i] = item;
		}
		return items;
	}

	/**
	 * Appends to elems the elements of text, set in font and color, to follow on the current line:
	 * one, or several when text is wider than width or holds line breaks, which end their lines.
	 * The last one ends the line if lineEnd and is followed by a space if space.
	 */
	public static void createWrapped(Form f, Vector elems, Font font, String text, boolean focusable, int color,
			boolean lineEnd, boolean d, boolean e, int g, boolean space, int width, char ch, boolean i, boolean j) {
		int from = 0, br;
		do {
			br = text.indexOf('\n', from);
			String[] parts = wrap(font, text.substring(from, br < 0 ? text.length() : br), width - 2 * f.getMargin());
			if (parts.length == 0)
				parts = new String[] { "" };
			for (int k = 0; k < parts.length; k++) {
				FormItem item = create(f, TEXT, parts[k], focusable);
				item.block = false;
				item.font = font;
				item.color = color;
				item.end = k == parts.length - 1 && (br >= 0 || lineEnd);
				item.space = k == parts.length - 1 && br < 0 && space;
				elems.addElement(item);
			}
			from = br + 1;
		} while (br >= 0);
	}

	/** Width of an element on its line. */
	public static int measure(ChoiceElement e, Object o) {
		FormItem item = (FormItem) e;
		item.layout(item.form.getWidth() - 2 * item.form.getMargin());
		return item.w;
	}

	// ---- pictures and spaces

	/** The picture id with text under it; centred in its line, else at its left. */
	public static FormItem createIcon(Form f, int id, String text, boolean centred) {
		FormItem item = create(f, ICON, text, false);
		item.icons = new int[] { id };
		item.block = centred;
		return item;
	}

	public static FormItem createSeparator(Form f, String s) {
		FormItem item = createSpacer(f, 5, false);
		item.text = s;
		return item;
	}

	public static FormItem createSpacer(Form f, int h, boolean b) {
		FormItem item = create(f, SPACE, null, false);
		item.height = h;
		return item;
	}

	// ---- buttons

	/**
	 * A focusable line of the icons (-1 for none) and texts[0], aligned by anchor (Graphics.HCENTER
	 * centres it).
	 */
	public static FormItem createOption(Form f, String[] texts, int[] icons, int[] modes, boolean a, boolean b, short anchor) {
		FormItem item = create(f, BUTTON, texts[0], true);
		item.icons = icons;
		item.centred = anchor == Graphics.HCENTER;
		return item;
	}

	public static FormItem createButton(Form f, String[] texts, int[] icons, int[] modes, boolean a, boolean b, short s) {
		return createOption(f, texts, icons, modes, a, b, s);
	}

	public static FormItem createRow(Form f, String[] texts, int[] icons, int[] modes, boolean a, boolean b, short s, Object extra) {
		return createOption(f, texts, icons, modes, a, b, s);
	}

	// ---- choices

	/**
	 * Entries under title (null for none), each with its tick: icons[0] unticked, icons[1] ticked.
	 * mode 1 ticks one entry at most, 2 any.
	 */
	public static FormItem createChoice(Form f, String title, int mode, String[] items, int[] icons) {
		FormItem item = create(f, CHOICE, null, true);
		item.title = title;
		item.mode = mode;
		item.entries = items;
		item.icons = icons;
		item.ticked = new boolean[items.length];
		return item;
	}

	public static FormItem createCheckbox(Form f, String title, int mode, String[] items, int[] icons) {
		return createChoice(f, title, mode, items, icons);
	}

	/** Shows one of items between the pictures left and right; left, right and FIRE change it. */
	public static FormItem createList(Form f, String[] items, int left, int right) {
		return createChoice(f, null, 0, items, new int[] { left, right });
	}

	public static FormItem createChoice(Form f, String[] items, int left, int right) {
		return createList(f, items, left, right);
	}

	// ---- text inputs

	/** A text typed in a TextBox with these constraints and maxSize, shown in rows lines under label. */
	public static FormItem createTextField(Form f, String label, String text, int constraints, int maxSize, int rows) {
		FormItem item = create(f, INPUT, text, true);
		item.title = label;
		item.value = text;
		item.constraints = constraints;
		item.maxSize = maxSize;
		item.rows = rows;
		return item;
	}

	public static FormItem createTextInput(Form f, String label, String text, int maxSize) {
		return createTextField(f, label, text, TextField.ANY, maxSize, 1);
	}

	// ---- instance

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** Moves the element to form f, where it starts enabled. */
	public void attach(Form f) {
		form = f;
		enabled = true;
	}

	/** Makes this the focused element. */
	public void setHighlighted(boolean b) {
		if (b)
			form.setFocus(this);
	}

	public void setFont(Font f) {
		font = f;
	}

	/** Colour of the text while the element has the focus. */
	public void setColor(int c) {
		focusColor = c;
	}

	/** Whether the detail line (setDetails) shows under the text. */
	public void setDetailed(boolean b) {
		detailed = b;
	}

	public void setDetails(String[] d) {
		details = d;
	}

	public void setOptions(String[] o) {
		setDetails(o);
	}

	public void setMultiple(boolean a, boolean b) {
		setDetailed(a);
	}

	public boolean isMarked() {
		return detailed;
	}

	public void setMarked(boolean a, boolean b) {
		setDetailed(a);
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	/** Index of the first ticked entry, or -1. */
	public int getSelected() {
		for (int i = 0; i < ticked.length; i++)
			if (ticked[i])
				return i;
		return -1;
	}

	public int getCheckedIndex() {
		return getSelected();
	}

	/** Ticks or unticks entry i, if there is one; in single selection ticking it unticks the others. */
	public void setSelected(int i, boolean b) {
		if (i < 0 || i >= ticked.length)
			return;
		if (b && mode == 1)
			ticked = new boolean[ticked.length];
		ticked[i] = b;
	}

	/** The entry shown by a list, or the one under the cursor of a choice. */
	public short getSelectedIndex() {
		return (short) index;
	}

	public short getIndex() {
		return getSelectedIndex();
	}

	public void setSelectedIndex(short i) {
		index = i;
	}

	public void select(short i) {
		setSelectedIndex(i);
	}

	/** Height in lines: the least of an icon, that of an input's box. */
	public void setRows(int r) {
		rows = r;
	}

	/** Whether the element stays at the bottom of the screen instead of scrolling. */
	public void setAnchored(boolean b) {
		anchored = b;
	}

	/** Puts the input's text back to the one it was made with. */
	public void resetValue() {
		value = text;
	}

	/** The text of an input, else the shown text. */
	public String getText() {
		return kind != INPUT ? text : value != null ? value : "";
	}

	// ---- layout and painting

	/** Lines of s that fit width in font; '\n' breaks a line, long words are cut. */
	static String[] wrap(Font font, String s, int width) {
		Vector v = new Vector();
		int n = s == null ? 0 : s.length(), start = 0;
		while (start < n) {
			int i = start, cut = -1, w = 0;
			char c;
			while (i < n && (c = s.charAt(i)) != '\n' && (w += font.charWidth(c)) <= width) {
				if (c == ' ')
					cut = i;
				i++;
			}
			if (i < n && s.charAt(i) > ' ' && cut > start)
				i = cut;
			else if (i == start && s.charAt(i) != '\n')
				i++;
			v.addElement(s.substring(start, i));
			start = i < n && (s.charAt(i) == ' ' || s.charAt(i) == '\n') ? i + 1 : i;
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	private Font font() {
		return font != null ? font : Form.font;
	}

	private int pad() {
		return form.compact ? 1 : 3;
	}

	/** Sets w and h, and the lines of a text, for a line of width cw. */
	void layout(int cw) {
		Font f = font();
		int fh = f.getHeight(), line = Math.max(fh, CELL) + pad();
		w = cw;
		if (kind == TEXT) {
			lines = wrap ? wrap(f, text, cw - offset) : new String[] { text == null ? "" : text };
			if (!block)
				w = Math.min(cw, f.stringWidth(lines[0]) + (space ? f.charWidth(' ') : 0));
			h = lines.length * fh;
		} else if (kind == ICON) {
			Image image = StringUtils.getImage(icons[0]);
			if (!block)
				w = image.getWidth();
			h = Math.max(image.getHeight() + (StringUtils.isEmpty(text) ? 0 : fh), rows * fh);
		} else if (kind == CHOICE) {
			h = mode == 0 ? line : (title != null ? fh : 0) + entries.length * line;
		} else if (kind == BUTTON) {
			h = line + (detailed && details != null ? fh : 0);
		} else if (kind == INPUT) {
			StringBuffer shown = new StringBuffer(getText());
			for (int i = 0; (constraints & TextField.PASSWORD) != 0 && i < shown.length(); i++)
				shown.setCharAt(i, '*');
			lines = wrap(f, shown.toString(), cw - 4);
			h = (title != null ? fh : 0) + rows * fh + 4;
		} else {
			h = height;
		}
	}

	/** Draws the element at x, y in colour fg, highlighted if focused. */
	void paint(Graphics g, int x, int y, int fg, boolean focused) {
		Font f = font();
		int fh = f.getHeight(), line = Math.max(fh, CELL) + pad();
		if (focused) {
			g.setColor(Form.focusBackground);
			if (kind == CHOICE && mode != 0)
				g.fillRect(x, y + h - (entries.length - index) * line, w, line);
			else
				g.fillRect(x, y, w, h);
		}
		fg = !enabled ? Form.muted : color >= 0 ? color : fg;
		int fc = focusColor >= 0 ? focusColor : Form.focusForeground;
		g.setColor(focused && (kind != CHOICE || mode == 0) ? fc : fg);
		g.setFont(f);
		if (kind == TEXT) {
			for (int i = 0; i < lines.length; i++)
				g.drawString(lines[i], align == 3 ? x + w / 2 : x + offset, y + i * fh, (align == 3 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP);
		} else if (kind == ICON) {
			Image image = StringUtils.getImage(icons[0]);
			g.drawImage(image, block ? x + w / 2 : x, y, (block ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP);
			if (!StringUtils.isEmpty(text))
				g.drawString(text, x + w / 2, y + image.getHeight(), Graphics.HCENTER | Graphics.TOP);
		} else if (kind == CHOICE && mode == 0) {
			g.drawImage(StringUtils.getImage(icons[0]), x, y + line / 2, Graphics.LEFT | Graphics.VCENTER);
			g.drawImage(StringUtils.getImage(icons[1]), x + w, y + line / 2, Graphics.RIGHT | Graphics.VCENTER);
			g.drawString("<  " + Form.truncateToWidth(f, index < entries.length ? entries[index] : "", w - 2 * CELL) + "  >", x + w / 2, y + (line - fh) / 2, Graphics.HCENTER | Graphics.TOP);
		} else if (kind == CHOICE) {
			if (title != null)
				g.drawString(title, x, y, Graphics.LEFT | Graphics.TOP);
			for (int i = 0, ly = y + h - entries.length * line; i < entries.length; i++, ly += line) {
				g.setColor(focused && i == index ? fc : fg);
				int ty = ly + (line - 11) / 2;
				g.drawRect(x + 2, ty, 10, 10);
				if (ticked[i])
					g.fillRect(x + 5, ty + 3, 5, 5);
				g.drawImage(StringUtils.getImage(icons[ticked[i] ? 1 : 0]), x, ly + line / 2, Graphics.LEFT | Graphics.VCENTER);
				g.drawString(entries[i], x + CELL + 4, ly + (line - fh) / 2, Graphics.LEFT | Graphics.TOP);
			}
		} else if (kind == BUTTON) {
			int ix = x + 1;
			for (int i = 0; i < icons.length; i++)
				if (icons[i] >= 0) {
					g.drawImage(StringUtils.getImage(icons[i]), ix, y + line / 2, Graphics.LEFT | Graphics.VCENTER);
					ix += CELL + 2;
				}
			if (centred)
				g.drawString(text, x + w / 2, y + (line - fh) / 2, Graphics.HCENTER | Graphics.TOP);
			else
				g.drawString(Form.truncateToWidth(f, text, x + w - ix), ix, y + (line - fh) / 2, Graphics.LEFT | Graphics.TOP);
			if (detailed && details != null) {
				String right = details.length > 1 && details[1] != null ? details[1] : "";
				g.setFont(Form.font);
				g.drawString(right, x + w - 1, y + line, Graphics.RIGHT | Graphics.TOP);
				g.drawString(Form.truncateToWidth(Form.font, details[0], w - Form.font.stringWidth(right) - 6), x + 1, y + line, Graphics.LEFT | Graphics.TOP);
			}
		} else if (kind == INPUT) {
			int ty = y;
			if (title != null) {
				g.drawString(title, x, y, Graphics.LEFT | Graphics.TOP);
				ty += fh;
			}
			g.drawRect(x, ty, w - 1, rows * fh + 3);
			for (int i = 0; i < lines.length && i < rows; i++)
				g.drawString(lines[i], x + 2, ty + 2 + i * fh, Graphics.LEFT | Graphics.TOP);
		} else if (text != null) {
			g.setColor(Form.muted);
			g.drawLine(x, y + h / 2, x + w - 1, y + h / 2);
		}
	}
}
