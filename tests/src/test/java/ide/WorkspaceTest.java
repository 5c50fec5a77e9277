package ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class WorkspaceTest {

	@Test
	void startsOnGivenWorkspace() throws Exception {
		Ide ide = new Ide();
		ide.start("-data", ide.data.toString());
		assertEquals(0, ide.waitFor(90));
		assertEquals("org.eclipse.core.runtime=1", ide.version());
		List<String> probe = ide.probe();
		assertTrue(probe.contains("title Optimization IDE"), probe::toString);
		for (String menu : List.of("File", "Edit", "Navigate", "Window", "Help"))
			assertTrue(probe.contains("menu " + menu), menu);
		assertTrue(probe.contains("toolbar org.eclipse.ui.workbench.file"));
		assertTrue(probe.contains("toolbar org.eclipse.ui.workbench.navigate"));
		assertTrue(probe.contains("perspective ilog.odms.ide.ui.perspective"));
	}
}
