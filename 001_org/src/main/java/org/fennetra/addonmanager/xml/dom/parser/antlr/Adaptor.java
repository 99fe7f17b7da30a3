/*
 * Builds a tree of this project's XML DOM nodes for an ANTLR parser by implementing its
 * TreeAdaptor callbacks. The parser asks create(Token) for leaf nodes that carry the token text,
 * create(int, String) for structural nodes such as documents, elements and attributes, and nil()
 * for list placeholders. addChild then links these nodes, splicing a placeholder's children
 * straight into the parent, and rulePostProcessing unwraps a placeholder that holds exactly one
 * node. The remaining callbacks throw UnsupportedOperationException, except setTokenBoundaries,
 * which does nothing, so the parser may rely only on this subset.
 */
package org.fennetra.addonmanager.xml.dom.parser.antlr;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.TreeAdaptor;
import org.fennetra.addonmanager.xml.dom.AttributeEqualNode;
import org.fennetra.addonmanager.xml.dom.AttributeNode;
import org.fennetra.addonmanager.xml.dom.AttributeValueNode;
import org.fennetra.addonmanager.xml.dom.ByteOrderMarkNode;
import org.fennetra.addonmanager.xml.dom.CDataSectionNode;
import org.fennetra.addonmanager.xml.dom.CommentNode;
import org.fennetra.addonmanager.xml.dom.DoctypeNode;
import org.fennetra.addonmanager.xml.dom.DocumentNode;
import org.fennetra.addonmanager.xml.dom.ElementNode;
import org.fennetra.addonmanager.xml.dom.EndElementNode;
import org.fennetra.addonmanager.xml.dom.NameNode;
import org.fennetra.addonmanager.xml.dom.NilNode;
import org.fennetra.addonmanager.xml.dom.Node;
import org.fennetra.addonmanager.xml.dom.ProcessingInstructionNode;
import org.fennetra.addonmanager.xml.dom.SpaceNode;
import org.fennetra.addonmanager.xml.dom.TextNode;
import org.fennetra.addonmanager.xml.dom.XmlDeclNode;
import org.w3c.dom.NodeList;

/**
 * Holds no fields, so each call works only on the nodes it is given.
 */
public class Adaptor implements TreeAdaptor {

    @Override
    public void addChild(Object tree, Object subTree) {
        // Both arguments must be Node instances or these casts throw ClassCastException.
        Node t = (Node) tree;
        Node st = (Node) subTree;
        // a nil node is flattened: its children are added directly
        if (st.getNodeType() == 10000) {
            NodeList children = st.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                t.appendInternalChild((Node) children.item(i));
            }
        } else {
            t.appendInternalChild(st);
        }
    }

    @Override
    public Object becomeRoot(Object newRoot, Object oldRoot) {
        // Returns newRoot as given; oldRoot is neither attached to it nor returned.
        return newRoot;
    }

    @Override
    public Object becomeRoot(Token newRoot, Object oldRoot) {
        // A root cannot be built directly from a token; this overload always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object create(Token payload) {
        // Maps a real token's type to a leaf node, and most cases pass the token text into the
        // node unchanged.
        switch (payload.getType()) {
            case 26:
                return new TextNode(payload.getText());
            case 15:
                return new CDataSectionNode(payload.getText());
            case 12:
                return new NameNode(payload.getText());
            case 6:
                return new SpaceNode(payload.getText());
            case 7:
                return new AttributeEqualNode(payload.getText());
            case 8:
                // Cases 8 and 9 differ only in the quote style stored with the value.
                return new AttributeValueNode(AttributeValueNode.QuoteStyle.SIMPLE_QUOTE, payload.getText());
            case 9:
                return new AttributeValueNode(AttributeValueNode.QuoteStyle.DBL_QUOTE, payload.getText());
            // These three cases ignore the token text and use a fixed name instead.
            case 19:
                return new NameNode("version");
            case 20:
                return new NameNode("encoding");
            case 21:
                return new NameNode("standalone");
            case 5:
                // The doctype node is created without any token text.
                return new DoctypeNode();
            case 14:
                return new CommentNode(payload.getText());
            case 4:
                return new ByteOrderMarkNode(payload.getText());
            default:
                // Any other type fails the parse, and the message gives both the parser's name for
                // the type and its number.
                throw new UnsupportedOperationException("Unsupported token type " + XMLParser.tokenNames[payload.getType()] + " (" + payload.getType() + ")");
        }
    }

    @Override
    public Object create(int tokenType, Token fromToken) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object create(int tokenType, String text) {
        // Builds structural nodes from a type alone; text is used only in the error message, and
        // each node starts with no children.
        switch (tokenType) {
            case 28:
                return new XmlDeclNode();
            case 29:
                return new DocumentNode();
            case 30:
                return new ProcessingInstructionNode();
            case 32:
                return new ElementNode();
            case 33:
                return new EndElementNode();
            // Types 32 and 34 both give a plain ElementNode, so the built tree does not tell them
            // apart.
            case 34:
                return new ElementNode();
            case 35:
                return new AttributeNode();
            default:
                throw new UnsupportedOperationException("Unsupported token type " + text + " (" + tokenType + ")");
        }
    }

    @Override
    public Object create(int tokenType, Token fromToken, String text) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object deleteChild(Object t, int i) {
        // From here on, every callback except nil, rulePostProcessing and setTokenBoundaries
        // throws, so the parser must never edit, copy or inspect trees through this adaptor.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object dupNode(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object dupTree(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object errorNode(TokenStream input, Token start, Token stop, RecognitionException e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getChild(Object t, int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChildCount(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChildIndex(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getParent(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getText(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Token getToken(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTokenStartIndex(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTokenStopIndex(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getType(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getUniqueID(Object node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isNil(Object tree) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object nil() {
        // Each call returns a fresh placeholder, so separate rules never share one list.
        return new NilNode();
    }

    @Override
    public void replaceChildren(Object parent, int startChildIndex, int stopChildIndex, Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object rulePostProcessing(Object root) {
        Node node = (Node) root;
        // a nil node with a single child is replaced by that child
        if (node.getNodeType() == 10000) {
            org.fennetra.addonmanager.xml.dom.NodeList children = node.getInternalChildNodes();
            if (children.getLength() == 1) {
                return children.get(0);
            }
        }
        return root;
    }

    @Override
    public void setChild(Object t, int i, Object child) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setChildIndex(Object t, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setParent(Object t, Object parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setText(Object t, String text) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTokenBoundaries(Object t, Token startToken, Token stopToken) {
        // nothing to do
    }

    @Override
    public void setType(Object t, int type) {
        throw new UnsupportedOperationException();
    }
}
