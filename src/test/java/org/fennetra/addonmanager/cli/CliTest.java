/*
 * Runs the add-on manager end to end through its command-line entry. setUp builds a fresh scratch
 * home and a new Cli before each test, and tearDown puts user.dir back. Each test feeds argument
 * arrays to executeCommand and then checks one of four things: the returned map (null when the
 * arguments are rejected), files in the home, the patches of the currently edited add-on, or text
 * captured from System.out.
 */
package org.fennetra.addonmanager.cli;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.AddOnManagerTestCase;
import org.fennetra.addonmanager.core.patch.Patch;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;

/**
 * Runs the jobs as a user would, through {@link Cli#executeCommand(String[])}, in a scratch home
 * that is the current directory (user.dir) and holds README.txt and framework/base/a.txt.
 */
public class CliTest extends AddOnManagerTestCase {
    private static final String README = "one\ntwo\nthree\nfour\nfive\nsix\nseven\n";

    private String userDir;
    private File home;
    private Cli cli;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Kept so tearDown can restore the JVM-wide property for later tests.
        userDir = System.getProperty("user.dir");
        home = getOfbizHomeMock();
        writeTestFile(home, "README.txt", README);
        writeTestFile(home, "framework/base/a.txt", "a\n");
        // Set only after the files exist, and before the Cli is built, so commands resolve
        // relative paths against this home.
        System.setProperty("user.dir", home.getAbsolutePath());
        cli = new Cli();
    }

    @Override
    protected void tearDown() throws Exception {
        System.setProperty("user.dir", userDir);
        super.tearDown();
    }

    private Map<String, Object> adm(String... args) {
        return cli.executeCommand(args);
    }

    /**
     * @return what the command printed on System.out
     */
    private String output(String... args) {
        // The real stream is restored in finally even when the command throws. The autoflush
        // PrintStream makes all printed text reach the buffer before it is read. The buffer is
        // decoded with the platform charset.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            adm(args);
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    /**
     * Reaching fail, or any other exception type, fails the test; only AddOnManagerException is
     * swallowed.
     */
    private void assertFails(String... args) {
        try {
            adm(args);
            fail("AddOnManagerException expected");
        } catch (AddOnManagerException ex) {
        }
    }

    private File file(String path) {
        return new File(home, path);
    }

    /**
     * Null once the add-on has been sealed, as testSeal checks.
     */
    private RegisteredAddOn edited() {
        return cli.getAddOnManager().getRegistry().getCurrentlyEditedAddOn();
    }

    /**
     * Asserts the path has exactly one patch, then decodes its stored bytes with the platform
     * charset; for text diffs this starts with the hunk header.
     */
    private String patch(String path) {
        List<Patch> patchs = edited().getPatchs(path);
        assertEquals(1, patchs.size());
        return new String(patchs.get(0).getInternalRepresentation());
    }

    /**
     * Line four of README.txt in upper case.
     */
    private void modifyReadme() {
        // Only line four changes, which gives the single-hunk diffs the tests compare against.
        writeTestFile(file("README.txt"), README.replace("four", "FOUR"));
    }

    /**
     * Rejected or incomplete arguments give a null map. add-file with a dangling -size still
     * returns a map.
     */
    public void testUsage() {
        assertNull(adm());
        assertNull(adm("unknown"));
        assertNull(adm("diff"));
        assertNull(adm("add-directory"));
        assertNotNull(adm("add-file", "-size"));
    }

    /**
     * Goes through main so the leading "loglevel debug" is handled before "st". That changes the
     * root log4j logger globally, so its level and appenders are reset in finally. "A new.txt" is
     * the status line for the added file.
     */
    public void testLogLevelPrefix() {
        adm("init");
        writeTestFile(file("new.txt"), "new\n");
        Logger root = Logger.getRootLogger();
        Level level = root.getLevel();
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            Cli.main(new String[] { "loglevel", "debug", "st" });
            assertEquals(Level.DEBUG, root.getLevel());
        } finally {
            System.setOut(out);
            root.removeAllAppenders();
            root.setLevel(level);
        }
        assertTrue(bytes.toString().contains("A new.txt"));
    }

    /**
     * Each short form is expanded by the factory and must give a non-null result; args[0] names
     * the alias that failed. The order matters: "af" adds README.txt before "up" updates it and
     * "rf" removes it.
     */
    public void testAliases() {
        adm("new-addon", "test");
        modifyReadme();
        RaccourcisCommandFactory aliases = new RaccourcisCommandFactory();
        for (String[] args : new String[][] { { "af", "README.txt" }, { "up", "README.txt" }, { "st" }, { "l" },
                { "ll" }, { "lw" }, { "lf", "test" }, { "rf", "README.txt" } }) {
            assertNotNull(args[0], cli.executeCommand(aliases.change(args)));
        }
    }

    /**
     * version accepts no extra argument.
     */
    public void testVersion() {
        assertTrue(adm("version").containsKey("version"));
        assertNull(adm("version", "x"));
    }

    /**
     * The base tree counts 2 items for the home setUp builds; an unknown option makes init return
     * null.
     */
    public void testInit() {
        adm("init", "-b", "trunk", "-r", "http://127.0.0.1/repository");
        assertTrue(file(".addons/.db/base.tree").isFile());
        assertEquals(2, cli.getAddOnManager().getRegistry().getBaseTree().getItems().size());
        assertNull(adm("init", "-x"));
    }

    /**
     * By default the add-on lives under .addons; with -d it is created in the given directory. In
     * both cases the newest add-on becomes the edited one.
     */
    public void testNewAddOn() {
        adm("new-addon", "test");
        assertTrue(file(".addons/test/add-on.xml").isFile());
        assertEquals("test", edited().getArtifactId());

        File dir = getOfbizHomeMock();
        adm("new-addon", "-d", dir.getAbsolutePath(), "other");
        assertTrue(new File(dir, "other/add-on.xml").isFile());
        assertEquals("other", edited().getArtifactId());

        assertNull(adm("new-addon"));
    }

    public void testAddFile() {
        adm("new-addon", "test");
        writeTestFile(file("new.txt"), "new\n");
        modifyReadme();
        file("framework/base/a.txt").delete();
        adm("add-file", "new.txt", "framework/base/a.txt");
        adm("add-file", "-size", "2", "README.txt");
        assertEquals("cfp", edited().getPatchs("new.txt").get(0).getPatchTypeId());
        assertEquals("dfp", edited().getPatchs("framework/base/a.txt").get(0).getPatchTypeId());
        assertTrue(patch("README.txt").startsWith("@@ -2,5 +2,5 @@"));

        assertFails("add-file", "README.txt");
        adm("add-file", "-f", "README.txt");
        assertTrue(patch("README.txt").startsWith("@@ -1,7 +1,7 @@"));
    }

    /**
     * services.xml is written before new-addon so its one-service version is the base. With -d,
     * the added service is recorded as a "dop" patch, the last in the list.
     */
    public void testAddXmlFileAsDom() {
        String xml = "<?xml version=\"1.0\"?>\n<services>\n    <service name=\"a\"/>\n";
        writeTestFile(home, "framework/base/services.xml", xml + "</services>\n");
        adm("new-addon", "test");
        writeTestFile(home, "framework/base/services.xml", xml + "    <service name=\"b\"/>\n</services>\n");
        adm("add-file", "-d", "framework/base/services.xml");
        List<Patch> patchs = edited().getPatchs("framework/base/services.xml");
        assertEquals("dop", patchs.get(patchs.size() - 1).getPatchTypeId());
    }

    /**
     * Only files under framework are picked up (a.txt modified, b.txt new), so the README.txt
     * change gets no patch.
     */
    public void testAddDirectory() {
        adm("new-addon", "test");
        modifyReadme();
        writeTestFile(file("framework/base/a.txt"), "A\n");
        writeTestFile(file("framework/base/b.txt"), "b\n");
        adm("add-directory", "framework");
        assertEquals(2, edited().getPathsToPatch().size());
        assertEquals(0, edited().getPatchs("README.txt").size());
    }

    /**
     * update-file re-diffs the current content, so the patch now holds "+4". remove-file drops the
     * patches but leaves the working file edited; update-file with only -f is rejected.
     */
    public void testUpdateAndRemoveFile() {
        adm("new-addon", "test");
        modifyReadme();
        adm("add-file", "README.txt");
        writeTestFile(file("README.txt"), README.replace("four", "4"));
        adm("update-file", "README.txt");
        assertTrue(patch("README.txt").contains("+4"));

        adm("remove-file", "README.txt");
        assertEquals(0, edited().getPatchs("README.txt").size());
        assertTrue(readTestFile(file("README.txt")).contains("4"));
        assertNull(adm("update-file", "-f"));
    }

    public void testStatus() {
        adm("init");
        modifyReadme();
        file("framework/base/a.txt").delete();
        writeTestFile(file("new.txt"), "new\n");
        Map<String, Object> result = adm("status");
        assertEquals(1, ((List<?>) result.get("added")).size());
        assertEquals(1, ((List<?>) result.get("modified")).size());
        assertEquals(1, ((List<?>) result.get("removed")).size());

        // In detail mode, only the added files are listed in the result.
        result = adm("status", "-detail");
        assertEquals(1, ((List<?>) result.get("added")).size());
        assertEquals(0, ((List<?>) result.get("modified")).size());
        assertEquals(0, ((List<?>) result.get("removed")).size());
    }

    /**
     * "one" sealed, then "two" and "three" editable, "three" edited.
     */
    public void testList() {
        // Only "one" is sealed, and "three", created last, is the edited add-on.
        adm("new-addon", "one");
        adm("seal", "1.0");
        adm("new-addon", "two");
        adm("new-addon", "three");
        // Four lines: the add-ons follow one leading line, newest first, with the edited one
        // marked "*" and a SNAPSHOT version; -m starts directly with the edited add-on.
        String[] lines = output("list").split("\n");
        assertEquals(4, lines.length);
        assertTrue(lines[1].startsWith("three *"));
        assertTrue(lines[1].contains("SNAPSHOT"));
        assertTrue(lines[3].startsWith("one "));
        assertTrue(lines[3].contains("1.0"));
        assertTrue(output("list", "-m").startsWith("three *"));
        // "-head 1" keeps one add-on line. "-work" shows two lines and "-works" three, and neither
        // includes the sealed add-on.
        assertEquals(2, output("list", "-head", "1").split("\n").length);
        assertEquals(2, output("list", "-work").split("\n").length);
        assertFalse(output("list", "-works").contains("one "));
        assertEquals(3, output("list", "-works").split("\n").length);
    }

    public void testListFile() {
        adm("new-addon", "test");
        modifyReadme();
        writeTestFile(file("new.txt"), "new\n");
        adm("add-file", "README.txt", "new.txt");
        writeTestFile(file("README.txt"), "changed\n");
        // README.txt is marked "(M)" because it changed after its patch was taken; new.txt has no
        // mark.
        String output = output("list-file", "test");
        assertTrue(output.contains("README.txt (M)"));
        assertTrue(output.contains("new.txt\n"));
    }

    /**
     * seal without a version is rejected. Sealing writes the zip under .addons and clears the
     * edited add-on, so a second seal fails.
     */
    public void testSeal() {
        adm("new-addon", "test");
        modifyReadme();
        adm("add-file", "README.txt");
        assertNull(adm("seal"));
        adm("seal", "1.0");
        assertTrue(file(".addons/test-1.0.zip").isFile());
        assertNull(edited());
        assertFails("seal", "2.0");
    }

    /**
     * A single path is reverted, then "-r framework" restores only that tree (README.txt stays
     * modified), and "-all" restores everything, including a deleted file.
     */
    public void testRevert() {
        adm("init");
        modifyReadme();
        adm("revert", "README.txt");
        assertEquals(README, readTestFile(file("README.txt")));

        writeTestFile(file("framework/base/a.txt"), "A\n");
        modifyReadme();
        adm("revert", "-r", "framework");
        assertEquals("a\n", readTestFile(file("framework/base/a.txt")));
        assertFalse(README.equals(readTestFile(file("README.txt"))));

        file("framework/base/a.txt").delete();
        adm("revert", "-all");
        assertEquals(README, readTestFile(file("README.txt")));
        assertEquals("a\n", readTestFile(file("framework/base/a.txt")));
    }

    /**
     * Needs the external patch program. -p0 applies the paths as written, relative to the copy,
     * which starts with only the two base files, so framework/new.txt must be created by the patch
     * itself.
     */
    public void testDiff() throws Exception {
        adm("init");
        modifyReadme();
        writeTestFile(file("framework/base/a.txt"), "A\n");
        String output = output("diff", "README.txt");
        assertTrue(output.contains("@@ -1,7 +1,7 @@\n one\n two\n three\n-four\n+FOUR\n"));
        assertTrue(output("diff", "-size", "2", "README.txt").contains("@@ -2,5 +2,5 @@"));
        output = output("diff", "-r", "framework");
        assertTrue(output.contains("-a\n+A\n"));
        assertFalse(output.contains("FOUR"));

        // The -index output, applied with GNU patch on a copy of the base, gives the current home.
        writeTestFile(file("framework/new.txt"), "new\n");
        File patchFile = new File(getOfbizHomeMock(), "changes.patch");
        writeTestFile(patchFile, output("diff", "-index", "README.txt", "framework/base/a.txt", "framework/new.txt"));
        File copy = getOfbizHomeMock();
        writeTestFile(copy, "README.txt", README);
        writeTestFile(copy, "framework/base/a.txt", "a\n");
        Process patch = new ProcessBuilder("patch", "-p0", "-i", patchFile.getAbsolutePath()).directory(copy)
                .inheritIO().start();
        assertEquals(0, patch.waitFor());
        for (String path : new String[] { "README.txt", "framework/base/a.txt", "framework/new.txt" }) {
            assertEquals(readTestFile(file(path)), readTestFile(new File(copy, path)));
        }
    }
}
