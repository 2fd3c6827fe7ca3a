package emailapp.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of elements with focus, scrolling and commands, painted by ScreenManager.
 */
public class Form {
	public static Font font = Font.getDefaultFont();
	public static Font headerFont = Font.getDefaultFont();
	public static int headerBackground;
	public static int headerForeground;
	public static Command OPTIONS_COMMAND = new Command("Options", Command.SCREEN, 1);
	public static Command YES_COMMAND = new Command("Yes", Command.OK, 1);
	public static Command NO_COMMAND = new Command("No", Command.CANCEL, 1);
	public static Command CANCEL_COMMAND = new Command("Cancel", Command.CANCEL, 1);
	public static Command SELECT_COMMAND = new Command("Select", Command.ITEM, 1);
	public static Command DEFAULT_EXIT = new Command("Exit", Command.EXIT, 1);
	public static Command DEFAULT_BACK = new Command("Back", Command.BACK, 1);
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_HEADER = 1;

	public static void refreshTheme() {}
	public static void setThemeFlag(boolean b) {}
	public static void setFonts(Font a, Font b, Font c, Font d, Font e, Font f, Font g, Font h, Font i) {}
	public static void setState(short s) {}
	public static void setHeaderVisible(boolean b) {}
	public static void setFooterVisible(boolean b) {}
	public static void setHeaderImage(int id) {}
	public static void setFooterImage(int id) {}
	public static void setRefreshPending(boolean b) {}
	public static String truncateToWidth(Font f, String s, int w) { return s; }
	public static String clip(String s, int w) { return s; }

	public boolean compact;
	public boolean scrollbarVisible;
	public ListListener owner;

	public Form(ListListener owner, byte b) { this.owner = owner; }
	public Form(ListListener owner) { this.owner = owner; }

	public void reset() {}
	public void setActive(boolean b) {}
	public void dispose() {}
	public void setModal(boolean b) {}
	public void setLayout(short s) {}
	public void append(FormElement e) {}
	public void setTitleItem(FormItem i) {}
	public void setFocus(FormElement e) {}
	public Command createCommand(String label) { return new Command(label, Command.SCREEN, 1); }
	public Command createMenuEntry(String label) { return new Command(label, Command.SCREEN, 1); }
	public Command createLabeledMenuEntry(String a, String b) { return new Command(a, b, Command.SCREEN, 1); }
	public Command addMenuCommand(Command c, int pos) { return c; }
	public Command createBackCommand(String label) { return new Command(label, Command.BACK, 1); }
	public void setLeftCommand(Command c) {}
	public void updateCommands() {}
	public void removeAll() {}
	public void remove(FormElement e) {}
	public void appendAll(FormElement[] e, boolean b) {}
	public void scrollTo(FormElement e) {}
	public FormElement getFocused() { return null; }
	public void setDialogMode() {}
	public void setFixedLayout(boolean b) {}
	public void enableHeader() {}
	public void setFrame(boolean b) {}
	public void addHeader(FormElement e, boolean b) {}
	public void setStyle(int style) {}
	public void setValue(Object v) {}
	public Object getValue() { return null; }
	public void setDelay(short ms) {}
	public void setSoftKeys(boolean b) {}
	public Command addCommand(Command c) { return c; }
	public Command setBackCommand(Command c) { return c; }
	public int getColumnWidth() { return 0; }
	public void setIndent(int i) {}
	public FormElement getHeaderItem() { return null; }
	public int getWidth() { return 176; }
	public int getMargin() { return 2; }
	public void insertAt(FormElement e, FormElement before) {}
	public void setNeedsLayout(boolean b) {}
	public Command createSoftCommand(String label) { return new Command(label, Command.SCREEN, 1); }
	public void ensureVisible(FormElement e) {}
	public void setActiveItem(FormElement e) {}

	// ---- used by ScreenManager, which paints the shown form and hands it keys and commands
	public void paint(Graphics g, int width, int height) {}
	public void keyPressed(int gameAction, int keyCode) {}
	public Command[] getCommands() { return new Command[0]; }
	public void commandAction(Command c) {}
}
