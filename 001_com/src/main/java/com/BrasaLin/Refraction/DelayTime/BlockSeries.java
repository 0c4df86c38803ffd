/*
 * Holds a series of fixed-length float sample blocks and reads or writes each block as one binary
 * record in a RandomAccessFile. Each record starts with the series magic number and a format
 * signature. readFrom accepts signatures 1000, 1001 and 1002, while writeTo emits 1002. The number
 * of samples per block comes from the enclosing series' sampleCount, so that field must be set
 * before reading and must match the length of the arrays that are written. Failures are recorded
 * with ExceptionMonitor: reading rethrows them and writing does not.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public
class
BlockSeries
{
	/**
	 * One record holding an index, a type, a delay, a scale factor and the samples. readFrom fills
	 * these from whatever file position the caller has already chosen.
	 */
	protected
	class
	Block
	{
		/**
		 * Error texts built by the static block below. Entry 0 is thrown on a magic mismatch and
		 * entry 1 on an unrecognized signature.
		 */
		private static final String[]	msg;
		public int						index;
		public int						type;
		public float[]					samples;
		public float					noDataValue	= -9999;
		public double					delay;
		/**
		 * Signature 1000 records carry no scale, so reading one leaves scale at its previous
		 * value, which is 1.0 on a fresh Block.
		 */
		public double					scale		= 1.0;

		public
		Block()
		{
		}

		/**
		 * Reads one record at the current file position: magic, then signature, then fields chosen
		 * by signature. Sig 1000 holds index, type, delay and sampleCount floats, which is 24 + 4n
		 * bytes. Sigs 1001 and 1002 add an 8-byte scale after delay, which is 32 + 4n bytes, for
		 * example 1032 bytes for n = 250.
		 */
		public
		void
		readFrom(RandomAccessFile din)
			throws Exception
		{
			int[]			NN = RuntimeFlags.get();
			try
			{
				// A different leading int means the position is not at a record start, and nothing
				// more is read.
				try { if (din.readInt() != magic) throw new Exception(msg[0]); } catch(Exception ex) { throw passException(ex); }
				final int sig;
				try { sig = din.readInt(); } catch(Exception ex) { throw passException(ex); }
				try { if (sig == 1000)
					{
						try { index = din.readInt(); } catch(Exception ex) { throw passException(ex); }
						try { type = din.readInt(); } catch(Exception ex) { throw passException(ex); }
						try { delay = din.readDouble(); } catch(Exception ex) { throw passException(ex); }
						// The array length comes from the enclosing series' sampleCount, not from
						// the stream.
						try { samples = new float[sampleCount]; } catch(Exception ex) { throw passException(ex); }
						for (int i = 0; i < sampleCount; ++i) { try { samples[i] = din.readFloat(); } catch(Exception ex) { throw passException(ex); } if (NN != null) return; if (NN == null) continue; break;}
						// Returning here skips the later signature tests and the final
						// unrecognized-signature throw.
						try { if (NN == null) return; } catch(Exception ex) { throw passException(ex); }
					}
				} catch(Exception ex) { throw passException(ex); }
				try { if (sig == 1001)
					{
						try { index = din.readInt(); } catch(Exception ex) { throw passException(ex); }
						try { type = din.readInt(); } catch(Exception ex) { throw passException(ex); }
						try { delay = din.readDouble(); } catch(Exception ex) { throw passException(ex); }
						try { scale = din.readDouble(); } catch(Exception ex) { throw passException(ex); }
						try { samples = new float[sampleCount]; } catch(Exception ex) { throw passException(ex); }
						for (int i = 0; i < sampleCount; ++i) { try { samples[i] = din.readFloat(); } catch(Exception ex) { throw passException(ex); } if (NN != null) return; if (NN == null) continue; break;}
						try { if (NN == null) return; } catch(Exception ex) { throw passException(ex); }
					}
				} catch(Exception ex) { throw passException(ex); }
				try { if (sig == 1002)
					{
						try { index = din.readInt(); } catch(Exception ex) { throw passException(ex); }
						try { type = din.readInt(); } catch(Exception ex) { throw passException(ex); }
						try { delay = din.readDouble(); } catch(Exception ex) { throw passException(ex); }
						try { scale = din.readDouble(); } catch(Exception ex) { throw passException(ex); }
						final ByteBuffer	b;
						// Sig 1002 holds the same float layout as 1001, but reads all
						// 4*sampleCount bytes in one call into a shared buffer and then decodes
						// each float at byte offset 4*i.
						try { din.read((b = ByteBuffer_Shared.buffer(0, 4 * sampleCount)).array(), 0, 4 * sampleCount); } catch(Exception ex) { throw passException(ex); }
						try { samples = new float[sampleCount]; } catch(Exception ex) { throw passException(ex); }
						for (int i = 0; i < sampleCount; ++i) { try { samples[i] = b.getFloat(4 * i); } catch(Exception ex) { throw passException(ex); } if (NN != null) return; if (NN == null) continue; break;}
						try { if (NN == null) return; } catch(Exception ex) { throw passException(ex); }
					}
				} catch(Exception ex) { throw passException(ex); }
				// Reached only when no branch returned, that is, for a signature other than 1000,
				// 1001 or 1002.
				try { throw new Exception(msg[1]); } catch(Exception ex) { throw passException(ex); }
			} catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
		}

		/**
		 * Writes the record in the 1002 layout, which readFrom's 1002 branch reads back.
		 * samples.length floats are written, so that length must equal the reader's sampleCount.
		 * Errors go to ExceptionMonitor and are not rethrown, so the caller gets no sign of a
		 * failed write.
		 */
		public
		void
		writeTo(RandomAccessFile dout)
		{
			int[] RR = RuntimeFlags.get();
			try
			{
				try { dout.writeInt(magic); } catch(Exception ex) { throw passException(ex); }
				int sig;
				try { dout.writeInt(sig = 1002); } catch(Exception ex) { throw passException(ex); }
				try { if (sig == 1000)
					{
						try { dout.writeInt(index); } catch(Exception ex) { throw passException(ex); }
						try { dout.writeInt(type); } catch(Exception ex) { throw passException(ex); }
						try { dout.writeDouble(delay); } catch(Exception ex) { throw passException(ex); }
						for (int i = 0; i < samples.length; ++i) { try { dout.writeFloat(samples[i]); } catch(Exception ex) { throw passException(ex); } if (RR == null) continue; break;}
					}
				} catch(Exception ex) { throw passException(ex); }
				try { if (sig == 1001)
					{
						try { dout.writeInt(index); } catch(Exception ex) { throw passException(ex); }
						try { dout.writeInt(type); } catch(Exception ex) { throw passException(ex); }
						try { dout.writeDouble(delay); } catch(Exception ex) { throw passException(ex); }
						try { dout.writeDouble(scale); } catch(Exception ex) { throw passException(ex); }
						for (int i = 0; i < samples.length; ++i) { try { dout.writeFloat(samples[i]); } catch(Exception ex) { throw passException(ex); } if (RR == null) continue; break;}
					}
				} catch(Exception ex) { throw passException(ex); }
				try { if (sig == 1002)
					{
						try { dout.writeInt(index); } catch(Exception ex) { throw passException(ex); }
						try { dout.writeInt(type); } catch(Exception ex) { throw passException(ex); }
						try { dout.writeDouble(delay); } catch(Exception ex) { throw passException(ex); }
						try { dout.writeDouble(scale); } catch(Exception ex) { throw passException(ex); }
		
						final ByteBuffer	b;
						// Floats are packed at offset 4*i into a shared buffer, and the buffer is
						// sent with a single write after the loop.
						try { b = ByteBuffer_Shared.buffer(0, 4 * samples.length); } catch(Exception ex) { throw passException(ex); }
						for (int i = 0; i < samples.length; ++i) { try { b.putFloat(4 * i, samples[i]); } catch(Exception ex) { throw passException(ex); } if (RR != null) return; if (RR == null) continue; break;}
						try { dout.write(b.array(), 0, 4 * samples.length); } catch(Exception ex) { throw passException(ex); }
					}
				} catch(Exception ex) { throw passException(ex); }
			} catch(Exception ex) { ExceptionMonitor.add(ex); }
		}

		/**
		 * Returns its argument unchanged, so each inner catch rethrows the original exception and
		 * only the outermost catch reports it.
		 */
		private
		static
		Exception
		passException(Exception ex)
		{
			return ex;
		}

		// Decodes the message strings, chunk by chunk
		static {
			// Each chunk's characters are XORed with 102 combined with a mask picked by position
			// mod 7. After a chunk, the character at the next position gives the next chunk's
			// length, and that character is skipped. Decoding stops once the position reaches the
			// packed length.
			String[] decoded = new String[2];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0010';
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int mask;
					switch (n % 7)
					{
					case 0:
						mask = 62;
						break;
					case 1:
						mask = 39;
						break;
					case 2:
						mask = 103;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 17;
						break;
					case 5:
						mask = 4;
						break;
					default:
						mask = 61;
						break;
					}
					chars[n] = (char) (chars[n] ^ (102 ^ mask));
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

	protected class Section
	{
		public String name = "";
		public ArrayList<Block> blocks = new ArrayList<Block>();
	}


	/**
	 * Written first in every record and compared first when reading.
	 */
	protected int						magic		= 2770071;

	protected double					startTime;
	protected double					endTime;
	protected double					stepSize;
	/**
	 * Floats per block; readFrom allocates and reads exactly this many.
	 */
	protected int						sampleCount;
	protected int						rowCount;

	protected HashMap_Integers<Block>	blocksByKey		= new HashMap_Integers<Block>();
	protected HashMap_Integers<Block>	blocksByIndex	= new HashMap_Integers<Block>();
	protected float[]					values			= new float[10];

	protected ArrayList<Section>		sections		= new ArrayList<Section>();
	protected Ensemble					ensemble		= new Ensemble();
}
