package emailapp.res;

import static org.junit.Assert.*;

import emailapp.TestHost;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class LangTest {
	@Test
	public void argumentFillsPlaceholder() {
		TestHost.start();
		Lang.setLanguage(0);
		assertEquals("The server said: E42", Lang.textOf(Lang.LOGIN_FAILED, new String[] { "E42" }));
		assertEquals("The server said: 100%U", Lang.textOf(Lang.LOGIN_FAILED, new String[] { "100%U" }));
	}

	/** Two runs of the program in their own JVMs, sharing RMS kept in files under one home. */
	@Test
	public void chosenLanguageIsShownAfterRestart() throws Exception {
		Path home = Files.createTempDirectory("rms");
		run(home, "choose");
		assertEquals("1 Langue", run(home, "show"));
	}

	private static String run(Path home, String step) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), LangTest.class.getName(), step)
				.redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		String line, last = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		while ((line = in.readLine()) != null)
			out.append(last = line).append('\n');
		assertEquals(out.toString(), 0, p.waitFor());
		return last;
	}

	/** One run of the program with RMS in files: it chooses French, or prints the language shown and a text. */
	public static void main(String[] args) {
		try {
			org.microemu.app.Headless.main(new String[] { "--rms", "file", "--appclassloader", "system",
					"emailapp.app.MailAccount", "--propertiesjad", "emailapp.jad" });
			if (args[0].equals("choose"))
				Lang.setLanguage(1);
			else
				System.out.println(Lang.getLanguage() + " " + Lang.textOf(Lang.LANGUAGE));
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}
}
