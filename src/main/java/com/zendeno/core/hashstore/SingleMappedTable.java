/*
 * Maps the whole temporary file as one read-write buffer and serves int and long access by
 * absolute index into it. A single mapping and its int indices cannot exceed Integer.MAX_VALUE
 * bytes, so maxFileSize caps the table there, and larger tables fail in the TempFileTable
 * constructor. Byte access throws UnsupportedOperationException.
 */
package com.zendeno.core.hashstore;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

class SingleMappedTable extends TempFileTable {
	

	private MappedByteBuffer buffer;

	public SingleMappedTable(int kCount, int pointerSize, int lengthSize, int recordsize) throws IOException {
		
		super(kCount, pointerSize, lengthSize, recordsize);
	}

	@Override
	protected void initFile(RandomAccessFile raFile) throws IOException {
		
		FileChannel channel = raFile.getChannel();
		this.buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, fileSize);
		zeroFill(raFile);
		// The mapping stays usable after its channel is closed.
		channel.close();
	}

	@Override
	public int readInt(int row, int position) throws IOException {
		
		return buffer.getInt((int) positionOf(row, position));
	}

	@Override
	public long readLong(int row, int position) throws IOException {
		
		return buffer.getLong((int) positionOf(row, position));
	}

	@Override
	public void writeInt(int row, int position, int val) throws IOException {
		
		buffer.putInt((int) positionOf(row, position), val);
		
	}

	@Override
	public void writeLong(int row, int position, long val) throws IOException {
		
		buffer.putLong((int) positionOf(row, position), val);
		
	}
	
	/**
	 * This cap keeps the int casts of byte positions in this class from losing bits.
	 */
	@Override
	protected long maxFileSize() {
		
		return Integer.MAX_VALUE;
	}
	

	@Override
	public long readAt(long file_pos) {
		
		if (valueSize == 4) {
			return buffer.getInt((int) file_pos);
		} else {
			return buffer.getLong((int) file_pos);
		}
	}


	@Override
	public void writeAt(long file_pos, long value) {
		
		if (valueSize == 4) {
			buffer.putInt((int) file_pos, (int) value);
		} else {
			buffer.putLong((int) file_pos, value);
		}
	}

	@Override
	public boolean isMapped() {
		
		return true;
	}


	@Override
	public byte readByte(int row, int position) throws IOException {
		
		throw new UnsupportedOperationException();
	}


	@Override
	public void writeByte(int row, int position, byte b) throws IOException {
		
		throw new UnsupportedOperationException();
	}
}
