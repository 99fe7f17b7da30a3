/*
 * Builds the init command from either no arguments or exactly '-repository <url>'; any other shape
 * gives null.
 */
package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.Command;
import org.fennetra.addonmanager.command.InitCommand;

public class InitCommandFactory implements CommandFactory {

    public Command getCommand(String[] args) {

        InitCommand cmd = new InitCommand();
        if (args.length == 2 && args[0].equals("-repository")) {
            String urlRepository = args[1];
            if (urlRepository != null && !urlRepository.startsWith("http")) {
                urlRepository = "http://" + urlRepository;
            }
            cmd.setUrlRepository(urlRepository);
            return cmd;
        } else if (args.length == 0) {
            return cmd;
        } else {
            return null;
        }
    }

    public String getCommandKeyword() {
        return "init";
    }

    public String getUsage() {
        return getCommandKeyword() + " [-repository defautUrlRepository]";
    }
}
