/*
 * Stores the dominator tree in a temporary file, one record per node: the dominator's index, a
 * child count, and the children's indices, all as 4-byte ints. writeNode saves each object's byte
 * offset in its object index entry, and the read methods seek to that offset; the virtual root's
 * record is written first, at offset 0. Reads need finishWriting first, because closing the writer
 * flushes its buffer. dispose closes the reader and deletes the file.
 */
package com.zendeno.core.dominator;

import com.zendeno.core.util.CountingOutputStream;
import com.zendeno.core.util.Disposable;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hashstore.RecordTable;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Store dominated objects in a temporary file.
 */
public class DominatorTreeFile implements Disposable
{
   private File file;

   private RandomAccessFile reader;

   private HeapDumpReader snapshot;

   private CountingOutputStream writer;
   private DataOutputStream dataOut;

   public DominatorTreeFile(HeapDumpReader snapshot)
      throws IOException
   {
      this.snapshot = snapshot;

      file = File.createTempFile("jpdom", ".tmp");
      reader = new RandomAccessFile(file, "r");
      writer = new CountingOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
      dataOut = new DataOutputStream(writer);
   }

   void writeNode(int index, int dominator, int[] children)
      throws IOException
   {
      // The root record has index NONE and stores no offset.
      if (index >= 0)
         snapshot.getObjectIndex().entryAt(index).setCount(writer.getCount());

      dataOut.writeInt(dominator);
      dataOut.writeInt(children.length);
      for (int i = 0; i < children.length; i++)
         dataOut.writeInt(children[i]);
   }

   public int readDominator(int objectIndex)
      throws IOException
   {
      long offset = snapshot.getObjectIndex().entryAt(objectIndex).getCount();
      reader.seek(offset);
      return reader.readInt();
   }

   public long readDominatorSize(long objectId)
      throws IOException
   {
      RecordTable objectIndex = snapshot.getObjectIndex();
      long offset = objectIndex.find(objectId).getCount();
      reader.seek(offset);
      int index = reader.readInt();

      // A dominator of -1, the virtual root, gives 1; otherwise the dominator entry's flags are
      // returned.
      return index == -1 ? 1 : objectIndex.entryAt(index).getFlags();
   }

   public long[] readReferences(long objectId)
      throws IOException
   {
      RecordTable index = snapshot.getObjectIndex();
      long offset = index.find(objectId).getCount();

      reader.seek(offset + 4); // skip dominator
      int count = reader.readInt();
      long[] ids = new long[count];
      // Child indices are turned back into ids through each entry's flags.
      for (int i = 0; i < count; i++)
         ids[i] = index.entryAt(reader.readInt()).getFlags();
      return ids;
   }

   public int[] readReferenceIndices(long objectId)
      throws IOException
   {
      long offset = 0;
      // An objectId of 0 reads the root record at offset 0, which lists the top-level dominated
      // objects.
      if (objectId != 0)
         offset = snapshot.getObjectIndex().find(objectId).getCount();

      reader.seek(offset + 4); // skip dominator
      int count = reader.readInt();
      int[] indices = new int[count];
      for (int i = 0; i < count; i++)
         indices[i] = reader.readInt();
      return indices;
   }

   void finishWriting()
      throws IOException
   {
      writer.close();
   }

   public void dispose()
   {
      try
      {
         reader.close();

         file.delete();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }
}
