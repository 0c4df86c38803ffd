package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class StackCollection implements Drawable
{
	protected String path;
	protected ArrayList<SeismicLine> stacks = new ArrayList<>();

	protected boolean valid = true;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[7];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		count = unpack(strings, count, "", '\u0007', 92);
		count = unpack(strings, count, "", '\u0007', 7);
		STRINGS = strings;
	}

	// Reads length-prefixed encoded entries from the packed text into the target array.
	private static int unpack(String[] target, int count, String packed, char firstLength, int key) {
		int length = packed.length();
		int chunkLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			target[count++] = decode(packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())), key);
			position += chunkLength;
			if (position >= length) return count;
			chunkLength = packed.charAt(position);
		}
	}

	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
		}
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0: return 22;
			case 1: return 69;
			case 2: return 124;
			case 3: return 120;
			case 4: return 3;
			case 5: return 105;
			default: return 36;
		}
	}

	public StackCollection(String path) {
		try {
			this.path = path;
			reload();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	public int count() {
		return stacks.size();
	}
	public SeismicLine getStack(int index) {
		try {
			return stacks.get(index);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}
	
	public ArrayList<String> getStackNames() {
		try {
			ArrayList<String> names = new ArrayList<>();
			for (SeismicLine line : stacks) {
				names.add(line.getObjectName());
			}
			return names;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}
	public ArrayList<String> getStackLabels() {
		try {
			ArrayList<String> labels = new ArrayList<>();
			for (SeismicLine line : stacks) {
				labels.add(line.getPath());
			}
			return labels;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}
	
	public int findFreeIndex() {
		try {
			int index = 10000;
			String name = "";
			name += Integer.toString(index);
			name = STRINGS[0] + name;
			String path = this.path + "" + name;
			while (Tools_FileSystem.exists_path(path)) {
				index += 10000;
				name = "";
				name += Integer.toString(index);
				name = STRINGS[0] + name;
				path = this.path + "" + name;
			}
			return index;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return 10000;
		}
	}
	public String findFreeName() {
		try {
			int index = 1000;
			String name = "";
			name += Integer.toString(index);
			name = STRINGS[5] + name;
			String path = this.path + "" + name;
			while (Tools_FileSystem.exists_path(path)) {
				index ++;
				name = "";
				name += Integer.toString(index);
				name = STRINGS[0] + name;
				path = this.path + "" + name;
			}
			return name;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}
	
	public boolean isValidName(String name) {
		try {
			if (name == null) {
				JOptionPane.showMessageDialog (null, STRINGS[4], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (name.length() < 3) {
				JOptionPane.showMessageDialog (null, STRINGS[1], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
				JOptionPane.showMessageDialog (null, STRINGS[2], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (Tools_Strings.startsWithNumber(name)) {
				JOptionPane.showMessageDialog (null, STRINGS[3], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String path = this.path + "" + name;
			if (Tools_FileSystem.exists_path(path)) {
				JOptionPane.showMessageDialog (null, STRINGS[6], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return false;
		}
	}
	
	public String getPath() {
		return path;
	}
	
	public SeismicLine findNearest(double x, double y) {
		try {
			double minDistance = 1e50;
			SeismicLine nearest = null;
			for (SeismicLine collection : stacks) {
				double dis = collection.distanceToNearest(x, y);
				if (dis < minDistance) {
					minDistance = dis;
					nearest = collection;
				}
			}
			return nearest;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}
	public SeismicLine findByPath(String name) {
		try {
			String path = this.path + "" + name;
			return findByName(path);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}
	
	public SeismicLine findByName(String name) {
		try {
			valid = true;
			for (SeismicLine stack : stacks) {
				if (stack.getPath().equalsIgnoreCase(name)) return stack;
			}
			return null;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}
	public void reload() {
		try {
			valid = true;
			stacks.clear();
			ArrayList<String> names = Tools_FileSystem.subdirectories(path, true);
			for (String name : names) {
				try {
					SeismicLine stack = new SeismicLine(name);
					stacks.add(stack);
				} catch (Exception exception2) {
					// directories that cannot be loaded as a stack are skipped
				}
			}
		} catch (Exception csecont) {
			ExceptionMonitor.add(csecont);
		}
	}
	
	
	//interface for Drawable
	
	@Override
	public boolean needsRedraw(int type) {
		return valid;
	}
	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode) {
		
	}
	@Override
	public void expandValueRange(Range_Double range, int mode) {
		
	}
	@Override
	public int getDrawOrder(int mode) {
		return 0;
	}
	@Override
	public void drawOverlay(DrawContext dctx) {
		
	}
	@Override
	public void draw(DrawContext dctx, int mode) {
		try {
			if (dctx.drawPass != 0) return;
			ChartStyles charStyle = dctx.styles;
			Graphics2D g = dctx.graphics;
			double scaleX = charStyle.getScaleX();
			double offsetX = charStyle.getOffsetX();
			double scaleY = charStyle.getScaleY();
			double offsetY = charStyle.getOffsetY();
			for (SeismicLine stack : stacks) {
				g.setColor(Color.BLACK);
				g.setStroke(StrokeStyles.mediumStroke);
				int sx = (int) (scaleX * stack.getStartX() + offsetX);
				int sy = (int) (scaleY * stack.getStartY() + offsetY);
				int ex = (int) (scaleX * stack.getEndX() + offsetX);
				int ey = (int) (scaleY * stack.getEndY() + offsetY);
				g.drawLine(sx, sy, ex, ey);
			}
			valid = false;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
}
