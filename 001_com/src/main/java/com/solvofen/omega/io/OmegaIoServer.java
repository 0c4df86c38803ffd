/*
 * Wraps three native entry points behind plugin-config methods that return true only when the
 * native call returns 1, logging any exception to ExceptionMonitor and returning false instead. A
 * static initializer fills a five-entry string table, prints some entries and loads a native
 * library whose name joins two of them. Success sets libraryLoaded, which each constructor copies
 * into started. start, stop, run, checkConfig and reset all return false while started is false.
 * checkConfig calls start, run and stop in that order and succeeds only if all three do.
 */
package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Plugin configuration service backed by a native IO server library.
 */
public class OmegaIoServer implements IPluginConfigService {
	/**
	 * Guards every native call, so those methods are reached only after loadLibrary succeeded.
	 */
	protected boolean started=false;
	private static String[] names=null;
	private static boolean libraryLoaded=false;
	static final private String[] strings;

	public OmegaIoServer() {
		try {
			System.out.println(strings[0]);

			started=libraryLoaded;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean start() {
		try {
			if (!started) {
				return false;
			}

			// Any return code other than 1, including 0 or negative values, counts as failure.
			int rc = start0();
			if (rc != 1) {
				return false;
			}

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public boolean stop() {
		try {
			if (!started) {
				return false;
			}

			int rc = stop0();
			if (rc != 1) {
				return false;
			}

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public boolean checkConfig() {
		try {
			if (!started) {
				return false;
			}
			try {
				if (!start()) {
					return false;
				}
				try {
					if (!run()) {
						return false;
					}
					try {
						if (stop()) return true;
					} catch (Exception e) {
						// unwrap returns the exception unchanged, so it reaches the outermost
						// handler, which logs it and returns false.
						throw unwrap(e);
					}
				} catch (Exception e) {
					throw unwrap(e);
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			// Reached when start and run succeeded but stop did not.
			return false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public boolean reset() {
		try {
			if (!started) {
				return false;
			}

			// The stop result is ignored, so reset succeeds whenever the restart does.
			stop();
			return start();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public boolean run() {
		try {
			if (!started) {
				return false;
			}

			int rc = run0();
			if (rc != 1) {
				return false;
			}

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	static private native int start0() throws Exception;
	static private native int stop0() throws Exception;
	static private native int run0() throws Exception;

	static private Exception unwrap(Exception e) {
		return e;
	}

	static public void setNames(String[] names_) {
		names=names_;
	}

	static public String[] getNames() {
		return names;
	}

	/**
	 * Decodes one chunk of the embedded string table with the given segment key.
	 */
	static private String decode(String chunk, int key) {
		char[] cs=chunk.toCharArray();
		for (int k=0; k<cs.length; k++) {
			int mask;
			switch(k%7) {
			case 0: mask=94; break;
			case 1: mask=89; break;
			case 2: mask=8; break;
			case 3: mask=6; break;
			case 4: mask=53; break;
			case 5: mask=54; break;
			default: mask=5;
			}
			// Each char is XORed with key^mask, with the mask picked by position mod 7; for
			// example, position 9 gives 9%7=2, mask 8, and with key 81 the char is XORed with 89.
			cs[k]=(char)(cs[k]^(key^mask));
		}
		return new String(cs).intern();
	}

	static {
		// Slots start as empty strings, not null; more than five chunks would throw during class
		// initialization.
		String[] results=new String[5];
		java.util.Arrays.fill(results, "");
		int count=0;
		setNames(null);

		// first segment is decoded with key 81, the second with key 36
		String data="";
		int dataLength=data.length();
		int chunkLength=38;
		int pos=-1;
		// The first chunk has a fixed length; the char right after each chunk gives the next
		// chunk's length, and the loop stops once too few chars remain.
		while (pos+1+chunkLength <= dataLength) {
			pos++;
			String chunk=data.substring(pos, pos+chunkLength);
			results[count++]=decode(chunk, 81);
			pos+=chunkLength;
			if (pos>=dataLength) {
				break;
			}
			chunkLength=data.charAt(pos);
		}

		data="";
		dataLength=data.length();
		chunkLength=52;
		pos=-1;
		while (pos+1+chunkLength <= dataLength) {
			pos++;
			String chunk=data.substring(pos, pos+chunkLength);
			// count continues from the first segment, so these results follow its entries.
			results[count++]=decode(chunk, 36);
			pos+=chunkLength;
			if (pos>=dataLength) {
				break;
			}
			chunkLength=data.charAt(pos);
		}

		strings=results;
		String libraryPrefix=strings[2];
		System.out.println(strings[4]);
		try {
			System.loadLibrary(libraryPrefix+strings[1]);
			libraryLoaded=true;
		} catch (UnsatisfiedLinkError e) {
			ExceptionMonitor.add(e);
		}
		System.out.println(strings[3]);
	}
}
