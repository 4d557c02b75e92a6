/*
 * Maps the table's temporary file as a series of read-write buffers of 16 MiB each, so tables too
 * large for one mapping are still accessed in memory. A byte position is split into a block number
 * from its high bits and an offset from its low 24 bits, and each access goes to that block's
 * buffer at that offset. Each buffer reaches past its block by an overlap, so a multi-byte value
 * that starts near a block's end is still read or written within one buffer.
 */
package com.zendeno.core.hashstore;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * hashstore for larger tables where chunked mapped memory files are needed
 */
class ChunkedMappedTable extends TempFileTable {
	
	
	static private int blockShift = 24;
	static private long blockSize = (1L << blockShift);
	static private int blockMask = (int) (blockSize - 1);
	/**
	 * With 8-byte values the largest offset, 16777215, needs bytes up to 16777222, which lies
	 * inside the 16777216 + 16384 bytes that each block maps.
	 */
	static private int overlap = 16384;
	
	private MappedByteBuffer[] map;
	
	public ChunkedMappedTable(int miniumTableSize, int valueSize, int keySize, int attrSize) throws IOException {
		super(miniumTableSize, valueSize, keySize, attrSize);
	}


	@Override
	protected void initFile(RandomAccessFile raFile) throws IOException {
		
		FileChannel channel = raFile.getChannel();
		// The block count rounds up: a 40 MiB file gets 3 buffers. The last buffer maps only the
		// remaining 8 MiB, because size is clipped to the file end.
		map = new MappedByteBuffer[(int) ((fileSize + blockSize - 1) / blockSize)];
		for (int i = 0; i < map.length; i++) {
			long start = i * blockSize;
			long size = Math.min(blockSize + overlap, fileSize - start);
			map[i] = channel.map(FileChannel.MapMode.READ_WRITE, start, size);
		}
		zeroFill(raFile);
		// The mappings stay usable after their channel is closed.
		channel.close();
	}
	

	@Override
	public int readInt(int row, int position) throws IOException {
		
		long pos = positionOf(row, position);
		return bufferAt(pos).getInt(offsetIn(pos));
	}
	
	
	@Override
	public long readLong(int row, int position) throws IOException {
		
		long pos = positionOf(row, position);
		return bufferAt(pos).getLong(offsetIn(pos));
	}
	
	
	@Override
	public void writeInt(int row, int position, int value) throws IOException {
		
		long pos = positionOf(row, position);
		bufferAt(pos).putInt(offsetIn(pos), value);
	}
	

	@Override
	public void writeLong(int row, int position, long value) throws IOException {
		
		long pos = positionOf(row, position);
		bufferAt(pos).putLong(offsetIn(pos), value);
	}
	
	
	@Override
	public byte readByte(int row, int position) throws IOException {
	
		long pos = positionOf(row, position);
		return bufferAt(pos).get(offsetIn(pos));
	}

	
	@Override
	public void writeByte(int row, int position, byte value) throws IOException {
	
		long pos = positionOf(row, position);
		bufferAt(pos).put(offsetIn(pos), value);
	}
	
	
	@Override
	public long readAt(long file_pos) {
	
		if (valueSize == 4) {
			return bufferAt(file_pos).getInt(offsetIn(file_pos));
		} else {
			return bufferAt(file_pos).getLong(offsetIn(file_pos));
		}
	}
	

	@Override
	public void writeAt(long file_pos, long value) {
		
		if (valueSize == 4) {
			bufferAt(file_pos).putInt(offsetIn(file_pos), (int) value);
		} else {
			bufferAt(file_pos).putLong(offsetIn(file_pos), value);
		}
	}
	
	
	private MappedByteBuffer bufferAt(long file_pos) {
		
		return map[(int) (file_pos >> blockShift)];
	}
	
	
	private int offsetIn(long file_pos) {
		
		return (int) (file_pos & blockMask);
	}
	
	
	@Override
	public boolean isMapped() {
		
		return true;
	}


	@Override
	public void dispose() {
		
		// Mapped buffers are released only when they are collected. The references are therefore
		// dropped and a collection requested before the superclass tries to delete the file.
		map = null;
		System.gc();
		super.dispose();
	}
}
