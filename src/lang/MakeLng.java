// Makes email.lng, the binary string file that emailapp.res.Lang.loadStrings reads, from one text
// file per language, in the order of Lang.LOCALES:
//   java src/lang/MakeLng.java <out.lng> <lang0.txt> <lang1.txt> ...
// A text file holds one "id=text" line per string (ids 0..293, the text runs to the end of the
// line, spaces included) and "#" comment lines. Ids that no line names are written as "".
//
// Layout (all offsets are absolute file positions; ints and shorts are big-endian):
//   byte 1 (skipped), byte blockCount = 1, byte langCount,
//   langCount ints: offset of each language's block table,
//   the block tables, one int per language: offset of its string block,
//   per language one string block: byte poolCount = 0, int offset of its strings,
//   short 294, then 294 strings in DataOutputStream.writeUTF form, ids 0..293.

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MakeLng {
	/** Lang holds ids 0..293. */
	static final int COUNT = 294;
	static final Pattern LINE = Pattern.compile("(\\d{1,4})=(.*)");

	public static void main(String[] args) throws IOException {
		if (args.length < 2)
			fail("usage: java MakeLng.java <out.lng> <lang.txt>...");
		int langs = args.length - 1;
		byte[][] blocks = new byte[langs][];
		for (int i = 0; i < langs; i++)
			blocks[i] = encode(read(Path.of(args[i + 1])));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int tables = 3 + 4 * langs;
		out.writeByte(1);
		out.writeByte(1);
		out.writeByte(langs);
		for (int i = 0; i < langs; i++)
			out.writeInt(tables + 4 * i);
		int block = tables + 4 * langs;
		for (int i = 0; i < langs; i++) {
			out.writeInt(block);
			block += 5 + blocks[i].length;
		}
		for (int i = 0; i < langs; i++) {
			out.writeByte(0);
			// The strings follow this int directly.
			out.writeInt(out.size() + 4);
			out.write(blocks[i]);
		}

		Path target = Path.of(args[0]).toAbsolutePath();
		Files.createDirectories(target.getParent());
		Files.write(target, bytes.toByteArray());
	}

	/** The texts of one file by id; a bad line, an id above 293 or an id named twice fails. */
	static String[] read(Path file) throws IOException {
		String[] texts = new String[COUNT];
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			if (n == 0 && line.startsWith("\uFEFF"))
				line = line.substring(1);
			if (line.isBlank() || line.startsWith("#"))
				continue;
			Matcher m = LINE.matcher(line);
			String where = file + ":" + (n + 1) + ": ";
			if (!m.matches())
				fail(where + "not an id=text line: " + line);
			int id = Integer.parseInt(m.group(1));
			if (id >= COUNT)
				fail(where + "id " + id + " is above " + (COUNT - 1));
			if (texts[id] != null)
				fail(where + "id " + id + " is named twice");
			texts[id] = m.group(2);
		}
		return texts;
	}

	/** short count, then every text as writeUTF; a missing text is "". */
	static byte[] encode(String[] texts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(texts.length);
		for (String t : texts)
			out.writeUTF(t == null ? "" : t);
		return bytes.toByteArray();
	}

	static void fail(String message) {
		System.err.println("MakeLng: " + message);
		System.exit(1);
	}
}
