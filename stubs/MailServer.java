// A stand-in for the carrier's mail server, for running and testing the client
// on this machine. It loads users and their mailboxes from a data file, keeps all
// state in memory (changes are not written back) and answers the client's HTTP
// protocol from that state.
//
//   java stubs/MailServer.java <port> <datafile>      (binds 127.0.0.1, stop with Ctrl-C)
//
// Data file (UTF-8). Lines starting with '#' and blank lines between entries are ignored.
//   user <address> <password> [code]         one line per user, before that user's mails
//   owner: ann@example.com                   a mail: header lines...
//   box: inbox                               inbox | saved | sent (default inbox)
//   from: Bob Stone <bob@example.com>        an address is "Name <address>" or "address"
//   to: Ann Lee <ann@example.com>, carol@example.org     comma-separated, names without commas
//   cc: Dave <dave@example.net>              optional, may be empty
//   subject: Lunch                           optional
//   date: 2026-12-01 09:30                   yyyy-MM-dd HH:mm
//   read: 1                                  0 | 1, optional (default 0)
//   attachments: 0                           0 | 1, optional (default 0)
//                                            ...then one blank line,
//   Hello Ann,                               the body (any number of lines),
//   see you.
//   .                                        and a line holding only "." to end the mail.
// Mail ids are numbers given in file order; new mails get the next numbers.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class MailServer {
	static final List<String> BOXES = List.of("inbox", "saved", "sent");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static class User {
		String address, pass, code;
		Map<String, List<Mail>> boxes = new HashMap<>();
		User(String address, String pass, String code) {
			this.address = address; this.pass = pass; this.code = code;
			for (String b : BOXES) boxes.put(b, new ArrayList<>());
		}
	}

	static class Mail {
		String id, from = "", fromName = "", subject = "", date = "", body = "";
		List<String> to = new ArrayList<>(), toNames = new ArrayList<>();
		List<String> cc = new ArrayList<>(), ccNames = new ArrayList<>();
		boolean read, attachments;

		Mail copy(String newId) {
			Mail m = new Mail();
			m.id = newId; m.from = from; m.fromName = fromName; m.subject = subject;
			m.date = date; m.body = body; m.read = read; m.attachments = attachments;
			m.to = new ArrayList<>(to); m.toNames = new ArrayList<>(toNames);
			m.cc = new ArrayList<>(cc); m.ccNames = new ArrayList<>(ccNames);
			return m;
		}
	}

	/** An answer "ERR <message>". */
	static class Err extends RuntimeException {
		Err(String message) { super(message); }
	}

	static final Map<String, User> users = new LinkedHashMap<>(); // by lower-case address
	static int lastId = 0;

	static String newId() { return String.valueOf(++lastId); }

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/MailServer.java <port> <datafile>");
			System.exit(2);
		}
		try {
			load(Path.of(args[1]));
		} catch (IOException e) {
			System.err.println("cannot read " + args[1] + ": " + e);
			System.exit(1);
		} catch (RuntimeException e) {
			System.err.println(args[1] + ": " + e.getMessage());
			System.exit(1);
		}
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", MailServer::handle);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop(0);
			System.out.println("mail server stopped");
		}));
		server.start();
		System.out.println("mail server on http://127.0.0.1:" + port + "/ with "
				+ users.size() + " users and " + lastId + " mails from " + args[1]);
	}

	// ---- data file ----

	static void load(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, UTF_8);
		int i = 0;
		while (i < lines.size()) {
			String line = lines.get(i).strip();
			if (line.isEmpty() || line.startsWith("#")) { i++; continue; }
			String[] w = line.split("\\s+");
			if (w[0].equals("user")) {
				if (w.length < 3 || w.length > 4 || !w[1].contains("@")) throw fail(i, "expected: user <address> <password> [code]");
				users.put(w[1].toLowerCase(), new User(w[1], w[2], w.length == 4 ? w[3] : null));
				i++;
				continue;
			}
			// a mail: header lines up to a blank line, then the body up to "."
			int start = i;
			Mail m = new Mail();
			m.id = newId();
			String owner = null, box = "inbox";
			for (; i < lines.size() && !lines.get(i).isBlank(); i++) {
				String h = lines.get(i);
				int c = h.indexOf(':');
				if (c < 0) throw fail(i, "expected a header line 'name: value'");
				String value = h.substring(c + 1).strip();
				try {
					switch (h.substring(0, c).strip().toLowerCase()) {
						case "owner": owner = value.toLowerCase(); break;
						case "box": box = value; break;
						case "from":
							List<String> a = new ArrayList<>(), n = new ArrayList<>();
							addresses(value, a, n);
							if (a.size() != 1) throw new Err("one sender expected");
							m.from = a.get(0); m.fromName = n.get(0);
							break;
						case "to": addresses(value, m.to, m.toNames); break;
						case "cc": addresses(value, m.cc, m.ccNames); break;
						case "subject": m.subject = value; break;
						case "date": DATE.parse(value); m.date = value; break;
						case "read": m.read = flag(value, "read"); break;
						case "attachments": m.attachments = flag(value, "attachments"); break;
						default: throw new Err("unknown header");
					}
				} catch (RuntimeException e) {
					throw fail(i, e.getMessage());
				}
			}
			StringBuilder body = new StringBuilder();
			for (i++; i < lines.size() && !lines.get(i).strip().equals("."); i++) {
				body.append(body.length() > 0 ? "\n" : "").append(lines.get(i));
			}
			if (i++ >= lines.size()) throw fail(start, "mail has no final line '.'");
			m.body = body.toString();
			if (owner == null || !users.containsKey(owner)) throw fail(start, "mail needs 'owner:' naming a user declared above");
			if (!BOXES.contains(box)) throw fail(start, "unknown box " + box);
			if (m.from.isEmpty() || m.date.isEmpty()) throw fail(start, "mail needs 'from:' and 'date:'");
			users.get(owner).boxes.get(box).add(m);
		}
	}

	static IllegalArgumentException fail(int line, String message) {
		return new IllegalArgumentException("line " + (line + 1) + ": " + message);
	}

	/** Parses "Name <address>, address, ..." into the two lists (empty name when none). */
	static void addresses(String value, List<String> addrs, List<String> names) {
		for (String item : value.split(",")) {
			item = item.strip();
			if (item.isEmpty()) continue;
			String name = "", addr = item;
			int lt = item.indexOf('<');
			if (lt >= 0 && item.endsWith(">")) {
				name = item.substring(0, lt).strip();
				addr = item.substring(lt + 1, item.length() - 1).strip();
			}
			if (!addr.matches("[^@\\s<>]+@[^@\\s<>]+")) throw new Err("bad address " + addr);
			addrs.add(addr);
			names.add(name);
		}
	}

	static boolean flag(String value, String name) {
		if (!value.equals("0") && !value.equals("1")) throw new Err("bad " + name + " (0 or 1)");
		return value.equals("1");
	}

	// ---- HTTP ----

	static void handle(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		Map<String, String> p = new HashMap<>();
		String answer;
		try {
			params(ex.getRequestURI().getRawQuery(), p);
			params(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			synchronized (users) {
				answer = answer(op, p);
			}
		} catch (Err e) {
			answer = "ERR " + e.getMessage();
		} catch (IllegalArgumentException e) {
			answer = "ERR bad parameter encoding";
		} catch (RuntimeException e) {
			answer = "ERR server failure " + e;
		}
		byte[] out = answer.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
		int nl = answer.indexOf('\n');
		System.out.println(LocalTime.now().withNano(0) + " " + ex.getRequestMethod() + " /" + op
				+ " user=" + p.getOrDefault("user", "-") + " -> " + (nl < 0 ? answer : answer.substring(0, nl)));
	}

	/** Adds the form-encoded pairs of s to p (a later value wins). */
	static void params(String s, Map<String, String> p) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8).replace("\r\n", "\n").replace('\r', '\n'));
		}
	}

	static String answer(String op, Map<String, String> p) {
		User u = users.get(p.getOrDefault("user", "").toLowerCase());
		if (u == null || !u.pass.equals(p.get("pass"))) return "ERR wrong password";
		if (u.code != null && !u.code.equals(p.get("code"))) return "CODE";
		switch (op) {
			case "login": return "OK";
			case "list": return list(u, p);
			case "send": return send(u, p);
			case "delete": case "move": case "copy": case "mark": return change(op, u, p);
			default: throw new Err("unknown op " + (op.isEmpty() ? "(none)" : op));
		}
	}

	static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null) throw new Err("missing " + key);
		return v;
	}

	static List<Mail> box(User u, Map<String, String> p, String key) {
		String name = need(p, key);
		if (!BOXES.contains(name)) throw new Err("unknown box " + name);
		return u.boxes.get(name);
	}

	static int number(Map<String, String> p, String key, int min) {
		try {
			int n = Integer.parseInt(need(p, key).strip());
			if (n >= min) return n;
		} catch (NumberFormatException e) {
			// falls through
		}
		throw new Err("bad " + key);
	}

	// ---- ops ----

	static String list(User u, Map<String, String> p) {
		List<Mail> all = new ArrayList<>(box(u, p, "box"));
		int page = number(p, "page", 0);
		int size = p.containsKey("size") ? number(p, "size", 1) : 5;
		all.sort(Comparator.comparing((Mail m) -> m.date).thenComparingInt(m -> Integer.parseInt(m.id)));
		int total = all.size(), pages = total == 0 ? 1 : (total - 1) / size + 1;
		page = Math.min(page, pages - 1);
		int end = total - page * size, start = Math.max(0, end - size); // page 0 = the newest
		StringBuilder sb = new StringBuilder("OK\n" + page + "\t" + pages + "\t" + total);
		for (Mail m : all.subList(start, end)) {
			sb.append('\n').append(String.join("\t", esc(m.id), esc(m.from), esc(m.fromName),
					esc(String.join(",", m.to)), esc(String.join(",", m.toNames)),
					esc(String.join(",", m.cc)), esc(String.join(",", m.ccNames)),
					esc(m.subject), esc(m.date), m.read ? "1" : "0", m.attachments ? "1" : "0", esc(m.body)));
		}
		return sb.toString();
	}

	static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
	}

	static String send(User u, Map<String, String> p) {
		Mail m = new Mail();
		addresses(need(p, "to"), m.to, m.toNames);
		addresses(p.getOrDefault("cc", ""), m.cc, m.ccNames);
		if (m.to.isEmpty()) throw new Err("missing to");
		for (int i = 0; i < m.toNames.size(); i++) m.toNames.set(i, "");
		for (int i = 0; i < m.ccNames.size(); i++) m.ccNames.set(i, "");
		m.subject = need(p, "subject");
		m.body = need(p, "text");
		m.from = u.address;
		m.fromName = u.address.substring(0, u.address.indexOf('@'));
		m.date = LocalDateTime.now().format(DATE);
		// one unread copy per distinct recipient that is a user here, a read one in "sent"
		Set<User> targets = new LinkedHashSet<>();
		for (String a : m.to) if (users.containsKey(a.toLowerCase())) targets.add(users.get(a.toLowerCase()));
		for (String a : m.cc) if (users.containsKey(a.toLowerCase())) targets.add(users.get(a.toLowerCase()));
		for (User t : targets) t.boxes.get("inbox").add(m.copy(newId()));
		m.id = newId();
		m.read = true;
		u.boxes.get("sent").add(m);
		return "OK " + targets.size();
	}

	/** delete, move, copy, mark: all ids are checked before anything changes. */
	static String change(String op, User u, Map<String, String> p) {
		List<Mail> box = box(u, p, "box");
		List<Mail> target = op.equals("move") || op.equals("copy") ? box(u, p, "to") : null;
		boolean read = op.equals("mark") && flag(need(p, "read"), "read");
		List<Mail> picked = new ArrayList<>();
		for (String id : need(p, "ids").split(",")) {
			String want = id.strip();
			if (want.isEmpty()) continue;
			Mail m = box.stream().filter(x -> x.id.equals(want)).findFirst().orElse(null);
			if (m == null) throw new Err("unknown mail " + want);
			if (!picked.contains(m)) picked.add(m);
		}
		if (picked.isEmpty()) throw new Err("missing ids");
		switch (op) {
			case "delete": box.removeAll(picked); break;
			case "mark": for (Mail m : picked) m.read = read; break;
			case "move": box.removeAll(picked); target.addAll(picked); break;
			default: for (Mail m : picked) target.add(m.copy(newId())); break;
		}
		return "OK";
	}
}
