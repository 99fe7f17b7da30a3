package org.fennetra.addonmanager.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a dependency tree: an add-on revision and the add-ons it depends on (its children). A
 * node reached from several parents is shared, so the tree is walked as a graph.
 */
public class AddonDependency {

	/**
	 * Counter that {@link #getOrderdDependencies(List)} numbers the nodes with; reset it to 0 before
	 * a walk.
	 */
	public static int globalPosition = 0;

	private final String name;
	private final String revision;
	private final List<AddonDependency> parents = new ArrayList<AddonDependency>();
	private final List<AddonDependency> children = new ArrayList<AddonDependency>();
	private int position;
	private File location;

	/**
	 * @param name artifact id of the add-on
	 * @param revision its revision
	 * @param parent the add-on depending on it, or null for a root
	 */
	public AddonDependency(String name, String revision, AddonDependency parent) {
		this.name = name;
		this.revision = revision;
		if (parent != null) {
			// Linking both ways lets getDepth climb from a child to its parents.
			parent.addChild(this);
		}
	}

	public String getName() {
		return name;
	}

	public String getRevision() {
		return revision;
	}

	public void addChild(AddonDependency child) {
		children.add(child);
		// Adding the same child twice lists it twice in both lists.
		child.parents.add(this);
	}

	/**
	 * @return true when a direct child has the same name and revision
	 */
	public boolean isChild(AddonDependency node) {
		for (AddonDependency child : children) {
			// Compares by name and revision, not by identity, so an equal node built separately
			// also counts.
			if (child.name.equals(node.name) && child.revision.equals(node.revision)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return every node of this tree with that name, this one included, each once
	 */
	public List<AddonDependency> getAddonsInstance(String addonName) {
		List<AddonDependency> all = new ArrayList<AddonDependency>();
		// Walks without numbering, so positions and globalPosition are left unchanged.
		getOrderdDependencies(all, false);
		List<AddonDependency> instances = new ArrayList<AddonDependency>();
		for (AddonDependency node : all) {
			if (node.name.equals(addonName)) {
				instances.add(node);
			}
		}
		return instances;
	}

	/**
	 * Adds this node and then its descendants, each once, to the list, numbering them in that order
	 * from {@link #globalPosition} + 1.
	 */
	public void getOrderdDependencies(List<AddonDependency> list) {
		getOrderdDependencies(list, true);
	}

	private void getOrderdDependencies(List<AddonDependency> list, boolean number) {
		// Stops at nodes already listed, so a shared node is visited once. The class does not
		// override equals, so this test is by identity.
		if (list.contains(this)) {
			return;
		}
		if (number) {
			// For example, with globalPosition at 0, a root with children A then B numbers the
			// root 1, A 2, then A's descendants, then B.
			position = ++globalPosition;
		}
		list.add(this);
		for (AddonDependency child : children) {
			child.getOrderdDependencies(list, number);
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the length of the longest path from a root to this node, 0 for a root, so that a node
	 *         is deeper than every add-on depending on it
	 */
	public int getDepth() {
		int depth = 0;
		// Recomputed through every parent on each call. For example, with root -> A -> B and root
		// -> B, B has depth 2.
		for (AddonDependency parent : parents) {
			depth = Math.max(depth, parent.getDepth() + 1);
		}
		return depth;
	}

	/**
	 * @param location the zip of this revision once retrieved
	 */
	public void setLocation(File location) {
		this.location = location;
	}

	public File getLocation() {
		return location;
	}

	/**
	 * Prints the tree, one "name revision" a line, each level indented.
	 */
	public void printTree() {
		printTree(name + " " + revision);
	}

	/**
	 * Prints the tree with the given label on the root's line.
	 */
	public void printTree(String rootLabel) {
		System.out.println(rootLabel);
		printChildren("   ");
	}

	private void printChildren(String indent) {
		for (AddonDependency child : children) {
			// A shared node is printed again under each of its parents, unlike the walk in
			// getOrderdDependencies.
			System.out.println(indent + child.name + " " + child.revision);
			child.printChildren(indent + "   ");
		}
	}
}
