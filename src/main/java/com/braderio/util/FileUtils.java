package com.braderio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtils {

    // 缓冲区大小
    private static final int BUFFER_SIZE = 1024;

    /**
     * BASE64解密
     *
     * @param base64Str 使用BASE64加密后的字符串
     * @return 原始数据
     * @throws Exception if decode failure
     */
    public static byte[] decodeBase64(String base64Str) throws Exception {
        // getBytes uses the platform default charset. Bytes outside the alphabet are dropped by
        // decode.
        return Base64Utils.decode(base64Str.getBytes());
    }

    /**
     * BASE64加密
     *
     * @param content 字节数组
     * @return 加密后的字符串
     * @throws Exception exception
     */
    public static String encodeBase64String(byte[] content) throws Exception{
        return new String(Base64Utils.encode(content));
    }

    /**
     * 读取文件为Base64
     *
     * @param filePath 文件源路径
     * @return Base64
     */
    public static String readFileAsBase64(String filePath) throws Exception {
        // A missing file reads as an empty array, so this returns an empty string rather than
        // failing.
        return encodeBase64String(readFile(filePath));
    }

    /**
     * BASE64解码数据到文件
     *
     * @param targetPath 文件输出路径
     * @param base64Str  使用BASE64加密后的字符串
     */
    public static void decodeBase64ToFile(String targetPath, String base64Str) throws Exception{
        writeBytesToFile(decodeBase64(base64Str), targetPath);
    }

    /**
     * 读取目标路径对应文件的数据为字节
     *
     * @param targetPath 文件路径
     * @return 二进制字节数组
     */
    public static byte[] readFile(String targetPath) throws Exception {
        // Stays empty when the path does not exist, and no exception is raised in that case.
        byte[] buffer = new byte[0];
        File imgFile = new File(targetPath);
        if (imgFile.exists()) {
            try (FileInputStream fis = new FileInputStream(imgFile)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 2);
                byte[] b = new byte[BUFFER_SIZE];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                    bos.flush();
                }
                bos.close();
                buffer = bos.toByteArray();
            }
        }
        return buffer;
    }

    /**
     * 写入字节数组到目标文件中
     *
     * @param content    字节流
     * @param targetPath 文件写入路径
     */
    public static void writeBytesToFile(byte[] content, String targetPath) throws Exception {

        InputStream ins = new ByteArrayInputStream(content); //ByteArrayInputStream类在内存中模拟了一个文件

        File imgFile = new File(targetPath).getAbsoluteFile();

        // Missing parent directories are created first so the output stream can be opened.
        if (!imgFile.getParentFile().exists()) {
            imgFile.getParentFile().mkdirs();
        }

        // createNewFile leaves an existing file in place, but FileOutputStream then truncates it,
        // so old content is replaced.
        imgFile.createNewFile();
        OutputStream os = new FileOutputStream(imgFile);
        byte[] b = new byte[BUFFER_SIZE];
        int n;
        while ((n = ins.read(b)) != -1) {
            os.write(b, 0, n);
            os.flush();
        }
        os.close();
        ins.close();
    }

    /**
     * 清除缓存: deletes everything inside dir, which itself stays.
     *
     * @param dir 缓存目录
     */
    public void clearCache(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearCache(file);
            }
            file.delete();
        }
    }

    /**
     * 缓存大小: the size of everything under path, as "0.0KB" below one megabyte and "0.0MB" above.
     *
     * @param path 缓存目录
     */
    public String getCacheSize(String path) {
        double size = sizeOf(new File(path));
        if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", size / 1024);
        }
        return String.format(Locale.CHINA, "%.1fMB", size / (1024 * 1024));
    }

    private long sizeOf(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += sizeOf(child);
        }
        return size;
    }
}
