/*
 * Long store that starts with an in-memory delegate from LongStoreFactory and replaces it with a
 * file-backed store once it holds limit values. Every read, write and iteration goes to whichever
 * delegate is current. close and dispose are forwarded only when that delegate implements
 * Closeable or Disposable.
 */
package com.zendeno.core.primitive;

import com.zendeno.core.util.Disposable;
import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.store.AbstractLongStore;
import com.zendeno.core.collection.base.store.IdBitmap;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SpillingLongStore extends AbstractLongStore implements Disposable, Closeable {

    private IdBitmap delegate;

    private int kind;

    private int limit;

    public SpillingLongStore(int kind, int limit) {
        this.kind = kind;
        this.limit = limit;
        this.delegate = LongStoreFactory.createMemoryStore(kind);
    }

    public LongIterator iterator() {
        return delegate.iterator();
    }

    public long get(int index) {
        return delegate.get(index);
    }

    public long set(int index, long value) {
        return delegate.set(index, value);
    }

    public boolean add(long value) {
        // once the in-memory store reaches the limit, its values move to a file-backed store
        if (delegate.size() == limit) {
            try {
                // kind and limit become the file store's value width and buffer length; the
                // in-memory store is dropped once its values are copied.
                IdBitmap newStore = LongStoreFactory.createFileStore(kind, limit);
                newStore.addAll(delegate);
                delegate = newStore;
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return delegate.add(value);
    }

    public void close() throws IOException {
        if (delegate instanceof Closeable) {
            ((Closeable) delegate).close();
        }
    }

    public int size() {
        return delegate.size();
    }

    public void dispose() {
        if (delegate instanceof Disposable) {
            ((Disposable) delegate).dispose();
        }
    }
}
