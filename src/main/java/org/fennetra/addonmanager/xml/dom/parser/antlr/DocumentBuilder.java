/*
 * Offers the standard JAXP DocumentBuilder on top of the generated XMLLexer and XMLParser. parse
 * picks a character source from the InputSource and lexes it. It then parses with an Adaptor, so
 * the parser builds its tree from the project's DOM node classes. Recognition errors are rethrown
 * as SAXException. The builder reports itself as neither namespace-aware nor validating, and it
 * rejects entity resolvers, error handlers and DOM implementation access.
 */
package org.fennetra.addonmanager.xml.dom.parser.antlr;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;
import org.fennetra.addonmanager.xml.dom.DocumentNode;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentBuilder extends javax.xml.parsers.DocumentBuilder {
	@Override
	public DOMImplementation getDOMImplementation() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}
	
	@Override
	public boolean isNamespaceAware() {
		return false;
	}
	
	@Override
	public boolean isValidating() {
		return false;
	}
	
	@Override
	public Document newDocument() {
		// Returns an empty DocumentNode that has no link to any parse.
		return new DocumentNode();
	}
	
	@Override
	public Document parse(final InputSource source) throws SAXException, IOException {
		CharStream stream = null;
		InputStream in = source.getByteStream();
		Reader reader = source.getCharacterStream();
		// Bytes are decoded with the source's encoding, UTF-8 (the XML default) when it has none.
		String encoding = source.getEncoding() != null ? source.getEncoding() : "UTF-8";
		// The sources are tried in a fixed order: byte stream first, then character stream, then
		// system id. The encoding applies only to the byte paths, because a Reader already
		// supplies characters. A byte stream supplied by the caller is not closed here.
		if (in != null) {
			stream = new ANTLRInputStream(in, encoding);
		} else if (reader != null) {
			stream = new ANTLRReaderStream(reader);
		} else if (source.getSystemId() != null) {
			// A file or URI comes as a system id only: read from there, then closed.
			in = new URL(source.getSystemId()).openStream();
			// The ANTLR stream copies the whole input into memory when it is built, so the
			// connection can be closed before lexing begins.
			try {
				stream = new ANTLRInputStream(in, encoding);
			} finally {
				in.close();
			}
		}
		Lexer lexer = new XMLLexer(stream);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		XMLParser parser = new XMLParser(tokens);
		// The adaptor must be set before documentNode() runs. The cast that follows expects that
		// rule's tree to be a Document, such as the DocumentNode the adaptor builds for DOCUMENT.
		parser.setTreeAdaptor(new Adaptor());
		try {
			return (Document)parser.documentNode().getTree();
		} catch (RecognitionException ex) {
			throw new SAXException(ex);
		}
	}
	
	@Override
	public void setEntityResolver(final EntityResolver entityResolver) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}
	
	@Override
	public void setErrorHandler(final ErrorHandler errorHandler) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}
}
