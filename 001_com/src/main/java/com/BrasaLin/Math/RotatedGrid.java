package com.BrasaLin.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
	* Defines a grid that is rotated by an arbitrary x-y axis. The angle of rotation is expressed
	* in radians, from positive x-axis to positive y axis. Returned grid indices are integers
	* counted along the rotated axis from the origin.
	*/

	public class RotatedGrid implements	GridModel
	{
	protected double originX = 0, originY = 0, angle = 0, sinAngle = 0, cosAngle = 1;
	protected double spacing = 100, extraX = 0, extraY = 0;
	protected int minIndex = Integer.MAX_VALUE, maxIndex = Integer.MIN_VALUE;

	public static final String EXTRA_KEY;
	public static final String ORIGIN_X_KEY;
	public static final String ORIGIN_Y_KEY;
	public static final String SPACING_KEY;
	public static final String ANGLE_KEY;
	private static final String[] keys;

	/**
		* Decodes the parameter key strings. Each encoded chunk is preceded by its length; the
		* first part uses base key 66, the second part base key 41.
		*/

	static
		{
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 4;
		int pos = -1;
		int baseKey = 66;
		boolean lastPart = false;
		while (true)
			{
			pos++;
			char[] chars = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int mask;
				switch (index % 7)
					{
					case 0: mask = 52; break;
					case 1: mask = 49; break;
					case 2: mask = 79; break;
					case 3: mask = 69; break;
					case 4: mask = 9; break;
					case 5: mask = 61; break;
					default: mask = 70; break;
					}
				chars[index] = (char)(chars[index] ^ (baseKey ^ mask));
				}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength)
				{
				chunkLength = data.charAt(pos);
				continue;
				}
			if (lastPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = 7;
			pos = -1;
			baseKey = 41;
			lastPart = true;
			}
		keys = decoded;
		EXTRA_KEY = keys[2];
		ORIGIN_X_KEY = keys[7];
		ORIGIN_Y_KEY = keys[5];
		ANGLE_KEY = keys[6];
		SPACING_KEY = keys[8];
		}

	public	double getExtraX()
		{
		return extraX;
		}

	public	double getExtraY()
		{
		return extraY;
		}

	/**
		* Return the distance along the axis associated with the specified coordinate, measured positive in the direction of the rotating axis. The
		* origin point will have this distance value of zero.
		*/

	public	double	projectU(double x, double y)
		{
		try	{return cosAngle * (x - originX) + sinAngle * (y - originY);}
		catch (Exception e) {ExceptionMonitor.add(e); return 0;}
		}
		
	/**
		* Returns the perpendicular distance between the specified point and the line on which the actual grid intercepts are located.
		*/
		
	public	double	distanceToLine(double x, double y)
		{
		try
			{
			double	dD = projectU(x, y);
			double xp = originX + dD * cosAngle, yp = originY + dD * sinAngle, distance = Math.sqrt((x-xp)*(x-xp) + (y-yp)*(y-yp));
			return distance;
			}
		catch (Exception e) {ExceptionMonitor.add(e); return 0;}
		}

	@Override
	public GridModel	clone()
		{
		RotatedGrid model = new RotatedGrid();
		model.setSpacing(spacing);
		model.setAngle(angle);
		model.setOrigin(originX, originY);
		return model;
		}
	public	void	setSpacing(double value)
		{
		spacing = value;
		updateTransform(true);
		}
	public	double	getAngle()
		{
		return angle;
		}
	public	void	setAngle(double value)
		{
		angle = value;
		updateTransform(true);
		}
	public	double	getOriginX()
		{
		return originX;
		}
	public	double	getOriginY()
		{
		return originY;
		}
	public	void	setOrigin(double originX, double originY)
		{
		this.originX = originX;
		this.originY = originY;
		updateTransform(true);
		}

	@Override
	public	void save(String filepath)
		{
		try
			{
			ParameterTree tree = new ParameterTree();
			String[] names = keys;
			tree.double_put(names[3], originX);
			tree.double_put(names[4], originY);
			tree.double_put(names[0], spacing);
			tree.double_put(names[1], angle);
			tree.save(filepath);
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	@Override
	public	void load(String filepath)
		{
		try
			{
			ParameterTree tree = new ParameterTree();
			tree.read(filepath);
			String[] names = keys;
			originX = tree.double_get(names[7], 0);
			originY = tree.double_get(names[5], 0);
			spacing = tree.double_get(names[8], 1000);
			angle = tree.double_get(names[6], 0);
			updateTransform(true);
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	@Override
	public	void resetBounds()
			{
			minIndex = Integer.MAX_VALUE;
			maxIndex = Integer.MIN_VALUE;
			}

	/**
		* Widens the index bounds to include the four corners of the square around the given center.
		*/

	@Override
	public	void expandBounds(double centerX, double centerY, double radius)
			{
			includePoint(centerX - radius, centerY - radius);
			includePoint(centerX - radius, centerY + radius);
			includePoint(centerX + radius, centerY - radius);
			includePoint(centerX + radius, centerY + radius);
			}

	public	void includePoint(double x, double y)
			{
			int index = nearestIndex(x, y);
			minIndex = Math.min(minIndex, index);
			maxIndex = Math.max(maxIndex, index);
			}

	@Override
	public	void updateTransform(boolean resetBounds)
			{
			try
				{
				cosAngle = Math.cos(angle);
				sinAngle = Math.sin(angle);
				spacing = Math.max(10, spacing);
				if (resetBounds)
					this.resetBounds();
				}
			catch (Exception e) { ExceptionMonitor.add(e); }
			}

	@Override
	public	double	gridX(int columnIndex)
			{
			try	{return originX + cosAngle * (columnIndex * spacing);}
			catch (Exception e) {ExceptionMonitor.add(e); return 0;}
			}

	@Override
	public	double	gridY(int rowIndex)
			{
			try	{return originY + sinAngle * (rowIndex * spacing);}
			catch (Exception e) {ExceptionMonitor.add(e); return 0;}
			}

	@Override
	public	int nearestIndex(double x, double y)
			{
			try	
				{
				double dD = projectU(x, y);
				return (int)(Math.round(dD / spacing));
				}
			catch (Exception e) {ExceptionMonitor.add(e); return 0;}
			}

	@Override
	public	double getSpacing()
		{
		return spacing;
		}
	}
