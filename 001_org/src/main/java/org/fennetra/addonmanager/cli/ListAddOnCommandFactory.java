/*
 * Turns list options into flags on a ListAddOnCommand; options may come in any order, unknown
 * arguments are skipped, and the result is never null.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.Command;
import org.fennetra.addonmanager.command.ListAddOnCommand;

public class ListAddOnCommandFactory implements CommandFactory {

    public Command getCommand(String[] args) {

        ListAddOnCommand cmd = new ListAddOnCommand();
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-m")) {
                    cmd.setSortie(true);
                } else if (args[i].equals("-head") && i + 1 < args.length && args[i + 1].matches("[0-9]+")
                        && Integer.parseInt(args[i + 1]) > 0) {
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
        } else {
            return cmd;
        }

    }

    public String getCommandKeyword() {
        return "list";
    }

    public String getUsage() {
        return getCommandKeyword() + " [-head X | -work | -works | -m | -tree]\n" + "    -> alias : l\n"
                + "    ->         ll : -head X\n" + "    ->         lw : -work";
    }
}
