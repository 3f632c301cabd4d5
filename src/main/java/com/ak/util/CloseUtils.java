/*
 * Static helpers that close cursors, databases, readers, writers, streams and files, or clear
 * collections, and swallow close failures so callers need no try blocks. Null checks differ per
 * method: the reader, writer and output-stream variants call close directly. killProcessQuietly
 * gets a pid through ProcessUtils.parsePid and kills that process, falling back to Process.destroy
 * if killing throws.
 */
package com.ak.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 *
 *  描述：关闭操作的工具类
 *  描述完成关闭操作的相关工具方法
 */

public final class CloseUtils {

  private static void closeCursor(Cursor cursor) {
    // Cursors that are already closed are skipped.
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
  }

  private static void closeReader(Reader reader) {
    try {
      reader.close();
    } catch (Throwable removedItems) {
    /*不用处理*/
    }
  }

  private static void closeDatabase(SQLiteDatabase database) {
    if (database != null) {
      database.close();
    }
  }

  private static void closeWriter(Writer writer) {
    try {
      writer.close();
    } catch (Throwable exception) {
      /*不用处理*/
    }
  }

  public static void closeQuietly(InputStream inputStream) {
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (Throwable exception) {
        /*不用处理*/
      }
    }
  }

  private static void closeStream(OutputStream outputStream) {
    try {
      outputStream.close();
    } catch (Throwable exception) {
      /*不用处理*/
    }
  }

  private static void closeFile(RandomAccessFile randomAccessFile) {
    if (randomAccessFile != null) {
      try {
        randomAccessFile.close();
      } catch (Throwable exception) {
        /*不用处理*/
      }
    }
  }

  private static void killProcessQuietly(Process process) {
    if (process != null) {
      int pid = ProcessUtils.parsePid(process);
      // A pid of 0 means parsePid could not parse one, so nothing is killed and destroy is not
      // tried either.
      if (pid != 0) {
        try {
          android.os.Process.killProcess(pid);
        } catch (Exception e) {
          try {
            process.destroy();
          } catch (Exception exception) {
            /*不用处理*/
          }
        }
      }
    }
  }

  public static void clearMap(Map map) {
    // Null maps are ignored; dispatchToObservers relies on this when it made no snapshot.
    if (map != null) {
      map.clear();
    }
  }

  private static void clearCollection(Collection collection) {
    if (collection != null) {
      collection.clear();
    }
  }
}
