/*
 * Wraps an add-on stored either as a working directory or as a sealed zip, and reads its metadata
 * from the add-on.xml descriptor held in the archive. The constructor picks the archive kind from
 * the location and parses the descriptor. The getters then delegate to that descriptor or to the
 * archive's patch index. Sealing works one way only: it stamps the final version into add-on.xml
 * and updates the registry's ivy module. It can then import or commit the directory over
 * Subversion, replaces the directory archive with a generated zip, and can upload the result over
 * SSH. newAddOnFromScratch creates the directory, descriptor and ivy file that this class then
 * loads.
 */
package org.fennetra.addonmanager.core.addon;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.CommitEventHandler;
import org.fennetra.addonmanager.core.patch.Patch;
import org.fennetra.addonmanager.core.registry.Registry;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.auth.SVNSSHAuthentication;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.ISVNOptions;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class AddOn implements AddOnInterface {
    
	/**
	 * Log category for add-on handling. Here it gives debug output when a new descriptor file is
	 * written.
	 */
	private static final Log logger = LogFactory.getLog("addonmanager.addon");
    
    private static final String ADDON_DESCRIPTOR_FILENAME = "add-on.xml";
    private static final String IVY_FILENAME = "ivy.xml";
   
    /**
     * Version given to each add-on made by newAddOnFromScratch until seal replaces it with the
     * final version.
     */
    private static final String DEFAULT_VERSION = "SNAPSHOT";

    private AddOnArchive archive;
    private AddOnDescriptor addOnDescriptor;
    /**
     * Starts true so that a zip location counts as sealed. The constructor clears it only for a
     * directory, and seal sets it back once the zip has been built.
     */
    private boolean sealed = true;
    
    /**
     * A directory gives a writable archive and a regular file is read as a zip. A path that is
     * neither, such as one that does not exist, is rejected. The descriptor is parsed at once, so
     * the getters below show add-on.xml as it was read, or as seal later changed it.
     */
    public AddOn(File location) {

        if (location.isDirectory()) {
            archive = new DirectoryAddOnArchive(location);
            sealed = false;
        } else if (location.isFile()){
            archive = new ZipAddOnArchive(location);
        } else {
        	throw new AddOnManagerException( "Invalid add-on location '%s'", location);
        }
        
        addOnDescriptor = new AddOnDescriptor(archive.readFile(ADDON_DESCRIPTOR_FILENAME));
    }
    
    /**
     * Get add-on location.
     *
     * @return the location
     */
    @Override
    public File getLocation() {
        return archive.getLocation();
    }

    /**
     * Get add-on artifact id.
     *
     * @return the artifact id
     */
    @Override
    public String getArtifactId() {
    	return addOnDescriptor.getArtifactId();
    }

    /**
     * Get add-on name.
     *
     * @return the name
     */
    @Override
    public String getName() {
        return addOnDescriptor.getName();
    }

    /**
     * Get add-on description.
     *
     * @return the description
     */
    @Override
    public String getDescription() {
    	return addOnDescriptor.getDescription();
    }

    /**
     * Get add-on version.
     *
     * @return the version
     */
    @Override
    public String getVersion() {
    	return addOnDescriptor.getVersion();
    }

    /**
     * Is add-on sealed.
     *
     * @return true, if the add-on is sealed, meaning that it cannot be modified
     */
    @Override
    public boolean isSealed() {
        return sealed;
    }
	
    /* (non-Javadoc)
	 * @see org.fennetra.addonmanager.core.addon.AddOnInterface#getArchive()
	 */
    @Override
	public AddOnArchive getArchive() {
        return archive;
    }
	
    /* (non-Javadoc)
	 * @see org.fennetra.addonmanager.core.addon.AddOnInterface#seal(java.lang.String, org.fennetra.addonmanager.core.registry.Registry)
	 */
    @Override
	public File seal(String finalVersion, Registry registry) {
        // Short form with no passphrase, no commit message and neither publishing step. Only the
        // local zip and the registry's ivy module update are produced.
        return seal(finalVersion, null, null, registry, false, false);
    }

    /**
     * Order matters here. The descriptor is rewritten inside the directory before the zip is
     * generated, so the zip carries finalVersion. The HTTP upload runs after the zip exists
     * because it copies whatever the archive's location is at that point. Only a directory
     * location leaves an add-on unsealed, so the DirectoryAddOnArchive cast below holds for any
     * add-on that gets past the sealed check.
     */
    @Override
    public File seal(String finalVersion, String passephrase, String commitMsg, Registry registry, boolean httpPublish, boolean svnPublish) {
        if (isSealed())
            throw new AddOnManagerException("Add-on '%s' is already sealed", getArtifactId());

        // Build Zip version of the add-on
        File destDir = getLocation().getParentFile();
        // The zip is named artifactId-finalVersion.zip and placed beside the add-on directory. For
        // artifactId "shop" and version "1.2" it is "shop-1.2.zip" in the working directory's
        // parent.
        File destFile = new File(destDir, getArtifactId() + "-" + finalVersion + ".zip");

        // Verify if an sealed version of the same add-on app exists

        if (destFile.exists()) {
            try {
                // An existing zip of that name is kept by renaming it, with the current time in
                // milliseconds appended to its full path. Any failure, including renameTo
                // returning false, stops sealing before the descriptor is changed.
                if (!destFile.renameTo(new File(destFile.getCanonicalPath().concat(System.currentTimeMillis() + ""))))
                    throw new IOException("rename failed");
            } catch (Exception e) {
             throw new AddOnManagerException("Found '%s' sealed version of add-on '%s' Rename Operation Failed", finalVersion, getArtifactId());
            }
        }

        // Update embedded descriptor
        addOnDescriptor.setVersion(finalVersion);

        // Write new name/version by updating add-on.xml
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Serialises the updated descriptor into memory so that it can be handed to the
            // archive as a stream.
            addOnDescriptor.save(out);
        } catch (Exception ex) {
            throw new AddOnManagerException("Fail to update add-on descriptor", ex);
        }
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        // Overwrites add-on.xml in the working directory with the new version, so the zip built
        // later contains it.
        archive.writeFile(ADDON_DESCRIPTOR_FILENAME, in);

        try {
            in.close();
        } catch (Exception e) {

        }

        // Update the ivy Module to the Registry
        registry.updateAddonIvyFile(this, finalVersion);

        // publish this new Version of addon it in svn

        if (svnPublish)
            publishToSvn(registry, passephrase, commitMsg);

        // build the zip locally

        archive = ((DirectoryAddOnArchive) archive).generateZipAddOnArchive(destFile);

        // publish this new Version of addon in http Server

        if (httpPublish)
            publishToHttp(registry, passephrase, finalVersion);

        // Set add-on state to sealed
        sealed = true;

        // Return the location of the sealed add-on

        return archive.getLocation();
    }

    /* (non-Javadoc)
	 * @see org.fennetra.addonmanager.core.addon.AddOnInterface#getPathsToPatch()
	 */
    @Override
	public Set<String> getPathsToPatch() {
        return archive.getPathsWithPatch();
    }
	
    /* (non-Javadoc)
	 * @see org.fennetra.addonmanager.core.addon.AddOnInterface#getPatchs(java.lang.String)
	 */
    @Override
	public List<Patch> getPatchs( String path) {
        return archive.getPatchs(path);
    }
    
    /**
     * Builds a minimal working add-on. It rejects a null or empty name and any existing location,
     * then creates one directory level with mkdir, so the parent must already exist. It then
     * writes add-on.xml and ivy.xml into that directory.
     */
    public static AddOn newAddOnFromScratch(File dir, String name) {

        if (name == null || name.length() == 0)
            throw new AddOnManagerException("Unable to create an add-on with a null or empty name");

        if (dir.exists())
            throw new AddOnManagerException("Unable to create add-on '%s' due to existing location '%s'", name, dir.getAbsolutePath());

        if (!dir.mkdir())
            throw new AddOnManagerException("Unable to create directory '%s' for add-on '%s'", dir.getAbsolutePath(), name);

        File descriptorFile = new File(dir, ADDON_DESCRIPTOR_FILENAME);
        FileOutputStream out = null;
        FileOutputStream out1 = null;
        try {
			AddOnDescriptor descriptor = new AddOnDescriptor(name);
			// The version has to be set before createDefaultIvyFile runs, because that method
			// copies it into the ivy revision attribute; here it is "SNAPSHOT".
			descriptor.setVersion(DEFAULT_VERSION);
			
            if (logger.isDebugEnabled())
                logger.debug("Writing file '" + descriptorFile.getAbsolutePath() + "'");

         	// add-on.xml
            out = new FileOutputStream(descriptorFile);
            descriptor.save(out);
            // Each stream is closed as soon as its file is written. The cleanup below therefore
            // only closes a stream that was still open when a write failed.
            out.close();
            
            // ivy.xml
            File ivyFile = new File(dir,IVY_FILENAME);
            out1 = new FileOutputStream(ivyFile);
            descriptor.createDefaultIvyFile(out1);
            out1.close();

        } catch (Exception ex) {
            // immediately delete the descriptor, the ivy file and addon location to prevent a partial addon
            try {
                if( out != null){
                	out.close();
                }
                if( out1 != null){
                	out1.close();
                }
            } catch (Exception e) {
            }
            // The files are deleted before the directory because File.delete removes a directory
            // only when it is empty.
            descriptorFile.delete();
            new File(dir, IVY_FILENAME).delete();
            dir.delete();

            // then, throw exception
            if (ex instanceof AddOnManagerException)
                throw (AddOnManagerException) ex;
            // Other failures are wrapped with the descriptor's path, while an
            // AddOnManagerException is rethrown unchanged.
            throw new AddOnManagerException(
                    "An unexpected exception occured while write descriptor '%s'",
                    descriptorFile.getAbsolutePath(), ex);
        }

        // create add-on from dir
        return new AddOn(dir);
  	}

    /**
     * Pushes the working directory to the Subversion repository named in the registry, logging in
     * over SSH with the registry's user and private key and the given passphrase. It lists the
     * repository root at HEAD. If no entry has the directory's name, the whole tree is imported
     * under that name. Otherwise the top-level entries are added and the working copy is
     * committed, then updated to HEAD.
     */
    private void publishToSvn(Registry registry, String passephrase, String commitMsg) {

        File addonDirTemp = this.getLocation();
        try {
            // The canonical form lets getName return the real directory name. For example, a
            // location given as "addons/shop/." yields "shop".
            File addonDir = new File(addonDirTemp.getCanonicalPath());

            // Importing to Subversion Repository
            SVNRepositoryFactoryImpl.setup();
            SVNRepository repository = null;

            String svnHost = registry.getSvnRepositoryUrl();
            String svnUser = registry.getSvnRepositoryUser();
            String svnPortStr = registry.getSvnRepositoryPort();
            // A missing or non-numeric port string falls back to 22, because Integer.valueOf
            // throws for both null and text such as "abc".
            int svnPort = 22;
            try {
                svnPort = Integer.valueOf(svnPortStr);
            } catch (Exception e) {
                svnPort = 22;
            }
            File svnPKFile = new File(registry.getSvnRepositoryPKPath());
            String svnPassword = passephrase;

            ISVNOptions options = SVNWCUtil.createDefaultOptions(true);

            List<SVNAuthentication> authentications = new ArrayList<SVNAuthentication>();

            // SSH authentications
            // (svnkit's deprecated constructor (String, File, String, int, boolean) takes the passphrase for the key itself)
            SVNSSHAuthentication svnSSHAuthentication = SVNSSHAuthentication.newInstance(svnUser, svnPKFile,
                    svnPassword == null ? null : svnPassword.toCharArray(), svnPort, true, null, false);
            authentications.add(svnSSHAuthentication);

            BasicAuthenticationManager authManager = new BasicAuthenticationManager(authentications.toArray(new SVNAuthentication[0]));

            ISVNEventHandler commitEventHandler = new CommitEventHandler();

            SVNURL url = null;
            SVNURL importUrl = null;
            // here we determine if the add-on already exists in the repository
            boolean exists = false;

            // Creating an importUrl from Url
            url = SVNURL.parseURIEncoded(svnHost);
            // The import target is the repository URL with the directory name appended, so a
            // directory named "shop" lands at the repository root under "shop".
            importUrl = url.appendPath("/" + addonDir.getName(), false);

            repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(svnHost));
            repository.setAuthenticationManager(authManager);

            // Check if the item doesn't Exist in the Subversion Repository

            Collection<SVNDirEntry> entries = repository.getDir("", -1, null, (Collection<SVNDirEntry>) null);
            Iterator<SVNDirEntry> it = entries.iterator();

            // Only the root listing is searched, by exact name, and the loop stops at the first
            // match.
            entryCheck: while (it.hasNext()) {
                SVNDirEntry entry = it.next();
                if (addonDir.getName().equals(entry.getName())) {
                    exists = true;
                    break entryCheck;
                }
            }

            // if the addon was not in the repository, we use the doImport
            // elseif the addon was found in the repository
            // we add its files and commit the working copy

            SVNClientManager clientMgr = SVNClientManager.newInstance(options, authManager);
            if (!exists) {
                clientMgr.getCommitClient().setEventHandler(commitEventHandler);
                // It is the first time importing the add-on in the repository.
                clientMgr.getCommitClient().doImport(addonDir, importUrl, commitMsg, null, true, false, SVNDepth.INFINITY);
            } else {
                // Then the first treatment is to overwrite the existing file
                // Here we will overwrite all the content of the WC

                File wCLoc = this.getLocation();

                // Each top-level entry except the .svn metadata folder is passed to doAdd with
                // force and infinite depth, which schedules any unversioned files before the
                // commit.
                for (File tempFile : wCLoc.listFiles()) {
                    if (!".svn".equals(tempFile.getName())) {
                        clientMgr.getWCClient().doAdd(tempFile, true, false, true, SVNDepth.INFINITY, true, true);
                    }
                }

                // Commits the whole working copy recursively with the caller's message.
                clientMgr.getCommitClient().doCommit(new File[] { wCLoc }, true, commitMsg, null, null, false, false, SVNDepth.INFINITY);
                // Update the working copy to get the new revision of the AddOn (an import leaves no working copy)
                clientMgr.getUpdateClient().doUpdate(new File[] { this.getLocation() }, SVNRevision.HEAD, SVNDepth.fromRecurse(true), false, false);
            }
            repository.closeSession();
            clientMgr.dispose();

        } catch (Exception e) {
            // Every failure is wrapped with its cause kept, and the message is the cause's
            // toString.
            throw new AddOnManagerException(e.toString(), e);
        }

    }

    // ********************************************************************
    // * PUBLISHERS
    // ********************************************************************

    public void publishToHttp(Registry registry, String passephrase, String revision) {

        // get the user credential
        String host = registry.getHttpRepositoryUrl();
        // The remote base directory comes from the registry. A null or empty value falls back to a
        // fixed path, and a trailing slash is added so names can be appended; for example
        // "/srv/addons" becomes "/srv/addons/".
        String repoDir = registry.getHttpRepositoryDir();

        if (repoDir == null || "".equals(repoDir)) {
            repoDir = "/var/www/addons.example/addons/";
        }
        if (!repoDir.endsWith("/")) {
            repoDir = repoDir.concat("/");
        }

        String user = registry.getHttpRepositoryUser();
        String portStr = registry.getHttpRepositoryPort();
        int port = 22;
        try {
            port = Integer.valueOf(portStr);
        } catch (Exception e) {
            port = 22;
        }
        File pKFile = new File(registry.getHttpRepositoryPKPath());

        // Publishing runs in three stages on one SSH session. First it builds a local tree
        // temp/artifactId/revision holding the archive and the ivy file. Then it walks that tree
        // breadth first, creating remote directories with mkdir and sending files with the scp
        // sink protocol. Finally it runs a remote hashing script. Any failure prints its stack
        // trace and is replaced by a permission hint that does not carry the cause.
        try {
            /*
             * SO FIRST THING TO DO IS TO CREATE A TEMP folder witch has the structure : addonname/vx/files... revision is vx
             */
            File localTemp = File.createTempFile("willBeDeleted", "");
            // A unique temporary name is reserved as a file, deleted, and then recreated as a
            // directory of the same name. A failure at any step stops publishing.
            if (!localTemp.delete()) {
                throw new AddOnManagerException("Exception :  while creating temp dir when publishing the addon " + this.getArtifactId());
            }

            localTemp.deleteOnExit();

            if (!localTemp.mkdir()) {
                throw new AddOnManagerException("Exception :  while creating temp dir when publishing the addon " + this.getArtifactId());
            }
            File tempAddonDir = new File(localTemp, this.getArtifactId());
            if (!tempAddonDir.isDirectory()) {
                if (!tempAddonDir.mkdir()) {
                    throw new AddOnManagerException("Exception :  while creating temp dir when publishing the addon " + this.getArtifactId());
                }
            }
            tempAddonDir.deleteOnExit();
            // The revision argument names the version folder. seal passes finalVersion, so sealing
            // "shop" at "1.2" builds temp/shop/1.2.
            File revisionDir = new File(tempAddonDir, revision);
            if (!revisionDir.isDirectory()) {
                if (!revisionDir.mkdir()) {
                    throw new AddOnManagerException("Exception :  while creating temp dir when publishing the addon " + this.getArtifactId());
                }
            }

            // After seal the archive is the zip, so this copies a single file, which copyDirectory
            // puts inside revisionDir under its own name. For an unsealed add-on, the whole
            // directory tree is copied without its .svn folders.
            String localFile = this.getArchive().getLocation().getCanonicalPath();
            copyDirectory(new File(localFile), revisionDir);

            // get the ivyFile

            File ivyFile = registry.getIvyFile(this.getArchive().getLocation());
            // When the registry finds an ivy file for the archive, that file is renamed to ivy.xml
            // inside its own folder and then copied into revisionDir beside the archive.
            if (ivyFile != null) {
                File namedIvyFile = new File(ivyFile.getParent(), IVY_FILENAME);
                ivyFile.renameTo(namedIvyFile);
                copyDirectory(namedIvyFile, revisionDir);
            }

            String remoteTargetDirectory = repoDir;// remote root directory

            /*** this section get the Session for the user according to his credential ***/

            JSch jsch = new JSch();

            // Login uses the registry's private key, with the known_hosts file taken from the same
            // folder as that key.
            jsch.addIdentity(pKFile.getCanonicalPath());
            Session session = null;
            File knownFile = new File(pKFile.getParent(), "known_hosts");
            jsch.setKnownHosts(knownFile.getCanonicalPath());

            session = jsch.getSession(user, host, port);
            // username and passphrase will given via UserInfo interface.
            UserInfo ui = new MyUserInfo(passephrase);

            // MyUserInfo answers every credential prompt with the given passphrase and says no to
            // yes/no prompts. A host key that is missing from known_hosts is therefore not
            // accepted interactively.
            session.setUserInfo(ui);

            session.connect();

            /********* END SESSION SECTION **********/

            /*** this section will upload the folder containing the add-On to the server recursivelly ***/
            boolean first = true;
            // Queue for a breadth-first walk that starts at tempAddonDir. Entries are taken from
            // the front, and a directory's children are appended at the back.
            List<File> listFiles = new ArrayList<File>();
            listFiles.add(tempAddonDir);

            while (listFiles.size() > 0) {
                File toCopy = listFiles.remove(0);

                if (toCopy.isDirectory()) {

                    Channel mkDirChannel = session.openChannel("exec");
                    // The first directory is the artifact folder and maps to repoDir plus
                    // artifactId. Each later directory appends its own name to the path built so
                    // far. With repoDir "/srv/addons/", artifact "shop" and revision "1.2", this
                    // gives "/srv/addons/shop/" and then "/srv/addons/shop/1.2/". Files are sent
                    // to the directory created most recently.
                    if (first) {
                        remoteTargetDirectory = remoteTargetDirectory + this.getArtifactId() + "/";
                        first = false;
                    } else {
                        remoteTargetDirectory = remoteTargetDirectory + toCopy.getName() + "/";
                    }
                    listFiles.addAll(getSubFIles(toCopy));
                    // A plain mkdir without -p, run once for each directory. verifyResponse waits
                    // for it to finish, so the folder exists before files are sent into it. The
                    // exit status is only printed, so a remote folder that already exists does not
                    // stop the upload.
                    String command = "mkdir " + remoteTargetDirectory;

                    mkDirChannel.setInputStream(null);
                    ((ChannelExec) mkDirChannel).setCommand(command);
                    // true: the channel must not close System.out when it closes
                    ((ChannelExec) mkDirChannel).setErrStream(System.out, true);
                    InputStream in = mkDirChannel.getInputStream();
                    mkDirChannel.connect();

                    verifyResponse(in, mkDirChannel);
                    mkDirChannel.disconnect();

                } else {
                    Channel channel = session.openChannel("exec");

                    // exec 'scp -t rfile' remotely
                    String command = "scp -p -r -t " + remoteTargetDirectory;
                    ((ChannelExec) channel).setCommand(command);

                    // get I/O streams for remote scp
                    OutputStream out = channel.getOutputStream();
                    InputStream in = channel.getInputStream();

                    channel.connect();

                    // Each step of the scp sink protocol waits for an acknowledgement byte: once
                    // after connecting, once after the header, and once after the data.
                    checkAck(in);

                    FileInputStream fis = null;
                    String lfile = toCopy.getCanonicalPath();

                    // send "C0644 filesize filename", where filename should not include '/'
                    long filesize = (new File(lfile)).length();
                    // The header "C0644 size name" gives the file mode, the byte length and the
                    // bare name. For example, a 2048-byte shop-1.2.zip is announced as "C0644 2048
                    // shop-1.2.zip".
                    command = "C0644 " + filesize + " ";
                    // The name sent is the part after the last '/'. A path with no '/' past its
                    // first character is sent whole.
                    if (lfile.lastIndexOf('/') > 0) {
                        command += lfile.substring(lfile.lastIndexOf('/') + 1);
                    } else {
                        command += lfile;
                    }
                    command += "\n";
                    out.write(command.getBytes());
                    out.flush();
                    checkAck(in);

                    fis = new FileInputStream(lfile);
                    // Streams the file in chunks of up to 1024 bytes. The remote side expects
                    // exactly filesize bytes, followed by the zero byte written below.
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = fis.read(buf, 0, buf.length);
                        if (len <= 0)
                            break;
                        out.write(buf, 0, len);
                    }
                    fis.close();
                    fis = null;
                    // send '\0'
                    buf[0] = 0;
                    // The single zero byte ends the file transfer, and the acknowledgement that
                    // follows confirms the remote side accepted it.
                    out.write(buf, 0, 1);
                    out.flush();
                    checkAck(in);
                    out.close();
                    toCopy = null;
                    channel.disconnect();
                }
            }

            /*** finish the upload of the folder containing the add-On to the server recursivelly ***/

            /*
             * Run the remote hashing script for the add-on
             */
            Channel execHashAddon = session.openChannel("exec");

            // The script is named by a relative path, so it is looked up from the remote session's
            // starting directory. Its output and exit status go to standard output.
            String command = "sh hashThisAddon.sh";
            execHashAddon.setInputStream(null);
            ((ChannelExec) execHashAddon).setCommand(command);
            ((ChannelExec) execHashAddon).setErrStream(System.out, true);
            InputStream in = execHashAddon.getInputStream();
            execHashAddon.connect();
            verifyResponse(in, execHashAddon);
            execHashAddon.disconnect();

            session.disconnect();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new AddOnManagerException("Verify that you have permission while executing publishing the addon " + this.getArtifactId());
        }
    }

    // ===============================================
    // ============= INNER CLASS =====================
    // ===============================================
    public static class MyUserInfo implements UserInfo, UIKeyboardInteractive {
        /**
         * The only credential this class holds. It is returned for passwords, for key passphrases
         * and for keyboard-interactive prompts.
         */
        String passphrase;

        public MyUserInfo(String passphrase) {
            this.passphrase = passphrase;
        }

        @Override
        public String getPassword() {
            return this.passphrase;
        }

        @Override
        public boolean promptYesNo(String str) {

            // Saying no declines every yes/no question, including whether to trust an unknown host
            // key.
            return false;
        }

        @Override
        public String getPassphrase() {
            return this.passphrase;
        }

        @Override
        public boolean promptPassphrase(String message) {
            // Returning true lets JSch go on to read getPassphrase instead of cancelling the
            // login.
            return true;
        }

        @Override
        public boolean promptPassword(String message) {
            return true;
        }

        @Override
        public void showMessage(String message) {

        }

        @Override
        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
            // Returns a one-element answer holding the passphrase, whatever prompts are passed in.
            String[] ret = new String[1];
            ret[0] = this.passphrase;
            return ret;
        }

    }

    /**
     * Returns direct children only, in the order listFiles gives them. The publish loop supplies
     * the recursion by queuing these children.
     */
    public List<File> getSubFIles(File parent) {
        List<File> result = new ArrayList<File>();

        for (File child : parent.listFiles()) {
            result.add(child);
        }
        return result;
    }

    /**
     * Copies recursively. Directories are created if missing and their children copied one by one,
     * and any folder named .svn is skipped at any depth. A file copied onto an existing directory
     * goes inside it under its own name; otherwise the target file is created or overwritten.
     */
    public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

        if (sourceLocation.isDirectory()) {
            // if we are in a .svn we exit
            if (".svn".equals(sourceLocation.getName()))
                return;
            if (!targetLocation.exists()) {
                // mkdir is enough here because the enclosing call has already created the parent.
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        } else {
            if (targetLocation.isDirectory()) {
                copyDirectory(sourceLocation, new File(targetLocation, sourceLocation.getName()));
            } else {
                InputStream in = new FileInputStream(sourceLocation);
                OutputStream out = new FileOutputStream(targetLocation);

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
        }
    }

    /**
     * Reads one status byte. A value of 0 or -1 is returned as is. A 1 or 2 makes it read the
     * message up to a newline or the end of the stream and throw it. Any other value is returned
     * unchanged.
     */
    static int checkAck(InputStream in) throws IOException {
        int b = in.read();
        // b may be 0 for success,
        // 1 for error,
        // 2 for fatal error,
        // -1
        if (b == 0)
            return b;
        if (b == -1)
            return b;

        if (b == 1 || b == 2 || b == -1) {
            StringBuffer sb = new StringBuffer();
            int c;
            do {
                c = in.read();
                sb.append((char) c);
            } while (c != '\n' && c != -1);
            throw new AddOnManagerException(sb.toString());
        }
        return b;
    }

    /**
     * Echoes the channel's output to standard output and checks once a second until the channel
     * closes, then prints the exit status. A non-zero status does not raise an exception.
     */
    void verifyResponse(InputStream in, Channel channel) throws IOException {
        byte[] tmp = new byte[1024];
        while (true) {
            // Checking available() keeps read from blocking, so the loop can notice when the
            // channel closes.
            while (in.available() > 0) {
                int i = in.read(tmp, 0, 1024);
                if (i < 0)
                    break;
                System.out.print(new String(tmp, 0, i));
            }
            if (channel.isClosed()) {
                System.out.println("exit-status: " + channel.getExitStatus());
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (Exception ee) {
            }
        }
    }

}
