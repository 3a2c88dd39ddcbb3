/*
 * Encodes bitmaps to JPEG under a 200 KB cap and writes them to a given path, builds timestamped
 * .jpg paths either on shared external storage or in the app's external files folder, and draws a
 * logo and five labelled text lines onto a bitmap in place. The path helpers create their folders
 * as a side effect, so a caller can open a stream on the returned path straight away. saveImage
 * creates no folders itself and relies on the parent already existing.
 */
package com.hc.realtimevedio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtil {
    /**
     * Second-resolution name pattern, also used by MyPlugin for gallery file names, so changing it
     * changes both.
     */
    static final String TIME_FORMAT = "yyyyMMdd_HHmmss";

    /**
     * Encodes at quality 100 first and only re-encodes while the result is over the cap. An
     * IOException is printed and not rethrown, so the method returns normally either way.
     */
    public static void saveImage(Context context, String path, Bitmap bmp) {
        File file = new File(path);

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int quality = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            // Prints the size of the quality-100 encoding to standard output.
            System.out.println(byteArrayOutputStream.toByteArray().length);
            // Lowers JPEG quality by 10 per pass until the encoding is at most 200 KB (204800
            // bytes), trying 90, 80 and so on down to 0. The buffer is reset each pass, so only the
            // last encoding is kept.
            while (byteArrayOutputStream.toByteArray().length > 200 * 1024 && quality > 0) {
                // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
                byteArrayOutputStream.reset();
                // 重置baos即清空baos
                quality -= 10;
                // 每次都减少10
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                // 将压缩后的图片保存到baos中
                System.out.println(byteArrayOutputStream.toByteArray().length);
            }

            // The buffered bytes are written in one call, and try-with-resources closes the file
            // even if writeTo throws. If quality 0 is still over 200 KB, that last encoding is
            // written anyway.
            try (OutputStream stream = new FileOutputStream(path)) {
                byteArrayOutputStream.writeTo(stream);
            }
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Root folder on shared external storage, with no trailing separator. This overload does not
     * create it.
     */
    public static String getPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dorreren";
    }

    /**
     * Creates the taskid folder under the "dorreren" root if absent. With includefile it returns a
     * timestamped .jpg path; otherwise it returns the folder with a trailing separator. Two calls
     * in the same second give the same name.
     */
    public static String getPath(String taskid, boolean includefile) {
        String state = getPath() + File.separator + taskid;
        File dir = new File(state);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (includefile) {
            String timeStamp = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date()) + ".jpg";
            return dir + File.separator + timeStamp;
        } else {
            return dir + File.separator;
        }
    }

    /**
     * Returns a timestamped .jpg path inside the app-specific external files folder (the empty
     * type selects its root) and creates that folder first when absent. Calls in the same second
     * return the same name.
     */
    public static String getPath(Context context) {
        File pictureFileDir = context.getExternalFilesDir("");
        // 目标文件夹
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }


        String filename = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date()) + ".jpg";
        return pictureFileDir + File.separator + filename;
    }


    /**
     * 添加水印文字
     */
    public static void addText(Bitmap src, Bitmap logo, String taskno, String operator, String time, String customer, String customerAddress, String plateno) {
        // 获取宽高
        Canvas canvas = new Canvas(src);
        canvas.drawColor(Color.TRANSPARENT);
        // 创建画笔，设置大小颜色
        Paint paint = new Paint();
        Typeface bold = Typeface.create("宋体", Typeface.BOLD);
        paint.setColor(Color.WHITE);
        paint.setTypeface(bold);
        // 绘制bitmap类型图片
        float width = src.getWidth();
        int hight = src.getHeight();
        // One unit is 1% of the shorter side. For example, a 4000x3000 image gives a unit of 30,
        // labels drawn at 90 px, a 360x150 logo, the text column at x 600, the first baseline 600
        // px above the bottom, and baselines 120 px apart.
        float textSize = Math.min(hight, width) / 100f;
        // Truncates the unit to whole pixels for all offsets below. For example, 30.75 becomes 30,
        // while the base text size keeps the fraction.
        int sp = (int) textSize;
        paint.setTextSize(textSize);
        canvas.drawBitmap(src, 0, 0, paint);

        int x = 20 * sp;
        float y = hight - x;
        Bitmap newb = Bitmap.createScaledBitmap(logo, 12 * sp, 5 * sp, true);
        // The logo's left edge is 5 units from the image edge, and its 12-unit width ends 3 units
        // before the text column. Its top is aligned with the first baseline.
        canvas.drawBitmap(newb, x - 15 * sp, y,paint);


        // Labels are 3 units tall and sit on baselines 4 units apart, which leaves roughly one
        // unit between lines.
        paint.setTextSize(3 * textSize);

        // The first baseline is 20 units above the bottom, the same as the left margin, so the
        // fifth line lands 4 units above the bottom edge.
        canvas.drawText("时间 " + time, x, y, paint);
        canvas.drawText("定损员 " + operator, x, y + 4 * sp, paint);
        canvas.drawText("标的 " + plateno, x, y + 8 * sp, paint);
        canvas.drawText("名称 " + customer, x, y + 12 * sp, paint);
        canvas.drawText("地点 " + customerAddress, x, y + 16 * sp, paint);
        canvas.save();
        canvas.restore();
    }

}
