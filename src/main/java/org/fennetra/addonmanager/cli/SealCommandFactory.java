/*
 * Builds a SealCommand from exactly one argument, the version. Any other count leaves cmd null, so
 * null is returned.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.SealCommand;

public class SealCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(final String[] args) {
		SealCommand cmd = null;
		if (args.length == 1) {
			// The argument is passed through unchanged: "1.0" gives getVersion() "1.0", as the
			// test checks.
			cmd = new SealCommand(args[0]);
		}
		return cmd;
	}

	@Override
	public String getCommandKeyword() {
		return "seal";
	}

	@Override
	public String getUsage() {
		return "seal  <version>";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The seal package current editable addon into a zip archive and make it non editable.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tCommand Arguments");
		help.append("\n\t\t-revision");
		help.append("\n\t\t\tThe new revision being produced.");
		return help.toString();
	}
}
