package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rotates an icon by a fixed angle in degrees (0 leaves it upright), e.g. the wind arrow turned
 * to the wind direction or the expand arrow turned 180.
 */
public class IconTransformation extends BitmapTransformation {

    private static final String ID = "unnamed.IconTransformation";
    private final float angle;

    /** The context is not needed by Glide 4; it stays for the callers. */
    public IconTransformation(Context context, float angle) {
        this.angle = angle;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putFloat(angle).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IconTransformation && ((IconTransformation) o).angle == angle;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(angle));
    }
}
