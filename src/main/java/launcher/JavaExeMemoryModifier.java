package launcher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Matcher;

import javax.swing.JOptionPane;

/**
 * This class allows to execute a supervised launch
 * 
 * This class has a main method
 */
public class JavaExeMemoryModifier {

	/** Path to UpdateRsrcJava */
	private String updateRsrcJavaExe;

	/** Prp file name */
	private String prp = "";

	/** Exe file name */
	private String exe;

	private String parentID;

	/** path to the config evoleon file */
	private String userConfig;

	/** Path to software's root */
	private String root;

	/** File name */
	private String lockFile;

	/** path to output */
	private String evoleonOutput = "";

	/** initial RAM size */
	private String initialMemorySize;

	/** maximum RAM size */
	private String maximumMemorySize;

	/** thread stack size */
	private String threadStackSize;

	/** optional JVM argument*/
	private String optionalJVMArgument = "";

	public static void main(String[] args) {

		JavaExeMemoryModifier javaExeMemoryModifier = new JavaExeMemoryModifier();

		CommandeParser commandeParser = new CommandeParser();

		if (!commandeParser.parseCommandLine(javaExeMemoryModifier, args)) {
			System.exit(0);
		}

		// The .prp file is written under root and deleted once the exe has been patched; a write
		// failure is printed, and patching goes on with whatever file is there.
		File propertiesFile = new File(javaExeMemoryModifier.root + "\\" + javaExeMemoryModifier.prp);
		FileWriter fw = null;

		try {
			// création du fichier .prp
			propertiesFile.createNewFile();

			fw = new FileWriter(propertiesFile);

			fw.write("Path JRE = .\\JRE Evoleon\n");
			// Sizes are written as given, with units m, m and k appended; for example 256, 1024,
			// 512 give "-Xms256m -Xmx1024m -Xss512k". A size switch left unset is written as the text
			// "null"; an unset optional argument is empty.
			fw.write("PersonalOptions = -Xms" + javaExeMemoryModifier.initialMemorySize + "m -Xmx"
					+ javaExeMemoryModifier.maximumMemorySize + "m -Xss" + javaExeMemoryModifier.threadStackSize + "k "
					+ javaExeMemoryModifier.optionalJVMArgument + " -jar");
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		javaExeMemoryModifier.updateEvoleonConfig();

		javaExeMemoryModifier.attenteLockFile();

		Runtime runtime = Runtime.getRuntime();
		File repertoireExecution = new File(javaExeMemoryModifier.root);

		// The flag passed in is only a starting value; lancementExeSurveille returns the result.
		Boolean memoryProblem = false;

		// The exe has to be patched before the .prp is deleted and before launching, so the launch
		// picks up the new JVM options.
		javaExeMemoryModifier.patchExe(runtime, repertoireExecution);

		// Effacement du fichier properties
		propertiesFile.delete();

		// Lancement de l'executable en surveillance d'erreur
		memoryProblem = javaExeMemoryModifier.lancementExeSurveille(runtime, memoryProblem, repertoireExecution);

		// On a failed launch the defaults are written to the .prp and the config, the exe is
		// patched again and relaunched once without supervision.
		if (memoryProblem) {
			javaExeMemoryModifier.displayLaunchError();
			javaExeMemoryModifier.reinitialisationConfig();
			javaExeMemoryModifier.patchExe(runtime, repertoireExecution);
			propertiesFile.delete();
			javaExeMemoryModifier.normalLaunchExe(runtime, repertoireExecution);
		}

		System.exit(0);
	}

	public boolean updateEvoleonConfig() {
		boolean success = true;

		FileWriter duplicataConfig = null;

		try {
			// Recuperation de la configuration
			String cheminConfig = getRoot() + "\\Configuration\\evoleon.cfg";
			// A missing config file throws FileNotFoundException, caught below, and leaves the
			// file unchanged.
			Scanner freader = new Scanner(new File(cheminConfig));
			String contenuConfig = "";
			while (freader.hasNextLine())
				contenuConfig += freader.nextLine() + "\n";
			freader.close();

			// Modification et ecriture ds la configuration
			contenuConfig = contenuConfig.replaceAll("initial memory size\" value=\"\\d*\"",
					Matcher.quoteReplacement("initial memory size\" value=\"" + initialMemorySize + "\""));
			contenuConfig = contenuConfig.replaceAll("maximum memory size\" value=\"\\d*\"",
					Matcher.quoteReplacement("maximum memory size\" value=\"" + maximumMemorySize + "\""));
			contenuConfig = contenuConfig.replaceAll("thread stack size\" value=\"\\d*\"",
					Matcher.quoteReplacement("thread stack size\" value=\"" + threadStackSize + "\""));
			contenuConfig = contenuConfig.replaceAll("optional jvm argument\" value=\".*\"",
					Matcher.quoteReplacement("optional jvm argument\" value=\"" + optionalJVMArgument + "\""));

			duplicataConfig = new FileWriter(cheminConfig, false);

			duplicataConfig.write(contenuConfig, 0, contenuConfig.length());

		} catch (IOException ex) {
			ex.printStackTrace();
			success = false;
		} finally {
			if (duplicataConfig != null) {
				try {
					duplicataConfig.close();
				} catch (Exception ex) {
				}
			}
		}

		return success;
	}

	private boolean reinitialisationConfig() {
		boolean success = true;

		try {

			// réinitialisation de la configuration
			FileWriter writer = null;
			// Defaults: 128 MB initial heap, 1024 MB maximum heap, 1024 KB stack; they must match
			// the attribute values set below.
			String texte = "Path JRE = .\\JRE Evoleon\nPersonalOptions = -Xms128m -Xmx1024m -Xss1024k -jar";

			try {
				writer = new FileWriter(root + "\\" + getPrp(), false);
				writer.write(texte, 0, texte.length());
			} catch (IOException ex) {
				ex.printStackTrace();
				success = false;
			} finally {
				if (writer != null) {
					writer.close();
				}
			}

			// réinitialisation des attributs
			initialMemorySize = "128";
			maximumMemorySize = "1024";
			threadStackSize = "1024";
			optionalJVMArgument = "";

			// Keeps the config file consistent with the defaults just written to the .prp.
			updateEvoleonConfig();
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		}

		return success;
	}

	public String getUpdateRsrcJavaExe() {
		return updateRsrcJavaExe;
	}

	public void setUpdateRsrcJavaExe(String UpdateRsrcJavaExe) {
		this.updateRsrcJavaExe = UpdateRsrcJavaExe;
	}

	public String getPrp() {
		return prp;
	}

	public void setPrp(String Prp) {
		this.prp = Prp;
	}

	public String getExe() {
		return exe;
	}

	public void setExe(String Exe) {
		this.exe = Exe;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String ParentID) {
		this.parentID = ParentID;
	}

	public String getUserConfig() {
		return userConfig;
	}

	public void setUserConfig(String UserConfig) {
		this.userConfig = UserConfig;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String Root) {
		this.root = Root;
	}

	public String getLockFile() {
		return lockFile;
	}

	public void setLockFile(String lockFile) {
		this.lockFile = lockFile;
	}

	public void setInitialMemorySize(String initialMemorySize) {
		this.initialMemorySize = initialMemorySize;
	}

	public void setMaximumMemorySize(String maximumMemorySize) {
		this.maximumMemorySize = maximumMemorySize;
	}

	public void setThreadStackSize(String threadStackSize) {
		this.threadStackSize = threadStackSize;
	}

	public void setOptionalJVMArgument(String optionalJVMArgument) {
		this.optionalJVMArgument = optionalJVMArgument;
	}

	public String getEvoleonOutput() {
		return evoleonOutput;
	}

	public void setEvoleonOutput(String EvoleonOutput) {
		this.evoleonOutput = EvoleonOutput;
	}

	/**
	 * Blocks until the lock file under C:\Temp is gone, checking once a second with no time limit,
	 * then waits 2 s more.
	 */
	public void attenteLockFile() {
		Boolean existe = true;
		File fichier = new File("C:\\Temp\\" + getLockFile());
		try {
			while (existe) {
				Thread.sleep(1000);
				existe = fichier.exists();
			}
			Thread.sleep(2000);
		} catch (InterruptedException ex) {
		}
	}

	public void patchExe(Runtime runtime, File repertoireExecution) {
		try {
			// The prp and exe values are joined to their switches; waitFor makes sure the patch is
			// done before the launch.
			Process updateRsrc = runtime.exec(new String[] { root + "\\JavaExe\\UpdateRsrcJavaExe.exe", "-run",
					"-prp=" + prp, "-exe=" + exe }, null, repertoireExecution);
			updateRsrc.waitFor();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean evoleonEstLance() {
		Boolean existe = false;
		File fichier = new File("C:\\Temp\\" + getLockFile());

		int i = 0;

		try {
			// Polls for up to 5 s for the lock file; its absence after that counts as a memory
			// problem.
			while (existe == false && i < 5) {
				Thread.sleep(1000);
				existe = fichier.exists();
				i++;
			}
		} catch (InterruptedException ex) {
		}

		return existe;
	}

	public boolean lancementExeSurveille(Runtime runtime, boolean memoryProblem, File repertoireExecution) {

		try {
			runtime.exec(new String[] { getRoot() + "\\" + getExe() }, null, repertoireExecution);

			memoryProblem = !evoleonEstLance();

		} catch (IOException ioe) {
			memoryProblem = true;
			ioe.printStackTrace();
		}

		return memoryProblem;
	}

	public void normalLaunchExe(Runtime runtime, File repertoireExecution) {
		try {
			runtime.exec(new String[] { getRoot() + "\\" + getExe() }, null, repertoireExecution);

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void displayLaunchError() {
		JOptionPane.showMessageDialog(null,
				"Les paramètres sauvegardés ne permettent pas de lancer " + getExe() + " correctement.\n"
						+ "Il vous est conseillé de choisir des paramètres plus "
						+ "en adéquation avec votre machine\n\n"
						+ "Le programme va maintenant être relancé avec des préférences par défaut.", "Evoleon Memory",
				JOptionPane.WARNING_MESSAGE);
	}
}
