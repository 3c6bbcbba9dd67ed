/*
 * Runs UpdateRsrcJava as a thread with the updater path, a prp file and the target exe. It checks
 * that exactly one debug dialog names both files and that the prp text ends up appended to
 * App.exe.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateRsrcJavaTest {

	@Test
	void updaterWritesThePrpIntoTheExeOnceTheDebugDialogIsClosed(@TempDir Path dir) throws Exception {
		String root = Harness.layRoot(dir);
		String exe = root + "\\App.exe";
		String prp = Files.writeString(dir.resolve("App.prp"), "Path JRE = .\\JRE Evoleon\nPersonalOptions = -Xms64m -jar")
				.toString();
		Harness.messages.clear();

		UpdateRsrcJava updateRsrcJava = new UpdateRsrcJava(root + "\\JavaExe\\UpdateRsrcJavaExe.exe", prp, exe);
		updateRsrcJava.start();
		updateRsrcJava.join();

		assertEquals(1, Harness.messages.size());
		assertTrue(Harness.messages.get(0).startsWith("Debug: -prp: " + prp + "\n-exe: " + exe));
		// The file is polled for up to 10 s instead of being read once after join.
		assertTrue(Harness.await(
				() -> Harness.read(exe).endsWith("exit\nPath JRE = .\\JRE Evoleon\nPersonalOptions = -Xms64m -jar\n")));
	}
}
