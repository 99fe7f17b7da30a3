package org.fennetra.addonmanager.core;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;

/**
 * Logs each file that an SVN import or commit of an add-on sends; never cancels.
 */
public class CommitEventHandler implements ISVNEventHandler {

    private static final Log logger = LogFactory.getLog("addonmanager.svn");

    @Override
    public void handleEvent(SVNEvent event, double progress) {
        // Events without a file are skipped.
        if (event.getFile() != null) {
            // Logged at INFO, so a log level above INFO hides the list of files.
            logger.info(event.getAction() + " " + event.getFile().getPath());
        }
    }

    @Override
    public void checkCancelled() throws SVNCancelException {
    }
}
