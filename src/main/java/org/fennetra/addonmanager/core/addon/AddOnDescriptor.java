/*
 * Holds add-on.xml as a DOM document and keeps references to its key child elements, so the
 * getters and setVersion work on the live tree. One constructor parses an existing descriptor; the
 * other builds a template with a default group, placeholder texts, a changelog, a license and a
 * developers section. Edits made by setVersion and setDescription reach a file only through save.
 * createDefaultIvyFile derives a separate ivy module document from the same artifactId, groupId
 * and version.
 */
package org.fennetra.addonmanager.core.addon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.util.UtilXml;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddOnDescriptor {

    /**
     * Indent unit for multi-line text such as the description. It is repeated once per nesting
     * level.
     */
    private final String INDENTATION = "  ";

    /** XML Document Object of the add-on.xml */
    private Document doc;

    /** XML Root Element of the add-on.xml */
    private Element addOnElement;
 
    private Element groupElement;
    
    /**
     * Set only by the template constructor. A parsed descriptor leaves this field, changelog,
     * license and developers null.
     */
    private Element ofbizVersionElement;
    
    private Element artifactIdElement;
    
    private Element nameElement;
    
    private Element versionElement;
    
    private Element changelog;
    
    private Element license;
    
    private Element developers;
    
    /**
     * Any parsing failure is wrapped in AddOnManagerException with its cause kept.
     */
    public AddOnDescriptor(InputStream in) {
    	try {
	         // parse the add-on.xml file
    		doc = UtilXml.readXmlDocument(in, true, null);
	        addOnElement = doc.getDocumentElement();
	        
	        // Only direct children of the root are scanned; with repeats, the last one wins.
	        NodeList list = addOnElement.getChildNodes();
	        for(int i = 0; i < list.getLength(); i++){
	        	// The casts hold because only element nodes carry these names; text and comment
	        	// nodes report names such as "#text".
	        	if( "groupId".equals(list.item(i).getNodeName())){
	        		groupElement = (Element) list.item(i);
	        	}
	        	if( "artifactId".equals(list.item(i).getNodeName())){
	        		artifactIdElement = (Element) list.item(i);
	        	}
	        	if( "name".equals(list.item(i).getNodeName())){
	        		nameElement = (Element) list.item(i);
	        	}
	        	if( "version".equals(list.item(i).getNodeName())){
	        		versionElement = (Element) list.item(i);
	        	}
	        }
    	}
    	catch( Exception ex){
    		throw new AddOnManagerException("An unexpected exception occured while reading add-on descriptor", ex);
    	}
    }
    
    /**
     * generate a brand new AddOnDescriptor
     * 
     * @param name artifact id of the add-on
     */
    public AddOnDescriptor( String name){
        // The name argument becomes the artifactId. The name element gets placeholder text
        // instead.
        doc = UtilXml.makeEmptyXmlDocument("add-on");
        addOnElement = doc.getDocumentElement();
        
        // The schema namespaces and schema location are set as plain attributes on the root.
        addOnElement.setAttribute("xmlns:xsd", "http://www.w3.org/2000/10/XMLSchema");
        addOnElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        addOnElement.setAttribute("xsi:noNamespaceSchemaLocation", "http://addons.fennetra.org/dtd/add-on.xsd");

        // start to add the elements         
        groupElement = doc.createElement("groupId");
        groupElement.setTextContent("org.ofbiz-extra");
        doc.getDocumentElement().appendChild(groupElement);
        
        artifactIdElement = doc.createElement("artifactId");
        artifactIdElement.setTextContent(name);
        doc.getDocumentElement().appendChild(artifactIdElement);
        
        nameElement = doc.createElement("name");
        nameElement.setTextContent("add a short description here");
        doc.getDocumentElement().appendChild(nameElement);
     
        // Created empty, so getVersion returns "" until setVersion fills it in.
        versionElement = doc.createElement("version");
        doc.getDocumentElement().appendChild(versionElement);

        ofbizVersionElement = doc.createElement("ofbiz-version");
        ofbizVersionElement.setTextContent("xxxxxx");
        doc.getDocumentElement().appendChild(ofbizVersionElement);
       
        changelog = doc.createElement("changelog");
        doc.getDocumentElement().appendChild(changelog);
        
        Element changeitem = doc.createElement("changeitem");
        // The first changelog entry starts with empty date and version attributes.
        changeitem.setAttribute("date", "");
        changeitem.setAttribute("version", "");
        changeitem.setTextContent("first realse");
        changelog.appendChild(changeitem);
             
        license = doc.createElement("license");
        
        Element nameNode = doc.createElement("name");
        nameNode.setTextContent("Apache 2");
        license.appendChild(nameNode);
        
        Element urlNode = doc.createElement("url");
        urlNode.setTextContent("http://www.apache.org/licenses/LICENSE-2.0.txt");
        license.appendChild(urlNode);
        
        Element cr = doc.createElement("copyright");
        cr.setTextContent("fennetra.org");
        license.appendChild(cr);
        
        // Appended last, so the root's children come in the order groupId, artifactId, name,
        // version, ofbiz-version, changelog, license, developers.
        doc.getDocumentElement().appendChild(license);

        developers = doc.createElement("developers");
        
        Element developer = doc.createElement("developer");
       
        Element developerName = doc.createElement("name");
        developerName.setTextContent("your name here");
        developer.appendChild(developerName);
            
        Element roles = doc.createElement("roles");
        Element role = doc.createElement("role");
        role.setTextContent("developer");
        roles.appendChild(role);
        developer.appendChild(roles);
        
        developers.appendChild(developer);
          
        doc.getDocumentElement().appendChild(developers);       
    }
    
    public String getGroupId(){
    	// A missing groupId gives "" rather than null, and the ivy info element then carries an
    	// empty organisation.
    	return (groupElement == null ? "" : groupElement.getTextContent());
    }
  
    /**
     * Get add-on id
     * @return the artifact id
     */
    public String getArtifactId(){
    	// Unlike name and groupId there is no fallback, so artifactId has to be present as a
    	// direct child of the root.
    	return(artifactIdElement.getTextContent());
    }
    
    /**
     * Get add-on name
     * 
     * @return the add-on name, or an empty value if not defined
     */
    public String getName(){
    	return (nameElement == null ? "" : nameElement.getTextContent());
    }
     
    /**
     * Get add-on version
     * 
     * @return version or null if not defined
     */
    public String getVersion(){

    	// Returning null tells a missing element apart from an empty one, which returns "".
    	if( versionElement == null)
            return null;

    	return versionElement.getTextContent();
    }
    
    public void setVersion(String version) {

        // A missing version element is appended at the end of the root, after all existing
        // children.
        if( versionElement == null){
        	versionElement = doc.createElement("version");
        	doc.getDocumentElement().appendChild(versionElement);
        }
        versionElement.setTextContent(version);
    }
    
    
    /**
     * Get add-on description
     * 
     * @return description, or null if not defined
     */
    public String getDescription() {
        // Reads the first description element anywhere below the root, with the indentation that
        // setDescription adds removed.
        return getMultiLineTextElement(addOnElement, "description");
    }
    
    public void setDescription(String description) {
        // A null value removes the description; any other text is written with indentation for its
        // nesting depth.
        setMultiLineTextElement(addOnElement, "description", description, INDENTATION );
    }
    
    /**
     * Writes the whole document, including any edits made by setVersion or setDescription.
     */
    public void save(OutputStream out) throws IOException {
    	UtilXml.writeXmlDocument(out, doc);
    }
    
    private String getMultiLineTextElement(Element parentElement, String elementName){
        String text = null;
        
        // getElementsByTagName searches all descendants, so the first element with this name in
        // document order is used, even when it is nested deeper.
        NodeList elements = parentElement.getElementsByTagName(elementName);
        if( elements.getLength() > 0){
        	Element element = (Element) elements.item(0);
        	// Trace: "\n    a\n    b\n  " loses its leading newline and indent to give "a\n    b\n
        	// ". Indents after newlines then collapse, giving "a\nb\n". Finally the trailing
        	// newline is dropped, giving "a\nb". Runs of blank lines also collapse, because \s
        	// matches newlines.
        	text = element.getTextContent()
        					.replaceAll("^\\s*\n\\s*", "")
        					.replaceAll("\n\\s+", "\n")
        					.replaceAll("\n\\s*$", "");
        }  
        
        return text;
    }
    
    private Element setMultiLineTextElement(Element parentElement, String elementName, String text, String indentation){
        
    	NodeList elements = parentElement.getElementsByTagName(elementName);
        Element element = null;

        // Only the first matching element is removed, and the method then returns null.
        if( text == null){
            
            if( elements.getLength() > 0){
                // remove the element
            	element = (Element) elements.item(0);
            	element.getParentNode().removeChild(element);
            	
            	element = null;
            }
        }
        else {
           
            if( elements.getLength() <= 0){
                // create element
            	element = doc.createElement(elementName);
            	parentElement.appendChild(element);
            }
            
            // the node list is live, so it also holds a newly created element
            element = (Element) elements.item(0);
            
            // The level starts at 1 and grows by one for each ancestor between the parent and the
            // root. A description directly under the root therefore gets level 1.
            int identationLevel = 1;
            while( parentElement != null && parentElement != doc.getDocumentElement()){
            	parentElement = (Element) parentElement.getParentNode();
            	identationLevel++;
            }
            
            String[] lines = text.split("\n");
            
            // Single-line text is stored unchanged. With level 1 and a two-space unit, "a\nb"
            // becomes "\n  a\n  b\n", with no indent before the closing tag.
            if( lines.length > 1){
            	StringBuilder builder = new StringBuilder("\n");
            	for(String line: lines){
            		for(int i=0 ; i<identationLevel; i++){
            			builder.append(indentation);
            		}
            		builder.append(line).append("\n");
            	}
            	for(int i=0 ; i< identationLevel-1 ; i++){
            		builder.append(indentation);
            	}
            	
            	text = builder.toString();
            }
           
            // setTextContent replaces all of the element's children with a single text node.
            element.setTextContent(text);
        }
        
        return element;
    }

    
	/**
	 * Builds a separate ivy document from this descriptor's artifactId, groupId and version.
	 */
	public void createDefaultIvyFile(OutputStream out) throws IOException {
		
		Element ivyElement;
		
		// This local document hides the field, so building the ivy file leaves add-on.xml
		// untouched.
		Document doc = UtilXml.makeEmptyXmlDocument("ivy-module");
		
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("   Licensed to the Apache Software Foundation (ASF) under one\n");
		sb.append("   or more contributor license agreements.  See the NOTICE file\n");
		sb.append("   distributed with this work for additional information\n");
		sb.append("   regarding copyright ownership.  The ASF licenses this file\n");
		sb.append("   to you under the Apache License, Version 2.0 (the\n");
		sb.append("   \"License\"); you may not use this file except in compliance\n");
		sb.append("   with the License.  You may obtain a copy of the License at\n");
		sb.append("\n");
		sb.append("     http://www.apache.org/licenses/LICENSE-2.0\n");
		sb.append("\n");
		sb.append("   Unless required by applicable law or agreed to in writing,\n");
		sb.append("   software distributed under the License is distributed on an\n");
		sb.append("   \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY\n");
		sb.append("   KIND, either express or implied.  See the License for the\n");
		sb.append("   specific language governing permissions and limitations\n");
		sb.append("   under the License.    \n");
		
		Comment comment = doc.createComment(sb.toString());
				
		ivyElement = doc.getDocumentElement();
		// The license comment is placed at document level, before the root element.
		ivyElement.getParentNode().insertBefore(comment, ivyElement);
		ivyElement.setAttribute("version", "2.0");
		    
		Element infoElement = doc.createElement("info");
		infoElement.setAttribute("module", getArtifactId());
		infoElement.setAttribute("organisation", getGroupId());
		// The revision is taken from getVersion. newAddOnFromScratch sets the version first, so
		// this is "SNAPSHOT" there.
		infoElement.setAttribute("revision", getVersion());
		ivyElement.appendChild(infoElement);
		
		Element dependencies = doc.createElement("dependencies");
		// The sample dependency is only a comment, so the module starts with no dependencies.
		Comment c2 = doc.createComment("<dependency name=\"addon-artifactId\" rev=\"0.0.0.0\" org=\"org.ofbiz-extra\" transitive=\"true\" />");
		dependencies.appendChild(c2);
		
		ivyElement.appendChild(dependencies);
		
		UtilXml.writeXmlDocument(out, doc);
		    
	}
}
