/*
 * Checks that CommandeParser fills a JavaExeMemoryModifier from command-line switches and that the
 * values reach the configuration under root through updateEvoleonConfig. Harness.parse returns
 * null when the parser refuses a line, and Harness.messages then holds the text of the dialog it
 * showed.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandeParserTest {

	@Test
	void fullCommandLineSetsEveryValue(@TempDir Path dir) throws Exception {
		String root = Harness.layRoot(dir);
		JavaExeMemoryModifier javaExeMemoryModifier = Harness.parse("/P", "updater.exe", "-prp", "App.prp", "-exe",
				"App.exe", "-id", "42", "-userConfig", "user.cfg", "-root", root, "-lockFile", "app.lock",
				"-initialMemorySize", "256", "-maximumMemorySize", "512", "-threadStackSize", "384",
				"-optionalJVMArgument", "-Dx=1");

		// The seven string switches map to seven getters in this order, and the leading "/P" is
		// accepted with no dialog, as the empty messages list below shows.
		assertEquals(List.of("updater.exe", "App.prp", "App.exe", "42", "user.cfg", root, "app.lock"),
				List.of(javaExeMemoryModifier.getUpdateRsrcJavaExe(), javaExeMemoryModifier.getPrp(),
						javaExeMemoryModifier.getExe(), javaExeMemoryModifier.getParentID(),
						javaExeMemoryModifier.getUserConfig(), javaExeMemoryModifier.getRoot(),
						javaExeMemoryModifier.getLockFile()));
		assertTrue(javaExeMemoryModifier.updateEvoleonConfig());
		Harness.assertConfig(root, "256", "512", "384", "-Dx=1");
		assertEquals(List.of(), Harness.messages);
	}

	@Test
	void refusedCommandLinesShowADialogAndReturnFalse() {
		// Each refused line pairs by index with its expected dialog: an empty line, a switch with
		// no value at the end, and a stray token after a complete switch.
		String[][] commandLines = { {}, { "-exe", "App.exe", "-prp" }, { "-optionalJVMArgument" },
				{ "-exe", "App.exe", "App.prp" } };
		String[] messages = { "Arguments expected.", "must specify argument(s) for parameter -prp.",
				"must specify argument(s) for parameter -optionalJVMArgument.",
				"unexpected argument on command line: App.prp" };
		// Each parse call clears messages, so every check sees only that line's dialog.
		for (int i = 0; i < commandLines.length; i++) {
			assertNull(Harness.parse(commandLines[i]));
			assertEquals(List.of(messages[i]), Harness.messages);
		}
	}

	@Test
	void optionalJVMArgumentTakesTheNextTokenUnlessItIsASwitch(@TempDir Path dir) throws Exception {
		String root = Harness.layRoot(dir);

		assertTrue(Harness.parse("-optionalJVMArgument", "-Xx", "-root", root).updateEvoleonConfig());
		// Sizes that are left out are written as the text "null".
		Harness.assertConfig(root, "null", "null", "null", "-Xx");

		// When the token after -optionalJVMArgument is itself a switch, the argument is empty and
		// -root is still parsed.
		JavaExeMemoryModifier javaExeMemoryModifier = Harness.parse("-optionalJVMArgument", "-root", root);
		assertEquals(root, javaExeMemoryModifier.getRoot());
		assertTrue(javaExeMemoryModifier.updateEvoleonConfig());
		Harness.assertConfig(root, "null", "null", "null", "");
	}
}
