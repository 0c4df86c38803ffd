/*
 * Checks how chart styles map world coordinates to pixels for the plain, inverted and basemap
 * layer kinds, and checks point-in-polygon tests on a curve.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class ChartStylesTest
{
	@Test
	void mapsWorldToPixelsByLayerKind()
	{
		ChartStyles s = new ChartStyles();
		s.setArea(new Rectangle(10, 20, 200, 100));
		s.setView(0, 10, 0, 5);
		// X covers 0 to 10 across 200 pixels starting at 10, so pixel = 10 + 20 * x. Y is flipped,
		// so y = 0 sits at the bottom edge, 120.
		assertEquals(10, s.toPixelX(0));
		assertEquals(210, s.toPixelX(10));
		assertEquals(120, s.toPixelY(0));
		assertEquals(20, s.toPixelY(5));
		assertEquals(5.0, s.toWorldX(110), 1e-9);
		s.setLayerKind(ChartStyles.LayerKind.Inverted);
		assertEquals(20, s.toPixelY(0));
		assertEquals(120, s.toPixelY(5));
		s.setLayerKind(ChartStyles.LayerKind.Basemap);
		s.setView(0, 10, 0, 10);
		// A 10 by 10 view in a 200 by 100 area is scaled by the smaller 100 pixels, 10 per unit,
		// and centred across: 10 + 50 = 60 to 160.
		assertEquals(60, s.toPixelX(0));
		assertEquals(160, s.toPixelX(10));
		assertEquals(120, s.toPixelY(0));
		assertEquals(20, s.toPixelY(10));
	}

	@Test
	void curveContainsPointsInsideItsPolygonOnly()
	{
		CurvePaintable c = new CurvePaintable();
		c.x = new double[] { 0, 10, 10, 5, 0 };
		c.y = new double[] { 0, 0, 10, 5, 10 };
		assertTrue(c.contains(2, 2));
		// The point (5, 8) lies in the notch above the vertex at (5, 5), so it falls outside the
		// polygon.
		assertFalse(c.contains(5, 8));
		assertFalse(c.contains(11, 1));
		c.clear();
		assertFalse(c.isClosed());
	}
}
