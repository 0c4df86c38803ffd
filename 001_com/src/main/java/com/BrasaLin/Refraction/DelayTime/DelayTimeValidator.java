/*
 * Checks a DelayTimeModel at construction and works out whether processing is limited to the
 * inside or the outside of the current selection. The constructor throws if the settings are not
 * valid or carry a non-zero error code. It logs through ColumnLogger when the input and output
 * column names match ignoring case. Any failure is recorded with ExceptionMonitor and rethrown.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;

public
class
DelayTimeValidator
{
	protected DelayTimeModel			settings;		// Settings

	protected DelayTimeCalc				delayTable		= new DelayTimeCalc();

	protected boolean					inside;
	protected boolean					outside;


	public
	DelayTimeValidator(DelayTimeModel stgs
		)
		throws Exception
	{
		try
		{
			RefractionModel		SM = RefractionModel.getInstance();
			try
			{
				settings = stgs;
				// Validity is tested before errorCode, so invalid settings report msg[1] even when
				// errorCode is also set.
				try { if (settings.valid == false) throw new Exception(msg[1]); } catch(Exception ex) { throw passException(ex); }
				try { if (settings.errorCode != 0) throw new Exception(msg[0]); } catch(Exception ex) { throw passException(ex); }
				// Both flags stay false when RefractionModel has no selection. With a selection,
				// at most one of them is true, because polygonUsage holds a single value.
				try { inside = SM.getSelection() != null && stgs.polygonUsage == PolygonUsage.Inside; } catch(Exception ex) { throw passException(ex); }
				try { outside = SM.getSelection() != null && stgs.polygonUsage == PolygonUsage.Outside; } catch(Exception ex) { throw passException(ex); }

				try
				{
					// equalsIgnoreCase makes names that differ only in letter case count as the
					// same column.
					if (settings.inputColumn.equalsIgnoreCase(settings.outputColumn))
						ColumnLogger.log(Pecos.getColNameVel(0), settings.polygon, stgs.polygonUsage);
				} catch(Exception ex) { throw passException(ex); }
			} catch(Exception ex) { throw passException(ex); }
		} catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

	private
	static
	Exception
	passException(Exception ex)
	{
		// Returns its argument unchanged, so the outer catch reports the original exception.
		return ex;
	}

	private static final String[] msg;
	// Decodes the message strings, chunk by chunk
	static {
		// Uses the same chunked XOR decoding as the other message tables, here with base 126, its
		// own mask table and a first chunk length of 24.
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0018';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7)
				{
				case 0:
					mask = 23;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 5;
					break;
				}
				chars[n] = (char) (chars[n] ^ (126 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		msg = decoded;
	}
}
