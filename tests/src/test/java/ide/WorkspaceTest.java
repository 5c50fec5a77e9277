/*
 * Checks which workspace the IDE opens and when it refuses to open one: a given workspace, the
 * chooser shown without -data, a workspace of another version, and one locked by another process.
 * It also checks that stopping through the platform saves the workbench state. A window that never
 * opens shows up as a missing probe file.
 */
package ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class WorkspaceTest {

	@Test
	void startsOnGivenWorkspace() throws Exception {
		Ide ide = new Ide();
		List<String> probe = ide.run();
		// A normal start stamps version 1 into the workspace's version.ini.
		assertEquals("org.eclipse.core.runtime=1", ide.version());
		assertTrue(probe.contains("title Optimization IDE"), probe::toString);
		for (String menu : List.of("File", "Edit", "Navigate", "Window", "Help"))
			assertTrue(probe.contains("menu " + menu), menu);
		assertTrue(probe.contains("toolbar org.eclipse.ui.workbench.file"));
		assertTrue(probe.contains("toolbar org.eclipse.ui.workbench.navigate"));
		assertTrue(probe.contains("perspective ilog.odms.ide.ui.perspective"));
	}

	@Test
	void choosesWorkspaceWhenNoneIsGiven() throws Exception {
		Ide ide = new Ide();
		// Without -data the chooser appears, and Return accepts the path it offers. Exactly one
		// workspace must then exist under the home's "Application Data", and its path must be
		// remembered in the ide preferences.
		ide.start();
		Ide.answer("Return");
		assertEquals(0, ide.waitFor(90));
		List<Path> versions;
		try (Stream<Path> walk = Files.walk(ide.home.resolve("Application Data"))) {
			versions = walk.filter(p -> p.endsWith(".metadata/version.ini")).toList();
		}
		assertEquals(1, versions.size(), versions::toString);
		Path offered = versions.get(0).getParent().getParent();
		assertTrue(Files.readString(ide.config.resolve(".settings/org.eclipse.ui.ide.prefs")).contains(offered.toString()));

		Ide typed = new Ide();
		typed.start();
		// ctrl+a selects the proposed path so that the typed path replaces it.
		Ide.answer("ctrl+a");
		Ide.xdo("type", typed.data.toString());
		Ide.xdo("key", "Return");
		assertEquals(0, typed.waitFor(90));
		assertEquals("org.eclipse.core.runtime=1", typed.version());
		assertTrue(typed.probe().contains("title Optimization IDE"));

		Ide cancelled = new Ide();
		cancelled.start();
		// This key sequence cancels the chooser. The IDE then exits with 0 and never opens a
		// window, so no probe file is written.
		Ide.answer("Tab", "Tab", "Tab", "space");
		assertEquals(0, cancelled.waitFor(60));
		assertFalse(Files.exists(cancelled.out));
	}

	@Test
	void warnsOfAnotherWorkspaceVersion() throws Exception {
		Ide ide = new Ide();
		Files.createDirectories(ide.data.resolve(".metadata"));
		// A workspace marked as version 2 brings up a warning. Escape declines it, leaving the
		// file unchanged and the window unopened.
		Files.writeString(ide.data.resolve(".metadata/version.ini"), "org.eclipse.core.runtime=2");
		ide.start("-data", ide.data.toString());
		Ide.answer("Escape");
		assertEquals(0, ide.waitFor(60));
		assertEquals("org.eclipse.core.runtime=2", ide.version());
		assertFalse(Files.exists(ide.out));
		// Tab then Return accepts the warning, with and without a splash screen. The version is
		// rewritten to 1 and the window opens.
		for (String splash : List.of("-showsplash", "-nosplash")) {
			Files.writeString(ide.data.resolve(".metadata/version.ini"), "org.eclipse.core.runtime=2");
			Files.deleteIfExists(ide.out);
			ide.start(splash, "-data", ide.data.toString());
			Ide.answer("Tab", "Return");
			assertEquals(0, ide.waitFor(90));
			assertEquals("org.eclipse.core.runtime=1", ide.version());
			assertTrue(Files.exists(ide.out));
		}
	}

	@Test
	void refusesWorkspaceInUse() throws Exception {
		Ide ide = new Ide();
		Path lockFile = Files.createDirectories(ide.data.resolve(".metadata")).resolve(".lock");
		// An OS lock held on .metadata/.lock makes the workspace look in use. After one dialog the
		// IDE exits without stamping a version or opening a window.
		try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
				FileLock lock = channel.lock()) {
			ide.start("-data", ide.data.toString());
			Ide.answer("Return");
			assertEquals(0, ide.waitFor(60));
		}
		assertFalse(Files.exists(ide.data.resolve(".metadata/version.ini")));
		assertFalse(Files.exists(ide.out));
	}

	@Test
	void closesWhenThePlatformStopsTheApplication() throws Exception {
		Ide ide = new Ide();
		// Stopping through the application handles must still save the workbench model to
		// workbench.xmi.
		ide.run("-Dprobe.destroy=true");
		assertTrue(Files.exists(ide.data.resolve(".metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi")));
	}
}
