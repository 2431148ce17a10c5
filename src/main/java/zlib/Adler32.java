/*
 * Computes the Adler-32 checksum of a byte range, continuing from an earlier checksum so data can
 * be processed in pieces. The result packs two sums, both kept modulo BASE: the byte sum in the
 * low 16 bits and the sum of those running sums in the high 16 bits.
 */
package zlib;

/**
 * Adler32 校验算法
 */
final class Adler32 {
  
    /**
     * Bytes summed in each block before both sums are reduced modulo BASE.
     */
    private static final int  NMAX = 5552;
   
    private static final int  BASE = 65521;
  
    /**
     * 计算 Adler32 校验值，buf 为 null 时返回初始值 1
     */
    long adler32(long bAdler, byte[] buf, int index, int len) {
      long sLow, sHigh;
      int k;

      if (buf == null) {
        return (1L);
      }

      // Splits the previous checksum into its halves; passing 1 starts a fresh checksum. Example:
      // with bAdler 1 and the single byte 97, sLow becomes 98, sHigh becomes 98, and the result is
      // 98 << 16 | 98.
      sLow = bAdler & 0xffff;
      sHigh = bAdler >> 16 & 0xffff;
      while (len > 0) {
        k = len < NMAX ? len : NMAX;
        len -= k;
        while (k >= 16) {
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          sLow += buf[index++] & 0xFF;
          sHigh += sLow;
          k -= 16;
        }
        if (k != 0) {
          do {
            sLow += buf[index++] & 0xFF;
            sHigh += sLow;
          } while (--k != 0);
        }
        sLow %= BASE;
        sHigh %= BASE;
      }
      // With len 0 the loop is skipped and the two halves of bAdler are returned recombined.
      return (sHigh << 16) | sLow;
    }
  }
