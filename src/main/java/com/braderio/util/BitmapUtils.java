/*
 * Shrinks a bitmap's pixel dimensions until its quality-100 JPEG encoding is about 150 KB or less.
 * It measures that encoding, then scales both sides by the square root of the size ratio.
 */
package com.braderio.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * 按要求对图片进行大小的缩放：改变图片像素，图片大小在150K以内
     * @param bitmap 要缩放的图片
     * @return 要求的图片
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        // 对位图进行大小压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division truncates to whole kilobytes before the cast, so 150.9 KB counts as 150
        // and is left unscaled.
        double size = (double) (baos.toByteArray().length / 1024);
        if (size > 150) {
            // Dividing each side by sqrt(ratio) divides the pixel count by ratio: 600 KB gives
            // ratio 4, so 2000 x 1000 becomes 1000 x 500.
            double sizeNum = size / 150;
            double widthD = Math.sqrt(sizeNum);
            double heightD = Math.sqrt(sizeNum);
            double widthS = bitmap.getWidth() / widthD;
            double heightS = bitmap.getHeight() / heightD;
            bitmap = scaleBitmap(bitmap, widthS, heightS); // 图片按比例真正压缩
        }
        return bitmap;
    }

    /**
     * 将图片的像素缩放到目标宽高
     * @param origin 需操作的图片
     * @param scaleX 目标宽度
     * @param scaleY 目标高度
     * @return 目标图片
     */
    public static Bitmap scaleBitmap(Bitmap origin, double scaleX, double scaleY) {
        int width = origin.getWidth();
        int height = origin.getHeight();

        // Turns the target sizes into scale factors; filter true smooths the resampled pixels.
        float scaleWidth = (float) scaleX / width;
        float scaleHeight = (float) scaleY / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 按比例操作
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
