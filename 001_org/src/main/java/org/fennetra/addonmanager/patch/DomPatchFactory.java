/*
 * Builds patches between two XML files. Both files are parsed and their element trees are walked,
 * with elements matched by the key attributes listed in the id map; add and delete operations are
 * written into an XML patch string held in the patch field. Alongside, a line-based patch comes
 * from PlainOldPatchFactory, and each of its hunks is trimmed by editPop so that lines the XML
 * patch already carries are dropped. The trimmed line patches are returned first, followed by the
 * DomPatch. If either file fails to parse, only the line-based patches are returned. Output goes
 * through write, which holds text-node content in writeBuffer until later output flushes it; both
 * fields live on the instance across calls.
 */
package org.fennetra.addonmanager.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.AddOnManagerException;
import org.fennetra.addonmanager.util.io.ToByteArrayStreamConsumer;
import org.fennetra.addonmanager.xml.dom.AttributeNode;
import org.fennetra.addonmanager.xml.dom.SpaceNode;
import org.fennetra.addonmanager.xml.dom.parser.XMLParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomPatchFactory implements PatchFactory {

    public static final Log logger = LogFactory.getLog("addonmanager.patch");
    /**
     * Maps an element name to the attribute names whose values identify it, with several names
     * separated by "|". Built once per instance.
     */
    private Map<String, String> idMap = loadMapId();
    /**
     * Accumulates the XML patch text for the current generatePatches call; it is reset before each
     * diff and only grows through write.
     */
    private String patch = "";
    /**
     * Holds text-node content written with inBuffer true; it reaches patch only when a later
     * unbuffered write flushes it, and clearBuffer discards it.
     */
    private String writeBuffer = "";

    @Override
    public Set<String> getSupportedPatchTypeId() {
        Set<String> supportedPatchTypeIds = new LinkedHashSet<String>();
        supportedPatchTypeIds.add("dop");

        return supportedPatchTypeIds;
    }

    @Override
    public boolean isFileTypeSupported(File file) {

        Scanner scanner = null;
        try {
            scanner = new Scanner(file);
        } catch (FileNotFoundException ex) {
            return false;
        }

        // A file counts as XML only when its first line starts with "<?xml" followed by at least
        // one more character, so an empty file gives false.
        if (scanner.hasNextLine() && scanner.nextLine().matches("^<\\?xml(.+)$")) {
            scanner.close();
            return true;
        }

        scanner.close();
        return false;
    }

    @Override
    public List<Patch> generatePatches(File oldFile, File newFile) {
        return generatePatches(oldFile, newFile, false);
    }

    @Override
    public List<Patch> generatePatches(File oldFile, File newFile, boolean isRevert) {
        List<Patch> patches = new ArrayList<Patch>();

        Document oldDoc;
        Document newDoc;

        // Both readers are closed by the try-with-resources; any exception from opening or parsing
        // either file sends control to the line-based fallback.
        try (FileReader oldReader = new FileReader(oldFile); FileReader newReader = new FileReader(newFile)) {
            XMLParser p = new XMLParser(oldReader);
            oldDoc = p.parse();
            p = new XMLParser(newReader);
            newDoc = p.parse();
        } catch (Exception ex) {

            // In the fallback only line-based patches are returned, whatever isRevert says.
            PlainOldPatchFactory popf = new PlainOldPatchFactory();
            patches = popf.generatePatches(oldFile, newFile);
            return patches;
        }

        // The field is reset here because it keeps the previous call's text.
        patch = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<patch>\n";

        // Diffing starts at the children of the two root elements, so the root element's own name
        // and attributes are never compared; paths start at "/".
        NodeList oldNodeList = oldDoc.getDocumentElement().getChildNodes();
        NodeList newNodeList = newDoc.getDocumentElement().getChildNodes();

        diffNodeList(oldNodeList, newNodeList, "/");

        patch = patch.concat("</patch>");

        //generate pop file with the dop to do the concordance after
        PlainOldPatchFactory popf = new PlainOldPatchFactory();
        List<Patch> popList = popf.generatePatches(oldFile, newFile);
        
        // edit .pop to removing on plus-line and minus-line the change define in dop whitch are not change in pop 
        List<Patch> editedPopList = new ArrayList<Patch>();
        for (Patch pop : popList) {
            // editPop returns null for a hunk list in which no "+" or "-" line survives.
            editedPopList.add(editPop((PlainOldPatch) pop, patch));
        }

        DomPatch dop = new DomPatch(this, patch.getBytes());

        if (isRevert) {
            // Revert returns the unedited line patches without the DomPatch.
            return popList;
        } else {
            // A list holding one null entry, meaning nothing was left after editing, is skipped so
            // the result holds only the DomPatch; otherwise the edited list is added as it is.
            if (editedPopList.size() != 1 || editedPopList.get(0) != null) {
                patches.addAll(editedPopList);
            }
            patches.add(dop);
            return patches;
        }
    }

    @Override
    public List<Patch> generatePatches(File oldFile, File newFile, String nb, boolean isRevert) {
        // The nb argument is not used.
        return generatePatches(oldFile, newFile, isRevert);
    }

    @Override
    public List<Patch> generatePatches(File oldFile, File newFile, String nb) {
        return generatePatches(oldFile, newFile, nb, false);
    }

    @Override
    public Patch parsePatch(String patchTypeId, InputStream in) {
        ToByteArrayStreamConsumer consumer = new ToByteArrayStreamConsumer(in);
        // run reads the whole stream into memory on the calling thread; a read failure is stored
        // in the consumer rather than thrown, hence the check below.
        consumer.run();

        if (consumer.getException() != null) {
            throw new PatchException("An unexpected exception occured during reading patch data",
                    consumer.getException());
        }

        // patchTypeId is not checked; any stream becomes a DomPatch.
        DomPatch patch = new DomPatch(this, consumer.getByteArray());

        return patch;
    }

    /**
     * private method as utility only use to diff two nodeList recursively
     * 
     * @param oldNodeList
     * @param newNodeList
     * @param originalPath
     */
    private void diffNodeList(NodeList oldNodeList, NodeList newNodeList, String originalPath) {

        // Each identified new element is recorded as a one-entry map from name to id. The delete
        // pass compares by map equality, so an old element survives only if both its name and its
        // id reappear.
        List<Map<String, String>> newElementList = new ArrayList<Map<String, String>>();

        Node newNode;
        Node oldNode;

        int nbNewNodes = newNodeList.getLength();
        int nbOldNodes = oldNodeList.getLength();

        String path = originalPath;
        String previousPath = originalPath;

        // First pass over the new children: matched but changed elements are diffed recursively,
        // and unmatched ones become add operations.
        for (int i = 0; i < nbNewNodes; i++) {

            newNode = newNodeList.item(i);

            // at the moment only the case for domElement in Nodelist is treated
            if (newNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            // Elements whose name is not in idMap are skipped entirely: they are never added,
            // deleted or descended into.
            if (!isId(newNode, idMap)) {
                continue;
            }

            String idNew = getId(newNode, idMap);

            // puting every new element into a list, used below to find the elements deleted from the old file
            Map<String, String> elementMap = new HashMap<String, String>();
            elementMap.put(newNode.getNodeName(), idNew);
            newElementList.add(elementMap);

            // previousPath is the path of the last identified new sibling, or originalPath for the
            // first one. For new children service[a] then service[b] under "/", the add for b gets
            // previous="/service[a]/".
            previousPath = path;

            // For example, an entity with entity-name="Foo" under "/" gets "/entity[Foo]/". The id
            // is escaped so it can sit inside a double-quoted attribute.
            path = originalPath.concat(newNode.getNodeName()).concat("[").concat(escape(idNew)).concat("]").concat("/");

            // test if the new node doesn't exist in the old file(comparison is based on id)
            Boolean exist = false;
            for (int j = 0; j < nbOldNodes; j++) {
                oldNode = oldNodeList.item(j);

                // at the moment only the case for domElement in Nodelist is treated
                if (oldNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                // getId returns null for names missing from idMap, so such old elements can never
                // match.
                String idOld = getId(oldNode, idMap);

                // if there is an id and the same element found compare them
                if (idOld != null && oldNode.getNodeName().equals(newNode.getNodeName()) && idOld.equals(idNew)) {
                    // if the two nodes are not the same
                    if (!oldNode.isEqualNode(newNode)) {

                        NamedNodeMap oldAttrList = oldNode.getAttributes();
                        NamedNodeMap newAttrList = newNode.getAttributes();

                        // verify that nothing is added, deleted or modified in attributes
                        diffAttrList(oldAttrList, newAttrList, path, newNode.getNodeName());

                        // verify that nothing is added, deleted or modified in children
                        diffNodeList(oldNode.getChildNodes(), newNode.getChildNodes(), path);
                    }
                    exist = true;
                    break;
                }

            }

            // if the new element founded just now is not found in old file, construct add
            if (!exist) {

                // The add carries the parent path and the preceding sibling path, and its body is
                // the whole node serialized by toString.
                write("<x:add path=\"" + originalPath + "\" previous=\"" + previousPath + "\">");

                // Text and comment siblings before and after the node are included. Buffered text
                // is only flushed by a later unbuffered write, and clearBuffer drops trailing text
                // that nothing flushed.
                addTextOrComment(newNode.getPreviousSibling(), true);

                write(newNode.toString());

                addTextOrComment(newNode.getNextSibling(), false);

                clearBuffer();

                write("</x:add>\n");
            }
        }

        // Second pass: each identified old element whose name and id pair was not seen among the
        // new children gets a delete at its own path.
        for (int i = 0; i < nbOldNodes; i++) {
            oldNode = oldNodeList.item(i);

            if (oldNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            if (!isId(oldNode, idMap)) {
                continue;
            }

            String idOld = getId(oldNode, idMap);

            Map<String, String> elementMap = new HashMap<String, String>();
            elementMap.put(oldNode.getNodeName(), idOld);

            path = originalPath.concat(oldNode.getNodeName()).concat("[").concat(escape(idOld)).concat("]").concat("/");

            if (!newElementList.contains(elementMap)) {
                write("<x:delete path=\"" + path + "\" />\n");
            }

        }
    }

    /**
     * Writes the add and delete operations needed to turn the old attributes into the new ones.
     * 
     * @param oldList
     * @param newList
     * @param path
     * @param elementName
     */
    private void diffAttrList(NamedNodeMap oldList, NamedNodeMap newList, String path, String elementName) {

        int nbNewAttr = newList.getLength();
        int nbOldAttr = oldList.getLength();

        Node newAttr;
        Node oldAttr;

        // Collects the names of all new attributes, including the skipped id attributes, so that
        // the removal loop below never deletes them.
        List<String> newAttrList = new ArrayList<String>();

        for (int i = 0; i < nbNewAttr; i++) {
            newAttr = newList.item(i);

            Boolean exist = false;

            String nameNewAttr = newAttr.getNodeName();
            String valueNewAttr = escape(newAttr.getNodeValue());

            newAttrList.add(nameNewAttr);

            // Attributes that make up the element's id are not diffed here; the element match in
            // diffNodeList already compared them as part of the id.
            if (checkAttrId(elementName, nameNewAttr, idMap)) {
                continue;
            }

            for (int j = 0; j < nbOldAttr; j++) {
                oldAttr = oldList.item(j);

                String nameOldAttr = oldAttr.getNodeName();
                String valueOldAttr = escape(oldAttr.getNodeValue());

                // When the same name has a different escaped value, the old attribute is deleted
                // and the new one added at path@name#i, where i is the new attribute's index in
                // its NamedNodeMap.
                if (nameOldAttr.equals(nameNewAttr)) {
                    if (!valueOldAttr.equals(valueNewAttr)) {

                        write("<x:delete path=\"" + path + "@" + nameOldAttr + "\" />\n");

                        // For the parser's AttributeNode, the text of its SpaceNode is encoded by
                        // getSpaceCode and appended after "!". For example, a single space with
                        // i=2 gives "/entity[Foo]/@title#2!1S".
                        if (newAttr instanceof AttributeNode) {
                            AttributeNode attr = (AttributeNode) newAttr;
                            SpaceNode spaceNode = attr.getSpaceNode();
                            String space = spaceNode.getData();
                            String spaceCode = getSpaceCode(space);

                            write("<x:add path=\"" + path + "@" + nameNewAttr + "#" + i + "!" + spaceCode
                                    + "\" value=\"" + valueNewAttr + "\" />\n");

                        } else {
                            write("<x:add path=\"" + path + "@" + nameNewAttr + "#" + i + "\" value=\""
                                    + valueNewAttr + "\" />\n");
                        }

                    }
                    exist = true;
                    break;
                }
            }

            // A name that no old attribute has becomes a plain add in the same path format.
            if (!exist) {

                if (newAttr instanceof AttributeNode) {
                    AttributeNode attr = (AttributeNode) newAttr;
                    SpaceNode spaceNode = attr.getSpaceNode();
                    String space = spaceNode.getData();

                    String spaceCode = getSpaceCode(space);

                    write("<x:add path=\"" + path + "@" + nameNewAttr + "#" + i + "!" + spaceCode + "\" value=\""
                            + valueNewAttr + "\" />\n");
                } else {
                    write("<x:add path=\"" + path + "@" + nameNewAttr + "#" + i + "\" value=\"" + valueNewAttr
                            + "\" />\n");
                }
            }
        }

        // Any old attribute name that is absent from the new list becomes a delete.
        for (int i = 0; i < nbOldAttr; i++) {
            oldAttr = oldList.item(i);
            String nameOldAttr = oldAttr.getNodeName();

            if (!newAttrList.contains(nameOldAttr)) {
                write("<x:delete path=\"" + path + "/@" + nameOldAttr + "\" />\n");
            }
        }
    }

    /**
     * Rewrites the plain old patch so that it keeps only the hunks whose changes are not already covered by the dom
     * patch.
     * 
     * @param pop
     * @param dop
     * @return the edited patch, or null if no change is left
     */
    @Deprecated
    private PlainOldPatch editPop(PlainOldPatch pop, String dop) {

        // The line patch is read as unified-diff text made of "@@" headers, context lines and "-"
        // or "+" lines.
        BufferedReader reader = new BufferedReader(new StringReader(pop.toString()));

        String newPop = "";
        try {
            String buffer = "";
            String oldCurrentElement = "";
            String newCurrentElement = "";
            int oldBegin = 0;
            int oldLength = 0;
            int newBegin = 0;
            int newLength = 0;
            // interval is the net change in new-side lines caused by editing the current hunk, and
            // oldInterval is the running total from earlier emitted hunks, used to shift newBegin.
            int interval = 0;
            int oldInterval = 0;
            // dopInARow records whether the last "+" line was found in the dop, so that following
            // tagless "+" lines are checked against the dop as well.
            Boolean dopInARow = false;
            Boolean blockEdited = false;
            String currentLine;

            while ((currentLine = reader.readLine()) != null) {
                // When new block of lines to verify
                if (currentLine.length() > 0 && currentLine.getBytes()[0] == 64) {
                    if (buffer != "") {
                        // If the block is modified (dop change) then write buffer to pop
                        if (blockEdited) {
                            // For example, with header "@@ -10,4 +10,6 @@", two dropped "+" lines
                            // and oldInterval 0, the emitted header is "@@ -10,4 +10,4 @@".
                            newLength -= interval;
                            newBegin -= oldInterval;
                            newPop = newPop.concat("@@ -" + oldBegin + "," + oldLength + " +" + newBegin + ","
                                    + newLength + " @@\n");
                            newPop = newPop.concat(buffer);
                            oldInterval += interval;
                        }
                    }

                    // The header "@@ -a,b +c,d @@" is split on spaces. Both sides must carry a
                    // comma and a count, or the parsing below throws.
                    String[] tab = currentLine.split(" ");
                    String begin = tab[1].replaceFirst("-", "");
                    String end = tab[2].replaceFirst("\\+", "");

                    String[] beginTab = begin.split(",");
                    String[] endTab = end.split(",");

                    oldBegin = Integer.valueOf(beginTab[0]);
                    oldLength = Integer.valueOf(beginTab[1]);
                    newBegin = Integer.valueOf(endTab[0]);
                    newLength = Integer.valueOf(endTab[1]);

                    // Make it usable for a new block
                    blockEdited = false;
                    buffer = "";
                    interval = 0;
                }
                // If not modified line then write buffer to pop
                else if ((currentLine.length() > 0 && (currentLine.getBytes()[0] == 32 || currentLine.getBytes()[0] == 92))) {
                    dopInARow = false;
                    if (currentLine.contains(">")) {
                        oldCurrentElement = "";
                        newCurrentElement = "";
                    } else if (currentLine.contains("<")) {
                        String[] tmp = currentLine.split("</?");
                        // The character class splits at whitespace, '|' or '>', leaving the bare
                        // tag name first.
                        String[] elementTab = tmp[1].split("[\\s|>]");
                        oldCurrentElement = elementTab[0];
                        newCurrentElement = elementTab[0];
                    }
                    buffer = buffer.concat(currentLine + "\n");
                }
                else if ((currentLine.length() > 0 && currentLine.getBytes()[0] == 45)) {
                    dopInARow = false;
                    String[] tmp = currentLine.split("</?");
                    if(tmp.length > 1) {
                        String[] elementTab = tmp[1].split("[\\s|>]");
                        oldCurrentElement = elementTab[0];
                        // If modified with id then wrote it with space not minus
                        if (isId(oldCurrentElement, idMap)) {
                            buffer = buffer.concat(" ".concat(currentLine.substring(1) + "\n"));
                            interval--;
                        }
                        // Else just wrote return line of block is modified
                        else {
                            buffer = buffer.concat(currentLine + "\n");
                            blockEdited = true;
                        }
                    }
                    // A removed line without a tag is judged by the element name remembered from
                    // an earlier line.
                    if(tmp.length <= 1) {
                        if (isId(oldCurrentElement, idMap)) {
                            buffer = buffer.concat(" ".concat(currentLine.substring(1) + "\n"));
                            interval--;
                        }
                        // Else just wrote return line of block is modified
                        else {
                            buffer = buffer.concat(currentLine + "\n");
                            blockEdited = true;
                        }
                    }
                    if (currentLine.contains(">")) {
                        oldCurrentElement = "";
                    }

                }
                // same for plus line
                else if ((currentLine.length() > 0 && currentLine.getBytes()[0] == 43)) {
                    String[] tmp = currentLine.split("</?");
                    if(tmp.length > 1) {
                        String[] elementTab = tmp[1].split("[\\s|>]");
                        newCurrentElement = elementTab[0];
                        if (!isId(newCurrentElement, idMap)) {
                            // if there isn't the element in dop file
                            BufferedReader readerDop = new BufferedReader(new StringReader(dop));
                            String line = "";
                            Boolean exist = false;

                            while ((line = readerDop.readLine()) != null) {
                                if (line.startsWith(currentLine.substring(1))) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                dopInARow = false;
                                buffer = buffer.concat(currentLine + "\n");
                                blockEdited = true;
                            }
                            // Else decrement the interval line by this discard line
                            else {
                                dopInARow = true;
                                interval++;
                            }

                        } else {
                            interval++;
                        }
                    }
                    // A tagless added line of an unidentified element is looked up in the dop only
                    // when the previous added line was found there; otherwise it is kept.
                    if(tmp.length <= 1) {
                        if (!isId(newCurrentElement, idMap)) {
                            // if there isn't the element in dop file
                            if(dopInARow) {
                                BufferedReader readerDop = new BufferedReader(new StringReader(dop));
                                String line = "";
                                Boolean exist = false;

                                while ((line = readerDop.readLine()) != null) {
                                    if (line.startsWith(currentLine.substring(1))) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    buffer = buffer.concat(currentLine + "\n");
                                    blockEdited = true;
                                    dopInARow = false;
                                }
                                // Else decrement the interval line by this discard line
                                else {
                                    dopInARow = true;
                                    interval++;
                                }
                            }
                            else {
                                buffer = buffer.concat(currentLine + "\n");
                                blockEdited = true;
                            }

                        } else {
                            interval++;
                        }
                    }
                    if (currentLine.contains(">")) {
                        newCurrentElement = "";
                    }
                }

            }

            reader.close();
            // In case of EOF wrote to new pop file which is the last currentLine of the hunk
            if (blockEdited) {
                newLength -= interval;
                newBegin -= oldInterval;
                newPop = newPop.concat("@@ -" + oldBegin + "," + oldLength + " +" + newBegin + "," + newLength + " @@\n");
                newPop = newPop.concat(buffer);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new AddOnManagerException("Unable to edit pop file");
        }

        // Second scan: the result is kept only if some emitted line starts with '+' (43) or '-'
        // (45); otherwise null is returned.
        reader = new BufferedReader(new StringReader(newPop));
        String line = "";
        Boolean isEdited = false;
        try {
            while ((line = reader.readLine()) != null) {
                if (line.getBytes()[0] == 43 || line.getBytes()[0] == 45) {
                    isEdited = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new AddOnManagerException("Unable to edit pop file");
        }

        PlainOldPatch nPop = null;

        if (isEdited) {
            PlainOldPatchFactory popf = new PlainOldPatchFactory();
            nPop = new PlainOldPatch(popf, newPop.getBytes());
        }

        return nPop;
    }

    /**
     * Walks the run of text and comment siblings next to an added node, stopping at the first
     * sibling of another type. With before true it recurses to the farthest sibling first, so
     * output comes out in document order; with before false it writes and then moves on.
     */
    private void addTextOrComment(Node previous, boolean before) {

        if (previous == null) {
            return;
        }

        if (previous.getNodeType() != Node.TEXT_NODE && previous.getNodeType() != Node.COMMENT_NODE) {
            return;
        }

        if (before) {
            addTextOrComment(previous.getPreviousSibling(), before);
        }

        if (previous.getNodeType() == Node.COMMENT_NODE) {
            String value = previous.getNodeValue();
            // Because && binds tighter than ||, a comment is written only if it starts with
            // "#Bam#" when before is true, or "#Eam#" when before is false. On the after side, a
            // comment without the prefix also ends the walk.
            if (before && !value.startsWith("#Bam#") || !before && !value.startsWith("#Eam#")) {
                return;
            }
            write(previous.toString());
        } else {
            // Text goes to the buffer, so it reaches the patch only if something is written after
            // it.
            write(previous.getNodeValue(), true);
        }

        if (!before) {
            addTextOrComment(previous.getNextSibling(), before);
        }

    }

    /**
     * An unbuffered write first flushes any pending buffered text, so text before a node lands in
     * patch just ahead of the node.
     */
    private void write(String content, boolean inBuffer) {
        if (inBuffer) {
            writeBuffer = writeBuffer.concat(content);
        } else {
            if (!writeBuffer.isEmpty()) {
                patch = patch.concat(writeBuffer);
                clearBuffer();
            }
            patch = patch.concat(content);
        }
    }

    private void write(String content) {
        write(content, false);
    }

    private void clearBuffer() {
        writeBuffer = "";
    }

    /**
     * Run-length encodes the spacing: each run of equal bytes becomes its count, followed by "R"
     * for newlines or "S" for spaces, while other bytes get the count alone. For example, "\n    "
     * gives "1R4S", and an empty string gives "0".
     */
    private String getSpaceCode(String space) {
        String code = "";
        byte[] bytes = space.getBytes();

        int length = space.length();
        int nb = 0;
        byte previous = 0;

        for (int i = 0; i < length; i++) {

            final byte b = bytes[i];
            if (previous != b && nb != 0) {

                code = code.concat(String.valueOf(nb));
                if (previous == '\n') {
                    code = code.concat("R");
                } else if (previous == ' ') {
                    code = code.concat("S");
                }

                nb = 1;
                previous = b;

            } else {
                nb++;
                previous = b;

            }
        }

        code = code.concat(String.valueOf(nb));

        if (previous == '\n') {
            code = code.concat("R");
        } else if (previous == ' ') {
            code = code.concat("S");
        }

        return code;
    }

    /**
     * @return the value escaped for a double-quoted XML attribute
     */
    private static String escape(String value) {
        // "&" is replaced first so that the entities added afterwards are not escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * return the positioning id of an element by findin the different attributes identified in the id map
     * 
     * @param node an element whose id you want
     * @param idMap the map of element, attribute. prepared in loadMapId method
     * @return the id value
     */
    public static String getId(Node node, Map<String, String> idMap) {

        // The mapped attribute values are joined with "|", and a missing attribute adds an empty
        // value but keeps its separator. For example, a field with only name="a" gives "a|".
        // Non-elements and unmapped names return null.
        String id = "";

        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }

        String idValueList = idMap.get(node.getNodeName());

        if (idValueList == null) {
            return null;
        }

        String[] idValueTable = idValueList.split("\\|");
        int i = 0;
        for (String value : idValueTable) {
            i++;

            if (node.getAttributes().getNamedItem(value) != null) {
                id = id.concat(node.getAttributes().getNamedItem(value).getNodeValue());
            }

            if (i != idValueTable.length) {
                id = id.concat("|");
            }

        }

        return id;
    }

    /**
     * verify if that node is identifiable concerning the id map
     * 
     * @param node to verify
     * @param idMap the map of element, attribute. prepared in loadMapId method
     * @return true if that is an id, false otherwise
     */
    public static boolean isId(Node node, Map<String, String> idMap) {

        // An element counts as identified when its name is a key of idMap; non-elements never do.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return false;
        }

        if (idMap.containsKey(node.getNodeName())) {
            return true;
        }

        return false;
    }

    /**
     * @param elementName the element name to verify
     * @param idMap the map of element, attribute. prepared in loadMapId method
     * @return true if the element name is in the id map
     */
    public static boolean isId(String elementName, Map<String, String> idMap) {

        if (idMap.containsKey(elementName)) {
            return true;
        }

        return false;
    }

    /**
     * @param element the element name
     * @param attr the attribute name
     * @param idMap the map of element, attribute. prepared in loadMapId method
     * @return true if the attribute is part of the id of the element
     */
    public static boolean checkAttrId(String element, String attr, Map<String, String> idMap) {

        // Splits the mapped attribute list on "|" and looks for an exact name match; unmapped
        // elements give false.
        String idValueList = idMap.get(element);

        if (idValueList == null) {
            return false;
        }

        String[] idValueTable = idValueList.split("\\|");
        for (String value : idValueTable) {
            if (value.equals(attr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new map on each call. The order of names in each "|"-separated value sets the
     * order of parts in getId's result.
     */
    public static Map<String, String> loadMapId() {
        /* construct the list of unitary id */
        Map<String, String> idMap = new HashMap<String, String>();

        idMap.put("service", "name");
        idMap.put("attribute", "name");
        idMap.put("implements", "service");
        idMap.put("override", "name");
        idMap.put("permission-service", "service-name");
        idMap.put("check-permission", "permission");
        idMap.put("exclude", "field-name");
        idMap.put("resource-loader", "name");
        idMap.put("classpath", "location");
        idMap.put("entity-resource", "location");
        idMap.put("service-resource", "location");
        idMap.put("test-suite", "location");
        idMap.put("webapp", "name");
        idMap.put("property", "key");
        idMap.put("value", "xml:lang");
        idMap.put("entity", "entity-name");
        idMap.put("view-entity", "entity-name");
        idMap.put("member-entity", "entity-alias");
        idMap.put("alias", "entity-alias|name");
        idMap.put("view-link", "entity-alias|rel-entity-alias");
        idMap.put("field", "name|use-when");
        idMap.put("prim-key", "field");
        idMap.put("relation", "fk-name|rel-entity-name");
        idMap.put("key-map", "field-name");
        idMap.put("index", "name");
        idMap.put("index-field", "name");
        idMap.put("simple-method", "method-name");
        idMap.put("include", "location");
        idMap.put("handler", "name");
        idMap.put("request-map", "uri");
        idMap.put("response", "name");
        idMap.put("event", "invoke");
        idMap.put("view-map", "name");
        idMap.put("screen", "name");
        idMap.put("form", "name");
        idMap.put("classpathentry", "path");
        idMap.put("menu", "name");
        idMap.put("menu-item", "name");
        idMap.put("link", "target");

        return idMap;
    }

}
