/*
 * Stores values in a chained hash table indexed by System.identityHashCode, with WeakReference
 * entries. When a key is collected its entry is enqueued on queue, and getTable() and size() call
 * expungeStaleEntries() to unlink such entries first. A null key becomes the static NULL_KEY
 * sentinel, which stays strongly reachable, so that entry is never expunged. The table doubles
 * when size reaches threshold, but resize reverts if dropping stale entries leaves size under half
 * the threshold. No method synchronizes, and entrySet() throws.
 */
package com.zendeno.agent;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

// Map with weakly referenced keys that are compared by identity.
public class ObjectKeyMap extends AbstractMap
{
  private static final int DEFAULT_INITIAL_CAPACITY = 16;

  private static final int MAXIMUM_CAPACITY = 1 << 30;

  private static final float DEFAULT_LOAD_FACTOR = 0.75F;

  private final ReferenceQueue queue = new ReferenceQueue();

  private Entry[] table;

  private int size;

  /**
   * Entry count at which put() doubles the table, normally capacity × loadFactor.
   */
  private int threshold;

  private final float loadFactor;

  /**
   * Bumped by inserts, removes and clear() but not by value replacement in put(); HashIterator
   * compares it to detect structural changes.
   */
  private volatile int modCount;

  /**
   * Held strongly by this static field, so an entry keyed by it never has its reference cleared.
   */
  private static final Object NULL_KEY = new Object();

  public ObjectKeyMap(int initialCapacity, float loadFactor) {
    if (initialCapacity < 0) {
      throw new IllegalArgumentException("Illegal Initial Capacity: " + initialCapacity);
    }
    if (initialCapacity > MAXIMUM_CAPACITY) {
      initialCapacity = MAXIMUM_CAPACITY;
    }
    if ((loadFactor <= 0.0F) || (Float.isNaN(loadFactor))) {
      throw new IllegalArgumentException("Illegal Load factor: " + loadFactor);
    }

    // Rounds up to a power of two, which indexFor needs. An initialCapacity of 20 gives 32 with
    // threshold 24; 0 gives 1 with threshold 0, so the first put resizes to 2.
    int capacity = 1;
    while (capacity < initialCapacity) capacity <<= 1;

    this.table = new Entry[capacity];
    this.loadFactor = loadFactor;
    this.threshold = ((int)(capacity * loadFactor));
  }

  public ObjectKeyMap(int initialCapacity)
  {
    this(initialCapacity, DEFAULT_LOAD_FACTOR);
  }

  public ObjectKeyMap() {
    this.loadFactor = DEFAULT_LOAD_FACTOR;
    // The threshold here equals the capacity, so the first resize happens on the 16th insertion
    // rather than at 16 × 0.75 = 12.
    this.threshold = 16;
    this.table = new Entry[DEFAULT_INITIAL_CAPACITY];
  }

  public ObjectKeyMap(Map map)
  {
    // Sizes for the source map up front. Example: 30 entries give 30 / 0.75 + 1 = 41, rounded up
    // to a 64-slot table with threshold 48, so putAll needs no resize.
    this(Math.max((int)(map.size() / DEFAULT_LOAD_FACTOR) + 1, DEFAULT_INITIAL_CAPACITY), DEFAULT_LOAD_FACTOR);

    putAll(map);
  }

  private static Object maskNull(Object key)
  {
    return key == null ? NULL_KEY : key;
  }

  private static Object unmaskNull(Object key)
  {
    return key == NULL_KEY ? null : key;
  }

  static boolean keyEquals(Object x, Object y)
  {
    return x == y;
  }

  static int indexFor(int h, int length)
  {
    // Precedence makes this h & (length - 1): it keeps the low bits, is valid only for
    // power-of-two lengths, and stays non-negative even when h is negative.
    return h & length - 1;
  }

  /**
   * Each polled reference is an Entry whose key was collected; its bucket is recomputed from the
   * cached hash because the key is gone. If remove() or transfer() already unlinked the entry, the
   * chain walk finds nothing and size is left alone.
   */
  private void expungeStaleEntries()
  {
    Object ref;
    while ((ref = this.queue.poll()) != null) {
      Entry stale = (Entry)ref;
      int i = indexFor(stale.hash, this.table.length);

      Entry prev = this.table[i];
      Entry p = prev;
      while (p != null) {
        Entry next = p.next;
        if (p == stale) {
          if (prev == stale)
            this.table[i] = next;
          else {
            prev.next = next;
          }
          stale.next = null;
          // Clearing value drops the map's strong reference so the value can be collected too.
          stale.value = null;
          this.size -= 1;
          break;
        }
        prev = p;
        p = next;
      }
    }
  }

  private Entry[] getTable()
  {
    expungeStaleEntries();
    return this.table;
  }

  public int size()
  {
    if (this.size == 0) return 0;
    expungeStaleEntries();
    return this.size;
  }

  public boolean isEmpty()
  {
    return size() == 0;
  }

  /**
   * A null result means either no mapping or a mapping to null; containsKey tells them apart.
   */
  public Object get(Object key)
  {
    Object k = maskNull(key);
    int h = hash(k);
    Entry[] tab = getTable();
    int i = indexFor(h, tab.length);
    Entry e = tab[i];
    while (e != null) {
      // The hash test comes first; then only the same object matches, and a cleared entry never
      // matches because k is never null after masking.
      if ((e.hash == h) && (keyEquals(k, e.get())))
      {
        return e.value;
      }
      e = e.next;
    }
    return null;
  }

  public boolean containsKey(Object key)
  {
    return getEntry(key) != null;
  }

  Entry getEntry(Object key)
  {
    Object k = maskNull(key);
    int h = hash(k);
    Entry[] tab = getTable();
    int i = indexFor(h, tab.length);
    Entry e = tab[i];
    while ((e != null) && ((e.hash != h) || (!keyEquals(k, e.get()))))
    {
      e = e.next;
    }
    return e;
  }

  public Object put(Object key, Object value)
  {
    Object k = maskNull(key);
    int h = hash(k);
    Entry[] tab = getTable();
    int i = indexFor(h, tab.length);
    Entry e = tab[i];

    while (e != null) {
      // Replacing a value leaves modCount unchanged, so live iterators stay valid, and the
      // previous value is returned.
      if (h == e.hash)
        if (keyEquals(k, e.get())) {
          Object oldValue = e.value;
          if (value != oldValue)
          {
            e.value = value;
          }
          return oldValue;
        }
      e = e.next;
    }

    this.modCount += 1;
    // New entries go to the head of the bucket chain; with the default table, the 16th insertion
    // calls resize(32).
    tab[i] = new Entry(k, value, this.queue, h, tab[i]);
    if (++this.size >= this.threshold) {
      resize(tab.length * 2);
    }
    return null;
  }

  // spreads the bits of the identity hash code over the table index range
  static int hash(Object x)
  {
    int h = System.identityHashCode(x);

    int spread = h + (h << 9 ^ 0xFFFFFFFF);
    spread ^= spread >>> 14;
    spread += (spread << 4);
    spread ^= spread >>> 10;
    return spread;
  }

  void resize(int newCapacity)
  {
    Entry[] oldTable = getTable();
    int oldCapacity = oldTable.length;

    // At the cap the table stays as it is, and threshold becomes Integer.MAX_VALUE so put never
    // triggers another resize.
    if (oldCapacity == MAXIMUM_CAPACITY) {
      this.threshold = 2147483647;
      return;
    }

    Entry[] newTable = new Entry[newCapacity];
    transfer(oldTable, newTable);
    this.table = newTable;

    // transfer() dropped cleared entries and lowered size, and growth is undone when fewer than
    // half the threshold remain. Example: from ObjectKeyMap(16), threshold 12 is reached with 12
    // entries, 7 of them stale. That leaves 5 < 6, so the entries move back into the old 16-slot
    // table.
    if (this.size >= this.threshold / 2)
      this.threshold = ((int)(newCapacity * this.loadFactor));
    else {
      expungeStaleEntries();
      transfer(newTable, oldTable);
      this.table = oldTable;
    }
  }

  private void transfer(Entry[] src, Entry[] dest)
  {
    // Empties each source bucket while moving, which the move back into oldTable in resize relies
    // on. Chains come out reversed, and entries with cleared keys are dropped with size
    // decremented.
    for (int i = 0; i < src.length; i++) {
      Entry e = src[i];
      src[i] = null;
      while (e != null) {
        Entry next = e.next;
        if (e.get() == null) {
          e.next = null;
          e.value = null;
          this.size -= 1;
        } else {
          int j = indexFor(e.hash, dest.length);
          e.next = dest[j];
          dest[j] = e;
        }
        e = next;
      }
    }
  }

  public void putAll(Map map)
  {
    int count = map.size();
    if (count == 0)
      return;
    // Grows once up front when the incoming count exceeds threshold. Example: threshold 12 and 20
    // entries give target 20 / 0.75 + 1 = 27, so the 16-slot table is resized to 32.
    if (count > this.threshold) {
      int targetCapacity = (int)(count / this.loadFactor + 1.0F);
      if (targetCapacity > MAXIMUM_CAPACITY)
        targetCapacity = MAXIMUM_CAPACITY;
      int newCapacity;
      for (newCapacity = this.table.length; newCapacity < targetCapacity; newCapacity <<= 1);
      if (newCapacity > this.table.length) {
        resize(newCapacity);
      }
    }
    // Keys are matched by identity here, so equal but distinct key objects from the source map
    // become separate entries.
    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
      put(entry.getKey(), entry.getValue());
    }
  }

  public Object remove(Object key)
  {
    Object k = maskNull(key);
    int h = hash(k);
    Entry[] tab = getTable();
    int i = indexFor(h, tab.length);
    Entry prev = tab[i];
    Entry e = prev;

    while (e != null) {
      Entry next = e.next;
      if ((h == e.hash) && (keyEquals(k, e.get())))
      {
        this.modCount += 1;
        this.size -= 1;
        // The removed entry keeps its value and may still be enqueued when its key dies;
        // expungeStaleEntries then finds it in no chain.
        if (prev == e)
          tab[i] = next;
        else {
          prev.next = next;
        }
        return e.value;
      }
      prev = e;
      e = next;
    }

    return null;
  }

  /**
   * References already queued are drained before and after emptying the table, since their entries
   * are dropped with it.
   */
  public void clear()
  {
    while (this.queue.poll() != null);
    this.modCount += 1;
    Entry[] tab = this.table;
    for (int i = 0; i < tab.length; i++) tab[i] = null;
    this.size = 0;
    while (this.queue.poll() != null);
  }

  public Set entrySet()
  {
    // Because of this, iterating keySet() or values(), and AbstractMap's hashCode and toString,
    // throw as well.
    throw new UnsupportedOperationException();
  }

  public boolean containsValue(Object value)
  {
    if (value == null) {
      return containsNullValue();
    }
    Entry[] tab = getTable();
    int i = tab.length; while (i-- > 0)
      for (Entry e = tab[i]; e != null; e = e.next) {
        // Values compare by ==, not equals, so a distinct but equal String is not found.
        if (value == e.value) {
          return true;
        }
      }
    return false;
  }

  private boolean containsNullValue()
  {
    Entry[] tab = getTable();
    int i = tab.length; while (i-- > 0)
      for (Entry e = tab[i]; e != null; e = e.next) {
        if (e.value == null) {
          return true;
        }
      }
    return false;
  }

  private abstract class HashIterator implements Iterator
  {
    int index;
    ObjectKeyMap.Entry next;
    ObjectKeyMap.Entry current;
    int expectedModCount;
    /**
     * Holds a strong reference to the upcoming key, so the entry found by hasNext cannot lose its
     * key before nextEntry returns it.
     */
    Object nextKey;
    Object currentKey;

    HashIterator()
    {
      this.next = null;
      this.current = null;
      this.expectedModCount = ObjectKeyMap.this.modCount;
      this.nextKey = null;
      this.currentKey = null;
      // size() drains stale entries first; for an empty map, index starts at 0 and hasNext reports
      // nothing. Buckets are walked from the highest index down.
      this.index = (ObjectKeyMap.this.size() != 0 ? ObjectKeyMap.this.table.length : 0);
    }

    public boolean hasNext() {
      ObjectKeyMap.Entry[] tab = ObjectKeyMap.this.table;

      while (this.nextKey == null) {
        ObjectKeyMap.Entry e = this.next;
        int i = this.index;
        while ((e == null) && (i > 0))
          e = tab[(--i)];
        this.next = e;
        this.index = i;
        if (e == null) {
          this.currentKey = null;
          return false;
        }
        this.nextKey = e.get();
        // An entry whose key was already collected is skipped by stepping to the next one in the
        // chain.
        if (this.nextKey == null) {
          this.next = this.next.next;
        }
      }
      return true;
    }

    protected ObjectKeyMap.Entry nextEntry() {
      if (ObjectKeyMap.this.modCount != this.expectedModCount) {
        throw new ConcurrentModificationException();
      }
      if ((this.nextKey == null) && (!hasNext())) {
        throw new NoSuchElementException();
      }
      this.current = this.next;
      this.next = this.next.next;
      this.currentKey = this.nextKey;
      this.nextKey = null;
      return this.current;
    }

    public void remove()
    {
      if (this.current == null) {
        throw new IllegalStateException();
      }
      if (ObjectKeyMap.this.modCount != this.expectedModCount) {
        throw new ConcurrentModificationException();
      }

      // Removes by currentKey, which may be NULL_KEY (maskNull leaves it unchanged), then adopts
      // the new modCount so this iterator stays valid.
      ObjectKeyMap.this.remove(this.currentKey);
      this.expectedModCount = ObjectKeyMap.this.modCount;
      this.current = null;
      this.currentKey = null;
    }
  }

  private static class Entry extends WeakReference
    implements Map.Entry
  {
    private Object value;
    /**
     * Cached because the key may be gone when expungeStaleEntries needs the bucket.
     */
    private final int hash;
    private Entry next;

    Entry(Object key, Object value, ReferenceQueue queue, int hash, Entry next)
    {
      super(key, queue);

      this.value = value;
      this.hash = hash;
      this.next = next;
    }

    public Object getKey() {
      // The referent is the masked key, so NULL_KEY is turned back into null here.
      return ObjectKeyMap.unmaskNull(get());
    }

    public Object getValue() {
      return this.value;
    }

    public Object setValue(Object newValue) {
      Object oldValue = this.value;
      this.value = newValue;
      return oldValue;
    }

    public boolean equals(Object o) {
      if (!(o instanceof Map.Entry))
        return false;
      Map.Entry entry = (Map.Entry)o;
      Object key1 = getKey();
      Object key2 = entry.getKey();
      if ((key1 == key2) || ((key1 != null) && (key1 == key2)))
      {
        Object value1 = getValue();
        Object value2 = entry.getValue(); if ((value1 == value2) || ((value1 != null) && (value1.equals(value2))))
        {
          return true;
        }return false;
      }return false;
    }

    public int hashCode() {
      Object key = getKey();
      Object value = getValue();
      return ((key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode()));
    }

    public String toString() {
      return getKey() + "=" + getValue();
    }
  }
}
