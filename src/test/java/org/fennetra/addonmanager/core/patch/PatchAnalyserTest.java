/*
 * Tests PatchAnalyser. Parsing a one-hunk unified diff should yield one hunk element and leave no
 * file open. Merging a list that names a missing patch should throw AddOnManagerException.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.util.Collections;

import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.AddOnManagerTestCase;

public class PatchAnalyserTest extends AddOnManagerTestCase {

    public void testParseFileClosesTheFile() {
        File dir = getOfbizHomeMock();
        File patch = new File(dir, "a.patch");
        // One hunk header, so exactly one hunk element is expected.
        writeTestFile(patch, "--- a\n+++ a\n@@ -1,1 +1,1 @@\n-a\n+b\n");
        assertEquals(1, PatchAnalyser.parseFile(patch).getElementsByTagName("hunk").getLength());
        assertNoOpenFile(dir);
    }

    public void testMergOfAMissingFile() {
        try {
            PatchAnalyser.merg(Collections.singletonList(new File(getOfbizHomeMock(), "missing.patch")));
            fail("AddOnManagerException expected");
        } catch (AddOnManagerException ex) {
        }
    }
}
