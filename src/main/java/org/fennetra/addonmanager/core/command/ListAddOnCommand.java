package org.fennetra.addonmanager.core.command;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;
import org.fennetra.addonmanager.core.registry.Registry;
import org.fennetra.addonmanager.core.util.UtilXml;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Command to print the installed add-ons, last installed first: name, installed revision and
 * short description. The add-on being edited is marked with * after its name.
 */
public class ListAddOnCommand extends Command {
    /**
     * Columns 30 and 15 wide, left-aligned; a longer value pushes the next column right instead of
     * being cut.
     */
    private static final String FORMAT = "%-30s %-15s %s%n";

    /**
     * True to print no header.
     */
    private boolean sortie = false;
    /**
     * Number of add-ons to print; 0 for all.
     */
    private int nombre = 0;
    private boolean work = false;
    private boolean works = false;
    private boolean tree = false;

    /**
     * @param sortie true to print the add-ons without a header
     */
    public void setSortie(boolean sortie) {
        this.sortie = sortie;
    }

    /**
     * @param nombre the number of add-ons to print, starting from the last installed one
     */
    public void setNombre(int nombre) {
        this.nombre = nombre;
    }

    /**
     * @param work true to print only the first editable add-on
     */
    public void setWork(boolean work) {
        this.work = work;
    }

    /**
     * @param works true to print only the editable add-ons
     */
    public void setWorks(boolean works) {
        this.works = works;
    }

    /**
     * @param tree true to print under each add-on the dependencies its ivy.xml declares
     */
    public void setTree(boolean tree) {
        this.tree = tree;
    }

    /**
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        final Registry registry = addOnManager.getRegistry();
        final RegisteredAddOn edited = registry.getCurrentlyEditedAddOn();
        // -work is the first editable add-on only.
        final int max = this.work ? 1 : this.nombre;
        if (!this.sortie) {
            System.out.printf(FORMAT, "Name", "Revision", "Description");
        }
        int printed = 0;
        // Walks from the last installed add-on back through getPreviousAddOn; max 0 means no
        // limit.
        for (RegisteredAddOn addOn = registry.getLastAddOn(); addOn != null && (max == 0 || printed < max); addOn = addOn
                .getPreviousAddOn()) {
            // Sealed add-ons are skipped without being counted, so -work prints the newest
            // unsealed one.
            if ((this.work || this.works) && addOn.isSealed()) {
                continue;
            }
            // == relies on the registry giving back the same instance for the edited add-on.
            System.out.printf(FORMAT, addOn.getArtifactId() + (addOn == edited ? " *" : ""), addOn.getVersion(),
                    addOn.getName());
            if (this.tree) {
                printDependencies(addOn);
            }
            printed++;
        }
        return new HashMap<String, Object>();
    }

    private void printDependencies(RegisteredAddOn addOn) {
        // Any failure reading or parsing the ivy.xml stops the whole listing with an error.
        try (InputStream in = addOn.getArchive().readFile("ivy.xml")) {
            final NodeList dependencies = UtilXml.readXmlDocument(in, false, "ivy.xml").getElementsByTagName("dependency");
            for (int i = 0; i < dependencies.getLength(); i++) {
                final Element dependency = (Element) dependencies.item(i);
                // Prints e.g. "    \- foo 1.0"; an absent attribute prints as an empty string.
                System.out.println("    \\- " + dependency.getAttribute("name") + " " + dependency.getAttribute("rev"));
            }
        } catch (Exception ex) {
            throw new AddOnManagerException("Unable to read the ivy.xml of add-on '%s'", addOn.getArtifactId(), ex);
        }
    }
}
