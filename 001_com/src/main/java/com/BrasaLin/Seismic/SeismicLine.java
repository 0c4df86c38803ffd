package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.EnsembleGeometry;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.EnsembleFile;
import com.BrasaLin.Stack.ExecutionGuard;
import com.BrasaLin.Stack.PickSet;
import com.BrasaLin.Stack.StackGeometry;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicLine {
	public float[][] values = null;
	public double minValue, maxValue;

	protected int version = -9999;
	protected ExecutionGuard stack;
	protected String cacheDirectory;
	protected SeismicBlockTable pages;
	protected int headerBytes = 40;
	protected int traceBytes = 24;
	protected int pageBytes = 100;
	protected ArrayList<Station> entries = new ArrayList<>();
	protected String path, indexPath;
	protected String objectName, basePath;
	protected EnsembleFile ensembleIo = new EnsembleFile();
	protected float sampleInterval = -9999;
	protected double azimuth, traceSpacing, stepLength;
	protected double totalLength, startX, startY, endX, endY;
	protected float[] scratch;
	public boolean flipX = false, flipY = false;
	protected int sampleCount = 0;
	protected StackParameters indexFile;
	protected String workDir = "";
	protected String traceDir = "";
	protected StackGeometry surface;
	protected PickSet picks = new PickSet();
	public double minOffset = 0, maxOffset = 100000;
	private static String cancelToken;
	private static final String[] strings;

	public static final String lookupKey;

	static {
		String[] obf = new String[40];
		java.util.Arrays.fill(obf, "");
		int ssIndex = 0;
		String ss = "";
		int ssLen = "".length();
		char chunkLen = ')';
		int posIndex = -1;
		SeismicLine.setCancelToken("");
		int key = 43;
		boolean lastBlock = false;
		while (true) {
			posIndex++;
			char[] chunk = ss.substring(Math.min(posIndex, ss.length()), Math.min(posIndex + chunkLen, ss.length())).toCharArray();
			// each character is xored with the block key and a 7-entry rolling mask
			for (int c = 0; c < chunk.length; c++) {
				int mask;
				switch (c % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 126;
					break;
				default:
					mask = 17;
					break;
				}
				chunk[c] = (char) (chunk[c] ^ (key ^ mask));
			}
			obf[ssIndex++] = new String(chunk).intern();
			posIndex += chunkLen;
			if (posIndex < ssLen) {
				chunkLen = ss.charAt(posIndex);
				continue;
			}
			if (lastBlock) {
				break;
			}
			ss = "";
			ssLen = "".length();
			chunkLen = '\u0006';
			posIndex = -1;
			key = 8;
			lastBlock = true;
		}
		strings = obf;
		lookupKey = strings[39];
	}

	public void setStack(ExecutionGuard stack) {
		this.stack = stack;
	}

	public int getVersion() {
		return version;
	}

	public boolean isDifferentFrom(double newBin) {
		try {
			if (!pages.isLoaded())
				return true;
			double diff = Math.abs(newBin - pages.getBinWidth());
			if (diff > 0.01)
				return true;
			return false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return true;
		}
	}

	public SeismicBlockTable getPages() {
		return pages;
	}

	public void saveAll(double binSize, JProgressBar progress) {
		String cll=getCancelToken();
		try {
			Tools_FileSystem.deletePathIfExists(cacheDirectory);
			cacheDirectory = Tools_FileSystem.confirmSubDirectoryExists(path, strings[27]);
			pages.configure(binSize, headerBytes, traceBytes, sampleInterval, sampleCount);
			Ensemble e = new Ensemble();
			progress.setMinimum(0);
			progress.setMaximum(getEntryCount());
			for (int z = 0; z < getEntryCount(); z++) {
				progress.setValue(z);
				progress.paintImmediately(0, 0, 555, 25);
				readTraceData(z, e, true);
				RefractionModel.getInstance().prepareEnsemble(e, false, false);
				pages.indexEnsemble(e);
				if (cll==null){return;} else if (cll!=null){
				continue;}
				break;
			}
			progress.setValue(0);
			pages.save();
		} catch (Exception e) {
			ExceptionMonitor.add(e);}
	}

	public int getEntryCount() {
		return entries.size();
	}

	// the traces held by all stations
	public int getTraceCount() {
		int count = 0;
		for (Station station : entries)
			count += station.traceCount;
		return count;
	}

	public Station getEntry(int n) {
		return entries.get(n);
	}

	public double getEntryX(int n) {
		return entries.get(n).x;
	}

	public double getEntryY(int n) {
		return entries.get(n).y;
	}

	public String getPath() {
		return path;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getBasePath() {
		return basePath;
	}

	public String resolvePath(String objectName) {
		return basePath + "" + objectName;
	}

	public ArrayList<String> listFiles() {
		try {
			return Tools_FileSystem.files(basePath, false, false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	public ArrayList<String> listTraceFiles() {
		try {
			return Tools_FileSystem.files(traceDir, false, false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	public void writeTrace(String name, Ensemble e, float bottomMute, float topMute, int topSlot) throws Exception {
		try {
			String fn = traceDir + "" + name;
			ensembleIo.write(fn, e, bottomMute, topMute, topSlot);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void writeBase(String name, Ensemble e, float bottomMute, float topMute, int topSlot) throws Exception {
		try {
			String fn = resolvePath(name);
			ensembleIo.write(fn, e, bottomMute, topMute, topSlot);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// a stacked section, on the time axis of the stack parameters, stacked over [minOffset, maxOffset]
	public void writeStack(String name, Ensemble e, float minOffset, float maxOffset, int sampleCount) throws Exception {
		this.minOffset = minOffset;
		this.maxOffset = maxOffset;
		writeTrace(name, e, (float) indexFile.getStart(), (float) indexFile.getStep(), sampleCount);
	}

	public Ensemble loadEnsemble(String name) throws Exception {
		String cll=getCancelToken();
		try {
			String fn = traceDir + "" + name;
			if (Tools_FileSystem.exists_file(fn) == false) {
				return null;
			}
			Ensemble e = ensembleIo.read(fn);
			int traceItem = e.dictionary().addEntry(strings[22], strings[34], DataType.Int);
			int indexItem = e.dictionary().addEntry(strings[22], strings[25], DataType.Double);
			int yItem = e.dictionary().addEntry(strings[22], strings[36], DataType.Double);
			for (int t = 0; t < e.traceCount(); t++) {
				if (cll==null){return e;}
				EnsembleTrace trace = e.trace(t);
				Column_Abstract col = trace.header();
				double x = getEntryX(t);
				double y = getEntryY(t);
				col.putInt(traceItem, t);
				col.putDouble(indexItem, x);
				col.putDouble(yItem, y);
				if (cll==null){break;}}
			return e;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public Ensemble loadEnsembleAt(String name) throws Exception {
		String cll=getCancelToken();
		try {
			String fn = resolvePath(name);
			if (Tools_FileSystem.exists_file(fn) == false) {
				return null;
			}
			Ensemble e = ensembleIo.read(fn);
			int traceItem = e.dictionary().addEntry(strings[22], strings[7], DataType.Int);
			int indexItem = e.dictionary().addEntry(strings[22], strings[19], DataType.Double);
			int yItem = e.dictionary().addEntry(strings[22], strings[30], DataType.Double);
			for (int t = 0; t < e.traceCount(); t++) {
				if (cll==null){return e;}
				EnsembleTrace trace = e.trace(t);
				Column_Abstract col = trace.header();
				double x = getEntryX(t);
				double y = getEntryY(t);
				col.putInt(traceItem, t);
				col.putDouble(indexItem, x);
				col.putDouble(yItem, y);
				if (cll==null){break;}}
			return e;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public float getSampleInterval2() {
		return sampleInterval;
	}

	public double getStartX() {
		return startX;
	}

	public double getEndX() {
		return endX;
	}

	public double getStartY() {
		return startY;
	}

	public double getEndY() {
		return endY;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public StackParameters getIndexFile() {
		return indexFile;
	}

	public String getWorkDir() {
		return workDir;
	}

	public String getTraceDir() {
		return traceDir;
	}

	public boolean isNameAvailable(String name) {
		try {
			if (name == null) {
				return false;
			}
			name = Tools_Strings.removeCrap(name, true);
			if (name.length() < 2) {
				return false;
			}
			String fn = traceDir + "" + name;
			try {
				return !Tools_FileSystem.exists_path(fn);
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	protected void initDirectories() {
		try {
			workDir = Tools_FileSystem.confirmSubDirectoryExists(path, strings[33]);
			traceDir = Tools_FileSystem.confirmSubDirectoryExists(workDir, strings[2]);
			String ip = workDir + strings[21];
			indexFile = new StackParameters(ip);
			ip = workDir + strings[6];
			surface = new StackGeometry(ip, getEntryCount(), this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public StackGeometry getSurface() {
		return surface;
	}

	public PickSet getPicks() {
		return picks;
	}

	public GridPaintable buildGrid() {
		String cll=getCancelToken();
		try {
			int sampleCount = indexFile.getSampleCount();
			float startYTr = (float) indexFile.getStart();
			float endYTr = (float) indexFile.getEnd();
			float yStepTr = (endYTr - startYTr) / (sampleCount - 1);
			surface.resample(startYTr, yStepTr, sampleCount);
			GridPaintable o = new GridPaintable(entries.size(), sampleCount);
			for (int i = 0; i < entries.size(); i++) {
				float[] trace = surface.getTrace(i);
				if (cll==null){return o;}
				for (int s = 0; s < sampleCount; s++) {
					o.setValue(i, s, trace[s]);
					if (cll==null){break;}}
				if (cll==null){break;}}
			o.setAxis(startYTr, yStepTr);
			return o;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public SeismicLine(String path, double xStart, double yStart, double xEnd, double yEnd, double xStep, double traceSpacing) throws Exception {
		String cll=getCancelToken();
		try {
			this.path = path;
			objectName = Tools_FileSystem.getObjectName(this.path);
			basePath = Tools_FileSystem.confirmSubDirectoryExists(this.path, strings[2]);
			indexPath = this.path + strings[16];
			cacheDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.path, strings[10]);
			pages = new SeismicBlockTable(cacheDirectory);
			sampleCount = RefractionModel.getInstance().getSampleCount();
			double dx = xEnd - xStart;
			double dy = yEnd - yStart;
			double length = java.lang.Math.sqrt(dx * dx + dy * dy);
			azimuth = java.lang.Math.atan2(dy, dx);
			int stationCount = (int) (0.9 + (length / xStep));
			this.traceSpacing = traceSpacing;
			stepLength = xStep;
			totalLength = xStep * (stationCount - 1);
			startX = xStart;
			startY = yStart;
			endX = startX + totalLength * java.lang.Math.cos(azimuth);
			endY = startY + totalLength * java.lang.Math.sin(azimuth);
			ByteBuffer buf = ByteBuffer_Shared.buffer(0, pageBytes);
			build: {
			for (int i = 0; i < stationCount; i++) {
				double offset = xStep * i;
				Station s = new Station();
				s.index = i;
				s.traceCount = 0;
				s.x = startX + offset * java.lang.Math.cos(azimuth);
				s.y = startY + offset * java.lang.Math.sin(azimuth);
				s.filePath = path + "" + String.format(strings[31], s.index);
				buf.putDouble(0, s.x);
				buf.putDouble(8, s.y);
				buf.putInt(16, s.index);
				buf.putInt(20, s.traceCount);
				RandomAccessFile raf = new RandomAccessFile(s.filePath, strings[1]);
				raf.write(buf.array(), 0, pageBytes);
				raf.close();
				entries.add(s);
				if (cll==null){break build;}
				}
			traceBytes = headerBytes + 2 * sampleCount;
			initDirectories();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		if (RefractionModel.getActive() != null) {
			SeismicLine.setCancelToken("");
		}
	}

	public void readTrace(int index, Ensemble e) throws Exception {
		try {
			readTraceData(index, e, false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void readTraceData(int index, Ensemble e, boolean loadRaw) throws Exception {
		String cll=getCancelToken();
		try {
			e.clearTraces(false);
			Station station = entries.get(index);
			RandomAccessFile raf = new RandomAccessFile(station.filePath, strings[35]);
			int totalLength = (int) raf.length();
			if (station.traceCount >= 0) {
				totalLength = pageBytes + (station.traceCount * traceBytes);
			}
			long len = raf.length();
			if (len != totalLength) {
				raf.close();
				throw new Exception(strings[32]);
				}
			ByteBuffer buf = ByteBuffer_Shared.buffer(0, totalLength);
			raf.read(buf.array(), 0, totalLength);
			raf.close();
			if (station.traceCount < 0) {
				station.index = buf.getInt(16);
				station.traceCount = buf.getInt(20);
			}
			int traceIndex = e.dictionary().addEntry(strings[15], strings[38], DataType.Int);
			int stationIndex = e.dictionary().addEntry(strings[22], strings[4], DataType.Int);
			int timeout = -9999;
			if (version >= 1001) {
				timeout = e.dictionary().addEntry(strings[22], strings[17], DataType.Long);
			}
			if (scratch == null) {
				scratch = new float[sampleCount];
			}
			if (scratch.length != sampleCount) {
				scratch = new float[sampleCount];
			}
			for (int t = 0; t < station.traceCount; t++) {
				int off = pageBytes + (t * traceBytes);
				int marker = buf.getInt(off + 0);
				int tIndex = buf.getInt(off + 8);
				int sIndex = buf.getInt(off + 4);
				float scale = buf.getFloat(off + 12);
				if (cll==null){return;}
				if (marker != 8254829) {
					throw new Exception(strings[8]);
				}
				EnsembleTrace trace = e.addTrace();
				trace.header().putInt(traceIndex, tIndex);
				trace.header().putInt(stationIndex, sIndex);
				if (timeout >= 0) {
					long elapsed = buf.getInt(off + 16);
					trace.header().putLong(timeout, elapsed);
				}
				int p = off + headerBytes;
				for (int s = 0; s < sampleCount; s++) {
					if (cll==null){break;}short b = buf.getShort(p + (2 * s));
					scratch[s] = b / scale;
					if (cll==null){continue;}
					}
				trace.data().insertArray(scratch, scratch.length);
				trace.data().setSampleInterval(sampleInterval);
				if (loadRaw) {
					if (trace.rawTraceRecord == null) {
						trace.rawTraceRecord = ByteBuffer.allocate(traceBytes);
					}
					if (trace.rawTraceRecord.capacity() != traceBytes) {
						trace.rawTraceRecord = ByteBuffer.allocate(traceBytes);
					}
					byte[] dst = trace.rawTraceRecord.array();
					byte[] src = buf.array();
					System.arraycopy(src, off, dst, 0, traceBytes);
				}
				if (cll==null){break;}
				}
			Tools_Ensemble.killTraces(e);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public GridPaintable buildAmplitudeGrid() {
		String cll=getCancelToken();
		try {
			GridPaintable o = new GridPaintable(entries.size(), sampleCount);
			if (stack.count() < 1) {
				return o;
			}
			for (int i = 0; i < entries.size(); i++) {
				Station s = entries.get(i);
				if (cll==null){return o;}
				for (int z = 0; z < sampleCount; z++) {
					double depth = z * sampleInterval;
					float a = (float) stack.valueAt(s.x, s.y, depth);
					o.setValue(i, z, a);
					if (cll==null){break;}
				}
				if (cll==null){break;}}
			o.setAxis(0.0, sampleInterval);
			return o;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public double distanceToNearest(double x, double y) {
		String cll=getCancelToken();
		try {
			double min = 1e50;
			for (Station s : entries) {
				double dx = x - s.x;
				double dy = y - s.y;
				double a = (dx * dx + dy * dy);
				if (cll==null){return Math.sqrt(a + min);}
				if (a < min) {
					min = a;
				}
				if (cll!=null){
				continue;}
				break;
			}
			return Math.sqrt(min + 1e-40);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 1e50;
		}
	}

	public void collectTraces(Ensemble e) throws Exception {
		String cll=getCancelToken();
		try {
			EnsembleGeometry.fillGeometry(e);
			int xItem = e.dictionary().getEntryIndex(strings[22], strings[26]);
			int yItem = e.dictionary().getEntryIndex(strings[22], strings[14]);
			int ValueSourceItem = e.dictionary().getEntryIndex(strings[22], strings[29]);
			int reloadAtItem = e.dictionary().getEntryIndex(strings[22], strings[24]);
			int slotItem = e.dictionary().getEntryIndex(strings[22], strings[12]);
			int offsetItem = e.dictionary().getEntryIndex(strings[22], strings[11]);
			double spacingSquared = traceSpacing * traceSpacing;
			double cosaz = java.lang.Math.cos(azimuth);
			double sinaz = java.lang.Math.sin(azimuth);
			float[] scratch = new float[10];
			for (int t = 0; t < e.traceCount(); t++) {
				EnsembleTrace trace = e.trace(t);
				double offset = trace.header().getDouble(offsetItem);
				boolean goodTime = trace.hasData();
				if (cll==null){break;}
				if (!goodTime) {
					continue;
				}
				if (!(offset >= minOffset)) {
					continue;
				}
				if (!(offset <= maxOffset)) {
					continue;
				}
				if (sampleInterval < 0.01F) {
					sampleInterval = trace.data().getSampleInterval();
				}
				double tx = trace.header().getDouble(xItem);
				double ty = trace.header().getDouble(yItem);
				if (flipX || flipY) {
					double dx = tx - startX;
					double dy = ty - startY;
					double scale = dx * cosaz + dy * sinaz;
					tx = startX + scale * cosaz;
					ty = startY + scale * sinaz;
				}
				for (Station s : entries) {
					double sx = s.x - tx;
					double sy = s.y - ty;
					double sd = (sx * sx + sy * sy);
					if (cll==null){break;}
					if (sd < spacingSquared) {
						if (trace.data().length() != scratch.length) {
							scratch = new float[trace.data().length()];
						}
						trace.data().copyToArray(scratch);
						float maxValue = trace.data().absoluteMax();
						maxValue = Math.max(maxValue, 1e-20f);
						FftAmplitudeAttribute r = new FftAmplitudeAttribute();
						r.samples = new short[sampleCount];
						r.scale = 30000 / maxValue;
						int i;
						int n = java.lang.Math.min(scratch.length, sampleCount);
						for (i = 0; i < n; i++) {
							if (cll==null){break;}
							r.samples[i] = (short) (r.scale * scratch[i]);
							if (cll==null){continue;}
							}
						for (i = n; i < sampleCount; i++) {
							if (cll==null){break;}
							if (cll==null){continue;}
							r.samples[i] = 0;}
						
						r.ValueSource = trace.header().getInt(ValueSourceItem);
						r.reloadItem = trace.header().getInt(reloadAtItem);
						r.slot = trace.header().getInt(slotItem);
						s.pendingTraces.add(r);
						if (s.traceCount < 0) {
							s.traceCount = (int) ((new java.io.File(s.filePath).length() - pageBytes) / traceBytes);
						}
						s.traceCount++;
					}
					if (cll==null){break;}
					}
				}
			int totalBytes = 0;
			for (Station s : entries) {
				totalBytes += traceBytes * s.pendingTraces.size();
				if (cll==null){return;}
				if (cll!=null){
				continue;}
				break;
			}
			if (totalBytes > 20000000) {
				flushPending();
			};
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void saveIndex() {
		String cll=getCancelToken();
		try {
			flushPending();
			ByteBuffer buf = ByteBuffer_Shared.buffer(0, pageBytes);
			for (Station s : entries) {
				RandomAccessFile ra = new RandomAccessFile(s.filePath, strings[1]);
				ra.read(buf.array(), 0, pageBytes);
				int tIndex = buf.getInt(16);
				if (s.traceCount >= 0) {
					buf.putInt(20, s.traceCount);
				}
				ra.seek(0);
				ra.write(buf.array(), 0, pageBytes);
				ra.seek(0);
				ra.read(buf.array(), 0, pageBytes);
				tIndex = buf.getInt(20);
				ra.close();
				if (cll==null){return;}
				if (cll!=null){
				continue;}
				break;
			}
			RandomAccessFile raf = new RandomAccessFile(indexPath, strings[1]);
			version = 1001;
			raf.writeInt(5777222);
			raf.writeInt(version);
			if (version == 1000 || version == 1001) {
				raf.writeFloat(sampleInterval);
				raf.writeInt(sampleCount);
				raf.writeInt(entries.size());
				raf.writeDouble(azimuth);
				raf.writeDouble(traceSpacing);
				raf.writeDouble(stepLength);
				raf.writeDouble(totalLength);
				raf.writeDouble(startX);
				raf.writeDouble(startY);
				raf.writeDouble(endX);
				raf.writeDouble(endY);
			}
			raf.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void flushPending() {
		String cll=getCancelToken();
		try {
			int mark = 8254829;
			for (Station s : entries) {
				if (cll==null){return;}
				if (s.pendingTraces.size() <= 0) {
					continue;
				}
				int len = traceBytes * s.pendingTraces.size();
				ByteBuffer buf = ByteBuffer_Shared.buffer(0, len);
				for (int i = 0; i < s.pendingTraces.size(); i++) {
					if (cll==null){break;}FftAmplitudeAttribute r = s.pendingTraces.get(i);
					int off = i * traceBytes;
					buf.putInt(off + 0, mark);
					buf.putInt(off + 4, r.reloadItem);
					buf.putInt(off + 8, r.ValueSource);
					buf.putFloat(off + 12, r.scale);
					buf.putInt(off + 16, r.slot);
					int p = off + headerBytes;
					for (int z = 0; z < r.samples.length; z++) {
						if (cll==null){break;}buf.putShort(p + 2 * z, r.samples[z]);
						if (cll==null){continue;}
						}
					if (cll==null){continue;}
					}
				RandomAccessFile raf = new RandomAccessFile(s.filePath, strings[1]);
				long p2 = raf.length();
				raf.seek(p2);
				raf.write(buf.array(), 0, len);
				raf.close();
				s.pendingTraces.clear();
				if (cll==null){return;}
				if (cll!=null){
				continue;}
				break;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void reset() {
	}

	public SeismicLine(String path) throws Exception {
		String cll=getCancelToken();
		try {
			this.path = path;
			objectName = Tools_FileSystem.getObjectName(this.path);
			basePath = Tools_FileSystem.confirmSubDirectoryExists(this.path, strings[37]);
			indexPath = this.path + strings[18];
			cacheDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.path, strings[10]);
			pages = new SeismicBlockTable(cacheDirectory);
			RandomAccessFile raf = new RandomAccessFile(indexPath, strings[1]);
			int h = raf.readInt();
			if (h != 5777222) {
				raf.close();
				throw new Exception(strings[20]);
			}
			version = raf.readInt();
			ByteBuffer buf = ByteBuffer_Shared.buffer(0, pageBytes);
			if (version == 1000 || version == 1001) {
				sampleInterval = raf.readFloat();
				sampleCount = raf.readInt();
				traceBytes = headerBytes + 2 * sampleCount;
				int numberStations = raf.readInt();
				azimuth = raf.readDouble();
				traceSpacing = raf.readDouble();
				stepLength = raf.readDouble();
				totalLength = raf.readDouble();
				startX = raf.readDouble();
				startY = raf.readDouble();
				endX = raf.readDouble();
				endY = raf.readDouble();
				double xs = (endX - startX) / (numberStations - 1);
				double ys = (endY - startY) / (numberStations - 1);
				for (int i = 0; i < numberStations; i++) {
					Station station = new Station();
					station.filePath = path + "" + String.format(strings[28], i);
					station.x = startX + i * xs;
					station.y = startY + i * ys;
					station.traceCount = -9999;
					station.index = -9999;
					entries.add(station);
					if (cll==null){return;}
					}
			} else {
				raf.close();
				throw new Exception(strings[9]);
			}
			raf.close();
			initDirectories();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}		
	}

	public boolean validateName(String name) {
		try {
			if (name == null) {
				JOptionPane.showMessageDialog(null, strings[23], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (name.length() < 3) {
				JOptionPane.showMessageDialog(null, strings[13], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
				JOptionPane.showMessageDialog(null, strings[0], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (Tools_Strings.startsWithNumber(name)) {
				JOptionPane.showMessageDialog(null, strings[3], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String path = resolvePath(name);
			boolean e = Tools_FileSystem.exists_path(path);
			if (e) {
				JOptionPane.showMessageDialog(null, strings[5], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	public static void setCancelToken(String t) {
		cancelToken = t;
	}

	public static String getCancelToken() {
		return cancelToken;
	}

	public static class Station {
		public double x, y;
		public int index = 0;
		public int traceCount = 0;
		public String filePath;
		public ArrayList<FftAmplitudeAttribute> pendingTraces = new ArrayList<>();
	}
}
