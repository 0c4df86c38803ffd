/*
 * Maps plane points onto a rotated axis through an origin that is cut into steps of scale units.
 * toIndex projects a point onto the axis and rounds it to a step index, and pointX and pointY turn
 * an index back into a point on the axis. includePoint and includeSquare widen a running index
 * range. Each setter calls recalculate, which refreshes the cached sine and cosine, raises scale
 * to at least 10 and clears that range. The parameters are stored through a ParameterTree, and a
 * separate least-squares line fit is kept alongside.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

public class CoordinateTransform implements GeometryMapper
{
	protected double originX = 0.0d;
	protected double originY = 0.0d;
	protected double rotation = 0.0d; // radians
	/**
	 * Cached trigonometry of rotation, kept current by recalculate; the defaults of 0 and 1 match
	 * a rotation of zero.
	 */
	protected double sinRotation = 0.0d;
	protected double cosRotation = 1.0d;
	protected double scale = 100.0d;
	protected double offsetX = 0.0d;
	protected double offsetY = 0.0d;
	/**
	 * An empty range is marked by min above max, so the first included point sets both bounds.
	 */
	protected int minIndex = Integer.MAX_VALUE;
	protected int maxIndex = Integer.MIN_VALUE;

	public double getOffsetX()
	{
		return offsetX;
	}
	public double getOffsetY()
	{
		return offsetY;
	}
	/**
	 * Signed distance along the axis from the origin to the point's foot; with rotation 0 and
	 * origin (0,0), localX(7, 3) is 7.
	 */
	public double localX(double x, double y)
	{
		double localX = 0.0d;
		try
		{
			double dx = x - originX;
			double dy = y - originY;
			localX = (dx * cosRotation) + (dy * sinRotation);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return localX;
	}
	/**
	 * Perpendicular distance from the point to the axis: the point's foot on the axis is found and
	 * measured to; with rotation 0 and origin (0,0), the point (3,4) has its foot at (3,0) and
	 * distance 4.
	 */
	public double distanceToLine(double x, double y)
	{
		double length = 0.0d;
		try
		{
			double dx = x - originX;
			double dy = y - originY;
			double localX = (dx * cosRotation) + (dy * sinRotation);
			double lineX = originX + (cosRotation * localX);
			double lineY = originY + (sinRotation * localX);
			dx = x - lineX;
			dy = y - lineY;
			length = Math.sqrt((dx * dx) + (dy * dy));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return length;
	}
	/**
	 * Each setter recalculates, so the copy starts with an empty index range rather than this
	 * one's bounds.
	 */
	@Override
	public GeometryMapper clone()
	{
		CoordinateTransform clone = new CoordinateTransform();
		
		clone.setScale(scale);
		clone.setRotation(rotation);
		clone.setOrigin(originX, originY);
		
		return(clone);
	}
	public void setScale(double scale)
	{
		this.scale = scale;
		recalculate(true);
	}
	public double getRotation()
	{
		return(rotation);
	}
	public void setRotation(double angle)
	{
		this.rotation = angle;
		recalculate(true);
	}
	public double getOriginX()
	{
		return(originX);
	}
	public double getOriginY()
	{
		return(originY);
	}
	public void setOrigin(double x, double y)
	{
		this.originX = x;
		this.originY = y;
		recalculate(true);
	}
	public static final String KEY_SPARE;
	public static final String KEY_ORIGIN_X;
	public static final String KEY_ORIGIN_Y;
	public static final String KEY_SCALE;
	public static final String KEY_ROTATION;
	@Override
	public void saveToFile(String fileName)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			
			tree.double_put(KEY_ORIGIN_X, originX);
			tree.double_put(KEY_ORIGIN_Y, originY);
			tree.double_put(KEY_SCALE, scale);
			tree.double_put(KEY_ROTATION, rotation);
			
			tree.save(fileName);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void loadFromFile(String fileName)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			
			tree.read(fileName);
			
			originX = tree.double_get(keys[1], 0.0d);
			originY = tree.double_get(keys[5], 0.0d);
			scale = tree.double_get(keys[0], 1000.0d);
			rotation = tree.double_get(keys[8], 0.0d);
			recalculate(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void resetBounds()
	{
		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;
	}
	/**
	 * The four corners of an axis-aligned square cover its whole index range, because the index is
	 * linear along the axis.
	 */
	@Override
	public void includeSquare(double originX, double originY, double halfSideLength)
	{
		includePoint(originX - halfSideLength, originY - halfSideLength);
		includePoint(originX - halfSideLength, originY + halfSideLength);
		includePoint(originX + halfSideLength, originY - halfSideLength);
		includePoint(originX + halfSideLength, originY + halfSideLength);
	}
	public void includePoint(double x, double y)
	{
		int gi = toIndex(x, y);
		minIndex = Math.min(minIndex, gi);
		maxIndex = Math.max(maxIndex, gi);
	}
	/**
	 * Must run after any change to rotation or scale; a scale of 5 becomes 10 here.
	 */
	@Override
	public void recalculate(boolean resetBounds)
	{
		try 
		{
			cosRotation = Math.cos(rotation);
			sinRotation = Math.sin(rotation);
			scale = Math.max(10.0d, scale);
			if(resetBounds)
				resetBounds();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Inverse of toIndex for points on the axis: index 2 with scale 100 and rotation 0 gives
	 * originX + 200.
	 */
	@Override
	public double pointX(int index)
	{
		double x = 0.0d;
		try
		{
			x = originX + (cosRotation * (index * scale));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return x;
	}
	@Override
	public double pointY(int index)
	{
		double y = 0.0d;
		try
		{
			y = originY + (sinRotation * (index * scale));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return y;
	}
	/**
	 * Math.round rounds halves upward: with scale 100 and rotation 0, localX 250 gives index 3,
	 * and -250 gives -2.
	 */
	@Override
	public int toIndex(double x, double y)
	{
		int gridIndex = 0;
		try
		{
			double localX = localX(x, y);
			long rounded = Math.round(localX / scale);
			gridIndex = (int)rounded;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return gridIndex;
	}
	@Override
	public double getScale()
	{
		return(scale);
	}
	// a straight line y = slope * x + intercept fitted to accumulated points; transform projects a point onto it,
	// giving its distance along the line from the line's point at x = 0
	protected double sumX, sumY, sumXX, sumXY;
	protected long pointCount;
	public double slope, intercept, projectedX, projectedY, distanceAlongLine;
	/**
	 * Running sums feed fit; points are never removed, so a fresh fit needs a new object.
	 */
	public void accumulate(double x, double y)
	{
		sumX += x;
		sumY += y;
		sumXX += x * x;
		sumXY += x * y;
		pointCount++;
	}
	/**
	 * Ordinary least squares; when every x is equal, or nothing was added, d is 0 and slope falls
	 * back to 0. For (0,1) and (1,3): d = 1, slope = 2, intercept = 1.
	 */
	public void fit()
	{
		double d = pointCount * sumXX - sumX * sumX;
		slope = d == 0.0d ? 0.0d : (pointCount * sumXY - sumX * sumY) / d;
		intercept = pointCount == 0 ? 0.0d : (sumY - slope * sumX) / pointCount;
	}
	/**
	 * Foot of the perpendicular from the point to the fitted line; with slope 2 and intercept 1,
	 * (2,5) lies on the line and stays at (2,5), at distance 2·√5.
	 */
	public void transform(double x, double y)
	{
		projectedX = (x + slope * (y - intercept)) / (1.0d + slope * slope);
		projectedY = slope * projectedX + intercept;
		distanceAlongLine = projectedX * Math.sqrt(1.0d + slope * slope);
	}


	private static final String[] keys;
	static 
	{
		// Two packed tables: chunks of the first are decoded with mode 6, of the second with mode 113
		String string0 = "";
		int max = string0.length();
		String string1;
		// Slots that get no decoded chunk keep a non-null value.
		String[] value = new String[9];
		java.util.Arrays.fill(value, "");
		int index1 = 0;
		int off = -1;
		int i = 4;
		int mode = 6;
		boolean secondPart = false;
		char[] chars;
		int len;
		while (true) 
		{
			// Stops when the next chunk would run past the table end.
			if ((off + 1) + i > string0.length()) break;
			string1 = string0.substring(++off, off + i);
			chars = string1.toCharArray();
			len = chars.length;

			for (int index2 = 0; index2 < len; index2++) 
			{
				char c, c2 = chars[index2];
				switch (index2 % 7) 
				{
				case 0:
					c = '|';
					break;
				case 1:
					c = 'u';
					break;
				case 2:
					c = '|';
					break;
				case 3:
					c = '[';
					break;
				case 4:
					c = '+';
					break;
				case 5:
					c = '\\';
					break;
				default:
					c = '*';
				}
				// Each character is XORed with mode XOR a key character that cycles every seven
				// positions.
				chars[index2] = (char) (c2 ^ (mode ^ c));
			}

			value[index1++] = new String(chars).intern();
			off += i;
			if (off < max)
			{
				// the character after each chunk holds the next chunk's length
				i = string0.charAt(off);
				continue;
			}
			// After the second table is used up, decoding ends.
			if (secondPart)
				break;
			string0 = "";
			max = string0.length();
			i = 7;
			mode = 113;
			off = -1;
			secondPart = true;
		}
		keys = value;

		// The published key names are picked from fixed slots of the decoded array.
		KEY_ORIGIN_X = keys[4];
		KEY_ORIGIN_Y = keys[7];
		KEY_ROTATION = keys[2];
		KEY_SPARE = keys[3];
		KEY_SCALE = keys[6];
	}
}
