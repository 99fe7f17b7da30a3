/*
 * Seals add-ons with publication to a local HTTP directory and a Subversion repository, described
 * by a properties file. setUp loads that file, makes a fresh home with settings pointing both
 * repositories at the server, and creates an add-on with a unique name. When the file is absent,
 * server stays null and every test returns at once. run executes svn tools, returns their merged
 * output, and requires exit status 0.
 */
package org.fennetra.addonmanager.core.addon;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.AddOnManagerTestCase;
import org.fennetra.addonmanager.core.command.InstallAddOnCommand;
import org.fennetra.addonmanager.core.command.NewAddOnCommand;
import org.fennetra.addonmanager.core.command.SealCommand;
import org.fennetra.addonmanager.core.util.io.ToByteArrayStreamConsumer;

/**
 * Sealing with publishing, against the SSH server on 127.0.0.1 that .ci/ssh-server.sh starts and
 * describes in the properties file named by the environment variable ADM_PUBLISH_SERVER. Without
 * it the tests are skipped.
 */
public class PublishTest extends AddOnManagerTestCase {

    private Properties server;
    private AddOnManager manager;
    private String artifactId;

    @Override
    protected void setUp() throws Exception {
        String path = System.getenv("ADM_PUBLISH_SERVER");
        if (path == null || !new File(path).isFile()) {
            System.out.println("PublishTest skipped: no SSH server (start one with .ci/ssh-server.sh and set ADM_PUBLISH_SERVER)");
            return;
        }
        server = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            server.load(in);
        }
        manager = getNewAddOnManager();
        writeSettings(manager);
        // A name built from nanoTime keeps repeated runs against the same server from meeting
        // add-ons published earlier.
        artifactId = "pub" + System.nanoTime();
        manager.executeCommand(new NewAddOnCommand(artifactId));
    }

    /**
     * The format text uses only %1$s, so the repository prefix fills every key. With "svn" it
     * yields svn.repository.user, svn.repository.port and svn.repository.pkpath lines, because
     * "svn.repository." is joined in front of the "user=" line.
     */
    private void writeSettings(AddOnManager addOnManager) {
        String account = "user=" + server.getProperty("user") + "\n%1$s.repository.port=" + server.getProperty("port")
                + "\n%1$s.repository.pkpath=" + server.getProperty("key") + "\n";
        writeTestFile(addOnManager.getOfbizHomeRelativeFile(".addons/settings.properties"),
                "svn.repository.url=svn+ssh://127.0.0.1" + server.getProperty("svn.repository") + "\n"
                + String.format("svn.repository." + account, "svn")
                + "http.repository.url=127.0.0.1\nhttp.repository.dir=" + server.getProperty("http.dir") + "\n"
                + String.format("http.repository." + account, "http"));
    }

    public void testHttpPublish() {
        if (server == null) return;
        File marker = new File(server.getProperty("home"), "hash-ran");
        // The marker is deleted first, so finding it afterwards shows the hash script ran during
        // this seal.
        marker.delete();
        // Seals with the two flags that testSvnPublish sets the other way round.
        manager.executeCommand(new SealCommand("1.0", server.getProperty("passphrase"), null, true, false));
        File dir = new File(server.getProperty("http.dir"), artifactId + "/1.0");
        assertTrue(new File(dir, artifactId + "-1.0.zip").isFile());
        assertTrue(readTestFile(new File(dir, "ivy.xml")).contains("revision=\"1.0\""));
        assertTrue("hashThisAddon.sh did not run", marker.isFile());
    }

    /**
     * Version 1.0 is imported; version 2.0, sealed in another home from a checkout of 1.0, is
     * committed.
     */
    public void testSvnPublish() throws Exception {
        if (server == null) return;
        String repo = server.getProperty("svn.repository");
        // "first" is the message passed with 1.0; svnlook reads add-on.xml straight from the
        // repository.
        manager.executeCommand(new SealCommand("1.0", server.getProperty("passphrase"), "first", false, true));
        assertTrue(run("svnlook", "cat", repo, artifactId + "/add-on.xml").contains("<version>1.0</version>"));

        // The second home gets its own settings and installs the checkout of 1.0 before sealing
        // 2.0. The repository's latest log message must then be "second".
        File workingCopy = new File(getOfbizHomeMock(), artifactId);
        run("svn", "checkout", "-q", "file://" + repo + "/" + artifactId, workingCopy.getPath());
        AddOnManager other = getNewAddOnManager();
        writeSettings(other);
        other.executeCommand(new InstallAddOnCommand(workingCopy, null));
        other.executeCommand(new SealCommand("2.0", server.getProperty("passphrase"), "second", false, true));
        assertTrue(run("svnlook", "cat", repo, artifactId + "/add-on.xml").contains("<version>2.0</version>"));
        assertEquals("second", run("svnlook", "log", repo).trim());
        // no connection thread is left to keep the calling program running
        for (Thread thread : Thread.getAllStackTraces().keySet())
            assertTrue(thread.getName(), thread.isDaemon() || thread == Thread.currentThread() || !thread.isAlive());
    }

    /**
     * A wrong passphrase must fail with exactly this message, naming the add-on.
     */
    public void testWrongPassphrase() {
        if (server == null) return;
        try {
            manager.executeCommand(new SealCommand("1.0", "wrong", null, true, false));
            fail();
        } catch (AddOnManagerException ex) {
            assertEquals("Verify that you have permission while executing publishing the addon " + artifactId, ex.getMessage());
        }
    }

    /**
     * The consumer reads all output on this thread, with stderr merged in, before waitFor, so the
     * child cannot block on a full pipe. The output becomes the failure message when the exit
     * status is not 0.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ToByteArrayStreamConsumer consumer = new ToByteArrayStreamConsumer(process.getInputStream());
        consumer.run();
        String out = new String(consumer.getByteArray(), "UTF-8");
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
