/*
 * Merges the hunks of several unified-diff patch files into one patch, ordered by the line where
 * each hunk starts in the original file. parseFile turns one patch file into a DOM tree of hunk
 * elements, each carrying a header, a start position and its body text. merg gathers the hunks of
 * all given files, AscSort orders them by position, and writeFile writes headers and bodies back
 * out to a temporary patch file.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.util.UtilXml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PatchAnalyser {
	
	/**
	 * Any listed file that does not exist aborts the whole merge with an AddOnManagerException,
	 * because parseFile returns null for it.
	 */
	public static File merg(List<File> files) {
		
		List<Element> elements = new ArrayList<Element>();
		for (File f : files) {
			Document fdoc = parseFile(f);
			if (fdoc == null) {
				throw new AddOnManagerException("Patch file '%s' not found", f.getAbsolutePath());
			}
			Element fRoot = fdoc.getDocumentElement();
			NodeList els = fRoot.getElementsByTagName("hunk");
			
			for (int index=0; index < els.getLength(); index++) {
				elements.add((Element)els.item(index));
			}
		}
		
		return writeFile(AscSort(elements));
	}
	
	public static File writeFile (List<Element> elements) {
		File tmp = null;
		try {
			tmp = File.createTempFile("testing1", ".patch");
			AddOnManager.deleteOnExit(tmp);
			try (Writer output = new BufferedWriter(new FileWriter(tmp))) {
				StringBuilder sb = new StringBuilder();

				for (Element el : elements) {
					// The header attribute holds no line break, but each text attribute starts
					// with one, so a header and its body lines come out on separate lines.
					sb.append(el.getAttribute("header"));
					sb.append(el.getAttribute("text"));
				}

				output.write(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AddOnManagerException (e.toString());
		}
		return tmp;
	}
	
	/**
	 * Insertion sort by the numeric position attribute: each new element goes before the first
	 * kept element whose position is not smaller, or at the end. Positions 5, 2, 9 give [5], then
	 * [2, 5], then [2, 5, 9]. An element whose position equals an earlier one lands before it. A
	 * non-numeric position throws NumberFormatException.
	 */
	public static List<Element>  AscSort(List<Element> source) {
		
		List<Element> tmp = new ArrayList<Element>();
		List<Element> dest = new ArrayList<Element>();
		
		for (Element el : source) {
			boolean inserted = false;
			
			if (dest.size() == 0) {
				dest.add(el);
				continue;
			}
			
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
			if (!inserted) { dest.add(el); }
		}
		
		return dest;
	}

	public static Document parseFile(File file) {
		if (!file.exists()) { return null; }
		boolean processing = false;
		Document doc = UtilXml.makeEmptyXmlDocument("FHunks");
		Element root = doc.getDocumentElement();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {

			String line = null;
			
			Element element = doc.createElement("hunk");
			String text = "";

			// read the file line by line
			while ((( line = reader.readLine()) != null )) {
				
				if (line.startsWith("@@") && line.endsWith("@@")) { //if Hunk header
					
					// Stores the gathered text on the previous hunk before a new element replaces
					// it.
					if (processing) {
						element.setAttribute("text", text.concat(System.getProperty("line.separator")));
					}
					
					text = ""; 
					element = doc.createElement("hunk");
					element.setAttribute("header", line);
					// For a header such as '@@ -12,7 +12,8 @@', the position is taken from after
					// the first '-' up to the character before the first '+', giving '12,7'. The
					// count after the comma is then cut off, leaving 12.
					String position = line.substring(line.indexOf("-")+1, line.indexOf("+")-1);
					if (position.contains(",")) {
						position = position.substring(0, position.indexOf(","));
					}
					element.setAttribute("position", position);
					root.appendChild(element);
					processing = true;
				} else {
					// Lines before the first header are skipped. Later lines are joined with each
					// one preceded by the line separator, so every text starts with a separator.
					if (processing) {
						text = text.concat(System.getProperty("line.separator")).concat(line);
					}
				}
			}
			
			// The last hunk has no following header to close it, so its text is stored here.
			if (processing) {
				element.setAttribute("text", text.concat(System.getProperty("line.separator")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AddOnManagerException (e.toString());
		}
		return doc;
	}
}
