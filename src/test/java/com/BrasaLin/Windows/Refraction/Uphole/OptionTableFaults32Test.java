package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Uphole.UpholeHost;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// The uphole option table page writes each chosen item back to the host as an entry naming its row.
class OptionTableFaults32Test
{
	// an item chosen in the flag column of rows 2 and 5 names those rows in decimal, as the row lookups read them
	@Test
	void flagColumnEntriesNameTheirRowInDecimal() throws Exception
	{
		RefractionModel[] models = RefractionModel.getModels();
		RefractionModel.setModels(new RefractionModel[4]); // as a wizard sets them once a project is open
		try
		{
			UpholeHost host = new UpholeHost();
			host.items.add("A");
			host.items.add("B");
			host.items.add("C");
			SwingUtilities.invokeAndWait(() -> {
				OptionTableWidget page = new OptionTableWidget(host);
				page.memory.putString(2, page.flagColumn, "B");
				page.memory.putString(5, page.flagColumn, "C");
				page.saveValues();
			});
			assertEquals("A", host.items.get(0));
			assertTrue(host.items.get(1).endsWith("2") && !host.items.get(1).endsWith("10"), host.items.get(1));
			assertTrue(host.items.get(2).endsWith("5") && !host.items.get(2).endsWith("101"), host.items.get(2));
		}
		finally
		{
			RefractionModel.setModels(models);
		}
	}
}
