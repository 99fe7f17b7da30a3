/*
 * Expands command aliases into full argument lists before the command line is parsed; for example
 * ll becomes list -head 5 as three separate arguments.
 */
package org.fennetra.addonmanager.cli;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RaccourcisCommandFactory {

    public Map<String, String> raccourcis = new HashMap<String, String>();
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
    }

    public String[] change(String[] args) {
        for (int i = 0; i < args.length; i++) {
            // Every argument is checked, not only the first, so any argument equal to an alias is
            // replaced by its expansion split on spaces; other arguments are copied through in
            // order.
            if (raccourcis.containsKey(args[i])) {
                String vrai_commande = raccourcis.get(args[i]);
                String[] tab = vrai_commande.split(" ");
                for (int j = 0; j < tab.length; j++) {
                    tab_inter.add(tab[j]);
                }

            } else {
                tab_inter.add(args[i]);

            }
        }

        String[] tab_final = new String[tab_inter.size()];
        for (int j = 0; j < tab_inter.size(); j++) {
            tab_final[j] = tab_inter.get(j);
        }
        return tab_final;

    }

}
