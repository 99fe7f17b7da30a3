/*
 * Builds an install command from an add-on path and an optional version given with -v either
 * before or after the path; only one or three arguments are accepted.
 */
package org.fennetra.addonmanager.cli;

import java.io.File;

import org.fennetra.addonmanager.Command;
import org.fennetra.addonmanager.command.InstallAddOnCommand;

public class InstallAddOnCommandFactory implements CommandFactory {

    public Command getCommand(String[] args) {

        if ((args.length == 1) || (args.length == 3)) {

            if (args.length == 3) {

                // With three arguments, '-v' in the middle means the path comes first (a.zip -v
                // 1.0), and '-v' first means the version comes before the path (-v 1.0 a.zip); any
                // other three-argument shape returns null.
                if ("-v".equals(args[1])) {
                    return new InstallAddOnCommand(new File(args[0]), args[2]);
                } else if ("-v".equals(args[0])) {
                    return new InstallAddOnCommand(new File(args[2]), args[1]);
                }
            }

            if (args.length == 1) {
                return new InstallAddOnCommand(new File(args[0]), null);
            }
        } else {
            return null;
        }

        return null;
    }

    public String getCommandKeyword() {
        return "install";
    }

    public String getUsage() {
        return getCommandKeyword() + " [[-v <version>] <addon-path> | <addon-path> [-v <version>] | <addon-path>]";
    }
}
