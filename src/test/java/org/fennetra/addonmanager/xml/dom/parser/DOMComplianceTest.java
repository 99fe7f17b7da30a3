/*
 * Checks XMLParser against the JDK DOM builder. It walks every .xml file below the working
 * directory, except a few excluded paths, parses each with both, and compares the two trees node
 * by node. Files on which XMLParser throws are printed and counted as failures but do not fail the
 * test. Only DOM mismatches, counted in mismatchCount, make the final assertion fail.
 */
package org.fennetra.addonmanager.xml.dom.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMComplianceTest extends TestCase
{
	/**
	 * Files whose DOM differs from the reference; each is also counted as a failed file.
	 */
	private static int mismatchCount;

	/**
	 * errorCount covers both kinds of failure, so the printed ratio can be nonzero while the test
	 * passes; 6 failures in 120 files print "0.05 (6/120)".
	 */
	public void testAgainstAllOfbizXml() throws Exception
	{
		String testDir = System.getProperty("user.dir");
		// Static, so it is reset before each walk.
		mismatchCount = 0;
		Map<File, Boolean> results = testAllXmls(new File(testDir));
		int errorCount = 0;
		for (Map.Entry<File, Boolean> result : results.entrySet())
		{
			if (result.getValue() == false)
			{
				errorCount ++;
				System.out.println(result.getKey());
			}
		}
		System.out.printf("%.2f (%d/%d)%n", (double) errorCount/ (double) results.size(), errorCount, results.size());
		assertEquals("files whose DOM differs from the reference", 0, mismatchCount);
	}
	
	/**
	 * Recurses into subdirectories and merges their results. The results are kept in a HashMap, so
	 * failures print in no fixed order.
	 */
	private static Map<File,Boolean> testAllXmls(File d) throws Exception
	{
		Map<File,Boolean> results = new HashMap<>();
		for (File f : d.listFiles())
		{
			if (f.isDirectory())
			{
				results.putAll(testAllXmls(f));
			}
			else if (f.isFile() && f.getName().endsWith(".xml") && 
					!f.getAbsolutePath().contains("appserver/templates") &&
					!f.getAbsolutePath().contains("ordermgr/LookupScreens.xml") &&
					!f.getAbsolutePath().contains("ordermgr/Menus.xml"))
			{
				results.put(f, parseAndCheckDOMCompliance(f, false));
			}
		}
		return results;
	}
	
	/**
	 * With fail set to true, the first parse error or mismatch is rethrown; otherwise it is
	 * printed and the file is recorded as failed. The reference parse sits outside the try, so a
	 * file the JDK parser rejects aborts the whole walk.
	 */
	protected static boolean parseAndCheckDOMCompliance(File f, boolean fail) throws Exception
	{
		System.out.printf("Parsing & Testing %s%n", f);
		String xml = loadXmlInMemory(f);
		Document referenceDocument = null;
		Document testDocument = null;
		long st = System.currentTimeMillis();
		{
			referenceDocument = loadFromDomFromDefaultImpl(xml);
			System.out.printf("reference load time : %d%n", System.currentTimeMillis() - st);
		}
		boolean success = false;
		try
		{
			st = System.currentTimeMillis();
			XMLParser p = new XMLParser(new StringReader(xml));
			testDocument = p.parse();
			System.out.printf("test load time : %d%n", System.currentTimeMillis() - st);
			compareDOMNode(referenceDocument, testDocument);
			success = true;
		}
		catch (Exception ex)
		{
			if (fail)
				throw ex;
			else
				ex.printStackTrace();
		}
		catch (AssertionError ex)
		{
			// A mismatch is an Error, not an Exception: counted here, it fails the test once the
			// walk is summarised.
			if (fail)
				throw ex;
			ex.printStackTrace();
			mismatchCount++;
		}
		return success;
	}
	
	public static String loadXmlInMemory(File f) throws Exception
	{
		StringBuilder builder = new StringBuilder(); 
		// Every file is decoded as UTF-8 whatever its declaration says, and both parsers receive
		// the same string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		char[] buffer = new char[4096];
		int r = -1;
		try
		{
			while( (r = reader.read(buffer)) != -1)
			{
				builder.append(buffer, 0, r);
			}
		}
		finally
		{
			reader.close();
		}
		return builder.toString();
	}
	
	/**
	 * Namespace awareness makes getLocalName and getPrefix comparable, and the non-coalescing
	 * setting keeps CDATA sections as separate nodes. External entities resolve to empty input, so
	 * nothing is fetched from disk or the network.
	 */
	public static Document loadFromDomFromDefaultImpl(String xml) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
        f.setCoalescing(false);
        f.setValidating(false);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setEntityResolver(new EntityResolver()
		{
			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
			{
				return new InputSource(new StringReader(""));
			}
		});
		return b.parse(new InputSource(new StringReader(xml)));
	}
	
	/**
	 * Pairs are compared up to the shorter length. Extra nodes are printed by type, "-" for those
	 * only in the reference and "+" for those only in the tested tree, before the length assertion
	 * fails.
	 */
	public static void compareNodeList(NodeList refList, NodeList list)
	{
		int max = Math.max(refList.getLength(), list.getLength());
		for (int i = 0; i < max; ++i)
		{
			if (i < refList.getLength() && i < list.getLength())
				compareDOMNode(refList.item(i), list.item(i));
			if (i >= list.getLength())
				System.out.println("- " + refList.item(i).getNodeType());
			if (i >= refList.getLength())
				System.out.println("+ " + list.item(i).getNodeType());
		}
		assertEquals(refList.getLength(), list.getLength());
	}
	
	/**
	 * Attributes are looked up by name rather than by position, since a NamedNodeMap has no fixed
	 * order. The count check then catches attributes present only in the tested tree.
	 */
	public static void compareNodeMap(NamedNodeMap refMap, NamedNodeMap map)
	{
		for (int i = 0; i < refMap.getLength(); ++i)
		{
			Node refNode = refMap.item(i);
			Node node = map.getNamedItem(refNode.getNodeName());
			compareDOMNode(refNode, node);
		}
		assertEquals(refMap.getLength(), map.getLength());
	}
	
	/**
	 * Compares the node's own properties, then its attributes, then its children recursively. For
	 * the document node it also compares the version, encoding and standalone values from the XML
	 * declaration.
	 */
	public static void compareDOMNode(Node refNode, Node node)
	{
		assertEquals(refNode.getNodeType(), node.getNodeType());
		assertEquals(refNode.getNodeName(), node.getNodeName());
		assertEquals(refNode.getNodeValue(), node.getNodeValue());
		assertEquals(refNode.hasAttributes(), node.hasAttributes());
		assertEquals(refNode.hasChildNodes(), node.hasChildNodes());
		assertEquals(refNode.getLocalName(), node.getLocalName());
		assertEquals(refNode.getPrefix(), node.getPrefix());
		if (refNode.hasAttributes())
			compareNodeMap(refNode.getAttributes(), node.getAttributes());
		compareNodeList(refNode.getChildNodes(), node.getChildNodes());
		switch (refNode.getNodeType())
		{
		case Node.DOCUMENT_NODE:
			assertEquals(((Document)refNode).getXmlVersion(), ((Document)node).getXmlVersion());
			assertEquals(((Document)refNode).getXmlEncoding(), ((Document)node).getXmlEncoding());
			assertEquals(((Document)refNode).getXmlStandalone(), ((Document)node).getXmlStandalone());
			break;
		default:
			break;
		}
	}
}
