package com.tencent.jni;

public class BSPatch {
    
    static {
        try {
            System.loadLibrary("qqpatch");
        } catch (Exception e) {
            //don't care
        } catch (UnsatisfiedLinkError e) {
            //don't care
        }
    }
    
    /**
     * Returns the native result, or -1 when the native call throws an Exception or runs out of
     * memory, or when the native library could not be loaded.
     */
    public static int doPatch(String oldFile, String newFile, String diffFile) {
        try {
            return apkPatch(oldFile, newFile, diffFile);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        } catch (UnsatisfiedLinkError e) {
        }
        return -1;
    }

    private native static int apkPatch(String oldFile, String newFile,
            String diffFile);

}
