/*
 * Tests installing add-ons by name from a throwaway HTTP repository. setUp builds A 1.0, B 1.0 and
 * B 2.0 (both B revisions depend on A), each in a home of its own via makeAddOn. It copies them
 * under served via publish, then starts a server that returns files and lists directories as
 * links. Each test gets a fresh home from newHome, whose InitCommand points at this server's port,
 * so setUp must have run first. installed reads the registry chain to check install order, and
 * tearDown stops the server and restores the root logger level.
 */
package org.fennetra.addonmanager.core.command;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.AddOnManagerTestCase;
import org.fennetra.addonmanager.core.addon.AddOn;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;

import com.sun.net.httpserver.HttpServer;

/**
 * Install by name from an add-on repository served over HTTP on 127.0.0.1, laid out as the HTTP
 * publishing writes it: A 1.0, and B 1.0 and 2.0, which depend on A.
 */
public class InstallByNameTest extends AddOnManagerTestCase {

    /**
     * Repository root; each request path is resolved under it.
     */
    private File served;
    private HttpServer server;
    /**
     * Read when the test instance is created, so tearDown can restore the level that setUp lowers
     * to WARN.
     */
    private Level level = Logger.getRootLogger().getLevel();

    @Override
    protected void setUp() throws Exception {
        // Ivy logs at the root logger's level
        Logger.getRootLogger().setLevel(Level.WARN);
        served = getOfbizHomeMock();
        publish(makeAddOn("A", "1.0", null));
        // Both B revisions name A at rev 1.0, the only revision makeAddOn writes into a
        // dependency.
        publish(makeAddOn("B", "1.0", "A"));
        publish(makeAddOn("B", "2.0", "A"));
        // Port 0 lets the system pick a free port; newHome reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Files, and directories as the list of links Ivy reads to find the revisions
        server.createContext("/", exchange -> {
            // For example, "/B/2.0/ivy.xml" reads served/B/2.0/ivy.xml.
            File file = new File(served, exchange.getRequestURI().getPath());
            byte[] body = null;
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (file.isDirectory()) {
                StringBuilder html = new StringBuilder("<html><body>");
                // Every entry, file or directory, is linked with a trailing slash.
                for (String child : file.list()) {
                    html.append("<a href=\"").append(child).append("/\">").append(child).append("/</a>\n");
                }
                body = html.append("</body></html>").toString().getBytes("UTF-8");
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // A length of -1 sends no body: a missing path gets a bare 404, and a HEAD request
            // gets a 200 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || head ? -1 : body.length);
            // Closing the response stream ends the exchange, so it is closed even when nothing is
            // written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null && !head) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @Override
    protected void tearDown() {
        server.stop(0);
        Logger.getRootLogger().setLevel(level);
    }

    /**
     * Makes, in a home of its own, an add-on that creates name.txt, its ivy.xml naming the
     * dependency when given.
     *
     * @return the add-on's zip, or its directory when no version is given
     */
    private File makeAddOn(String name, String version, String dependency) {
        AddOnManager manager = getNewAddOnManager();
        manager.executeCommand(new NewAddOnCommand(name));
        // The content "name version", e.g. "B 2.0", lets tests tell which revision's file ended up
        // in the home.
        writeTestFile(manager.getOfbizHomeRelativeFile(name + ".txt"), name + " " + version + "\n");
        AddFileCommand add = new AddFileCommand();
        add.addPath(manager.getOfbizHomeRelativeFile(name + ".txt").getAbsolutePath());
        manager.executeCommand(add);
        File ivyFile = new File(manager.getRegistry().getCurrentlyEditedAddOn().getLocation(), "ivy.xml");
        if (dependency != null) {
            // The dependency is spliced in before the closing tag, so the generated ivy.xml must
            // contain "</dependencies>".
            writeTestFile(ivyFile, readTestFile(ivyFile).replace("</dependencies>",
                    "<dependency org=\"org.ofbiz-extra\" name=\"" + dependency + "\" rev=\"1.0\"/></dependencies>"));
        }
        // Without a version the add-on is never sealed; its editing directory is returned and
        // installs as SNAPSHOT, as in C-SNAPSHOT below.
        if (version == null) {
            return ivyFile.getParentFile();
        }
        manager.executeCommand(new SealCommand(version));
        // After sealing, the registered location is the zip that publish copies.
        return manager.getRegistry().getAddOn(name).getLocation();
    }

    /**
     * Copies the zip to name/version/name-version.zip and its ivy.xml to name/version/ivy.xml.
     */
    private void publish(File zip) throws Exception {
        AddOn addOn = new AddOn(zip);
        // The layout is artifactId/version, e.g. served/B/2.0.
        File dir = new File(served, addOn.getArtifactId() + "/" + addOn.getVersion());
        dir.mkdirs();
        // Files.copy fails if the target exists, so each name and version can be published only
        // once per setUp.
        Files.copy(zip.toPath(), new File(dir, zip.getName()).toPath());
        // The ivy.xml is taken from inside the archive, not from the editing directory.
        try (InputStream in = addOn.getArchive().readFile("ivy.xml")) {
            Files.copy(in, new File(dir, "ivy.xml").toPath());
        }
    }

    private AddOnManager newHome() {
        AddOnManager manager = getNewAddOnManager();
        InitCommand init = new InitCommand();
        init.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        manager.executeCommand(init);
        return manager;
    }

    /**
     * @return artifactId-version of the installed add-ons, latest first
     */
    private String installed(AddOnManager manager) {
        String list = "";
        // Walks back from the last registered add-on, so the newest install comes first.
        for (RegisteredAddOn addOn = manager.getRegistry().getLastAddOn(); addOn != null; addOn = addOn.getPreviousAddOn()) {
            list += addOn.getArtifactId() + "-" + addOn.getVersion() + " ";
        }
        return list.trim();
    }

    public void testInstallByNameInstallsDependencyFirst() throws Exception {
        AddOnManager manager = newHome();
        // A null version should pick the latest revision, 2.0, and install A before it, so A-1.0
        // ends the list.
        manager.executeCommand(new InstallAddOnCommand(new File("B"), null));
        assertEquals("B-2.0 A-1.0", installed(manager));
        assertEquals(new File(manager.getIvyRepositoryDir(), "B-2.0.zip").getCanonicalFile(),
                manager.getRegistry().getLastAddOn().getLocation().getCanonicalFile());
        assertEquals("B 2.0\n", readTestFile(manager.getOfbizHomeRelativeFile("B.txt")));
        assertEquals("A 1.0\n", readTestFile(manager.getOfbizHomeRelativeFile("A.txt")));
    }

    public void testRevisionAndIvyTree() {
        AddOnManager manager = newHome();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Captures the dependency tree the command prints; the finally block restores System.out
        // even if the command throws.
        System.setOut(new PrintStream(printed, true));
        try {
            manager.executeCommand(new InstallAddOnCommand(new File("org.ofbiz-extra.B"), "1.0", false, false, false));
        } finally {
            System.setOut(out);
        }
        assertEquals("B-1.0 A-1.0", installed(manager));
        // A should appear under B, indented three more spaces.
        assertTrue(printed.toString(), printed.toString().contains("targetAddon\n   B 1.0\n      A 1.0\n"));
    }

    public void testUnknownAddOnEndsInResolveError() {
        try {
            newHome().executeCommand(new InstallAddOnCommand(new File("nosuchaddon"), null));
            fail("an add-on the repository does not hold cannot be installed");
        } catch (AddOnManagerException e) {
            // The unresolved module is reported as org#name, with org.ofbiz-extra as the org.
            assertTrue(e.getMessage(), e.getMessage().contains("unresolved dependency: org.ofbiz-extra#nosuchaddon"));
        }
    }

    public void testLocalAddOnDependencyInstalledFirstAndOnce() {
        AddOnManager manager = newHome();
        manager.executeCommand(new InstallAddOnCommand(makeAddOn("C", null, "A"), null));
        assertEquals("C-SNAPSHOT A-1.0", installed(manager));
        // A is already installed, so only B is added ahead of the existing chain.
        manager.executeCommand(new InstallAddOnCommand(new File("B"), null));
        assertEquals("B-2.0 C-SNAPSHOT A-1.0", installed(manager));
    }
}
