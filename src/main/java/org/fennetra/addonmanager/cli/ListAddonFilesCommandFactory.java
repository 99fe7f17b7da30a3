/*
 * Builds a ListAddonFilesCommand for exactly one addon name and returns null for any other number
 * of arguments. The factory also supplies the list-file keyword, usage and help text.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.ListAddonFilesCommand;

public class ListAddonFilesCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(String[] args) {
		// No argument, or more than one (such as two addon names), yields null rather than a
		// command.
		if (args.length == 1) {
			return new ListAddonFilesCommand(args[0]);
		}
		return null;
	}

	@Override
	public String getCommandKeyword() {
		return "list-file";
	}

	@Override
	public String getUsage() {
		return "list-file  <addon name> ";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The list-file Print the list of file being modified by this addons.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tFile with modification are marked with (M)");
		return help.toString();
	}
}
