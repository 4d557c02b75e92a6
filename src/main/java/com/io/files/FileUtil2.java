/*
 * Static file and stream helpers built on one buffered byte-copy loop. Byte copies of files,
 * directories and streams all funnel into copyStreamLimited, which can XOR-mask bytes, caps the
 * count and reports each chunk to a ProgressListener. copyDirectoryFull walks the tree and hands
 * each file to copyFileFull. Deletion pairs deleteContentsExcept and deleteRecursivelyExcept in
 * mutual recursion. Regex rewriting works line by line through Jakarta ORO, and the path helpers
 * derive relative paths from canonical paths. Streams and readers passed in are never closed by
 * these methods.
 */
package com.io.files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Substitution;
import org.apache.oro.text.regex.Util;

public class FileUtil2 {
    private static final String CHARSET_LATIN1 = "ISO-8859-1";

    private FileUtil2() {
    }

    /**
     * Reads the length through a read-only RandomAccessFile, so a missing file raises an
     * IOException instead of yielding 0 as File.length would.
     */
    public static long fileLength(File f) throws IOException {
        RandomAccessFile rf = new RandomAccessFile(f, "r");
        long res = rf.length();
        rf.close();
        return res;
    }

    /**
     * Rounds size up to the next multiple of multipleSize. For 10 and 4, 10/4 is 2 and the
     * remainder 2 adds one, giving 3*4 = 12; 8 and 4 stays 8. A multipleSize of 0 throws
     * ArithmeticException. A negative size rounds toward zero because its remainder is never
     * positive, so -10 and 4 gives -8.
     */
    public static long roundUpToMultiple(long size, long multipleSize) {
        return (size / multipleSize + (size % multipleSize > 0 ? 1 : 0)) * multipleSize;
    }

    /**
     * Latin-1 maps every byte value to one char and back, so bytes no pattern touches pass through
     * unchanged.
     */
    public static void replaceInFile(File in, File out, Pattern[] pattern, Substitution[] subst) throws IOException {
        replaceInFileWithCharset(in, out, pattern, subst, "ISO-8859-1");
    }

    /**
     * Opens both files and closes them in finally even if the rewrite fails; opening out creates
     * or truncates it.
     */
    public static void replaceInFileWithCharset(File in, File out, Pattern[] pattern, Substitution[] subst,
            String charset) throws IOException {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            fin = new FileInputStream(in);
            fout = new FileOutputStream(out);
            replaceInStreamWithCharset(fin, fout, pattern, subst, charset);
        } finally {
            if (fin != null) {
                fin.close();
            }

            if (fout != null) {
                fout.close();
            }

        }
    }

    public static void replaceInStream(InputStream in, OutputStream out, Pattern[] pattern, Substitution[] subst)
            throws IOException {
        replaceInStreamWithCharset(in, out, pattern, subst, "ISO-8859-1");
    }

    /**
     * Precondition: subst has at least as many entries as pattern, since subst[i] is indexed
     * alongside pattern[i].
     */
    public static void replaceInStreamWithCharset(InputStream in, OutputStream out, Pattern[] pattern,
            Substitution[] subst, String charset) throws IOException {
        int len = pattern.length;
        Perl5Matcher m = new Perl5Matcher();
        // readLine strips each terminator and println writes the platform line separator, so line
        // endings are normalized and the last line always ends with one.
        BufferedReader bufread = new BufferedReader(new InputStreamReader(in, charset));
        java.io.PrintWriter printwriter = new java.io.PrintWriter(new BufferedWriter(new OutputStreamWriter(out, charset)));

        String s;
        while ((s = bufread.readLine()) != null) {
            String curstr = s;

            // Patterns apply in array order, each to the output of the previous one, so a later
            // pattern can match text an earlier substitution produced; -1 replaces every match in
            // the line.
            for (int i = 0; i < len; ++i) {
                curstr = Util.substitute(m, pattern[i], subst[i], curstr, -1);
            }

            printwriter.println(curstr);
        }

        // Only flushed, not closed, because the caller still owns out; without the flush, buffered
        // text would be lost.
        printwriter.flush();
    }

    /**
     * No listener is passed, so the InterruptedException that only a listener could raise is
     * rewrapped as unchecked to keep this signature IOException-only.
     */
    public static void copyFile(File source, File dest) throws IOException {
        try {
            copyFileWithProgress(source, dest, null);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void copyFileWithProgress(File source, File dest, ProgressListener progressListener)
            throws IOException, InterruptedException {
        copyFileFull(source, dest, progressListener, false, 0L);
    }

    /**
     * preserveFileDate copies the source's timestamp and takes priority over lastModified; a
     * lastModified of 0 leaves the time the write produced.
     */
    public static void copyFileFull(File source, File dest, ProgressListener progressListener,
            boolean preserveFileDate, long lastModified) throws IOException, InterruptedException {

        FileInputStream fin = null;
        FileOutputStream fout = null;

        try {
            fin = new FileInputStream(source);
            fout = new FileOutputStream(dest);
            copyStreamWithProgress(fin, fout, progressListener);
        } finally {
            if (fin != null) {
                fin.close();
            }

            if (fout != null) {
                fout.close();
            }
        }

        // The time is set only after both streams are closed, so no later write to dest can move
        // it.
        if (preserveFileDate) {
            dest.setLastModified(source.lastModified());
        } else if (lastModified != 0L) {
            dest.setLastModified(lastModified);
        }

    }

    /**
     * Closes only the file stream it opened; in stays open for the caller.
     */
    public static void copyStreamToFile(InputStream in, File out) throws IOException {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(out);
            copyStream(in, fos);
        } finally {
            if (fos != null) {
                fos.close();
            }

        }

    }

    /**
     * Deletes only plain files directly inside dir, leaving subdirectories and their contents
     * alone. A null listing, as for a non-directory, returns quietly, and delete failures are not
     * reported.
     */
    public static void deleteFilesIn(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; ++i) {
            if (!files[i].isDirectory()) {
                files[i].delete();
            }
        }
    }

    public static void deleteContents(File dir) {
        deleteContentsExcept(dir, Collections.emptySet());
    }

    public static void deleteRecursively(File dir) {
        deleteRecursivelyExcept(dir, Collections.emptySet());
    }

    /**
     * Protected entries are matched by absolute path, so the set must hold absolute Files, and a
     * protected directory is skipped with all its contents. Delete results are not checked. An
     * unprotected directory that still holds a protected file therefore survives, because
     * File.delete refuses non-empty directories.
     */
    public static void deleteContentsExcept(File dir, Set<File> protectedFiles) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; ++i) {
            if (!protectedFiles.contains(files[i].getAbsoluteFile())) {
                if (files[i].isDirectory()) {
                    deleteRecursivelyExcept(files[i], protectedFiles);
                    files[i].delete();
                } else {
                    files[i].delete();
                }
            }
        }

    }

    /**
     * Empties dir first because File.delete removes only empty directories.
     */
    public static void deleteRecursivelyExcept(File dir, Set<File> exceptSet) {
        deleteContentsExcept(dir, exceptSet);
        dir.delete();
    }

    public static void copyDirectory(File sourceDir, File dest, boolean recurse) throws IOException {
        try {
            copyDirectoryFull(sourceDir, dest, recurse, null, null, null, null, false, 0L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the summed byte length of every file reached, descending into subdirectories only
     * when recurse is set. A null dest copies nothing but still walks the tree and sums sizes, so
     * the call can measure what a copy would move. When fileMap is given, it collects
     * destination-to-source pairs for directories and copied files.
     */
    public static long copyDirectoryFull(File sourceDir, File dest, boolean recurse, Collection<String> fileExcludes,
            Collection<File> excludeFiles, ProgressListener progressListener, Map<File, File> fileMap,
            boolean preserveFileDate, long lastModified) throws IOException, InterruptedException {
        File[] files = sourceDir.listFiles();
        long size = 0L;
        if (files == null) {
            return size;
        }
        for (int i = 0; i < files.length; ++i) {
            // Canonical form makes excludeFiles matching independent of how sourceDir was spelled,
            // so that collection must hold canonical Files.
            File fileToCopy = (new File(sourceDir, files[i].getName())).getCanonicalFile();
            if (excludeFiles != null && excludeFiles.contains(fileToCopy)) {
                continue;
            }
            File destFile = null;
            if (dest != null) {
                destFile = new File(dest, fileToCopy.getName());
            }
            boolean stringMatch = false;
            // fileExcludes are case-insensitive name suffixes that apply to files and directories
            // alike: an entry of ".TMP" skips both a.tmp and B.Tmp.
            if (fileExcludes != null) {
                for (Iterator<String> localIterator = fileExcludes.iterator(); (localIterator.hasNext()) && (!stringMatch);) {
                    String ext = localIterator.next().toLowerCase();
                    if (fileToCopy.getName().toLowerCase().endsWith(ext)) {
                        stringMatch = true;
                    }
                }
            }
            if (!stringMatch) {
                // With recurse false, subdirectories are skipped.
                if ((fileToCopy.isDirectory()) && (recurse)) {
                    // An existing destination directory is reused; if mkdirs fails on a missing
                    // one, the whole copy aborts.
                    if ((destFile != null) && (!destFile.exists())
                            && (!destFile.mkdirs())) {
                        throw new IOException("Cannot create "
                                + dest.getPath());
                    }
                    if (fileMap != null) {
                        fileMap.put(destFile, fileToCopy);
                    }
                    size += copyDirectoryFull(fileToCopy, destFile, recurse,
                            fileExcludes, excludeFiles, progressListener,
                            fileMap, preserveFileDate, lastModified);
                } else if (!fileToCopy.isDirectory()) {
                    if (destFile != null) {
                        copyFileFull(fileToCopy, destFile, progressListener,
                                preserveFileDate, lastModified);
                        if (fileMap != null) {
                            fileMap.put(destFile, fileToCopy);
                        }
                    }
                    // Counted even when dest is null and nothing was written.
                    size += fileToCopy.length();
                }
            }
        }
        return size;
    }

    /**
     * Reads and writes one char per call and counts them; out is flushed but neither side is
     * closed.
     */
    public static long copyChars(Reader in, Writer out) throws IOException {
        long charsCopied = 0L;

        int c;
        while ((c = in.read()) != -1) {
            out.write(c);
            ++charsCopied;
        }

        out.flush();
        return charsCopied;
    }

    /**
     * encode passes through to the XOR masking in copyStreamLimited. XOR with the same mask is its
     * own inverse, so copying encoded data again with encode set restores the original bytes.
     */
    public static long copyBytes(InputStream in, OutputStream out, boolean encode) throws IOException {
        try {
            return copyStreamFull(in, out, null, encode);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        return copyBytes(in, out, false);
    }

    public static long copyStreamWithProgress(InputStream in, OutputStream out, ProgressListener progressListener)
            throws IOException, InterruptedException {
        return copyStreamFull(in, out, progressListener, false);
    }

    public static long copyStreamFull(InputStream in, OutputStream out, ProgressListener progressListener, boolean encode)
            throws IOException, InterruptedException {
        return copyStreamLimited(in, out, progressListener, encode, Long.MAX_VALUE);
    }

    /**
     * Copies at most limit bytes in reads of up to 8192 bytes and returns the count written. With
     * limit 10000 and full reads, the first read writes 8192 and the second is cut to min(8192,
     * 1808) = 1808, ending at exactly 10000. Bytes read past the limit are consumed from in but
     * dropped. The listener gets each chunk's own size, and its InterruptedException aborts the
     * copy.
     */
    public static long copyStreamLimited(InputStream in, OutputStream out, ProgressListener progressListener, boolean encode, long limit)
            throws IOException, InterruptedException {
        long actualSize = 0L;
        byte[] buffer = new byte[8192];

        int numBytes;
        while (actualSize < limit && (numBytes = in.read(buffer)) != -1) {
            int length = (int) Math.min(numBytes, limit - actualSize);
            if (encode) {
                // XOR every byte with a fixed mask
                for (int i = 0; i < length; ++i) {
                    int b = buffer[i];
                    b ^= 0x88;
                    buffer[i] = (byte) b;
                }
            }

            out.write(buffer, 0, length);
            actualSize += length;
            if (progressListener != null) {
                progressListener.onProgress(length);
            }
        }

        return actualSize;
    }

    public static byte[] readBytesFromPath(String fileName) throws IOException {
        return readBytes(new File(fileName));
    }

    public static byte[] readBytes(File file) throws IOException {
        // Presizes the buffer to the file's length so a normal read needs no regrowth.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
        FileInputStream fin = new FileInputStream(file);
        copyStream(fin, out);
        fin.close();
        return out.toByteArray();
    }

    /**
     * Cuts at the last dot anywhere in the string and always appends a dot, so "a.txt" with "md"
     * gives "a.md" and "README" gives "README.md".
     */
    public static String replaceExtension(String fileName, String extension) {
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > -1) {
            fileName = fileName.substring(0, dotIndex);
        }

        return fileName + "." + extension;
    }

    public static void copy(File source, File dest) throws IOException {
        copyFile(source, dest);
    }

    public static void copy(InputStream in, File out) throws IOException {
        copyStreamToFile(in, out);
    }

    public static File relativePath(File child, File parent) {
        return relativize(child, parent);
    }

    /**
     * Builds a path from parent to child out of canonical paths. For parent /x/y and child /x/z/f,
     * the shared prefix /x/ leaves y and z/f, and one ".." per remaining parent segment gives
     * ../z/f. Equal paths give ".". If the shared prefix is under three characters or
     * canonicalization fails, child is returned unchanged.
     */
    public static File relativize(File child, File parent) {
        try {
            String baseFilePath = parent.getCanonicalPath();
            String filePath = child.getCanonicalPath();
            String commonPathPrefix = commonPathPrefix(filePath, baseFilePath);
            if (commonPathPrefix.length() < 3) {
                return child;
            }

            String relativeBasePath = baseFilePath.substring(commonPathPrefix.length());
            String relativeFilePath = filePath.substring(commonPathPrefix.length());
            // When child lies under parent, the base remainder is empty and relativeUpPath
            // supplies ".", so parent /x/y and child /x/y/f give ./f.
            File res = new File(relativeUpPath(relativeBasePath) + relativeFilePath);
            return !res.toString().equals("") ? res : new File(".");
        } catch (IOException e) {
            e.printStackTrace();
            return child;
        }
    }

    /**
     * Returns the longest case-insensitive common prefix that ends on a whole path component,
     * committing characters only at a separator or where both paths end a component together. For
     * /a/bc and /a/bd it returns /a/. For /a/b and /a/b/c it returns /a/b, because the longer path
     * has a separator right after the shared part.
     */
    private static String commonPathPrefix(String canonicalPath1, String canonicalPath2) {
        StringBuffer commonPathPrefix = new StringBuffer();
        int len = Math.min(canonicalPath1.length(), canonicalPath2.length());
        StringBuffer commonDir = new StringBuffer();

        for (int i = 0; i < len && canonicalPath1.substring(i, i + 1).equalsIgnoreCase(canonicalPath2.substring(i, i + 1)); ++i) {
            commonDir.append(canonicalPath1.charAt(i));
            if (canonicalPath1.charAt(i) == File.separatorChar || (i == len - 1
                    && (canonicalPath1.length() == canonicalPath2.length()
                    || (canonicalPath1.length() > len ? canonicalPath1 : canonicalPath2).charAt(len) == File.separatorChar))) {
                commonPathPrefix.append(commonDir.toString());
                commonDir.setLength(0);
            }
        }

        return commonPathPrefix.toString();
    }

    /**
     * Emits ".." plus the platform separator once per segment, splitting on both slash kinds, so
     * "y/z" becomes two up-steps; an empty path or "." yields ".".
     */
    private static String relativeUpPath(String path) {
        if (path.length() != 0 && !path.equals(".")) {
            StringBuffer upPath = new StringBuffer();
            StringTokenizer tokenizer = new StringTokenizer(path, "/\\");
            int numTokens = tokenizer.countTokens();

            for (int i = 0; i < numTokens; ++i) {
                upPath.append("..").append(File.separatorChar);
            }

            return upPath.toString();
        } else {
            return ".";
        }
    }

    /**
     * Decodes the whole file as UTF-8 one char at a time; the reader is closed in finally even
     * when decoding fails.
     */
    public static String readText(File inputFile) throws IOException {
        String encoding = "UTF-8";
        InputStreamReader reader = new InputStreamReader(new FileInputStream(inputFile), encoding);

        String result;
        try {
            StringWriter writer = new StringWriter();

            int c;
            while ((c = reader.read()) != -1) {
                writer.write(c);
            }

            result = writer.toString();
        } finally {
            reader.close();
        }

        return result;
    }

    /**
     * Creates or overwrites outputFile with data encoded as UTF-8; closing in finally also flushes
     * the writer's buffer.
     */
    public static void writeFileText(File outputFile, String data) throws IOException {
        String encoding = "UTF-8";
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(outputFile), encoding);

        try {
            writer.append(data);
        } finally {
            writer.close();
        }

    }

    /**
     * Receives the size of each chunk just written, not a running total; throwing
     * InterruptedException stops the copy and propagates out of the copy methods.
     */
    public interface ProgressListener {
        void onProgress(long bytesWritten) throws InterruptedException;
    }
}
