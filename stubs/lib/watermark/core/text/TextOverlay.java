// Stand-in for the lib.watermark library (no registry serves it): a text stamp and where to draw it.
// Positions are fractions of the image's width and height.
package lib.watermark.core.text;

import android.graphics.Color;

public class TextOverlay {
    public final String text;
    public double positionX, positionY, rotation, textSize = 20;
    public int textColor = Color.BLACK, textAlpha = 255;
    public float shadowRadius, shadowDx, shadowDy;
    public int shadowColor;

    public TextOverlay(String text) {
        this.text = text;
    }

    public TextOverlay setPositionX(double x) {
        positionX = x;
        return this;
    }

    public TextOverlay setPositionY(double y) {
        positionY = y;
        return this;
    }

    public TextOverlay setTextColor(int color) {
        textColor = color;
        return this;
    }

    public TextOverlay setTextShadow(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        return this;
    }

    public TextOverlay setTextAlpha(int alpha) {
        textAlpha = alpha;
        return this;
    }

    public TextOverlay setRotation(double degrees) {
        rotation = degrees;
        return this;
    }

    public TextOverlay setTextSize(double size) {
        textSize = size;
        return this;
    }
}
