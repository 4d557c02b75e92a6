/*
 * Defines a table of fixed-width numbers addressed by row and byte offset. Subclasses supply raw
 * int, long and byte access, and this class builds value and key accessors on top of them.
 * valueSize and keySize each pick 4- or 8-byte fields. The typed accessors turn checked
 * IOExceptions into RuntimeExceptions.
 */
package com.zendeno.core.hashstore;

import com.zendeno.core.util.Disposable;

import java.io.IOException;

public abstract class AbstractTable implements Disposable {

	protected int valueSize;
	protected int keySize;
	protected int attributeSize;


	public abstract int readInt(int row, int position) throws IOException;
	public abstract long readLong(int row, int position) throws IOException;
	public abstract void writeInt(int row, int position, int val) throws IOException;
	public abstract void writeLong(int row, int position, long val) throws IOException;
	public abstract byte readByte(int row, int position) throws IOException;
	public abstract void writeByte(int row, int position, byte b) throws IOException;
	
	
	public AbstractTable(int valueSize, int keySize, int attributeSize) {

		super();
		this.valueSize = valueSize;
		this.keySize = keySize;
		this.attributeSize = attributeSize;
	}

	
	/**
	 * A width of 4 reads an int and sign-extends it to long; any other width reads 8 bytes.
	 */
	public long readValue(int row, int position) {
		
		try {
			if (valueSize == 4) {
				return readInt(row, position);
			} else {
				return readLong(row, position);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * With a width of 4 only the low 32 bits are kept, so writing 0x1_0000_0005 stores 5; writeKey
	 * truncates the same way.
	 */
	public void writeValue(int row, int position, long value) {
		
		try {
			if (valueSize == 4) {
				writeInt(row, position, (int) value);
			} else {
				writeLong(row, position, value);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public long readKey(int row, int position) {
		
		try {
			if (keySize == 4) {
				return readInt(row, position);
			} else {
				return readLong(row, position);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void writeKey(int row, int position, long key) {
		
		try {
			if (keySize == 4) {
				writeInt(row, position, (int) key);
			} else {
				writeLong(row, position, key);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	

	
	
	/**
	 * Table types backed by a memory mapping override this to return true.
	 */
	public boolean isMapped() {
		
		return false;
	}
}
