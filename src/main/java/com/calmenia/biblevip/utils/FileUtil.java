/*
 * File-system helpers for creating directories, copying from files and from the AssetManager,
 * reading and writing text and bytes, and sizing or deleting folder trees. Methods take plain path
 * strings or File objects and build new java.io.File objects on each call, holding no state
 * between calls. Several catch and drop exceptions, so a failure often shows only as a false,
 * empty or zero result rather than a throw. Text written by writeTxtToFile, and through it by
 * saveLargeTxt, can be read back with readTxtFile.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.calmenia.biblevip.MyApp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * 本类主要完成对文件操作的一些常用方法
 */
public class FileUtil {

    public static  String createTmpDir(Context context) {
        String sampleDir = "baiduTTS";
        // Tries a sampleDir folder under MyApp.getRootPath() first; if that cannot be created it
        // falls back to the app's external files folder of the same name, and throws
        // RuntimeException if that also fails. When getExternalFilesDir returns null, the second
        // attempt repeats the first path.
        String baiduTTSDir = MyApp.getRootPath() + "/" + sampleDir;
        if (!makeDir(baiduTTSDir)) {
            if (context.getExternalFilesDir(sampleDir) != null) {
                baiduTTSDir = context.getExternalFilesDir(sampleDir).getAbsolutePath();
            }
            if (!FileUtil.makeDir(baiduTTSDir)) {
                throw new RuntimeException("create model resources dir failed :" + baiduTTSDir);
            }
        }
        return baiduTTSDir;
    }

    public static boolean fileCanRead(String file) {
        return new File(file).canRead();
    }

    public static boolean makeDir(String dir) {
        File file = new File(dir);
        // An existing path counts as success; otherwise mkdirs creates the folder and any missing
        // parents and reports whether it did.
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    // 复制单个文件
    public static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source is a silent no-op, and any exception is printed and swallowed, so
            // the caller cannot tell whether the copy happened. Bytes move in 1444-byte chunks,
            // with the running total printed after each read.
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }



    /**
     * 把assets目录的所有文件拷贝到 指定目录
     * @param pathDir assets目录的路径  参数为""则表示 拷贝assets目录下的所有文件
     * @throws IOException
     */
    public static void copyAssetsDir2Phone(AssetManager mAssetManager,String pathDir, String desPath) throws IOException {

        String[] fileNames = mAssetManager.list(pathDir);// 获取assets目录下的所有文件及目录名
        // list returns an empty array for a plain file or an empty folder, so nothing is created
        // or copied then. A listed name that lists names of its own is a subfolder and is copied
        // the same way into desPath; any other is copied as a single file with cover set to true,
        // so existing targets are overwritten.
        if (fileNames.length > 0) {// 如果是目录

            File file = new File(desPath + File.separator + pathDir);
            file.mkdirs();// 如果文件夹不存在，则递归创建

            for (String fileName : fileNames) {

                String assetPath = pathDir.isEmpty() ? fileName : pathDir + File.separator + fileName;// 根目录的名字前不加分隔符
                if (mAssetManager.list(assetPath).length > 0) {// 子目录
                    copyAssetsDir2Phone(mAssetManager, assetPath, desPath);
                    continue;
                }
                copyFromAssets(mAssetManager,assetPath, file.getPath()
                        + File.separator + fileName,true);
            }

        }

    }

    /**
     * 将指定资源文件拷贝到指定路径
     *
     * @param sourceSrc
     *            assets目录下的路径，如：aa.txt
     * @param desPath
     *            期望将资源文件拷贝到的路径，如：/mnt/sdcard/aa.txt
     * @param cover
     *            如果目标路径已经存在，是否覆盖
     * @throws IOException
     */
    public static void copyFromAssets(AssetManager mAssetManager,String sourceSrc, String desPath, boolean cover)
            throws IOException {

        File desPathFile = new File(desPath);
        // With cover false an existing destination is kept; with cover true it is always replaced.
        if (!cover && (!cover && desPathFile.exists())) {
            return;// 如果desPath原本就有，不覆盖
        }
        InputStream is = null;
        FileOutputStream fos = null;
        int byteCount = 0;
        try {
            is = mAssetManager.open(sourceSrc);


            fos = new FileOutputStream(desPath);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop through the >= 0 test; a
            // zero-length read writes nothing and the loop continues.
            while ((byteCount = is.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, byteCount);
            }
        } finally {

            // Nested finally blocks close the output first and still close the input even if
            // closing the output throws.
            if(fos != null){
                try {
                    fos.close();
                } finally {
                    if(is!=null){
                        is.close();
                    }
                }
            }
        }
    }
    /**
     * 将流保存到临时文件
     * @param context
     * @param bytes
     */
    public static File saveBytesToTempFile(Context context, byte[] bytes, String fileName) throws IOException {
        File cacheDir = context.getCacheDir();
        // The file goes in the app cache directory under the caller's name; FileOutputStream
        // truncates an existing file of that name, and try-with-resources closes the stream even
        // when write throws.
        File tempFile = new File(cacheDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(tempFile)) {
            fos.write(bytes); // 写入二进制数据
            fos.flush();
        }
        return tempFile;
    }


    /**
     * 将 URI 转为二进制数据
     * @param context
     * @param uri
     * @return
     * @throws IOException
     */
    public static byte[] readBytesFromUri(Context context, Uri uri) throws IOException {
        // Reads the whole stream into memory, so the returned array is as large as the content;
        // both streams are closed on exit.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, bytesRead);
            }
            return byteBuffer.toByteArray(); // 返回二进制数据
        }
    }

    /**
     * 保存大段的文字
     * @param data
     * @param saveName
     */
    public static void saveLargeTxt(String data,String saveName){
        // Passes cacheTextSave as the folder and saveName as the file name; writeTxtToFile joins
        // them by plain concatenation.
        writeTxtToFile(data,DownloadUtils.cacheTextSave,saveName);
    }

    /**
     * 将字符串写入到文本文件中
     */
    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        // Path and name are joined with no separator added, so filePath must already end with one
        // for fileName to land inside that folder.
        String strFilePath = filePath+fileName;
        String strContent = strcontent;
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes content through to storage synchronously; an earlier, longer text
            // is cut off first. The bytes use the platform default charset, and every exception is
            // dropped.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.setLength(0);
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
        }
    }
    // 生成文件

    public static File makeFilePath(String filePath, String fileName) {
        // makeRootDirectory uses mkdir, which creates only the last path level, so the parent of
        // filePath must already exist.
        makeRootDirectory(filePath);
        File file = null;
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    // 生成文件夹
    public static void makeRootDirectory(String filePath) {
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdir();
                }
            } catch (Exception e) {

            }
    }

    /**
     * 读取文本文件中的内容
     */
    public static String readTxtFile(File file) {
        String content = "";
        //判断文件是否存在
        if (file.isDirectory()) {

        } else {
            if (file.exists()) {
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(
                            instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    //分行读取
                    while ((line = buffreader.readLine()) != null) {
                        content += line + "\n";
                    }
                    instream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 获取文件大小
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            // For a plain file listFiles returns null; the resulting exception is caught and the
            // size so far, 0, is returned. Nested folders are added recursively.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
    /**
     * 判断文件是否存在
     */
    public static boolean fileExit(String filePath){
        File file = new File(filePath);
        return file.exists();
    }
    /**
     * 删除文件夹和文件夹里面的文件
     */
    public static void deleteFolder(File dirFile) {
        try{
            if (dirFile.exists()) {
                // Children are removed depth-first before the folder itself; a null listFiles
                // result is guarded, and any Throwable is swallowed, so a partial deletion gives
                // no signal.
                File[] file = dirFile.listFiles();
                if (file != null) {
                    for (File f : file) {
                        if (f.isDirectory()) {
                            deleteFolder(f);
                        } else {
                            f.delete();
                        }
                    }
                }
                dirFile.delete();
            }
        }catch (Throwable throwable){

        }

    }
}
