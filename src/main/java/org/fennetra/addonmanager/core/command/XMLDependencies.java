package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fennetra.addonmanager.core.AddOnManagerException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads dependency names and the revision from ivy XML files, and picks the newest ivy file in a
 * directory.
 */
public class XMLDependencies {
    
	private String path;
	
	public XMLDependencies(){
		path = "";
	}
	
    public XMLDependencies(String path) {
        super();
        setPath(path);
    }
    
	public String getPath() {
		return path;
	}

	/**
	 * Any non-empty path is stored with a trailing slash: "lib" becomes "lib/", "lib/" is kept as
	 * is, and "" stays empty. The path must not be null.
	 */
	public void setPath(String path) {
		if(path.length()>0&&path.charAt(path.length()-1)!='/')
			path += "/";
		this.path = path;
	}

	/**
     * Give a list of dependencies from the ivy file given in parameter (the file must be an ivy file)
     * @param lastIvy the ivy file
     * @return an arrayList of dependencies : null if no dependencies are found
     */
    public ArrayList<String> getDependencies(File lastIvy){
       ArrayList<String> dependencies = null;
    	// Test if a file is given : else return null
       if(lastIvy != null){
            // Extraction of the dependencies of Ivy File
            Document ivyXML = getFileXML(lastIvy);
            Element racine = ivyXML.getRootElement();
            // Test if there are dependencies : else return null
            if(racine.getChild("dependencies")!=null){
	            // Only direct "dependency" children of "dependencies" are read. An entry without a
	            // name attribute adds null to the list.
	            List<Element> listDependencies = racine.getChild("dependencies").getChildren("dependency");
	
	            // An empty "dependencies" element also gives null, not an empty list.
	            if(!listDependencies.isEmpty()){
	                dependencies = new ArrayList<String>();
	
	                for(Element e:listDependencies){
	                    dependencies.add(e.getAttributeValue("name"));
	                }
            	}
            }
        }
        return dependencies;
    }
    
    public String getDependenciesVersion(File file){
 	   Document ivyXML = getFileXML(file);	
        Element racine = ivyXML.getRootElement();
        
        // The file must have an "info" element. The revision attribute is returned as is, or null
        // if it is absent.
        return racine.getChild("info").getAttributeValue("revision");
    }
    

    /**
     * Throws AddOnManagerException, with the error as its cause, when the file cannot be read or parsed.
     */
    public Document getFileXML(File file ){
        SAXBuilder sxb = new SAXBuilder();
        // Do not resolve external entities or load external DTDs
        sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try
        {
            // On crée un nouveau document JDOM avec en argument le fichier XML
            Document fileXML = sxb.build(file);
            
            return fileXML;
        }
        catch(Exception e){ throw new AddOnManagerException("Unable to read ivy file '%s'", file, e); }
    }

    /**
     * Scan all file in the directory
     * @return informations about each file
     */
    private File[] listFiles(String directoryPath){
        File directoryToScan = new File(directoryPath);
        File[] files = directoryToScan.listFiles();
        // Not a readable directory (e.g. the default empty path): no file
        return files == null ? new File[0] : files;
    }
    
    /**
     * Find the last version of the ivy file in the directory 
     * @return the last ivy file
     */
    public File getLastIvy() {
    	
    	ArrayList<File> ivyList = new ArrayList<File>();
    	// Only regular files named ivy*.xml are candidates, e.g. ivy.xml, ivy-1.2.xml and
    	// ivy-1.2-dev.xml.
    	for(File f: listFiles(path))
    		if(f.isFile() && f.getName().startsWith("ivy")
    				&& f.getName().endsWith(".xml"))
    			ivyList.add(f);
    	
    	return compareIvy(ivyList);
    }
   
    /**
     * Compare the different ivy files of this list of ivy modules
     * @param ivyList the list of ivy module file
     * @return the last version of the ivy module
     */
    private File compareIvy(ArrayList<File> ivyList) {
    	File lastIvyFile;
    	// The files are compared pairwise from left to right, and the current winner is kept.
    	if(ivyList.size() > 1) {
    		
    		lastIvyFile = ivyList.get(0);
    		
    		for(int i = 1; i < ivyList.size(); i++) {
    			File tmp = compareVersion(lastIvyFile, ivyList.get(i));
    			
    			// When neither name has a numeric version, the longer name wins. On equal length
    			// the earlier file stays.
    			if(tmp == null) {
    				if(lastIvyFile.getName().length()<ivyList.get(i).getName().length())
    					lastIvyFile = ivyList.get(i);
    				
    			}
    			else 
    				lastIvyFile = tmp;
    		}
    			
    		return lastIvyFile;
    	}
    	else if(ivyList.isEmpty())
    		return null;
    	else 
    		return ivyList.get(0);
    }
    
    /**
     * Compare the version of the two files
     * @param f1 the first file
     * @param f2 the second file
     * @return the file with the last version number : null if neither version can be read
     */
	private File compareVersion(File f1, File f2) {
		
		String[] v1 = getVersion(f1);
		String[] v2 = getVersion(f2);
		
		if(v1 == null) {
			if(v2 == null)
				return null;
			else 
				return f2;
		}
		else if(v2 == null)
			return f1;
		else {
			
			// Only the shared leading parts are compared, so 1.2 and 1.2.3 tie here and fall
			// through to the -dev rule.
			int nbNums = Math.min(v1.length, v2.length);
			for(int i = 0; i < nbNums; i++) {
				if(Integer.parseInt(v1[i])>Integer.parseInt(v2[i]))
					return f1;
				else if(Integer.parseInt(v1[i])<Integer.parseInt(v2[i]))
					return f2;
			}
			// On equal versions a non-dev file beats a -dev file. If both or neither are -dev, f1,
			// the current winner, is kept.
			if(f1.getName().contains("-dev")){
				if(f2.getName().contains("-dev"))
					return f1;
				else 
					return f2;
			}
			 else 
				return f1;
		}
	}

	/**
	 * Get the version of the file
	 * @param f in the file name : ivy-0.0.0.xml
	 * @return the version of the module
	 */
	private String[] getVersion(File f) {
		
		String name = f.getName();
		// Strips the extension: "ivy-1.2.3.xml" becomes "ivy-1.2.3".
		name = name.substring(0,name.lastIndexOf('.'));
		
		String fennetraDelimiters ="[-]+";
    	String delimiters = "[.]+";
    	
    	// Splits on runs of '-' and takes the second segment as the version. "ivy-1.2.3-dev" gives
    	// {"1","2","3"}, while "ivy" has one segment and gives null.
    	String[] decomposition = name.split(fennetraDelimiters);
    	if(decomposition.length > 1){
    		String[] version = decomposition[1].split(delimiters);
    		
    		// Any letter in a part means there is no version, so "ivy-1.2b" gives null.
    		for(String num: version)
    			for(char c: num.toCharArray())
    				if(Character.isLetter(c))
    					return null;
    		return version;
    	}
    	else
    		return null;
	}
}
