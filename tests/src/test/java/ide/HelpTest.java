/*
 * Starts the IDE in help-display mode, with a browser command that records every URL instead of
 * opening it. It checks the topic URL and the page served for it. A second launch with
 * -shutdownHelp must then end the first process cleanly.
 */
package ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class HelpTest {

	@Test
	void displaysAndShutsDownHelp() throws Exception {
		Ide ide = new Ide();
		Path urls = ide.dir.resolve("urls");
		Path browser = Ide.INSTALL.resolve("../../../stubs/record-url").normalize();
		Files.createDirectories(ide.config.resolve(".settings"));
		// The custom browser command receives the record file and the URL (%1), so each URL the
		// help system opens lands in the urls file.
		Files.writeString(ide.config.resolve(".settings/org.eclipse.help.base.prefs"),
				"default_browser=org.eclipse.help.base.custombrowser\ncustom_browser_path=" + browser + " " + urls + " %1\n");
		Process help = ide.start("-displayHelp", "cpo");
		// Polls at most 120 × 0.5 s = 60 s until a topic URL has been recorded.
		for (int i = 0; i < 120 && !(Files.exists(urls) && Files.readString(urls).contains("topic=")); i++)
			Thread.sleep(500);
		List<String> sent = Files.readAllLines(urls);
		assertTrue(sent.get(sent.size() - 1).contains("topic=%2Filog.odms.cpo.help%2Fhelp_home.html"), sent::toString);
		// The first recorded URL carries the local help server's host and port. Everything after
		// "/help/" is replaced by the topic path to fetch the home page directly.
		URL page = new URL(sent.get(0).replaceAll("/help/.*", "/help/topic/ilog.odms.cpo.help/help_home.html"));
		assertTrue(new String(page.openStream().readAllBytes()).contains("home page of ilog.odms.cpo.help"));
		// Help mode must not create a workspace in the user home.
		assertFalse(Files.exists(ide.home.resolve("workspace")));

		ide.start("-displayHelp", "cpo", "-shutdownHelp");
		Ide.answer("Return");
		assertEquals(0, ide.waitFor(60));
		assertTrue(help.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, help.exitValue());
		// After the help server stops, its connection file under .metadata must be gone.
		assertFalse(Files.exists(ide.home.resolve(".metadata/.connection")));
	}
}
