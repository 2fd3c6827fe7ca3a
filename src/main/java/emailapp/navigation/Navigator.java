package emailapp.navigation;

import emailapp.events.AccountListener;
import emailapp.mail.MailListScreen;
import emailapp.ui.Form;

/**
 * The flows between the screens and the mail server actions.
 */
public class Navigator {
	public AccountListener listener;

	public void showScreen(Object o) {}
	public void returnWithValues(String[] v, boolean b) {}
	public void returnWithFlags(boolean a, boolean b) {}
	public void goHome() {}
	public void returnWithValue(boolean b, String s) {}
	public void sendMail(Object midlet, String msg) {}
	public void transferMail(boolean a, boolean b) {}
	public void checkMail(Object midlet, Object x, boolean b) {}
	public void showReply(Object midlet) {}
	public void showCompose(Object midlet) {}
	public void showReplyAll(Object midlet) {}
	public void prepareConfirm() {}
	public void prepareCompose() {}
	public void showForm(Form f) {}
	public void openUrl(String name, int i) {}
	public void setListScreen(MailListScreen s) {}
	public void showProgress(String msg, int a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g) {}
}
