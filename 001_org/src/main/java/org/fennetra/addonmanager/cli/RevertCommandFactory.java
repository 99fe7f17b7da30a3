/*
 * Builds the revert command from paths, with a leading -r or -R turning on the revert flag; it
 * never returns null.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.Command;
import org.fennetra.addonmanager.command.RevertCommand;

public class RevertCommandFactory implements CommandFactory {

    public Command getCommand(String[] args) {

        RevertCommand cmd = new RevertCommand();
        if (args.length > 0 && (args[0].equals("-r") || args[0].equals("-R"))) {
            for (int i = 1; i < args.length; i++) {
                cmd.addPath(args[i]);
                // The flag is set inside the loop, so it is turned on only when at least one path
                // follows the option.
                cmd.setRevert(true);
            }
            return cmd;
        } else {
            for (String path : args) {
                cmd.addPath(path);
            }
            return cmd;
        }
    }

    public String getCommandKeyword() {
        return "revert";
    }

    public String getUsage() {
        return getCommandKeyword() + " [-r | -R] <path> [<path> [<path> ...]]";
    }
}
