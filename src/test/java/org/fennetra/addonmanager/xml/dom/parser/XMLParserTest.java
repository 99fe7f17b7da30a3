/*
 * Checks that XMLParser reads each XML construct while keeping the source text intact. Each test
 * wraps a short string in a StringReader, calls one parse or match method, and compares the
 * returned node's raw data, decoded value or toString with the input. A matchCharacter or
 * matchString call afterwards checks where the stream was left. This shows that a method that
 * fails to match hands back every character it read, so the next call sees the same input.
 * toString is expected to rebuild the consumed source exactly, spacing and entity references
 * included.
 */
package org.fennetra.addonmanager.xml.dom.parser;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;

import junit.framework.TestCase;

import org.fennetra.addonmanager.xml.dom.AttributeEqualNode;
import org.fennetra.addonmanager.xml.dom.AttributeNode;
import org.fennetra.addonmanager.xml.dom.AttributeValueNode;
import org.fennetra.addonmanager.xml.dom.CommentNode;
import org.fennetra.addonmanager.xml.dom.DoctypeNode;
import org.fennetra.addonmanager.xml.dom.DocumentNode;
import org.fennetra.addonmanager.xml.dom.ElementNode;
import org.fennetra.addonmanager.xml.dom.MiscNode;
import org.fennetra.addonmanager.xml.dom.ProcessingInstructionNode;
import org.fennetra.addonmanager.xml.dom.SpaceNode;
import org.fennetra.addonmanager.xml.dom.XmlDeclNode;
import org.w3c.dom.Node;

/**
 * Test case for the {@link XMLParser}.
 */
public class XMLParserTest extends TestCase
{
    /**
     * matchCharacter reports a mismatch without consuming anything: 'b' fails against "a", yet the
     * following 'a' still matches, so the character read for the comparison was pushed back.
     */
    public void testReadCharacter() throws Exception
    {
        XMLParser p = new XMLParser(new StringReader("a"));
        assertFalse(p.matchCharacter('b'));
        assertTrue(p.matchCharacter('a'));

        // On empty input the result is simply false, not an EOFException, unlike readStringUntil
        // below.
        p = new XMLParser(new StringReader(""));
        assertFalse(p.matchCharacter('b'));
    }

    /**
     * Each wrong string differs from "DOCTYPE" at a different position, from the first character
     * to one past the end. Every partial match must therefore push back all the characters it
     * consumed, and the final true result proves the stream still starts at 'D' after eight
     * failures.
     */
    public void testMatchString() throws Exception
    {
        XMLParser p = new XMLParser(new StringReader("DOCTYPE"));
        assertFalse(p.matchString("XOCTYPE"));
        assertFalse(p.matchString("DXCTYPE"));
        assertFalse(p.matchString("DOXTYPE"));
        assertFalse(p.matchString("DOCXYPE"));
        assertFalse(p.matchString("DOCTXPE"));
        assertFalse(p.matchString("DOCTYXE"));
        assertFalse(p.matchString("DOCTYPX"));
        // This string is longer than the input, so it fails at end of stream and must still
        // restore the seven characters already matched.
        assertFalse(p.matchString("DOCTYPEX"));
        assertTrue(p.matchString("DOCTYPE"));
    }
    
    public void testParseSpaces() throws Exception
    {
        // parseSpaces collects the run of space, tab, carriage return and line feed into one
        // SpaceNode. It stops at the first other character, which stays unread for the following
        // matchString.
        XMLParser p = new XMLParser(new StringReader(" \t\r\nabc"));
        SpaceNode s = p.parseSpaces();
        assertNotNull(s);
        assertEquals(s.getRawData(), " \t\r\n");
        assertTrue(p.matchString("abc"));
    }

    /**
     * readStringUntil returns the text before the first occurrence of the terminator and also
     * consumes the terminator, so the next read sees what follows it.
     */
    public void testReadStringUntil() throws Exception
    {
        // With no terminator anywhere, reaching end of stream raises EOFException instead of
        // returning what was collected so far.
        XMLParser p = new XMLParser(new StringReader(""));
        try {
            p.readStringUntil("-->");
            fail("Should throw a EOFException due to EOF");
        } catch (EOFException e) {
            // ignore
        }

        // A partial terminator at the very end ("--" of "-->") is not enough, and the EOFException
        // still follows.
        p = new XMLParser(new StringReader("a--"));
        try {
            p.readStringUntil("-->");
            fail("Should throw a EOFException due to EOF");
        } catch (EOFException e) {
            // ignore
        }

        p = new XMLParser(new StringReader("-->a"));
        // A terminator right at the start yields an empty string.
        assertEquals("", p.readStringUntil("-->"));
        assertTrue(p.matchCharacter('a'));

        // Overlapping dashes check that a failed partial match skips nothing. In "--->a" the first
        // "--" is followed by '-', not '>', so one dash goes to the result and the scan resumes;
        // it finds "-->" at offset 1 and returns "-".
        p = new XMLParser(new StringReader("--->a"));
        assertEquals("-", p.readStringUntil("-->"));
        assertTrue(p.matchCharacter('a'));

        // With two extra dashes the terminator begins at offset 2, giving "--".
        p = new XMLParser(new StringReader("---->a"));
        assertEquals("--", p.readStringUntil("-->"));
        assertTrue(p.matchCharacter('a'));

        // The space breaks the first "--" candidate, so the result keeps "-- " and stops at the
        // second "-->".
        p = new XMLParser(new StringReader("-- -->a"));
        assertEquals("-- ", p.readStringUntil("-->"));
        assertTrue(p.matchCharacter('a'));

        // With ">" as the terminator, the same input keeps both dash pairs: "-- --".
        p = new XMLParser(new StringReader("-- -->a"));
        assertEquals("-- --", p.readStringUntil(">"));
        assertTrue(p.matchCharacter('a'));
    }

    public void testParseComment() throws IOException
    {
        // The comment's raw data is the text between "<!--" and "-->". "<!---->" gives "", and
        // "<!----->" gives "-" because only the final "-->" closes it.
        XMLParser p = new XMLParser(new StringReader("<!---->a"));
        assertEquals("", p.parseComment().getRawData());
        assertTrue(p.matchCharacter('a'));

        p = new XMLParser(new StringReader("<!----->a"));
        assertEquals("-", p.parseComment().getRawData());
        assertTrue(p.matchCharacter('a'));

        // Input that does not open a comment yields null and leaves 'a' unread.
        p = new XMLParser(new StringReader("a"));
        assertNull(p.parseComment());
        assertTrue(p.matchCharacter('a'));
    }

    public void testParseCommentWithSpecialCharacters() throws IOException
    {
        // Inside a comment, markup characters and entity references are kept literally. The node
        // value is not decoded, unlike an attribute value, and toString rebuilds the exact source.
        XMLParser p = new XMLParser(new StringReader("<!-- &amp; < > \" ' -->a"));
        CommentNode commentNode = p.parseComment();
        assertEquals(" &amp; < > \" ' ", commentNode.getNodeValue());
        assertEquals("<!-- &amp; < > \" ' -->", commentNode.toString());
        assertTrue(p.matchCharacter('a'));
    }

    public void testParseName() throws IOException
    {
        // A digit cannot start a name, so null is returned and the '1' is pushed back, while
        // digits later in the name are accepted. This matches XMLStreamReader.isNameStartChar
        // excluding 0-9 where isNameChar allows them.
        XMLParser p = new XMLParser(new StringReader("1abc"));
        assertNull(p.parseName());
        assertTrue(p.matchCharacter('1'));

        p = new XMLParser(new StringReader("a1bc "));
        assertEquals("a1bc", p.parseName().getRawData());
        assertTrue(p.matchCharacter(' '));

        // Empty input gives null rather than an exception.
        p = new XMLParser(new StringReader(""));
        assertNull(p.parseName());

        // A name that ends at end of stream is still returned whole.
        p = new XMLParser(new StringReader("a"));
        assertEquals("a", p.parseName().getRawData());
    }

    public void testAttributeValue() throws IOException
    {
        // Either quote kind is accepted. The raw data is the text inside the quotes, and toString
        // restores the quote that was used; the other quote kind may appear inside the value.
        XMLParser p = new XMLParser(new StringReader("'' "));
        AttributeValueNode attrValueNode = p.parseAttributeValue();
        assertEquals("", attrValueNode.getRawData());
        assertEquals("''", attrValueNode.toString());
        assertTrue(p.matchCharacter(' '));

        p = new XMLParser(new StringReader("\"\" "));
        attrValueNode = p.parseAttributeValue();
        assertEquals("", attrValueNode.getRawData());
        assertEquals("\"\"", attrValueNode.toString());
        assertTrue(p.matchCharacter(' '));

        p = new XMLParser(new StringReader("'te\"st' "));
        attrValueNode = p.parseAttributeValue();
        assertEquals("te\"st", attrValueNode.getRawData());
        assertEquals("'te\"st'", attrValueNode.toString());
        assertTrue(p.matchCharacter(' '));

        p = new XMLParser(new StringReader("\"te'st\" "));
        attrValueNode = p.parseAttributeValue();
        assertEquals("te'st", attrValueNode.getRawData());
        assertEquals("\"te'st\"", attrValueNode.toString());
        assertTrue(p.matchCharacter(' '));

        // A '<' inside the value makes the whole parse fail. Null is returned and every character
        // read, the opening quote included, is pushed back, as the matchString over the full input
        // shows.
        p = new XMLParser(new StringReader("\"te<st\" "));
        attrValueNode = p.parseAttributeValue();
        assertNull(attrValueNode);
        assertTrue(p.matchString("\"te<st\" "));

        // Test that if there's a &amp; then the string literal value has e.g.
        // "&amp;" but the Node's value as a "&"
        p = new XMLParser(new StringReader("\"te&amp;st\" "));
        // getRawData keeps the entity reference while getNodeValue decodes it, so "te&amp;st" has
        // the value "te&st".
        attrValueNode = p.parseAttributeValue();
        assertEquals("te&amp;st", attrValueNode.getRawData());
        assertEquals("te&st", attrValueNode.getNodeValue());
        assertEquals("\"te&amp;st\"", attrValueNode.toString());
        assertTrue(p.matchString(" "));

        // A value with no closing quote runs into end of stream; it returns null and restores the
        // input instead of throwing EOFException.
        p = new XMLParser(new StringReader("'test"));
        attrValueNode = p.parseAttributeValue();
        assertNull(attrValueNode);
        assertTrue(p.matchString("'test"));
    }

    public void testParseAttributeEqual() throws IOException
    {
        // parseAttributeEqual consumes optional spaces, the '=', and optional spaces, keeping all
        // of them in the raw data so toString reproduces the exact spacing. The quoted value after
        // them is left unread.
        XMLParser p = new XMLParser(new StringReader("  =  'test'"));
        AttributeEqualNode attrEqNode = p.parseAttributeEqual();
        assertEquals("  =  ", attrEqNode.getRawData());
        assertEquals("  =  ", attrEqNode.toString());
        assertTrue(p.matchString("'test'"));

        
        p = new XMLParser(new StringReader("=  'test'"));
        attrEqNode = p.parseAttributeEqual();
        assertEquals("=  ", attrEqNode.getRawData());
        assertEquals("=  ", attrEqNode.toString());
        assertTrue(p.matchString("'test'"));

        p = new XMLParser(new StringReader("='test'"));
        attrEqNode = p.parseAttributeEqual();
        assertEquals("=", attrEqNode.getRawData());
        assertEquals("=", attrEqNode.toString());
        assertTrue(p.matchString("'test'"));
        
        // Spaces with no '=' after them fail: null is returned and the leading space is pushed
        // back as well.
        p = new XMLParser(new StringReader(" 'test'"));
        attrEqNode = p.parseAttributeEqual();
        assertNull(attrEqNode);
        assertTrue(p.matchString(" 'test'"));        
    }
    
    public void testParseAttribute() throws Exception
    {
        // parseAttribute takes the leading space, the name, the equal part and the value together.
        // The name is "attr", the value is decoded to "value&", and toString reproduces the source
        // up to the closing quote, leaving the trailing space unread.
        XMLParser p = new XMLParser(new StringReader(" attr =  'value&amp;' "));
        AttributeNode attributeNode = p.parseAttribute();
        assertEquals("attr", attributeNode.getNodeName());
        assertEquals("value&", attributeNode.getNodeValue());
        assertEquals(" attr =  'value&amp;'", attributeNode.toString());
        assertTrue(p.matchString(" "));
    }

    public void testParseXmlDecl() throws Exception
    {
        // Input that does not begin with an XML declaration gives null and consumes nothing.
        XMLParser p = new XMLParser(new StringReader("<root></root>"));
        XmlDeclNode xmlDeclNode = p.parseXmlDecl();
        assertNull(xmlDeclNode);
        assertTrue(p.matchString("<root></root>"));

        // With only a version given, standalone reads as false, and the two spaces before "?>"
        // survive in toString.
        p = new XMLParser(new StringReader("<?xml version=\"1.0\"  ?><root></root>"));
        xmlDeclNode = p.parseXmlDecl();
        assertNotNull(xmlDeclNode);
        assertEquals("<?xml version=\"1.0\"  ?>", xmlDeclNode.toString());
        assertEquals(xmlDeclNode.getXmlVersion(), "1.0");
        assertEquals(xmlDeclNode.getXmlStandalone(), false);
        assertTrue(p.matchString("<root></root>"));

        p = new XMLParser(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root></root>"));
        xmlDeclNode = p.parseXmlDecl();
        assertNotNull(xmlDeclNode);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", xmlDeclNode.toString());
        assertEquals(xmlDeclNode.getXmlVersion(), "1.0");
        assertEquals(xmlDeclNode.getXmlEncoding(), "UTF-8");
        assertEquals(xmlDeclNode.getXmlStandalone(), false);
        assertTrue(p.matchString("<root></root>"));

        // standalone='no' gives false and standalone='yes' gives true. Single and double quotes
        // are accepted side by side within one declaration.
        p = new XMLParser(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone='no'?><root></root>"));
        xmlDeclNode = p.parseXmlDecl();
        assertNotNull(xmlDeclNode);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone='no'?>", xmlDeclNode.toString());
        assertEquals(xmlDeclNode.getXmlVersion(), "1.0");
        assertEquals(xmlDeclNode.getXmlEncoding(), "UTF-8");
        assertEquals(xmlDeclNode.getXmlStandalone(), false);
        assertTrue(p.matchString("<root></root>"));

        p = new XMLParser(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone='yes'?><root></root>"));
        xmlDeclNode = p.parseXmlDecl();
        assertNotNull(xmlDeclNode);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone='yes'?>", xmlDeclNode.toString());
        assertEquals(xmlDeclNode.getXmlVersion(), "1.0");
        assertEquals(xmlDeclNode.getXmlEncoding(), "UTF-8");
        assertEquals(xmlDeclNode.getXmlStandalone(), true);
        assertTrue(p.matchString("<root></root>"));
    }

    public void testParseProcessingInstructionWithNoData() throws Exception
    {
        // With only a target, the target becomes the node name and toString is the exact source.
        XMLParser p = new XMLParser(new StringReader("<?target?>test"));
        ProcessingInstructionNode piNode = p.parseProcessingInstruction();
        assertNotNull(piNode);
        assertEquals(Node.PROCESSING_INSTRUCTION_NODE, piNode.getNodeType());
        assertEquals("target", piNode.getNodeName());        
        assertEquals("<?target?>", piNode.toString());
        assertTrue(p.matchString("test"));        
    }
    
    public void testParseProcessingInstructionWithData() throws Exception
    {
        // The text after the target and its separating space becomes the node value, here "data",
        // without that space.
        XMLParser p = new XMLParser(new StringReader("<?target data?>test"));
        ProcessingInstructionNode piNode = p.parseProcessingInstruction();
        assertNotNull(piNode);
        assertEquals(Node.PROCESSING_INSTRUCTION_NODE, piNode.getNodeType());
        assertEquals("target", piNode.getNodeName());
        assertEquals("data", piNode.getNodeValue());
        assertEquals("<?target data?>", piNode.toString());
        assertTrue(p.matchString("test"));        
    }

    public void testParseProcessingInstructionWithMissingTarget() throws Exception
    {
        // A space right after "<?" leaves no target name, which is reported by throwing
        // XMLParserException rather than by returning null.
        XMLParser p = new XMLParser(new StringReader("<? data?>test"));
        try {
            p.parseProcessingInstruction();
            fail("a XMLParserException should have been throwed due to missing target");
        } catch (XMLParserException e) {
            // expected
        }        
    }
    
    public void testParseMisc() throws Exception
    {
        // parseMisc accepts each of the three forms that may surround the root element:
        // whitespace, a comment or a processing instruction. Each time it stops right before
        // "<root/>".
        XMLParser p = new XMLParser(new StringReader(" \r\n\t<root/>"));
        MiscNode miscNode = p.parseMisc();
        assertNotNull(miscNode);
        assertTrue(p.matchString("<root/>"));

        p = new XMLParser(new StringReader("<!-- \r\n\t --><root/>"));
        miscNode = p.parseMisc();
        assertNotNull(miscNode);
        assertTrue(p.matchString("<root/>"));

        p = new XMLParser(new StringReader("<?pi test ?><root/>"));
        miscNode = p.parseMisc();
        assertNotNull(miscNode);
        assertTrue(p.matchString("<root/>"));
    }

    public void testParseDoctype() throws Exception
    {
        // The space before '>' is kept in toString, and input that starts with an element gives
        // null with nothing consumed.
        XMLParser p = new XMLParser(new StringReader("<!DOCTYPE test ><root/>"));
        DoctypeNode doctypeNode = p.parseDoctypeNode();
        assertNotNull(doctypeNode);
        assertEquals("<!DOCTYPE test >", doctypeNode.toString());
        assertTrue(p.matchString("<root/>"));

        p = new XMLParser(new StringReader("<root/>"));
        doctypeNode = p.parseDoctypeNode();
        assertNull(doctypeNode);
        assertTrue(p.matchString("<root/>"));
    }

    public void testParseDoctypeInternalSubset() throws Exception
    {
        // The declarations of the subset end with '>', the DOCTYPE only after the ']'.
        XMLParser p = new XMLParser(new StringReader("<!DOCTYPE r [<!ENTITY x 'y'>]><r/>"));
        // Checked through parse() and the document's toString, so the element after the DOCTYPE
        // must also be found and reproduced in place.
        assertEquals("<!DOCTYPE r [<!ENTITY x 'y'>]><r/>", p.parse().toString());
    }

    public void testParseEmptyElementTag() throws Exception
    {
        // Note: with tests like the following, no need for a final space as we always read
        // one more character than we need (so a X that doesn't match allows us to read the
        // previously read character again).
        XMLParser p = new XMLParser(new StringReader("<root/>test"));
        // Both "<root/>" and "<root />" are empty-element tags with no attributes and no children,
        // and the space before "/>" is kept in toString.
        ElementNode elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(false, elementNode.hasAttributes());
        assertEquals(false, elementNode.hasChildNodes());
        assertEquals("<root/>", elementNode.toString());
        assertTrue(p.matchString("test"));

        p = new XMLParser(new StringReader("<root />test"));
        elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(false, elementNode.hasAttributes());
        assertEquals(false, elementNode.hasChildNodes());
        assertEquals("<root />", elementNode.toString());
        assertTrue(p.matchString("test"));
    }

    public void testParseEmptyElementTagWithAttributes() throws Exception
    {
        // Attributes make hasAttributes true while the empty tag still has no children; the spaces
        // between attributes and before "/>" are all kept.
        XMLParser p = new XMLParser(new StringReader("<root a='b' c='d' />test"));
        ElementNode elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(true, elementNode.hasAttributes());
        assertEquals(false, elementNode.hasChildNodes());
        assertEquals("<root a='b' c='d' />", elementNode.toString());
        assertTrue(p.matchString("test"));
    }

    public void testParseEmptyElementWithStartAndEndTag() throws Exception
    {
        // A start tag directly followed by its end tag also has no child nodes, but toString keeps
        // both tags rather than rewriting them as "<root/>".
        XMLParser p = new XMLParser(new StringReader("<root></root>test"));
        ElementNode elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(false, elementNode.hasAttributes());
        assertEquals(false, elementNode.hasChildNodes());
        assertEquals("<root></root>", elementNode.toString());
        assertTrue(p.matchString("test"));        
    }

    public void testParseElementWithCharDataContent() throws Exception
    {
        // Character data with an entity reference counts as a child, and toString keeps "&amp;"
        // undecoded.
        XMLParser p = new XMLParser(new StringReader("<root> test &amp;</root>test"));
        ElementNode elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(false, elementNode.hasAttributes());
        assertEquals(true, elementNode.hasChildNodes());
        assertEquals("<root> test &amp;</root>", elementNode.toString());
        assertTrue(p.matchString("test"));
    }

    public void testParseElementWithCommentContent() throws Exception
    {
        // A comment inside the element counts as a child node.
        XMLParser p = new XMLParser(new StringReader("<root><!-- test --></root>test"));
        ElementNode elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(false, elementNode.hasAttributes());
        assertEquals(true, elementNode.hasChildNodes());
        assertEquals("<root><!-- test --></root>", elementNode.toString());
        assertTrue(p.matchString("test"));
    }

    public void testParseElementWithPIContent() throws Exception
    {
        // A processing instruction inside the element counts as a child, with its trailing space
        // kept.
        XMLParser p = new XMLParser(new StringReader("<root><?test data ?></root>test"));
        ElementNode elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(false, elementNode.hasAttributes());
        assertEquals(true, elementNode.hasChildNodes());
        assertEquals("<root><?test data ?></root>", elementNode.toString());
        assertTrue(p.matchString("test"));
    }

    public void testParseElementWithCDataContent() throws Exception
    {
        // A CDATA section counts as a child and is reproduced with its delimiters.
        XMLParser p = new XMLParser(new StringReader("<root><![CDATA[test]]></root>test"));
        ElementNode elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(false, elementNode.hasAttributes());
        assertEquals(true, elementNode.hasChildNodes());
        assertEquals("<root><![CDATA[test]]></root>", elementNode.toString());
        assertTrue(p.matchString("test"));
    }
    
    public void testParseElementWithSubElementContent() throws Exception
    {
        XMLParser p = new XMLParser(new StringReader("<root><child/></root>test"));
        ElementNode elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(false, elementNode.hasAttributes());
        assertEquals(true, elementNode.hasChildNodes());
        assertEquals("<root><child/></root>", elementNode.toString());
        assertTrue(p.matchString("test"));       

        // The child has its own text, so "</child>" must close the child before "</root>" closes
        // the root, and the text after the root stays unread.
        p = new XMLParser(new StringReader("<root><child>test</child></root>test"));
        elementNode = p.parseElement();
        assertNotNull(elementNode);
        assertEquals(false, elementNode.hasAttributes());
        assertEquals(true, elementNode.hasChildNodes());
        assertEquals("<root><child>test</child></root>", elementNode.toString());
        assertTrue(p.matchString("test"));
    }

    public void testRemoveChild() throws Exception
    {
        // The neighbours of a removed middle child link to each other; it keeps no parent.
        ElementNode root = new XMLParser(new StringReader("<r><a/><b/><c/></r>")).parseElement();
        // item(1) is <b/>. After removal two children remain, so item(1) becomes <c/>, whose
        // previous sibling must now be <a/>.
        Node b = root.getChildNodes().item(1);
        root.removeChild(b);
        assertEquals("c", root.getFirstChild().getNextSibling().getNodeName());
        assertEquals("a", root.getChildNodes().item(1).getPreviousSibling().getNodeName());
        assertNull(b.getParentNode());
    }

    public void testParseDocument() throws Exception
    {
        XMLParser p = new XMLParser(new StringReader("<root/>"));
        // parse returns a Node, which is cast here to DocumentNode.
        DocumentNode docNode = (DocumentNode) p.parse();
        assertNotNull(docNode);
        assertEquals("<root/>", docNode.toString());

        // Trailing whitespace after the root element is kept in the document, so toString
        // reproduces it.
        p = new XMLParser(new StringReader("<root/> "));
        docNode = (DocumentNode) p.parse();
        assertNotNull(docNode);
        assertEquals("<root/> ", docNode.toString());
    }
}
