/*
 * Expands shortcut words in a full argument array into the full command words. A multi-word
 * expansion is split on spaces, so "ll" becomes "list", "-head", "5". Every position is checked,
 * not just the command position, and words that are not shortcuts are copied unchanged and in
 * order.
 */
package org.fennetra.addonmanager.cli;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RaccourcisCommandFactory {

	public Map<String, String> raccourcis = new HashMap<String, String>();
	/**
	 * Working buffer shared across calls to change; it is cleared at the start of each call so
	 * entries from an earlier call do not carry over.
	 */
	public ArrayList<String> tab_inter = new ArrayList<String>();

	public RaccourcisCommandFactory() {
		raccourcis.put("st", "status");
		raccourcis.put("af", "add-file");
		raccourcis.put("l", "list");
		raccourcis.put("lf", "list-file");
		raccourcis.put("rf", "remove-file");
		raccourcis.put("ll", "list -head 5");
		raccourcis.put("lw", "list -work");
		raccourcis.put("up", "update-file");
		raccourcis.put("wa", "which-addon");
	}

	public String[] change(String[] s) {
		tab_inter.clear();
		for (int i = 0; i < s.length; i++) {
			// The lookup is an exact, case-sensitive match on the whole word.
			if (raccourcis.containsKey(s[i])) {
				String vrai_commande = raccourcis.get(s[i]);
				String[] tab = vrai_commande.split(" ");
				for (int j = 0; j < tab.length; j++) {
					tab_inter.add(tab[j]);
				}
			} else {
				tab_inter.add(s[i]);
			}
		}

		String[] tab_final = new String[tab_inter.size()];
		for (int j = 0; j < tab_inter.size(); j++) {
			tab_final[j] = tab_inter.get(j);
		}

		return tab_final;
	}

}
