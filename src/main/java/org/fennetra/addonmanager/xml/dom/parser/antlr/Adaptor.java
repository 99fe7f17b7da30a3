/*
 * Builds the project's own DOM nodes as the tree for an ANTLR 3 parser, in place of ANTLR's
 * default tree objects. The token-based create turns real tokens into nodes that keep the token
 * text. The create by type and name builds empty container nodes for imaginary token types.
 * addChild then fills those containers, dissolving nil list nodes into their parent, and
 * rulePostProcessing unwraps a nil node that holds exactly one child. Apart from nil, the first
 * create and the one by type and name, addChild, the first becomeRoot, rulePostProcessing and
 * setTokenBoundaries, every method throws UnsupportedOperationException.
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

public class Adaptor implements TreeAdaptor {
	@Override
	public void addChild(final Object tree, final Object subTree) {
		// Every tree object passed in must be a Node, because these casts throw ClassCastException
		// otherwise.
		Node parentNode = (Node)tree;
		Node childNode = (Node)subTree;
		// a nil node is a plain list: its children are attached directly
		if (childNode.getNodeType() == Node.NIL_NODE) {
			NodeList children = childNode.getChildNodes();
			// For example, a nil node holding an attribute and a space node appends both, in that
			// order, to the parent. The nil node itself is never attached.
			for (int i = 0; i < children.getLength(); i++) {
				parentNode.appendInternalChild((Node)children.item(i));
			}
		} else {
			parentNode.appendInternalChild(childNode);
		}
	}
	
	@Override
	public Object becomeRoot(final Object t, final Object newRoot) {
		// The proposed new root is discarded and t is returned unchanged, so no node is reparented
		// under a new root here.
		return t;
	}
	
	@Override
	public Object becomeRoot(final Token newRootToken, final Object oldRoot) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object create(final Token token) {
		// The node class depends only on the token type.
		switch (token.getType()) {
			case XMLParser.BYTE_ORDER_MARK:
				return new ByteOrderMarkNode(token.getText());
			case XMLParser.DOCTYPE:
				return new DoctypeNode();
			case XMLParser.S:
				return new SpaceNode(token.getText());
			case XMLParser.EQ:
				return new AttributeEqualNode(token.getText());
			case XMLParser.QUOTED_ATTRVALUE:
				return new AttributeValueNode(
						AttributeValueNode.QuoteStyle.SIMPLE_QUOTE,
						token.getText());
			case XMLParser.DBLQUOTED_ATTRVALUE:
				return new AttributeValueNode(
						AttributeValueNode.QuoteStyle.DBL_QUOTE,
						token.getText());
			case XMLParser.NAME:
				return new NameNode(token.getText());
			case XMLParser.COMMENT_TEXT:
				return new CommentNode(token.getText());
			case XMLParser.CDATA_TEXT:
				return new CDataSectionNode(token.getText());
			// VERSION, ENCODING and STANDALONE ignore the token text and always produce the fixed
			// attribute names shown.
			case XMLParser.VERSION:
				return new NameNode("version");
			case XMLParser.ENCODING:
				return new NameNode("encoding");
			case XMLParser.STANDALONE:
				return new NameNode("standalone");
			case XMLParser.CHARACTER_DATA:
				return new TextNode(token.getText());
			default:
				// The message gives both the symbolic name, looked up in XMLParser.tokenNames by
				// type, and the numeric type.
				throw new UnsupportedOperationException("Unsupported token type "
						+ XMLParser.tokenNames[token.getType()]
						+ " (" + token.getType() + ")");
		}
	}
	
	@Override
	public Object create(final int tokenType, final Token fromToken) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object create(final int tokenType, final String tokenName) {
		// These are imaginary token types with no source text, so the nodes are created empty and
		// get their content only through later addChild calls. tokenName is used only in the error
		// message.
		switch (tokenType) {
			case XMLParser.XML_DECL:
				return new XmlDeclNode();
			case XMLParser.DOCUMENT:
				return new DocumentNode();
			case XMLParser.PI:
				return new ProcessingInstructionNode();
			case XMLParser.START_ELEMENT:
				return new ElementNode();
			case XMLParser.END_ELEMENT:
				return new EndElementNode();
			// START_ELEMENT and EMPTY_ELEMENT both produce an ElementNode.
			case XMLParser.EMPTY_ELEMENT:
				return new ElementNode();
			case XMLParser.ATTRIBUTE:
				return new AttributeNode();
			default:
				throw new UnsupportedOperationException("Unsupported token type "
						+ tokenName
						+ " (" + tokenType + ")");
			}
	}
	
	@Override
	public Object create(final int tokenType, final Token fromToken, final String text) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object deleteChild(final Object t, final int index) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object dupNode(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object dupTree(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object errorNode(final TokenStream input, final Token tk1, final Token tk2,
			final RecognitionException ex) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object getChild(final Object t, final int index) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getChildCount(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getChildIndex(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object getParent(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getText(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Token getToken(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getTokenStartIndex(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getTokenStopIndex(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getType(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getUniqueID(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean isNil(final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object nil() {
		// A fresh NilNode serves only as a temporary list holder. addChild spreads its children
		// into the real parent, and rulePostProcessing replaces it with its single child when
		// there is just one.
		return new NilNode();
	}
	
	@Override
	public void replaceChildren(final Object parent, final int startChildIndex,
			final int stopChildIndex, final Object t) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object rulePostProcessing(final Object t) {
		// A nil node with one child, for example a rule that produced only an ElementNode, yields
		// that child. A nil node with zero or several children, and any node that is not nil, is
		// returned unchanged. The check reads the internal child list rather than the DOM
		// getChildNodes.
		Node n = (Node)t;
		if (n.getNodeType() == Node.NIL_NODE) {
			org.fennetra.addonmanager.xml.dom.NodeList l = n.getInternalChildNodes();
			if (l.getLength() == 1) {
				return l.get(0);
			}
		}
		return t;
	}
	
	@Override
	public void setChild(final Object t, final int index, final Object child) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setChildIndex(final Object t, final int index) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setParent(final Object t, final Object parent) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setText(final Object t, final String text) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Token positions are not recorded on the nodes. Unlike most methods here, this one does not
	 * throw: it accepts the call and does nothing.
	 */
	@Override
	public void setTokenBoundaries(final Object t, final Token startTk, final Token stopTk) {
	}
	
	@Override
	public void setType(final Object t, final int type) {
		throw new UnsupportedOperationException();
	}
}
