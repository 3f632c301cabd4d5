/*
 * Static file helpers built on java.io: create, read, write and recursively delete files, check a
 * file's MD5, sanitize file names, and keep a simple key##value line store. The key/value methods
 * read all lines with readLines, then either return a match or rewrite the whole file through
 * writeLines, which joins lines with CRLF and calls writeString. writeString recreates the file
 * before writing, so each write replaces the previous content completely. The private helpers
 * getValue, putValue, checkFileMd5 and deleteOthers log and swallow errors, while createFile,
 * readFile and writeString propagate IOExceptions.
 */
package com.ak.util;

import android.text.TextUtils;

import com.ak.base.hash.Digest;
import com.ak.base.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** 描述：文件操作通用类 描述完成文件操作所需的方法 */

public final class FileUtils {

  /**
   * 创建文件
   *
   * @param file 文件
   * @return
   * @throws IOException
   */
  public static boolean createFile(File file) throws IOException {
    if (file.exists()) {
      return true;
    }

    File dirFile = file.getParentFile();
    // getParentFile is null for a bare relative name, so file must include a directory part.
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    }

    // createNewFile returns false if the file appeared after the exists check above.
    return file.createNewFile();
  }

  /**
   * 读取文件内容
   *
   * @param file 文件
   * @return
   * @throws IOException
   */
  public static String readFile(File file) throws IOException {

    if (file.exists()) {
      StringBuffer result = new StringBuffer();
      char[] buf = new char[1024];
      // Reads in 1024-char chunks with FileReader, which uses the platform default charset.
      FileReader fReader = new FileReader(file);
      int nb = -1;
      while ((nb = fReader.read(buf)) != -1) {
        result.append(buf, 0, nb);
      }
      try {
        fReader.close();
      } catch (Throwable exeption) {
        /*不用处理*/
      }
      return result.toString();
    }
    // A missing file yields an empty string rather than an exception.
    return "";
  }
  /**
   * 读取文件内容，返回行的列表
   *
   * @param file
   * @return
   * @throws IOException
   */
  private static ArrayList readLines(File file) throws IOException {
    ArrayList result = new ArrayList();
    FileReader fReader = new FileReader(file);
    BufferedReader bfReader = new BufferedReader(fReader);
    String line = null;
    while ((line = bfReader.readLine()) != null) {
      result.add(line);
    }
    try {
      fReader.close();
    } catch (Throwable e) {
      /*不用处理*/
    }
    return result;
  }

  private static boolean writeLines(File file, List lineList) throws IOException {
    if (lineList != null && lineList.size() != 0) {
      String content = "";
      for (int i = 0; i < lineList.size(); ++i) {
        String line = (String) lineList.get(i);
        // Every line, including the last, ends with CRLF; e.g. [a, b] becomes "a\r\nb\r\n".
        content = content + line + "\r\n";
      }
      return writeString(file, content);
    }
    // A null or empty list writes nothing and leaves the file untouched.
    return false;
  }

  /**
   * 写入文件内容
   *
   * @return
   */
  private static boolean writeText(File file, String content) throws IOException {
    return writeString(file, content);
  }

  public static boolean writeString(File file, String content) throws IOException {

    if (file.exists()) {
      // The file is deleted and then recreated, so the write below always starts from an empty
      // file.
      file.delete();
    }

    File dirFile = file.getParentFile();
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    }

    if (!file.exists()) {
      file.createNewFile();
    }

    boolean result = false;
    FileWriter fileWriter = new FileWriter(file, false);
    fileWriter.write(content);
    fileWriter.flush();

    try {
      fileWriter.close();
    } catch (Throwable e) {
      /*不用处理*/
    } finally {
      // result becomes true once write and flush have succeeded, however close ends; failures
      // before that throw instead of returning false.
      result = true;
    }

    return result;
  }

  private static boolean deleteRecursive(File target) {
    boolean result = true;
    if (target != null) {
      if (target.isDirectory()) {
        File[] files = target.listFiles();
        if (files != null && files.length > 0) {
          for (File file : files) {
            // Children are deleted first, so the directory is empty when target.delete runs;
            // result ends up false if any deletion failed.
            result &= deleteRecursive(file);
          }
        }
      }
      result &= target.delete();
    }
    return result;
  }

  private static boolean checkFileMd5(File file, String md5) {
    boolean result = false;
    if (file != null && file.exists()) {
      try {
        String realMd5 = Digest.fileMd5(file);
        // An empty expected MD5 counts as a match for any existing file; otherwise the comparison
        // ignores case.
        if (!TextUtils.isEmpty(md5)) {
          if (!TextUtils.isEmpty(realMd5)) {
            if (realMd5.equalsIgnoreCase(md5)) {
              result = true;
            }
          }
        } else {
          result = true;
        }
      } catch (Exception e) {
        LogUtil.logThrowable(e);
      }
    }
    return result;
  }

  /**
   * 删除一个目录下所有的文件和文件夹，除了exceptDirectory指定的名称
   *
   * @param directoryPath
   * @param exceptDirectory
   * @return
   */
  private static boolean deleteOthers(String directoryPath, String exceptDirectory) {
    boolean result = false;
    try {
      File file = new File(directoryPath);
      if (file.exists() && file.isDirectory()) {
        for (File subFile : file.listFiles()) {
          // Only direct children named exceptDirectory are kept, whether they are files or
          // directories; everything else is removed recursively.
          if (!subFile.getName().equals(exceptDirectory)) {
            deleteRecursive(subFile);
          }
        }
        result = true;
      }
    } catch (Throwable e) {
      LogUtil.logThrowable(e);
    }
    return result;
  }

  private static String sanitizeFileName(String fileName) {
    // Replaces each of \ / : * ? " < > | with an underscore; e.g. "a:b?c" becomes "a_b_c". A null
    // or empty name yields an empty string.
    Pattern p = Pattern.compile("[\\\\/:*?\"<>|]");
    String safeName = "";
    if (!TextUtils.isEmpty(fileName)) {
      safeName = p.matcher(fileName).replaceAll("_");
    }
    return safeName;
  }

  private static Long getLong(File file, String key) {
    String value = getValue(file, key);
    if (!TextUtils.isEmpty(value)) {
      // Long.valueOf throws NumberFormatException for a non-numeric value; a missing key returns
      // 0.
      return Long.valueOf(value);
    }
    return 0L;
  }

  private static String getValue(File file, String key) {
    String result = "";
    try {
      List contents = readLines(file);
      for (int i = 0; i < contents.size(); ++i) {
        String[] parts = ((String) contents.get(i)).split("##");
        // A line counts only if splitting on ## gives exactly two parts, so "k##v" matches key k,
        // while "k##" (one part) or "k##a##b" (three parts) do not. The first match wins.
        if ((parts != null) && (parts.length == 2) && (parts[0].equals(key))) {
          return parts[1];
        }
      }
    } catch (IOException ioException) {
      LogUtil.logThrowable(ioException);
    }
    return result;
  }

  private static void putValue(File file, String key, String value) {
    List contents = null;
    try {
      contents = readLines(file);
    } catch (IOException e) {
      // A missing or unreadable file starts from an empty list, so the first putValue creates the
      // file through writeString.
      contents = new ArrayList();
    }
    try {
      for (int i = 0; i < contents.size(); ++i) {
        String[] parts = ((String) contents.get(i)).split("##");
        if ((parts != null) && (parts.length == 2) && (parts[0].equals(key))) {
          // Only the first matching line is replaced, and the whole list is rewritten with the
          // other lines in their order.
          contents.set(i, key + "##" + value);
          writeLines(file, contents);
          return;
        }
      }
      contents.add(key + "##" + value);
      writeLines(file, contents);
    } catch (IOException ioException) {
      LogUtil.logThrowable(ioException);
    }
  }
}
