/*
 * Builds the remove-file command, taking every argument as a path; it never returns null, even
 * when there are no arguments.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.Command;
import org.fennetra.addonmanager.command.RemoveFileCommand;

public class RemoveFileCommandFactory implements CommandFactory {

    public Command getCommand(String[] args) {

        RemoveFileCommand cmd = new RemoveFileCommand();
        for (String path : args) {
            cmd.addPath(path);
        }

        return cmd;
    }

    public String getCommandKeyword() {
        return "remove-file";
    }

    public String getUsage() {
        return getCommandKeyword() + " <path> [<path> [...]]\n" + "    -> alias : rf";
    }

}
