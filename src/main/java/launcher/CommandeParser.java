/*
 * Reads launcher switches into a JavaExeMemoryModifier, and each switch passes the token after it
 * to the matching setter. A switch may start with '-' or '/'. Parsing stops at the first error and
 * returns false after a Swing message dialog. The errors are an empty argument array, a
 * value-taking switch given as the last token, or a token with no prefix. Otherwise it returns
 * true.
 */
package launcher;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class CommandeParser {

	/**
	 * Method to parse the argument line
	 * 
	 * @param myJavaExeMemoryModifier
	 * @param args
	 * @return true is the argument line is correct, otherwise false
	 */
	public boolean parseCommandLine(JavaExeMemoryModifier myJavaExeMemoryModifier, String[] args) {

		// These are the switches in their dash form. Only -optionalJVMArgument uses this list, to
		// tell whether the token after it is another switch or its value.
		ArrayList<String> acceptedArguments = new ArrayList<String>();

		acceptedArguments.add("-p");
		acceptedArguments.add("-prp");
		acceptedArguments.add("-exe");
		acceptedArguments.add("-i");
		acceptedArguments.add("-id");
		acceptedArguments.add("-userConfig");
		acceptedArguments.add("-root");
		acceptedArguments.add("-lockFile");
		acceptedArguments.add("-initialMemorySize");
		acceptedArguments.add("-maximumMemorySize");
		acceptedArguments.add("-threadStackSize");
		acceptedArguments.add("-optionalJVMArgument");

		if (args.length == 0) {
			JOptionPane.showMessageDialog(null, "Arguments expected.", "Evoleon Memory", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];

			// Null or empty tokens are skipped rather than rejected as unexpected.
			if (null == arg || arg.equals(""))
				continue;

			// substring(1) strips either prefix, so "/exe" and "-exe" both give "exe". A prefixed
			// name that matches no branch is skipped without any message.
			if ('-' == arg.charAt(0) || '/' == arg.charAt(0)) {
				String parameter = arg.substring(1);

				if (parameter.equalsIgnoreCase("p")) {
					// The pre-increment consumes the value token, and the loop's own increment
					// then moves past it; for example {"-exe","a.exe"} sets exe to "a.exe" and
					// ends with i == 2. Only "p" is matched ignoring case.
					if (args.length > ++i)
						myJavaExeMemoryModifier.setUpdateRsrcJavaExe(args[i]);
					else {
						showDialog("p");
						return false;
					}
				} else if (parameter.equals("prp")) {
					if (args.length > ++i)
						myJavaExeMemoryModifier.setPrp(args[i]);
					else {
						showDialog("prp");
						return false;
					}
				} else if (parameter.equals("exe")) {
					if (args.length > ++i)
						myJavaExeMemoryModifier.setExe(args[i]);
					else {
						showDialog("exe");
						return false;
					}
				} else if (parameter.equals("i") || parameter.equals("id")) {
					if (args.length > ++i)
						myJavaExeMemoryModifier.setParentID(args[i]);
					else {
						showDialog("id");
						return false;
					}
				} else if (parameter.equals("userConfig")) {
					if (args.length > ++i)
						myJavaExeMemoryModifier.setUserConfig(args[i]);
					else {
						showDialog("userConfig");
						return false;
					}
				} else if (parameter.equals("root")) {
					if (args.length > ++i)
						myJavaExeMemoryModifier.setRoot(args[i]);
					else {
						showDialog("root");
						return false;
					}
				} else if (parameter.equals("lockFile")) {
					if (args.length > ++i)
						myJavaExeMemoryModifier.setLockFile(args[i]);
					else {
						showDialog("lockFile");
						return false;
					}
				} else if (parameter.equals("initialMemorySize")) {
					if (args.length > ++i)
						myJavaExeMemoryModifier.setInitialMemorySize(args[i]);
					else {
						showDialog("initialMemorySize");
						return false;
					}
				} else if (parameter.equals("maximumMemorySize")) {
					if (args.length > ++i)
						myJavaExeMemoryModifier.setMaximumMemorySize(args[i]);
					else {
						showDialog("maximumMemorySize");
						return false;
					}
				} else if (parameter.equals("threadStackSize")) {
					if (args.length > ++i)
						myJavaExeMemoryModifier.setThreadStackSize(args[i]);
					else {
						showDialog("threadStackSize");
						return false;
					}
				} else if (parameter.equals("optionalJVMArgument")) {
					// This looks ahead without consuming. If the next token is a listed switch,
					// the argument is set empty and that switch is parsed on the next pass, so
					// {"-optionalJVMArgument","-exe","a.exe"} leaves it "" and still sets exe.
					if (args.length > i + 1) {
						if (!acceptedArguments.contains(args[i + 1])) {
							myJavaExeMemoryModifier.setOptionalJVMArgument(args[++i]);
						} else {
							myJavaExeMemoryModifier.setOptionalJVMArgument("");
						}
					} else {
						showDialog("optionalJVMArgument");
						return false;
					}
				}
			} else {
				// Any unprefixed token aborts the whole parse, for example a switch value given
				// twice.
				JOptionPane.showMessageDialog(null, "unexpected argument on command line: " + arg, "Evoleon Memory",
						JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		// Missing switches are not detected; their fields stay null, the optional JVM argument empty.
		return true;
	}

	private void showDialog(String argument) {
		JOptionPane.showMessageDialog(null, "must specify argument(s) for parameter -" + argument + ".",
				"Evoleon Memory", JOptionPane.INFORMATION_MESSAGE);
	}

}
