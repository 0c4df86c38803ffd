/*
 * Holds one row per site in parallel arrays for latitude, longitude, height, value, offset, scale,
 * flag and an integer index, each of length count, created empty by allocate or filled from a
 * Table_Abstract. Per-site term matrices of size [count][order + 1] are created by loadTerms,
 * which places each input position at the row that lookupRow finds for its index value, so rows
 * and indices must exist before terms are loaded. fillCosTerms and fillSinTerms copy terms back
 * out in a caller's position order after checking count, order and coordinates. addToCosTerm and
 * enforceIncreasingCosTerms adjust cosTerms in place, and exception texts and column names come
 * from a static messages table.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class ModelTable
	{
	/**
	 * Row count; after allocate every per-site array has exactly this length, and loadTerms sizes
	 * the first dimension of the term matrices from it.
	 */
	int count = 0;
	double[] latitudes = null;
	double[] longitudes = null;
	double[] heights = null;
	float[] values = null;
	boolean[] flags = null;
	int[] indices = null;

	/**
	 * The term matrices stay null until loadTerms allocates them; their inner length is order + 1,
	 * so term indices run from 0 to order inclusive.
	 */
	float[][] sinTerms = null; // [site, term]
	float[][] cosTerms = null; // [site, term]
	float[][] phases = null; // [site, term]
	float[][] amplitudes = null; // [site, term]
	public float[][] auxSines = null; // [site, term]
	public float[][] auxCosines = null; // [site, term]

	float[] offsets = null;
	float[] scales = null;
	/**
	 * loadTerms compares its argument with this value to decide whether the six term matrices must
	 * be recreated.
	 */
	int order = 0;

	/**
	 * Maps an index value to its row and is built lazily by lookupRow; transient keeps it out of
	 * Java serialization, and allocate sets it to null so it is rebuilt for new rows.
	 */
	transient int[] inverseIndex = null;

	public ModelTable()
		{
		}

	public ModelTable(int count)
		{
		allocate(count);
		}

	public int getOrder()
		{
		return order;
		}

	public float[][] getSinTerms()
		{
		return sinTerms;
		}

	public float[][] getCosTerms()
		{
		return cosTerms;
		}

	public float[] getValues()
		{
		return values;
		}

	public float[] getOffsets()
		{
		return offsets;
		}

	public float[] getScales()
		{
		return scales;
		}

	public double[] getLatitudes()
		{
		return latitudes;
		}

	public double[] getLongitudes()
		{
		return longitudes;
		}

	public boolean[] getFlags()
		{
		return flags;
		}

	public int[] getIndices()
		{
		return indices;
		}

	/**
	 * Replaces every per-site array with a new zero-filled one of the given length; the term
	 * matrices are not touched here.
	 */
	final void allocate(int count)
		{
		this.count = count;

		latitudes = new double[count];
		longitudes = new double[count];
		heights = new double[count];
		values = new float[count];
		indices = new int[count];
		flags = new boolean[count];

		inverseIndex = null;

		offsets = new float[count];
		scales = new float[count];
		}

	/**
	 * Looks up the four required columns by name, where the index column name starts with the
	 * table's own name, and optional columns only when column_exists reports them. It then
	 * allocates row_count rows and copies each table row into the same array position, so row i
	 * here is row i of the table.
	 */
	public ModelTable(Table_Abstract table) throws Exception
		{
		try
			{
			final String indexName = table.name() + ModelTable.messages[5];
			final String longitudeColumnName = ModelTable.messages[7];
			final String latitudeColumnName = ModelTable.messages[9];
			final String heightColumnName = ModelTable.messages[6];
			final String markColumnName = ModelTable.messages[14];
			final String elevationColumnName = ModelTable.messages[30];

			final String variableColumnName = ModelTable.messages[25];
			final String biasColumnName = ModelTable.messages[23];

			final int index_index = table.column_indexOfColumn(indexName);
			final int longitude_index = table.column_indexOfColumn(longitudeColumnName);
			final int latitude_index = table.column_indexOfColumn(latitudeColumnName);
			final int height_index = table.column_indexOfColumn(heightColumnName);
			int mark_index = -1;
			if (table.column_exists(ModelTable.messages[18]))
				{
				table.column_indexOfColumn(markColumnName);
				}

			int elevation_index = -1;
			if (table.column_exists(ModelTable.messages[19]))
				{
				elevation_index = table.column_indexOfColumn(elevationColumnName);
				}

			int offset_index = -1;
			if (table.column_exists(ModelTable.messages[1]))
				{
				offset_index = table.column_indexOfColumn(variableColumnName);
				}

			int scale_index = -1;
			if (table.column_exists(ModelTable.messages[11]))
				{
				scale_index = table.column_indexOfColumn(biasColumnName);
				}

			final int count = table.row_count();

			allocate(count);

			for (int i = 0; i < count; i++)
				{
				final int index_value = table.getInt(i, index_index);
				final double latitude_value = table.getDouble(i, latitude_index);
				final double longitude_value = table.getDouble(i, longitude_index);
				final double height_value = table.getDouble(i, height_index);
				// Defaults used when an optional column is absent: 0 for the float columns and
				// false for the flag.
				float elevation_value = 0.0f;
				float offset_value = 0.0f;
				float scale_value = 0.0f;
				boolean mark_value = false;

				if (elevation_index >= 0)
					{
					elevation_value = table.getFloat(i, elevation_index);
					}

				if (mark_index >= 0)
					{
					mark_value = table.getBool(i, mark_index);
					}

				if (offset_index >= 0)
					{
					offset_value = table.getFloat(i, offset_index);
					}

				if (scale_index >= 0)
					{
					scale_value = table.getFloat(i, scale_index);
					}

				// store the current row
				latitudes[i] = latitude_value;
				longitudes[i] = longitude_value;
				heights[i] = height_value;
				values[i] = elevation_value;
				offsets[i] = offset_value;
				scales[i] = scale_value;
				flags[i] = mark_value;
				indices[i] = index_value;
				}
			}
		catch (Exception ex)
			{
			// The failure is recorded with ExceptionMonitor and the same exception is rethrown, so
			// callers still see it.
			ExceptionMonitor.add(ex);
			throw ex;
			}
		}

	/**
	 * On the first call, builds an array whose length is the largest stored index value plus one,
	 * filled with -1 and then with each row position. Example: indices {3, 0, 3} give maxIndex 3
	 * and inverseIndex {1, -1, -1, 2}, so lookupRow(3) returns 2, because a later duplicate
	 * overwrites an earlier one, and lookupRow(1) returns -1. Every stored index must be
	 * non-negative, or the fill loop indexes out of range.
	 */
	public int lookupRow(int index)
		{
		if (inverseIndex == null)
			{
			int maxIndex = 0;

			for (int pos = 0; pos < count; pos++)
				{
				final int curIndex = indices[pos];

				if (curIndex >= maxIndex)
					{
					maxIndex = curIndex;
					}
				}

			inverseIndex = new int[maxIndex + 1];

			// unused index values map to no row
			for (int pos = 0; pos < inverseIndex.length; pos++)
				{
				inverseIndex[pos] = -1;
				}

			for (int pos = 0; pos < count; pos++)
				{
				final int curIndex = indices[pos];
				inverseIndex[curIndex] = pos;
				}
			}

		// Requests outside the array get -1, the same answer as a gap in the index values.
		if ((index < 0) || (index >= inverseIndex.length))
			{
			return -1;
			}
		else
			{
			return inverseIndex[index];
			}
		}

	public double getLatitude(final int row)
		{
		return latitudes[row];
		}

	public void setLatitude(final int row, final double value)
		{
		latitudes[row] = value;
		}

	public double getLongitude(final int row)
		{
		return longitudes[row];
		}

	public void setLongitude(final int row, final double value)
		{
		longitudes[row] = value;
		}

	public double getHeight(final int row)
		{
		return heights[row];
		}

	public void setHeight(final int row, final double value)
		{
		heights[row] = value;
		}

	public float getValue(final int row)
		{
		return values[row];
		}

	public void setValue(final int row, final float value)
		{
		values[row] = value;
		}

	public float getScale(final int row)
		{
		return scales[row];
		}

	public void setScale(final int row, final float value)
		{
		scales[row] = value;
		}

	public float getOffset(final int row)
		{
		return offsets[row];
		}

	public void setOffset(final int row, final float value)
		{
		offsets[row] = value;
		}

	public int getIndex(final int row)
		{
		return indices[row];
		}

	public void setIndex(final int row, final int value)
		{
		indices[row] = value;
		}

	public boolean getFlag(final int row)
		{
		return flags[row];
		}

	public void setFlag(final int row, final boolean value)
		{
		flags[row] = value;
		}

	public int getCount()
		{
		return count;
		}

	/**
	 * The argument order is (term, row) while the matrix is indexed [row][term].
	 */
	public float getSinTerm(final int term, final int row)
		{
		return sinTerms[row][term];
		}

	public void setSinTerm(final int term, final int row, final float value)
		{
		sinTerms[row][term] = value;
		}

	public float getCosTerm(final int term, final int row)
		{
		return cosTerms[row][term];
		}

	public void setCosTerm(final int term, final int row, final float value)
		{
		cosTerms[row][term] = value;
		}

	/**
	 * Without preferFiltered, returns the stored cosine term. Otherwise it adds amplitude times
	 * cos(2 * (t - phase)) to it. Example: cos term 10, amplitude 0.5, phase 1 and t = 1 give 10 +
	 * 0.5 * cos(0) = 10.5. The row argument is an array row, not an index value.
	 */
	public float evaluateTerm(final int term, final int row, final double t, final boolean preferFiltered, final boolean adjusted)
		{
		float result;

		if (!preferFiltered)
			{
			result = cosTerms[row][term];
			}
		else
			{
			final float mx0 = cosTerms[row][term];
			final float phs = phases[row][term];
			final float amp = amplitudes[row][term];

			// The float product with a double cosine is computed in double and only narrowed to
			// float when added to the stored term.
			final double v = amp * Math.cos(2.0 * (t - phs));

			result = mx0 + (float) v;
			}

		return result;
		}

	/**
	 * The six input matrices are in the caller's position order: position pos carries the site
	 * whose index is indices[pos], and its terms go to the row lookupRow returns for that index.
	 * Mapping: mx0 to sinTerms, mxT to cosTerms, mxP to phases, mxA to amplitudes, axT to
	 * auxSines, axA to auxCosines. Each inner input array needs at least order + 1 entries.
	 */
	public void loadTerms(int order, int[] indices, float[][] mx0, float[][] mxT, float[][] mxP, float[][] mxA, float[][] axT, float[][] axA) throws Exception
		{
		try
			{
			if (indices == null)
				{
				throw new Exception(ModelTable.messages[16]);
				}

			if (mx0 == null)
				{
				throw new Exception(ModelTable.messages[13]);
				}

			if (mxT == null)
				{
				throw new Exception(ModelTable.messages[10]);
				}

			if (mxP == null)
				{
				throw new Exception(ModelTable.messages[26]);
				}

			if (mxA == null)
				{
				throw new Exception(ModelTable.messages[2]);
				}
			if (axT == null)
				{
				throw new Exception(ModelTable.messages[20]);
				}

			if (axA == null)
				{
				throw new Exception(ModelTable.messages[3]);
				}
			final int count = indices.length;

			// The caller must supply exactly one entry per stored row; the message reports both
			// counts.
			if (count != this.count)
				{
				final String aName = Integer.toString(this.count);
				final String bName = Integer.toString(count);
				throw new Exception(ModelTable.messages[24] + aName + ModelTable.messages[8] + bName);
				}

			// A new order recreates all six matrices, so terms loaded earlier for a different
			// order are discarded.
			if (this.order != order)
				{
				this.order = order;
				sinTerms = new float[this.count][this.order + 1];
				cosTerms = new float[this.count][this.order + 1];
				phases = new float[this.count][this.order + 1];
				amplitudes = new float[this.count][this.order + 1];
				auxSines = new float[this.count][this.order + 1];
				auxCosines = new float[this.count][this.order + 1];
				}

			for (int pos = 0; pos < count; pos++)
				{
				final int sitIndex = indices[pos];
				final int row = lookupRow(sitIndex);

				// An unknown index aborts the load, but positions copied before it stay written.
				if (row < 0)
					{
					final String aName = Integer.toString(sitIndex);
					throw new Exception(ModelTable.messages[4] + aName);
					}

				for (int term = 0; term <= order; term++)
					{
					final float m0T = mx0[pos][term];
					final float mxT_ = mxT[pos][term];
					final float mxP_ = mxP[pos][term];
					final float mxA_ = mxA[pos][term];
					final float axT_ = axT[pos][term];
					final float axA_ = axA[pos][term];

					sinTerms[row][term] = m0T;
					cosTerms[row][term] = mxT_;
					phases[row][term] = mxP_;
					amplitudes[row][term] = mxA_;
					auxSines[row][term] = axT_;
					auxCosines[row][term] = axA_;
					}
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			throw ex;
			}
		}

	/**
	 * Reverse of loadTerms for cosTerms: for each caller position, it finds the row by index value
	 * and copies terms 0 to order into the caller's preallocated cosTerms[pos]. Errors here are
	 * thrown without being reported to ExceptionMonitor.
	 */
	public void fillCosTerms(int order, int[] indices, float[][] cosTerms, double[] latitudes, double[] longitudes) throws Exception
		{
		final int count = indices.length;

		if (count != this.count)
			{
			final String aName = Integer.toString(count);
			final String bName = Integer.toString(this.count);
			throw new Exception(ModelTable.messages[21] + aName + ModelTable.messages[15] + bName);
			}

		if (this.order != order)
			{
			throw new Exception(ModelTable.messages[0]);
			}

		for (int pos = 0; pos < count; pos++)
			{
			final int sitIndex = indices[pos];
			final int row = lookupRow(sitIndex);

			if (row < 0)
				{
				final String aName = Integer.toString(sitIndex);
				throw new Exception(ModelTable.messages[12] + aName);
				}

			final double latAmbient = latitudes[pos];
			final double lonAmbient = longitudes[pos];
			final double latCurrent = this.latitudes[row];
			final double lonCurrent = this.longitudes[row];

			// Coordinates are compared with exact double equality, so the caller's site list must
			// carry the very same values stored here; any difference, even from rounding, throws.
			if ((latAmbient != latCurrent) || (lonAmbient != lonCurrent))
				{
				throw new Exception(ModelTable.messages[29]);
				}

			for (int term = 0; term <= order; term++)
				{
				final float mxT = this.cosTerms[row][term];
				cosTerms[pos][term] = mxT;
				}
			}
		}

	/**
	 * Same checks and copy as fillCosTerms, applied to sinTerms and using its own message entries.
	 */
	public void fillSinTerms(int order, int[] indices, float[][] sinTerms, double[] latitudes, double[] longitudes) throws Exception
		{
		final int count = indices.length;

		if (count != this.count)
			{
			final String aName = Integer.toString(count);
			final String bName = Integer.toString(this.count);
			throw new Exception(ModelTable.messages[28] + aName + ModelTable.messages[27] + bName);
			}

		if (this.order != order)
			{
			throw new Exception(ModelTable.messages[17]);
			}

		for (int pos = 0; pos < count; pos++)
			{
			final int sitIndex = indices[pos];
			final int row = lookupRow(sitIndex);

			if (row < 0)
				{
				final String aName = Integer.toString(sitIndex);
				throw new Exception(ModelTable.messages[12] + aName);
				}

			final double latAmbient = latitudes[pos];
			final double lonAmbient = longitudes[pos];
			final double latCurrent = this.latitudes[row];
			final double lonCurrent = this.longitudes[row];

			if ((latAmbient != latCurrent) || (lonAmbient != lonCurrent))
				{
				throw new Exception(ModelTable.messages[22]);
				}

			for (int term = 0; term <= order; term++)
				{
				final float mxT = this.sinTerms[row][term];
				sinTerms[pos][term] = mxT;
				}
			}
		}

	/**
	 * The impact is narrowed to float once per addition and added to one term column in every row.
	 */
	public void addToCosTerm(final int term, final double impact) throws Exception
		{
		try
			{
			for (int i = 0; i < count; i++)
				{
				cosTerms[i][term] += (float) impact;
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			throw ex;
			}
		}

	/**
	 * Forces each row's terms from 2 upward to rise by at least 1.0 over the previous term,
	 * working left to right so a raised value feeds the next comparison. Example: a row {5, 3,
	 * 3.5, 10} with order 3 gives term 2 = 4 because 3.5 < 4, and term 3 stays at 10; the method
	 * returns true. Comparisons are done in double and the repaired value is stored as float.
	 */
	public boolean enforceIncreasingCosTerms() throws Exception
		{
		boolean changed = false;

		try
			{
			for (int index = 0; index < count; index++)
				{
				// terms 0 and 1 are not compared with each other
				for (int term = 2; term <= order; term++)
					{
					final double aValue = cosTerms[index][term - 1]; // get 1st value from array
					final double bValue = cosTerms[index][term]; // get 2nd value from array

					if (bValue < aValue + 1.0) // check for non-increasing values
						{
						changed = true; // remember that a change was made
						cosTerms[index][term] = cosTerms[index][term - 1] + 1f; // repair the cosine-term values
						}
					}
				}

			return changed;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			throw ex;
			}

		}

	/**
	 * Zeros terms 0 to order in every row; the loop variable shadows the order field, which
	 * supplies the bound.
	 */
	public void clearAuxCosines() throws Exception
		{
		try
			{
			for (int order = 0; order <= this.order; order++)
				{
				for (int index = 0; index < count; index++)
					{
					auxCosines[index][order] = 0;
					}
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			throw ex;
			}
		}

	/**
	 * Same as clearAuxCosines, for auxSines.
	 */
	public void clearAuxSines() throws Exception
		{
		try
			{
			for (int order = 0; order <= this.order; order++)
				{
				for (int index = 0; index < count; index++)
					{
					auxSines[index][order] = 0;
					}
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			throw ex;
			}
		}

	/**
	 * A table of 31 strings used by position as column names and exception message prefixes
	 * throughout the class.
	 */
	private static final String[] messages;

	// decode the message table from two length-prefixed encoded blocks
	static
		{
		// Slots that are not filled by the loop keep an empty string rather than null.
		final String[] decoded = new String[31];
		java.util.Arrays.fill(decoded, "");
		int next = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 16;
		int pos = -1;
		int key = 120;
		boolean lastBlock = false;

		while (true)
			{
			pos++;
			// Decoding stops when fewer characters remain than the current chunk length.
			if (pos + chunkLength > data.length()) break;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

			for (int i = 0; i < chars.length; i++)
				{
				final int mask;
				switch (i % 7)
					{
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 75;
						break;
					default:
						mask = 4;
						break;
					}
				// Each character is XORed with the block key combined with one of seven masks
				// chosen by its position modulo 7.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				}

			decoded[next++] = new String(chars).intern();
			pos += chunkLength;

			// pos now points at a length character, which sets the next chunk's size; the pos++ at
			// the top of the loop then steps past it.
			if (pos < length)
				{
				chunkLength = data.charAt(pos);
				continue;
				}

			if (lastBlock)
				{
				break;
				}

			// continue with the second encoded block
			data = "";
			length = data.length();
			// The second block starts with its own first chunk length and key, and lastBlock ends
			// the loop once that block runs out.
			chunkLength = 19;
			pos = -1;
			key = 96;
			lastBlock = true;
			}

		messages = decoded;
		}

	}
