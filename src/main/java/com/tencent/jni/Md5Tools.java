package com.tencent.jni;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * MD5 helpers backed by the native qqmd5 library, which is loaded when the class is first
 * initialised.
 */
public class Md5Tools {
    static {
        System.loadLibrary("qqmd5");
    }

    /**
     * @brief 获取字节数组的MD5值
     * @param bytes字节数组，len字节数组的长度
     * @return 返回MD5值
     */
    private native static String getByteMd5(byte[] bytes, int len);

    /**
     * @brief 获取文件头的MD5值
     * @param filePath文件的路径，len文件头长度
     * @return 返回MD5值
     */
    private native static String getFileMd5(String filePath, int len);

    /**
     * @brief 获取字符串的MD5值
     * @param str字符串
     * @return 返回MD5值
     */
    private native static String getStringMd5(String str);

    /**
     * @brief 获取文件头md5
     * @param srcFileName 文件路径
     * @param length 头长度
     * @return 返回MD5值
     */
    public static String getHeaderMd5FromFile(String srcFileName, int length) {
        return getFileMd5(srcFileName, length);
    }

    /**
     * @brief 获取数据内容的md5
     * @param bytes 数据内容
     * @return 返回MD5值
     */
    public static String getMd5FromBuffer(byte[] bytes) {
        // Hashes the whole array, so len is always bytes.length.
        return getByteMd5(bytes, bytes.length);
    }

    /**
     * @brief 统一接口：获取文件末尾长度为51200的数据的md5
     * @param srcFileName 文件路径
     * @return 返回MD5值
     */
    public static String getEndMd5FromFileForPatch(String srcFileName) {
        // The patch check hashes only the last 51200 bytes of the file.
        return getEndMd5FromFile(srcFileName, 51200);
    }

    /**
     * @brief 获取文件末尾长度的MD5
     * @param srcFileName 文件路径
     * @param length md5长度
     * @return 返回MD5值
     */
    public static String getEndMd5FromFile(String srcFileName, int length) {
        // Returns null if the file cannot be opened or read, since every failure is caught and
        // logged here.
        String md5 = null;
        File file = new File(srcFileName);
        long fsize = file.length();
        int i = 0;
        RandomAccessFile fp = null;
        byte[] data = null;
        try {
            fp = new RandomAccessFile(file, "r");
            // A file no longer than length is hashed whole. For example, a 300-byte file with
            // length 51200 hashes all 300 bytes.
            if (fsize <= length) {
                data = new byte[(int) fsize];
                while (i < fsize) {
                    // read may return fewer bytes than asked for, so keep reading until the buffer
                    // is full.
                    i += fp.read(data, i, (int) (fsize - i));
                }
            } else {
                // Only the tail is hashed. For example, a 60000-byte file with length 51200 is
                // read from offset 8800.
                fp.seek(fsize - length);
                data = new byte[length];
                while (i < length) {
                    i += fp.read(data, i, length - i);
                }
            }
            md5 = getByteMd5(data, data.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fp != null) {
                try {
                    fp.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }
}
