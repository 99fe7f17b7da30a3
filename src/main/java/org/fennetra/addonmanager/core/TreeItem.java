/*
 * Represents one file of a Tree by its path relative to the tree's root directory, together with a
 * stored hash and a modification time. The stored hash is null unless a constructor or setter
 * supplies one, and it is compared against a fresh hash of the file on disk to detect changes.
 * Equality, hashing and ordering use the path alone, so two items with the same path match even
 * when their hashes differ.
 */
package org.fennetra.addonmanager.core;

import java.io.File;

public class TreeItem implements Comparable<TreeItem> {

    /**
     * Supplies the root directory that getFile resolves against and the repository that
     * getRepositoryFile reads from.
     */
    private Tree    parentTree;
    private final String  path;
    private String  hash;

    private long lastModifiedDate;

    public TreeItem(Tree parentTree, String path, long lastModifiedDate) {
        this(parentTree, path, null, lastModifiedDate);
    }

    public TreeItem(Tree parentTree, String path, String hash, long lastModifiedDate) {
        this.parentTree = parentTree;
        this.path = path;
        this.hash = hash;
        this.lastModifiedDate = lastModifiedDate;
    }
    
    /**
     * Path of the file, relative to the ofbiz root
     * @return the relative path
     */
    public String getPath() {
    	return path;
    }

    public String getHash() {
        return hash;
    }

    void setHash(String hash) {
        this.hash = hash;
    }

    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    void setLastModifiedDate(long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String computeHash() {
        return Repository.computeHash(getFile());
    }

    public boolean hasChanged() {

        // An item with no stored hash always counts as changed, and the file is not read.
        if (hash == null)
            return true;

        // Otherwise the file is hashed again on every call, so the cost grows with the file's
        // size.
        if (hash.equals(computeHash()))
            return false;

        return true;
    }

    public File getFile() {
        return new File(parentTree.getRootDirectory(), path);
    }

    public File getRepositoryFile() {
        // Uses the stored hash, not a fresh one, so the result reflects the content as it was last
        // recorded.
        return parentTree.getRepository().writeObjectToTemporaryFile(hash);
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof TreeItem))
            return false;

        return path.equals(((TreeItem) obj).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int compareTo(TreeItem o) {
        return path.compareTo(o.path);
    }
}
