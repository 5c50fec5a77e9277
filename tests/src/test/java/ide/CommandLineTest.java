/*
 * Launches the IDE with help, stray and -X options and checks the usage text and ignored-argument
 * report on stderr. It also checks the locale and charset properties that the probe sees.
 * Separately, it runs the application's main class directly and checks that it prints APPDATA.
 */
package ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandLineTest {

	@Test
	void readsTheIdeOptions() throws Exception {
		Ide ide = new Ide();
		// "-h" prints usage and brings up a dialog before the window opens, which Ide.answer
		// dismisses. "stray" must be reported as ignored.
		ide.start("-data", ide.data.toString(), "-h", "stray", "-Xlocale", "fr_FR", "-Xcharset", "UTF-16");
		Ide.answer("Return");
		assertEquals(0, ide.waitFor(90));
		assertTrue(ide.stderr().contains("USAGE oplide"));
		assertTrue(ide.stderr().contains("IGNORED arguments: [stray]"));
		assertTrue(ide.probe().contains("prop fr_FR UTF-16"));

		Ide missing = new Ide();
		// Here the options are given without values. This leaves both properties null and produces
		// no IGNORED line, but it needs two dialogs answered.
		missing.start("-data", missing.data.toString(), "-X", "-Xlocale", "-Xcharset", "C", "late");
		Ide.answer("Return");
		Ide.answer("Return");
		assertEquals(0, missing.waitFor(90));
		assertTrue(missing.stderr().contains("USAGE oplide"));
		assertFalse(missing.stderr().contains("IGNORED"));
		assertTrue(missing.probe().contains("prop null null"));
	}

	@Test
	void mainPrintsAppData() throws Exception {
		// Runs main on a plain classpath outside the launcher. Standard output must be exactly the
		// APPDATA value that was set.
		ProcessBuilder builder = new ProcessBuilder("java", "-cp", Ide.INSTALL.resolve("plugins") + "/*",
				"ilog.odms.ide.rcp.IloApplication");
		builder.environment().put("APPDATA", "/srv/appdata");
		assertEquals("/srv/appdata", new String(builder.start().getInputStream().readAllBytes()).trim());
	}
}
