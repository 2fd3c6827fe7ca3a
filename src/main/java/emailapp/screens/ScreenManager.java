package emailapp.screens;

import emailapp.app.MailAccount;
import emailapp.navigation.Navigator;
import emailapp.ui.Form;
import emailapp.ui.FormElement;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * The one screen of the program: a Canvas that paints the current Form and hands it keys and
 * commands, and the navigation between screen descriptors.
 */
public class ScreenManager extends Canvas implements CommandListener {
	public static ScreenManager instance;

	private Form current;
	/** The commands on the canvas, and the element whose text a TextBox edits. */
	private Command[] shown = new Command[0];
	private FormElement edited;

	public ScreenManager() {
		setCommandListener(this);
	}

	/** Shows f with its commands; a form with a delay goes on to its value, a screen, after it. */
	public void show(final Form f) {
		current = f;
		refresh();
		Display.getDisplay(MailAccount.instance).setCurrent(this);
		if (f.getDelay() > 0)
			new Thread() {
				public void run() {
					try {
						Thread.sleep(f.getDelay());
					} catch (InterruptedException e) {
						// goes on at once
					}
					if (current == f && f.getValue() instanceof Object[])
						navigate((Object[]) f.getValue());
				}
			}.start();
	}

	/** Offers the current form's commands and paints it again. */
	private void refresh() {
		current.updateCommands();
		Command[] c = current.getCommands();
		for (int i = 0; i < shown.length; i++)
			removeCommand(shown[i]);
		for (int i = 0; i < c.length; i++)
			addCommand(c[i]);
		shown = c;
		repaint();
	}

	protected void paint(Graphics g) {
		if (current != null)
			current.paint(g, getWidth(), getHeight());
	}

	/** Hands the key's game action to the form, and shows the TextBox it may ask for. */
	protected void keyPressed(int keyCode) {
		if (current == null)
			return;
		TextBox box = current.keyPressed(getGameAction(keyCode));
		if (box != null) {
			edited = current.getFocused();
			box.addCommand(Form.SELECT_COMMAND);
			box.addCommand(Form.CANCEL_COMMAND);
			box.setCommandListener(this);
			Display.getDisplay(MailAccount.instance).setCurrent(box);
		} else {
			refresh();
		}
	}

	/** Held up and down keep moving. */
	protected void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == UP || action == DOWN)
			keyPressed(keyCode);
	}

	/**
	 * A command of the form goes to its owner; the TextBox keeps its text unless cancelled. The host
	 * hands a command over on its window thread, while its event thread may still be walking the
	 * canvas's commands for a queued show event; so the command runs on the event thread, after the
	 * events queued before it, as MIDP runs commands serially with key and show events.
	 */
	public void commandAction(final Command c, final Displayable d) {
		Display.getDisplay(MailAccount.instance).callSerially(new Runnable() {
			public void run() {
				if (d instanceof TextBox) {
					if (c != Form.CANCEL_COMMAND)
						edited.setValueText(((TextBox) d).getString());
					show(current);
				} else if (current != null) {
					current.commandAction(c);
					refresh();
				}
			}
		});
	}

	// ---- navigation between screen descriptors { id, argument, next, flag }: id 0 is the message
	// view of the focused mail, 1 and -1 the next and previous mail, 4097 to 4101 the linked screens
	// of the mail list and the message view.

	private static final short MAIN_MENU = -100, STATUS = -101, RETURN = -102;

	/** Goes to the screen that the descriptor names. */
	public void navigate(Object[] screen) {
		Navigator nav = MailAccount.instance.navigator;
		short id = ((Short) screen[0]).shortValue();
		switch (id) {
		case MAIN_MENU:
			show(nav.createMainMenu());
			break;
		case STATUS:
			if (screen[1] == null)
				nav.showList();
			else
				nav.showStatus((String) screen[1]);
			break;
		case RETURN:
			nav.back((String) screen[1]);
			break;
		case 4097:
			show(nav.createMailboxMenu());
			break;
		default:
			nav.showLinkedScreen(id);
			break;
		}
	}

	public static Object[] getMainMenu() {
		return createLinkedScreen(MAIN_MENU, null, null, false);
	}

	/** A status text shown while work goes on; null for the mail list. */
	public static Object[] createStatusScreen(String msg) {
		return createLinkedScreen(STATUS, msg, null, false);
	}

	/** Back to where the current dialog was opened; msg, if any, goes on with what it chose. */
	public static Object[] createReturnScreen(String msg) {
		return createLinkedScreen(RETURN, msg, null, false);
	}

	public static Object[] createLinkedScreen(short id, Object x, Object[] next, boolean b) {
		return new Object[] { new Short(id), x, next, new Boolean(b) };
	}

	public static Object[] createScreen(short id, Object[] next) {
		return createLinkedScreen(id, null, next, false);
	}
}
