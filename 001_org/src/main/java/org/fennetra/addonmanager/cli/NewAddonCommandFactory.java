/*
 * Builds the new-addon command from '<name>' or '-d <location> <name>'; without -d the location
 * passed on is null.
 */
package org.fennetra.addonmanager.cli;

import java.io.File;

import org.fennetra.addonmanager.Command;
import org.fennetra.addonmanager.command.NewAddOnCommand;

public class NewAddonCommandFactory implements CommandFactory {

    public String getCommandKeyword() {
        return "new-addon";
    }

    public Command getCommand(String[] args) {

        File addonLocation = null;
        String addonName = null;
        if (args.length >= 1) {
            if (args[0].equals("-d")) {
                // -d with fewer than two values after it leaves the name null, so null is
                // returned; any arguments after the name are ignored.
                if (args.length >= 3) {
                    addonLocation = new File(args[1]);
                    addonName = args[2];
                }
            } else {
                addonName = args[0];
            }
        }

        if (addonName != null) {
            return new NewAddOnCommand(addonName, addonLocation);
        } else {
            return null;
        }

    }

    public String getUsage() {
        return getCommandKeyword() + " [-d addon-location] <addon-name>";
    }

}
