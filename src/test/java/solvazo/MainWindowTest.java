/*
 * Checks the started main window through its menu bar. The first test collects every menu item's
 * text and matches it against each command string that the command dispatcher's source compares.
 * The second watches one item of the first menu follow whether a folder with photos is loaded.
 * Both tests reuse the single window that TestSupport starts.
 */
package solvazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

class MainWindowTest {

	@Test
	void startShowsTheWindowWithEveryCommandInItsMenus() throws Exception {
		MainFrame window = TestSupport.window();
		assertTrue(window.isShowing());
		assertTrue(window.getTitle().startsWith("SolvaZo 1.0"));
		// Null entries are skipped below because JMenu.getItem returns null for separators.
		Set<String> items = new HashSet<String>();
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = window.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (menu.getItem(i) != null) {
					items.add(menu.getItem(i).getText());
				}
			}
		}
		String dispatcher = new String(Files.readAllBytes(Paths.get("src/main/java/solvazo/CommandAction.java")));
		// Each match of command.equals("X") yields X, and its menu text is looked up under the key
		// MENU.X, so a command with no menu item fails with the command name as its message.
		Matcher commands = Pattern.compile("command\\.equals\\(\"([^\"]+)\"\\)").matcher(dispatcher);
		int count = 0;
		while (commands.find()) {
			assertTrue(items.contains(Messages.get("MENU." + commands.group(1))), commands.group(1));
			count++;
		}
		// The fixed count guards the regex: if fewer comparisons matched, the loop above would
		// still pass with fewer checks.
		assertEquals(65, count);
	}

	@Test
	void commandsThatNeedASequenceFollowWhetherOneIsLoaded() throws Exception {
		// An empty folder loads no photos, so item 4 of the first menu stays disabled while item 0
		// does not; loading two photos into the same window then enables item 4.
		MainFrame window = TestSupport.load(TestSupport.photos("empty", 0));
		assertFalse(TestSupport.edt(() -> window.getJMenuBar().getMenu(0).getItem(4).isEnabled()));
		assertTrue(TestSupport.edt(() -> window.getJMenuBar().getMenu(0).getItem(0).isEnabled()));
		TestSupport.load(TestSupport.photos("two", 2));
		assertTrue(TestSupport.edt(() -> window.getJMenuBar().getMenu(0).getItem(4).isEnabled()));
	}
}
