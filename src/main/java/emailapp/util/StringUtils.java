package emailapp.util;

import emailapp.accounts.AccountManager;
import emailapp.app.MailAccount;
import emailapp.ui.Form;
import emailapp.ui.FormElement;
import emailapp.ui.FormItem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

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

	/** Picture names: id 0x10NNxx is cell xx of imageNames[NN], 0x11NNxx of iconNames[NN]. */
	private static String[] iconNames, imageNames;
	/** Resource folders: the current provider's, and the one that stands in for what it lacks. */
	private static String provider, fallback;
	/** Loaded pictures by name, and pictures of ids by Integer. */
	private static final Hashtable pictures = new Hashtable();

	/**
	 * Names the pictures of the ids and the folder for pictures a provider lacks, which is also the
	 * folder until a provider is loaded. The providers need nothing here.
	 */
	public static void registerResources(String[] icons, String[] images, String[] providers, String fallback) {
		iconNames = icons;
		imageNames = images;
		StringUtils.fallback = provider = fallback;
	}

	/** Loads the named pictures ahead; names without a picture are passed over. */
	public static void preloadResources(Vector names) {
		for (int i = 0; i < names.size(); i++) {
			try {
				load((String) names.elementAt(i));
			} catch (Exception e) {
				// no such picture
			}
		}
	}

	/** Takes pictures and tables from the provider's folder from now on. */
	public static void loadProviderResources(String provider) {
		StringUtils.provider = provider;
		pictures.clear();
	}

	private static String nameOf(int id) {
		return ((id >> 16) == 0x11 ? iconNames : imageNames)[(id >> 8) & 0xff];
	}

	/** The resource of the provider's folder, else of the fallback folder, or null. */
	private static InputStream open(String name) {
		InputStream in = StringUtils.class.getResourceAsStream("/" + provider + "/" + name);
		return in != null ? in : StringUtils.class.getResourceAsStream("/" + fallback + "/" + name);
	}

	private static Image load(String name) throws IOException {
		Image image = (Image) pictures.get(name);
		if (image == null) {
			image = Image.createImage(open(name + ".png"));
			pictures.put(name, image);
		}
		return image;
	}

	/**
	 * The picture of id: cell 0 is the whole picture, cell xx the 16-pixel square in column xx % 16
	 * and row xx / 16. A missing picture or cell gives a blank square.
	 */
	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) pictures.get(key);
		if (image == null) {
			int cell = id & 0xff;
			try {
				image = load(nameOf(id));
				if (cell != 0)
					image = Image.createImage(image, (cell & 15) * 16, (cell >> 4) * 16, 16, 16, Sprite.TRANS_NONE);
			} catch (Exception e) {
				image = Image.createRGBImage(new int[256], 16, 16, true);
			}
			pictures.put(key, image);
		}
		return image;
	}

	/** Entry index of the int table of id: the big-endian ints of the resource named .bin, or 0. */
	public static int getResourceInt(int id, int index) {
		try {
			DataInputStream in = new DataInputStream(open(nameOf(id) + ".bin"));
			in.skipBytes(index * 4);
			int value = in.readInt();
			in.close();
			return value;
		} catch (Exception e) {
			return 0;
		}
	}

	public static Font getDefaultFont() {
		return Font.getDefaultFont();
	}

	/** Appends the marker c and n spaces. */
	public static void pad(StringBuffer sb, char c, short n) {
		sb.append(c);
		for (int i = 0; i < n; i++)
			sb.append(' ');
	}

	/** The text to lay out: '\r' dropped, tabs made spaces, and line breaks too unless keepBreaks. */
	public static String convert(char[] text, boolean keepBreaks) {
		StringBuffer sb = new StringBuffer(text.length);
		for (int i = 0; i < text.length; i++)
			if (text[i] != '\r')
				sb.append(text[i] == '\t' || text[i] == '\n' && !keepBreaks ? ' ' : text[i]);
		return sb.toString();
	}

	/**
	 * The lines of text over the form's width (broken in Form.font), one element each in font; the
	 * marker characters (U+E000 to U+F8FF) are left out.
	 */
	public static FormElement[] layoutText(Form f, char[] text, boolean a, boolean b, Font font) {
		StringBuffer sb = new StringBuffer(text.length);
		for (int i = 0; i < text.length; i++)
			if (text[i] < '\ue000' || text[i] > '\uf8ff')
				sb.append(text[i]);
		FormElement[] lines = FormItem.createTextLines(f, sb.toString(), a, b, -1, false, 0, false);
		for (int i = 0; i < lines.length; i++)
			((FormItem) lines[i]).setFont(font);
		return lines;
	}
}
