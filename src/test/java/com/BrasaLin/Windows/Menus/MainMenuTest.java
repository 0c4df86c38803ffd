/*
 * Builds the main menu on an empty bar and checks that it adds one menu of 22 items. It then fires
 * the first item with standard output captured and counts the printed lines.
 */
package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class MainMenuTest
{
	// the developer menu on the start's menu bar: its grid item prints the grid's two ranges and four corners
	@Test
	void geometryItemPrintsGridCorners()
	{
		// Sets the bins on the shared model's grid conversion, so the printed corners come from
		// these sizes and counts.
		RefractionModel.getInstance().gridConversion().setBinSize(25, 50);
		RefractionModel.getInstance().gridConversion().setBinCounts(10, 5);
		JMenuBar bar = new JMenuBar();
		MainMenu menu = new MainMenu(bar);
		assertEquals(1, bar.getMenuCount());
		JMenu added = bar.getMenu(0);
		assertEquals(22, added.getItemCount());
		// Standard output is swapped and then restored in finally, so a failing action cannot
		// leave it redirected.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try { menu.actionPerformed(new ActionEvent(added.getItem(0), ActionEvent.ACTION_PERFORMED, "")); }
		finally { System.setOut(old); }
		assertEquals(6, out.toString().lines().count());
	}
}
