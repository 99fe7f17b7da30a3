/*
 * Keeps an in-memory index of the regular files under a base directory. Each entry is keyed by its
 * path relative to that directory, with '/' separators, and is a TreeItem holding a modification
 * time and an optional content hash. load rebuilds the index by walking the directory, computeHash
 * fills in the hashes in parallel, and addOrUpdateItem and removeItem keep single entries in step
 * with the disk. Items point back to their tree to resolve their file and repository, so items
 * taken from another tree are rebuilt with this tree as their parent.
 */
package org.fennetra.addonmanager;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Set of files found under a base directory, indexed by their path relative
 * to that directory.
 */
public class Tree
{
    private final Repository repository;

    private final File baseLocation;

    /**
     * Keyed by relative path; although the TreeMap keeps keys sorted, getItems still builds its
     * own sorted set of the values.
     */
    private final Map<String, TreeItem> items;

    public Tree(Repository repository, File baseLocation)
    {
        items = new TreeMap<String, TreeItem>();

        this.repository = repository;

        // Fails fast with IllegalArgumentException on null or on a path that is not an existing
        // directory, because every relative path is resolved against it.
        if (baseLocation != null && baseLocation.isDirectory()) {
            this.baseLocation = baseLocation;
        } else {
            throw new IllegalArgumentException("Invalid argument baseLocation : baseLocation is null or is not an existing directory");
        }
    }

    public File getRootDirectory()
    {
        return baseLocation;
    }

    Repository getRepository()
    {
        return repository;
    }

    public TreeItem getTreeItem(String filename)
    {
        return items.get(filename);
    }

    public Set<TreeItem> getItems()
    {
        // Returns a snapshot sorted by path that cannot be changed; later changes to the tree do
        // not show in it.
        return Collections.unmodifiableSet(new TreeSet<TreeItem>(items.values()));
    }

    void addItem(String filename, String hash, long lastModifiedDate)
    {
        items.put(filename, new TreeItem(this, filename, hash, lastModifiedDate));
    }

    public void removeItem(String filename)
    {
        items.remove(filename);
    }

    public void addOrUpdateItem(String path, boolean computeHash)
    {
        TreeItem item = items.get(path);
        // Unknown path: the entry is added only if a regular file exists on disk, with a null hash
        // unless computeHash is set; otherwise nothing happens.
        if (item == null) {
            // File does not exist in list and needs to be added
            File file = new File(baseLocation, path);
            if (file.isFile()) {
                item = new TreeItem(this, path, file.lastModified());
                if (computeHash) {
                    item.setHash(item.computeHash());
                }
                items.put(item.getPath(), item);
            }
        } else {
            // File does exist in list and needs to be updated
            File file = item.getFile();
            // Known path: if the file is still there its date is refreshed, and its hash only when
            // computeHash is set, so otherwise the old hash stays; if the file has vanished the
            // entry is dropped.
            if (file.isFile()) {
                item.setLastModifiedDate(file.lastModified());
                if (computeHash) {
                    item.setHash(item.computeHash());
                }
            } else {
                items.remove(path);
            }
        }
    }

    public void addOrUpdateItem(TreeItem itemSrc)
    {
        // Copies itemSrc rather than storing it, so the new item resolves files against this
        // tree's root; any entry with the same path is replaced.
        TreeItem itemDst = new TreeItem(this, itemSrc.getPath(), itemSrc.getHash(), itemSrc.getLastModifiedDate());
        items.put(itemDst.getPath(), itemDst);
    }

    public void load(final Set<Pattern> excludePatterns)
    {
        items.clear();

        // Length of the base path plus its separator; e.g. base /data/app gives 10, so
        // /data/app/lib/a.jar becomes lib/a.jar.
        final int prefixLength = baseLocation.getAbsolutePath().length() + 1;

        FileFilter defaultFilter = new FileFilter() {
            public boolean accept(File file)
            {
                // Patterns must match the whole relative path, because matches() is used, and
                // excludePatterns must not be null. The filter also sees directories, so an
                // excluded directory is never descended into.
                String path = file.getAbsolutePath().substring(prefixLength).replaceAll("\\\\", "/");
                boolean accept = true;
                for (Pattern p : excludePatterns) {
                    if (p.matcher(path).matches()) {
                        accept = false;
                        break;
                    }
                }
                return accept;
            }
        };

        int visited = 0;

        // Breadth-first walk; the queue holds directories that have not been listed yet.
        Queue<File> remainingDirsToVisit = new LinkedList<File>();
        remainingDirsToVisit.add(baseLocation);
        while (!remainingDirsToVisit.isEmpty()) {
            File dirToVisit = remainingDirsToVisit.poll();
            File[] children = dirToVisit.listFiles(defaultFilter);
            // unreadable directories are skipped
            if (children == null) {
                continue;
            }
            for (File child : children) {
                visited++;
                if (child.isDirectory()) {
                    remainingDirsToVisit.add(child);
                } else {
                    // Backslashes become '/', so on Windows lib\a.jar is stored as lib/a.jar, the
                    // same key as on other systems.
                    String path = child.getAbsolutePath().substring(prefixLength).replaceAll("\\\\", "/");
                    // The hash is left null until computeHash fills it in.
                    items.put(path, new TreeItem(this, path, child.lastModified()));
                }
            }
        }
    }

    /**
     * Hashes every item on a fixed pool of three threads and blocks until all of the tasks have
     * finished.
     */
    public void computeHash()
    {
        // Creating a thread pool
        ExecutorService executor = Executors.newFixedThreadPool(3);

        final AtomicInteger done = new AtomicInteger();

        // Submitting all hashing requests
        for (final TreeItem item : items.values()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    try {
                        // A failing item only prints its stack trace and keeps its previous hash;
                        // the other tasks carry on and the method still returns normally.
                        item.setHash(item.computeHash());
                        done.incrementAndGet();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            executor.execute(runnable);
        }

        // Shutting down: no more tasks will be accepted, already submitted
        // tasks are still executed
        executor.shutdown();

        // Waiting until all the threads are finished
        try {
            while (!executor.awaitTermination(500, TimeUnit.MILLISECONDS));
        } catch (Exception ex) {
            // Interrupted: the hashes are not all computed yet
            Thread.currentThread().interrupt();
            // The loop above polls awaitTermination every 500 ms until all tasks end. If the wait
            // is interrupted, the interrupt flag is restored and the caller gets an
            // AddOnManagerException while tasks may still be running.
            throw new AddOnManagerException("Interrupted while computing the hashes", ex);
        }
    }

    public Object clone()
    {
        // The constructor checks the directory again, so cloning throws if the root no longer
        // exists. Each item is copied to point at the clone, so changing a hash in one tree leaves
        // the other alone.
        Tree clonedTree = new Tree(repository, baseLocation);
        for (TreeItem item : items.values()) {
            TreeItem clonedItem = new TreeItem(clonedTree, item.getPath(), item.getHash(), item.getLastModifiedDate());
            clonedTree.items.put(clonedItem.getPath(), clonedItem);
        }
        return clonedTree;
    }
}
