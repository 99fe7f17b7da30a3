/*
 * Maps list options onto the setters of a single ListAddOnCommand by scanning the arguments left
 * to right. Unrecognised words are skipped rather than rejected, so this factory never returns
 * null, and with no arguments the command keeps its own defaults.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.ListAddOnCommand;

/**
 * Command factory to instantiate {@link ListAddOnCommand}
 * 
 */
public class ListAddOnCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(final String[] args) {
		ListAddOnCommand cmd = new ListAddOnCommand();
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-m")) {
					cmd.setSortie(true);
				} else if (args[i].equals("-head") && i + 1 < args.length && args[i + 1].matches("[0-9]+") && Integer.parseInt(args[i + 1]) > 0) {
					cmd.setNombre(Integer.parseInt(args[i + 1]));
					i++;
				} else if (args[i].equals("-work")) {
					cmd.setWork(true);
				} else if (args[i].equals("-works")) {
					cmd.setWorks(true);
				} else if (args[i].equals("-tree")) {
					cmd.setTree(true);
				}
			}
			return cmd;
		}

		return cmd;
	}

	@Override
	public String getCommandKeyword() {
		return "list";
	}

	@Override
	public String getUsage() {
		// The aliases listed here match the shortcuts that RaccourcisCommandFactory expands, for
		// example "ll" into "list -head 5".
		return "list [-head X | -work | -works | -m | -tree]\n" + "    -> alias : l\n" + "    ->         ll : -head X\n" + "    ->         lw : -work";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The list command will print the list of installed addons as folow :");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage()).toString());
		help.append("\n\t\tFirst column  : The addon name");
		help.append("\n\t\tSecond column : The installed revision");
		help.append("\n\t\tThird column  : A short addon description ");
		help.append("\n\t Last installed addon is print first.");
		help.append("\n\t the addon being under edition is marked with * after its name.");

		help.append("\n\tCommand Options :");
		help.append("\n\t\t-m");
		help.append("\n\t\t\tdont print header before list of addons.");
		help.append("\n\t\t-head X");
		help.append("\n\t\t\tprint only X addons starting from last installed one.");
		help.append("\n\t\t-work");
		help.append("\n\t\t\tPrint only first aeditable addon.");
		help.append("\n\t\t-works");
		help.append("\n\t\t\tPrint all editable addons.");
		help.append("\n\t\t-tree");
		help.append("\n\t\t\tPrint installed addons as in a tree of dependency.");

		return help.toString();
	}

}
