/*
 * Tests JavaExeMemoryModifier in two ways. Direct calls show that updateEvoleonConfig rewrites
 * four settings of the configuration under root. Runs of main in a child JVM through Harness,
 * which closes and prints its dialogs, show that main waits while the lock file exists, writes
 * App.prp, patches PersonalOptions in App.exe, and restores the default sizes when the application
 * fails to start. The child's merged output carries the dialog texts that the tests search.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaExeMemoryModifierTest {

	@Test
	void updateEvoleonConfigRewritesTheFourSettingsAndFailsWithoutTheFile(@TempDir Path dir) throws Exception {
		String root = Harness.layRoot(dir);
		JavaExeMemoryModifier javaExeMemoryModifier = Harness.parse("-root", root, "-initialMemorySize", "300",
				"-maximumMemorySize", "600", "-threadStackSize", "700", "-optionalJVMArgument", "-Dy=2");

		assertTrue(javaExeMemoryModifier.updateEvoleonConfig());
		// The expected text is the stub with only the four values swapped, so the rest of the file
		// must come through unchanged; the stub's defaults are 128, 1024, 1024 and empty.
		assertEquals(Files.readString(Path.of("stubs/evoleon.cfg"))
				.replace("initial memory size\" value=\"128\"", "initial memory size\" value=\"300\"")
				.replace("maximum memory size\" value=\"1024\"", "maximum memory size\" value=\"600\"")
				.replace("thread stack size\" value=\"1024\"", "thread stack size\" value=\"700\"")
				.replace("optional jvm argument\" value=\"\"", "optional jvm argument\" value=\"-Dy=2\""),
				Harness.read(root + "\\Configuration\\evoleon.cfg"));

		// Pointing root at a folder that does not exist makes the update return false.
		javaExeMemoryModifier.setRoot(dir.resolve("missing").toString());
		assertFalse(javaExeMemoryModifier.updateEvoleonConfig());
	}

	@Test
	void mainWaitsForTheApplicationToCloseThenPatchesAndLaunchesIt(@TempDir Path dir) throws Exception {
		String root = Harness.layRoot(dir);
		// The lock exists before main starts, so main's first check finds it.
		Path lock = Files.createFile(Path.of(root, "C:\\Temp\\app.lock"));
		Process main = startMain(root, "-initialMemorySize", "256", "-maximumMemorySize", "512", "-threadStackSize",
				"512", "-optionalJVMArgument", "-Dx=1");

		// The application is still open: attenteLockFile holds main back from patching.
		Thread.sleep(5000);
		// After five seconds App.prp exists, but App.exe still holds the defaults -Xms128m
		// -Xmx1024m -Xss1024k, so patching waits on the lock.
		assertTrue(Files.exists(Path.of(root + "\\App.prp")));
		assertTrue(Harness.read(root + "\\App.exe").contains("PersonalOptions = -Xms128m -Xmx1024m -Xss1024k -jar"));
		Files.delete(lock);

		// Reading to end of stream blocks until the child closes its output, after the lock has
		// been deleted.
		String output = new String(main.getInputStream().readAllBytes());
		assertEquals(0, main.waitFor(), output);
		// The sizes 256, 512 and 512 become -Xms256m -Xmx512m -Xss512k, with the optional argument
		// before -jar.
		assertTrue(Harness.read(root + "\\App.exe").contains("PersonalOptions = -Xms256m -Xmx512m -Xss512k -Dx=1 -jar"));
		Harness.assertConfig(root, "256", "512", "512", "-Dx=1");
		// App.prp is removed after patching, and the lock file is present again once main exits.
		assertFalse(Files.exists(Path.of(root + "\\App.prp")));
		assertTrue(Files.exists(lock));
		// This text begins the fallback message and is absent when the launch succeeds.
		assertFalse(output.contains("ne permettent pas"), output);
	}

	@Test
	void mainWritesNoJvmArgumentWhenTheOptionalSwitchIsLeftOut(@TempDir Path dir) throws Exception {
		String root = Harness.layRoot(dir);
		Process main = startMain(root, "-initialMemorySize", "256", "-maximumMemorySize", "512", "-threadStackSize", "512");

		String output = new String(main.getInputStream().readAllBytes());
		assertEquals(0, main.waitFor(), output);
		// An absent optional argument leaves two spaces between -Xss512k and -jar.
		assertTrue(Harness.read(root + "\\App.exe").contains("PersonalOptions = -Xms256m -Xmx512m -Xss512k  -jar"), output);
		Harness.assertConfig(root, "256", "512", "512", "");
	}

	@Test
	void mainFallsBackToTheDefaultsWhenTheApplicationDoesNotStart(@TempDir Path dir) throws Exception {
		String root = Harness.layRoot(dir);
		// An initial size of 1024 above a maximum of 256 keeps the application from starting,
		// which sends main to the fallback.
		Process main = startMain(root, "-initialMemorySize", "1024", "-maximumMemorySize", "256", "-threadStackSize",
				"512", "-optionalJVMArgument", "-Dx=1");

		String output = new String(main.getInputStream().readAllBytes());
		assertEquals(0, main.waitFor(), output);
		assertTrue(output.contains("ne permettent pas de lancer App.exe correctement."), output);
		// The fallback writes the defaults 128, 1024, 1024 and an empty optional argument to both
		// App.exe and the configuration.
		assertTrue(Harness.read(root + "\\App.exe").contains("PersonalOptions = -Xms128m -Xmx1024m -Xss1024k -jar"));
		Harness.assertConfig(root, "128", "1024", "1024", "");
		// The lock's return is polled for rather than checked once.
		assertTrue(Harness.await(() -> Files.exists(Path.of(root, "C:\\Temp\\app.lock"))));
	}

	/** Starts main in a child JVM, in the folder root, through Harness, which closes its dialogs. */
	private static Process startMain(String root, String... sizes) throws Exception {
		// The child runs Harness.main on this test classpath with fixed prp, exe, root and lock
		// switches, and the size switches are appended after them.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Harness.class.getName(), "-prp", "App.prp", "-exe",
				"App.exe", "-root", root, "-lockFile", "app.lock"));
		command.addAll(List.of(sizes));
		// Running in root lets relative names such as App.prp resolve there, and merging stderr
		// lets a single read capture all output.
		return new ProcessBuilder(command).directory(Path.of(root).toFile()).redirectErrorStream(true).start();
	}
}
