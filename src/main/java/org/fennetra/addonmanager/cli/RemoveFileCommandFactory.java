/*
 * Builds a RemoveFileCommand that holds every argument as a path, in the given order, and never
 * returns null; with no arguments the command has no paths. No options are parsed, so a word
 * starting with "-" is added as a path too.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.RemoveFileCommand;

public class RemoveFileCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(final String[] args) {
		RemoveFileCommand cmd = new RemoveFileCommand();

		for (String path : args) {
			cmd.addPath(path);
		}

		return cmd;
	}

	@Override
	public String getCommandKeyword() {
		return "remove-file";
	}

	@Override
	public String getUsage() {
		// The "rf" alias shown here is one of the shortcuts that RaccourcisCommandFactory expands.
		return "remove-file <path> [<path> [...]]\n" + "    -> alias : rf";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The remove-file will remove this file(s) from currently edited addon.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tCommand Arguments");
		help.append("\n\t\t-file path relative to ofbiz home");
		return help.toString();
	}
}
