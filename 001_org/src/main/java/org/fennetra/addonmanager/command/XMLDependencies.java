package org.fennetra.addonmanager.command;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fennetra.addonmanager.AddOnManagerException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The class XMLDependencies is used to get dependencies of the ivy fil
 *
 */
public class XMLDependencies {

    /**
     * the path of the ivys folder
     */
    private String path;

    /**
     * constructor with default value : ""
     */
    public XMLDependencies() {
        this.path = "";
    }

    /**
     * constructor with a parameter for initialize the path
     *
     * @param path the path of the ivys folder
     */
    public XMLDependencies(String path) {
        setPath(path);
    }

    /**
     * getter for get the path
     *
     * @return the path of the ivys folder
     */
    public String getPath() {
        return this.path;
    }

    /**
     * setter for set the path with a test of "/"
     *
     * @param path the path of the ivys folder
     */
    public void setPath(String path) {
        // A trailing slash is appended so the path works as a directory prefix, e.g. "ivys"
        // becomes "ivys/". An empty path stays empty, and a null path throws NullPointerException
        // here.
        if (path.length() > 0 && path.charAt(path.length() - 1) != '/') {
            path = path + "/";
        }
        this.path = path;
    }

    /**
     * get the dependencies from the ivy
     *
     * @param lastIvy the ivy file
     * @return the names of the dependencies, or null if there are none
     */
    public ArrayList<String> getDependencies(File lastIvy) {
        // Null, not an empty list, is returned when the file is null, there is no dependencies
        // element, or it has no dependency children.
        ArrayList<String> dependencies = null;
        if (lastIvy != null) {
            Document ivyXML = getFileXML(lastIvy);
            Element racine = ivyXML.getRootElement();
            if (racine.getChild("dependencies") != null) {
                List<Element> listDependencies = racine.getChild("dependencies").getChildren("dependency");
                if (!listDependencies.isEmpty()) {
                    dependencies = new ArrayList<>();
                    for (Element e : listDependencies) {
                        // Only the name attribute is kept. A dependency without one adds null.
                        dependencies.add(e.getAttributeValue("name"));
                    }
                }
            }
        }
        return dependencies;
    }

    /**
     * get the revision of the info element of the ivy
     *
     * @param file the ivy file
     * @return the revision
     */
    public String getDependenciesVersion(File file) {
        Document ivyXML = getFileXML(file);
        Element racine = ivyXML.getRootElement();
        // The revision attribute of the root's info element is returned.
        String dep = racine.getChild("info").getAttributeValue("revision");
        return dep;
    }

    /**
     * use to convert a file in document
     *
     * @param file the XML file
     * @return the document
     * @throws AddOnManagerException with the error as its cause if the file can't be read or parsed
     */
    public Document getFileXML(File file) {
        SAXBuilder sxb = new SAXBuilder();
        // do not resolve external entities or DTDs
        sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            Document fileXML = sxb.build(file);
            return fileXML;
        } catch (Exception e) {
            throw new AddOnManagerException("Unable to read ivy file '%s'", file, e);
        }
    }

    /**
     * return the list of files from a folder
     *
     * @param directoryPath the folder
     * @return the files of the folder
     */
    private File[] listFiles(String directoryPath) {
        File directoryToScan = new File(directoryPath);
        File[] files = directoryToScan.listFiles();
        // Not a readable directory (e.g. the default empty path): no file
        return files == null ? new File[0] : files;
    }

    /**
     * return the last ivy of the list
     *
     * @return the most recent ivy file, or null if there is none
     */
    public File getLastIvy() {
        ArrayList<File> ivyList = new ArrayList<File>();
        // Only plain files whose names start with "ivy" and end with ".xml" are candidates;
        // directories are skipped.
        for (File f : listFiles(path)) {
            if (f.isFile()) {
                if (f.getName().startsWith("ivy")) {
                    if (f.getName().endsWith(".xml")) {
                        ivyList.add(f);
                    }
                }
            }
        }
        return compareIvy(ivyList);
    }

    /**
     * return the last ivy from examination of the list
     *
     * @param ivyList the ivy files
     * @return the most recent ivy file, or null if the list is empty
     */
    private File compareIvy(ArrayList<File> ivyList) {
        // Pairwise reduction: the current best is compared with each following file. When neither
        // name yields a version, the longer name wins and a tie keeps the earlier file.
        if (ivyList.size() > 1) {
            File lastIvyFile = ivyList.get(0);
            for (int i = 1; i < ivyList.size(); i++) {
                File tmp = compareVersion(lastIvyFile, ivyList.get(i));
                if (tmp == null) {
                    if (lastIvyFile.getName().length() < ivyList.get(i).getName().length()) {
                        lastIvyFile = ivyList.get(i);
                    }
                } else {
                    lastIvyFile = tmp;
                }
            }
            return lastIvyFile;
        } else if (ivyList.isEmpty()) {
            return null;
        } else {
            return ivyList.get(0);
        }
    }


    /**
     * compare the versions of 2 files and return the most recent
     *
     * @param f1 first file
     * @param f2 second file
     * @return the most recent file, or null if neither has a version
     */
    private File compareVersion(File f1, File f2) {
        String[] v1 = getVersion(f1);
        String[] v2 = getVersion(f2);
        if (v1 == null) {
            if (v2 == null) {
                return null;
            } else {
                return f2;
            }
        } else if (v2 == null) {
            return f1;
        }
        // Parts are compared as integers and only up to the shorter length. For example,
        // ivy-1.10.xml beats ivy-1.9.xml because 10 > 9, while 1.2 and 1.2.3 count as equal here.
        int nbNums = Math.min(v1.length, v2.length);
        for (int i = 0; i < nbNums; i++) {
            if (Integer.parseInt(v1[i]) > Integer.parseInt(v2[i])) {
                return f1;
            } else if (Integer.parseInt(v1[i]) < Integer.parseInt(v2[i])) {
                return f2;
            }
        }
        // With equal numbers, a "-dev" f1 loses to a non-dev f2. In every other case f1, the
        // current best, is kept.
        if (f1.getName().contains("-dev")) {
            if (f2.getName().contains("-dev")) {
                return f1;
            } else {
                return f2;
            }
        } else {
            return f1;
        }
    }

    /**
     * extract the version numbers from the part of the file name after the first "-"
     *
     * @param f the file
     * @return the version numbers, or null if there is no version or it contains letters
     */
    private String[] getVersion(File f) {
        String name = f.getName();
        // The extension is cut at the last dot, the name is split on runs of "-", and the second
        // piece is split on dots. For example, "ivy-1.0-dev.xml" gives ["ivy", "1.0", "dev"] and
        // then ["1", "0"].
        name = name.substring(0, name.lastIndexOf('.'));
        String fennetraDelimiters = "[-]+";
        String delimiters = "[.]+";
        String[] decomposition = name.split(fennetraDelimiters);
        if (decomposition.length > 1) {
            String[] version = decomposition[1].split(delimiters);
            for (String num : version) {
                for (char c : num.toCharArray()) {
                    // A letter in any part means the name has no usable version, so null is
                    // returned.
                    if (Character.isLetter(c)) {
                        return null;
                    }
                }
            }
            return version;
        } else {
            return null;
        }
    }
}
