/*
 * Builds an UninstallAddOnCommand from addon names mixed with the --no-reload and --force-revert
 * flags. It returns null when there are no arguments or when any other word starting with "-"
 * appears.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.UninstallAddOnCommand;

public class UninstallAddOnCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(final String[] args) {
		UninstallAddOnCommand cmd = new UninstallAddOnCommand();

		// At least one argument is required, but a flag alone, such as "--no-reload", passes this
		// check and produces a command with no addons.
		if (args.length < 1) {
			return null;
		}

		for (int index = 0; index < args.length; index++) {

			// Flags may appear before, between or after the names, and they apply to the whole
			// command.
			if (args[index].equals("--no-reload")) {
				cmd.setReload(false);
			} else if (args[index].equals("--force-revert")) {
				cmd.setForceRevert(true);
			} else if (args[index].startsWith("-")) {
				// Invalid option
				return null;
			} else {
				// Names are added in the order given; duplicates are not filtered here.
				cmd.addAddon(args[index]);
			}
		}
		return cmd;
	}

	@Override
	public String getCommandKeyword() {
		return "uninstall";
	}

	@Override
	public String getUsage() {
		return "uninstall [--no-reload ] [--force-revert] <addon-name> [<addon-name> [...]]";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The command uninstall will install addon(s).");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tBy default its does not uninstall addon if one its file is modified.");
		help.append("\n\tCommand Arguments");
		help.append("\n\t\t--no-reload");
		help.append("\n\t\t\tIf one or more addons are uninstalled before the addon do not re-install theme after uninstalling given addon.");
		help.append("\n\t\t--force-revert");
		help.append("\n\t\t\tIf a file is modified revert its modifications before uninstalling the addon.");
		return help.toString();
	}
}
