/*
 * Formats byte counts as short strings with units, parses such strings back into byte counts, and
 * reports total and free space for the internal data partition and for external storage. UNITS and
 * DIVIDERS are parallel arrays ordered from gigabytes down to bytes, and both byteToString2 and
 * strSizeToNumberSize walk them in that order, so the largest matching unit wins. The storage
 * methods multiply block size by block count from StatFs.
 */
package com.tencent.springsdk.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class Tools {
    public static final String TAG = "Tools";
    /**
     * Always prints two decimals and no leading zero below 1. format2 only receives quotients of
     * at least 1, since size is never smaller than its divider.
     */
    private static final DecimalFormat mDf2 = new DecimalFormat("##.00");
    private static final String[] UNITS = new String[]{"G", "M", "K", "B"};
    /**
     * Powers of 1024 matching UNITS by index: 2^30 for G, 2^20 for M, 2^10 for K and 1 for B.
     */
    private static final long[] DIVIDERS = new long[]{(long)1073741824, (long)1048576, (long)1024, 1L};

    /**
     * 把字节总数byte，转换成带有单位的字符串，保留2位小数,如:10.23G
     *@param size 如果小于1，则返回"0B"
     */
    public static String byteToString2(long size) {
        String ret = null;
        if (size >= 1L) {
            // Picks the first divider that is not larger than size. For example, 1536 skips G and
            // M and matches K, giving 1.5, formatted as "1.50K"; 500 falls through to B and gives
            // "500.00B".
            for(int i = 0; i < DIVIDERS.length; ++i) {
                long divider = DIVIDERS[i];
                if (size >= divider) {
                    ret = format2(size, divider, UNITS[i]);
                    break;
                }
            }
        }else {
            ret = "0B";
        }
        return ret;
    }

    private static String format2(long size, long divider, String unitName) {
        double result = divider > 1L ? (double)size / (double)divider : (double)size;
        return mDf2.format(result) + unitName;
    }

    public static boolean externalMemoryAvailable() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Read-only or removed media count as
        // unavailable, so both external size methods return 0.
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size and count are widened to long before they are multiplied, so sizes beyond 2
        // GB do not overflow int arithmetic.
        long blockSize = (long)stat.getBlockSize();
        long availableBlocks = (long)stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = (long)stat.getBlockSize();
        long totalBlocks = (long)stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long getAvailableExternalMemorySize() {
        long result;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = (long)stat.getBlockSize();
            long availableBlocks = (long)stat.getAvailableBlocks();
            result = availableBlocks * blockSize;
        } else {
            result = 0L;
        }

        return result;
    }

    public static long getTotalExternalMemorySize() {
        long result;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = (long)stat.getBlockSize();
            long totalBlocks = (long)stat.getBlockCount();
            result = totalBlocks * blockSize;
        } else {
            result = 0L;
        }

        return result;
    }
    /**
     * 将字符串形式的size转换为数字形式的size
     * 例如：2G
     * 则return 2 << 30L
     * @param size  可以是类似 2G这种格式，其中含有 B,K,M,G.如果以上都不含，则表示是纯数字
     * @return  如果是纯数字，则按原样输出
     *          如果是2G这种格式，则按 2*(1<<30)输出
     *          如果为null或者空字符，则返回0
     */
     public static long strSizeToNumberSize(String size) {
        long result;
        if(size == null){
            result = 0L;
        }else{
            // The input is uppercased and trimmed first, so " 2g " is read like "2G"; null or
            // blank input gives 0.
            size = size.toUpperCase();
            size = size.trim();
            if(size.length() <= 0){
             result = 0L;
            }else{
                String strNumber;
                long unit;
                // Units are tried in the order G, M, K, B, and the number is the text before the
                // first match: "2GB" finds G at index 1 and reads "2". A match at index 0 is
                // ignored, and a string with no unit letter is parsed whole as bytes.
                int index = size.indexOf(UNITS[0].charAt(0));
                if (index > 0) {
                        strNumber = size.substring(0, index);
                        unit = DIVIDERS[0];
                }else{
                    index = size.indexOf(UNITS[1].charAt(0));
                    if (index > 0) {
                        strNumber = size.substring(0, index);
                        unit = DIVIDERS[1];
                    }else {
                        index = size.indexOf(UNITS[2].charAt(0));
                        if (index > 0) {
                            strNumber = size.substring(0, index);
                            unit = DIVIDERS[2];
                        } else {
                            index = size.indexOf(UNITS[3].charAt(0));
                            if (index > 0) {
                                 strNumber = size.substring(0, index);
                                 unit = DIVIDERS[3];
                            } else {
                                 strNumber = size;
                                 unit = DIVIDERS[3];
                            }
                        }
                    }
                }
                Boolean isNotException = true;
                double doubleResult = 0.0;
                try {
                     // Parsing as a double lets fractions work: "1.5K" gives 1.5 × 1024 = 1536.
                     // longValue then truncates the product toward zero.
                     doubleResult = Double.parseDouble(strNumber);
                } catch (Exception e) {
                        isNotException = false;
                }
                if (isNotException.booleanValue()) {
                    result = Double.valueOf(doubleResult * unit).longValue();
                } else {
                     long longResult = 0L;
                     try {
                            // Tried only when double parsing failed. If this also fails, the
                            // result is 0, so "ABCM" gives 0.
                            longResult = Long.parseLong(strNumber);
                     } catch (Exception e) {
                            isNotException = false;
                     }
                        if(isNotException.booleanValue()){
                            result = longResult * unit;
                        } else {
                         result = 0L;
                        }
                  }
            }
        }
        return result;
    }
}
