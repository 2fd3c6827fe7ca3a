package emailapp.accounts;

import emailapp.app.MailAccount;

import java.io.IOException;
import java.util.Vector;

/**
 * The loaded page of mails of a mailbox, in parallel arrays in ascending date order, keyed by the
 * mail key (the server's mail id; the position for the local outbox).
 */
public class MailFolder {
	/** Mails per page asked of the server. */
	public static final int PAGE_SIZE = 5;

	public int focusIndex;
	public int size;
	public boolean hasSelection;
	public boolean[] selected = new boolean[0];
	/** The rows marked read in the open list; setFlag tells the server. */
	public boolean[] flags = new boolean[0];
	public boolean[] hasAttachments;
	public int[] senderTypes;
	public int[] readStates;
	public int[] contactIds;
	public int[] contactFields;
	public String[] senderNames;
	public String[] subjects;
	public String[] alternateSubjects;
	public String[] previews;
	public String[] dates;
	public Vector[] toAddresses;
	public Vector[] toNames;
	public boolean[] toTruncated;
	public Vector[] ccAddresses;
	public Vector[] ccNames;
	public boolean[] ccTruncated;
	public String[] keys, senderAddresses, bodies;
	/** The page shown, 0 for the newest mails, and the number of pages. */
	public int page, pageCount;
	private final Mail mail;
	private boolean loaded;

	public MailFolder(Mail mail) {
		this.mail = mail;
		fill(new String[0][]);
	}

	public int getCount() {
		return size;
	}

	/** Opening the list starts with no row marked. */
	public void setOpen(boolean b) {
		if (b)
			flags = new boolean[size];
	}

	/** Whether a previous (newer) and a next (older) page exist. */
	public boolean[] getPageFlags() {
		return new boolean[] { page > 0, page < pageCount - 1 };
	}

	public void setFocusIndex(int i) {
		focusIndex = i;
	}

	public void updateSelection() {
		hasSelection = getSelectedCount() > 0;
	}

	/** Asks for the next (older) or previous (newer) page and shows it when it is loaded. */
	public void loadPage(boolean next) {
		page += next ? 1 : -1;
		mail.focusNewest = true;
		MailAccount.instance.navigator.update(mail, null, null);
	}

	/**
	 * Deletes the selected mails, or the focused one when none is selected, on the server or from the
	 * outbox, and shows the mailbox again.
	 */
	public void deleteSelected(boolean a, boolean b, boolean c) {
		if (mail.remote) {
			MailAccount.instance.navigator.update(mail, "delete", "box=" + mail.box + "&ids=" + getSelectedKeys());
		} else {
			String[] rec = Mail.readOutbox(mail.account);
			Vector kept = new Vector();
			for (int i = 0; i < rec.length; i++)
				if (!isTarget(i / 4))
					kept.addElement(rec[i]);
			Mail.writeOutbox(mail.account, AccountManager.toArray(kept));
			MailAccount.instance.navigator.update(mail, null, null);
		}
	}

	/** The keys of the selected mails, or of the focused one when none is selected, joined by ','. */
	public String getSelectedKeys() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++)
			if (isTarget(i))
				sb.append(sb.length() > 0 ? "," : "").append(keys[i]);
		return sb.toString();
	}

	private boolean isTarget(int i) {
		return hasSelection ? selected[i] : i == focusIndex;
	}

	public int getSelectedCount() {
		int n = 0;
		for (int i = 0; i < size; i++)
			if (selected[i])
				n++;
		return n;
	}

	public void checkIndex(int i) {
		if (i < 0 || i >= size)
			throw new IndexOutOfBoundsException();
	}

	/** Sets arr[i]; for flags this marks the mail read or unread, on the server too. */
	public void setFlag(boolean[] arr, int i, boolean v) {
		arr[i] = v;
		if (arr == flags) {
			readStates[i] = v ? 1 : 0;
			if (mail.remote)
				MailAccount.instance.navigator.send(mail, "mark", "box=" + mail.box + "&ids=" + keys[i] + "&read=" + (v ? 1 : 0));
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Reads the current page from the server, or the outbox from RMS. A page past the end gives the
	 * last one.
	 */
	public void load() throws IOException {
		Vector rows = new Vector();
		if (mail.remote) {
			String[] lines = mail.call("list", "box=" + mail.box + "&page=" + page + "&size=" + PAGE_SIZE);
			String[] head = split(lines[0]);
			page = Integer.parseInt(head[0]);
			pageCount = Integer.parseInt(head[1]);
			for (int i = 1; i < lines.length; i++)
				rows.addElement(split(lines[i]));
		} else {
			String[] rec = Mail.readOutbox(mail.account);
			for (int i = 0; i + 3 < rec.length; i += 4)
				rows.addElement(new String[] { String.valueOf(i / 4), "", "", rec[i], "", rec[i + 1], "", rec[i + 2], "", "1", "0", rec[i + 3] });
			page = 0;
			pageCount = 1;
		}
		String[][] mails = new String[rows.size()][];
		rows.copyInto(mails);
		fill(mails);
		loaded = true;
	}

	/** Fills the arrays from mail rows of the server's list form. */
	private void fill(String[][] m) {
		int n = size = m.length;
		keys = new String[n]; senderAddresses = new String[n]; senderNames = new String[n];
		subjects = new String[n]; alternateSubjects = new String[n]; previews = new String[n];
		dates = new String[n]; bodies = new String[n];
		toAddresses = new Vector[n]; toNames = new Vector[n]; ccAddresses = new Vector[n]; ccNames = new Vector[n];
		toTruncated = new boolean[n]; ccTruncated = new boolean[n]; hasAttachments = new boolean[n];
		selected = new boolean[n]; flags = new boolean[n];
		readStates = new int[n]; senderTypes = new int[n]; contactIds = new int[n]; contactFields = new int[n];
		for (int i = 0; i < n; i++) {
			keys[i] = m[i][0];
			senderAddresses[i] = m[i][1];
			senderNames[i] = m[i][2];
			toAddresses[i] = list(m[i][3], 0);
			toNames[i] = list(m[i][4], toAddresses[i].size());
			ccAddresses[i] = list(m[i][5], 0);
			ccNames[i] = list(m[i][6], ccAddresses[i].size());
			subjects[i] = m[i][7];
			dates[i] = m[i][8];
			readStates[i] = Integer.parseInt(m[i][9]);
			hasAttachments[i] = m[i][10].equals("1");
			bodies[i] = m[i][11];
			// The preview is the first line of the text; it stands in for an empty subject.
			int end = bodies[i].indexOf('\n');
			previews[i] = alternateSubjects[i] = end < 0 ? bodies[i] : bodies[i].substring(0, end);
			// Sent and outbox mails are listed by their recipients, others by the sender's name.
			senderTypes[i] = mail.type == 3 || !mail.remote ? 2 : 1;
			contactIds[i] = AccountManager.findAccountIndex(mail.account);
			contactFields[i] = 20;
		}
		focusIndex = n - 1;
		hasSelection = false;
	}

	/** The tab-separated fields of a line, with \\, \t and \n unescaped. */
	private static String[] split(String line) {
		Vector fields = new Vector();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i <= line.length(); i++) {
			char c = i < line.length() ? line.charAt(i) : '\t';
			if (c == '\\' && i + 1 < line.length()) {
				c = line.charAt(++i);
				sb.append(c == 't' ? '\t' : c == 'n' ? '\n' : c);
			} else if (c == '\t') {
				fields.addElement(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}

	/** The ','-separated entries of s, padded with "" to at least n entries. */
	private static Vector list(String s, int n) {
		Vector v = AccountManager.toVector(emailapp.util.StringUtils.split(s, ',', false));
		while (v.size() < n)
			v.addElement("");
		return v;
	}

	public String getAddress(String key) {
		return senderAddresses[indexOfKey(key)];
	}

	public String getName(String key) {
		return senderNames[indexOfKey(key)];
	}

	/** Every To and Cc recipient of the mail. */
	public Vector getRecipients(String key) {
		int i = indexOfKey(key);
		Vector v = new Vector();
		for (int j = 0; j < toAddresses[i].size() + ccAddresses[i].size(); j++)
			v.addElement(new Recipient((String) (j < toAddresses[i].size() ? toAddresses[i].elementAt(j)
					: ccAddresses[i].elementAt(j - toAddresses[i].size()))));
		return v;
	}

	public int indexOfKey(String key) {
		for (int i = 0; i < size; i++)
			if (keys[i].equals(key))
				return i;
		return -1;
	}
}
