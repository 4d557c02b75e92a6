/*
 * Keeps the table in its temporary file with no mapping or caching. Each access seeks the
 * RandomAccessFile to the computed position and reads or writes there. Because every call moves
 * the one shared file pointer, a call's seek and its read or write must not interleave with
 * another call.
 */
package com.zendeno.core.hashstore;

import java.io.IOException;
import java.io.RandomAccessFile;

class FileTable extends TempFileTable {
	
	
	private RandomAccessFile storage;
	
	/**
	 * The arguments pass by position to TempFileTable as slot count, value size, key size and
	 * attribute size.
	 */
	public FileTable(int kCount, int pointerSize, int lengthSize, int recordsize) throws IOException {
		
		super(kCount, pointerSize, lengthSize, recordsize);
	}

	@Override
	protected void initFile(RandomAccessFile raFile) throws IOException {
		
		// The file is zero-filled through the same handle, which then stays open as the storage
		// until dispose.
		zeroFill(raFile);
		storage = raFile;
	}
	
	@Override
	public int readInt(int row, int position) throws IOException {
		
		storage.seek(positionOf(row, position));
		return storage.readInt();
	}
	
	@Override
	public long readLong(int row, int position) throws IOException {
		
		storage.seek(positionOf(row, position));
		return storage.readLong();
	}
	
	@Override
	public void writeInt(int row, int position, int value) throws IOException {
		
		storage.seek(positionOf(row, position));
		storage.writeInt(value);
	}
	
	@Override
	public void writeLong(int row, int position, long value) throws IOException {
		
		storage.seek(positionOf(row, position));
		storage.writeLong(value);
	}

	@Override
	public byte readByte(int row, int position) throws IOException {
		
		storage.seek(positionOf(row, position));
		return storage.readByte();
	}

	@Override
	public void writeByte(int row, int position, byte value) throws IOException {
		
		storage.seek(positionOf(row, position));
		storage.writeByte(value);
	}


	@Override
	public long readAt(long file_pos) throws IOException {
		
		storage.seek(file_pos);
		if (valueSize == 4) {
			return storage.readInt();
		} else {
			return storage.readLong();
		}
	}


	@Override
	public void writeAt(long file_pos, long value) throws IOException {
		
		storage.seek(file_pos);
		if (valueSize == 4) {
			storage.writeInt((int) value);
		} else {
			storage.writeLong(value);
		}
	}
	
	
	/**
	 * The handle is closed first so the superclass can delete the file; a close failure is only
	 * printed, and deletion is still tried.
	 */
	@Override
	public void dispose() {
		
		try {
			storage.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.dispose();
	}

}
