/*
 * Builds a RevertCommand from flags and paths, which may be mixed in any order. With no arguments
 * it returns a command with no paths.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.RevertCommand;

public class RevertCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(final String[] args) {
		RevertCommand cmd = new RevertCommand();
		for (int index = 0; index < args.length; index++) {
			// This sets recursion on the command whatever its position, so "a -r b" and "-r a b"
			// give the same setting.
			if ("-r".equals(args[index]) || "-R".equals(args[index])) {
				cmd.setRecursive(true);
			} else if (args[index].equals("-all") || args[index].equals("-a")) {
				// Adds the RevertCommand.ALL marker alongside any explicit paths rather than
				// replacing them.
				cmd.addPath(RevertCommand.ALL);
			} else if (args[index].startsWith("-")) {
				// Invalid option
				return null;
			} else {
				cmd.addPath(args[index]);
			}

		}
		return cmd;
	}

	@Override
	public String getCommandKeyword() {
		return "revert";
	}

	@Override
	public String getUsage() {
		return "revert [-r | -R] [-all] <path> [<path> [<path> ...]]";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The revert command will all modification form given file.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tCommand Arguments");
		help.append("\n\t\t-all, -a");
		help.append("\n\t\t\tRevert all modified files in current project");
		help.append("\n\t\t-r, -R");
		help.append("\n\t\t\tRecursively revert folder modification");
		return help.toString();
	}
}
