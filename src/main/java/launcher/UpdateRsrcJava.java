/*
 * Runs the resource-updater executable on its own thread, passing -run, -prp= and -exe= built from
 * the constructor values. A modal debug dialog showing those values and the working directory
 * blocks the thread until it is dismissed. The process is then started without being awaited, and
 * a launch failure is logged at SEVERE.
 */
package launcher;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class UpdateRsrcJava extends Thread {

	private Runtime runtime = Runtime.getRuntime();

	private String executable;

	private String prpFile;

	private String exeFile;

	public UpdateRsrcJava(String executable, String prpFile, String exeFile) {
		this.executable = executable;
		this.prpFile = prpFile;
		this.exeFile = exeFile;
	}

	@Override
	public void run() {
		JOptionPane.showMessageDialog(null,
				"Debug: -prp: " + prpFile + "\n-exe: " + exeFile + "\ncurrent dir: "
						+ System.getProperty("user.dir"),
				"Evoleon Memory", JOptionPane.WARNING_MESSAGE);
		try {
			// Unlike patchExe, no working directory is set, so relative names resolve against
			// user.dir.
			runtime.exec(new String[] { executable, "-run", "-prp=" + prpFile, "-exe=" + exeFile });

		} catch (IOException ex) {
			Logger.getLogger(UpdateRsrcJava.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
