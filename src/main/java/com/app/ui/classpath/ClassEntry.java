/*
 * Describes one class found on a class path: the loader and source it came from, plus its name
 * with slashes and backslashes turned into dots. Loading passes the stored source to the loader,
 * and matchesClassFile checks that the parsed class declares the same name.
 */
package com.app.ui.classpath;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

public class ClassEntry {
   private ClassFileLoader loader;
   private String source;
   private String name;

   public ClassEntry(ClassFileLoader loader, String source, String name) {
      this.loader = loader;
      this.source = source;
      // Both separators become dots, so "com/app\\Foo" is stored as "com.app.Foo".
      this.name = name.replace('/', '.').replace('\\', '.');
   }

   public ClassFileLoader getLoader() {
      return loader;
   }

   public String getSource() {
      return source;
   }

   public String getName() {
      return name;
   }

   public ClassFile loadClassFile() throws IOException, InvalidByteCodeException {
      return loader.loadClassFile(source);
   }

   public ClassFile readClassFile() throws IOException, InvalidByteCodeException {
      return loadClassFile();
   }

   @Override
   public String toString() {
      return getName();
   }

   public boolean matchesClassFile() {
      try {
         // Both names are split on dots and slashes before comparing, so "a.b.C" equals "a/b/C";
         // any exception while loading or parsing yields false.
         return toPathSegments(getName()).equals(toPathSegments(loadClassFile().getThisClassName()));
      } catch (Exception e) {
         return false;
      }
   }

   private List<String> toPathSegments(String name) {
      String[] segments = name.replace('.', '/').split("/");
      return new LinkedList<String>(Arrays.asList(segments));
   }
}
