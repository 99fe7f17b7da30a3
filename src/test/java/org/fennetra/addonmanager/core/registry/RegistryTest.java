package org.fennetra.addonmanager.core.registry;

import java.io.File;
import java.util.List;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.AddOnManagerTestCase;
import org.fennetra.addonmanager.core.Tree;
import org.fennetra.addonmanager.core.TreeComparator;
import org.fennetra.addonmanager.core.command.AddFileCommand;
import org.fennetra.addonmanager.core.command.InitCommand;
import org.fennetra.addonmanager.core.command.InstallAddOnCommand;
import org.fennetra.addonmanager.core.command.NewAddOnCommand;
import org.fennetra.addonmanager.core.command.RemoveFileCommand;
import org.fennetra.addonmanager.core.command.SealCommand;
import org.fennetra.addonmanager.core.command.UninstallAddOnCommand;
import org.fennetra.addonmanager.core.patch.CreateFilePatch;
import org.fennetra.addonmanager.core.patch.DeleteFilePatch;
import org.fennetra.addonmanager.core.patch.Patch;

public class RegistryTest extends AddOnManagerTestCase {
	private AddOnManager addOnManager;
	private Registry registry;

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		addOnManager = new AddOnManager(getOfbizHomeMock().getAbsolutePath());
		registry = addOnManager.getRegistry();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		registry = null;
		addOnManager = null;
	}

	public void testGetAddOnManager() {
		assertEquals(addOnManager, registry.getAddOnManager());
	}

	public void testLoad() {
		// Load must reload rather than load
		registry.load();

		// A invalid (wrong xml) add-ons.xml must trigger an exception
		writeTestFile(
				addOnManager.getOfbizHomeRelativeFile(".addons/add-ons.xml"),
				"");
		try {
			registry.load();
			fail("An invalid add-ons.xml must trigger an AddOnManagerException");
		} catch (AddOnManagerException e) {
		}

		// Load a registry referencing an empty add-on
		File addOnLocation = makeEmptyAddOn("test-add-on");

		writeTestFile(addOnManager
				.getOfbizHomeRelativeFile(".addons/add-ons.xml"),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<add-ons>"
						+ "<add-on location=\""
						+ addOnLocation.getAbsolutePath() + "\"/></add-ons>");

		registry.load();

		RegisteredAddOn addOn = registry.getAddOn("test-add-on");
		assertNotNull(addOn);
	}

	public void testGetBaseTree() {
		Tree baseTree = registry.getBaseTree();
		assertNull(
				"An uninitialized registry must return a null base tree",
				baseTree);

		// Initializes the registry by adding a new file
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("README.txt"),
				"readme");
		addOnManager.executeCommand(new InitCommand());

		baseTree = registry.getBaseTree();
		assertNotNull(
				"Once initialized registry must never return a null base tree",
				baseTree);
		assertEquals("Tree should have only one item at this step", 1, baseTree
				.getItems().size());
		assertEquals("When there is no installed add-on, lastTree == baseTree",
				baseTree, registry.getLastTree());

		writeTestFile(
				addOnManager.getOfbizHomeRelativeFile(".addons/.db/base.tree"),
				"");
		assertEquals(baseTree, registry.getBaseTree());
		assertEquals("Tree should have only one item at this step", 1, registry
				.getBaseTree().getItems().size());
	}

	public void testGetLastTree() {
		Registry registry = addOnManager.getRegistry();

		// Returns null when there is no tree
		assertNull(registry.getLastTree());

		writeTestFile(addOnManager
				.getOfbizHomeRelativeFile(".addons/.db/base.tree"), "");
		Tree t = registry.getLastTree();

		assertNotNull(t);
		assertEquals(0, t.getItems().size());
	}

	public void testCreateAddonWithInvalidNames() throws Exception {
		try {
			registry.createAddOn(null, null);
			fail("Should have generated an AddonManagerException due to invalid addonName");
		} catch (AddOnManagerException e) {
		}
		try {
			registry.createAddOn("", null);
			fail("Should have generated an AddonManagerException due to invalid addonName");
		} catch (AddOnManagerException e) {
		}
	}

	public void testCreateAddonWithExistingPath() throws Exception {
		writeTestFile(addOnManager.getRepository().getFile("test-addon"),
				"test");

		try {
			registry.createAddOn("test-addon", null);
			fail("Should have generated an AddonManagerException due to existing file test-addon");
		} catch (AddOnManagerException e) {
		}

		File testDir = addOnManager.getRepository().getFile("test-addon2");
		assertTrue(testDir.mkdir());

		try {
			registry.createAddOn("test-addon2", null);
			fail("Should have generated an AddonManagerException due to existing file test-addon2");
		} catch (AddOnManagerException e) {
		}
	}

	public void testCreateAddOnNominalCase() {
		addOnManager.executeCommand(new NewAddOnCommand("test-addon"));

		RegisteredAddOn addOn = addOnManager.getRegistry()
				.getCurrentlyEditedAddOn();

		assertEquals("test-addon", addOn.getArtifactId());
		assertFalse("a newly created addOn must never be sealed", addOn
				.isSealed());
		assertEquals(addOn, registry.getCurrentlyEditedAddOn());
		assertEquals(addOn, registry.getAddOn("test-addon"));

		File addOnDir = addOnManager.getRepository().getFile("test-addon");
		assertTrue(addOnDir.isDirectory());
	}

	public void testSealAddOn() {
		// Calling sealCurrentlyEditedAddOn without any being edited must throw
		// an exception
		try {
			registry.sealCurrentlyEditedAddOn("1.0");
			fail("sealCurrentlyEditedAddOn must throw an AddOnManagerException when there no add-on being edited");
		} catch (AddOnManagerException e) {
		}

		addOnManager.executeCommand(new NewAddOnCommand("test-addon"));

		RegisteredAddOn addOn = addOnManager.getRegistry()
				.getCurrentlyEditedAddOn();

		File sealAddOnLocation = new File(addOn.getLocation().getParentFile(),
				"test-addon-1.0.zip");

		registry.sealCurrentlyEditedAddOn("1.0");

		assertTrue(sealAddOnLocation.isFile());
		assertEquals("1.0", addOn.getVersion());
		assertEquals(sealAddOnLocation.getAbsolutePath(), addOn.getLocation()
				.getAbsolutePath());

		// Calling sealCurrentlyEditedAddOn without any being edited must throw
		// an exception
		try {
			registry.sealCurrentlyEditedAddOn("1.0");
			fail("sealCurrentlyEditedAddOn must throw an AddOnManagerException when there no add-on being edited");
		} catch (AddOnManagerException e) {
		}
	}

	public void testGetCurrentlyEditedAddonReturnNull() {
		// No add-on has been created, so none is being edited
		assertNull(registry.getCurrentlyEditedAddOn());
	}

	public void testGetCurrentlyEditedAddonNominalCase() {
		addOnManager.executeCommand(new NewAddOnCommand("test-addon"));

		// Shortcut to emulate a store closing and reopening.
		Registry registry = new Registry(addOnManager);

		RegisteredAddOn addOn = registry.getCurrentlyEditedAddOn();

		assertNotNull(addOn);
		assertEquals("test-addon", addOn.getArtifactId());
		assertFalse("getCurrentlyEditedAddon must never return a sealed addon",
				addOn.isSealed());
	}

	public void testAddFile() {
		// Minimal base tree: one existing file
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"Hello World !");
		addOnManager.executeCommand(new InitCommand());

		// Creates an addon
		addOnManager.executeCommand(new NewAddOnCommand("test"));

		// modify existing file and create a new one
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"");
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("framework/added.txt"),
				"New File");

		RegisteredAddOn addOn = addOnManager.getRegistry()
				.getCurrentlyEditedAddOn();

		assertEquals("test", addOn.getArtifactId());

		// Add a modified file
		registry.addFile("fennetra/readme.txt", false, "");

		// Add it again must fail
		try {
			registry.addFile("fennetra/readme.txt", false, "");
			fail("An AddOnManagerException should have been throwed when attempting"
					+ " to add a file already added without overwrite enabled");
		} catch (AddOnManagerException e) {
		}

		// Add again with overwrite enabled does not fail
		registry.addFile("fennetra/readme.txt", true, "");

		// Add a new file (doesn't exist in base tree)
		registry.addFile("framework/added.txt", false, "");

		// Add it again must fail
		try {
			registry.addFile("framework/added.txt", false, "");
			fail("An AddOnManagerException should have been throwed when attempting"
					+ " to add a file already added without overwrite enabled");
		} catch (AddOnManagerException e) {
		}

		// Add again with overwrite enabled
		registry.addFile("framework/added.txt", true, "");
	}

	public void testAddFileCreatedByAddOn() {
		// Creates an empty addon
		addOnManager.executeCommand(new NewAddOnCommand("test"));

		// Create a file inside the addon
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"Hello World !");
		AddFileCommand addCmd = new AddFileCommand();
		addCmd.addPath(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt")
				.getAbsolutePath());
		addOnManager.executeCommand(addCmd);

		// Compare preTree and postTree
		RegisteredAddOn editedAddOn = addOnManager.getRegistry()
				.getCurrentlyEditedAddOn();

		// One file: the patch set should contain one create-file-patch
		List<Patch> patchSet = editedAddOn
				.getPatchs("fennetra/readme.txt" /*
												 * Always use unix-based paths
												 */);
		assertEquals(1, patchSet.size());
		assertEquals(CreateFilePatch.class, patchSet.get(0).getClass());

		// Check 2. One file: there must be one delete-file-patch
		List<Patch> revertPatchSet = editedAddOn
				.getRevertPatchs("fennetra/readme.txt");
		assertEquals(1, revertPatchSet.size());
		assertEquals(DeleteFilePatch.class, revertPatchSet.get(0).getClass());

		// Check 3. One file: the post tree contains one more treeItem.
		TreeComparator tc = new TreeComparator(editedAddOn.getPreTree(),
				editedAddOn.getPostTree());
		tc.compare();
		assertEquals(1, tc.getAddedTreeItems().size());
		assertEquals(getOsCompatiblePath("fennetra/readme.txt"),
				tc.getAddedTreeItems().iterator().next().getPath());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(0, tc.getRemovedTreeItems().size());

		// Post-tree must be in sync with the current tree
		Tree currentTree = addOnManager.getCurrentTree();
		currentTree.computeHash();
		tc = new TreeComparator(editedAddOn.getPostTree(), currentTree);
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(0, tc.getRemovedTreeItems().size());
	}

	public void testAddFileModifiedByAddOn() {
		// Minimal base tree
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"Hello World !");

		// Creates an empty addon
		addOnManager.executeCommand(new NewAddOnCommand("test"));

		// Modify the file and add it
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"Hello You !");
		AddFileCommand addCmd = new AddFileCommand();
		addCmd.addPath(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt")
				.getAbsolutePath());
		addOnManager.executeCommand(addCmd);

		// Checks the addon
		RegisteredAddOn editedAddOn = addOnManager.getRegistry()
				.getCurrentlyEditedAddOn();

		// 1. One file: the patch set should contain one patch
		List<Patch> patchSet = editedAddOn.getPatchs("fennetra/readme.txt");
		assertEquals(1, patchSet.size());

		// 2. One file: there must be one revert patch
		List<Patch> revertPatchSet = editedAddOn
				.getRevertPatchs("fennetra/readme.txt");
		assertEquals(1, revertPatchSet.size());

		// 3. One file: the post tree contains one modified treeItem.
		TreeComparator tc = new TreeComparator(editedAddOn.getPreTree(),
				editedAddOn.getPostTree());
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(1, tc.getModifiedTreeItems().size());
		assertEquals(getOsCompatiblePath("fennetra/readme.txt"),
				tc.getModifiedTreeItems().iterator().next().getPath());
		assertEquals(0, tc.getRemovedTreeItems().size());

		// Post-tree must be in sync with the current tree
		Tree currentTree = addOnManager.getCurrentTree();
		currentTree.computeHash();
		tc = new TreeComparator(editedAddOn.getPostTree(), currentTree);
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(0, tc.getRemovedTreeItems().size());
	}

	public void testAddFileDeletedByAddOn() {
		// Minimal base tree
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"Hello World !");

		// Creates an empty addon
		addOnManager.executeCommand(new NewAddOnCommand("test"));

		// Delete the file and add it
		addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt").delete();
		AddFileCommand addCmd = new AddFileCommand();
		addCmd.addPath(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt")
				.getAbsolutePath());
		addOnManager.executeCommand(addCmd);

		// Checks the addon
		RegisteredAddOn editedAddOn = addOnManager.getRegistry()
				.getCurrentlyEditedAddOn();

		// 1. One file: the patch set should contain one patch
		List<Patch> patchSet = editedAddOn.getPatchs("fennetra/readme.txt");
		assertEquals(1, patchSet.size());

		// 2. One file: there must be one revert patch
		List<Patch> revertPatchSet = editedAddOn
				.getRevertPatchs("fennetra/readme.txt");
		assertEquals(1, revertPatchSet.size());

		// 3. One file: the post tree contains one less treeItem.
		TreeComparator tc = new TreeComparator(editedAddOn.getPreTree(),
				editedAddOn.getPostTree());
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(1, tc.getRemovedTreeItems().size());
		assertEquals(getOsCompatiblePath("fennetra/readme.txt"), tc
				.getRemovedTreeItems().iterator().next().getPath());

		// Post-tree must be in sync with the current tree
		Tree currentTree = addOnManager.getCurrentTree();
		currentTree.computeHash();
		tc = new TreeComparator(editedAddOn.getPostTree(), currentTree);
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(0, tc.getRemovedTreeItems().size());
	}

	public void testRemoveFileCreatedByAddOn() {
		// Empty base tree

		// Create an addon
		addOnManager.executeCommand(new NewAddOnCommand("test"));

		// Create a file and add it
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"Hello World !");
		AddFileCommand addCmd = new AddFileCommand();
		addCmd.addPath(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt")
				.getAbsolutePath());
		addOnManager.executeCommand(addCmd);

		// Check patch-sets
		RegisteredAddOn editedAddOn = addOnManager.getRegistry()
				.getCurrentlyEditedAddOn();

		// One file: the patch set should contain one create-file-patch
		List<Patch> patchSet = editedAddOn
				.getPatchs("fennetra/readme.txt" /*
												 * Always use unix-based paths
												 */);
		assertEquals(1, patchSet.size());
		assertEquals(CreateFilePatch.class, patchSet.get(0).getClass());

		// 2. One file: there must be one delete-file-patch
		List<Patch> revertPatchSet = editedAddOn
				.getRevertPatchs("fennetra/readme.txt");
		assertEquals(1, revertPatchSet.size());
		assertEquals(DeleteFilePatch.class, revertPatchSet.get(0).getClass());

		// Remove the file
		RemoveFileCommand removeCmd = new RemoveFileCommand();
		removeCmd.addPath(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt")
				.getAbsolutePath());
		addOnManager.executeCommand(removeCmd);

		// Reload patch sets
		patchSet = editedAddOn.getPatchs("fennetra/readme.txt" /*
															 * Always use
															 * unix-based paths
															 */);
		assertEquals(0, patchSet.size());

		revertPatchSet = editedAddOn.getRevertPatchs("fennetra/readme.txt");
		assertEquals(0, revertPatchSet.size());

		// Pre-tree and post-tree must be identical
		TreeComparator tc = new TreeComparator(editedAddOn.getPreTree(),
				editedAddOn.getPostTree());
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(0, tc.getRemovedTreeItems().size());

		// The current tree still holds the file, the post-tree no longer does
		Tree currentTree = addOnManager.getCurrentTree();
		currentTree.computeHash();
		tc = new TreeComparator(editedAddOn.getPostTree(), currentTree);
		tc.compare();
		assertEquals(1, tc.getAddedTreeItems().size());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(0, tc.getRemovedTreeItems().size());
	}

	public void testRemoveFileModifiedByAddOn() {
		// Create base tree
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"Hello World !");

		// Create addon
		addOnManager.executeCommand(new NewAddOnCommand("test"));

		// Modify existing file and add it
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"Hello You !");
		AddFileCommand addCmd = new AddFileCommand();
		addCmd.addPath(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt")
				.getAbsolutePath());
		addOnManager.executeCommand(addCmd);

		// Check patch-sets
		RegisteredAddOn editedAddOn = addOnManager.getRegistry()
				.getCurrentlyEditedAddOn();

		// One file: the patch set should contain one patch
		List<Patch> patchSet = editedAddOn.getPatchs("fennetra/readme.txt");
		assertEquals(1, patchSet.size());

		// 2. One file: there must be one revert patch
		List<Patch> revertPatchSet = editedAddOn
				.getRevertPatchs("fennetra/readme.txt");
		assertEquals(1, revertPatchSet.size());

		// Remove the file
		RemoveFileCommand removeCmd = new RemoveFileCommand();
		removeCmd.addPath(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt")
				.getAbsolutePath());
		addOnManager.executeCommand(removeCmd);

		// Reload patch sets
		patchSet = editedAddOn.getPatchs("fennetra/readme.txt" /*
															 * Always use
															 * unix-based paths
															 */);
		assertEquals(0, patchSet.size());

		revertPatchSet = editedAddOn.getRevertPatchs("fennetra/readme.txt");
		assertEquals(0, revertPatchSet.size());

		// Pre-tree and post-tree must be identical
		TreeComparator tc = new TreeComparator(editedAddOn.getPreTree(),
				editedAddOn.getPostTree());
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(0, tc.getRemovedTreeItems().size());

		// The current tree still holds the modified file
		Tree currentTree = addOnManager.getCurrentTree();
		currentTree.computeHash();
		tc = new TreeComparator(editedAddOn.getPostTree(), currentTree);
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(1, tc.getModifiedTreeItems().size());
		assertEquals(0, tc.getRemovedTreeItems().size());
	}

	public void testRemoveFileDeletedByAddOn() {
		// Create base tree
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt"),
				"Hello World !");

		// Create the add-on
		addOnManager.executeCommand(new NewAddOnCommand("test"));

		// Delete the file and add it
		addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt").delete();
		AddFileCommand addCmd = new AddFileCommand();
		addCmd.addPath(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt")
				.getAbsolutePath());
		addOnManager.executeCommand(addCmd);

		// Check patch-sets
		RegisteredAddOn editedAddOn = addOnManager.getRegistry()
				.getCurrentlyEditedAddOn();

		// One file: the patch set should contain one patch
		List<Patch> patchSet = editedAddOn.getPatchs("fennetra/readme.txt");
		assertEquals(1, patchSet.size());

		// 2. One file: there must be one revert patch
		List<Patch> revertPatchSet = editedAddOn
				.getRevertPatchs("fennetra/readme.txt");
		assertEquals(1, revertPatchSet.size());

		// Remove the file
		RemoveFileCommand removeCmd = new RemoveFileCommand();
		removeCmd.addPath(addOnManager.getOfbizHomeRelativeFile("fennetra/readme.txt")
				.getAbsolutePath());
		addOnManager.executeCommand(removeCmd);

		// Reload patch sets
		patchSet = editedAddOn.getPatchs("fennetra/readme.txt" /*
															 * Always use
															 * unix-based paths
															 */);
		assertEquals(0, patchSet.size());

		revertPatchSet = editedAddOn.getRevertPatchs("fennetra/readme.txt");
		assertEquals(0, revertPatchSet.size());

		// Pre-tree and post-tree must be identical
		TreeComparator tc = new TreeComparator(editedAddOn.getPreTree(),
				editedAddOn.getPostTree());
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(0, tc.getRemovedTreeItems().size());

		// The file is still missing from the current tree
		Tree currentTree = addOnManager.getCurrentTree();
		currentTree.computeHash();
		tc = new TreeComparator(editedAddOn.getPostTree(), currentTree);
		tc.compare();
		assertEquals(0, tc.getAddedTreeItems().size());
		assertEquals(0, tc.getModifiedTreeItems().size());
		assertEquals(1, tc.getRemovedTreeItems().size());
	}

	public void testAddOnCreationAndInstallation() {
		// Construct the testing context
		AddOnManager addOnManager = getNewAddOnManager();
		Registry registry = addOnManager.getRegistry();

		// Initializes a base instance and creates an add-on
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("startofbiz.sh"),
				"java -jar ofbiz.jar");
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("ofbiz.jar"), "\0\0\0\0");
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("README"), "");
		addOnManager.executeCommand(new NewAddOnCommand("adm-addon"));

		// base and last trees must hold three items
		Tree baseTree = registry.getBaseTree();
		assertEquals(3, baseTree.getItems().size());
		assertNotNull(baseTree.getTreeItem("startofbiz.sh"));
		assertNotNull(baseTree.getTreeItem("ofbiz.jar"));
		assertNotNull(baseTree.getTreeItem("README"));

		Tree lastTree = registry.getLastTree();
		assertEquals(3, lastTree.getItems().size());
		assertNotNull(lastTree.getTreeItem("startofbiz.sh"));
		assertNotNull(lastTree.getTreeItem("ofbiz.jar"));
		assertNotNull(lastTree.getTreeItem("README"));

		// Modifies the current instance
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("startofbiz.sh"), "");
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("startadm.sh"), "");
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("startadm.sh"),
				"java -jar adm.jar");
		addOnManager.getOfbizHomeRelativeFile("README").delete();

		// Add the files to the current changeset
		AddFileCommand cmd = new AddFileCommand();
		cmd.addPath(addOnManager.getOfbizHomeRelativeFile("startofbiz.sh")
				.getAbsolutePath());
		cmd.addPath(addOnManager.getOfbizHomeRelativeFile("ofbiz.jar")
				.getAbsolutePath());
		cmd.addPath(addOnManager.getOfbizHomeRelativeFile("startadm.sh")
				.getAbsolutePath());
		cmd.addPath(addOnManager.getOfbizHomeRelativeFile("README")
				.getAbsolutePath());
		addOnManager.executeCommand(cmd);

		// base and last trees must still hold three items
		baseTree = registry.getBaseTree();
		assertEquals(3, baseTree.getItems().size());
		assertNotNull(baseTree.getTreeItem("startofbiz.sh"));
		assertNotNull(baseTree.getTreeItem("ofbiz.jar"));
		assertNotNull(baseTree.getTreeItem("README"));

		lastTree = registry.getLastTree();
		assertEquals(3, lastTree.getItems().size());
		assertNotNull(lastTree.getTreeItem("startofbiz.sh"));
		assertNotNull(lastTree.getTreeItem("ofbiz.jar"));
		assertNotNull(lastTree.getTreeItem("startadm.sh"));

		// Seals the add-on
		addOnManager.executeCommand(new SealCommand("1.0"));

		// Initializes another instance, base.tree and add-ons.xml must be
		// absent
		File addOnLocation = registry.getAddOn("adm-addon").getLocation();

		addOnManager = getNewAddOnManager();
		registry = addOnManager.getRegistry();

		// Initializes a base instance
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("startofbiz.sh"),
				"java -jar ofbiz.jar");
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("ofbiz.jar"), "\0\0\0\0");
		writeTestFile(addOnManager.getOfbizHomeRelativeFile("README"), "");

		// Reopens the instance and installs the sealed add-on
		addOnManager = new AddOnManager(addOnManager.getOfbizLocation()
				.getAbsolutePath());
		registry = addOnManager.getRegistry();
		addOnManager.executeCommand(new InstallAddOnCommand(addOnLocation,
				"1.0"));

		// base and last trees must hold three items
		baseTree = registry.getBaseTree();
		assertEquals(3, baseTree.getItems().size());
		assertNotNull(baseTree.getTreeItem("startofbiz.sh"));
		assertNotNull(baseTree.getTreeItem("ofbiz.jar"));
		assertNotNull(baseTree.getTreeItem("README"));

		lastTree = registry.getLastTree();
		assertEquals(3, lastTree.getItems().size());
		assertNotNull(lastTree.getTreeItem("startofbiz.sh"));
		assertNotNull(lastTree.getTreeItem("ofbiz.jar"));
		assertNotNull(lastTree.getTreeItem("startadm.sh"));

		// Checks what the install has done on the current instance
		assertEquals("", readTestFile(addOnManager
				.getOfbizHomeRelativeFile("startofbiz.sh")));
		assertEquals("java -jar adm.jar", readTestFile(addOnManager
				.getOfbizHomeRelativeFile("startadm.sh")));
		assertFalse(addOnManager.getOfbizHomeRelativeFile("README").exists());

		// Remove the add-on
		addOnManager = new AddOnManager(addOnManager.getOfbizLocation()
				.getAbsolutePath());
		registry = addOnManager.getRegistry();
		UninstallAddOnCommand uninstallCmd = new UninstallAddOnCommand();
		uninstallCmd.addAddon("adm-addon");
		addOnManager.executeCommand(uninstallCmd);

		// base and last trees must hold three items
		baseTree = registry.getBaseTree();
		assertEquals(3, baseTree.getItems().size());
		assertNotNull(baseTree.getTreeItem("startofbiz.sh"));
		assertNotNull(baseTree.getTreeItem("ofbiz.jar"));
		assertNotNull(baseTree.getTreeItem("README"));

		lastTree = registry.getLastTree();
		assertEquals(3, lastTree.getItems().size());
		assertNotNull(lastTree.getTreeItem("startofbiz.sh"));
		assertNotNull(lastTree.getTreeItem("ofbiz.jar"));
		assertNotNull(lastTree.getTreeItem("README"));

		// Checks what the uninstall have done on the current tree
		assertEquals("java -jar ofbiz.jar", readTestFile(addOnManager
				.getOfbizHomeRelativeFile("startofbiz.sh")));
		assertEquals("", readTestFile(addOnManager
				.getOfbizHomeRelativeFile("README")));
		assertFalse(addOnManager.getOfbizHomeRelativeFile("startadm.sh").exists());
	}
}
