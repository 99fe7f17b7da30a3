/*
 * Makes add-ons in one scratch home and installs them into another with the same base files from
 * newHome. It then checks file contents and the registry after install, uninstall with or without
 * reload, forced revert, uninstall-all and a failing install. makeAddOn records changes with
 * AddFileCommand and can seal the result. assertBase is the shared check that the base is back and
 * no add-on remains installed.
 */
package org.fennetra.addonmanager.core.command;

import java.io.File;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.AddOnManagerTestCase;

/**
 * Install, uninstall and uninstall-all between two homes holding the same base files.
 */
public class InstallAddOnCommandTest extends AddOnManagerTestCase {

    /**
     * Left without a closing tag so the base and the patched versions can append their own
     * endings.
     */
    private static final String SERVICES = "<?xml version=\"1.0\"?>\n<services>\n    <service name=\"a\" engine=\"java\"/>\n";

    private AddOnManager newHome() {
        AddOnManager manager = getNewAddOnManager();
        writeTestFile(manager.getOfbizHomeRelativeFile("README"), "read me\n");
        writeTestFile(manager.getOfbizHomeRelativeFile("framework/start.sh"), "line 1\nline 2\nline 3\n");
        writeTestFile(manager.getOfbizHomeRelativeFile("framework/old.txt"), "old\n");
        writeTestFile(manager.getOfbizHomeRelativeFile("framework/services.xml"), SERVICES + "</services>\n");
        return manager;
    }

    /**
     * Makes, in a home of its own, an add-on that creates name.txt and, when line2 is given,
     * modifies start.sh with that line 2, deletes old.txt and adds a service to services.xml as a
     * DOM patch.
     *
     * @return the add-on's directory, or its zip when a version is given
     */
    private File makeAddOn(String name, String line2, String version) {
        // All edits are written before the add commands run, so each patch records the change. The
        // services.xml patch runs in a separate command because DOM acceptance is set per command.
        AddOnManager manager = newHome();
        manager.executeCommand(new NewAddOnCommand(name));
        writeTestFile(manager.getOfbizHomeRelativeFile(name + ".txt"), "created\n");
        AddFileCommand add = new AddFileCommand();
        add.addPath(manager.getOfbizHomeRelativeFile(name + ".txt").getAbsolutePath());
        if (line2 != null) {
            writeTestFile(manager.getOfbizHomeRelativeFile("framework/start.sh"), "line 1\n" + line2 + "\nline 3\n");
            manager.getOfbizHomeRelativeFile("framework/old.txt").delete();
            add.addPath(manager.getOfbizHomeRelativeFile("framework/start.sh").getAbsolutePath());
            add.addPath(manager.getOfbizHomeRelativeFile("framework/old.txt").getAbsolutePath());
            writeTestFile(manager.getOfbizHomeRelativeFile("framework/services.xml"),
                    SERVICES + "    <service name=\"b\" engine=\"java\"/>\n</services>\n");
            AddFileCommand addXml = new AddFileCommand();
            addXml.setAcceptDom(true);
            addXml.addPath(manager.getOfbizHomeRelativeFile("framework/services.xml").getAbsolutePath());
            manager.executeCommand(addXml);
        }
        manager.executeCommand(add);
        File dir = manager.getRegistry().getCurrentlyEditedAddOn().getLocation();
        if (version == null) {
            return dir;
        }
        // After sealing, the registry's location for the add-on is the zip.
        manager.executeCommand(new SealCommand(version));
        return manager.getRegistry().getAddOn(name).getLocation();
    }

    private String read(AddOnManager manager, String path) {
        return readTestFile(manager.getOfbizHomeRelativeFile(path));
    }

    private void assertBase(AddOnManager manager) {
        assertEquals("line 1\nline 2\nline 3\n", read(manager, "framework/start.sh"));
        assertEquals("old\n", read(manager, "framework/old.txt"));
        assertEquals(SERVICES + "</services>\n", read(manager, "framework/services.xml"));
        assertNull(manager.getRegistry().getLastAddOn());
    }

    /**
     * reload and forceRevert are the two flags the tests vary.
     */
    private void uninstall(AddOnManager manager, String name, boolean reload, boolean force) {
        UninstallAddOnCommand cmd = new UninstallAddOnCommand();
        cmd.addAddon(name);
        cmd.setReload(reload);
        cmd.setForceRevert(force);
        manager.executeCommand(cmd);
    }

    /**
     * The zip's create, modify, delete and DOM patches all apply. Status then lists nothing, so
     * the installed changes do not count as local edits.
     */
    public void testInstallZipThenUninstallRestoresBase() {
        File zip = makeAddOn("first", "line two", "1.0");
        AddOnManager manager = newHome();
        manager.executeCommand(new InstallAddOnCommand(zip, null));

        assertEquals("created\n", read(manager, "first.txt"));
        assertEquals("line 1\nline two\nline 3\n", read(manager, "framework/start.sh"));
        assertFalse(manager.getOfbizHomeRelativeFile("framework/old.txt").exists());
        assertEquals(SERVICES + "    <service name=\"b\" engine=\"java\"/>\n</services>\n", read(manager, "framework/services.xml"));
        assertEquals("1.0", manager.getRegistry().getLastAddOn().getVersion());
        StatusCommand status = new StatusCommand();
        assertTrue(status.getItems(manager).isEmpty());

        // A reopened manager uninstalls it from the persisted revert data
        manager = new AddOnManager(manager.getOfbizLocation().getAbsolutePath());
        uninstall(manager, "first", true, false);
        assertBase(manager);
        assertFalse(manager.getOfbizHomeRelativeFile("first.txt").exists());
    }

    public void testInstallFromDirectory() {
        File dir = makeAddOn("first", "line two", null);
        AddOnManager manager = newHome();
        manager.executeCommand(new InstallAddOnCommand(dir, null));
        assertEquals("line 1\nline two\nline 3\n", read(manager, "framework/start.sh"));
    }

    /**
     * Uninstalling "first" with reload leaves "second" as the only add-on, with no predecessor.
     * Removing "second" without reload while "first" sits on top also takes "first" away, as
     * assertBase shows.
     */
    public void testUninstallFirstOfTwoReloadsTheSecond() {
        File first = makeAddOn("first", "line two", "1.0");
        File second = makeAddOn("second", null, null);
        AddOnManager manager = newHome();
        manager.executeCommand(new InstallAddOnCommand(first, null));
        manager.executeCommand(new InstallAddOnCommand(second, null));

        uninstall(manager, "first", true, false);
        assertEquals("second", manager.getRegistry().getLastAddOn().getArtifactId());
        assertNull(manager.getRegistry().getLastAddOn().getPreviousAddOn());
        assertFalse(manager.getOfbizHomeRelativeFile("first.txt").exists());
        assertTrue(manager.getOfbizHomeRelativeFile("second.txt").exists());

        manager.executeCommand(new InstallAddOnCommand(first, null));
        uninstall(manager, "second", false, false);
        assertBase(manager);
    }

    /**
     * An edited patched file blocks the uninstall. old.txt still missing shows nothing was
     * reverted. Forcing restores the base, and uninstall-all does the same with force.
     */
    public void testForceRevertAndUninstallAll() {
        File dir = makeAddOn("first", "line two", null);
        AddOnManager manager = newHome();
        manager.executeCommand(new InstallAddOnCommand(dir, null));
        writeTestFile(manager.getOfbizHomeRelativeFile("framework/start.sh"), "edited\n");
        try {
            uninstall(manager, "first", false, false);
            fail("an edited patched file must stop the uninstall");
        } catch (AddOnManagerException e) {
        }
        assertFalse(manager.getOfbizHomeRelativeFile("framework/old.txt").exists());
        uninstall(manager, "first", false, true);
        assertBase(manager);

        manager.executeCommand(new InstallAddOnCommand(dir, null));
        writeTestFile(manager.getOfbizHomeRelativeFile("framework/start.sh"), "edited\n");
        UninstallAllAddOnsCommand all = new UninstallAllAddOnsCommand();
        all.setForceRevert(true);
        manager.executeCommand(all);
        assertBase(manager);
    }

    /**
     * The failure names the conflicting path, registers no add-on and leaves old.txt undeleted.
     * The five-argument constructor with these flags installs anyway.
     */
    public void testFailingPatchStopsInstallUnlessForced() {
        File zip = makeAddOn("first", "line two", "1.0");
        AddOnManager manager = newHome();
        writeTestFile(manager.getOfbizHomeRelativeFile("framework/start.sh"), "other\n");
        try {
            manager.executeCommand(new InstallAddOnCommand(zip, null));
            fail("a patch that does not apply must stop the install");
        } catch (AddOnManagerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("framework/start.sh"));
        }
        assertNull(manager.getRegistry().getLastAddOn());
        assertEquals("old\n", read(manager, "framework/old.txt"));

        manager.executeCommand(new InstallAddOnCommand(zip, null, true, false, true));
        assertEquals("first", manager.getRegistry().getLastAddOn().getArtifactId());
        assertEquals("created\n", read(manager, "first.txt"));
    }
}
