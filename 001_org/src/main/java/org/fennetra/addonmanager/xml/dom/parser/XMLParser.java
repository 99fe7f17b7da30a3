/*
 * Builds a node tree for an XML document by recursive descent over one pushback character stream,
 * keeping every character read, including spaces, quotes and delimiters, as raw node text. Each
 * parseX method tries one construct: on success it returns a node and leaves the stream after it,
 * and when the construct does not start here it returns null and pushes back what it read so the
 * caller can try the next alternative. Mandatory parts that are missing raise XMLParserException
 * instead. parse() drives the methods in document order: byte order mark, XML declaration, misc
 * items, DOCTYPE, root element through recursive parseElement, then trailing misc items.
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

public class XMLParser {

    /**
     * The Unicode byte order mark U+FEFF, which parse() looks for only as the very first
     * character.
     */
    private static final char BYTE_ORDER_MARK =  0xFEFF ;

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
     * Single stream shared by every parse method; backtracking works because characters that were
     * read and rejected are handed back through unread in reverse order.
     */
    private XMLStreamReader xmlReader;

    public XMLParser(Reader reader) {
        xmlReader = new XMLStreamReader(reader);
    }

    XMLStreamReader getReader() {
        return xmlReader;
    }


    // return true if character is matched and read, otherwise it is not read
    public boolean matchCharacter(char c) throws IOException {
        // End of input counts as a mismatch here, so callers probing for optional tokens at the
        // end of the document get false rather than an exception.
        try {
            char r = xmlReader.readValidXmlCharacter();
            if ( r != c ) {
                xmlReader.unread(r);
            }
            return r == c;
        } catch(EOFException ex) {
            return false;
        }
    }

    public void unreadCharacter(char c) throws IOException {
        xmlReader.unread(c);
    }

    public void unreadString(String s) throws IOException {
        // Pushes back from the last character to the first so the string is read again in its
        // original order: for "ab", 'b' is unread, then 'a', and the next read yields 'a'.
        for(int j = s.length() - 1; j >= 0; j--) {
            xmlReader.unread(s.charAt(j));
        }
    }

    public void unreadNode(Node n) throws IOException {
        // Restoring a node this way relies on its toString() giving back the characters it was
        // parsed from.
        unreadString(n.toString());
    }

    // return true if string is matched and read, otherwise it is not read
    public boolean matchString(String s) throws IOException {
        // Each character is consumed as it matches; on the first mismatch at index i,
        // matchCharacter has already pushed back the wrong character, and the inner loop returns
        // characters i-1 down to 0. Example: matching "<!--" against "<!x" reads '<' and '!',
        // fails on 'x', then unreads '!' and '<', leaving the stream unchanged.
        for(int i = 0; i < s.length(); i++ ) {
            if ( !matchCharacter(s.charAt(i)) ) {
                for( int j = i - 1; j >= 0; j-- ) {
                    unreadCharacter(s.charAt(j));
                }
                return false;
            }
        }
        return true;
    }

    public String readStringUntil(String untilString) throws IOException {
        StringBuilder builder = new StringBuilder();
        boolean matched = false;
        // Scans for the first character of the terminator, then tries to match the rest; the
        // terminator is consumed but left out of the result. End of input is not caught here, so
        // an unterminated construct surfaces as EOFException to the caller.
        char stopChar = untilString.charAt(0);
        String remainingStringToMatch = untilString.substring(1);
        do {
            char c = 0;
            while ( (c = xmlReader.readValidXmlCharacter()) != stopChar ) {
                builder.append(c);
            }
            if ( remainingStringToMatch.length() > 0 ) {
                if ( matchString(remainingStringToMatch) ) {
                    matched = true;
                } else {
                    // A false start: the stop character was consumed but the rest did not follow,
                    // so it is kept as content and scanning resumes. Example: with "-->" and input
                    // "a-b-->", the '-' after 'a' fails because 'b' follows, so the result is
                    // "a-b".
                    builder.append(c);
                }
            } else {
                matched = true;
            }
        } while ( ! matched );
        return builder.toString();
    }

    public ByteOrderMarkNode parseByteOrderMark() throws IOException {
        if ( matchCharacter(BYTE_ORDER_MARK) ) {
            return new ByteOrderMarkNode(String.valueOf(BYTE_ORDER_MARK));
        }
        return null;
    }
 
    public boolean readPiStart() throws IOException {
        return matchString(PI_START); 
    }

    public boolean readPiEnd() throws IOException {
        return matchString(PI_END); 
    }

    public SpaceNode parseSpaces() throws IOException {
        StringBuilder builder = new StringBuilder();
        int c = -1;
        while ( true ) {
            try{
                c = xmlReader.readValidXmlCharacter();
            } catch(EOFException ex) {
                break;
            }
            // These four characters are exactly the XML whitespace production S; the first other
            // character is pushed back for the next parser.
            if ( c == 0x20 || c == 0x9 || c == 0xD || c == 0xA ) {
                builder.append( (char) c );
            } else {
                unreadCharacter((char) c);
                break;
            }
        }
        SpaceNode spaceNode = null;
        // Returns null rather than an empty node, which callers use as the signal that no
        // whitespace was present.
        if ( builder.length() > 0 ) {
            spaceNode = new SpaceNode(builder.toString());
        }
        return spaceNode;
    }

    public NameNode parseName() throws IOException {
        char c;
        StringBuilder builder = new StringBuilder();
        try {
            c = xmlReader.readValidXmlCharacter();
            // A name must begin with a name-start character; otherwise nothing is consumed and
            // null tells the caller no name is here.
            if ( ! XMLStreamReader.isNameStartChar(c) ) {
                unreadCharacter(c);
                return null;
            }
            builder.append(c);

            while ( true ) {
                c = xmlReader.readValidXmlCharacter();
                if (XMLStreamReader.isNameChar(c) ) {
                    builder.append(c);
                } else {
                    break;
                }
            }
            // c is the first character that is not part of the name
            unreadCharacter(c);
            return new NameNode(builder.toString());
        } catch(EOFException ex) {
            // accept name at end of document
            if ( builder.length() > 0 ) {
                return new NameNode(builder.toString());
            }
            return null;
        }
    }

    public TextNode parseCharacterData() throws IOException {
        StringBuilder builder = new StringBuilder();
        try {
            char c = 0 ;
            // Text runs up to the next '<', which is pushed back so the caller can decide whether
            // it opens markup or an end tag; an empty run gives null.
            while ((c = xmlReader.readValidXmlCharacter()) != '<') {
                builder.append(c);
            }
            // c is '<'
            unreadCharacter(c);
        } catch(EOFException ex) {
            // accept character data at end of document
            if ( builder.length() > 0 ) {
                return new TextNode(builder.toString());
            }
            return null;
        }
        if ( builder.length() > 0 ) {
            return new TextNode(builder.toString());
        }
        return null;
    }

    public ProcessingInstructionNode parseProcessingInstruction() throws IOException, XMLParserException {
        if ( matchString(PI_START) ) {
            ProcessingInstructionNode piNode = new ProcessingInstructionNode();

            // Once "<?" is consumed, a target name is mandatory, so its absence is an error
            // instead of a backtrack.
            NameNode nameNode = parseName();
            if ( nameNode == null ) {
                throw new XMLParserException(this, "processing intruction target missing after <?");
            }
            piNode.appendInternalChild(nameNode);
            SpaceNode spaceNode = parseSpaces();
            if ( spaceNode != null ) {
                piNode.appendInternalChild(spaceNode);
            }
            // Everything after the target and its spacing, up to "?>", becomes one text child with
            // the closing delimiter dropped.
            piNode.appendInternalChild(new TextNode(readStringUntil(PI_END)));
            return piNode;
        }
        return null;
    }

    public CommentNode parseComment() throws IOException {
        CommentNode commentNode = null;
        if ( matchString(COMMENT_START) ) {
            // The comment text excludes both delimiters; a missing "-->" propagates EOFException
            // from readStringUntil.
            commentNode = new CommentNode(readStringUntil(COMMENT_END));
        }
        return commentNode;
    }

    public CDataSectionNode parseCDataSection() throws IOException {
        CDataSectionNode cdataSectionNode = null;
        if ( matchString(CDATA_START) ) {
            cdataSectionNode = new CDataSectionNode(readStringUntil(CDATA_END));
        }
        return cdataSectionNode;
    }

    public MiscNode parseMisc() throws IOException, XMLParserException {
        // Tries whitespace, then comment, then processing instruction, and returns null only when
        // none starts here, which is what ends the misc loops in parse().
        MiscNode miscNode = parseSpaces();
        if ( miscNode == null ) {
            miscNode = parseComment();
            if ( miscNode == null ) {
                miscNode = parseProcessingInstruction();
            }
        }
        return miscNode;
    }

    public AttributeValueNode parseAttributeValue() throws IOException {
        // This first read is outside the try below, so end of input before the opening quote
        // propagates as EOFException.
        char quoteChar = xmlReader.readValidXmlCharacter();
        if ( quoteChar != '\'' && quoteChar != '"' ) {
            unreadCharacter(quoteChar);
            return null;
        }
        char c;
        StringBuilder attrValueBuilder = new StringBuilder();
        try {
            while((c = xmlReader.readValidXmlCharacter()) != quoteChar) {
                // A '<' rejects the value and rewinds the stream to before the opening quote: '<'
                // is unread first, then the collected value, then the quote, the reverse of the
                // order they were read.
                if ( c == '<' ) {
                    System.out.println("forbidden '<' character in attribute value");
                    unreadCharacter(c);
                    unreadString(attrValueBuilder.toString());
                    unreadCharacter(quoteChar);
                    return null;
                }
                attrValueBuilder.append(c);
            }
        } catch(EOFException ex) {
            // An unclosed quote likewise rewinds to before the opening quote and yields null.
            unreadString(attrValueBuilder.toString());
            unreadCharacter(quoteChar);
            return null;
        }
        // Records which quote opened the value; the value text itself excludes both quotes.
        AttributeValueNode.QuoteStyle s = ( quoteChar == '\'' ) ? AttributeValueNode.QuoteStyle.SIMPLE_QUOTE : AttributeValueNode.QuoteStyle.DBL_QUOTE;
        return new AttributeValueNode(s, attrValueBuilder.toString());
    }

    public AttributeEqualNode parseAttributeEqual() throws IOException {
        StringBuilder builder = new StringBuilder();
        // The node's raw text keeps the spacing around '=', so " = " is stored as is; if no '='
        // follows, the leading spaces are pushed back and null is returned.
        SpaceNode preEqSpace = parseSpaces();
        if ( preEqSpace != null ) {
            builder.append(preEqSpace.getRawData());
        }
        if ( ! matchCharacter('=') ) {
            if ( preEqSpace != null ) {
                unreadNode(preEqSpace);
            }
            return null;
        }
        builder.append('=');
        SpaceNode postEqSpace = parseSpaces();
        if ( postEqSpace != null ) {
            builder.append(postEqSpace.getRawData());
        }
        return new AttributeEqualNode(builder.toString());
    }

    public AttributeNode parseAttribute() throws IOException {
        // Leading whitespace is required and becomes the attribute's first child, so an attribute
        // written directly after a name is not recognised.
        SpaceNode spaceNode = parseSpaces();
        if ( spaceNode == null ) {
            return null;
        }
        NameNode nameNode = parseName();
        if ( nameNode == null ) {
            unreadNode(spaceNode);
            return null;
        }
        AttributeEqualNode equalNode = parseAttributeEqual();
        if ( equalNode == null ) {
            // Each failure unreads the parsed pieces in reverse order so the stream returns to
            // where it was. Example: for "<a b>", the space and "b" are read, no '=' follows, so
            // "b" and then " " are pushed back and parseElement sees the space again.
            unreadNode(nameNode);
            unreadNode(spaceNode);
            return null;
        }
        AttributeValueNode valueNode = parseAttributeValue();
        if ( valueNode == null ) {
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

    // [24] XMLDecl ::=  '<?xml' VersionInfo EncodingDecl? SDDecl? S? '?>'
    public XmlDeclNode parseXmlDecl() throws IOException, XMLParserException {
        XmlDeclNode xmlDeclNode = null;
        if ( matchString(XML_DECL_START) ) {
            xmlDeclNode = new XmlDeclNode();

            AttributeNode versionAttribute = parseAttribute();
            // Version must be the first attribute; getNodeName is compared with exact lowercase
            // names, so both order and spelling matter.
            if ( versionAttribute == null || ! "version".equals(versionAttribute.getNodeName())) {
                throw new XMLParserException(this, "missing version attribute in xml declaration");
            }
            xmlDeclNode.appendInternalChild(versionAttribute);

            // Encoding and standalone are optional but must come in that order. Example: with
            // version, standalone, then encoding, standalone is accepted, no further attribute is
            // read, and the parse fails at the "?>" check because "encoding" is found there
            // instead.
            AttributeNode nextAttribute = parseAttribute();
            if ( nextAttribute != null && "encoding".equals(nextAttribute.getNodeName())) {
                xmlDeclNode.appendInternalChild(nextAttribute);
                nextAttribute = parseAttribute();
            }

            if ( nextAttribute != null && "standalone".equals(nextAttribute.getNodeName())) {
                xmlDeclNode.appendInternalChild(nextAttribute);
                nextAttribute = null;
            }
            // An attribute left over at this point is neither encoding nor standalone in its
            // allowed position.
            if ( nextAttribute != null )  {
                throw new XMLParserException(this, "unexpected attribute '" + nextAttribute.getNodeName() + "' in xml declaration");
            }
            
            SpaceNode spaceNode = parseSpaces();
            if ( spaceNode != null ) {
                xmlDeclNode.appendInternalChild(spaceNode);
            }
            if ( ! matchString(PI_END) ) {
                throw new XMLParserException(this, "missing " + PI_END + " to close xml declaration");
            }
        }
        return xmlDeclNode;
    }

    // [28] doctypedecl ::= '<!DOCTYPE' S Name (S ExternalID)? S? ('[' intSubset ']' S?)? '>'
    public DoctypeNode parseDoctypeNode() throws IOException, XMLParserException {
        DoctypeNode doctypeNode = null;
        if ( matchString(DOCTYPE_START) ) {
            doctypeNode = new DoctypeNode();
            SpaceNode spaceNode = parseSpaces();
            // Whitespace after "<!DOCTYPE" is mandatory, as in the grammar above.
            if ( spaceNode == null ) {
                throw new XMLParserException(this, "space(s) required after " + DOCTYPE_START);
            }
            doctypeNode.appendInternalChild(spaceNode);

            NameNode nameNode = parseName();
            if ( nameNode == null ) {
                throw new XMLParserException(this, "missing name in DOCTYPE declaration");
            }
            doctypeNode.appendInternalChild(nameNode);

            // we could use parseCharacterData() but it stops at '<' character not '>'; an internal
            // subset's declarations end with '>' too, so the DOCTYPE ends after its ']'
            String rest = readStringUntil(GT);
            // readStringUntil drops each '>', so it is put back while an opened '[' has no ']'
            // after it yet. Example: for "<!DOCTYPE a [<!ELEMENT a ANY>]>", the first read after
            // the name gives " [<!ELEMENT a ANY", the loop adds ">]", and the last '>' ends the
            // declaration.
            while ( rest.indexOf('[') >= 0 && rest.indexOf(']', rest.indexOf('[')) < 0 ) {
                rest += GT + readStringUntil(GT);
            }
            doctypeNode.appendInternalChild(new TextNode(rest));
        }
        return doctypeNode;
    }


    public ElementNode parseElement() throws IOException, XMLParserException {
        
        ElementNode elementNode = null;
        // step 1 : check for '<'
        if ( matchString(LT) ) {
            // Having consumed '<', this method is committed: a '<' followed by '/', '!' or '?'
            // fails at the name check below, which is why the child loop tries the end tag, CDATA,
            // comment and PI first.
            elementNode = new ElementNode();

            // step 2 : check for Name
            NameNode nameNode = parseName();
            if ( nameNode == null ) {
                throw new XMLParserException(this, "missing name in element");
            }
            elementNode.appendInternalChild(nameNode);

            // step 3 : check for attribute
            AttributeNode attributeNode = parseAttribute();
            // Attributes are taken until parseAttribute returns null, which leaves any trailing
            // whitespace unread for step 4.
            while ( attributeNode != null ) {
                elementNode.appendInternalChild(attributeNode);
                attributeNode = parseAttribute();
            }

            // step 4 : check for spaces
            SpaceNode spaceNode = parseSpaces();
            if ( spaceNode != null ) {
                elementNode.appendInternalChild(spaceNode);
            }

            // Runs once the start tag's attributes and spacing are attached and before any child
            // is parsed.
            elementNode.initPrefixLookups();

            // step 5 : check for '/>' or '>'
            if ( matchString(SLGT) ) {
                // A self-closing element returns here, with no text, children or end tag.
                return elementNode;
            } else if ( matchString(GT) ) {
                // NO OP (just to check and don't accept '</' string
            } else {
                throw new XMLParserException(this, "Missing '/>' or '>' for start tag of element '" + nameNode.getRawData() + "'");
            }

            // step 6 : check for CharacterData
            TextNode characterData = parseCharacterData();
            if ( characterData != null ) {
                elementNode.appendInternalChild(characterData);
            }

            Node child = null;

            // step 6.1 : check for CDataSection, Comment, PI or child element
            do {
                // Consumes "</" when present. child may still hold the previous node then, so the
                // loop makes one more pass: every parser below needs '<' next and finds the
                // end-tag name instead, so all return null and the loop ends with the name unread.
                // At end of input they also all return null, and step 8 reports the missing name.
                if ( matchString(LTSL) ) {
                    // NO OP because we respect 'do-while' structure so that matchString can't be done twice
                } else {
                    child = parseCDataSection();
                    if ( child == null ) {
                        child = parseComment();
                        if ( child == null ) {
                            child = parseProcessingInstruction();
                            if ( child == null ) {
                                if ( child == null ) {
                                    // Recursion handles nested elements; each call consumes the
                                    // child's whole subtree, its end tag included.
                                    child = parseElement();
                                }
                            }
                        }
                    }
                    if ( child != null ) {
                        // Markup children go through appendChild, while text runs and tag parts
                        // use appendInternalChild.
                        elementNode.appendChild(child);
                        // step 6.2 : check for CharacterData after CDataSection, Comment, PI or child element
                        characterData = parseCharacterData();
                        if ( characterData != null ) {
                            elementNode.appendInternalChild(characterData);
                        }
                    }
                }
            } while ( child != null );


            // step 7 : end tag, '</' has already been read
            EndElementNode endElementNode = new EndElementNode();

            // step 8 : check for Name
            nameNode = parseName();
            if ( nameNode == null ) {
                throw new XMLParserException(this, "missing name in close tag of element '" + elementNode.getNodeName() + "'");
            }
            endElementNode.appendInternalChild(nameNode);

            // step 9 : check for spaces
            spaceNode = parseSpaces();
            if ( spaceNode != null ) {
                endElementNode.appendInternalChild(spaceNode);
            }

            if ( matchString(GT) ) {
            } else  {
                throw new XMLParserException(this, "'>' expected");
            }

            elementNode.appendInternalChild(endElementNode);

            // Called after the end tag is attached, so the complete child list is in place.
            elementNode.initNodeLinks(elementNode.getChildNodes());                
            
        }
        return elementNode;
    }

    // Finally read the document
    public Document parse() throws IOException, XMLParserException {
        // The DocumentNode built here is what the caller receives as an org.w3c.dom.Document.
        DocumentNode docNode = new DocumentNode();

        // Byte order mark and XML declaration are each tried once and only at the start, before
        // any whitespace is consumed.
        ByteOrderMarkNode bomNode = parseByteOrderMark();
        if ( bomNode != null ) {
            docNode.appendInternalChild(bomNode);
        }

        XmlDeclNode xmlDeclNode = parseXmlDecl();
        if ( xmlDeclNode != null ) {
            docNode.appendInternalChild(xmlDeclNode);
        }

        MiscNode miscNode = null;
        // Collects whitespace, comments and PIs until parseMisc returns null.
        while ( ( miscNode = parseMisc() ) != null ) {
            docNode.appendInternalChild((Node) miscNode);
        }

        DoctypeNode doctypeNode = parseDoctypeNode();
        if ( doctypeNode != null ) {
            docNode.appendInternalChild(doctypeNode);
            // Misc items after the DOCTYPE are collected here only when one was present; otherwise
            // the loop above already took them.
            while ( ( miscNode = parseMisc() ) != null ) {
                docNode.appendInternalChild((Node) miscNode);
            }
        }

        // Null here means the next character is not '<', which includes end of input.
        ElementNode rootElement = parseElement();
        if ( rootElement == null ) {
            throw new XMLParserException(this, "Missing root element");
        } else {
            docNode.appendInternalChild(rootElement);
        }

        // Trailing misc is read until parseMisc returns null; whatever remains on the stream after
        // that is not examined.
        while ( ( miscNode = parseMisc() ) != null ) {
            docNode.appendInternalChild((Node) miscNode);
        }

        // Node links are set up last, once all top-level children are attached.
        docNode.initNodeLinks(docNode.getChildNodes());

        return docNode;
    }

}
