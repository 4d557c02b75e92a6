/*
 * Lays a fixed-size open-addressing hash table over a temporary file, with one row per slot. Each
 * row starts with a valueSize-wide hash key, which is zero while the slot is empty, followed by
 * attribute bytes that positionOf addresses. The constructor sizes and creates the file, then
 * calls initFile, where each subclass maps or keeps the file and zero-fills it.
 */
package com.zendeno.core.hashstore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

abstract class TempFileTable extends AbstractTable {

	protected File tempFile;
	protected int slotCount;
	protected long fileSize;
	private long lastKey;
	private int lastSlot;
	protected long recordSize;
	

	protected TempFileTable(int slotsize, int valueSize, int keySize, int attSize) throws IOException {

		super(valueSize, keySize, attSize);

		// The extra valueSize bytes in each row hold the slot's hash key.
		this.recordSize = attSize + valueSize;
		// Grows the requested count by 10/9 before TableSizes chooses the real slot count.
		this.slotCount = (int) TableSizes.slotCountFor(slotsize * 10L / 9);

		fileSize = slotCount * recordSize;

		if (fileSize > maxFileSize()) {
			throw new IllegalArgumentException("file sizes exceeds " + maxFileSize());
		}
		
		tempFile = File.createTempFile("jpmp", ".tmp");

		RandomAccessFile raFile = new RandomAccessFile(tempFile, "rw");
		try {
			
			raFile.setLength(fileSize);
			initFile(raFile);
			tempFile.deleteOnExit();
		} catch (IOException e) {
			raFile.close();
			tempFile.delete();
			throw e;
		}
	}

	protected abstract void initFile(RandomAccessFile file) throws IOException;

	protected abstract long readAt(long file_pos) throws IOException;

	protected abstract void writeAt(long file_pos, long value) throws IOException;

	
	public int maxIndex() {
	
		return slotCount - 1;
	}


	protected long maxFileSize() {
	
		return Long.MAX_VALUE;
	}

	protected final void zeroFill(RandomAccessFile file) throws IOException {
	
		byte[] zero = new byte[8192 * 64];
		for (long pos = 0;  pos < fileSize;  pos += zero.length) {
			
			file.write(zero);
		}
	}



	@Override
	protected void finalize() throws Throwable {
	
		tempFile.delete();
		super.finalize();
	}



	protected final long positionOf(int row, int position) throws IOException {
	
		// Adds valueSize to skip the hash key. For row 2, position 4, recordSize 36 and valueSize
		// 4, this gives 72+4+4=80.
		return row * recordSize + position + valueSize;
	}

	public long readRecord(int row) throws IOException {
	
		return readAt(row * recordSize);
	}

	public int findSlot(long key) throws IOException {
	
		int i;
		// A repeated lookup of the same key returns the remembered slot without probing.
		if (key == lastKey) {
			return lastSlot;
		}
		int h;
		i = probe(key, h = 0);
		for (;;) {
			long k = readAt(i * recordSize);
			if (k == key) {
				lastKey = key;
				return lastSlot = i;
			}
			if (k == 0) {
				writeAt(i * recordSize, key);
				lastKey = key;
				return lastSlot = i;
			}
			i = probe(key, ++h);
		}
	}

	// double hashing: the step width is derived from the key
	private int probe(long key, long h) {
	
		int i,
			m = slotCount;
	
		// Clearing the sign bit keeps the remainders non-negative. For m=11 and key 25, start is 3
		// and the step is 1+25%9=8, so the probes visit 3, 0, 8. slotCount must exceed 2.
		long hash = key & Long.MAX_VALUE;
		int start = (int) (hash % m);
	
		long h2 = 1 + hash % (m - 2);
		long hn = (start + h * h2) % m;
		i = (int) hn;
	
		// Coming back to the start slot means every slot this step can reach has been tried.
		if (h > 0 && i == start) {
			throw new RuntimeException("map is full h2: " + (hash % (m - 2)) + ", i: " + i + ", m: " + m);
		}
		return i;
	}

	public void dispose() {
	
		boolean deleted = tempFile.delete();
		if (!deleted) {
			try {
				tempFile.deleteOnExit();
			} catch (Exception e) {
				// - no action
			}
		}
	}
}
