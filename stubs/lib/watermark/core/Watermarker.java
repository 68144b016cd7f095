// Stand-in for the lib.watermark library (no registry serves it): draws text overlays onto a copy
// of a bitmap.
package lib.watermark.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import lib.watermark.core.text.TextOverlay;

public class Watermarker {
    private final Bitmap output;

    private Watermarker(Bitmap source) {
        output = source.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Watermarker create(Context context, Bitmap source) {
        return new Watermarker(source);
    }

    public Watermarker loadText(TextOverlay overlay) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(overlay.textColor);
        paint.setAlpha(overlay.textAlpha);
        paint.setTextSize((float) overlay.textSize);
        if (overlay.shadowRadius > 0) {
            paint.setShadowLayer(overlay.shadowRadius, overlay.shadowDx, overlay.shadowDy, overlay.shadowColor);
        }
        float x = (float) (overlay.positionX * output.getWidth());
        float y = (float) (overlay.positionY * output.getHeight());
        Canvas canvas = new Canvas(output);
        canvas.rotate((float) overlay.rotation, x, y);
        canvas.drawText(overlay.text, x, y, paint);
        return this;
    }

    public Watermark getWatermark() {
        return new Watermark(output);
    }
}
