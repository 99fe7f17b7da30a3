/*
 * Builds an UninstallAllAddOnsCommand. Only two forms are accepted: no arguments, or the single
 * argument "--force-revert", which enables forced revert. Everything else yields null.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.UninstallAllAddOnsCommand;

public class UninstallAllAddOnsCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(final String[] args) {
		// "--force-revert" followed by anything else, or any other single argument, yields null.
		if (args.length == 1 && args[0].equals("--force-revert")) {
			UninstallAllAddOnsCommand cmd = new UninstallAllAddOnsCommand();
			cmd.setForceRevert(true);
			return cmd;
		} else if (args.length == 0) {
			return new UninstallAllAddOnsCommand();
		}
		return null;
	}

	@Override
	public String getCommandKeyword() {
		return "uninstall-all";
	}

	@Override
	public String getUsage() {
		return "uninstall-all [--force-revert]";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("This command uninstall all installed addons.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tCommand Arguments");
		help.append("\n\t\t--force-revert");
		help.append("\n\t\t\tIf a file is modified revert its modifications before uninstalling the addon.");
		return help.toString();
	}
}
