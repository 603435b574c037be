/*
 * Reads entries out of a zip archive in two ways: through one ZipFile opened by the constructor
 * and shared by every instance method, or, in the static methods, by streaming a whole archive
 * file from start to end. Single-entry and streamed extraction both write to a ".tmp" file, sync
 * it to disk and rename it onto the target, so the target name only appears once its bytes are
 * written. extractFileList builds one destination path per entry under a folder and reports
 * whether every entry was written. extractFileToString reads an entry into memory as text. close()
 * must be the last call on an instance.
 */
package com.misarel.poseidon;

import com.misarel.happyfish.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

  /**
   * The one open archive handle that every instance method reads from; it stays open until
   * close().
   */
  ZipFile zipFile;

  /**
   * Opens the archive at once, so a missing or unreadable file fails here with an IOException
   * rather than at the first extraction.
   */
  public ZipExtractor(String file) throws IOException {
    zipFile = new ZipFile(new File(file));
  }

  public int size() {
    // Counts every entry in the archive, directory entries included.
    return zipFile.size();
  }

  /**
   * Turns ZipFile's null for an unknown name into a FileNotFoundException that names both the
   * entry and the archive, so public callers get an exception rather than a null entry.
   */
  private ZipEntry getEntry(String name) throws FileNotFoundException {
    ZipEntry res = zipFile.getEntry(name);
    if (res == null) {
      throw new FileNotFoundException("Entry " + name + " not found in " + zipFile.getName());
    } else {
      return res;
    }
  }

  /**
   * Extracts the entry and save it.
   */
  void extractFile(ZipEntry entry, String dest) throws IOException {
    byte[] buf = new byte[4096];
    int count;
    InputStream input = zipFile.getInputStream(entry);
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(dest + ".tmp");
      // read returns -1 at the end of the entry, which ends the loop.
      while ((count = input.read(buf)) >= 0) {
        fos.write(buf, 0, count);
      }
      fos.flush();
      // sync pushes the bytes to the storage device before the rename, so the file only takes its
      // final name once its data is on disk.
      fos.getFD().sync();
      fos.close();
      // Nulling fos tells the finally block that the stream is already closed, so it is not closed
      // a second time.
      fos = null;
      (new File(dest + ".tmp")).renameTo(new File(dest));
    }
    finally {
      // fos is still set here only when an exception came before the normal close; close failures
      // are logged and not thrown, so they cannot replace the exception that is already
      // propagating.
      try {
        input.close();
        if (fos != null) {
          fos.close();
        }
      }
      catch (Exception ignore) {
        LogUtils.e("",ignore);
      }
    }
  }

  /**
   * name is the entry path exactly as stored in the archive, and dest is a full file path, not a
   * folder; FileOutputStream does not create dest's parent folder.
   */
  public void extractFile(String name, String dest) throws IOException {
    extractFile(getEntry(name), dest);
  }

  /**
   * Streams every entry under outputDir. Files that already exist are kept rather than
   * overwritten, so a repeated run only fills in what is missing.
   */
  public static void extractAllFile(String inputFileName, String outputDir) throws IOException {
    final String PATH_CHECK = "../";
    int BUFFER = 4096;
    // Reads the archive file directly in entry order, with no ZipExtractor instance and no random
    // access.
    ZipInputStream zis = new ZipInputStream(new FileInputStream(inputFileName));
    ZipEntry entry;
    int count;
    byte data[] = new byte[BUFFER];
    FileOutputStream fos = null;
    String SPF = File.separator;

    while ((entry = zis.getNextEntry()) != null) {
      String entryName = entry.getName();
      // Any entry name containing "../" aborts the whole extraction, so no entry can resolve
      // outside outputDir.
      if (entryName.contains(PATH_CHECK)) {
        throw new RuntimeException("发现不安全的zip文件解压路径");
      }
      //保证空目录文件也会生成
      if (entry.isDirectory()) {
        // Directory entry names end with "/", so the last character is dropped: "assets/img/"
        // becomes "assets/img", and mkdirs then creates outputDir/assets/img.
        entryName = entryName.substring(0, entryName.length() - 1);
        (new File(outputDir + SPF + entryName)).mkdirs();
      }
      else {
        String path = outputDir + SPF + entryName;
        File fileP = new File(path);
        if (fileP.exists()) {
          continue;
        }
        // An archive need not list a file's folders as entries of their own.
        fileP.getParentFile().mkdirs();
        fos = new FileOutputStream(path + ".tmp");
        // zis.read returns -1 at the end of the current entry, so the loop copies one entry only;
        // the next getNextEntry call moves on to the next one.
        while ((count = zis.read(data)) != -1) {
          fos.write(data, 0, count);
        }
        fos.flush();
        fos.getFD().sync();
        fos.close();
        (new File(path + ".tmp")).renameTo(fileP);
      }
    }
    zis.close();
  }

  /**
   * Works like the overload above, except that a file entry whose name contains any of
   * filterSubstrings is skipped. For example, with the filter ".DS_Store", the entry
   * "res/.DS_Store" is not written. Directory entries are still created, and an empty list filters
   * nothing.
   */
  public static void extractAllFile(String inputFileName, String outputDir,
                                    List<String> filterSubstrings) throws IOException {
    final String PATH_CHECK = "../";
    int BUFFER = 4096;
    ZipInputStream zis = new ZipInputStream(new FileInputStream(inputFileName));
    ZipEntry entry;
    int count;
    byte data[] = new byte[BUFFER];
    FileOutputStream fos = null;
    String SPF = File.separator;

    while ((entry = zis.getNextEntry()) != null) {
      String entryName = entry.getName();
      if (entryName.contains(PATH_CHECK)) {
        throw new RuntimeException("发现不安全的zip文件解压路径");
      }
      //保证空目录文件也会生成
      if (entry.isDirectory()) {
        entryName = entryName.substring(0, entryName.length() - 1);
        (new File(outputDir + SPF + entryName)).mkdirs();
      }
      else {
        // The filter check comes before the exists check, so a filtered entry is skipped even when
        // it is missing on disk.
        boolean needFilter = false;
        for (String filterString : filterSubstrings) {
          if (entryName.contains(filterString)) {
            needFilter = true;
            break;
          }
        }
        if (needFilter) {
          continue;
        }
        String path = outputDir + SPF + entryName;
        File fileP = new File(path);
        if (fileP.exists()) {
          continue;
        }
        // An archive need not list a file's folders as entries of their own.
        fileP.getParentFile().mkdirs();
        fos = new FileOutputStream(path + ".tmp");
        while ((count = zis.read(data)) != -1) {
          fos.write(data, 0, count);
        }
        fos.flush();
        fos.getFD().sync();
        fos.close();
        (new File(path + ".tmp")).renameTo(fileP);
      }
    }
    zis.close();
  }

  /**
   * Extract a list of files to the destination folder.
   * Failed entries are skipped.
   *
   * @param names name list of the file.
   * @param dest Destination folder prefix.
   */
  public boolean extractFileList(List<String> names, String dest) {
    // The loop keeps going after a failure, so one bad name does not stop the rest; the result is
    // false if any entry failed.
    boolean allSucceed = true;
    for (String file: names) {
      // Paths are joined with "/". With dest "/data/out" and file "a/b.txt", dstPath is
      // "/data/out/a/b.txt" and dstDir is "/data/out/a".
      String dstPath = dest + "/" + file;
      String dstDir = dstPath.substring(0, dstPath.lastIndexOf("/"));
      try {
        FileUtils.ensureFolder(dstDir);
        extractFile(file, dstPath);
      } catch (Exception e) {
        LogUtils.log("extractFileList, Unable to extract " + dstPath);
        allSucceed = false;
      }
    }
    return allSucceed;
  }

  /**
   * Buffers the whole entry in memory before decoding it, so the size of an entry is limited by
   * the available heap.
   */
  String extractFileToString(ZipEntry entry) throws IOException {
    byte[] buf = new byte[4096];
    int count;
    InputStream input = zipFile.getInputStream(entry);
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      while ((count = input.read(buf)) >= 0) {
        buffer.write(buf, 0, count);
      }
      // The whole entry is decoded at once with the platform default charset, so a character
      // split across two reads stays whole.
      return buffer.toString();
    }
    finally {
      try {
        input.close();
      }
      catch (Exception ignore) {
        LogUtils.e("",ignore);
      }
    }
  }

  public String extractFileToString(String fileName) throws IOException {
    return extractFileToString(getEntry(fileName));
  }

  /**
   * The ZipFile is not reopened, so instance methods called after this cannot read the archive.
   */
  public void close() throws IOException {
    zipFile.close();
  }
}
