package com.symezo.android.utils.attachments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import timber.log.Timber;

public class BitmapUtil {

    /**
     * Pixel size of an image file.
     */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The image's size, read from its header without decoding it (0 x 0 when it is no image).
     */
    public static Size getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new Size(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * The image scaled so that its longer side is maxSide, keeping its proportions
     * (2000 x 1000 with 960 gives 960 x 480).
     */
    public static Bitmap getScaledBitmap(File file, int maxSide) {
        Bitmap source = decodeSampled(file, maxSide, false);
        int longest = Math.max(source.getWidth(), source.getHeight());
        if (longest == maxSide) {
            return source;
        }
        float scale = (float) maxSide / longest;
        Bitmap scaled = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    /**
     * The centre square of the image, size x size.
     */
    public static Bitmap getSquareBitmapImage(File file, int size) {
        Bitmap source = decodeSampled(file, size, true);
        Bitmap square = getSquareBitmapImage(source, size);
        if (square != source) {
            source.recycle();
        }
        return square;
    }

    /**
     * The centre square of the bitmap, scaled to size x size. The source is left as it is.
     */
    public static Bitmap getSquareBitmapImage(Bitmap source, int size) {
        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Matrix matrix = new Matrix();
        float scale = (float) size / side;
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(source, x, y, side, side, matrix, true);
    }

    /**
     * The centre circle of the bitmap (its diameter is the shorter side), transparent around it.
     */
    public static Bitmap getCircularBitmapImage(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = makeShaderPaint(source, -(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f, 1f);
        float radius = side / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /**
     * The bitmap with its corners rounded by radius, transparent outside them.
     */
    public static Bitmap getRoundedCornersBitmapImage(Bitmap source, float radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = makeShaderPaint(source, 0, 0, 1f);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * A logo: the bitmap scaled to fit in maxWidth x height (keeping its proportions), with its
     * corners rounded by radius and a border of borderWidth in borderColor along its edge.
     * A maxWidth of 0 or less sets no limit on the width.
     */
    public static Bitmap getLogoBitmapImage(Bitmap source, int maxWidth, int height, float radius, float borderWidth, int borderColor) {
        float scale = (float) height / source.getHeight();
        if (maxWidth > 0 && source.getWidth() * scale > maxWidth) {
            scale = (float) maxWidth / source.getWidth();
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int outHeight = Math.max(1, Math.round(source.getHeight() * scale));

        Bitmap output = Bitmap.createBitmap(width, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rect = new RectF(0, 0, width, outHeight);
        canvas.drawRoundRect(rect, radius, radius, makeShaderPaint(source, 0, 0, scale));

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // The stroke is centred on its path, so the path runs half a stroke inside the edge
            float inset = borderWidth / 2f;
            rect.inset(inset, inset);
            float borderRadius = Math.max(0f, radius - inset);
            canvas.drawRoundRect(rect, borderRadius, borderRadius, border);
        }
        return output;
    }

    /**
     * Turns the image file upright as its EXIF orientation (ExifInterface.ORIENTATION_ROTATE_*)
     * says, and writes it back as JPEG. Other orientations leave the file as it is.
     */
    public static void rotateImageIfNeeded(File file, int exifRotation) {
        int degrees = ExifUtil.convertExifRotationTypeToDegrees(exifRotation);
        if (degrees == 0) {
            return;
        }
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Timber.e(e, "rotateImageIfNeeded %s", file);
        } finally {
            if (rotated != source) {
                rotated.recycle();
            }
            source.recycle();
        }
    }

    /**
     * Decodes the file at the largest power-of-two reduction that keeps its longer side (or, for
     * a square crop, its shorter side) at least targetSide.
     */
    private static Bitmap decodeSampled(File file, int targetSide, boolean byShorterSide) {
        Size size = getBitmapSize(file);
        int side = byShorterSide ? Math.min(size.width, size.height) : Math.max(size.width, size.height);
        int sampleSize = 1;
        while (side / (sampleSize * 2) >= targetSide) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IllegalArgumentException("Not an image: " + file);
        }
        return bitmap;
    }

    private static Paint makeShaderPaint(Bitmap source, float dx, float dy, float scale) {
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        return paint;
    }
}
