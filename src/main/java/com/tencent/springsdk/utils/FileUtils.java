/*
 * File helpers for a download-and-install flow: turning a URL into a file name, choosing and
 * creating a storage directory, joining paths, and handing a local APK to the system installer.
 * getFilePath combines getStorePath with getFileNameFromUrl. installApk uses runCommand to loosen
 * file permissions and getMIMEType to set the intent's data type.
 */
package com.tencent.springsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作工具类
 * 
 */
public class FileUtils {
    private static final int INTENT_REQUEST_CODE = 10086;

    private FileUtils() {

    }

    /**
     * 根据URL获取文件带后缀的名称
     * @param fileUrl
     * @return
     */
    public static String getFileNameFromUrl(String fileUrl){
        return decodeUrl2FileName(fileUrl);
    }

    public static String decodeUrl2FileName(String fileUrl){
        String fileName = "";
        if(fileUrl!=null){
            // Takes the text after the last '/' and, when a '?' follows that slash, stops before
            // it: "/dl/b.apk?v=2" gives "b.apk". With no slash, lastIndexOf gives -1, so the name
            // starts at index 0. A '?' at index 0 or before the last slash is kept as plain text,
            // and null gives "".
            int idx = fileUrl.indexOf("?");
            int lastSlash = fileUrl.lastIndexOf("/");
            if(idx > 0 && lastSlash+1 <= idx){
                fileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1,idx);
            }else{
                fileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1);
            }
        }
        return fileName;
    }

    public static String hashUrl2FileName(String fileUrl){
        String fileName = "";
        if(fileUrl!=null){
            // Builds the name from String.hashCode, so a negative hash keeps its minus sign, as in
            // "apk_-42.apk". Different URLs with equal hashes get the same name.
            fileName = "apk_"+fileUrl.hashCode()+".apk";
        }
        return fileName;
    }

    /**
     * 如果外部储存可用(一般指手机自带内置存储设备或SD卡)，那么获取外部储存(SD卡)路径，
     * 否则获取内部存储(内置存储设备)路径.
     * 获取的路径末尾都带"/"符号
     * 
     * @param path 想要获取的目录名称 例如：FileUtils.getStorePath("abc", context)
     * 
     * @return 例如手机自带一个内部存储器data、外置SD卡为mnt/sdcard，那么最终获取的路径是：
     *    mnt/sdcard/abc/，没有data/abc/ 
     */
    public static String getStorePath(String path, Context context){
        String state = Environment.getExternalStorageState();
        String basePath;
        // External storage is used only when it is mounted and its root is writable; otherwise the
        // app's private files directory becomes the base.
        if (Environment.MEDIA_MOUNTED.equals(state) &&
                Environment.getExternalStorageDirectory().canWrite()) {
            basePath = Environment.getExternalStorageDirectory().getPath();
        }else {
            basePath = context.getFilesDir().getAbsolutePath();
        }
        // A path with at most one leading slash is joined to the base with exactly one slash, then
        // a trailing slash is added: base "/sdcard" with "abc" or "/abc" gives "/sdcard/abc/". A
        // null path throws NullPointerException here.
        if(path.startsWith("/")){
            path = basePath + path;
        } else{
            path = basePath + "/" + path;
        }
        if (!path.endsWith("/")) {
            path += "/";
        }
        File storePath = new File(path);
        if (!storePath.exists()) {
            // The mkdirs result is not checked; the path is returned whether or not the directory
            // could be created.
            storePath.mkdirs();
        }
        return path;
    }

    /**
     * 安装程序
     * @param filePath 要安装文件的路径
     * @return 文件是否存在（存在时在后台线程中发起安装）
     */
    public static boolean installApk(String filePath,final Context act) {
        boolean openResult = true;
        final File f =new File(filePath);
        // Only this existence check runs on the caller's thread. When it passes, true is returned
        // at once, before any chmod has run or the installer has started.
        if(!f.exists()){
            openResult = false;
            return openResult;
        }
        Thread t = new Thread(){
            public void run(){
                String appPath = act.getFilesDir().getAbsolutePath();
                // A file under the app's private files directory gets chmod 644, and each parent
                // gets 711 while its path still contains that directory, so other processes can
                // read the file and pass through the folders. For example, with files directory
                // /data/data/p/files and file .../files/d/a.apk, the loop covers .../files/d and
                // .../files, then stops at /data/data/p.
                if(filePath.contains(appPath)){
                    try {
                        String cmd = "chmod 644 "+f.getAbsolutePath();
                        runCommand(cmd);
                        String parentPath=f.getParent();
                        File parentFile=new File(parentPath);
                        while(parentPath.contains(appPath)){
                            String cmd2 = "chmod 711 "+parentPath;
                            runCommand(cmd2);
                            parentPath=parentFile.getParent();
                            parentFile=new File(parentPath);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent();
                // Needed to start an activity from a Context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = getMIMEType(f);
                intent.setDataAndType(Uri.fromFile(f), type);
                act.startActivity(intent);
            }
        };
        t.start();
        return openResult;
    }

    private static void runCommand(String cmd) throws IOException {
        Process p = Runtime.getRuntime().exec(cmd);
        try {
            // Blocks until the command finishes. An interrupt ends the wait early, and the
            // interrupt flag is restored for the caller.
            p.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                p.getOutputStream().close();
                p.getInputStream().close();
                p.getErrorStream().close();
            } finally {
                // Placed in the inner finally so that the process is destroyed even if closing one
                // of its streams throws.
                p.destroy();
            }
        }
    }

    /** 
     * 根据文件后缀名获得对应的MIME类型。 
     */  
    public static String getMIMEType(File f) {  
        String type="";  
        String fName=f.getName();
        /* 获取扩展名 */
        String end=fName.substring(fName.lastIndexOf(".")  
                +1,fName.length()).toLowerCase();  

        if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||  
                end.equals("xmf")||end.equals("ogg")||end.equals("wav")){  
            type = "audio";
        }else if(end.equals("3gp")||end.equals("mp4")){  
            type = "video"; 
        }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||  
                end.equals("jpeg")||end.equals("bmp")){  
            type = "image";
        }else if(end.equals("apk")){  
            type = "application/vnd.android.package-archive";
        }else{
            type = "*";
        }
        //非 apk 类型追加通配子类型
        if(end.equals("apk")) {
        }else{
            // Every type except the APK one is only a top-level name, so the subtype wildcard is
            // appended here.
            type += "/*";  
        }
        return type;  
    }
    /**
     * 获取已经安装的包
     * @param context
     * @return
     */
    public static List<String> getinstalledPackage(Context context){
        List<String> list = new ArrayList<String>();
        // Only the package names are kept from the returned list.
        List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for(PackageInfo item : packageInfo){
            list.add(item.packageName);
        }
        return list;
    }

    public static String getFilePath(String url, Context context, String path) {
        String downloadPath = getStorePath(path, context);
        // getStorePath already ends with '/', so on Android the result has a doubled slash, as in
        // "/sdcard/abc//b.apk".
        return downloadPath + File.separator + getFileNameFromUrl(url);
    }

    /**
     * 拼接路径
     * @param basePath
     * @param filePath
     * @return
     */
    public static String joinPath(String basePath, String filePath) {
        int filePathLength = basePath.length();
        boolean basePathEndswithSlash = false;
        boolean filePathStartswithSlash = false;
        // A separator is inserted only when neither side supplies one: ("a","b") gives "a/b",
        // while ("a/","b") and ("a","/b") are simply concatenated. When the base ends with a
        // separator, the file path is not checked, so ("a/","/b") gives "a//b". An empty base with
        // "b" gives "/b".
        if(filePathLength > 0 && (basePath.charAt(filePathLength-1)==File.separatorChar)){
            basePathEndswithSlash = true;
        }
        if(!basePathEndswithSlash){
            if(filePath.length() > 0 && (filePath.charAt(0)==File.separatorChar)){
                filePathStartswithSlash = true;
            }
        }
        if(basePathEndswithSlash || filePathStartswithSlash){
            return basePath + filePath;
        }else{
            return basePath + File.separatorChar + filePath;
        }
    }

    /**
     * 重命名文件
     * @param filePath
     * @param cachePath
     */
    public static void rename(String filePath, String cachePath) {
        File file = new File(filePath);
        File result = new File(cachePath);
        // The boolean returned by renameTo is discarded, so the caller cannot tell whether the
        // rename succeeded.
        file.renameTo(result);
    }
   
}
