/*
 * Compresses and decompresses byte arrays in memory with GZIP streams from java.util.zip; null or
 * empty input returns an empty array in both directions.
 */
package com.ak.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 *  描述：压缩解压缩工具类 描述 主要对数据进行压缩和解压缩的操作
 */

public final class GzipUtils {

  private static byte[] gzipCompress(byte[] content) throws IOException {
    if ((content == null || content.length == 0)) {
      return new byte[0];
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GZIPOutputStream gzip = new GZIPOutputStream(out);
    gzip.write(content);
    try {
      out.close();
    } catch (Throwable e) {
      /*不用处理*/
    }
    try {
      // Closing the GZIP stream writes its trailer into out. ByteArrayOutputStream ignores close,
      // so toByteArray afterwards still works and includes the trailer.
      gzip.close();
    } catch (Throwable e) {
      /*不用处理*/
    }
    return out.toByteArray();
  }

  private static byte[] gzipDecompress(byte[] content) throws IOException {
    if (content == null || content.length == 0) {
      return new byte[0];
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayInputStream in = new ByteArrayInputStream(content);
    GZIPInputStream gzin = new GZIPInputStream(in);
    byte[] buffer = new byte[256];
    int offset = -1;
    // Copies decompressed data in 256-byte chunks until read returns -1; corrupt input throws an
    // IOException to the caller.
    while ((offset = gzin.read(buffer)) >= 0) {
      out.write(buffer, 0, offset);
    }
    try {
      out.close();
    } catch (Throwable e) {
      /*不用处理*/
    }
    CloseUtils.closeQuietly(gzin);
    CloseUtils.closeQuietly(in);
    return out.toByteArray();
  }
}
