/*
 * Builds the add-directory command for a single directory path in one of three shapes; any other
 * shape gives null, and getHelp describes the options.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.AddDirectoryCommand;

public class AddDirectoryCommandFactory implements CommandFactory {

    public Command getCommand(String[] args) {

        AddDirectoryCommand cmd = new AddDirectoryCommand();
        if (args.length == 2 && args[0].equals("-f")) {
            cmd.setForce(true);
            cmd.addPath(args[1]);
            return cmd;
        } else if (args.length == 1) {
            cmd.addPath(args[0]);
            return cmd;
        } else if (args.length == 3 && args[0].equals("-size")) {
            cmd.setForce(true);
            cmd.addPath(args[2]);
            cmd.setNb(args[1]);
            return cmd;
        }
        // Any other shape ends here, such as two arguments without -f or more than one path.
        return null;
    }

    public String getCommandKeyword() {
        return "add-directory";
    }

    public String getUsage() {
        return getCommandKeyword() + " [-f | -size X] <path>";
    }

    public String getHelp() {
        StringBuilder help = new StringBuilder("The add-directory command records every added, modified or removed file of a directory into the currently edited addon.");
        help.append("\n\t");
        help.append("\nCommand Usage");
        help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
                .toString());
        help.append("\n\tCommand Arguments");
        help.append("\n\t\t-f");
        help.append("\n\t\t\tAdd again the files already added.");
        help.append("\n\t\t-size X");
        help.append("\n\t\t\tNumber of context lines of the text patches.");
        return help.toString();
    }

}
