package emailapp.res;

import emailapp.accounts.AccountManager;
import emailapp.ui.Form;
import emailapp.util.StringUtils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Static class to handle language strings and colour themes.
 * Strings are read from the binary resource "/email.lng".
 */
public final class Lang {
	//----------------------------------------------[Class Variables]
	/** String id tables, indexed by the element index. */
	public static final short[] tableA = new short[12];
	public static final short[] tableB = new short[12];
	public static final short[] tableC = new short[12];
	public static final short[] tableD = new short[12];
	public static final short[] tableE = new short[12];
	public static final short[] tableF = new short[12];
	public static final short[] tableG = new short[12];
	public static final short[] tableH = new short[12];
	public static final short[] tableI = new short[12];
	public static final short[] tableJ = new short[12];
	public static final short[] tableK = new short[12];
	public static final short[] tableL = new short[12];
	public static final short[] tableM = new short[12];
	public static final short[] tableN = new short[12];
	public static final short[] tableO = new short[12];
	public static final short[] tableP = new short[12];
	public static final short[] tableQ = new short[12];
	public static final short[] tableR = new short[12];
	public static final short[] tableS = new short[12];
	public static final short[] tableT = new short[12];
	public static final short[] tableU = new short[12];
	public static final short[] tableV = new short[12];
	public static final short[] tableW = new short[12];
	public static final short[] tableX = new short[12];
	public static final short[] tableY = new short[12];
	public static final short[] tableZ = new short[12];
	public static final short[] tableA2 = new short[12];
	public static final short[] tableB2 = new short[12];
	public static final short[] tableC2 = new short[12];
	public static final short[] tableD2 = new short[12];
	public static final short[] tableE2 = new short[12];
	public static final short[] tableF2 = new short[12];
	public static final short[] tableG2 = new short[12];
	public static final short[] tableH2 = new short[12];
	public static final short[] tableI2 = new short[12];
	public static final short[] tableJ2 = new short[12];
	public static final short[] tableK2 = new short[12];
	public static final short[] tableL2 = new short[12];
	public static final short[] tableM2 = new short[12];
	public static final short[] tableN2 = new short[12];
	public static final short[] tableO2 = new short[12];
	public static final short[] tableP2 = new short[12];
	private static boolean initialized;

	/** String ids of /email.lng that the code names. */
	public static final int APP_NAME = 0, INBOX = 1, SAVED = 2, OUTBOX = 3, ADD_ACCOUNT = 4,
			LANGUAGE = 5, ABOUT = 6, EXIT = 7, ADDRESS = 8, PASSWORD = 9, SAVE_PASSWORD = 10, TO = 11,
			CC = 12, SEND_NOW = 13, SEND_LATER = 14, LOGIN_FAILED = 15, DUPLICATE = 16,
			SERVER_DOWN = 17, REPLY_PREFIX = 51, FORWARD_PREFIX = 54, PICK_ADDRESS = 87, ATTACHMENT = 88,
			THIS_MAIL = 89, ACCOUNTS = 90, NO_MORE_MAIL = 91, NO_LINK = 92, SENT = 93, YES = 59, NO = 61,
			CANCEL = 63, BACK = 64, OPTIONS = 65, CHOOSE = 66, START_FAILED = 67, MOVE = 160,
			SELECT = 161, DESELECT = 162, MENU = 163, MENU_LABEL = 164, COMPOSE = 165, REPLY_ALL = 167,
			FORWARD = 168, OPEN_URL = 169, HOME = 171, NEW = 172, DEFAULT_EXIT = 173, CODE = 174,
			YEARLY = 186, SAVING = 187, DEFAULT_SERVER_NONE = 188, DEFAULT_SERVER = 189,
			DEFAULT_EXTRA_TEXT_ID = 190;

	/** Supported locales. */
	private static String[] LOCALES = StringUtils.split("en_US,fr_CA", ',', false);

	/** Index of the current language. */
	private static int langIndex = 0;

	private static DataInputStream stream;
	private static int elementIndex = 0;
	private static String[] strings = null;
	private static int[][] colorTable = null;
	private static int colorMode = 12;

	/** Take the language from global prefs, else match the device locale. */
	static {
		int lang;
		// Global prefs must be loaded before key 16 is read; without them (an unknown ProjectEnv)
		// the device locale decides.
		// -1 means no saved choice. A saved index is used without a range check; a value beyond
		// the languages in the file makes loadStrings return null.
		if (AccountManager.initialize() && (lang = AccountManager.getGlobalInt((short) 16)) != -1) {
			langIndex = lang;
		} else {
			String locale;
			if ((locale = System.getProperty("microedition.locale")) != null &&
					locale.length() >= 2)
			{
				// "en-US" becomes "en_us", which compares against the lower-cased LOCALES entries.
				locale = locale.replace('-', '_').toLowerCase();
				if (locale.equals("ae")) {
					locale = "en";
				} else if (locale.equals("cf")) {
					locale = "fr";
				} else if (locale.equals("xl")) {
					locale = "es";
				}
				// An exact match stops the search. A match on the first two letters only records
				// the index, so a later prefix match replaces an earlier one. Example: "fr_fr"
				// matches "fr_ca" by prefix and gives 1; "es" matches nothing and the index stays
				// 0.
				for (int i = 0; i < LOCALES.length; i++) {
					String known = LOCALES[i].toLowerCase();
					if (known.equals(locale)) {
						langIndex = i;
						break;
					} else if (known.startsWith(locale.substring(0, 2))) {
						langIndex = i;
					}
				}
			}
		}
	}

	//----------------------------------------------[Constructor]
	private Lang() {}

	//----------------------------------------------[Public Methods]
	/**
	 * Makes Lang ready: fills the tables and drops strings loaded before the static block chose the
	 * language, so the next lookup reads the chosen one.
	 */
	public static void init() {
		strings = null;
		initTables();
	}

	/**
	 * Fills the string id tables once.
	 */
	public static synchronized void initTables() {
		// The flag is set before filling and the method is synchronized, so the tables are filled
		// once and other callers wait.
		if (initialized) {
			return;
		}
		initialized = true;
		// Only element indices 1, 2 and 7 are filled. Every other index keeps 0, so
		// textOf(short[]) returns string 0 for it.
		tableA[2] = 244;
		tableA[1] = 244;
		tableA[7] = 244;
		tableB[2] = 245;
		tableB[1] = 245;
		tableB[7] = 245;
		tableC[2] = 247;
		tableC[1] = 246;
		tableC[7] = 246;
		tableD[2] = 248;
		tableD[1] = 248;
		tableD[7] = 248;
		tableE[2] = 249;
		tableE[1] = 249;
		tableE[7] = 249;
		tableF[2] = 250;
		tableF[1] = 250;
		tableF[7] = 250;
		tableG[2] = 239;
		tableG[1] = 239;
		tableG[7] = 239;
		tableH[2] = 240;
		tableH[1] = 240;
		tableH[7] = 240;
		tableI[2] = 243;
		tableI[1] = 242;
		tableI[7] = 241;
		tableJ[2] = 252;
		tableJ[1] = 251;
		tableJ[7] = 252;
		tableK[2] = 253;
		tableK[1] = 254;
		tableK[7] = 253;
		tableL[2] = 256;
		tableL[1] = 255;
		tableL[7] = 255;
		tableM[2] = 257;
		tableM[1] = 257;
		tableM[7] = 257;
		tableN[2] = 258;
		tableN[1] = 258;
		tableN[7] = 258;
		tableO[2] = 259;
		tableO[1] = 259;
		tableO[7] = 259;
		tableP[2] = 261;
		tableP[1] = 260;
		tableP[7] = 260;
		tableQ[2] = 262;
		tableQ[1] = 263;
		tableQ[7] = 263;
		tableR[2] = 264;
		tableR[1] = 265;
		tableR[7] = 265;
		tableS[2] = 267;
		tableS[1] = 266;
		tableS[7] = 266;
		tableT[2] = 268;
		tableT[1] = 268;
		tableT[7] = 268;
		tableU[2] = 269;
		tableU[1] = 269;
		tableU[7] = 269;
		tableV[2] = 270;
		tableV[1] = 270;
		tableV[7] = 270;
		tableW[2] = 273;
		tableW[1] = 273;
		tableW[7] = 273;
		tableX[2] = 272;
		tableX[1] = 271;
		tableX[7] = 271;
		tableY[2] = 274;
		tableY[1] = 274;
		tableY[7] = 274;
		tableZ[2] = 275;
		tableZ[1] = 275;
		tableZ[7] = 275;
		tableA2[2] = 276;
		tableA2[1] = 276;
		tableA2[7] = 276;
		tableB2[2] = 277;
		tableB2[1] = 277;
		tableB2[7] = 277;
		tableC2[2] = 278;
		tableC2[1] = 278;
		tableC2[7] = 278;
		tableD2[2] = 279;
		tableD2[1] = 279;
		tableD2[7] = 279;
		tableE2[2] = 280;
		tableE2[1] = 280;
		tableE2[7] = 280;
		tableF2[2] = 281;
		tableF2[1] = 281;
		tableF2[7] = 281;
		tableG2[2] = 282;
		tableG2[1] = 282;
		tableG2[7] = 282;
		tableH2[2] = 284;
		tableH2[1] = 283;
		tableH2[7] = 283;
		tableI2[2] = 286;
		tableI2[1] = 285;
		tableI2[7] = 285;
		tableJ2[2] = 287;
		tableJ2[1] = 287;
		tableJ2[7] = 287;
		tableK2[2] = 288;
		tableK2[1] = 288;
		tableK2[7] = 288;
		tableL2[2] = 289;
		tableL2[1] = 289;
		tableL2[7] = 289;
		tableM2[2] = 290;
		tableM2[1] = 290;
		tableM2[7] = 290;
		tableN2[2] = 291;
		tableN2[1] = 291;
		tableN2[7] = 291;
		tableO2[2] = 292;
		tableO2[1] = 292;
		tableO2[7] = 292;
		tableP2[2] = 293;
		tableP2[1] = 293;
		tableP2[7] = 293;
	}

	/**
	 * Replaces every occurrence of a string.
	 *
	 * @param text        Old string
	 * @param search      String to replace
	 * @param replacement String for replacement
	 * @return The string with all occurrences replaced
	 */
	public static String replace(String text, String search, String replacement) {
		StringBuffer sb = new StringBuffer(text);
		for (int start = 0; start <= sb.length(); )	{
			int pos = sb.toString().indexOf(search, start);
			if (pos < 0) break;
			sb.delete(pos, pos + search.length()).insert(pos, replacement);
			start = pos + replacement.length();
		}
		return sb.toString();
	}

	/**
	 * Leaves the stream ready for another pass. A stream that is kept must be back at the start of
	 * the file, because loadStrings then skips by absolute offsets. Otherwise the stream is closed
	 * and set to null, and the next pass reopens the resource.
	 */
	private static void rewindOrClose() {
		if (stream != null) {
			try {
				if (stream.markSupported()) {
					try {
						stream.reset();
						return;
					} catch (IOException e) {}
				}
				stream.close();
			} catch (IOException e) {}
		}
		stream = null;
	}

	/**
	 * Fill an array with all strings of the current language.
	 *
	 * @param aLangID - unused; the current language is always loaded
	 *
	 * @return "NoLang", or null if the current language is not in the file
	 */
	private static String loadStrings(int aLangID) {
		int ofs;
		int blockCount;
		int langCount;
		// 294 slots hold ids 0..293, and 293 is the highest id in the tables (tableP2). Strings
		// from all blocks are stored one after another, so a file with more than 294 in total ends
		// in the catch.
		int stringCount = 294;
		// strings is assigned before reading, so a failed or partial load is not retried until
		// setLanguage clears it. Slots left null show "NoLang".
		strings = new String[stringCount];
		try {
			if (stream == null) {
				stream = new DataInputStream(Lang.class.getResourceAsStream("/email.lng"));
			}
			if (stream == null) {
				return "NoLang";
			}
			// The first byte is skipped. The two counts after it are signed bytes, so more than
			// 127 blocks or languages reads as negative and the load fails.
			stream.readByte();
			// Number of string blocks
			blockCount = stream.readByte();
			// Number of languages
			langCount = stream.readByte();
			ofs = 3;
			// Offset of the current language's block table
			int langOffset = 0;
			// Only a language present in the file is loaded. Otherwise null is returned and every
			// lookup yields "NoLang".
			if (langIndex < langCount) {
				// Offsets are absolute file positions, and ofs counts the bytes consumed so far.
				// The entry kept is the last one read, the one for langIndex. Example: langIndex 1
				// reads two ints, so ofs = 3 + 8 = 11, then the stream skips langOffset - 11.
				for (int i = 0; i <= langIndex; i++) {
					langOffset = stream.readInt();
					ofs+=4;
				}
				stream.skip(langOffset - ofs);
				int[] ofsList = new int[blockCount];
				// Offsets of the string blocks
				for (int i = 0; i < blockCount; i++) {
					ofsList[i] = stream.readInt();
				}
				// Every block is read by a fresh pass from the start of the file, since ofsList
				// holds absolute offsets.
				rewindOrClose();

				int n = 0;
				for (int j = 0; j < blockCount; j++) {
					if (stream == null) {
						stream = new DataInputStream(Lang.class.getResourceAsStream("/email.lng"));
					}
					stream.skip(ofsList[j]);
					ofs = ofsList[j];
					int poolCount = stream.readByte();
					ofs+=1;
					int stringPtr = stream.readInt();
					ofs+=4;
					// The pool pointers are read only to move past them.
					int[] pointers = new int[poolCount];
					for (int i = 0; i < poolCount; i++) {
						pointers[i] = stream.readInt();
						ofs+=4;
					}
					stream.skip(stringPtr - ofs);
					int stringAmount = stream.readShort();
					for (int i = 0; i < stringAmount; i++) {
						strings[n] = stream.readUTF();
						n+=1;
					}
					rewindOrClose();
				}
				// "NoLang" is returned after a full load as well; textOf ignores the value.
				return "NoLang";
			}
		} catch (Exception e) {
			return "NoLang";
		}
		finally {
			// Runs on every return path, including the early "NoLang" returns.
			rewindOrClose();
		}
		return null;
	}

	/**
	 * appName is not used. index selects the column of every table and must be 0..11.
	 */
	public static void setElementIndex(String appName, int index) {
		elementIndex = index;
	}

	public synchronized static String textOf(Object data)  {
		if (data instanceof Short) {
			return textOf(((Short)data).shortValue(), null);
		} else {
			// Anything that is not a Short must be a short[], or the cast throws.
			short[] tab = (short[])data;
			return textOf(tab, null);
		}
	}

	public synchronized static String textOf(short[] idTab) {
		return textOf(idTab, null);
	}

	private synchronized static String textOf(short[] idTab, String[] args) {
		// An elementIndex outside 0..11 throws here.
		short id = idTab[elementIndex];
		return textOf(id, null);
	}

	public synchronized static String textOf(int id) {
		return textOf(id, null);
	}

	/**
	 * Returns a single string from the email.lng file.
	 * Optionally accepts substitution of parameters.
	 * A single parameter replaces "%U"; several parameters
	 * replace "%0U", "%1U", ... with the strings in array "args".
	 *
	 * @param id The ID of the string
	 * @param args Substitution params, or null
	 * @return UI String
	 */
	public synchronized static String textOf(int id, String[] args) {
		if (strings == null) {
			loadStrings(-2);
		}

		String s;
		String t = "NoLang";
		// id must lie within 0..293.
		if ((s = strings[id]) != null) {
			t = s;
			if (args != null) {
				if (args.length == 1) {
					t = replace(t, "%U", args[0]);
				} else {
					for (int i = 0; i < args.length; i++) {
						t = replace(t, "%" + i + "U", args[i]);
					}
				}
			}
		}
		return t;
	}

	public static void setLanguage(int lang) {
		// Strings are reloaded on next use
		strings = null;
		langIndex = lang;
		// This is the key the static block reads at start-up, and it is saved at once.
		AccountManager.setGlobalInt((short) 16, (short) lang);
		AccountManager.commitIfDirty();
	}

	public static int getLanguage() {
		return langIndex;
	}

	public static void setColorMode(int mode) {
		// Negative modes fall back to 12, the default. Modes above 12 make colorOf throw.
		colorMode = mode >= 0 ? mode : 12;
		Form.refreshTheme();
		if ((colorMode == 3)
				|| (colorMode == 8)
				|| (colorMode == 10)
				|| (colorMode == 9)
				|| (colorMode == 7)
				|| (colorMode == 2)) {
			// The flag is only set true here and never cleared.
			Form.setThemeFlag(true);
		}
	}

	/**
	 * Returns a colour of the current colour mode.
	 *
	 * @param index Index of the colour
	 * @return RGB colour
	 */
	public static int colorOf(int index) {
		// The table is built once on first use. colorMode picks the row, and index must be 0..51.
		if (colorTable == null) {
			// Only modes 1, 2, 7 and 12 define colours; the other rows stay 0.
			final int[][] table = new int[13][52];
			table[2] = new int[] {
					0xffffff, 0x000000, 0x000000, 0xe0e0e0, // 0
					0xa5a5a5, 0xffeb87, 0x000000, 0xd1d1d1, // 4
					0x676767, 0xaeaeae, 0xffffff, 0x000080, // 8
					0x000000, 0xffffff, 0xaaaaaa, 0x772e8e, // 12
					0xffffff, 0xffffff, 0x772e8e, 0xff0000, // 16
					0xffffff, 0x000000, 0x000000, 0xa5a5a5, // 20
					0xe0e0e0, 0xe0e0e0, 0x8c8c8c, 0x00ff00, // 24
					0x000000, 0x000000, 0x000000, 0x333333, // 28
					0x0000ff, 0x2020a0, 0xffeb87, 0xffffff, // 32
					0xffce00, 0xfaa949, 0xfaa949, 0x000000, // 36
					0xffffff, 0xc3c5c5, 0xe0e0e0, 0x000000, // 40
					0x264c2a, 0x8c8c8c, 0xc5a6c9, 0xd2d2d2, // 44
					0xd1d1d1, 0x000080, 0x000000, 0x000000  // 48
			};
			table[1] = new int[] {
					0xffffff, 0x000000, 0x000000, 0xd8e6eb, // 0
					0xd1e2e9, 0xacdde8, 0xffffff, 0xd1d1d1, // 4
					0xb2b2b2, 0xffffff, 0x000000, 0x000080, // 8
					0x000000, 0xdfeaf7, 0xaaaaaa, 0xacdde8, // 12
					0x000000, 0xffffff, 0xacdde8, 0xff0000, // 16
					0xffffff, 0x000000, 0x000000, 0xa5a5a5, // 20
					0xe0e0e0, 0xe0e0e0, 0x8c8c8c, 0x00ff00, // 24
					0x000000, 0x000000, 0x000000, 0x000000, // 28
					0x0000ff, 0x2020a0, 0xacdde8, 0xffffff, // 32
					0x4ab1bc, 0x4ab1bc, 0x4c4c4c, 0x000000, // 36
					0x003a84, 0x007bbd, 0xe0e0e0, 0x000000, // 40
					0x264c2a, 0x8c8c8c, 0xe7f4f7, 0xe7f4f7, // 44
					0xd1d1d1, 0x000080, 0x000000, 0x000000  // 48
			};
			table[7] = new int[] {
					0xffffff, 0x000000, 0x000000, 0xe0e0e0, // 0
					0xa5a5a5, 0xc61920, 0x000000, 0xd1d1d1, // 4
					0x676767, 0xaeaeae, 0x000000, 0x000080, // 8
					0x000000, 0xffffff, 0xaaaaaa, 0xac151b, // 12
					0xffffff, 0xffffff, 0xac151b, 0xff0000, // 16
					0xffffff, 0x000000, 0x000000, 0x4c4c4c, // 20
					0x4c4c4c, 0xe0e0e0, 0x8c8c8c, 0x00ff00, // 24
					0x000000, 0x000000, 0x000000, 0x333333, // 28
					0x0000ff, 0x2020a0, 0xac151b, 0xffffff, // 32
					0xac151b, 0xc61920, 0xc61920, 0xffffff, // 36
					0x000000, 0x000000, 0x4c4c4c, 0x000000, // 40
					0x264c2a, 0x8c8c8c, 0x000000, 0xcd6464, // 44
					0xd1d1d1, 0x000080, 0x000000, 0x000000  // 48
			};
			table[12] = new int[] {
					0xffffff, 0x000000, 0x000000, 0xe0e0e0, // 0
					0xa5a5a5, 0xc61920, 0xffffff, 0xe0e0e0, // 4
					0x676767, 0xaeaeae, 0x000000, 0x000080, // 8
					0x000000, 0xffffff, 0xaaaaaa, 0xa5a5a5, // 12
					0xffffff, 0xffffff, 0x202090, 0x2020ff, // 16
					0xffffff, 0x000000, 0x000000, 0x000000, // 20
					0xe0e0e0, 0xe0e0e0, 0x8c8c8c, 0x00ff00, // 24
					0xffffff, 0x000000, 0x000000, 0x333333, // 28
					0x0000ff, 0x2020a0, 0xac151b, 0xffffff, // 32
					0xac151b, 0xc61920, 0xc61920, 0xffffff, // 36
					0xffffff, 0xc3c5c5, 0xe0e0e0, 0x000000, // 40
					0x264c2a, 0x000000, 0x000000, 0xffffff, // 44
					0xe0e0e0, 0x000080, 0x000000, 0xffffff  // 48
			};

			colorTable = table;
		}
		return colorTable[colorMode][index];
	}

}
