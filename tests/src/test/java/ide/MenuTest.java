/*
 * Uses the probe's menu listing and clicks to check the File, Import, Window and Help menus. It
 * also checks the dialogs those menus open, the toolbars, and the action sets and update pages
 * that must be absent.
 */
package ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MenuTest {

	@Test
	void importShortlistOpensWizards() throws Exception {
		Ide ide = new Ide();
		// Clicks two Import entries, each of which must open its wizard page. It then closes the
		// page to check the submenu with no page open.
		List<String> probe = ide.run("-Dprobe.nopage=true",
				"-Dprobe.click=File/Import/Import Existing Project;File/Import/Archive File");
		// The exact order of the Import submenu. The bare "menu File/Import/" line is a separator.
		assertEquals(List.of("menu File/Import/Example...", "menu File/Import/Import Existing Project",
				"menu File/Import/", "menu File/Import/Archive File", "menu File/Import/Preferences"),
				probe.stream().filter(l -> l.startsWith("menu File/Import/")).collect(Collectors.toList()));
		assertTrue(probe.contains("dialog Import | Import Projects"), probe::toString);
		assertTrue(probe.contains("dialog Import | Archive file"), probe::toString);
		// Without a page, the submenu shows only a disabled placeholder.
		assertTrue(probe.contains("menu nopage File/Import/<None Applicable> (disabled)"), probe::toString);
		// A log entry mentioning noSuchExpression is also expected from this run.
		assertTrue(Files.readString(ide.data.resolve(".metadata/.log")).contains("noSuchExpression"));
		// Second run with a copy of the ui plug-in whose importWizards extension is stripped.
		// "Import Existing Project" must vanish while the other entries stay in the same order.
		Ide without = new Ide();
		Path ui = Files.copy(Ide.INSTALL.resolve("plugins/ilog.odms.ide.ui.jar"), without.dir.resolve("ilog.odms.ide.ui.jar"));
		// A zip file system over the copied jar edits plugin.xml in place. Closing it writes the
		// change back.
		try (FileSystem jar = FileSystems.newFileSystem(ui)) {
			Path xml = jar.getPath("plugin.xml");
			// (?s) lets ".*?" span lines, and the lazy match stops at the first closing tag. Each
			// import-wizards block is removed on its own, not everything between the first and the
			// last.
			Files.writeString(xml, Files.readString(xml).replaceAll("(?s)<extension point=\"org.eclipse.ui.importWizards\">.*?</extension>", ""));
		}
		Path ini = without.config.resolve("config.ini");
		// config.ini names the jar by its bare file name. It is pointed at the edited copy
		// instead.
		Files.writeString(ini, Files.readString(ini).replace("file:ilog.odms.ide.ui.jar", "file:" + ui));
		assertEquals(List.of("menu File/Import/Example...", "menu File/Import/", "menu File/Import/Archive File",
				"menu File/Import/Preferences"), without.run().stream().filter(l -> l.startsWith("menu File/Import/")).collect(Collectors.toList()));
	}

	@Test
	void copyFilesToProjectOpensFileSystemImport() throws Exception {
		List<String> probe = new Ide().run("-Dprobe.click=File/Copy Files to Project...");
		assertTrue(probe.contains("dialog Import | File system"), probe::toString);
	}

	@Test
	void menusAndToolbarsHoldTheWorkbenchActions() throws Exception {
		// Opening Customize Perspective shows the probe can click and close a workbench dialog.
		// The remaining asserts use the listing taken before the click.
		List<String> probe = new Ide().run("-Dprobe.click=Window/Customize Perspective...");
		for (String item : List.of("File/Close Editor", "File/Save", "File/Print...", "File/Switch Workspace",
				"File/Export...", "File/Exit", "Edit/Undo", "Edit/Redo", "Edit/Cut", "Edit/Copy", "Edit/Paste",
				"Edit/Delete", "Edit/Select All", "Edit/Find/Replace...", "Navigate/Back", "Navigate/Forward",
				"Window/Show View", "Window/Reset Perspective...", "Window/Preferences", "Help/Welcome",
				"Help/Help Contents", "Help/Search", "Help/Show Context Help", "Help/About Optimization IDE"))
			assertTrue(probe.stream().anyMatch(l -> l.startsWith("menu " + item)), item);
		assertTrue(probe.stream().anyMatch(l -> l.startsWith("dialog Customize Perspective")), probe::toString);
		assertTrue(probe.containsAll(List.of("toolbar org.eclipse.ui.workbench.file", "toolbar org.eclipse.ui.workbench.navigate")));
		// No action set may have an id ending in either of these names.
		assertFalse(probe.stream().anyMatch(l -> l.matches("actionset .*(convertLineDelimitersTo|openFiles)")));
	}

	@Test
	void updatePagesAreRemoved() throws Exception {
		// The p2 preference page must be gone. Of the probe's own installation pages, only
		// OtherPage may remain, and no p2 ui element may appear anywhere in the output.
		List<String> probe = new Ide().run();
		assertTrue(probe.contains("prefpage false"));
		assertEquals(List.of("installpage probe.OtherPage"),
				probe.stream().filter(l -> l.startsWith("installpage probe")).collect(Collectors.toList()));
		assertFalse(probe.stream().anyMatch(l -> l.contains("org.eclipse.equinox.p2.ui")));
	}
}
