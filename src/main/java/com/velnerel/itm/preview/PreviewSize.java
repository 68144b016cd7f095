/*
 * Serializable width and height pair that applyPreviewSize passes unchanged to the camera's
 * preview settings.
 */
package com.velnerel.itm.preview;

import java.io.Serializable;

public class PreviewSize implements Serializable {
    public int width = 0;
    public int height = 0;



    public PreviewSize(int width, int height)
    {
        this.width = width;
        this.height = height;

    }
}
