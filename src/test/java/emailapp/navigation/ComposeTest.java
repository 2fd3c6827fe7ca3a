/*
 * Sends mails from ann's account through the compose form and checks what arrives in bob's inbox
 * on the test mail server. inbox() loads ann's inbox and moves the focus to a subject, and each
 * test then drives the compose form. sent() sends the mail and reads bob's newest mail back
 * through Mail.request. The outbox tests read and clear the stored outbox through Mail directly.
 */
package emailapp.navigation;

import static emailapp.TestHost.*;
import static org.junit.Assert.*;

import emailapp.accounts.AccountManager;
import emailapp.accounts.Mail;
import emailapp.accounts.MailFolder;
import emailapp.app.MailAccount;
import emailapp.ui.Form;
import emailapp.ui.FormItem;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import org.junit.BeforeClass;
import org.junit.Test;

/** Mails that ann writes, answers and forwards from her inbox, as bob's inbox on the stand-in gets them. */
public class ComposeTest {
	private static MailAccount app;
	private static final String ANN = "1:ann@example.com", SIG = "\n\nSent from my phone";

	@BeforeClass
	public static void addAccounts() throws Exception {
		app = startWithServer();
		AccountManager.addAccount(1, "ann@example.com", "ann", "ann123", true, "", "", -1, ANN, "", "ann@example.com");
		AccountManager.addAccount(1, "bob@example.com", "bob", "bob123", true, "", "", -1, "1:bob@example.com", "", "bob@example.com");
		AccountManager.setSelectedAccount(0);
	}

	/** Ann's inbox, loaded anew, with the focus moved down to the mail with this subject. */
	private static void inbox(String subject) throws Exception {
		app.getFieldList().setMailbox(Mail.BOXES[0]);
		app.navigator.checkMail(app, null, true);
		// The Reply command is taken as the sign that the mail list is shown.
		until(() -> has("Reply"));
		MailFolder f = app.getFieldList().getMail().getFolder();
		// Checks the subject at the folder's focus after each DOWN, and fails after nine presses
		// without a match.
		for (int i = 0; !f.subjects[f.focusIndex].equals(subject); i++) {
			assertTrue(subject, i < 9);
			key(1, null);
		}
	}

	private static boolean has(String label) throws Exception {
		shown().updateCommands();
		for (Command c : shown().getCommands())
			if (c.getLabel().equals(label))
				return true;
		return false;
	}

	/** Presses DOWN n times, then types text into the field reached. */
	private static void key(int n, String text) throws Exception {
		Form f = shown();
		ui(() -> {
			for (int i = 0; i < n; i++)
				f.keyPressed(Canvas.DOWN);
			if (text != null)
				f.getFocused().setValueText(text);
			f.updateCommands();
		});
	}

	/** Sends the shown mail now; to, cc, subject and text of the newest mail in bob's inbox. */
	private static String sent(String subject) throws Exception {
		choose("Send now");
		until(() -> bob()[7].equals(subject) && has("Reply"));
		String[] m = bob();
		// Fields 3, 5, 7 and 11 of the tab-separated row are to, cc, subject and text. Line breaks
		// in the text are listed as \n, as in Noon?\n\nSent from my phone.
		return m[3] + "|" + m[5] + "|" + m[7] + "|" + m[11];
	}

	private static String[] bob() throws Exception {
		// Asks for page 0 of bob's inbox with size 1, so element 1 of the reply is his newest
		// mail.
		return Mail.request(null, "bob@example.com", "bob123", "123456", "list", "box=inbox&page=0&size=1")[1].split("\t");
	}

	@Test
	public void newMailGetsAnAddressFromTheAccountsAndTheSignature() throws Exception {
		inbox("Photos from the trip");
		choose("Compose");
		choose("Address book");
		Form book = shown();
		ui(() -> book.keyPressed(Canvas.RIGHT));
		choose("Select");
		key(2, "carol@example.org");
		key(1, "Lunch");
		key(1, null);
		// The text field already holds the signature, so the body is written in front of it.
		key(0, "Noon?" + ((FormItem) shown().getFocused()).getText());
		assertEquals("bob@example.com|carol@example.org|Lunch|Noon?\\n\\nSent from my phone", sent("Lunch"));
	}

	@Test
	public void replyGoesToTheSender() throws Exception {
		inbox("Lunch on Friday?");
		choose("Reply");
		assertEquals("bob@example.com||Re: Lunch on Friday?|\\n\\nSent from my phone", sent("Re: Lunch on Friday?"));
	}

	@Test
	public void replyAllLeavesOutTheOwnAddress() throws Exception {
		inbox("Budget figures");
		choose("Reply all");
		assertEquals("dave@example.net,carol@example.org|bob@example.com,erin@example.org,gina@example.org|Re: Budget figures|"
				+ "\\n\\nSent from my phone", sent("Re: Budget figures"));
	}

	@Test
	public void forwardTakesTheTextWhenAsked() throws Exception {
		inbox("Photos from the trip");
		MailFolder f = app.getFieldList().getMail().getFolder();
		// Answering OK after Forward copies the body, so the expected text is the focused mail's
		// body plus the signature, escaped as the server lists it.
		String text = (f.bodies[f.focusIndex] + SIG).replace("\n", "\\n");
		choose("Forward");
		choose("OK");
		key(1, "bob@example.com");
		assertEquals("bob@example.com||Fwd: Photos from the trip|" + text, sent("Fwd: Photos from the trip"));
	}

	@Test
	public void mailSentLaterWaitsInTheOutboxAndComesBackIntoTheForm() throws Exception {
		inbox("Photos from the trip");
		choose("Compose");
		key(1, "bob@example.com");
		key(2, "Minutes");
		choose("Send later");
		until(() -> has("Menu"));
		choose("Menu");
		key(3, null);
		choose("Select");
		until(() -> has("View"));
		choose("View");
		// Sending the viewed mail later with a new subject leaves one outbox entry of four fields,
		// not two.
		key(3, "Minutes of Monday");
		choose("Send later");
		until(() -> has("View"));
		String[] kept = Mail.readOutbox(ANN);
		// Cleared before asserting, so the outbox is empty for later tests even when a check
		// fails.
		Mail.writeOutbox(ANN, new String[0]);
		assertArrayEquals(new String[] { "bob@example.com", "", "Minutes of Monday", SIG }, kept);
	}

	@Test
	public void syncKeepsOnlyTheMailsTheServerRefused() throws Exception {
		// Two mails of four fields each. The second is addressed to bob, which the server refuses,
		// so only that mail stays queued after the sync.
		Mail.writeOutbox(ANN, new String[] { "bob@example.com", "", "Agenda", "", "bob", "", "Typo", "" });
		MailFolder outbox = app.getFieldList().setMailbox(Mail.BOXES[3]).getFolder();
		app.navigator.checkMail(app, null, true);
		until(() -> has("Back"));
		String[] kept = Mail.readOutbox(ANN);
		Mail.writeOutbox(ANN, new String[0]);
		assertEquals("Agenda", bob()[7]);
		assertArrayEquals(new String[] { "bob", "", "Typo", "" }, kept);
		assertEquals(1, outbox.getCount());
		assertEquals("bob", outbox.toAddresses[0].elementAt(0));
	}
}
