/*
 * Drives the message view on ann's inbox from the test mail server and checks the texts it shows.
 * Each test enters through open(), which goes from the main menu to a freshly loaded inbox, moves
 * down the list and views a mail. text() turns the shown form into one string, so the assertions
 * can match whole lines.
 */
package emailapp.mail;

import static emailapp.TestHost.*;
import static org.junit.Assert.*;

import emailapp.accounts.AccountManager;
import emailapp.app.MailAccount;
import emailapp.ui.Form;
import emailapp.ui.FormItem;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The message view of ann's inbox mails from the stand-in, opened from the mail list. */
public class MessageViewTest {
	@BeforeClass
	public static void addAnn() throws Exception {
		MailAccount app = startWithServer();
		// The first selector label serves as the provider id, and the account key is id:address.
		// The account is added with an empty password and its save flag false.
		String id = app.getSelectors().getLabels()[0], key = id + ":ann@example.com";
		AccountManager.addAccount(Integer.parseInt(id), "ann@example.com", "ann", "", false, "ann@example.com",
				"ann@example.com", -1, key, "", "ann@example.com");
		// setPassword then hands over the password for the account whose key is in pendingText.
		app.pendingText = key;
		app.setPassword("ann123", null);
	}

	/** The shown form's texts, a line each. */
	private static String text() throws Exception {
		Field items = Form.class.getDeclaredField("items");
		items.setAccessible(true);
		Vector v = (Vector) items.get(shown());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			FormItem e = (FormItem) v.elementAt(i);
			// FormItem.end marks the last item of a line. For example, the items "From:" and "Erin
			// Black" become "From: Erin Black\n".
			sb.append(e.getText()).append(e.end ? "\n" : " ");
		}
		return sb.toString();
	}

	/** From the main menu to the inbox, loaded anew, down the list `down` mails, and View. */
	private static void open(int down) throws Exception {
		MailAccount.instance.navigator.goHome();
		choose(Form.SELECT_COMMAND.getLabel());
		// Choosing the inbox either asks "Sync now?", which is answered Yes, or leads on to where
		// Menu and Select load the list again.
		if (text().contains("Sync now?")) {
			choose(Form.YES_COMMAND.getLabel());
		} else {
			choose("Menu");
			choose(Form.SELECT_COMMAND.getLabel());
		}
		until(() -> text().contains("Photos from the trip"));
		for (int i = 0; i < down; i++)
			shown().keyPressed(Canvas.DOWN);
		choose("View");
	}

	private static void focus(String label) throws Exception {
		for (int i = 0; i < 50; i++) {
			FormItem f = (FormItem) shown().getFocused();
			// Gives up after 50 DOWN presses, so a missing item fails the test instead of looping.
			if (f != null && label.equals(f.getText()))
				return;
			shown().keyPressed(Canvas.DOWN);
		}
		fail("no " + label);
	}

	@Test
	public void showsTheMailAndTogglesItsRecipients() throws Exception {
		open(1);
		String view = text();
		assertTrue(view, view.startsWith("From: Erin Black\nSubject: Re: Budget figures\nText: Thanks Dave.\n"));
		assertTrue(view, view.contains("To: Dave Green\n"));
		assertTrue(view, view.contains("\nann@example.com, dave@example.net, carol@example.org, bob@example.com\n"));
		// Either recipient layout may be current. The test toggles away from the one it sees and
		// back, and the view's text must then match its first reading.
		boolean wrapped = view.contains("Cc: Carol White ; Bob Stone\n");
		choose(wrapped ? "Recipients: all" : "Recipients: short");
		assertEquals(!wrapped, text().contains("Cc: Carol White ; Bob Stone\n"));
		choose(wrapped ? "Recipients: short" : "Recipients: all");
		assertEquals(view, text());
	}

	@Test
	public void arrowsStopAtTheEndAndBackAndCloseLeave() throws Exception {
		open(0);
		focus("Previous mail");
		choose("Previous mail");
		// The first mail in the list has no previous one, so the view says so. Next mail from
		// there reaches the second mail.
		assertTrue(text(), text().contains("\nNo further mail.\n"));
		focus("Next mail");
		choose("Next mail");
		assertTrue(text(), text().contains("Subject: Re: Budget figures\n"));
		choose("Back");
		assertTrue(text(), text().contains("Photos from the trip"));
		choose("View");
		choose("Close");
		assertTrue(text(), text().startsWith("Mail\nInbox\nCompose\n"));
	}

	@Test
	public void viewEditOpenAndNewUseTheMail() throws Exception {
		open(3);
		choose("View");
		choose("Select");
		assertTrue(text(), text().startsWith("Compose\ngina@example.org\n\n\n"));
		open(3);
		choose("Edit");
		assertTrue(text(), text().contains("Compose\nann@example.com,carol@example.org\nbob@example.com,erin@example.org,gina@example.org\nBudget figures\n"));
		open(3);
		choose("Open");
		assertTrue(text(), text().endsWith("No link in this mail.\n"));
		choose("New");
		shown().keyPressed(Canvas.DOWN);
		shown().keyPressed(Canvas.FIRE);
		choose("OK");
		// The choice made in the New dialog is stored as global int 2 before the empty compose
		// form opens.
		assertEquals(1, AccountManager.getGlobalInt((short) 2));
		assertTrue(text(), text().startsWith("Compose\n\n\n\n"));
	}
}
