/*
 * Builds the add-file command for one or more paths, stripping leading options by copying the
 * argument array without its first element. It never returns null, so a call with no paths still
 * yields a command.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.AddFileCommand;

public class AddFileCommandFactory implements CommandFactory {

    public Command getCommand(String[] args) {

        AddFileCommand cmd = new AddFileCommand();
        // -d is recognized only right after -f or as the first argument: -f -d a.xml sets force
        // and DOM mode, while -d -f a.xml sets DOM mode and takes -f as a path.
        if (args.length > 0 && args[0].equals("-f")) {
            String[] tmpArgs = new String[args.length - 1];
            System.arraycopy(args, 1, tmpArgs, 0, args.length - 1);
            args = tmpArgs;
            cmd.setForce(true);
            if (args.length > 0 && "-d".equals(args[0])) {
                tmpArgs = new String[args.length - 1];
                System.arraycopy(args, 1, tmpArgs, 0, args.length - 1);
                args = tmpArgs;
                cmd.setAcceptDom(true);
            }
            for (String arg : args) {
                cmd.addPath(arg);
            }
        } else if (args.length > 0 && "-d".equals(args[0])) {
            String[] tmpArgs = new String[args.length - 1];
            System.arraycopy(args, 1, tmpArgs, 0, args.length - 1);
            args = tmpArgs;
            cmd.setAcceptDom(true);
            for (String arg : args) {
                cmd.addPath(arg);
            }
        } else if (args.length > 0 && args[0].equals("-size")) {
            cmd.setNb(args.length > 1 ? args[1] : "");
            for (int i = 2; i < args.length; i++) {
                cmd.addPath(args[i]);
            }
        } else {
            for (String arg : args) {
                cmd.addPath(arg);
            }
        }

        return cmd;
    }

    public String getCommandKeyword() {
        return "add-file";
    }

    public String getUsage() {
        return getCommandKeyword() + " [-f | -size X] [-d] <path> [<path> [...]]\n" + "    -> alias : af";
    }

    public String getHelp() {
        StringBuilder help = new StringBuilder("The add-file command records the changes of file(s) into the currently edited addon.");
        help.append("\n\t");
        help.append("\nCommand Usage");
        help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
                .toString());
        help.append("\n\tCommand Arguments");
        help.append("\n\t\t-f");
        help.append("\n\t\t\tAdd again a file already added.");
        help.append("\n\t\t-size X");
        help.append("\n\t\t\tNumber of context lines of the text patches.");
        help.append("\n\t\t-d");
        help.append("\n\t\t\tRecord the changes of XML files as DOM patches.");
        return help.toString();
    }

}
