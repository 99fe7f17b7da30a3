package org.fennetra.addonmanager.xml.dom.parser;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;

import junit.framework.TestCase;

public class XMLStreamReaderTest extends TestCase {
	public void testLineAndColumnCounters() throws IOException {
		XMLStreamReader r = new XMLStreamReader(new StringReader("a\r\nb\r\nc"));
		
		assertEquals(0, r.getCurrentOffset());
		assertEquals(1, r.getCurrentLine());
		assertEquals(1, r.getCurrentColumn());
		
		r.read();
		assertEquals(1, r.getCurrentOffset());
		assertEquals(1, r.getCurrentLine());
		assertEquals(2, r.getCurrentColumn());
		
		r.read();
		assertEquals(2, r.getCurrentOffset());
		assertEquals(1, r.getCurrentLine());
		assertEquals(2, r.getCurrentColumn());
		
		r.read();
		assertEquals(3, r.getCurrentOffset());
		assertEquals(2, r.getCurrentLine());
		assertEquals(1, r.getCurrentColumn());
		
		r.read();
		assertEquals(4, r.getCurrentOffset());
		assertEquals(2, r.getCurrentLine());
		assertEquals(2, r.getCurrentColumn());
		
		r.read();
		assertEquals(5, r.getCurrentOffset());
		assertEquals(2, r.getCurrentLine());
		assertEquals(2, r.getCurrentColumn());
		
		r.read();
		assertEquals(6, r.getCurrentOffset());
		assertEquals(3, r.getCurrentLine());
		assertEquals(1, r.getCurrentColumn());
		
		r.read();
		assertEquals(7, r.getCurrentOffset());
		assertEquals(3, r.getCurrentLine());
		assertEquals(2, r.getCurrentColumn());
		
		r.unread('c');
		assertEquals(6, r.getCurrentOffset());
		assertEquals(3, r.getCurrentLine());
		assertEquals(1, r.getCurrentColumn());
		
		r.unread('\n');
		assertEquals(5, r.getCurrentOffset());
		assertEquals(2, r.getCurrentLine());
		assertEquals(2, r.getCurrentColumn());
		
		r.unread('\r');
		assertEquals(4, r.getCurrentOffset());
		assertEquals(2, r.getCurrentLine());
		assertEquals(2, r.getCurrentColumn());
		
		r.unread('b');
		assertEquals(3, r.getCurrentOffset());
		assertEquals(2, r.getCurrentLine());
		assertEquals(1, r.getCurrentColumn());
		
		r.unread('\n');
		assertEquals(2, r.getCurrentOffset());
		assertEquals(1, r.getCurrentLine());
		assertEquals(2, r.getCurrentColumn());
		
		r.unread('\r');
		assertEquals(1, r.getCurrentOffset());
		assertEquals(1, r.getCurrentLine());
		assertEquals(2, r.getCurrentColumn());
		
		r.unread('a');
		assertEquals(0, r.getCurrentOffset());
		assertEquals(1, r.getCurrentLine());
		assertEquals(1, r.getCurrentColumn());
	}
	
	public void testReadSurrogatePair() throws Exception {
		// U+10000, a character XML allows, comes as a surrogate pair.
		XMLStreamReader r = new XMLStreamReader(new StringReader("\ud800\udc00"));
		assertEquals('\ud800', r.readValidXmlCharacter());
		assertEquals('\udc00', r.readValidXmlCharacter());
	}
	
	public void testReadValidXmlCharacter() throws Exception {
		XMLStreamReader r = new XMLStreamReader(new StringReader(""));
		try {
			r.readValidXmlCharacter();
			fail("Should throw a EOFException due to EOF");
		} catch (EOFException e) {
		}
		
		r = new XMLStreamReader(new StringReader("\u0000"));
		try {
			r.readValidXmlCharacter();
			fail("Should throw a runtimeException due to invalid char");
		} catch (RuntimeException ex) {
			assertEquals("Illegal character", ex.getMessage());
		}
		
		r = new XMLStreamReader(new StringReader("\ud801"));
		try {
			r.readValidXmlCharacter();
			fail("Should throw a runtimeException due to invalid char");
		} catch (RuntimeException ex) {
			assertEquals("Illegal character", ex.getMessage());
		}
		
		r = new XMLStreamReader(new StringReader("a"));
		assertEquals('a', r.readValidXmlCharacter());
		
		try {
			r.readValidXmlCharacter();
			fail("Should throw a EOFException due to EOF");
		} catch (EOFException e) {
		}
	}
}
