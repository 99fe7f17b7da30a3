/*
 * Turns an argument array into an UpdateFileCommand holding the paths and option, returning null
 * when no path remains, and supplies the keyword, usage line and help text for the update-file
 * command.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.UpdateFileCommand;

public class UpdateFileCommandFactory implements CommandFactory {

	/**
	 * Accepts an optional -f or -size X, then one path at least; otherwise null.
	 */
	@Override
	public Command getCommand(final String[] args) {
		UpdateFileCommand cmd = new UpdateFileCommand();
		int index = 0;
		// Only the first argument is read as an option, so -f and -size exclude each other; a
		// later "-f" is added as a path.
		if (args.length > 0 && args[0].equals("-f")) {
			cmd.setForce(true);
			index = 1;
		} else if (args.length > 1 && args[0].equals("-size")) {
			cmd.setNb(args[1]);
			index = 2;
		}
		// For example ["-f"] leaves index 1 equal to the length, so there is no path and the
		// result is null.
		if (index >= args.length) {
			return null;
		}
		for (; index < args.length; index++) {
			cmd.addPath(args[index]);
		}
		return cmd;
	}

	@Override
	public String getCommandKeyword() {
		return "update-file";
	}

	@Override
	public String getUsage() {
		return "update-file [-f | -size X] <path> [<path> [...]]\n" + "    -> alias : up";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The update-file command records again the changes of file(s) already added to the currently edited addon.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tCommand Arguments");
		help.append("\n\t\t-f");
		help.append("\n\t\t\tForce the update.");
		help.append("\n\t\t-size X");
		help.append("\n\t\t\tNumber of context lines of the text patches.");
		return help.toString();
	}
}
