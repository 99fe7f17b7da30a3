package org.fennetra.addonmanager.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ivy.Ivy;
import org.apache.ivy.core.module.descriptor.Artifact;
import org.apache.ivy.core.module.descriptor.ModuleDescriptor;
import org.apache.ivy.core.module.id.ModuleRevisionId;
import org.apache.ivy.core.report.ArtifactDownloadReport;
import org.apache.ivy.core.report.ResolveReport;
import org.apache.ivy.core.resolve.IvyNode;
import org.apache.ivy.core.resolve.IvyNodeCallers;
import org.apache.ivy.core.resolve.ResolveOptions;
import org.apache.ivy.core.retrieve.RetrieveOptions;
import org.apache.ivy.core.settings.IvySettings;
import org.apache.ivy.util.DefaultMessageLogger;
import org.apache.ivy.util.Message;
import org.apache.ivy.util.cli.ParseException;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.fennetra.addonmanager.core.util.UtilXml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DependencyMgr {

	Ivy ivy;

	Map<String, Integer> ivyLevels = new HashMap<String, Integer>();
	AddOnManager addonManager = null;
	IvySettings settings = null;

	String targetAddonName = null;
	String targetVersion = null;
	File ivyFile = null;
	File ivySettingsFile = null;

	ResolveReport report = null;
	String[] confs;
	boolean fake = false;
	boolean ignoreIvyTree = true;
	

	AddonDependency dependenciesTree;
	List<AddonDependency> toInstall;

	public static final Log logger = LogFactory.getLog("addonmanager.dependency");

	/**
	 * @param targetName
	 *            name of the addon to fetch
	 * @param version
	 *            version of the addon to fetch, latest.integration if null
	 * @param settings
	 *            path to the settings file
	 * @param addonManager
	 *            instance of AddonManager object
	 * @throws Exception
	 */
	public DependencyMgr(String targetName, String version, File settings, AddOnManager addonManager)
			throws Exception {
		this.targetAddonName = targetName;
		// Without a version, the latest integration revision is requested.
		this.targetVersion = (version == null) ? ("latest.integration") : (version);
		this.ivyFile = null;
		this.addonManager = addonManager;
		this.ivySettingsFile = settings;
		init();
	}
	
	/**
	 * set true value will allaw ignoring the ivy tree and using the ivy report order
	 * @param ignoreIvyTree
	 */
	public void setIgnoreIvyTree(boolean ignoreIvyTree){
		this.ignoreIvyTree = ignoreIvyTree;
	}
	
	
	/**
	 * Get the variable which determine whether the ivy Tree is ignored
	 * @return
	 */
	public boolean getIgnoreIvyTree(){
		return this.ignoreIvyTree;
	}

	/**
	 * @param ivyFile
	 *            file of ivy.xml
	 * @param settings
	 *            path to the settings file
	 * @param addonManager
	 *            instance of AddonManager object
	 * @throws Exception
	 */
	public DependencyMgr(File ivyFile, File settings, AddOnManager addonManager) throws Exception {
		this.targetAddonName = null;
		this.ivyFile = ivyFile;
		this.addonManager = addonManager;
		this.ivySettingsFile = settings;
		init();
	}

	/**
	 * @return name of the target addon
	 */
	public String getTargetAddon() {
		return this.targetAddonName;
	}
	
	/**
	 * @return name of the root node name or empty if none
	 */
	public String getTreeRootName(){
		// Order of checks: a built tree wins, then the generated-root label, then the last
		// toInstall entry, which in ivy-order mode is the root.
		if (this.dependenciesTree != null){
			return dependenciesTree.getName();
		} else if (fake){
			return "targetAddon";
		} else if (ignoreIvyTree && toInstall != null && toInstall.size() > 0){
			return toInstall.get(toInstall.size() -1).getName();
		}
		return "";
	}
	
	/**
	 * Get an AddonDependency object from a module descriptor
	 * 
	 * @param md
	 *            a moduel descriptor to extract the dependency from
	 * @return AddonDependency object for the module descriptor passed
	 */
	public AddonDependency createDependency(ModuleDescriptor md) {
		if (md == null) {
			return null;
		}
		String name = getNameFromDescriptor(md);
		if (name == null) {
			return null;
		}
		String revision = getRevisionFromDescriptor(md);
		if (revision == null) {
			return null;
		} else {
			return new AddonDependency(name, revision, null);
		}
	}

	/**
	 * 
	 * @param md
	 *            the ModuleDescriptor of the for which the revision is wanted
	 * @return string value representing the revision of the md passed or null
	 */
	public String getRevisionFromDescriptor(ModuleDescriptor md) {
		// The revision comes from the first artifact of the "default" configuration; a module
		// without one yields null and is skipped by createDependency.
		Artifact[] artifacts = md.getArtifacts("default");
		if (artifacts.length > 0) {
			return artifacts[0].getId().getRevision();
		}
		return null;
	}

	/**
	 * 
	 * @param md
	 *            the ModuleDescriptor of the node for which the name is wanted
	 * @return string value representing the name of the md passed or null
	 */
	public String getNameFromDescriptor(ModuleDescriptor md) {
		// Same rule as for the revision: the first "default" artifact supplies the name, and none
		// gives null.
		Artifact[] artifacts = md.getArtifacts("default");
		if (artifacts.length > 0) {
			return artifacts[0].getName();
		}
		return null;
	}

	/**
	 * Set the installation order of addons as resolved in ivy report in 
	 * toInstall list.
	 * 
	 * @param report
	 */
	public void getDependenciesInIvyOrder(ResolveReport report) {
		// get the module revisionid and ivy file of the addon
		ModuleRevisionId id = report.getModuleDescriptor().getModuleRevisionId();
		// The cached report is looked up under "organisation-module", the same key used when the
		// report was written for the "default" configuration.
		String resolvedId = id.getModuleId().getOrganisation() + "-" + id.getModuleId().getName();
		// resolving the path for root addon ivy report file
		File rootreport = ivy.getResolutionCacheManager().getConfigurationResolveReportInCache(resolvedId, "default");
		Document reportXmlDoc = null;
		// parse the report to get the list as ivy specified
		try {
			reportXmlDoc = UtilXml.readXmlDocument(new FileInputStream(rootreport), false, null);
		} catch (Exception e) {
			throw new AddOnManagerException("Error during report file parse process: '%s'", rootreport, e);
		}
		toInstall = new ArrayList<AddonDependency>();
		Element rootElement = reportXmlDoc.getDocumentElement();
		NodeList allDependencies = rootElement.getElementsByTagName("dependencies");
		if (allDependencies.getLength() > 0) {
			Element dependencies = (Element) allDependencies.item(0);
			NodeList modules = dependencies.getElementsByTagName("module");
			for (int index = 0; index < modules.getLength(); index++) {
				Element module = (Element) modules.item(index);
				NodeList moduleRevisions = module.getElementsByTagName("revision");
				if (moduleRevisions.getLength() > 0) {
					Element moduleRevision = (Element) moduleRevisions.item(0);
					// building the list in descending order (like ivy)
					toInstall.add(0,
							new AddonDependency(module.getAttribute("name"), moduleRevision.getAttribute("name"), null));
				}
			}
		}
		NodeList allRootInfo = rootElement.getElementsByTagName("info");
		if (allRootInfo.getLength() > 0) {
			Element rootInfo = (Element) allRootInfo.item(0);
			toInstall.add(new AddonDependency(rootInfo.getAttribute("module"), rootInfo.getAttribute("revision"), null));
		}

	}

	/**
	 * Transform the list of resolved ivy dependencies into a tree construct by
	 * parsing list of Dependency nodes. The tree construct is then use to
	 * calculate the installation order of addons.
	 * 
	 * @param report
	 *            resolved report
	 */
	public void buildDependecniesTree(ResolveReport report) {

		@SuppressWarnings("unchecked")
		List<IvyNode> dependencies = report.getDependencies();
		ModuleDescriptor rootMd = report.getModuleDescriptor();
		// Null if the root descriptor has no "default" artifact: then there is no tree to build.
		AddonDependency rootAddon = createDependency(rootMd);
		boolean isUncomplete = rootAddon != null;
		// Repeats until every caller already has a node in the tree; a caller that never appears
		// keeps isUncomplete true and the loop never ends.
		while (isUncomplete) {
			isUncomplete = false;
			// loop on the list of resolved module descriptors to obtain the
			// name and the revision of the addon
			for (IvyNode dpcy : dependencies) {
				ModuleDescriptor moduleDesc = dpcy.getDescriptor();
				IvyNodeCallers.Caller[] callers = dpcy.getCallers("default");
				AddonDependency thisNode = createDependency(moduleDesc);
				if (thisNode == null) {
					continue;
				}
				for (IvyNodeCallers.Caller caller : callers) {
					AddonDependency dp = createDependency(caller.getModuleDescriptor());
					// A caller with no "default" artifact has no node to attach to.
					if (dp == null) {
						continue;
					}
					// Every copy of the parent in the tree receives the child, so a shared
					// dependency is attached under each place its parent appears.
					List<AddonDependency> parentInstances = rootAddon.getAddonsInstance(dp.getName());
					if (parentInstances.size() > 0) {
						for (AddonDependency instance : parentInstances) {
							if (!instance.isChild(thisNode)) {
								instance.addChild(thisNode);
							}
						}
					} else {
						isUncomplete = true;
					}
				}
			}
		}
		if (rootAddon != null) {
			dependenciesTree = rootAddon;
		}
	}

	/**
	 * Resolve the dependencies of the adon and retrieve it to the local
	 * repository.
	 * 
	 * @return list AddonsDependency object with location set of extracted addon
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public List<AddonDependency> retreiveDependencies() throws Exception {
		resolve();
		List<AddonDependency> resolvedAddons = new LinkedList<AddonDependency>();
		retrieve();
		if (ignoreIvyTree){
			printToInstall();
			return toInstall;
		} else {
			// toInstall is built in getResolvedDependencies, and printToInstall reads it, so that
			// call has to come first.
			resolvedAddons = getResolvedDependencies(resolvedAddons);
			printToInstall();
			System.out.println("");
			return resolvedAddons;
		}
	}

	/**
	 * Resolve the ivy dependencies and store the ResolveReport of the
	 * resolution
	 * 
	 * @throws Exception
	 */
	public void resolve() throws Exception {
		ResolveOptions resolveOptions = new ResolveOptions().setConfs(confs).setValidate(false).setTransitive(true);
		report = ivy.resolve(ivyFile.toURI().toURL(), resolveOptions);

		if (report.hasError()) {
			String msg = "";
			Iterator it = report.getAllProblemMessages().iterator();
			while (it.hasNext()) {
				msg += it.next().toString();
			}

			throw new AddOnManagerException(msg);
		}
		
		// In ivy-order mode toInstall is filled and the method returns early, so no tree is built
		// or printed; dependenciesTree stays null in that case.
		if (ignoreIvyTree){
			getDependenciesInIvyOrder(report);
			return;
		} else {
			buildDependecniesTree(report);
		}
		
		System.out.println("dependencies tree as resoled by ivy for the addon : "
				+ this.targetAddonName);
		if (this.fake) {
			// The generated ivy file names its root "targetAddon", so that label is passed when
			// the tree is printed.
			dependenciesTree.printTree("targetAddon");
		} else {
			dependenciesTree.printTree();
		}

	}

	public void printToInstall() {

		System.out.println("The dependencies will be installed in this order:");
		int maxLength = 0;
		for (AddonDependency dependecny : toInstall) {
			if (dependecny.getName().length() > maxLength) {
				maxLength = dependecny.getName().length();
			}
		}
		String tab = "   ";
		for (AddonDependency dependecny : toInstall) {
			// The generated root module is not an addon to install, so it is left out of the
			// printed list.
			if("targetAddon".equals(dependecny.getName())){
				continue;
			}
			// Names are padded to the longest name plus 15 characters so the revisions line up in
			// one column.
			System.out.println(tab + appendSapces(dependecny.getName(), maxLength + 15) + " " + dependecny.getRevision());
		}
	}

	/**
	 * Adds spaces at the end until the string reaches length; a longer string is returned as is.
	 */
	public String appendSapces(String line, int length) {
		while (line.length() < length) {
			line = line.concat(" ");
		}
		return line;
	}

	/**
	 * Retrieve addons depending on the ivy settings. All addons are retrieved
	 * to the ivy repository directory of the addon manager
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void retrieve() throws Exception {
		ModuleDescriptor md = report.getModuleDescriptor();
		String retrievePattern = addonManager.getIvyRepositoryDir().getCanonicalPath()
				.concat("/[artifact]-[revision].zip");

		// The first pass only works out which artifacts would be copied and where, so locations
		// can be set on the install entries before the real retrieve below copies the files.
		Map retrieveReport = ivy.getRetrieveEngine().determineArtifactsToCopy(md.getModuleRevisionId(), retrievePattern,
				new RetrieveOptions().setConfs(confs).setSync(false).setUseOrigin(false));
		Iterator it = retrieveReport.keySet().iterator();

		while (it.hasNext()) {
			ArtifactDownloadReport artifactReport = (ArtifactDownloadReport) it.next();
			String revision = artifactReport.getArtifact().getId().getModuleRevisionId().getRevision();
			String name = artifactReport.getArtifact().getId().getModuleRevisionId().getName();
			AddonDependency tmpNode = new AddonDependency(name, revision, null);
			List<AddonDependency> list = new LinkedList<AddonDependency>();
			// where the retrieve below copies the artifact (the map's value), not its cache file
			File retrieved = new File((String) ((Set) retrieveReport.get(artifactReport)).iterator().next());

			// set the list of dependent addons to the extracted location
			if (ignoreIvyTree){
				// Matched by name only, so every entry with that name gets this artifact's local
				// file.
				for (AddonDependency node : toInstall){
					if (node.getName().equals(tmpNode.getName())){
						node.setLocation(retrieved);
					}
				}
			} else {
				// The ordered list is rebuilt on each iteration of the outer loop.
				dependenciesTree.getOrderdDependencies(list);
				for (AddonDependency node : list) {
					if (node.getName().equals(tmpNode.getName())) {
						node.setLocation(retrieved);
					}
				}
			}
		}
		// extract the dependencies
		ivy.retrieve(md.getModuleRevisionId(), retrievePattern,
				new RetrieveOptions().setConfs(confs).setSync(false).setUseOrigin(false));
	}

	/**
	 * Create tmp ivy file depending on addon name passed to it if no ivy file
	 * was provided by a user. The created file will have a dependency on the
	 * addon specified and same version as the targetVersion
	 * 
	 * @param addonName
	 *            name of addon to fetch (name|groupId.name)
	 */
	public void makeIvyFile(String addonName) {

		Writer output = null;
		File tmp = null;
		try {

			// Set before the file is written, so it stays true even if creating the file fails.
			this.fake = true;
			tmp = File.createTempFile("ivy", ".xml");

			// add path to files to be deleted for clean up
			AddOnManager.deleteOnExit(tmp);

			String packageName = null;
			// A dotted name is split at the last dot: "org.foo.bar" gives organisation "org.foo"
			// and module "bar".
			if (addonName.contains(".")) {
				packageName = addonName.substring(0, addonName.lastIndexOf("."));
				addonName = addonName.substring(addonName.lastIndexOf(".") + 1);
			} else {
				packageName = addonManager.getDefautlPackage();
				if (packageName == null)
					packageName = "org.ofbiz-extra";
			}
			output = new BufferedWriter(new FileWriter(tmp));
			StringBuilder sb = new StringBuilder();
			sb.append("<ivy-module version=\"2.0\">");
			// A wrapper module "targetAddon" is created whose only dependency is the requested
			// addon, so the resolution treats the addon as an ordinary dependency.
			sb.append("<info organisation=\"org.ofbiz-extra\" module=\"targetAddon\" revision=\"1.0\"/>");
			sb.append("<dependencies>");
			sb.append("<dependency org=\"" + packageName + "\"  name=\"" + addonName + "\" transitive=\"true\" rev=\""
					+ this.targetVersion + "\"/>");
			sb.append("</dependencies>");
			sb.append("</ivy-module>");

			output.write(sb.toString());
			output.close();
		} catch (IOException ex) {
			if (output != null) {
				try { output.close(); } catch (IOException ex2) {}
			}
			// If createTempFile itself failed, tmp is still null and the message says "null".
			throw new AddOnManagerException("Could not create initial ivy file at %s", tmp, ex);
		}
		this.ivyFile = tmp;
	}

	/**
	 * Order the resolved dependencies for accurate installation order.
	 * 
	 * @param resolvedAddons
	 *            list to store ordedred dependencies into, to be extracted for
	 *            user informing purpose
	 * @return list od ordered dependencies
	 */
	public List<AddonDependency> getResolvedDependencies(List<AddonDependency> resolvedAddons) {
		// clean up postion global variable
		AddonDependency.globalPosition = 0;
		dependenciesTree.getOrderdDependencies(resolvedAddons);

		// resolvedAddons is storing positions in reverse order. Reverse it
		for (AddonDependency addon : resolvedAddons) {
			// getOrderdDependencies numbers positions in visiting order; subtracting from the list
			// size flips them, so with 4 entries position 1 becomes 3 and position 4 becomes 0.
			addon.setPosition(resolvedAddons.size() - addon.getPosition());
		}

		// store dependencies grouping them by depth
		Map<String, List<AddonDependency>> levels = new HashMap<String, List<AddonDependency>>();

		for (AddonDependency addon : resolvedAddons) {
			int depth = addon.getDepth();

			List<AddonDependency> level = null;
			if (levels.containsKey(depth + "")) {
				// the depth key exists so just retreive it
				level = levels.get(depth + "");
				// find where to insert this child in that level
				int index = 0;
				// Within one depth the list stays sorted by descending position; the new addon
				// goes before the first entry with a lower position, or at the end if none.
				for (AddonDependency dependency : level) {
					if (addon.getPosition() > dependency.getPosition()) {
						break;
					}
					index++;
				}
				// insert by decreasing order ( children added in reverse order
				// of parents)
				level.add(index, addon);

			} else {
				// the depth key doesn't exist. create the new level/depth in
				// collectin and add a
				// list with the child for that depth
				level = new ArrayList<AddonDependency>();
				level.add(0, addon);
				levels.put(depth + "", level);
			}

		}

		// store the list of structured list in toInstall list, deepest
		// level first
		Iterator<String> it = levels.keySet().iterator();
		List<Integer> keys = new ArrayList<Integer>();
		while (it.hasNext()) {
			Integer key = Integer.valueOf(it.next());
			keys.add(key);
		}

		// Deepest level first, so an addon is installed before the addons that depend on it; keys
		// are turned back into integers so that depth 10 sorts after depth 9.
		Collections.sort(keys, Collections.reverseOrder());
		toInstall = new ArrayList<AddonDependency>();
		for (Integer key : keys) {
			List<AddonDependency> level = levels.get(key + "");
			for (AddonDependency addon : level) {
				// adding each dependency only once, in order of processing
				if (toInstall.size() >= 1) {
					// An addon reached through several parents appears at several depths; only its
					// first (deepest) occurrence is kept, matched by name alone so revisions are
					// ignored.
					if (!alreadyAdded(toInstall, addon)) {
						toInstall.add(addon);
					}
				} else {
					toInstall.add(addon);
				}
			}
		}
		return toInstall;
	}

	public boolean alreadyAdded(List<AddonDependency> list, AddonDependency addon) {
		for (AddonDependency temp : list) {
			if (temp.getName().equals(addon.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * initialisation of ivy object and ivy settings
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception {
		ivy = Ivy.newInstance();
		initLevels();
		ivy.getLoggerEngine().pushLogger(new DefaultMessageLogger(getLevelForIvy()));
		ivy.getLoggerEngine().setShowProgress(false);

		settings = ivy.getSettings();
		// System properties are added before configure so the settings file can refer to them as
		// variables.
		settings.addAllVariables(System.getProperties());

		ivy.configure(this.ivySettingsFile);
		ivy.pushContext();

		// A missing cache directory is created; an existing path that is not a directory stops
		// start-up.
		File cache = new File(settings.getDefaultCache().getAbsolutePath());
		if (!cache.exists()) {
			cache.mkdirs();
		} else {
			if (!cache.isDirectory()) {
				throw new ParseException(cache + " is not a directory");
			}
		}

		// "*" asks for every configuration in both resolve and retrieve.
		this.confs = new String[] { "*" };

		// Only the name-based constructor reaches this; with neither a name nor a file, ivyFile
		// stays null and the existence check throws.
		if (ivyFile == null && targetAddonName != null) {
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
	 * initialization of ivy object logger levels
	 */
	public void initLevels() {
		this.ivyLevels.put(Level.INFO.toString(), Message.MSG_INFO);
		this.ivyLevels.put(Level.ERROR.toString(), Message.MSG_ERR);
		this.ivyLevels.put(Level.DEBUG.toString(), Message.MSG_DEBUG);
		this.ivyLevels.put(Level.TRACE.toString(), Message.MSG_VERBOSE);
		this.ivyLevels.put(Level.WARN.toString(), Message.MSG_WARN);
		// Log4j levels with no direct ivy level (ALL, OFF) fall back to MSG_INFO, as does any level
		// not in the map.
		this.ivyLevels.put(Level.ALL.toString(), Message.MSG_INFO);
		this.ivyLevels.put(Level.FATAL.toString(), Message.MSG_ERR);
		this.ivyLevels.put(Level.OFF.toString(), Message.MSG_INFO);
	}

	/**
	 * @return log level corresponding with log4j level
	 */
	public int getLevelForIvy() {
		// Throws if the root logger has no level set.
		String level = Logger.getRootLogger().getLevel().toString();
		if (this.ivyLevels.containsKey(level)) {
			return this.ivyLevels.get(level).intValue();
		}
		return Message.MSG_INFO;
	}
}
