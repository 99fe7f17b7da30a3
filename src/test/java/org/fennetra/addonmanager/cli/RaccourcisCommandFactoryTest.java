/*
 * Exercises RaccourcisCommandFactory.change with arrays that start with "adm", so the expanded
 * words are checked from index 1 onward. All tests share one instance and rely on the buffer being
 * cleared at each call.
 */
package org.fennetra.addonmanager.cli;

import junit.framework.TestCase;

public class RaccourcisCommandFactoryTest extends TestCase {

	RaccourcisCommandFactory rc = new RaccourcisCommandFactory();

	public void testRaccourcisST() {
		String[] rac1 = { "adm", "st" };
		assertEquals("status", rc.change(rac1)[1]);
	}

	public void testRaccourcisAF() {
		String[] rac2 = { "adm", "af" };
		assertEquals("add-file", rc.change(rac2)[1]);
	}

	public void testRaccourcisL() {
		String[] rac3 = { "adm", "l" };
		assertEquals("list", rc.change(rac3)[1]);
	}

	public void testRaccourcisLF() {
		String[] rac4 = { "adm", "lf" };
		assertEquals("list-file", rc.change(rac4)[1]);
	}

	public void testRaccourcisRF() {
		String[] rac5 = { "adm", "rf" };
		assertEquals("remove-file", rc.change(rac5)[1]);
	}

	public void testRaccourcisLL() {
		String[] rac6 = { "adm", "ll" };
		// change is called three times on the same input. Each call builds a new array from a
		// freshly cleared buffer, so indexes 1 to 3 are the same every time.
		assertTrue(rc.change(rac6)[1].equals("list") && rc.change(rac6)[2].equals("-head") && rc.change(rac6)[3].equals("5"));

	}

	public void testRaccourcisLW() {
		String[] rac7 = { "adm", "lw" };
		assertTrue(rc.change(rac7)[1].equals("list") && rc.change(rac7)[2].equals("-work"));
	}

	public void testRaccourcisUP() {
		String[] rac8 = { "adm", "up", "toto" };
		// The word after the shortcut, "toto", must survive unchanged at the position right after
		// the expansion.
		assertTrue(rc.change(rac8)[1].equals("update-file") && rc.change(rac8)[2].equals("toto"));
	}

}
