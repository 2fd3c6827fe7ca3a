/*
 * Exercises forms by key presses and checks what they report, lay out and paint. The test class is
 * itself the ListListener of the forms it builds, and it records each handled command with its
 * element in heard, in that order. Other tests set the selected provider and check the header
 * colour and icon that result. All tests share one started host and a ScreenManager.
 */
package emailapp.ui;

import static org.junit.Assert.*;

import emailapp.TestHost;
import emailapp.accounts.AccountManager;
import emailapp.mail.ComposeScreen;
import emailapp.res.Lang;
import emailapp.screens.ScreenManager;
import emailapp.util.StringUtils;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Forms, their keys, commands, pictures and colours, through ComposeScreen and AccountManager. */
public class FormTest implements ListListener {
	/**
	 * Holds pairs: the command at an even index, then its element.
	 */
	private final Vector heard = new Vector();

	@BeforeClass
	public static void start() {
		TestHost.start();
		// Created only if no earlier start left one.
		if (ScreenManager.instance == null)
			ScreenManager.instance = new ScreenManager();
	}

	public Command[] getCommands(FormElement e, Form f) {
		// Giving no commands of its own leaves the forms with their default commands.
		return null;
	}

	public void handleCommand(Command c, FormElement e, Form f) {
		heard.addElement(c);
		heard.addElement(e);
	}

	public void onItemChanged(FormElement e) {
	}

	public boolean isSelectable() {
		return false;
	}

	@Test
	public void radioFormMovesTheFocusAndSelects() {
		Form form = ComposeScreen.createRadioForm("Title", new String[] { "a", "b", "c" }, "b", this);
		// Focus starts on the item that matches the given "b".
		assertEquals("b", ((FormItem) form.getFocused()).getText());
		form.keyPressed(Canvas.DOWN);
		form.keyPressed(Canvas.FIRE);
		// DOWN moves from "b" to "c", and FIRE reports SELECT_COMMAND with "c".
		assertSame(Form.SELECT_COMMAND, heard.elementAt(0));
		assertEquals("c", ((FormItem) heard.elementAt(1)).getText());
	}

	@Test
	public void fireTicksTheEntryUnderTheCursor() {
		Form form = new Form(this);
		FormItem choice = FormItem.createChoice(form, null, 1, new String[] { "x", "y" }, new int[] { 1117250, 1117251 });
		choice.setSelected(0, true);
		form.append(choice);
		form.keyPressed(Canvas.DOWN);
		// With entry 0 ticked, two DOWN presses leave the cursor on "y", and FIRE moves the tick
		// to index 1.
		form.keyPressed(Canvas.DOWN);
		form.keyPressed(Canvas.FIRE);
		assertEquals(1, choice.getSelected());
	}

	@Test
	public void fireOnTheCodeInputOpensATextBoxOfItsLength() {
		Form form = new ComposeScreen(null).showCodeEntry(this, -1, null, null, null, null);
		form.keyPressed(Canvas.DOWN);
		// FIRE on the code input returns its text box, limited to six characters.
		assertEquals(6, form.keyPressed(Canvas.FIRE).getMaxSize());
	}

	@Test
	public void longTitleIsWrappedIntoLines() {
		String title = "one two three four five six seven eight nine ten eleven twelve";
		Form form = ComposeScreen.createCommandForm(title, Form.YES_COMMAND, Form.NO_COMMAND, this, -1, true, true, false);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < form.items.size(); i++) {
			String line = ((FormItem) form.items.elementAt(i)).getText();
			// Each wrapped line must fit the width minus both margins.
			assertTrue(Form.font.stringWidth(line) <= form.getWidth() - 2 * form.getMargin());
			text.append(i > 0 ? " " : "").append(line);
		}
		assertTrue(form.items.size() > 1);
		// Joining the lines with single spaces must give back the title, so wrapping only splits
		// at spaces.
		assertEquals(title, text.toString());
	}

	@Test
	public void brandsHaveTheirOwnColours() {
		int[] brands = { 1, 2, 7 }, seen = new int[3];
		for (int i = 0; i < 3; i++) {
			AccountManager.setSelectedProvider(brands[i], true);
			seen[i] = Form.headerBackground;
			// The header colour follows Lang.colorOf(15) after each provider change, and the three
			// must differ pairwise.
			assertEquals(Lang.colorOf(15), seen[i]);
		}
		assertTrue(seen[0] != seen[1] && seen[1] != seen[2] && seen[0] != seen[2]);
	}

	@Test
	public void inactiveProviderGetsTheHeaderPicture() {
		AccountManager.setSelectedProvider(2, true);
		// Icon -1 at size 100 must be the cached header picture, which is 176 wide.
		Image image = AccountManager.createIconImage((short) -1, 100);
		assertSame(StringUtils.getImage(0x100000), image);
		assertEquals(176, image.getWidth());
	}
}
