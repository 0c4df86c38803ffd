/*
 * A combo box listing every Java2D_PointSymbol constant in enum order; getSymbol casts the
 * selection back and setSymbol selects the given symbol.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import javax.swing.JComboBox;

// Chooses the symbol points are drawn with.
public class PointSymbolEditor extends JComboBox<Java2D_PointSymbol>
{
	public PointSymbolEditor()
	{
		super(Java2D_PointSymbol.values());
	}

	public Java2D_PointSymbol getSymbol() { return (Java2D_PointSymbol) getSelectedItem(); }
	public void setSymbol(Java2D_PointSymbol symbol) { setSelectedItem(symbol); }
}
