package org.fennetra.addonmanager.cli;

import org.fennetra.addonmanager.core.Command;

/**
 * One implementation per command-line keyword. getCommand receives the arguments after the
 * keyword; null means invalid usage.
 */
public interface CommandFactory {

    public String getCommandKeyword();
    
    public String getUsage();

    public Command getCommand(String[] args);

    /**
     * The text shown after the usage when the arguments of the command are wrong.
     */
    public String getHelp();

}
