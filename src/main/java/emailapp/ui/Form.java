package emailapp.ui;

import emailapp.res.Lang;
import emailapp.screens.ScreenManager;
import emailapp.util.StringUtils;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A screen of elements painted by ScreenManager: a header (the provider's header picture, the
 * title item and header texts), the body, which keeps the focus and scrolls, elements anchored at
 * the bottom and the footer picture. Up and down move the focus and scroll, left and right change
 * the active list, FIRE ticks, opens a text input or sends the select command. Its commands, with
 * those the owner gives for the focused element, are offered on the canvas and reach the owner.
 */
public class Form {
	public static Font font, headerFont;
	public static int headerBackground = 0xa5a5a5, headerForeground = 0xffffff;
	/** Theme colours of the body, the focus highlight and greyed things. */
	static int background = 0xffffff, foreground = 0, focusBackground = 0xc61920, focusForeground = 0xffffff,
			muted = 0x8c8c8c;
	public static Command OPTIONS_COMMAND, YES_COMMAND, NO_COMMAND, CANCEL_COMMAND, SELECT_COMMAND, DEFAULT_EXIT,
			DEFAULT_BACK;
	public static final int STYLE_PLAIN = 0, STYLE_HEADER = 1;
	/** 0 until a provider is set up: no provider pictures are drawn before. */
	private static short state;
	private static boolean headerVisible, footerVisible, themed;
	private static int headerImage = -1, footerImage = -1;

	static {
		font = headerFont = Font.getDefaultFont();
		createCommands(new String[] { "Yes", "No", "Cancel", "Choose", "Back", "Options" });
	}

	private static void createCommands(String[] labels) {
		YES_COMMAND = new Command(labels[0], Command.OK, 1);
		NO_COMMAND = new Command(labels[1], Command.CANCEL, 1);
		CANCEL_COMMAND = new Command(labels[2], Command.CANCEL, 1);
		SELECT_COMMAND = new Command(labels[3], Command.OK, 1);
		DEFAULT_EXIT = new Command(labels[4], Command.EXIT, 1);
		DEFAULT_BACK = new Command(labels[4], Command.BACK, 1);
		OPTIONS_COMMAND = new Command(labels[5], Command.SCREEN, 1);
	}

	/**
	 * Takes the colours of Lang's colour mode (a mode without colours keeps the current ones) and
	 * gives the static commands the current language.
	 */
	public static void refreshTheme() {
		String[] labels = { Lang.textOf(Lang.YES), Lang.textOf(Lang.NO), Lang.textOf(Lang.CANCEL),
				Lang.textOf(Lang.CHOOSE), Lang.textOf(Lang.BACK), Lang.textOf(Lang.OPTIONS) };
		// Made anew only when the language changed, so forms built before keep matching them.
		if (!labels[0].equals(YES_COMMAND.getLabel()) || !labels[3].equals(SELECT_COMMAND.getLabel()))
			createCommands(labels);
		if (Lang.colorOf(0) != Lang.colorOf(1)) {
			background = Lang.colorOf(0);
			foreground = Lang.colorOf(1);
			headerBackground = Lang.colorOf(15);
			headerForeground = Lang.colorOf(16);
			muted = Lang.colorOf(26);
			focusBackground = Lang.colorOf(37);
			focusForeground = Lang.colorOf(39);
		}
	}

	/** Whether headers are filled with the header colours. */
	public static void setThemeFlag(boolean b) {
		themed = b;
	}

	/** The body font and the header font; the others are not used. */
	public static void setFonts(Font a, Font b, Font c, Font d, Font e, Font f, Font g, Font h, Font i) {
		font = a;
		headerFont = b;
	}

	public static void setState(short s) {
		state = s;
	}

	/** Whether every form shows the header picture. */
	public static void setHeaderVisible(boolean b) {
		headerVisible = b;
	}

	public static void setFooterVisible(boolean b) {
		footerVisible = b;
	}

	public static void setHeaderImage(int id) {
		headerImage = id;
	}

	public static void setFooterImage(int id) {
		footerImage = id;
	}

	/** Cleared when a change of look is complete: the screen is painted again. */
	public static void setRefreshPending(boolean b) {
		if (!b && ScreenManager.instance != null)
			ScreenManager.instance.repaint();
	}

	/** s, cut with "..." to fit w pixels in font f. */
	public static String truncateToWidth(Font f, String s, int w) {
		if (s == null || f.stringWidth(s) <= w)
			return s;
		int n = s.length();
		while (n > 0 && f.substringWidth(s, 0, n) + f.stringWidth("...") > w)
			n--;
		return s.substring(0, n) + "...";
	}

	public static String clip(String s, int w) {
		return truncateToWidth(font, s, w);
	}

	public boolean compact;
	public boolean scrollbarVisible = true;
	private final ListListener owner;
	Vector items = new Vector();
	private final Vector header = new Vector(), commands = new Vector();
	private Command back, left;
	private Command[] shown = new Command[0], elementCommands;
	/** The focus; the item left and right go to; the element the next layout scrolls to. */
	private FormElement focus, active, reveal;
	private boolean revealTop, dialog, fixed, frame = true, softKeys, pictured, live = true;
	private Object value;
	private short delay;
	/** Scroll position, indent of continued lines, space between lines. */
	private int top, indent, gap;
	/** Set by layout: height of the header picture, top and height of the body and of its content. */
	private int strip, viewTop, viewHeight, contentHeight;

	public Form(ListListener owner, byte b) {
		this(owner);
	}

	public Form(ListListener owner) {
		this.owner = owner;
	}

	/** Back to the top, without focus. */
	public void reset() {
		top = 0;
		focus = null;
	}

	/** An inactive form ignores keys and commands. */
	public void setActive(boolean b) {
		live = b;
	}

	/** Drops the elements and commands. */
	public void dispose() {
		items.removeAllElements();
		header.removeAllElements();
		commands.removeAllElements();
		back = left = null;
		focus = active = null;
	}

	/** A modal form is a dialog: its body is framed and, unless fixed, centred in the screen. */
	public void setModal(boolean b) {
		dialog = b;
	}

	public void setDialogMode() {
		setModal(true);
	}

	public void setFixedLayout(boolean b) {
		fixed = b;
	}

	public void setFrame(boolean b) {
		frame = b;
	}

	/** Pixels between the lines of the body. */
	public void setLayout(short s) {
		gap = s;
	}

	public void setIndent(int i) {
		indent = i;
	}

	public int getColumnWidth() {
		return FormItem.CELL;
	}

	public int getWidth() {
		return ScreenManager.instance != null ? ScreenManager.instance.getWidth() : 176;
	}

	public int getMargin() {
		return 2;
	}

	// ---- elements

	public void append(FormElement e) {
		items.addElement(e);
	}

	public void appendAll(FormElement[] e, boolean b) {
		for (int i = 0; i < e.length; i++)
			append(e[i]);
	}

	public void insertAt(FormElement e, FormElement before) {
		int i = items.indexOf(before);
		items.insertElementAt(e, i < 0 ? items.size() : i);
	}

	public void remove(FormElement e) {
		items.removeElement(e);
		if (focus == e)
			focus = null;
	}

	public void removeAll() {
		items.removeAllElements();
		reset();
	}

	/** Shows the provider's header picture above the header. */
	public void enableHeader() {
		pictured = true;
	}

	public void addHeader(FormElement e, boolean b) {
		header.addElement(e);
	}

	/** The first element of the header, or null. */
	public FormElement getHeaderItem() {
		return header.isEmpty() ? null : (FormElement) header.firstElement();
	}

	/** Puts i at the top of the header, out of the body, as the item left and right change. */
	public void setTitleItem(FormItem i) {
		items.removeElement(i);
		if (!header.contains(i))
			header.insertElementAt(i, 0);
		active = i;
	}

	/** The list that left and right change while the focus is elsewhere. */
	public void setActiveItem(FormElement e) {
		active = e;
	}

	/** STYLE_HEADER shows the header picture. */
	public void setStyle(int style) {
		if (style == STYLE_HEADER)
			enableHeader();
	}

	public void setValue(Object v) {
		value = v;
	}

	public Object getValue() {
		return value;
	}

	/** After ms the shown form goes on to its value, a screen descriptor. */
	public void setDelay(short ms) {
		delay = ms;
	}

	public short getDelay() {
		return delay;
	}

	// ---- focus and scrolling

	public void setFocus(FormElement e) {
		focus = e;
		ensureVisible(e);
	}

	public FormElement getFocused() {
		return focus;
	}

	/** Scrolls e to the top of the body. */
	public void scrollTo(FormElement e) {
		reveal = e;
		revealTop = true;
	}

	/** Scrolls as little as shows all of e. */
	public void ensureVisible(FormElement e) {
		reveal = e;
		revealTop = false;
	}

	/** With b, lays the form out now, so that pending scrolling is done. */
	public void setNeedsLayout(boolean b) {
		if (b)
			layout(getWidth(), ScreenManager.instance != null ? ScreenManager.instance.getHeight() : getWidth());
	}

	/** Places the elements on a screen of w by height pixels and scrolls to the element asked for. */
	private void layout(int w, int height) {
		int cw = w - 2 * getMargin();
		strip = picture(headerImage, pictured || headerVisible) ? StringUtils.getImage(headerImage).getHeight() : 0;
		viewTop = strip + flow(header, cw, false);
		int anchored = flow(items, cw, true);
		contentHeight = flow(items, cw, false);
		viewHeight = height - viewTop - anchored
				- (picture(footerImage, footerVisible) ? StringUtils.getImage(footerImage).getHeight() : 0);
		if (reveal != null && items.contains(reveal) && !((FormItem) reveal).anchored) {
			if (revealTop || reveal.y < top || reveal.h > viewHeight)
				top = reveal.y;
			else if (reveal.y + reveal.h > top + viewHeight)
				top = reveal.y + reveal.h - viewHeight;
		}
		reveal = null;
		top = Math.max(0, Math.min(top, contentHeight - viewHeight));
	}

	private static boolean picture(int id, boolean shown) {
		return shown && state != 0 && id >= 0;
	}

	/**
	 * Places the elements of v that are anchored or not: each follows the one before on its line
	 * unless that ends its line or it doesn't fit; a continued line starts at the indent. Returns
	 * the height.
	 */
	private int flow(Vector v, int cw, boolean anchored) {
		int x = 0, y = 0, lh = 0;
		for (int i = 0; i < v.size(); i++) {
			FormItem e = (FormItem) v.elementAt(i);
			if (e.anchored != anchored)
				continue;
			e.layout(cw);
			if (x > 0 && x + e.w > cw) {
				y += lh + gap;
				lh = 0;
				x = e.block ? 0 : indent;
			}
			e.x = x;
			e.y = y;
			x += e.w;
			lh = Math.max(lh, e.h);
			if (e.end || x >= cw) {
				y += lh + gap;
				x = lh = 0;
			}
		}
		return y + lh;
	}

	/** Moves the focus to the next focusable element in dir if it is near the view, else scrolls. */
	private void move(int dir) {
		int step = font.getHeight() * 2;
		boolean seen = focus != null && focus.y + focus.h > top && focus.y < top + viewHeight;
		for (int i = seen ? items.indexOf(focus) + dir : dir > 0 ? 0 : items.size() - 1; i >= 0 && i < items.size(); i += dir) {
			FormItem e = (FormItem) items.elementAt(i);
			if (!e.focusable || e.anchored || !seen && (dir > 0 ? e.y < top : e.y + e.h > top + viewHeight))
				continue;
			if (e.y < top + viewHeight + step && e.y + e.h > top - step) {
				setFocus(e);
				return;
			}
			break;
		}
		top += dir * step;
	}

	/** Shows the next entry of the list t in dir and tells the owner. */
	private void step(FormItem t, int dir) {
		int n = t.entries.length;
		if (n > 0) {
			t.index = (t.index + dir + n) % n;
			owner.onItemChanged(t);
		}
	}

	// ---- commands

	public Command createCommand(String label) {
		return new Command(label, Command.SCREEN, 1);
	}

	public Command createMenuEntry(String label) {
		return createCommand(label);
	}

	public Command createLabeledMenuEntry(String shortLabel, String longLabel) {
		return new Command(shortLabel, longLabel, Command.SCREEN, 1);
	}

	public Command createBackCommand(String label) {
		return new Command(label, Command.BACK, 1);
	}

	/** A command for an element, given by the owner's getCommands. */
	public Command createSoftCommand(String label) {
		return new Command(label, Command.ITEM, 1);
	}

	public Command addCommand(Command c) {
		if (!commands.contains(c))
			commands.addElement(c);
		return c;
	}

	/** Adds a copy of c placed pos in the menu, and returns the copy. */
	public Command addMenuCommand(Command c, int pos) {
		return addCommand(new Command(c.getLabel(), c.getLongLabel(), c.getCommandType(), pos));
	}

	/** The back command, or none for null. */
	public Command setBackCommand(Command c) {
		back = c;
		return c;
	}

	/** The first command; OPTIONS_COMMAND, the host's own menu, adds none. */
	public void setLeftCommand(Command c) {
		left = c == OPTIONS_COMMAND ? null : c;
	}

	/** With b, only the form's own commands are offered, not the owner's for the focused element. */
	public void setSoftKeys(boolean b) {
		softKeys = b;
	}

	/** Gathers the commands to offer: the form's, and the owner's for the focused element. */
	public void updateCommands() {
		elementCommands = focus != null && owner != null ? owner.getCommands(focus, this) : null;
		Vector v = new Vector();
		if (left != null)
			v.addElement(left);
		for (int i = 0; i < commands.size(); i++)
			v.addElement(commands.elementAt(i));
		for (int i = 0; !softKeys && elementCommands != null && i < elementCommands.length; i++)
			if (elementCommands[i] != null && !v.contains(elementCommands[i]))
				v.addElement(elementCommands[i]);
		if (back != null && !v.contains(back))
			v.addElement(back);
		shown = new Command[v.size()];
		v.copyInto(shown);
	}

	// ---- used by ScreenManager, which paints the shown form and hands it keys and commands

	/** The commands gathered by the last updateCommands. */
	public Command[] getCommands() {
		return shown;
	}

	public void commandAction(Command c) {
		if (live && owner != null)
			owner.handleCommand(c, focus, this);
	}

	/** Handles a game action; returns the TextBox to show when FIRE opens a text input. */
	public TextBox keyPressed(int action) {
		if (!live || owner == null)
			return null;
		setNeedsLayout(true);
		FormItem f = (FormItem) focus;
		boolean list = f != null && f.kind == FormItem.CHOICE && f.mode == 0;
		TextBox box = null;
		if (action == Canvas.UP || action == Canvas.DOWN) {
			int dir = action == Canvas.UP ? -1 : 1;
			if (f != null && f.kind == FormItem.CHOICE && !list && f.index + dir >= 0 && f.index + dir < f.entries.length)
				f.index += dir;
			else
				move(dir);
		} else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
			FormItem t = list ? f : (FormItem) active;
			if (t != null && t.kind == FormItem.CHOICE && t.mode == 0)
				step(t, action == Canvas.LEFT ? -1 : 1);
		} else if (action == Canvas.FIRE && f != null) {
			if (f.kind == FormItem.INPUT) {
				String s = f.getText();
				box = new TextBox(f.title, s, Math.max(f.maxSize, s.length()), f.constraints & 0x3fffff);
			} else if (list) {
				step(f, 1);
			} else if (f.kind == FormItem.CHOICE) {
				f.setSelected(f.index, f.mode == 1 || !f.ticked[f.index]);
			} else {
				Command c = commands.contains(SELECT_COMMAND) || has(elementCommands, SELECT_COMMAND) ? SELECT_COMMAND
						: elementCommands != null && elementCommands.length > 0 ? elementCommands[0] : null;
				if (c != null)
					owner.handleCommand(c, f, this);
			}
			if (owner.isSelectable())
				owner.onItemChanged(f);
		}
		return box;
	}

	private static boolean has(Command[] a, Command c) {
		for (int i = 0; a != null && i < a.length; i++)
			if (a[i] == c)
				return true;
		return false;
	}

	/** Paints the form on a screen of w by h pixels. */
	public void paint(Graphics g, int w, int h) {
		layout(w, h);
		g.setColor(background);
		g.fillRect(0, 0, w, h);
		if (themed && viewTop > 0) {
			g.setColor(headerBackground);
			g.fillRect(0, 0, w, viewTop);
		}
		if (strip > 0)
			g.drawImage(StringUtils.getImage(headerImage), 0, 0, Graphics.LEFT | Graphics.TOP);
		draw(g, header, strip, themed ? headerForeground : foreground, false);
		if (!themed && viewTop > strip) {
			g.setColor(muted);
			g.drawLine(0, viewTop - 1, w, viewTop - 1);
		}
		int y = viewTop - top + (dialog && !fixed && contentHeight < viewHeight ? (viewHeight - contentHeight) / 2 : 0);
		g.setClip(0, viewTop, w, viewHeight);
		if (dialog && frame) {
			int fy = Math.max(viewTop, y - 2);
			g.setColor(muted);
			g.drawRect(0, fy, w - 1, Math.min(viewTop + viewHeight - 1, y + contentHeight + 1) - fy);
		}
		draw(g, items, y, foreground, false);
		g.setClip(0, 0, w, h);
		if (scrollbarVisible && contentHeight > viewHeight) {
			int bar = viewHeight * viewHeight / contentHeight;
			g.setColor(muted);
			g.fillRect(w - 2, viewTop + top * (viewHeight - bar) / (contentHeight - viewHeight), 2, bar);
		}
		draw(g, items, viewTop + viewHeight, foreground, true);
		if (picture(footerImage, footerVisible))
			g.drawImage(StringUtils.getImage(footerImage), 0, h, Graphics.LEFT | Graphics.BOTTOM);
	}

	private void draw(Graphics g, Vector v, int y, int fg, boolean anchored) {
		for (int i = 0; i < v.size(); i++) {
			FormItem e = (FormItem) v.elementAt(i);
			if (e.anchored == anchored)
				e.paint(g, getMargin() + e.x, y + e.y, fg, e == focus);
		}
	}
}
