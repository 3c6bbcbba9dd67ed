package launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * What the tests share: every dialog is closed as it opens and its message kept (and printed, for a child JVM
 * started on main here), and a root is laid out from stubs/ under the names the launcher builds.
 */
class Harness {

	static final List<String> messages = new CopyOnWriteArrayList<>();

	static {
		Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
			if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
				JDialog dialog = (JDialog) event.getSource();
				Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
				messages.add(String.valueOf(message));
				System.out.println(message);
				dialog.dispose();
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	public static void main(String[] args) {
		JavaExeMemoryModifier.main(args);
	}

	static JavaExeMemoryModifier parse(String... args) {
		JavaExeMemoryModifier javaExeMemoryModifier = new JavaExeMemoryModifier();
		messages.clear();
		if (!new CommandeParser().parseCommandLine(javaExeMemoryModifier, args))
			return null;
		return javaExeMemoryModifier;
	}

	/** Lays out root\JavaExe\UpdateRsrcJavaExe.exe, root\App.exe and root\Configuration\evoleon.cfg beside the folder root. */
	static String layRoot(Path dir) throws IOException {
		String root = Files.createDirectory(dir.resolve("root")).toString();
		Files.copy(Path.of("stubs/UpdateRsrcJavaExe"), Path.of(root + "\\JavaExe\\UpdateRsrcJavaExe.exe"),
				StandardCopyOption.COPY_ATTRIBUTES);
		Files.copy(Path.of("stubs/app"), Path.of(root + "\\App.exe"), StandardCopyOption.COPY_ATTRIBUTES);
		Files.copy(Path.of("stubs/evoleon.cfg"), Path.of(root + "\\Configuration\\evoleon.cfg"));
		return root;
	}

	/** Asserts the four settings that the configuration beside root holds. */
	static void assertConfig(String root, String initial, String maximum, String stack, String optional)
			throws IOException {
		String config = read(root + "\\Configuration\\evoleon.cfg");
		for (String setting : new String[] { "initial memory size\" value=\"" + initial,
				"maximum memory size\" value=\"" + maximum, "thread stack size\" value=\"" + stack,
				"optional jvm argument\" value=\"" + optional })
			assertTrue(config.contains(setting + "\""), setting);
	}

	static String read(String file) throws IOException {
		return Files.readString(Path.of(file));
	}

	/** Polls the condition for up to 10 s. */
	static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(100);
		return condition.call();
	}
}
