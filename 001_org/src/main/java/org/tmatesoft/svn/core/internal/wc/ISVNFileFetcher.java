/*
 * Declares one method that takes a path, revision, output stream and properties, returns a long
 * and may throw SVNException.
 */
package org.tmatesoft.svn.core.internal.wc;

import java.io.OutputStream;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;

public interface ISVNFileFetcher {
  long fetchFile(String path, long revision, OutputStream resultFile, SVNProperties props) throws SVNException;
}
