package emailapp.util;

import emailapp.accounts.AccountManager;
import emailapp.app.MailAccount;
import emailapp.ui.Form;
import emailapp.ui.FormElement;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Text helpers, the password cipher, application properties and the pictures of the program.
 */
public final class StringUtils {
	private StringUtils() {}

	/**
	 * Splits s at every sep. With skipEmpty, empty parts are left out. Returns null for a null or
	 * empty s, or when nothing is left.
	 */
	public static String[] split(String s, char sep, boolean skipEmpty) {
		if (isEmpty(s))
			return null;
		Vector parts = new Vector();
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == sep) {
				if (!skipEmpty || i > start)
					parts.addElement(s.substring(start, i));
				start = i + 1;
			}
		}
		if (parts.isEmpty())
			return null;
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** The ';'-separated fields of s; a ';' at the end closes the last field. */
	public static String[] splitFields(String s) {
		if (s.endsWith(";"))
			s = s.substring(0, s.length() - 1);
		String[] fields = split(s, ';', false);
		return fields != null ? fields : new String[] { "" };
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Stored password cipher: every character of s is XORed with 16 bits of a key stream made of the
	 * MD5 of key and the block number, and written as four hex digits.
	 */
	public static String encrypt(String key, String s) {
		if (isEmpty(s))
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			String hex = Integer.toHexString(0x10000 | (s.charAt(i) ^ keyStream(key, i)));
			sb.append(hex.substring(1));
		}
		return sb.toString();
	}

	/** Reverses encrypt; a value that is not of its form gives "". */
	public static String decrypt(String key, String s) {
		if (isEmpty(s) || s.length() % 4 != 0)
			return "";
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = 0; i < s.length() / 4; i++)
				sb.append((char) (Integer.parseInt(s.substring(i * 4, i * 4 + 4), 16) ^ keyStream(key, i)));
		} catch (NumberFormatException e) {
			return "";
		}
		return sb.toString();
	}

	private static int keyStream(String key, int i) {
		String md5 = AccountManager.computeMd5(key + ':' + (i / 8));
		return Integer.parseInt(md5.substring((i % 8) * 4, (i % 8) * 4 + 4), 16);
	}

	/** A property of the running MIDlet's descriptor, or def when it has none. */
	public static String getAppProperty(String key, String def) {
		String value = MailAccount.instance != null ? MailAccount.instance.getAppProperty(key) : null;
		return value != null ? value : def;
	}

	// ---- pictures, fonts and text layout

	public static void registerResources(String[] icons, String[] images, String[] providers, String fallback) {
	}

	public static void preloadResources(Vector names) {
	}

	public static void loadProviderResources(String provider) {
	}

	public static Image getImage(int id) {
		return Image.createImage(1, 1);
	}

	public static int getResourceInt(int id, int index) {
		return 0;
	}

	public static Font getDefaultFont() {
		return Font.getDefaultFont();
	}

	public static void pad(StringBuffer sb, char c, short n) {
	}

	public static String convert(char[] text, boolean b) {
		return new String(text);
	}

	public static FormElement[] layoutText(Form f, char[] text, boolean a, boolean b, Font font) {
		return new FormElement[0];
	}
}
