/*
 * Entry point of the command-line tool: main expands aliases, applies an optional loglevel prefix,
 * configures log4j and hands the remaining arguments to executeCommand. executeCommand looks up
 * the factory registered for the first argument and lets it parse the rest into a Command. That
 * command is run through the shared AddOnManager, and usage is printed when no command can be
 * built. Factories are kept in a keyword-to-factory map that the constructor fills.
 */
package org.fennetra.addonmanager.cli;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.Command;

public class Cli {

    private static final Log logger = LogFactory.getLog("addonmanager.cli");

    /**
     * Insertion-ordered, so usage lists commands in registration order; a second factory with the
     * same keyword replaces the first.
     */
    private Map<String, CommandFactory> supportedCommands = new LinkedHashMap<String, CommandFactory>();

    private AddOnManager addonManager = new AddOnManager();

    public Cli() {
        registerCommand(new AddDirectoryCommandFactory());
        registerCommand(new AddFileCommandFactory());
        registerCommand(new DiffCommandFactory());
        registerCommand(new InitCommandFactory());
        registerCommand(new InstallAddOnCommandFactory());
        registerCommand(new ListAddOnCommandFactory());
        registerCommand(new ListAddonFilesCommandFactory());
        registerCommand(new NewAddonCommandFactory());
        registerCommand(new RemoveFileCommandFactory());
        registerCommand(new RevertCommandFactory());
        registerCommand(new SealCommandFactory());
        registerCommand(new StatusCommandFactory());
        registerCommand(new UninstallAddOnCommandFactory());
        registerCommand(new UninstallAllAddOnsCommandFactory());
        registerCommand(new VersionCommandFactory());
        registerCommand(new UpdateFileCommandFactory());
    }

    /**
     * Passes the flag on to the AddOnManager; main turns it off for runs whose first option is
     * -index.
     */
    public void setLogger(boolean logger) {
        this.addonManager.setLog(logger);
    }

    public void registerCommand(CommandFactory commandFactory) {
        supportedCommands.put(commandFactory.getCommandKeyword(), commandFactory);
    }

    /**
     * The first argument is the keyword; the rest go to the factory. With no arguments, an unknown
     * keyword or a null command, usage is printed and null is returned; for a null command, the
     * command's help follows the usage.
     */
    public Map<String, Object> executeCommand(String[] args) {
        if (args.length > 0) {
            // The keyword is lower-cased before lookup, so 'LIST' finds the factory registered as
            // 'list'; a keyword registered with capitals could never be matched.
            CommandFactory commandFactory = supportedCommands.get(args[0].toLowerCase());
            if (commandFactory != null) {
                // Drops the keyword; for example diff -r src passes ['-r', 'src'] to the factory.
                String[] commandArgs = new String[args.length - 1];
                System.arraycopy(args, 1, commandArgs, 0, args.length - 1);
                Command command = commandFactory.getCommand(commandArgs);
                if (command != null) {
                    return addonManager.executeCommand(command);
                }
                displayUsage();
                logger.info("");
                logger.info(commandFactory.getHelp());
                return null;
            }
            displayUsage();
        } else {
            displayUsage();
        }

        return null;
    }

    public void displayUsage() {

        logger.info("Usage: java -jar " + AddOnManager.class.getName() + " <loglevel level>  command [command args]");
        logger.info("");

        List<Level> levels = new ArrayList<Level>();
        levels.add(Level.INFO);
        levels.add(Level.ERROR);
        levels.add(Level.WARN);
        levels.add(Level.DEBUG);
        levels.add(Level.TRACE);
        levels.add(Level.ALL);
        levels.add(Level.FATAL);
        levels.add(Level.OFF);

        String supportedLevels = "Supported levels are : ";
        for (Level level : levels) {
            supportedLevels += "  " + level.toString();
        }

        logger.info(supportedLevels);
        logger.info("");

        logger.info("Supported Commands :");
        for (Map.Entry<String, CommandFactory> entry : supportedCommands.entrySet()) {
            logger.info(" - " + entry.getValue().getUsage());
        }
    }

    public static void main(String[] args) {

        // ligne de commande : addonManager [loglevel <niveau>] <commande> <arguments>
        Logger rootLogger = Logger.getRootLogger();

        // prise en charge des raccourcis
        RaccourcisCommandFactory raccourcis = new RaccourcisCommandFactory();
        // Aliases are expanded before the loglevel prefix is checked, so an alias may follow the
        // prefix, as in loglevel debug ll.
        args = raccourcis.change(args);

        if (args.length >= 2) {

            String firstArg = args[0];

            if ("loglevel".equalsIgnoreCase(firstArg)) {
                // An unknown level name falls back to INFO; both leading arguments are then
                // removed, so 'loglevel debug list -m' runs 'list -m'.
                rootLogger.setLevel(Level.toLevel(args[1], Level.INFO));

                String[] commandArgs = new String[args.length - 2];
                System.arraycopy(args, 2, commandArgs, 0, args.length - 2);
                args = commandArgs;

            } else {
                // Without a loglevel prefix, the log.level system property decides, and INFO is
                // used when that property is unset or unknown.
                rootLogger.setLevel(Level.toLevel(System.getProperty("log.level"), Level.INFO));
            }

        } else {
            rootLogger.setLevel(Level.toLevel(System.getProperty("log.level"), Level.INFO));
        }

        // Added after the level is set; messages from this appender print as '[LEVEL] text'.
        rootLogger.addAppender(new ConsoleAppender(new PatternLayout("[%p] %m%n")));
        try {
            long beginAt = System.currentTimeMillis();
            Cli cli = new Cli();

            // Checked after the loglevel prefix has been removed, so this matches a command whose
            // first option is -index, such as diff -index.
            if (args.length >= 2 && args[1].equals("-index")) {
                cli.setLogger(false);
            } else {
                cli.setLogger(true);
            }

            cli.executeCommand(args);

            long endAt = System.currentTimeMillis();
            // Elapsed time in seconds; for example 1250 ms prints 1.25 s.
            logger.debug("Time: " + ((endAt - beginAt) / 1000.0) + " s");
        } catch (AddOnManagerException ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage());
            System.exit(-1);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error("An unexpected exception occured in addonmanager: " + ex.getMessage(), ex);
            System.exit(-1);
        }
    }

    public AddOnManager getAddOnManager() {
        return addonManager;
    }

}
