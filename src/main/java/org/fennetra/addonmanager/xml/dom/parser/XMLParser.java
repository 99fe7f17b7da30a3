/*
 * Parses XML text into a tree of the package's own node types by recursive descent over one
 * push-back character reader. Whitespace, quote style and the spacing around '=' are kept as nodes
 * of their own. Most parseX methods either consume one construct and return its node, or return
 * null after pushing back what they read, so a caller can try alternatives in turn at the same
 * position. Once a construct is recognised but malformed, an XMLParserException is thrown instead.
 * parse() fixes the document order: byte order mark, XML declaration, misc items, DOCTYPE, misc
 * items, the required root element, trailing misc items, then node linking.
 */
package org.fennetra.addonmanager.xml.dom.parser;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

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
import org.fennetra.addonmanager.xml.dom.MiscNode;
import org.fennetra.addonmanager.xml.dom.NameNode;
import org.fennetra.addonmanager.xml.dom.Node;
import org.fennetra.addonmanager.xml.dom.ProcessingInstructionNode;
import org.fennetra.addonmanager.xml.dom.SpaceNode;
import org.fennetra.addonmanager.xml.dom.TextNode;
import org.fennetra.addonmanager.xml.dom.XmlDeclNode;
import org.w3c.dom.Document;

public class XMLParser
{
	private static final char BYTE_ORDER_MARK = '\uFEFF';
	
	private static final String XML_DECL_START = "<?xml";
	private static final String DOCTYPE_START = "<!DOCTYPE";
	private static final String PI_START = "<?";
	private static final String PI_END = "?>";
	private static final String COMMENT_START = "<!--";
	private static final String COMMENT_END = "-->";
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";
	private static final String LT = "<";
	private static final String GT = ">";
	private static final String LTSL = "</";
	private static final String SLGT = "/>";
	
	/**
	 * The only state the methods share. Every failed attempt must unread exactly what it read,
	 * latest character first, so the position is as it was before the attempt.
	 */
	private XMLStreamReader xmlReader;
	
	public XMLParser(Reader reader)
	{
		xmlReader = new XMLStreamReader(reader);
	}
	
	XMLStreamReader getReader()
	{
		return xmlReader;
	}
	
	/**
	 * Consumes a character only when it equals c. A different character is pushed back, and end of
	 * input is swallowed and reported as false, so a false result never moves the position.
	 */
	public boolean matchCharacter(char c) throws IOException
	{
		try
		{
			char r = xmlReader.readValidXmlCharacter();
			if (r != c)
				xmlReader.unread(r);
			if (r == c)
				return true;
		}
		catch (EOFException ex)
		{}
		return false;
	}
	
	public void unreadCharacter(char c) throws IOException
	{
		xmlReader.unread(c);
	}
	
	/**
	 * Pushes back from the last character to the first, so the next read returns s.charAt(0)
	 * again; for "ab", 'b' is unread before 'a'.
	 */
	public void unreadString(String s) throws IOException
	{
		for (int j = s.length() - 1 ; j >= 0 ; -- j)
			xmlReader.unread(s.charAt(j));
	}
	
	/**
	 * Relies on toString() giving back the text the node was parsed from; this is how partly
	 * parsed attributes are undone.
	 */
	public void unreadNode(Node n) throws IOException
	{
		unreadString(n.toString());
	}
	
	/**
	 * All or nothing: when character i fails, matchCharacter has already pushed the mismatch back,
	 * and the i matched characters are unread here. For "<!--" against "<!DOCTYPE", '<' and '!'
	 * match and '-' fails on 'D'; then '!' and '<' are unread.
	 */
	public boolean matchString(String s) throws IOException
	{
		for (int i = 0 ; i < s.length() ; ++i)
		{
			if (!matchCharacter(s.charAt(i)))
			{
				for (int j = i - 1 ; j >= 0 ; --j)
					unreadCharacter(s.charAt(j));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the text before the first occurrence of untilString and consumes the delimiter;
	 * untilString must not be empty. It scans for the first character, then tries the rest with
	 * matchString, and on a partial match keeps that character as text and resumes. For "-->" over
	 * "a--b-->", the first '-' is followed by "-b" and the second by "b-", so both fail; the third
	 * matches, giving "a--b". End of input is not caught here, so an unterminated construct ends
	 * the parse with an EOFException.
	 */
	public String readStringUntil(String untilString) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		boolean matched = false;
		char stopChar = untilString.charAt(0);
		String remainingStringToMatch = untilString.substring(1);
		do
		{
			char c = '\0';
			while ((c = xmlReader.readValidXmlCharacter()) != stopChar)
			{
				builder.append(c);
			}
			if (remainingStringToMatch.length() > 0)
			{
				if (matchString(remainingStringToMatch))
				{
					matched = true;
				}
				else	// not the good one
				{
					builder.append(c);
				}
			}
			else // no remaining string to match
			{
				matched = true;
			}
		}
		while (matched == false);
		return builder.toString();
	}
	
	public ByteOrderMarkNode parseByteOrderMark() throws IOException
	{
		if (matchCharacter(BYTE_ORDER_MARK))
			return new ByteOrderMarkNode(String.valueOf(BYTE_ORDER_MARK));
		return null;
	}
	
	public boolean readPiStart() throws IOException
	{
		return matchString(PI_START);
	}
	
	public boolean readPiEnd() throws IOException
	{
		return matchString(PI_END);
	}
	
	/**
	 * Collects a run of space, tab, CR and LF and stops at the first other character, which is
	 * unread, or at end of input. Returns null rather than an empty node, and callers take that
	 * null to mean no whitespace is present.
	 */
	public SpaceNode parseSpaces() throws IOException
	{
		StringBuilder builder = new StringBuilder();
		int c = -1;
		while (true)
		{
			try
			{
				c = xmlReader.readValidXmlCharacter();
			}
			catch (EOFException ex)
			{
				break;
			}
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
			{
				builder.append((char) c);
			}
			else
			{
				unreadCharacter((char) c);
				break;
			}
		}
		SpaceNode spaceNode = null;
		if (builder.length() > 0)
			spaceNode = new SpaceNode(builder.toString());
		return spaceNode;
	}
	
	/**
	 * The first character must pass isNameStartChar and later ones isNameChar, and the character
	 * ending the name is unread. If the first character cannot start a name, or input has already
	 * ended, it returns null; at end of input mid-name it returns what was collected.
	 */
	public NameNode parseName() throws IOException
	{
		StringBuilder builder = new StringBuilder();
		try
		{
			char c = xmlReader.readValidXmlCharacter();
			if (XMLStreamReader.isNameStartChar(c))
			{
				builder.append(c);
			}
			else
			{
				unreadCharacter(c);
				return null;
			}
			while (true)
			{
				c = xmlReader.readValidXmlCharacter();
				if (XMLStreamReader.isNameChar(c))
				{
					builder.append(c);
				} else
				{
					break;
				}
			}
			unreadCharacter(c);
		}
		catch (EOFException ex)
		{
			if (builder.length() > 0)
				return new NameNode(builder.toString());
			else
				return null;
		}
		return new NameNode(builder.toString());
	}
	
	/**
	 * Characters are kept as read up to, but not including, the next '<', which is left for the
	 * markup parsers; an empty run gives null.
	 */
	public TextNode parseCharacterData() throws IOException
	{
		StringBuilder builder = new StringBuilder();
		try
		{
			while (true)
			{
				char c = xmlReader.readValidXmlCharacter();
				if (c == '<')
				{
					unreadCharacter(c);
					if (builder.length() > 0)
					{
						return new TextNode(builder.toString());
					}
					else
					{
						return null;
					}
				}
				else
				{
					builder.append(c);
				}
			}
		}
		catch (EOFException ex)
		{
			if (builder.length() > 0)
				return new TextNode(builder.toString());
		}
		return null;
	}
	
	/**
	 * Once "<?" is read, a target name is required. Optional whitespace after it is kept, and all
	 * text up to "?>" becomes one text child without the delimiter.
	 */
	public ProcessingInstructionNode parseProcessingInstruction() throws IOException, XMLParserException
	{
		if (matchString(PI_START))
		{
			ProcessingInstructionNode piNode = new ProcessingInstructionNode();
			NameNode nameNode = parseName();
			if (nameNode == null)
				throw new XMLParserException(this, "processing intruction target missing after <?");
			piNode.appendInternalChild(nameNode);
			SpaceNode spaceNode = parseSpaces();
			if (spaceNode != null)
				piNode.appendInternalChild(spaceNode);
			piNode.appendInternalChild(new TextNode(readStringUntil(PI_END)));
			return piNode;
		}
		return null;
	}
	
	public CommentNode parseComment() throws IOException
	{
		CommentNode commentNode = null;
		if (matchString(COMMENT_START))
		{
			commentNode = new CommentNode(readStringUntil(COMMENT_END));
		}
		return commentNode;
	}
	
	public CDataSectionNode parseCDataSection() throws IOException
	{
		CDataSectionNode cdataSectionNode = null;
		if (matchString(CDATA_START))
		{
			cdataSectionNode = new CDataSectionNode(readStringUntil(CDATA_END));
		}
		return cdataSectionNode;
	}
	
	/**
	 * Tries whitespace, then a comment, then a processing instruction; a space run and the comment
	 * after it come back from separate calls.
	 */
	public MiscNode parseMisc() throws IOException, XMLParserException
	{
		MiscNode miscNode = parseSpaces();
		if (miscNode == null)
		{
			miscNode = parseComment();
			if (miscNode == null)
				miscNode = parseProcessingInstruction();
		}
		return miscNode;
	}
	
	/**
	 * The value opens with ' or " and must close with the same quote, so the other kind may appear
	 * inside. The opening read is outside the try, so end of input there propagates as
	 * EOFException.
	 */
	public AttributeValueNode parseAttributeValue() throws IOException
	{
		char quoteChar = xmlReader.readValidXmlCharacter();
		if (quoteChar == '\'' || quoteChar == '"')
		{
			StringBuilder attrValueBuilder = new StringBuilder();
			try
			{
				char c = xmlReader.readValidXmlCharacter();
				while (c != quoteChar)
				{
					if (c == '<')
					{
						// A '<' in the value, or end of input, undoes the whole attempt. The '<',
						// then the value, then the quote are unread, so the next read returns the
						// quote again. The message goes only to standard output; the caller sees
						// just null.
						System.out.println("forbidden '<' character in attribute value");
						unreadCharacter(c);
						unreadString(attrValueBuilder.toString());
						unreadCharacter(quoteChar);
						return null;
					}
					attrValueBuilder.append(c);
					c = xmlReader.readValidXmlCharacter();
				}
			}
			catch (EOFException ex)
			{
				// eof -> fail
				unreadString(attrValueBuilder.toString());
				unreadCharacter(quoteChar);
				return null;
			}
			AttributeValueNode.QuoteStyle s = quoteChar == '\'' ? AttributeValueNode.QuoteStyle.SIMPLE_QUOTE : AttributeValueNode.QuoteStyle.DBL_QUOTE;
			return new AttributeValueNode(s, attrValueBuilder.toString());
		}
		else
		{
			unreadCharacter(quoteChar);
			return null;
		}
	}
	
	/**
	 * Whitespace on both sides of '=' goes into the node's text, so " = " is kept as " = ".
	 * Without '=', only the leading spaces were consumed, and they are pushed back.
	 */
	public AttributeEqualNode parseAttributeEqual() throws IOException
	{
		StringBuilder builder = new StringBuilder();
		SpaceNode preEqSpace = parseSpaces();
		if (preEqSpace != null)
			builder.append(preEqSpace.getRawData());
		if (matchCharacter('='))
		{
			builder.append('=');
			SpaceNode postEqSpace = parseSpaces();
			if (postEqSpace != null)
				builder.append(postEqSpace.getRawData());
			return new AttributeEqualNode(builder.toString());
		}
		else
		{
			if (preEqSpace != null)
				unreadNode(preEqSpace);
			return null;
		}
	}
	
	/**
	 * Leading whitespace is required, since it separates an attribute from what precedes it. Each
	 * later failure unreads the parts read so far, latest first.
	 */
	public AttributeNode parseAttribute() throws IOException
	{
		SpaceNode spaceNode = parseSpaces();
		if (spaceNode == null)
			return null;
		NameNode nameNode = parseName();
		// For "<a >", the space is read but no name follows, so the space is unread and
		// parseElement takes it as trailing whitespace before '>'.
		if (nameNode == null)
		{
			unreadNode(spaceNode);
			return null;
		}
		AttributeEqualNode equalNode = parseAttributeEqual();
		if (equalNode == null)
		{
			unreadNode(nameNode);
			unreadNode(spaceNode);
			return null;
		}
		AttributeValueNode valueNode = parseAttributeValue();
		if (valueNode == null)
		{
			unreadNode(equalNode);
			unreadNode(nameNode);
			unreadNode(spaceNode);
			return null;
		}
		AttributeNode attributeNode = new AttributeNode();
		attributeNode.appendInternalChild(spaceNode);
		attributeNode.appendInternalChild(nameNode);
		attributeNode.appendInternalChild(equalNode);
		attributeNode.appendInternalChild(valueNode);
		return attributeNode;
	}
	
	/**
	 * Attributes must come in the order version, then an optional encoding, then an optional
	 * standalone. A missing version, a leftover attribute or a missing "?>" throws.
	 */
	public XmlDeclNode parseXmlDecl() throws IOException, XMLParserException
	{
		XmlDeclNode xmlDeclNode = null;
		if (matchString(XML_DECL_START))
		{
			xmlDeclNode = new XmlDeclNode();
			AttributeNode versionAttribute = parseAttribute();
			if (versionAttribute != null && "version".equals(versionAttribute.getNodeName()))
			{
				xmlDeclNode.appendInternalChild(versionAttribute);
				AttributeNode nextAttribute = parseAttribute();
				if (nextAttribute != null && "encoding".equals(nextAttribute.getNodeName()))
				{
					xmlDeclNode.appendInternalChild(nextAttribute);
					nextAttribute = parseAttribute();
				}
				if (nextAttribute != null && "standalone".equals(nextAttribute.getNodeName()))
				{
					xmlDeclNode.appendInternalChild(nextAttribute);
					nextAttribute = null;
				}
				// A leftover attribute means an unknown name or one out of order; version="1.0"
				// followed by foo="x" throws here.
				if (nextAttribute != null)
				{
					throw new XMLParserException(this, "unexpected attribute '" + nextAttribute.getNodeName() + "' in xml declaration");
				}
				SpaceNode spaceNode = parseSpaces();
				if (spaceNode != null)
				{
					xmlDeclNode.appendInternalChild(spaceNode);
				}
				if (!matchString(PI_END))
				{
					throw new XMLParserException(this, "missing " + PI_END + " to close xml declaration");
				}
			}
			else
			{
				throw new XMLParserException(this, "missing version attribute in xml declaration");
			}
		}
		return xmlDeclNode;
	}
	
	public DoctypeNode parseDoctypeNode() throws IOException, XMLParserException
	{
		DoctypeNode doctypeNode = null;
		if (matchString(DOCTYPE_START))
		{
			doctypeNode = new DoctypeNode();
			SpaceNode spaceNode = parseSpaces();
			if (spaceNode == null)
				throw new XMLParserException(this, "space(s) required after " + DOCTYPE_START);
			doctypeNode.appendInternalChild(spaceNode);
			NameNode nameNode = parseName();
			if (nameNode == null)
				throw new XMLParserException(this, "missing name in DOCTYPE declaration");
			doctypeNode.appendInternalChild(nameNode);
			// Everything after the name up to the closing '>' is kept as one unparsed text child; an
			// internal subset's declarations end with '>' too, so the DOCTYPE ends after its ']'.
			String rest = readStringUntil(GT);
			// For <!DOCTYPE a [<!ELEMENT a ANY>]>, the first read gives " [<!ELEMENT a ANY", which
			// has '[' with no ']' after it. So ">" and the next run "]" are appended, giving "
			// [<!ELEMENT a ANY>]"; a ']' now follows the '[' and the loop stops.
			while (rest.indexOf('[') >= 0 && rest.indexOf(']', rest.indexOf('[')) < 0)
				rest += GT + readStringUntil(GT);
			doctypeNode.appendInternalChild(new TextNode(rest));
		}
		return doctypeNode;
	}
	
	/**
	 * Only '<' is checked, so callers must first rule out "</", comments, CDATA and processing
	 * instructions. Any other '<' not followed by a name throws "missing name in element".
	 */
	public ElementNode parseElement() throws IOException, XMLParserException
	{
		ElementNode elementNode = null;
		if (matchString(LT))
		{
			elementNode = new ElementNode();
			NameNode nameNode = parseName();
			if (nameNode == null)
				throw new XMLParserException(this, "missing name in element");
			elementNode.appendInternalChild(nameNode);
			AttributeNode attributeNode = parseAttribute();
			while (attributeNode != null)
			{
				elementNode.appendInternalChild(attributeNode);
				attributeNode = parseAttribute();
			}
			SpaceNode spaceNode = parseSpaces();
			if (spaceNode != null)
				elementNode.appendInternalChild(spaceNode);
			elementNode.initPrefixLookups();
			if (matchString(SLGT))
			{
				// empty tag
			}
			else if (matchString(GT))
			{
				// child elements and/or cdata, comments and/or character data
				TextNode characterData = parseCharacterData();
				if (characterData != null)
					elementNode.appendInternalChild(characterData);
				Node child = null;
				// The loop ends when no child parser applies. After "</" is matched, the close-tag
				// name cannot start a child, so the next pass finds nothing and the loop exits. At
				// end of input the same happens, and the missing close name then throws.
				do
				{
					if (!matchString(LTSL))
					{
						// Tried from the most specific opener down, because each begins with '<'
						// and parseElement would take that '<' and throw.
						child = parseCDataSection();
						if (child == null)
						{
							child = parseComment();
							if (child == null)
							{
								child = parseProcessingInstruction();
								if (child == null)
								{
									child = parseElement();
								}
							}
						}
						if (child != null)
						{
							elementNode.appendChild(child);
							characterData = parseCharacterData();
							if (characterData != null)
								elementNode.appendInternalChild(characterData);
						}
					}
				} while (child != null);
				EndElementNode endElementNode = new EndElementNode();
				nameNode = parseName();
				if (nameNode == null)
					throw new XMLParserException(this, "missing name in close tag of element '" + elementNode.getNodeName() + "'");
				endElementNode.appendInternalChild(nameNode);
				spaceNode = parseSpaces();
				if (spaceNode != null)
					endElementNode.appendInternalChild(spaceNode);
				if (!matchString(GT))
				{
					throw new XMLParserException(this, "'>' expected");
				}
				elementNode.appendInternalChild(endElementNode);
				elementNode.initNodeLinks(elementNode.getChildNodes());
			}
			else
			{
				// Also reached when attributes lack separating whitespace. In <a b="1"c="2">, "c"
				// has no space before it, so the attribute loop stops and neither "/>" nor ">"
				// follows.
				throw new XMLParserException(this, "Missing '" + SLGT + "' or '" + GT + "' for start tag of element '" + nameNode.getRawData() + "'");
			}
		}
		return elementNode;
	}
	
	public Document parse() throws IOException, XMLParserException
	{
		DocumentNode docNode = new DocumentNode();
		ByteOrderMarkNode bomNode = parseByteOrderMark();
		if (bomNode != null)
			docNode.appendInternalChild(bomNode);
		XmlDeclNode xmlDeclNode = parseXmlDecl();
		if (xmlDeclNode != null)
			docNode.appendInternalChild(xmlDeclNode);
		
		MiscNode miscNode = null;
		while ((miscNode = parseMisc()) != null)
		{
			docNode.appendInternalChild((Node) miscNode);
		}
		
		// Without a DOCTYPE, the first misc loop has already taken every misc item, so the second
		// loop is needed only after one.
		DoctypeNode doctypeNode = parseDoctypeNode();
		if (doctypeNode != null)
		{
			docNode.appendInternalChild(doctypeNode);
			while ((miscNode = parseMisc()) != null)
			{
				docNode.appendInternalChild((Node) miscNode);
			}
		}
		
		ElementNode rootElement = parseElement();
		if (rootElement == null)
			throw new XMLParserException(this, "Missing root element");
		docNode.appendInternalChild(rootElement);
		
		while ((miscNode = parseMisc()) != null)
		{
			docNode.appendInternalChild((Node) miscNode);
		}
		docNode.initNodeLinks(docNode.getChildNodes());
		
		return docNode;
	}
}
