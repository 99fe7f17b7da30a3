package org.fennetra.addonmanager.core.patch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.fennetra.addonmanager.xml.dom.AttributeNode;
import org.fennetra.addonmanager.xml.dom.ElementNode;
import org.fennetra.addonmanager.xml.dom.Node;
import org.fennetra.addonmanager.xml.dom.NodeList;
import org.fennetra.addonmanager.xml.dom.parser.XMLParser;
import org.w3c.dom.Document;

/**
 * A patch of an XML file as {@link DomPatchFactory} writes it: a {@code <patch>} document of
 * {@code x:add} and {@code x:delete} operations on the elements that carry an id, and on their
 * attributes. The file is edited through its own DOM, so the text around the changes is kept.
 */
public class DomPatch extends AbstractPatch {

    /**
     * Patch type identifier for DOM patch
     */
    public static final String PATCH_TYPE_ID = "dop";

    /**
     * This is built from the same table as each DomPatchFactory, so ids in the factory's paths
     * resolve the same way here.
     */
    private static final Map<String, String> ID_MAP = DomPatchFactory.loadMapId();

    private final byte[] data;

    public DomPatch(DomPatchFactory factory, byte[] data) {
        super(factory);
        this.data = data;
    }

    @Override
    public String getPatchTypeId() {
        return PATCH_TYPE_ID;
    }

    @Override
    public InputStream getPatchStream() {
        return new ByteArrayInputStream(data);
    }

    @Override
    public byte[] getInternalRepresentation() {
        // A copy is returned, so callers cannot change the patch held by this object.
        return Arrays.copyOf(data, data.length);
    }

    /**
     * Applies the operations in order to a copy of the file, then writes the copy back.
     *
     * @return the patches that revert the change
     */
    @Override
    public List<Patch> apply(String path, File file) {
        File patched = null;
        try {
            // Changes go to a duplicate. The original file is replaced only after every operation
            // has succeeded and the revert patches are built.
            patched = duplicateFile(file);
            // The target is read in the platform charset through FileReader. The patch bytes are
            // decoded as UTF-8, and the result is written as UTF-8.
            Document doc = parse(new FileReader(file));
            Document patch = parse(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
            ElementNode root = (ElementNode) doc.getDocumentElement();
            // Operations run in document order. Children that are neither x:add nor x:delete, such
            // as the white space between entries, are skipped.
            for (Node op : (NodeList) patch.getDocumentElement().getChildNodes()) {
                if ("x:add".equals(op.getNodeName())) {
                    add(root, (ElementNode) op);
                } else if ("x:delete".equals(op.getNodeName())) {
                    delete(root, ((ElementNode) op).getAttribute("path"));
                }
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(patched), "UTF-8")) {
                out.write(doc.toString());
            }
            // The patched copy is the old file and the untouched file is the new one, so the
            // returned patches turn the result back. With isRevert set, the factory returns only
            // its text patches.
            List<Patch> revertPatchs = factory.generatePatches(patched, file, true);
            copyFile(patched, file);
            System.out.println("[P] " + path);
            return revertPatchs;
        } catch (PatchException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new PatchException("Unable to apply DOM patch to file '%s': %s", path, ex.getMessage(), ex);
        } finally {
            // The copy is removed on success and on failure.
            if (patched != null) {
                patched.delete();
            }
        }
    }

    private static Document parse(Reader reader) throws Exception {
        try {
            return new XMLParser(reader).parse();
        } finally {
            reader.close();
        }
    }

    /**
     * An element path ("/" then "name[id]/" a step) or an attribute path (an element path, then
     * "@name", with "#index!spaces" on an add).
     */
    private void add(ElementNode root, ElementNode op) throws Exception {
        String path = op.getAttribute("path");
        int at = path.indexOf('@');
        if (at >= 0) {
            ElementNode element = find(root, path.substring(0, at), path);
            // Example: "/service[foo]/@mode#2!1R8S" gives the name "mode", index 2 and the white
            // space code "1R8S". The "#index" part must be present. Without a "!code" part, one
            // space goes before the attribute.
            String[] nameAndPlace = path.substring(at + 1).split("#");
            String[] indexAndSpace = nameAndPlace[1].split("!");
            String space = indexAndSpace.length > 1 ? decodeSpace(indexAndSpace[1]) : " ";
            // The value is escaped because it goes into attribute source text that is parsed
            // below.
            String value = DomPatchFactory.escape(op.getAttribute("value"));
            AttributeNode attribute = new XMLParser(new StringReader(space + nameAndPlace[0] + "=\"" + value + "\""))
                    .parseAttribute();
            List<AttributeNode> attributes = element.getAttributes();
            // An existing attribute of that name is removed first, so the name occurs once. The
            // index is capped at the list size: index 5 on an element with 2 attributes appends at
            // the end.
            attributes.remove(element.getAttributeNode(nameAndPlace[0]));
            attributes.add(Math.min(Integer.parseInt(indexAndSpace[0]), attributes.size()), attribute);
            return;
        }
        ElementNode parent = find(root, path, path);
        // The content is the new element with the text and marked comments around it; the line
        // break before </x:add> only closes the entry.
        NodeList content = (NodeList) op.getChildNodes();
        int end = content.size();
        String last = end > 0 ? content.get(end - 1).toString() : "";
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder text = new StringBuilder();
        for (Node node : content) {
            text.append(node.toString());
        }
        if (last.endsWith(lineSeparator)) {
            // Only a separator at the end of the last node is cut, and only one of them.
            text.setLength(text.length() - lineSeparator.length());
        }
        // The wrapper lets several nodes, such as text, a comment and the element, parse as one
        // document.
        NodeList newNodes = (NodeList) ((ElementNode) parse(new StringReader("<x>" + text + "</x>")).getDocumentElement())
                .getChildNodes();
        // The anchor is found once, so all new nodes go before the same node and keep their order.
        org.w3c.dom.Node before = placeOf(root, parent, op.getAttribute("previous"), path);
        // The loop runs over a copy, so moving nodes into the parent does not disturb it.
        for (Node node : new ArrayList<Node>(newNodes)) {
            parent.insertBefore(node, before);
        }
    }

    /**
     * @return the node before which new content goes: after the previous id sibling, first in the
     *         parent when the previous is the parent itself, or last ("//") before the closing
     *         white space
     */
    private org.w3c.dom.Node placeOf(ElementNode root, ElementNode parent, String previous, String parentPath) {
        NodeList children = (NodeList) parent.getChildNodes();
        if ("//".equals(previous)) {
            Node last = children.isEmpty() ? null : children.get(children.size() - 1);
            // A trailing white space text node is used as the anchor, so new content lands before
            // the indentation of the closing tag. A null anchor appends at the end.
            return last != null && last.getNodeType() == org.w3c.dom.Node.TEXT_NODE && last.toString().trim().isEmpty() ? last : null;
        }
        if (previous.equals(parentPath)) {
            return children.isEmpty() ? null : children.get(0);
        }
        // find throws when previous matches no element. If it matches an element that is not a
        // child of parent, indexOf gives -1 and the content goes first.
        int index = children.indexOf(find(root, previous, previous)) + 1;
        return index < children.size() ? children.get(index) : null;
    }

    private void delete(ElementNode root, String path) {
        int at = path.indexOf('@');
        if (at >= 0) {
            ElementNode element = find(root, path.substring(0, at), path);
            // The factory's attribute paths end the element part with '/' or '//' before '@'. find
            // skips empty steps, so both forms resolve.
            element.getAttributes().remove(element.getAttributeNode(path.substring(at + 1)));
            return;
        }
        ElementNode element = find(root, path, path);
        ElementNode parent = (ElementNode) element.getParentNode();
        NodeList children = (NodeList) parent.getChildNodes();
        int index = children.indexOf(element);
        // The white space that led to the element goes with it.
        if (index > 0 && children.get(index - 1).getNodeType() == org.w3c.dom.Node.TEXT_NODE
                && children.get(index - 1).toString().trim().isEmpty()) {
            parent.removeChild(children.get(index - 1));
        }
        parent.removeChild(element);
        parent.initNodeLinks(parent.getChildNodes());
    }

    /**
     * @param elementPath "/" then "name[id]/" a step; slashes past the last step are ignored
     * @return the element at that path, the document element for "/"
     */
    private ElementNode find(ElementNode root, String elementPath, String path) {
        String rootName = root.getNodeName();
        ElementNode current = root;
        for (String step : elementPath.split("/")) {
            if (step.isEmpty()) {
                continue;
            }
            int bracket = step.indexOf('[');
            // Each step must have the form name[id]: "service[foo]" gives the name "service" and
            // the id "foo".
            String name = step.substring(0, bracket);
            String id = step.substring(bracket + 1, step.length() - 1);
            ElementNode found = null;
            for (Node child : (NodeList) current.getChildNodes()) {
                // The id is computed under the document element's name, as the factory computed
                // it, and the first matching child wins.
                if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && child.getNodeName().equals(name)
                        && id.equals(DomPatchFactory.getId(child, ID_MAP, rootName))) {
                    found = (ElementNode) child;
                    break;
                }
            }
            if (found == null) {
                throw new PatchException("No element '%s' in the file for the DOM patch path '%s'", step, path);
            }
            current = found;
        }
        return current;
    }

    /**
     * Decodes the white space codes of DomPatchFactory: "1R8S" is a line break then 8 spaces.
     */
    private static String decodeSpace(String code) {
        StringBuilder space = new StringBuilder();
        // Other characters in the code are skipped, and "0" decodes to an empty string.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)([RS])").matcher(code);
        while (m.find()) {
            for (int i = Integer.parseInt(m.group(1)); i > 0; i--) {
                // R always gives "\n", whatever the platform line separator is.
                space.append("R".equals(m.group(2)) ? '\n' : ' ');
            }
        }
        return space.toString();
    }
}
