/*
 * Builds the diff command from an optional leading mode and a list of paths; getHelp supplies the
 * text explaining each mode.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.DiffCommand;

public class DiffCommandFactory implements CommandFactory {

    /**
     * The first argument selects the mode: -r or -R for revert, -index, -size X, or plain paths.
     * Flags are set inside the loops, so they take effect only when at least one path follows. No
     * argument gives null.
     */
    public Command getCommand(String[] args) {

        if (args.length == 0) {
            return null;
        }
        DiffCommand cmd = new DiffCommand();
        if (args.length > 0 && (args[0].equals("-r") || args[0].equals("-R"))) {
            for (int i = 1; i < args.length; i++) {
                cmd.addPath(args[i]);
                cmd.setRecursive(true);
            }
            return cmd;
        } else if (args[0].equals("-index")) {
            for (int i = 1; i < args.length; i++) {
                cmd.setIndex(true);
                cmd.addPath(args[i]);
            }
            return cmd;
        } else if (args[0].equals("-size")) {
            // The value of -size is args[1] and paths start at index 2; for example -size 5 a b
            // sets nb '5' and the paths a and b, while -size 5 alone sets neither.
            for (int i = 2; i < args.length; i++) {
                cmd.addPath(args[i]);
                cmd.setNb(args[1]);
            }
            return cmd;
        } else {
            // With no recognized leading option, every argument is taken as a path, including one
            // that begins with a dash.
            for (String path : args) {
                cmd.addPath(path);
            }
            return cmd;
        }
    }

    public String getCommandKeyword() {
        return "diff";
    }

    public String getUsage() {
        return getCommandKeyword() + " [-r | -R | -index | -size X] <path> [<path> [<path> ...]]";
    }

    public String getHelp() {
        StringBuilder help = new StringBuilder("The diff command prints the modifications of file(s) since the last installed addon.");
        help.append("\n\t");
        help.append("\nCommand Usage");
        help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
                .toString());
        help.append("\n\tCommand Arguments");
        help.append("\n\t\t-r, -R");
        help.append("\n\t\t\tRecursively print the modifications of folder(s)");
        help.append("\n\t\t-index");
        help.append("\n\t\t\tPrint only the patches, to be applied with 'patch -p0' in the ofbiz home");
        help.append("\n\t\t-size X");
        help.append("\n\t\t\tNumber of context lines of the patches.");
        return help.toString();
    }

}
