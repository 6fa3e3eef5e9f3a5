/*
 * Stand-in for android-gif-drawable's GifDrawable, written from its one caller (FirstSyncActivity).
 * The library decodes GIFs in a native library built for Android devices, which can't load on this
 * host; this one shows the GIF's first frame through BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("Not an image: " + res.getResourceName(id));
        }
        return bitmap;
    }
}
