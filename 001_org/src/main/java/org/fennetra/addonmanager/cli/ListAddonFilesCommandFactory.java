/*
 * Builds the list-file command from exactly one argument, the add-on name; any other count gives
 * null.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.Command;
import org.fennetra.addonmanager.command.ListAddonFilesCommand;

public class ListAddonFilesCommandFactory implements CommandFactory {

    public Command getCommand(String[] args) {
        if (args.length == 1) {
            return new ListAddonFilesCommand(args[0]);
        } else {
            return null;
        }

    }

    public String getCommandKeyword() {
        return "list-file";
    }

    public String getUsage() {
        return getCommandKeyword() + "  <addon name> ";
    }

}
