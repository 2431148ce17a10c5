/*
 * Converts between raw bytes and zlib-compressed bytes using JZlib streams over in-memory buffers,
 * and reads the first entry of a ZIP file with java.util.zip. Each method builds its own streams,
 * so calls share no state. Data is copied in chunks of BUFFERSIZE (1024) bytes, and the two
 * decompressors cap their output at different sizes.
 */
package zlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import com.jcraft.jzlib.ZInputStream;
import com.jcraft.jzlib.ZOutputStream;

/**
 * ZIP压缩解压工具
 */
public class ZipUtil {
  
  private static final int MAXLENGTH = 1048576;
  
  private static final int BUFFERSIZE = 1024;
  
  public static byte[] zLib(byte[] bContent) throws IOException{
    ByteArrayOutputStream out = null;
    ZOutputStream zOut=null;
    byte[] data = null;
    try {
      out = new ByteArrayOutputStream();
      //设置最高压缩等级9
      zOut = new ZOutputStream(out, 9);
      zOut.write(bContent, 0, bContent.length);
      zOut.close();//必须关闭,保证数据全写入
      data = out.toByteArray();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    return data;
  }
  
  public static byte[] unZLib(byte[]bContent) throws IOException{
    byte[] data = null;
    byte[] temp = new byte[BUFFERSIZE];
    ByteArrayInputStream in = null;
    ByteArrayOutputStream baos = null;
    ZInputStream zIn = null;
    try {
      in = new ByteArrayInputStream(bContent);
      baos = new ByteArrayOutputStream();
      zIn = new ZInputStream(in);
      int len = 0;
      int count = 0;
      // Counts the total output before writing, so the chunk that pushes the total past 3,145,728
      // bytes (three times MAXLENGTH) is dropped and null is returned instead of an exception.
      while((count = zIn.read(temp, 0, BUFFERSIZE))!=-1){
        len += count;
        // 解压结果超过 3MB 时返回 null
        if(len>MAXLENGTH*3){
          return null;
        }
        baos.write(temp,0,count);
      }
      baos.flush();
      data = baos.toByteArray();
      baos.close();
      zIn.close();
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    return data;
  }
  
  public static byte[] unZLib(byte[]bContent,long skipLen) throws IOException{
    // Output is decoded directly into one MAXLENGTH (1,048,576-byte) array, so the result can
    // never be larger than that.
    byte[] data = new byte[MAXLENGTH];
    ByteArrayInputStream in = null;
    ZInputStream zIn = null;
    try {
      in = new ByteArrayInputStream(bContent);
      zIn = new ZInputStream(in,true);
      in.skip(skipLen);
      int len = 0;
      int count =0;
      while(true){
        // Once the array is full, a one-byte probe read separates an exact fit from overflow:
        // output of exactly 1,048,576 bytes is returned, while 1,048,577 bytes or more throws.
        if(len == data.length){
          if(zIn.read(new byte[1], 0, 1)!=-1){
            throw new IOException("decompressed data exceeds " + MAXLENGTH + " bytes");
          }
          break;
        }
        // Each read asks for at most BUFFERSIZE bytes and never more than the space left in data.
        count = zIn.read(data, len, Math.min(BUFFERSIZE, data.length - len));
        if(count==-1){
          break;
        }
        len += count;
      }
      // Copies only the len bytes actually decoded, so the returned array has no unused tail.
      byte[] trueData = new byte[len];
      System.arraycopy(data, 0, trueData, 0, len);
      zIn.close();
      in.close();
      return trueData;
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
  }
  
  public static byte[] unZipFile(File f){
    byte[] output = new byte[0];
    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(f);
      Enumeration<? extends ZipEntry> entries = zipFile.entries();  
      // Only the first entry is read; any later entries are ignored.
      ZipEntry zip = entries.nextElement();
      if(zip!=null){
        InputStream is = zipFile.getInputStream(zip);
        try {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          byte[] temp = new byte[BUFFERSIZE];
          int count;
          while((count = is.read(temp))!=-1){
            baos.write(temp,0,count);
          }
          output = baos.toByteArray();
        } finally {
          is.close();
        }
      }
    } catch (ZipException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if(zipFile!=null){
        try {
          zipFile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return output; 
  }
}
