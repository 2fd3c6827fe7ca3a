package emailapp.screens;

import emailapp.ui.Form;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The one screen of the program: a Canvas that paints the current Form and hands it keys and
 * commands, and the navigation between screen descriptors.
 */
public class ScreenManager extends Canvas implements CommandListener {
	public static ScreenManager instance;

	private Form current;

	public void show(Form f) {}
	public void navigate(Object[] screen) {}
	public static Object[] getMainMenu() { return null; }
	public static Object[] createStatusScreen(String msg) { return null; }
	public static Object[] createReturnScreen(String msg) { return null; }
	public static Object[] createLinkedScreen(short id, Object x, Object[] next, boolean b) { return null; }
	public static Object[] createScreen(short id, Object[] next) { return null; }

	protected void paint(Graphics g) {}
	public void commandAction(Command c, Displayable d) {}
}
