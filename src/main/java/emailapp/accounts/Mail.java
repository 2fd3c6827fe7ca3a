package emailapp.accounts;

import emailapp.app.MailAccount;
import emailapp.res.Lang;
import emailapp.storage.RecordSession;
import emailapp.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One mailbox of an account. A remote mailbox is held on the mail server and reached through
 * call(); the local outbox keeps mails waiting to be sent in RMS, one record per account.
 */
public class Mail {
	/** The mailboxes of every account; the last one is local. */
	public static final String[] BOXES = { "inbox", "saved", "sent", "outbox" };
	/** Message of the IOException thrown when the server asks for a security code. */
	public static final String CODE = "CODE";
	/**
	 * Message of the IOException thrown by call() when an account without a saved password has none
	 * to send, or the server refuses the one given in this run.
	 */
	public static final String PASSWORD = "PASSWORD";

	public String id;
	public int type;
	public boolean newestFirst = true;
	public boolean focusNewest = true;
	public boolean readOnly;
	public boolean remote;
	public boolean sendNow;
	public boolean viewDisabled;
	/** Key (field 10) of the account and name of the mailbox. */
	public final String account, box;
	private final MailFolder folder;

	public Mail(String account, String box) {
		this.account = account;
		this.box = box;
		id = account + '/' + box;
		remote = !box.equals("outbox");
		// The inbox is type 4, which sends pending mail before a switch to it; the sent box is type
		// 3, listed by recipients; the outbox is local.
		type = box.equals("inbox") ? 4 : box.equals("sent") ? 3 : remote ? 0 : 1;
		folder = new MailFolder(this);
	}

	public MailFolder getFolder() {
		return folder;
	}

	/**
	 * Sends op with the account's credentials and params (already encoded) to the mail server, see
	 * request. Throws an IOException with PASSWORD when the account has no password to send, or its
	 * password isn't saved and the server answers that it is wrong.
	 */
	public String[] call(String op, String params) throws IOException {
		int i = AccountManager.findAccountIndex(account);
		String pass = MailAccount.instance.getPassword(account);
		if (pass.length() == 0)
			throw new IOException(PASSWORD);
		try {
			return request(AccountManager.getAccountField(i, 2), AccountManager.getAccountField(i, 20), pass,
					MailAccount.instance.getCode(account), op, params);
		} catch (IOException e) {
			if (AccountManager.getAccountField(i, 6).length() == 0
					&& e.getMessage().equals(Lang.textOf(Lang.LOGIN_FAILED, new String[] { "wrong password" })))
				throw new IOException(PASSWORD);
			throw e;
		}
	}

	/**
	 * Sends op for user to the mail server: the JAD's MailServer-URL, or server. Returns the answer
	 * lines after the status line; throws an IOException with the server's message, with CODE when
	 * it asks for the security code, or with SERVER_DOWN's text when it can't be reached.
	 */
	public static String[] request(String server, String user, String pass, String code, String op, String params)
			throws IOException {
		String body = "user=" + encode(user) + "&pass=" + encode(pass) + (code != null ? "&code=" + encode(code) : "")
				+ (params != null ? '&' + params : "");
		String url = StringUtils.getAppProperty("MailServer-URL", server) + '/' + op;
		String answer;
		HttpConnection c = null;
		try {
			c = (HttpConnection) Connector.open(url);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.openOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException();
			InputStream in = c.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;)
				bytes.write(b);
			in.close();
			answer = new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			throw new IOException(Lang.textOf(Lang.SERVER_DOWN));
		} finally {
			if (c != null)
				c.close();
		}
		String[] lines = StringUtils.split(answer, '\n', true);
		if (lines == null)
			throw new IOException(Lang.textOf(Lang.SERVER_DOWN));
		if (lines[0].equals(CODE))
			throw new IOException(CODE);
		if (!lines[0].startsWith("OK"))
			throw new IOException(Lang.textOf(Lang.LOGIN_FAILED, new String[] { lines[0].substring(lines[0].indexOf(' ') + 1) }));
		String[] rest = new String[lines.length - 1];
		System.arraycopy(lines, 1, rest, 0, rest.length);
		return rest;
	}

	/** application/x-www-form-urlencoded form of s, in UTF-8. */
	public static String encode(String s) throws IOException {
		StringBuffer sb = new StringBuffer();
		byte[] bytes = (s == null ? "" : s).getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.*".indexOf(b) >= 0)
				sb.append((char) b);
			else
				sb.append('%').append(Integer.toHexString(0x100 | b).substring(1));
		}
		return sb.toString();
	}

	/** The mails waiting in the account's outbox, four fields each: to, cc, subject and text. */
	public static String[] readOutbox(String account) {
		RecordSession store = new RecordSession("OUTBOX", -1, -1, false);
		store.setOpen(true);
		String[] rec = store.read(account);
		store.setOpen(false);
		return rec;
	}

	public static void writeOutbox(String account, String[] rec) {
		RecordSession store = new RecordSession("OUTBOX", -1, -1, false);
		store.setOpen(true);
		if (rec.length == 0)
			store.delete(account);
		else
			store.write(account, rec);
		store.setOpen(false);
	}
}
