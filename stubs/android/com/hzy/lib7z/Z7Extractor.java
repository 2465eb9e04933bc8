/*
 * Stand-in for Android-7z's Z7Extractor (com.hzy.lib7z): extracts a .7z archive, from a file or from
 * the app's assets, into a folder, handing the work to commons-compress's SevenZFile. The callback
 * gets the start, the number of files, each entry written (name and size), then success or the
 * error (code ERROR_CODE and the exception's message). It runs on the calling thread.
 */
package com.hzy.lib7z;

import android.content.res.AssetManager;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Z7Extractor {
    public static final int ERROR_CODE = 1;

    public static void extractFile(String archivePath, String outPath, IExtractCallback callback) {
        callback.onStart();
        try (SevenZFile archive = new SevenZFile(new File(archivePath))) {
            extract(archive, outPath, callback);
        } catch (Exception e) {
            callback.onError(ERROR_CODE, String.valueOf(e.getMessage()));
            return;
        }
        callback.onSucceed();
    }

    public static void extractAsset(AssetManager assets, String assetName, String outPath, IExtractCallback callback) {
        callback.onStart();
        try (InputStream in = assets.open(assetName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            try (SevenZFile archive = new SevenZFile(new SeekableInMemoryByteChannel(bytes.toByteArray()))) {
                extract(archive, outPath, callback);
            }
        } catch (Exception e) {
            callback.onError(ERROR_CODE, String.valueOf(e.getMessage()));
            return;
        }
        callback.onSucceed();
    }

    private static void extract(SevenZFile archive, String outPath, IExtractCallback callback) throws Exception {
        int files = 0;
        for (SevenZArchiveEntry entry : archive.getEntries()) {
            if (!entry.isDirectory()) files++;
        }
        callback.onGetFileNum(files);
        byte[] buf = new byte[8192];
        for (SevenZArchiveEntry entry; (entry = archive.getNextEntry()) != null; ) {
            File target = new File(outPath, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                for (int n; (n = archive.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            callback.onProgress(entry.getName(), entry.getSize());
        }
    }
}
