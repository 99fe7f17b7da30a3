/*
 * Produces and reads XML-aware patches. generatePatches parses the old and new files and compares
 * child elements keyed by id attributes from a fixed element-to-attribute table. It appends x:add
 * and x:delete entries to patch text held in the instance field patch, and falls back to plain
 * patches when either file fails to parse. The plain line patches for the same pair are then
 * rewritten by editPop, so that lines the XML patch already covers are dropped or turned into
 * context. Because patch and writeBuffer are instance state written through write, one
 * generatePatches call must finish before another starts on the same instance.
 */
package org.fennetra.addonmanager.core.patch;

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
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.util.io.ToByteArrayStreamConsumer;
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
     * Element name to id attribute names, built per instance by loadMapId; every id test and path
     * segment in this class reads it.
     */
    private Map<String, String> idMap = loadMapId();

    /**
     * Accumulated DOM patch text. generatePatches resets it and writes its opening and closing
     * tags; apart from those, only write appends to it.
     */
    private String patch = "";
    /**
     * Pending whitespace text collected by addTextOrComment. The next direct write flushes it
     * ahead of its content, while clearBuffer discards it.
     */
    private String writeBuffer = "";

    @Override
    public Set<String> getSupportedPatchTypeId() {
        // A fresh set on each call, holding only the DOM patch type id.
        Set<String> supportedPatchTypeIds = new LinkedHashSet<String>();
        supportedPatchTypeIds.add(DomPatch.PATCH_TYPE_ID);

        return supportedPatchTypeIds;
    }

    @Override
    public boolean isFileTypeSupported(File file) {
        // The file is supported when its first line is an XML declaration
        Scanner scanner = null;
        try {
            // A missing file counts as unsupported rather than as an error.
            scanner = new Scanner(file);
        } catch (FileNotFoundException ex) {
            return false;
        }
        if (scanner.hasNextLine()) {
            // Only the first line is read; the pattern needs at least one character after <?xml,
            // so a bare <?xml line is rejected.
            if (scanner.nextLine().matches("^<\\?xml(.+)$")) {
                scanner.close();
                return true;
            }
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

        // We try to parse the document
        try (FileReader oldReader = new FileReader(oldFile); FileReader newReader = new FileReader(newFile)) {
            // Any failure while opening or parsing either file, including malformed XML, sends
            // both files to the plain patch factory instead.
            XMLParser p = new XMLParser(oldReader);
            oldDoc = p.parse();

            p = new XMLParser(newReader);
            newDoc = p.parse();
        } catch (Exception ex) {
            // File parsing failed, we're going to generate a simple patch
            PlainOldPatchFactory popf = new PlainOldPatchFactory();
            patches = popf.generatePatches(oldFile, newFile);
            return patches;
        }

        // Starts a fresh patch document on each call, discarding text left from a previous call;
        // line breaks use the platform separator.
        patch = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(System.getProperty("line.separator")).append("<patch>").append(System.getProperty("line.separator")).toString();

        NodeList oldNodeList = oldDoc.getDocumentElement().getChildNodes();
        NodeList newNodeList = newDoc.getDocumentElement().getChildNodes();

        // Only the children of the two root elements are compared, and paths start at /. The new
        // document's root name selects the entity-engine-xml mode in the id helpers.
        diffNodeList(oldNodeList, newNodeList, "/", newDoc.getDocumentElement().getNodeName());

        patch = patch.concat("</patch>");

        PlainOldPatchFactory popf = new PlainOldPatchFactory();
        // Plain line patches for the same pair are produced here, and each is passed to editPop
        // with the finished DOM patch text, which must therefore be complete before this loop.
        List<Patch> popList = popf.generatePatches(oldFile, newFile);

        // Generate the POPs and edit them
        List<Patch> editedPopList = new ArrayList<Patch>();
        for (Patch pop : popList) {
            editedPopList.add(editPop((PlainOldPatch) pop, patch));
        }

        // The DOM patch is built before the revert check but is returned only in the non-revert
        // case.
        DomPatch dop = new DomPatch(this, patch.getBytes());

        if (isRevert) {
            // A revert returns the unedited plain patches alone; the XML diff and the edited list
            // are not used.
            return popList;
        }

        // A single null entry means editPop left no added or removed line in the only plain patch,
        // so nothing is added; otherwise the whole edited list goes in as it is.
        if (editedPopList.size() != 1 || editedPopList.get(0) != null) {
            patches.addAll(editedPopList);
        }

        // In the non-revert path the DOM patch comes last, after the edited plain patches.
        patches.add(dop);

        return patches;
    }


    @Override
    public List<Patch> generatePatches(File oldFile, File newFile, String nb, boolean isRevert) {
        // The nb argument is ignored; both overloads taking it behave like their counterparts
        // without it.
        return generatePatches(oldFile, newFile, isRevert);
    }

    @Override
    public List<Patch> generatePatches(File oldFile, File newFile, String nb) {
        return generatePatches(oldFile, newFile, nb, false);
    }

    @Override
    public Patch parsePatch(String patchTypeId, InputStream in) {
        // run reads the whole stream into memory before returning. patchTypeId is not checked, so
        // any id yields a DOM patch.
        ToByteArrayStreamConsumer consumer = new ToByteArrayStreamConsumer(in);

        consumer.run();
        // Read failures are reported through getException rather than thrown, so they are
        // rewrapped here as a PatchException.
        if (consumer.getException() != null) {
            throw new PatchException("An unexpected exception occured during reading patch data", consumer.getException());
        }

        return new DomPatch(this, consumer.getByteArray());

    }

    //Use X namespace for the patch's tags

    private void diffNodeList(NodeList oldNodeList, NodeList newNodeList, String originalPath, String rootName) {
        // Holds a single-entry map from element name to id for each identified new child. HashMap
        // equality lets the deletion pass test name and id together, whatever the element's
        // position.
        List<Map<String, String>> newElementList = new ArrayList<Map<String, String>>();

        int nbNewNodes = newNodeList.getLength();
        int nbOldNodes = oldNodeList.getLength();

        String path = originalPath;

        // previousPath trails path by one identified sibling, so an added node is anchored after
        // the last identified element before it, or at the parent path when it is the first.
        String previousPath = originalPath;

        for (int i = 0; i < nbNewNodes; i++) {
            Node newNode = newNodeList.item(i);

            // Only elements with an id take part; text, comments and elements whose name is absent
            // from idMap are not diffed, added or deleted on their own. Under an entity-engine-xml
            // root, every element qualifies.
            if (newNode.getNodeType() != Node.ELEMENT_NODE || !isId(newNode, idMap, rootName)) {
                continue;
            }

            String idNew = getId(newNode, idMap, rootName);
            Map<String, String> elementMap = new HashMap<String, String>();
            elementMap.put(newNode.getNodeName(), idNew);
            newElementList.add(elementMap);

            previousPath = path;
            // The path segment is name[escaped id]/ appended to the parent path. For example, a
            // service named foo under the root gives /service[foo]/, and an attribute named bar
            // inside it gives /service[foo]/attribute[bar]/.
            path = new StringBuilder(String.valueOf(originalPath)).append(newNode.getNodeName()).append("[").append(escape(idNew)).append("]").append("/").toString();

            Boolean exist = false;

            for (int j = 0; j < nbOldNodes; j++) {
                Node oldNode = oldNodeList.item(j);
                if (oldNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String idOld = getId(oldNode, idMap, rootName);
                // Outside entity-engine-xml mode, an old element without a mapped id is skipped.
                // In that mode getId does not return null, so idOld is set for the comparison
                // below.
                if (idOld == null && !"entity-engine-xml".equals(rootName)) {
                    continue;
                }
                // A match needs the same element name and id, so a changed id value shows up as a
                // delete of the old element and an add of the new one, not as an attribute change.
                if (oldNode.getNodeName().equals(newNode.getNodeName()) && idOld.equals(idNew)) {
                    // Identical subtrees produce nothing; otherwise the attributes are compared
                    // and the children are recursed with this element's path as their parent.
                    if (!oldNode.isEqualNode(newNode)) {
                        // check Attributes
                        NamedNodeMap oldAttrList = oldNode.getAttributes();
                        NamedNodeMap newAttrList = newNode.getAttributes();

                        diffAttrList(oldAttrList, newAttrList, path, newNode.getNodeName());

                        // same to children
                        diffNodeList(oldNode.getChildNodes(), newNode.getChildNodes(), path, rootName);
                    }

                    // exist is set on any name and id match, equal or not, so a matched element is
                    // never also written as an add.
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                // Node doesn't exist, add into patch
                //Add the space and comments before and after the node
                if ("entity-engine-xml".equals(rootName)) {
                    // Under an entity-engine-xml root, // replaces the previous-sibling anchor for
                    // every added element.
                    previousPath = "//";
                }
                // The add entry targets the parent path, not the element's own path, and names the
                // preceding identified sibling in previous.
                write(new StringBuilder("<x:add path=\"").append(originalPath).append("\" previous=\"").append(previousPath).append("\">").toString());
                // Leading text is buffered and then flushed by the element write that follows, so
                // it lands just before the element.
                addTextOrComment(newNode.getPreviousSibling(), true);
                write(newNode.toString());
                addTextOrComment(newNode.getNextSibling(), false);
                // Trailing text that no #Eam# comment flushed is dropped here, before the closing
                // tag is written.
                clearBuffer();
                write(new StringBuilder(System.getProperty("line.separator")).append("</x:add>").append(System.getProperty("line.separator")).toString());
            }
        }

        // Second pass: each identified old child whose name and id pair was not recorded from the
        // new list gets an x:delete on its own path. These deletes come after all adds at this
        // level.
        for (int i = 0; i < nbOldNodes; i++) {
            Node oldNode = oldNodeList.item(i);
            if (oldNode.getNodeType() != Node.ELEMENT_NODE || !isId(oldNode, idMap, rootName)) {
                continue;
            }

            String idOld = getId(oldNode, idMap, rootName);

            Map<String, String> elementMap = new HashMap<String, String>();

            elementMap.put(oldNode.getNodeName(), idOld);

            path = new StringBuilder(String.valueOf(originalPath)).append(oldNode.getNodeName()).append("[").append(escape(idOld)).append("]").append("/").toString();

            if (!newElementList.contains(elementMap)) {
                write(new StringBuilder("<x:delete path=\"").append(path).append("\" />").append(System.getProperty("line.separator")).toString());
            }
        }
    }


    /*
     * Attribute :
     *
     * writes a delete and an add entry for each changed attribute, an add entry for each new
     * attribute and a delete entry for each removed attribute
     * */
    private void diffAttrList(NamedNodeMap oldList, NamedNodeMap newList, String path, String elementName) {
        int nbNewAttr = newList.getLength();
        int nbOldAttr = oldList.getLength();

        // Collects the names of all new attributes, id attributes included, so the removal pass at
        // the end never deletes an id attribute.
        List<String> newAttrList = new ArrayList<String>();

        for (int i = 0; i < nbNewAttr; i++) {
            Node newAttr = newList.item(i);
            Boolean exist = false;

            String nameNewAttr = newAttr.getNodeName();
            String valueNewAttr = escape(newAttr.getNodeValue());

            newAttrList.add(nameNewAttr);

            // Id attribute values are already encoded in path, and a change in them stops the
            // element from matching at all, so they are skipped here.
            if (checkAttrId(elementName, nameNewAttr, idMap)) {
                continue;
            }

            for (int j = 0; j < nbOldAttr; j++) {
                Node oldAttr = oldList.item(j);

                String nameOldAttr = oldAttr.getNodeName();
                String valueOldAttr = escape(oldAttr.getNodeValue());
                if (!nameOldAttr.equals(nameNewAttr)) {
                    continue;
                }

                // Values are compared after escaping. A changed value becomes a delete of the
                // attribute, followed by an add at the new attribute's index.
                if (!valueOldAttr.equals(valueNewAttr)) {
                    //delete
                    write(new StringBuilder("<x:delete path=\"").append(path).append("@").append(nameOldAttr).append("\" />").append(System.getProperty("line.separator")).toString());

                    // When the attribute is an AttributeNode, the data of its space node is
                    // encoded after ! by getSpaceCode. For example, a changed engine attribute at
                    // index 1 whose space data is a newline and four spaces gives
                    // path@engine#1!1R4S.
                    if (newAttr instanceof AttributeNode) {
                        AttributeNode attr = (AttributeNode) newAttr;
                        SpaceNode spaceNode = attr.getSpaceNode();
                        String space = spaceNode.getData();

                        String spaceCode = getSpaceCode(space);

                        // #i is the attribute's index in the new attribute map, the same index
                        // used with item above.
                        write(new StringBuilder("<x:add path=\"").append(path).append("@").append(nameNewAttr).append("#").append(i).append("!").append(spaceCode).append("\" value=\"").append(valueNewAttr).append("\" />").append(System.getProperty("line.separator")).toString());
                    } else {
                        //add
                        write(new StringBuilder("<x:add path=\"").append(path).append("@").append(nameNewAttr).append("#").append(i).append("\" value=\"").append(valueNewAttr).append("\" />").append(System.getProperty("line.separator")).toString());
                    }
                }

                exist = true;
                break;
            }

            // An attribute name absent from the old element is written as a plain add, with the
            // same index and space-code format as a changed value.
            if (!exist) {
                if (newAttr instanceof AttributeNode) {
                    AttributeNode attr = (AttributeNode) newAttr;
                    SpaceNode spaceNode = attr.getSpaceNode();
                    String space = spaceNode.getData();

                    String spaceCode = getSpaceCode(space);

                    //add spacecode
                    write(new StringBuilder("<x:add path=\"").append(path).append("@").append(nameNewAttr).append("#").append(i).append("!").append(spaceCode).append("\" value=\"").append(valueNewAttr).append("\" />").append(System.getProperty("line.separator")).toString());
                } else {
                    //add attribute
                    write(new StringBuilder("<x:add path=\"").append(path).append("@").append(nameNewAttr).append("#").append(i).append("\" value=\"").append(valueNewAttr).append("\" />").append(System.getProperty("line.separator")).toString());
                }
            }
        }

        for (int i = 0; i < nbOldAttr; i++) {
            Node oldAttr = oldList.item(i);
            String nameOldAttr = oldAttr.getNodeName();

            // Membership is by name only, so a renamed attribute yields an add from the loop above
            // and a delete here.
            if (!newAttrList.contains(nameOldAttr)) {
                //delete
                write(new StringBuilder("<x:delete path=\"").append(path).append("/@").append(nameOldAttr).append("\" />").append(System.getProperty("line.separator")).toString());
            }
        }
    }

    /*
    *  Action : - add entry when an action is added to patch
    *           - delete entry when an action is deleted from patch
    */
    @Deprecated
    private PlainOldPatch editPop(PlainOldPatch pop, String dop) {
        // Reads the plain patch as unified-diff text line by line, rebuilding each hunk in buffer.
        // A hunk is appended to newPop only when it still has a kept + or - line.
        BufferedReader reader = new BufferedReader(new StringReader(pop.toString()));

        String str;
        String newPop = "";
        try {
            //buffer used to find between block delete
            /* exemple :
                pop
                 *
                 * <!-- test -->
                 * <st
                 * 	<schema:root>
                 *    <node id="2" />
                 *    <node id="3" />
                 *
                 * Step 1 :
                 * 1 <!-- test -->	=> text
                 * 2 <st -> commentaire => bloc
                 * 3 </root> => text
                 *
                 * Step 2 : - unchanged bloc => write
                 *  		- unchanged text => write
                 *  		- add bloc 	=> print bloc (step 3)
                 *  		- delete bloc
                 * 		find bloc on dop
                 * 			yes => unchanged
                 * 			no => delete bloc && print step4 buffer
                 * Step 3 : - print <schema:root>
                 * 			- empty text or comment buffer
                 *             - void buffer
                 * Step 4 : - add id node to buffer
                 * */
            String buffer = "";

            //current element in the old and the new file
            String oldCurrentElement = "";
            String newCurrentElement = "";

            // Header numbers of the hunk being rebuilt, parsed from @@ -oldBegin,oldLength
            // +newBegin,newLength @@.
            int oldBegin = 0;
            int oldLength = 0;

            int newBegin = 0;
            int newLength = 0;

            // interval is the net change to the new side within the current hunk: each dropped +
            // line adds one, and each - line turned into context subtracts one. oldInterval sums
            // interval over hunks already emitted and shifts later new-side starts.
            int interval = 0;
            int oldInterval = 0;

            // dopInARow holds while the last + tag line was dropped because the DOM patch contains
            // it, so that tag's continuation lines are checked against the DOM patch too.
            // blockEdited marks that the hunk keeps a real change.
            Boolean dopInARow = false;
            Boolean blockEdited = false;

            while ((str = reader.readLine()) != null) {
                // A line starting with @ is a hunk header: the previous hunk is emitted first if
                // it was edited and buffered something, then the counters restart.
                if (str.length() > 0 && str.getBytes()[0] == '@') {//step 4: compute buffer
                    //compute line 1
                    if (buffer != "" && blockEdited) {//write compute and buffer
                        // Example: a hunk read as +10,5 with two + lines dropped has interval 2,
                        // so its new length becomes 3; if earlier emitted hunks dropped a net one
                        // line, its start becomes 9.
                        newLength -= interval;// beware of the add and delete of id node
                        newBegin -= oldInterval;

                        newPop = newPop.concat(new StringBuilder("@@ -").append(oldBegin).append(",").append(oldLength).append(" +").append(newBegin).append(",").append(newLength).append(" @@").append(System.getProperty("line.separator")).toString());

                        newPop = newPop.concat(buffer);

                        // Only emitted hunks feed oldInterval; a hunk left out because nothing in
                        // it was kept adds nothing.
                        oldInterval += interval;
                    }

                    // Splitting @@ -10,3 +10,5 @@ on spaces gives -10,3 and +10,5 at indexes 1 and
                    // 2. Each must have the start,length form, because index 1 of the comma split
                    // is read unconditionally.
                    String[] tab = str.split(" ");
                    String begin = tab[1].replaceFirst("-", "");
                    String end = tab[2].replaceFirst("\\+", "");

                    String[] beginTab = begin.split(",");
                    String[] endTab = end.split(",");

                    oldBegin = Integer.valueOf(beginTab[0]);
                    oldLength = Integer.valueOf(beginTab[1]);

                    newBegin = Integer.valueOf(endTab[0]);
                    newLength = Integer.valueOf(endTab[1]);

                    blockEdited = false;
                    buffer = "";//reset buffer
                    interval = 0;
                } else if (str.length() > 0 && (str.getBytes()[0] == ' ' || str.getBytes()[0] == '\\')) {
                    //unchanged bloc
                    dopInARow = false;
                    //determine current element
                    if (str.contains(">")) {//current element = ""
                        // Context lines, the backslash marker line included, are kept as they are.
                        // A line containing > closes any tracked tag, while one with < but no >
                        // opens a tag that continues on later lines; its name is kept so those
                        // lines can be judged.
                        oldCurrentElement = "";
                        newCurrentElement = "";

                    } else if (str.contains("<")) {
                        // The name is the text after < or </, up to whitespace, a literal | (also
                        // in the class) or >; for <node id="2" this yields node.
                        String[] tmp = str.split("</?");

                        String[] elementTab = tmp[1].split("[\\s|>]");
                        oldCurrentElement = elementTab[0];
                        newCurrentElement = elementTab[0];
                    }
                    buffer = buffer.concat(new StringBuilder(str).append(System.getProperty("line.separator")).toString());

                } else if (str.length() > 0 && str.getBytes()[0] == '-') {
                    // A removed line inside an element named in idMap is turned into context,
                    // whether judged by its own tag or by the tag it continues; id elements are
                    // the ones diffNodeList writes entries for. Any other removal is kept and
                    // marks the hunk edited.
                    dopInARow = false;
                    String[] tmp = str.split("</?");

                    if (tmp.length > 1) {
                        String[] elementTab = tmp[1].split("[\\s|>]");


                        oldCurrentElement = elementTab[0];//determine current element

                        //id
                        if (isId(oldCurrentElement, idMap)) {
                            // Replacing the leading - with a space makes the line context, which
                            // adds a line to the new side, so interval drops by one.
                            buffer = buffer.concat(" ".concat(new StringBuilder(str.substring(1)).append(System.getProperty("line.separator")).toString()));
                            interval--;

                        } else {
                            //step 3
                            buffer = buffer.concat(new StringBuilder(str).append(System.getProperty("line.separator")).toString());
                            blockEdited = true;
                        }
                    }
                    if (tmp.length <= 1) {
                        //test if current ellement in one of id map
                        if (isId(oldCurrentElement, idMap)) {//replace the first character ("-") by " "
                            buffer = buffer.concat(" ".concat(new StringBuilder(str.substring(1)).append(System.getProperty("line.separator")).toString()));
                            interval--;
                        } else {
                            //step 3
                            buffer = buffer.concat(new StringBuilder(str).append(System.getProperty("line.separator")).toString());
                            blockEdited = true;
                        }
                    }
                    // Resetting after > means that only continuation lines of a still-open tag
                    // inherit its element name.
                    if (str.contains(">")) {//oldcurrent element = ""
                        oldCurrentElement = "";
                    }
                } else if (str.length() > 0 && str.getBytes()[0] == '+') {
                    //"+"
                    String[] tmp = str.split("</?");

                    if (tmp.length > 1) {
                        String[] elementTab = tmp[1].split("[\\s|>]");

                        newCurrentElement = elementTab[0];
                        if (!isId(newCurrentElement, idMap)) {
                            //step3 search into dop
                            BufferedReader readerDop = new BufferedReader(new StringReader(dop));
                            String line = "";
                            Boolean exist = false;
                            while ((line = readerDop.readLine()) != null) {
                                if (line.startsWith(str.substring(1))) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                //step 2 unchanged
                                dopInARow = false;
                                buffer = buffer.concat(new StringBuilder(str).append(System.getProperty("line.separator")).toString());
                                blockEdited = true;
                            } else {
                                dopInARow = true;
                                interval++;
                            }
                        } else {
                            //step 3
                            interval++;
                        }
                    }
                    // A continuation line without a tag follows its tag: it is dropped for an id
                    // element, checked against the DOM patch again only while dopInARow holds, and
                    // kept otherwise.
                    if (tmp.length <= 1) {
                        if (!isId(newCurrentElement, idMap)) {
                            if (dopInARow) {//step 3
                                //search into dop
                                BufferedReader readerDop = new BufferedReader(new StringReader(dop));
                                String line = "";
                                Boolean exist = false;
                                while ((line = readerDop.readLine()) != null) {
                                    if (line.startsWith(str.substring(1))) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    buffer = buffer.concat(new StringBuilder(str).append(System.getProperty("line.separator")).toString());
                                    blockEdited = true;
                                    dopInARow = false;
                                } else {
                                    dopInARow = true;
                                    interval++;
                                }
                            } else {//step 2 : unchanged : buffer
                                buffer = buffer.concat(new StringBuilder(str).append(System.getProperty("line.separator")).toString());
                                blockEdited = true;
                            }
                        } else {//step3
                            interval++;
                        }
                    }
                    if (str.contains(">")) {
                        newCurrentElement = "";
                    }
                }
            }
            reader.close();
            //end
            if (blockEdited) {
                newLength -= interval;// beware of the add and delete of id node
                newBegin -= oldInterval;

                newPop = newPop.concat(new StringBuilder("@@ -").append(oldBegin).append(",").append(oldLength).append(" +").append(newBegin).append(",").append(newLength).append(" @@").toString());
                newPop = newPop.concat(System.getProperty("line.separator"));
                newPop = newPop.concat(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new AddOnManagerException("Unable to edit pop file");
        }

        // Second scan: the rebuilt text counts as edited only if some line starts with + or -,
        // otherwise null is returned. Each line here is a header or a non-empty input line, so a
        // first byte exists.
        reader = new BufferedReader(new StringReader(newPop));

        String line = "";
        Boolean isEdited = false;
        try {
            // the edited patch is kept only if it still adds or deletes lines
            while ((line = reader.readLine()) != null) {
                if (line.getBytes()[0] == '+' || line.getBytes()[0] == '-') {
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
     * Walks a run of adjacent text and comment siblings outward from an added node and emits them
     * in document order. With before true it recurses to earlier siblings first and then writes
     * the current one; with before false it writes the current one and then moves to the next.
     */
    private void addTextOrComment(Node previous, boolean before) {
        if (previous == null) {
            return;
        }

        if (previous.getNodeType() != Node.TEXT_NODE && previous.getNodeType() != Node.COMMENT_NODE) {
            return;
        }

        // Recursing before writing puts the earliest sibling of the run first; a comment without
        // the #Bam# marker is skipped but does not stop the walk.
        if (before) {
            addTextOrComment(previous.getPreviousSibling(), before);
        }


        if (previous.getNodeType() == Node.COMMENT_NODE) {
            String value = previous.getNodeValue();

            // Comments are copied only when they carry the marker for their side: #Bam# before the
            // node and #Eam# after it. After the node, an unmarked comment also ends the walk,
            // because this return precedes the recursion below.
            if (before && !value.startsWith("#Bam#") || !before && !value.startsWith("#Eam#")) {
                return;
            } else {
                write(previous.toString());
            }
        } else {
            // Text goes to writeBuffer rather than patch, so it reaches the patch only when a
            // later direct write flushes it.
            write(previous.getNodeValue(), true);
        }

        if (!before) {
            addTextOrComment(previous.getNextSibling(), before);
        }
    }

    /**
     * Write text into buffer, or the buffer into patch, and clean buffer
     * @param content
     * @param inBuffer
     */
    private void write(String content, boolean inBuffer) {
        // A direct write flushes the buffer first, which keeps buffered whitespace in front of the
        // content that follows it.
        if (inBuffer) {
            writeBuffer = writeBuffer.concat(content);
        } else {
            if (!writeBuffer.isEmpty()) {
                this.patch = this.patch.concat(writeBuffer);
                clearBuffer();
            }
            this.patch = this.patch.concat(content);
        }
    }

    private void write(String content) {
        write(content, false);

    }

    private void clearBuffer() {
        writeBuffer = "";
    }

    /**
     * Run-length encodes the bytes: each run becomes its count followed by R for newline bytes or
     * S for spaces, and any other byte gets the count with no letter. For a newline followed by
     * four spaces, the loop emits 1R when the first space arrives and the tail adds 4S, giving
     * 1R4S.
     */
    private String getSpaceCode(String space) {
        String code = "";

        byte[] bytes = space.getBytes();

        int length = space.length();

        // previous and nb start at zero, so the first byte just opens a run; an empty string skips
        // the loop and yields 0.
        byte previous = 0;
        int nb = 0;
        for (int i = 0; i < length; i++) {
            byte b = bytes[i];

            if (previous != b && nb != 0) {
                code = code.concat(String.valueOf(nb));

                if (previous == 10) {
                    code = code.concat("R");

                } else if (previous == 32) {
                    code = code.concat("S");
                }
                nb = 1;
                previous = b;
            } else {
                nb += 1;
                previous = b;
            }
        }

        //concate last element

        code = code.concat(String.valueOf(nb));

        if (previous == 10) {
            code = code.concat("R");

        } else if (previous == 32) {
            code = code.concat("S");
        }
        return code;
    }


    /**
     * @return the value escaped for a double-quoted XML attribute
     */
    public static String escape(String value) {
        // & is replaced first so that the & introduced by &lt; and &quot; is not escaped again;
        // for example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Under an entity-engine-xml root, the id is the element name followed by each attribute name
     * and value in map order. So <Product productId="10"/> gives ProductproductId10, and any
     * attribute change yields a different id.
     */
    public static String getId(Node node, Map<String, String> idMap, String rootName) {
        if ("entity-engine-xml".equals(rootName)) {
            StringBuilder id = new StringBuilder();
            id.append(node.getNodeName());
            if (node != null && node.getAttributes() != null && node.getAttributes().getLength() > 0) {
                NamedNodeMap attributes = node.getAttributes();
                for(int index = 0; index < attributes.getLength(); index++) {
                    Node attr = attributes.item(index);
                    id.append(attr.getNodeName()).append(attr.getNodeValue());
                }
            }
            return id.toString();
        }
        return getId(node, idMap);
    }
    /**
     * Values of the attributes listed for the element are joined with |, and a missing attribute
     * contributes an empty value; for example a field with name x and no use-when gives x|.
     * Non-elements and unmapped names give null.
     */
    public static String getId(Node node, Map<String, String> idMap) {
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
     * Under an entity-engine-xml root every node counts as identified, non-elements included, so
     * callers filter element nodes themselves.
     */
    public static boolean isId(Node node, Map<String, String> idMap, String rootName) {
        if ("entity-engine-xml".equals(rootName)) {
            return true;
        }
        return isId(node, idMap);
    }
    public static boolean isId(Node node, Map<String, String> idMap) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return false;
        }

        if (idMap.containsKey(node.getNodeName())) {
            return true;
        }

        return false;
    }

    /**
     * Name-only variant used by editPop, which has just the tag name it parsed from a diff line.
     */
    public static boolean isId(String elementName, Map<String, String> idMap) {
        if (idMap.containsKey(elementName)) {
            return true;
        }

        return false;
    }

    /**
     * Reports whether attr is one of the |-separated id attributes listed for element; an unmapped
     * element gives false.
     */
    public static boolean checkAttrId(String element, String attr, Map<String, String> idMap) {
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
     * Maps each element name to the names of its id attributes;
     * when an element has more than one id attribute, they are separated by the "|" character.
     *
     * @return the element name to id attributes map
     */
    public static Map<String, String> loadMapId() {
        // A new map on each call. A value with | lists several attributes that together form the
        // id, in the order getId joins them, so alias yields ids like A|b.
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
        idMap.put("extend-entity", "entity-name");
        idMap.put("view-entity", "entity-name");
        idMap.put("member-entity", "entity-alias");
        idMap.put("alias", "entity-alias|name");
        idMap.put("alias-all", "entity-alias");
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
