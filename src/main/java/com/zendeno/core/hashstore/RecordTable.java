/*
 * Stores records with key, left, right, parent, count and length fields in a hash table keyed by a
 * long, using the first backing that can be built. find and indexOf look up a key's slot, and
 * Record reads and writes that slot's fields through storage. find and entryAt reposition one
 * shared cursor, so a Record obtained earlier moves with every later call unless it is cloned.
 */
package com.zendeno.core.hashstore;

import com.zendeno.core.util.Disposable;
import com.zendeno.core.util.collections.primitive.DefaultIntToLongMap;
import com.zendeno.core.util.collections.primitive.IntToLongMap;

import java.io.IOException;

public class RecordTable implements Disposable {


	private final int valueSize;
	private final int keySize;
	private TempFileTable storage;
	private Record cursor = new Record();

	// needed for sizes > Integer.MAX_VALUE
	private IntToLongMap cache = new DefaultIntToLongMap();
	
	public interface Visitor {
		
		public void visit(Record r) throws IOException;
	}
	
	
	/**
	 * Field offsets within a row: the key is at 0; left, right and parent follow it; count is at
	 * keySize+3*valueSize; and a 4-byte length is at 2*keySize+3*valueSize. With keySize 8 and
	 * valueSize 4 this gives 0, 8, 12, 16, 20 and 28.
	 */
	public class Record implements Cloneable {

		private int index;
		
		private Record seek(long key) throws IOException {
			
			this.index = storage.findSlot(key);
			return this;
		}
		
		private Record seekIndex(int index) {
			
			this.index = index;
			return this;
		}
		
		public long getKey() throws IOException {
			
			return storage.readKey(index, 0);
		}

		public long getLeft() {
			
			return storage.readValue(index, keySize);
		}

		public long getRight() {
			
			return storage.readValue(index, keySize + valueSize);
		}
		
		public long getParent() {
			
			return storage.readValue(index, keySize + valueSize * 2);
		}
		
		public long getCount() {
			
			return storage.readKey(index, keySize + valueSize * 3);
		}
		
		public long getLength() {
			
			// A positive cached value takes precedence over the stored int field.
			long result = cache.get(index);
			if (result > 0) return result;
			
			try {
				return storage.readInt(index, keySize * 2 + valueSize * 3);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public void setKey(long k) {
			
			storage.writeKey(index, 0, k);
		}

		public void setLeft(long ptr) {
			
			storage.writeValue(index, keySize, ptr);
		}

		public void setRight(long ptr) {
			
			storage.writeValue(index, keySize + valueSize, ptr);
		}

		public void setParent(long ptr) {
			
			storage.writeValue(index, keySize + valueSize * 2, ptr);
		}

		public void setCount(long number) {
			
			storage.writeKey(index, keySize + valueSize * 3, number);
		}

		public void setLength(long length) {
			
			// A length of 3000000000 does not fit the int field, so it goes to the cache and the
			// int field is left unchanged.
			if (length < Integer.MAX_VALUE) {
				try {
					storage.writeInt(index, keySize * 2 + valueSize * 3, (int) length);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			} else {
				cache.put(index, length);
			}
		}
		
		@Override
		public final Record clone() {
			
			// Returns a separate Record at the same index, which later find or entryAt calls do
			// not move.
			return new Record().seekIndex(index);
		}


		/**
		 * Reads the slot's leading hash-key word. findSlot writes the key there, so a non-zero
		 * value means the slot is occupied.
		 */
		public long getFlags() {
			
			try {
				return storage.readRecord(index);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public int getIndex() {
			
			return index;
		}
	}

	/**
	 * The size checks run only when assertions are enabled; the extra 4 bytes hold the int length
	 * field.
	 */
	public RecordTable(int kCount, int pointerSize, int lengthSize) throws IOException {
		
		assert pointerSize == 4 || pointerSize == 8;
		assert lengthSize == 4 || lengthSize == 8;
		
		this.valueSize = pointerSize;
		this.keySize = lengthSize;

		int defaultAttributeLength = 4;
		int recordSize = keySize * 2 + valueSize * 3 + defaultAttributeLength;
		initStorage(kCount, recordSize);
	}

	/**
	 * Never returns an absent result: a key not yet stored is written into a free slot.
	 */
	public Record find(long key) {
		
		try {
			return cursor.seek(key);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public boolean isMapped() {
		
		return storage.isMapped();
	}
	
	public void visitEntries(Visitor visitor) throws IOException {
		
		// Scans every slot, skips those whose flag word is 0, and hands the visitor the shared
		// cursor.
		for (int i = 0;  i <= storage.maxIndex();  i++) {
			Record r = entryAt(i);
			if (r.getFlags() != 0) {
				visitor.visit(r);
			}
		}
	}
	
	private void initStorage(int kCount, int recordsize) throws IOException {

		// A file larger than one mapping allows makes SingleMappedTable throw
		// IllegalArgumentException, which falls back to chunked mapping. An IOException from that
		// step falls back further to plain file access.
		try {
			storage = new SingleMappedTable(kCount, valueSize, keySize, recordsize);
		} catch (IllegalArgumentException | IOException ex) {
			try {
				storage = new ChunkedMappedTable(kCount, valueSize, keySize, recordsize);
			} catch (IOException exx) {
				storage = new FileTable(kCount, valueSize, keySize, recordsize);
			}
		}
	}

	public void dispose() {
		
		storage.dispose();
	}

	public int indexOf(long key) throws IOException {
		
		return storage.findSlot(key);
	}
	
	public int maxIndex() {
		
		return storage.maxIndex();
	}
	
	public Record entryAt(int i) throws IOException {
		
		return cursor.seekIndex(i);
	}
	
}
