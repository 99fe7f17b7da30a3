/*
 * Merges several unified-diff files into one temporary file whose hunks are ordered by their
 * old-side start line. parseFile turns each file into a DOM of "hunk" elements, each holding its
 * header line, body text and start position. merg gathers the hunks of all files, AscSort orders
 * them, and writeFile concatenates the header and text of each. Lines before a file's first header
 * are dropped.
 */
package org.fennetra.addonmanager.patch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.fennetra.addonmanager.AddOnManagerException;
import org.fennetra.addonmanager.util.UtilXml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PatchAnalyser {

    public static File merg(List<File> files) {

        List<Element> elements = new ArrayList<Element>();
        for (File f : files) {

            Document fdoc = parseFile(f);
            if (fdoc == null) {
                // parseFile returns null only for a missing file, so that case is reported here.
                throw new AddOnManagerException("Patch file '%s' not found", f.getAbsolutePath());
            }

            Element fRoot = fdoc.getDocumentElement();
            NodeList els = fRoot.getElementsByTagName("hunk");
            for (int index = 0; index < els.getLength(); index++) {
                elements.add((Element) els.item(index));
            }
        }

        List<Element> es = AscSort(elements);
        return writeFile(es);
    }

    public static File writeFile(List<Element> elements) {

        File tmp = null;

        try {
            // A new temporary file is created on each call and its File is returned; it is not
            // deleted here.
            tmp = File.createTempFile("testing1", ".patch");
            try (Writer output = new BufferedWriter(new FileWriter(tmp))) {
                StringBuilder sb = new StringBuilder();

                for (Element el : elements) {
                    // The text attribute starts with a newline and ends with one. For example,
                    // header "@@ -3,2 +3,2 @@" with lines " a" and "-b" is written as "@@ -3,2
                    // +3,2 @@\n a\n-b\n".
                    sb.append(el.getAttribute("header"));
                    sb.append(el.getAttribute("text"));

                }

                output.write(sb.toString());
            }

            return tmp;

        } catch (Exception e) {
            e.printStackTrace();
            throw new AddOnManagerException(e.toString());
        }

    }

    /**
     * Insertion sort that rebuilds the list for each element, placing the new element before the
     * first one whose position is not smaller. A later element with an equal position therefore
     * goes before the earlier one: positions 5, 2, 5' give 2, 5', 5. A non-numeric position throws
     * NumberFormatException.
     */
    public static List<Element> AscSort(List<Element> source) {
        // construit la list tri√© en sortie
        List<Element> tmp = new ArrayList<Element>();
        List<Element> dest = new ArrayList<Element>();

        for (Element el : source) {
            Boolean inserted = false;
            if (dest.size() == 0) {
                dest.add(el);
            } else {
                tmp = dest;
                dest = new ArrayList<Element>();

                for (Element te : tmp) {
                    if (Integer.parseInt(te.getAttribute("position")) < Integer.parseInt(el.getAttribute("position"))) {
                        dest.add(te);
                    } else {
                        if (inserted) {
                            dest.add(te);
                        } else {
                            dest.add(el);
                            dest.add(te);
                            inserted = true;
                        }
                    }
                }

                if (!inserted) {
                    dest.add(el);
                }
            }
        }

        return dest;
    }

    /**
     * Returns null for a missing file; merg reports such a file as not found.
     */
    public static Document parseFile(File file) {
        if (!file.exists()) {
            return null;
        }
        // Becomes true at the first header; lines before it are ignored.
        Boolean processing = false;

        Document doc = UtilXml.makeEmptyXmlDocument("FHunks");
        Element root = doc.getDocumentElement();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {

            String line = null;

            Element element = doc.createElement("hunk");
            String text = "";

            while ((line = reader.readLine()) != null) {

                // A line counts as a header only if it both starts and ends with "@@".
                if (line.startsWith("@@") && line.endsWith("@@")) {
                    if (processing) {
                        // The finished text of the previous hunk is stored when the next header
                        // begins; each hunk element is appended to the root as soon as it is
                        // created.
                        element.setAttribute("text", text.concat("\n"));
                    }

                    text = "";
                    element = doc.createElement("hunk");
                    element.setAttribute("header", line);

                    // The position is taken from just after the first "-" up to the character
                    // before the first "+". For example, "@@ -12,5 +12,7 @@" gives "12,5", which
                    // is cut to "12".
                    String position = line.substring(line.indexOf("-") + 1, line.indexOf("+") - 1);
                    if (position.contains(",")) {
                        position = position.substring(0, position.indexOf(","));
                    }
                    element.setAttribute("position", position);
                    root.appendChild(element);
                    processing = true;
                } else {
                    if (processing) {
                        text = text.concat("\n").concat(line);
                    }
                }
            }

            // The last hunk gets its text at end of file.
            if (processing) {
                element.setAttribute("text", text.concat("\n"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new AddOnManagerException(e.toString());
        }
        return doc;
    }

}
