package org.fennetra.addonmanager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ivy.Ivy;
import org.apache.ivy.core.module.descriptor.Artifact;
import org.apache.ivy.core.module.descriptor.ModuleDescriptor;
import org.apache.ivy.core.report.ArtifactDownloadReport;
import org.apache.ivy.core.report.ResolveReport;
import org.apache.ivy.core.resolve.IvyNode;
import org.apache.ivy.core.resolve.IvyNodeCallers;
import org.apache.ivy.core.resolve.ResolveOptions;
import org.apache.ivy.core.retrieve.RetrieveOptions;
import org.apache.ivy.core.settings.IvySettings;
import org.apache.ivy.util.DefaultMessageLogger;
import org.apache.ivy.util.cli.ParseException;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class will be used to download all the dependencies for the given addon.
 * as ivy's report has a mvn style format so we need to build up the correct dependencies tree
 **/
public class DependencyMgr {
	/**
	 * we initiate an Ivy, the resolveOptions, the retrieveOptions only one time
	 * this variables are for Ivy
	 */
	Ivy ivy;
	/** maps the log4j level names to the ivy message levels */
	Map<String, Integer> ivyLevels = new HashMap<String, Integer>();
	/** this is the add-on manager */
	AddOnManager addonManager = null;
	IvySettings settings = null;
	/** this is the addon that was requested to be installed*/
	String targetAddonName = null;
	/** and this is the target version*/
	String targetVersion = null;
	/** the ivy file to resolve; it is generated when only the addon name is given */
	File ivyFile = null;
	/** this is used for general ivy settings */
	File ivySettingsFile = null;
	/** results the resolve task gives us*/
	ResolveReport report = null;
	String[] confs;
	/**
	 * if true this mean that it will generate the ivy file by itself
	 **/
	boolean fake = false;
	/** this is the dependenceis tree*/
	AddonDependency dependenciesTree;
	/** this is the list of addons that need to be downloaded and installed
	 * ordered in a way that the dependencies will be installed first
	 */
	List<AddonDependency> toInstall;
	 public static final Log logger = LogFactory.getLog("addonmanager.dependency");
	/**
	 * we can launch the install method with the name of the target addon
	 * in this case a null value will be given to the ivy file and the a fake one will be then generated
	 * @param targetName: the name of the addon to be installed
	 * @exception Exception
	 */
	public DependencyMgr(String targetName, String version, File settings, AddOnManager addonManager) throws Exception{
		this.targetAddonName = targetName;
	    // Without a version, the Ivy dynamic revision "latest.integration" is used. It resolves to
	    // the newest available revision.
	    this.targetVersion = version == null ? "latest.integration" : version;
		this.ivyFile = null;
		this.addonManager = addonManager;
		this.ivySettingsFile = settings;
		init();

	}
	/**
	 * with this construtor we can provide the ivy file
	 * @param iFile: the ivy file to be used
	 * @exception Exception
	 * */
	public DependencyMgr(File iFile, File settings, AddOnManager addonManager) throws Exception{
		// targetVersion stays null here. It is read only when an ivy file is generated from a
		// name.
		this.targetAddonName = null;
		this.ivyFile = iFile;
		this.addonManager = addonManager;
		this.ivySettingsFile = settings;
	    init();
	}
	/**
	 * returns the target addon name
	 * @return String the addon name
	 **/
	public String getTargetAddon(){
		return this.targetAddonName;
	}
	/**
	 * returns the name of the root node in the tree
	 * @return String the name
	 **/
	public String getTreeRootName(){
		// Empty string until resolve has built a tree.
		if(dependenciesTree != null){
		return dependenciesTree.getName();
		}else{
		return "";
		}
	}
	/**
	 * Creates an {@link AddonDependency} object from ModuleDescriptor ivy object
	 * @param ModuleDescriptor
	 * @return AddonDependency the object created
	 * @see org.fennetra.addonmanager.AddonDependency
	 **/
	public AddonDependency createDependency(ModuleDescriptor md){
	    // Returns null for a descriptor without a "default" artifact. buildDependecniesTree skips
	    // such nodes.
	    if(md == null) return null;
		String name = getNameFromDescriptor(md);
		if(name == null) return null;
		String revision = this.getRevisionFromDescriptor(md);
		if(revision == null) return null;
		AddonDependency dpcy = new AddonDependency(name, revision, null);	
		return dpcy;
	}
	/**
	 *Retrieves the revision from the the maven styled descriptor
	 * @param ModuleDescriptor: the discriptor
	 * @return String: the revision if it exists otherwise null
	 **/
	public String getRevisionFromDescriptor(ModuleDescriptor md){
		// Only the first artifact of the "default" configuration is read. Null when it has none.
		Artifact[] artifacts = md.getArtifacts("default");
		if(artifacts.length > 0){
		    Artifact artifact = artifacts[0];
		    return artifact.getId().getRevision();
		}else{
		return null;
		}
	}
	/**
	 * retrieves the name from the maven style descriptor
	 * @param ModuleDescriptor: the descriptor
	 * @return String the name (@see org.fennetra.addonmanager.AddonDependency)
	 **/
	public String getNameFromDescriptor(ModuleDescriptor md){
		Artifact[] artifacts = md.getArtifacts("default");
        if(artifacts.length > 0){
		    Artifact artifact = artifacts[0];
		    return artifact.getName();
        }else{
        return null;
        }
	}
	/**
	 * Builds the tree of AddonDependency objects as it is 
	 * described in the ivy report
	 * @param ResolveReport
	 * @see org.fennetra.addonmanager.AddonDependency
	 **/
	public void buildDependecniesTree(ResolveReport report){
		List<IvyNode> dependencies = report.getDependencies();
		ModuleDescriptor rootMd = report.getModuleDescriptor();
		AddonDependency rootAddon = (AddonDependency) createDependency(rootMd);
		// No tree to build when the root has no artifact in the default configuration.
		boolean isUncomplete = rootAddon != null;
		// Repeats full passes over the resolved nodes until every caller of every node already has
		// an instance in the tree. A child is attached only under existing instances of its
		// caller, so a node whose caller has not been attached yet waits for a later pass.
		while(isUncomplete){
			isUncomplete = false;
			for(IvyNode dpcy : dependencies){
				IvyNodeCallers.Caller[] callers = dpcy.getCallers("default");
				AddonDependency thisNode = (AddonDependency) createDependency(dpcy.getDescriptor());
				if(thisNode ==  null) continue;
				for(IvyNodeCallers.Caller caller : callers){
					AddonDependency dp = createDependency(caller.getModuleDescriptor());
					if(dp == null) continue;
					rootAddon.getNode(dp);
					List<AddonDependency> parentInstances = rootAddon.getAddonsInstance(dp.getName()); 
					if(parentInstances.size() >  0){
						for(AddonDependency instance : parentInstances){
							// Every pass revisits all nodes and callers, so this check keeps the
							// same child from being attached twice under one parent instance.
							if(!instance.isChild(thisNode)){
								instance.addChild(thisNode);
							}
						}
					}else{
					 isUncomplete = true;
					}
				}
			}
		}
		if(rootAddon != null){
		 this.dependenciesTree = rootAddon;
		}

	}
	/**
	 * returns the ordered list of dependencies that need to be instlled and downloads them 
	 * into the correspondent location  , these locations are added later to each 
	 * tree Node
	 * @return List<AddonDependency> the list of the addons to be installed ordered (@see list)
	 */
	public List<AddonDependency> retreiveDependencies() throws Exception{
	  // Order matters. Resolve builds the report and the tree, retrieve sets file locations on the
	  // tree nodes, and getResolvedDependencies fills toInstall, which printToInstall reads.
	  resolve();
	  List<AddonDependency> resolvedAddons = new LinkedList<AddonDependency>(); 
	  retrieve();
	  resolvedAddons = getResolvedDependencies(resolvedAddons);
	  System.out.println("The dependencies will be installed in this order:");
	  printToInstall();
	  System.out.println("");
	  return resolvedAddons;
	}
	/**
	 * resolves the dependencies via ivy
	 **/
	public void resolve() throws Exception{

		// Validation is off, and dependencies are resolved transitively over every configuration
		// in confs.
		ResolveOptions resolveOptions = new ResolveOptions().setConfs(confs).setValidate(false).setTransitive(true);
			   
		// run the resolve task
		report = ivy.resolve(ivyFile.toURI().toURL(), resolveOptions);
		// Any resolve problem aborts, with all problem messages joined into one exception message.
		if (report.hasError()) {
		    // check if there was some error during the resolve and if yes then stop
			String msg = "";
		    for (Iterator it = report.getAllProblemMessages().iterator(); it.hasNext(); ) {
		    	msg += it.next().toString();
		    }
			throw new AddOnManagerException(msg);
		}
		buildDependecniesTree(report);
		//print the dependencies
		System.out.println("dependencies tree as resoled by ivy for the addon : "+this.targetAddonName );
		// A generated ivy file has the placeholder module "targetAddon" as its root.
		if(fake){
		dependenciesTree.printTree("targetAddon");
		}else{
		dependenciesTree.printTree();
		}
        
	}
	/**
	 * prints the dependencies list to be installed
	 **/
	public void printToInstall(){
      	int maxLength = 0;
        for(AddonDependency dependecny : toInstall){
        	if(dependecny.getName().length() > maxLength){
        	    maxLength = dependecny.getName().length();
        	}
        }
        for(AddonDependency dependecny : toInstall){
        	// Skips the placeholder root of a generated ivy file. The name column is the longest
        	// name plus 15 characters wide.
        	if("targetAddon".equals(dependecny.getName())) continue;
        	System.out.println("   "+appendSapces(dependecny.getName(), maxLength+15) + " "+dependecny.getRevision());
        }
	}
	/**
	 * to make pretty print
	 **/
	public String appendSapces(String line, int length){
		// A line already at or beyond the length is returned unchanged.
		while (line.length() < length){
			line = line.concat(" ");
		}
		return line;
	}
	/**
	 * downloads each addon to the repository and then adds a location that referes 
	 * to the saved zip file and which only will be used later in the installation phase
	 */
	public void retrieve() throws Exception{

		/* and put it in the correct palce by retrieving it*/

		
        ModuleDescriptor md = report.getModuleDescriptor();
	    
         // Files land in the Ivy repository directory named after artifact and revision, for
         // example foo-1.2.zip.
         String retrievePattern = addonManager.getIvyRepositoryDir().getCanonicalPath()+"/[artifact]-[revision].zip";
		 // Needs the report and dependenciesTree that resolve sets. The keys of the returned map
		 // are the download reports of the artifacts to copy.
		 Map retrieveReport = ivy.getRetrieveEngine().determineArtifactsToCopy(md.getModuleRevisionId(),
				                                            retrievePattern,
				                                            new RetrieveOptions().setConfs(confs).setSync(false).setUseOrigin(false));
			    
		 Iterator it = retrieveReport.keySet().iterator();
		 while(it.hasNext()){
			 ArtifactDownloadReport downloadReport = (ArtifactDownloadReport ) it.next();
			 String revision = downloadReport.getArtifact().getId().getModuleRevisionId().getRevision();
			 String name = downloadReport.getArtifact().getId().getModuleRevisionId().getName();
		     AddonDependency tmpNode = new AddonDependency(name,revision, null);
		     List<AddonDependency> list = new LinkedList<AddonDependency>();
		     dependenciesTree.getOrderdDependencies(list);
		     // Every tree node with this name gets the file location, whatever its revision.
		     for(AddonDependency node : list){
		    	 if(node.getName().equals(tmpNode.getName())){
		             node.setLocation(downloadReport.getLocalFile());
		    	 }
		     }
		 }
		// retrieve everything
	             ivy.retrieve(md.getModuleRevisionId(),
	             		     retrievePattern,
	                          new RetrieveOptions().setConfs(confs).setSync(false).setUseOrigin(false));

	}
	/**
	 * we create the ivy xml fake file if the user don't provide
	 * one and instead just gave the addon's name, we build up this file
	 */
	public void makeIvyFile(String addonName){
		File tmp = null;
		BufferedWriter output = null;
		try{  
			// Set first, so resolve and printing treat the root as the placeholder module.
			fake = true;
	        // Create temp file
	        tmp = File.createTempFile("ivy", ".xml");
	   
	        // Write to temp file
	        output = new BufferedWriter(new FileWriter(tmp));	        
	        StringBuilder sb = new StringBuilder();
	        sb.append("<ivy-module version=\"2.0\">");
	        // The placeholder module depends only on the requested addon at targetVersion.
	        // Resolving it pulls in the addon and everything it needs.
	        sb.append("<info organisation=\"org.fennetra\" module=\"targetAddon\" revision=\"1.0\"/>");
	        sb.append("<dependencies>");
	        sb.append("<dependency org=\"org.fennetra\"  name=\""+addonName+"\" transitive=\"true\" rev=\""+this.targetVersion+"\"/>");
	        sb.append("</dependencies>");
	        sb.append("</ivy-module>");
	        
	        output.write(sb.toString());
	        output.close();           
		}catch(IOException ex){
				if(output != null) try{ output.close(); }catch(IOException ex2){}
				throw new AddOnManagerException("Could not create initial ivy file at "+tmp, ex);
		}
			this.ivyFile = tmp;
	}
	/**
	 * returns the ordered dependencies to be installed
	 * @return List<AddonDependency> the list in the given order
	 */
	public List<AddonDependency> getResolvedDependencies(List<AddonDependency> resolvedAddons){
		   // This static counter is shared by all instances and is zeroed here before the ordered
		   // traversal.
		   AddonDependency.globalPosition = 0;
		   dependenciesTree.getOrderdDependencies(resolvedAddons);
		   //normalize positions
		   for(AddonDependency addon : resolvedAddons){
		    // Reverses the positions left by the traversal. With 5 addons, position 0 becomes 5
		    // and position 4 becomes 1.
		    addon.setPosition(resolvedAddons.size() - addon.getPosition());
		   }
		   //we will sort these addons by they depths
		   Map<String, List<AddonDependency>> levels = new HashMap<String, List<AddonDependency>>();
		   for(AddonDependency addon : resolvedAddons){
			   int depth = addon.getDepth();
			   List<AddonDependency> level = null;
			   // Levels are keyed by depth as a string, so depth 2 is stored under "2". Each level
			   // list is kept in descending position order. An addon whose position equals one
			   // already in the list goes after it.
			   if(levels.containsKey(depth+"")){
				   level = levels.get(depth+"");
				   int index = 0;
				   for(AddonDependency dependency : level){
                   if(addon.getPosition() > dependency.getPosition()){
                	   break;
                   }
                   index++;
				   }
				   level.add(index, addon);
			   }else{
				    level = new ArrayList<AddonDependency>();
				    level.add(0, addon);
				    levels.put(depth+"", level);
			       } 
		   }
		   Iterator<String> it = levels.keySet().iterator();
		   List<Integer> keys = new ArrayList<Integer>();
		   while(it.hasNext()){
			   Integer key = Integer.valueOf(it.next());
			   keys.add(key);
		   }
		   // Deepest level first, so addons furthest down the tree come before the ones that
		   // depend on them.
		   Collections.sort(keys, Collections.reverseOrder());
		   toInstall = new ArrayList<AddonDependency>();
		   //now last of all we need to sort the whole addons in the correct order we will start from the highest level
		   for(Integer key : keys){
			   List<AddonDependency> level = levels.get(key+"");
			   for(AddonDependency addon : level){
				   // Only the first entry with a given name is kept, which is the one from the
				   // deepest level. Later entries with that name are dropped, even if their
				   // revision differs.
				   if(toInstall.size() >= 1){
               if(!alreadyAdded(toInstall, addon)){
            	   toInstall.add(addon);
               }
				   }else{
				    toInstall.add(addon);  
				   }
			   }
		   }
		   return toInstall;
	}
	/**
	 * checks if this addon is already been added to the installation list
	 * @param list
	 * @param addon
	 * @return Boolean true if already there 
	 **/
	public boolean alreadyAdded(List<AddonDependency> list,AddonDependency addon){
        for(AddonDependency temp : list){
        	if(temp.getName().equals(addon.getName())){
        		return true;
        	}
        }
        return false;
	}
	/**
	 * we create and setup the ivy object
	 **/
    public void init() throws Exception {
		this.ivy = Ivy.newInstance();
		/**
		 * we have to set the log level for ivy the same way as 
		 * it is in the add on manager (ofbiz mgr)
		 **/
		initLevels();
		// The logger is pushed before configure, so messages from loading the settings file
		// already use the mapped level.
		ivy.getLoggerEngine().pushLogger(new DefaultMessageLogger(getLevelForIvy()));
		ivy.getLoggerEngine().setShowProgress(false);
		settings = ivy.getSettings();
	    // System properties are added before the settings file is loaded, so the file can refer to
	    // them as variables.
	    settings.addAllVariables(System.getProperties());
	    ivy.configure(ivySettingsFile);
	    ivy.pushContext();
	    File cache = new File(settings.getDefaultCache().getAbsolutePath());
        if (!cache.exists()) {
            cache.mkdirs();
        } else if (!cache.isDirectory()) {
            throw new ParseException(cache + " is not a directory");
        }
		// "*" selects every configuration for both resolve and retrieve.
		this.confs =  new String[] {"*"};
	    // The name-only constructor passes no file, so one is generated here. After this, ivyFile
	    // must name an existing regular file.
	    if(ivyFile == null && targetAddonName != null){
	    	makeIvyFile(targetAddonName);
	    }
		if (!ivyFile.exists()) {
			throw new ParseException("ivy file not found: " + ivyFile);
		}
		if (ivyFile.isDirectory()) {
			throw new ParseException("ivy file is not a file: " + ivyFile);
		}
		
	}
	/**
	 * this are the possible levels the logger can have in ivy
	 **/
    public void initLevels() {
        // Values follow the Ivy message levels: 0 error, 1 warning, 2 info, 3 verbose, 4 debug.
        // ALL and OFF both fall back to info.
        ivyLevels.put(Level.INFO.toString(), new Integer(2));
        ivyLevels.put(Level.ERROR.toString(), new Integer(0));
        ivyLevels.put(Level.DEBUG.toString(), new Integer(4));
        ivyLevels.put(Level.TRACE.toString(), new Integer(3));
        ivyLevels.put(Level.WARN.toString(), new Integer(1));
        ivyLevels.put(Level.ALL.toString(), new Integer(2));
        ivyLevels.put(Level.FATAL.toString(), new Integer(0));
        ivyLevels.put(Level.OFF.toString(), new Integer(2));
    }
    /**
     * returns the level of the log4j logger ( this is the logger used in ofbiz)
     * @return the id of the level from predefined list
     **/
    public int getLevelForIvy() {
        String level = Logger.getRootLogger().getLevel().toString();
        
        // Any level name missing from ivyLevels gets info (2).
        if (ivyLevels.containsKey(level)) {
            return ivyLevels.get(level).intValue();
        } else {
        	// just return medium level if unknown.
            return 2;
        }
    }
}
