/*
 * Checks three ways files and settings reach the running IDE: files opened over the session bus, a
 * debug option given through an options file, and the open-file port written and read back through
 * the launcher's configuration.
 */
package ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class OpenFileTest {

	@Test
	void opensFilesSentOverTheSessionBus() throws Exception {
		Ide ide = new Ide().vm("-Dprobe.editors=true");
		Path a = Files.writeString(ide.dir.resolve("a.txt"), "a");
		Path b = Files.writeString(ide.dir.resolve("b.txt"), "b");
		ide.start("-data", ide.data.toString());
		// Calls SWT's D-Bus FileOpen method with both paths. gdbus fails until the IDE has claimed
		// its bus name, so the call is retried up to 60 times, 0.5 s apart.
		ProcessBuilder call = new ProcessBuilder("gdbus", "call", "--session", "--dest", "org.eclipse.swt.Optimization-IDE",
				"--object-path", "/org/eclipse/swt", "--method", "org.eclipse.swt.FileOpen", "['" + a + "', '" + b + "']");
		for (int i = 0; i < 60 && call.start().waitFor() != 0; i++)
			Thread.sleep(500);
		assertEquals(0, ide.waitFor(90));
		// Each editor's tooltip is its full path, so both files must appear as editors.
		assertTrue(ide.probe().containsAll(List.of("editor " + a, "editor " + b)), () -> ide.dir.toString());
	}

	@Test
	void debugOptionTurnsDebugOn() throws Exception {
		Ide ide = new Ide();
		// The options file sets the plug-in's debug flag. It only takes effect through -debug.
		Path options = Files.writeString(ide.dir.resolve(".options"), "ilog.odms.ide.rcp/debug=true\n");
		ide.start("-debug", options.toString(), "-data", ide.data.toString());
		assertEquals(0, ide.waitFor(90));
		assertTrue(ide.probe().contains("debug true"));
	}

	@Test
	void writesAndReadsTheOpenFilePort() throws Exception {
		// The probe must see port 4711 both from the read-back and as an openFilePort entry in the
		// stored file. No .oplide file may be left in the real install's configuration directory.
		assertTrue(new Ide().run("-Dprobe.port=4711").containsAll(List.of("port 4711", "openFilePort=4711")));
		assertFalse(Files.exists(Ide.INSTALL.resolve("configuration/.oplide")));
	}
}
