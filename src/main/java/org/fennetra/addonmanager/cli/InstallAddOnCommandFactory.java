/*
 * Builds an InstallAddOnCommand from the install arguments. The last argument is the addon, given
 * as a path or a name and wrapped in a File; all arguments are then scanned for a revision and for
 * force flags. Options may appear in any order, and unknown words are ignored. Null is returned
 * only when there are no arguments at all.
 */
package org.fennetra.addonmanager.cli;

import java.io.File;

import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.command.InstallAddOnCommand;

public class InstallAddOnCommandFactory implements CommandFactory {

	@Override
	public Command getCommand(String[] args) {
		String revision = null;
		String addonName = null;
		boolean forceDependecies = false;
		boolean forcePatch = false;
		// Printing the ivy tree is off by default, and only --force-ivy-tree turns it on, so this
		// flag holds the inverse of that option.
		boolean ignoreIvyTree = true;

		if (args.length < 1) {
			return null;
		}

		// For "-v 1.0 myaddon" the addon is "myaddon", and the loop below sets the revision to
		// "1.0".
		addonName = args[args.length - 1];
		for (int index = 0; index < args.length; index++) {
			// The loop visits every index, including the addon's. -v takes effect only when
			// another argument follows it, and a later -v overwrites an earlier one.
			if ("-v".equals(args[index]) && args.length > (index + 1)) {
				revision = args[index + 1];
			}
			if ("--force-ivy-tree".equals(args[index])) {
				ignoreIvyTree = false;
			}
			// --force-all sets both this flag and forcePatch below, so it acts like passing
			// --force-depen and --force-patch together.
			if ("--force-depen".equals(args[index]) || "--force-all".equals(args[index])) {
				forceDependecies = true;
			}
			if ("--force-patch".equals(args[index]) || "--force-all".equals(args[index])) {
				forcePatch = true;
			}
		}
		// The arguments must stay in the order the InstallAddOnCommand constructor expects: file,
		// revision, ignore-tree, force-dependencies, force-patch.
		return new InstallAddOnCommand(new File(addonName), revision, ignoreIvyTree, forceDependecies, forcePatch);
	}

	@Override
	public String getCommandKeyword() {
		return "install";
	}

	@Override
	public String getUsage() {
		return "install [-v <version>] [--force-ivy-tree] [--force-all] [--force-depen] [--force-patch] (addon-path | addon-name)";
	}

	@Override
	public String getHelp() {
		StringBuilder help = new StringBuilder("The install command is executed install one addon on given project.");
		help.append("\n\t");
		help.append("\nCommand Usage");
		help.append(new StringBuilder("\n\t\n").append(" adm ").append(this.getUsage())
				.toString());
		help.append("\n\tThe addon my be a zip archive or, directory on local file system or the name of");
		help.append("\n\tone addon provided by an accessible addon repository.");
		help.append("\n\taddon-name can start by package name if ivysetting one is not correct or which desired,");
		help.append("\n\tif package-name is not provide and not in ivysetting, default value is org.ofbiz-extra .");
		
		help.append("\n\tCommand Options :");
		help.append("\n\t\t-v");
		help.append("\n\t\t\tSpecify the revision you want to install.");
		help.append("\n\t\t--force-ivy-tree");
		help.append("\n\t\t\tCuases addonmanager to print the tree of addons as resolved by ivy.");
		help.append("\n\t\t--force-all");
		help.append("\n\t\t\tDo not interupt installation when a patch fails for dependcy addon or the addon it-self.");
		
		help.append("\n\t\t--force-depen");
		help.append("\n\t\t\tDo not interupt installation when a patch fails for dependcy addon.");
		help.append("\n\t\t\tInstallation will alwas by interupted when requested addon get a failure for one of its patchs");
		
		help.append("\n\t\t--force-patch");
		help.append("\n\t\t\tDo not interupt installation when a patch fails for requested addon.");
		return help.toString();	
	}
}
