/*
 * Holds grid dimensions, a rectangle and a list of SampleItem.
 */
package com.BrasaLin;

import java.util.ArrayList;

public class Sample2 {

public int rows, cols, depth;
public double x,y,width,height;
public ArrayList<SampleItem> items = new ArrayList<SampleItem>();

}
