/*
 * Builds a StatusCommand and switches on detail mode only when the first argument is exactly
 * "-detail".
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.StatusCommand;

public class StatusCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(final String[] args) {
		StatusCommand cmd = new StatusCommand();
		// Only the first argument is examined and the rest are ignored, so "x -detail" does not
		// give detail mode. Both returns hand back the same object.
		if (args.length > 0 && args[0].equals("-detail")) {
			cmd.setDetail(true);
			return cmd;
		}
		return cmd;
	}

	@Override
	public String getCommandKeyword() {
		return "status";
	}

	@Override
	public String getUsage() {
		return "status [-detail]";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The status command print the list of modified files");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tD for Deleted, M modified and A for Added\n");
		help.append("\n\tCommand Arguments");
		help.append("\n\t\t-detail");
		help.append("\n\t\t\tVerbose mode.");
		return help.toString();
	}
}
