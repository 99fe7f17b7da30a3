/*
 * Builds a NewAddOnCommand from an addon name plus an optional location, given as "-d <location>"
 * before the name. Null is returned when no name can be found.
 */
package org.fennetra.addonmanager.cli;

import java.io.File;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.NewAddOnCommand;

/**
 * Command factory for new-addon command
 * 
 */
public class NewAddonCommandFactory implements CommandFactory {

	@Override
	public String getCommandKeyword() {
		return "new-addon";
	}

	@Override
	public Command getCommand(final String[] args) {
		// When -d is absent the location stays null and is passed to the command as null.
		File addonLocation = null;
		String addonName = null;
		if (args.length >= 1) {
			// -d is recognised only as the first argument. "-d dir" alone leaves the name null, so
			// null is returned. Words after the name are ignored: "a b" creates addon "a".
			if (args[0].equals("-d")) {
				if (args.length >= 3) {
					addonLocation = new File(args[1]);
					addonName = args[2];
				}
			} else {
				addonName = args[0];
			}
		}

		// A null name covers both the empty argument list and an incomplete -d form.
		if (addonName != null) {
			return new NewAddOnCommand(addonName, addonLocation);
		}

		return null;
	}

	@Override
	public String getUsage() {
		return "new-addon [-d addon-location] <addon-name>";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The new-addon will create and install an empty addon.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tCommand Arguments");
		help.append("\n\t\t-d location");
		help.append("\n\t\t\tSpecify location where to create the addon folder on your file system.");
		help.append("\n\t\tAddonName");
		help.append("\n\t\t\tThe addon you want to give to the new addon.");
		return help.toString();
	}
}
