/*
 * Turns the arguments that follow the init keyword into an InitCommand. It accepts no options, one
 * option pair or two option pairs, where each pair is a flag (-b/-branch or -r/-repository)
 * followed by its value. Any other argument count, or an unknown flag, yields null instead of a
 * command. The factory also supplies the keyword, the usage line and a help text that embeds that
 * usage line.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.InitCommand;

public class InitCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(String[] args) {
		// Both values stay null unless their flag is seen, so an omitted option reaches the
		// setters below as null.
		String branch = null;
		String url = null;
		if (args.length == 0) {
			return new InitCommand();
		} else if (args.length == 4) {
			// Each of the two pairs is checked on its own, so if both name the same flag the
			// second value overwrites the first: "-b 1 -b 2" gives branch "2" and url null.
			if (args[0].equals("-b") || args[0].equals("-branch")) {
				branch = args[1];
			} else if (args[0].equals("-r") || args[0].equals("-repository")) {
				url = args[1];
			} else {
				return null;
			}

			if (args[2].equals("-b") || args[2].equals("-branch")) {
				branch = args[3];
			} else if (args[2].equals("-r") || args[2].equals("-repository")) {
				url = args[3];
			} else {
				return null;
			}

			InitCommand cmd = new InitCommand();
			cmd.setBranch(branch);
			cmd.setUrl(url);
			return cmd;
		} else if (args.length == 2) {
			if (args[0].equals("-b") || args[0].equals("-branch")) {
				branch = args[1];
			} else if (args[0].equals("-r") || args[0].equals("-repository")) {
				url = args[1];
			} else {
				return null;
			}

			InitCommand cmd = new InitCommand();
			cmd.setBranch(branch);
			cmd.setUrl(url);
			return cmd;
		}
		return null;
	}

	@Override
	public String getCommandKeyword() {
		return "init";
	}

	@Override
	public String getUsage() {
		return "init [(-b |-branch) num-branch] [(-r | -repository) repositoryUrl]";
	}

	@Override
	public String getHelp() {
		// The help text embeds getUsage(), so any change to the usage string also shows up here.
		StringBuilder help = new StringBuilder("The init command is executed when the addonmanager get invoked for the first time.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tInit command will :");
		help.append("\n\t\t-Create the addon manager data director ");
		help.append("\n\t\t-Create an hash for each file in the project except those referenced by default-exclude-filters.txt");
		help.append("\n\t\t-Create necessary files for adm to work");
		help.append("\n\tCommand Options :");
		help.append("\n\t\t-repository, -r");
		help.append("\n\t\t\tspecify the repository form to get addons from");
		help.append("\n\t\t-branch, -b ");
		help.append("\n\t\t\ttell what brach you want to get addons from");
		return help.toString();
	}

}
