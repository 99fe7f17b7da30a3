/*
 * Represents one file of a Tree by its relative path, with a modification time and a content hash
 * that may be null until computed; equality, hashing and ordering use the path alone.
 */
package org.fennetra.addonmanager;

import java.io.File;

public class TreeItem implements Comparable<TreeItem>
{
    /**
     * Supplies the root directory and repository that getFile and getRepositoryFile resolve
     * against.
     */
    private Tree parentTree;

    private final String path;

    private String hash;

    private long lastModifiedDate;

    public TreeItem(Tree parentTree, String path, long lastModifiedDate)
    {
        this(parentTree, path, null, lastModifiedDate);
    }

    public TreeItem(Tree parentTree, String path, String hash, long lastModifiedDate)
    {
        this.parentTree = parentTree;
        this.path = path;
        this.hash = hash;
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getPath()
    {
        return path;
    }

    public String getHash()
    {
        return hash;
    }

    void setHash(String hash)
    {
        this.hash = hash;
    }

    public long getLastModifiedDate()
    {
        return lastModifiedDate;
    }

    void setLastModifiedDate(long lastModifiedDate)
    {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String computeHash()
    {
        return Repository.computeHash(getFile());
    }

    /**
     * A null hash always counts as changed; otherwise the file is read and hashed again, so each
     * call costs a full read.
     */
    public boolean hasChanged()
    {
        if (hash == null) {
            return true;
        } else if (hash.equals(computeHash())) {
            return false;
        } else {
            return true;
        }

    }

    public File getFile()
    {
        return new File(parentTree.getRootDirectory(), path);
    }

    public File getRepositoryFile()
    {
        // Asks the repository to write the object stored under this item's hash to a temporary
        // file.
        return parentTree.getRepository().writeObjectToTemporaryFile(hash);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof TreeItem)) {
            return false;
        }

        // Hash and date are ignored, so two items for the same path are equal even when their
        // contents differ, and sets and maps of items hold one entry per path.
        return path.equals(((TreeItem) obj).path);
    }

    @Override
    public int hashCode()
    {
        return path.hashCode();
    }

    public int compareTo(TreeItem o)
    {
        return path.compareTo(o.path);
    }
}
