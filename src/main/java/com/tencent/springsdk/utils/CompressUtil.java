/*
 * Wraps the java.util.zip GZIP streams to turn a whole byte array into GZIP format and back,
 * entirely in memory. compressBytes pushes the input through a GZIPOutputStream into a
 * ByteArrayOutputStream. unCompressBytes reads a GZIPInputStream in 4 KB chunks into a growing
 * buffer, so unCompressBytes(compressBytes(x)) yields x. Exceptions from the streams are rethrown
 * to the caller.
 */
package com.tencent.springsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩工具
 * 
 */
public class CompressUtil {

    /**
     * Gzip压缩字节
     * 
     * @param data 压缩的字节
     * @return byte[] 压缩后的字节
     */
    public static byte[] compressBytes(byte[] data) throws Exception {
        byte[] compressedData = data;
        ByteArrayOutputStream byteArrOutput = null;
        GZIPOutputStream zipOutStream = null;
        try {
            byteArrOutput = new ByteArrayOutputStream();//字节数组输出流
            zipOutStream = new GZIPOutputStream(byteArrOutput);
            // A null array fails here with NullPointerException. An empty array still yields a
            // valid GZIP stream that holds only a header and a trailer.
            zipOutStream.write(data, 0, data.length);
        } catch (Exception e) {
            throw e;
        } finally {
            if (zipOutStream != null) {
                try {
                    // Closing the GZIP stream finishes the deflater and writes the GZIP trailer.
                    // The bytes are read out only after this close, so the result includes that
                    // ending.
                    zipOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrOutput != null) {
                compressedData = byteArrOutput.toByteArray();
                try {
                    byteArrOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return compressedData;
    }

    /**
     * Gzip解压缩字节
     * 
     * @param compressedData 压缩的字节
     * @return byte[] 解压后的字节
     */
    public static byte[] unCompressBytes(byte[] compressedData) throws Exception {
        byte[] data = null;
        ByteArrayInputStream byteArrInput = null;
        GZIPInputStream zipStream = null;
        ByteArrayOutputStream documentContainer = null;
        try {
            byteArrInput = new ByteArrayInputStream(compressedData);
            // The GZIP header is read at construction, so input that is empty or not GZIP throws
            // an IOException here, before any data is copied.
            zipStream = new GZIPInputStream(byteArrInput);
            byte[] buffer = new byte[4 * 1024];
            int count = -1;
            // The initial capacity is twice the compressed size as a first guess; the buffer grows
            // when the output is larger.
            documentContainer = new ByteArrayOutputStream(compressedData.length * 2);
            while ((count = zipStream.read(buffer)) != -1) {
                documentContainer.write(buffer, 0, count);
            }
            data = documentContainer.toByteArray();
            documentContainer.close();
        } catch (Exception e) {
            throw e;
        } finally {
            if (documentContainer != null) {
                documentContainer.close();
            }
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrInput != null) {
                try {
                    byteArrInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
