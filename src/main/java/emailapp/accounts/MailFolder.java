package emailapp.accounts;

import java.util.Vector;

/**
 * The loaded page of mails of a mailbox, in parallel arrays keyed by a mail key.
 */
public class MailFolder {
	public int focusIndex;
	public int size;
	public boolean hasSelection;
	public boolean[] selected;
	public boolean[] flags;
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

	public int getCount() { return size; }
	public void setOpen(boolean b) {}
	public boolean[] getPageFlags() { return new boolean[2]; }
	public void setFocusIndex(int i) { focusIndex = i; }
	public void updateSelection() {}
	public void loadPage(boolean next) {}
	public void deleteSelected(boolean a, boolean b, boolean c) {}
	public int getSelectedCount() { return 0; }
	public void checkIndex(int i) {}
	public void setFlag(boolean[] arr, int i, boolean v) {}
	public boolean isLoaded() { return false; }
	public String getAddress(String key) { return null; }
	public String getName(String key) { return null; }
	public Vector getRecipients(String key) { return null; }
	public int indexOfKey(String key) { return -1; }
}
