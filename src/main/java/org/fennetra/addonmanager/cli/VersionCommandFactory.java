/*
 * Builds a VersionCommand only from an empty argument array, and supplies the version keyword,
 * usage line and help text.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.VersionCommand;

public class VersionCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(final String[] args) {
		// Any argument at all, even one, makes the command invalid, and null is returned.
		if (args.length == 0) {
			return new VersionCommand();
		}
		return null;
	}

	@Override
	public String getCommandKeyword() {
		return "version";
	}

	@Override
	public String getUsage() {
		return "version";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The version command prints the version of the addon manager.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		return help.toString();
	}
}
