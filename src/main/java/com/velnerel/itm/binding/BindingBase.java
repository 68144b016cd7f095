/*
 * Holds final references to the camera screen's views, assigned once in the constructor, so
 * CameraActivity reads them as fields without looking each one up.
 */
package com.velnerel.itm.binding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The views of camera_activity that CameraActivity uses. CameraLayoutBinding finds them by id and
 * passes them here in the alphabetical order of their ids.
 */
public abstract class BindingBase extends ViewDataBinding {
    /**
     * rootLayout is typed as a RelativeLayout, while root reaches the superclass only as a plain
     * View.
     */
    public final RelativeLayout rootLayout;
    /** button_shutter */
    public final RelativeLayout captureButton;
    /** cancel: back to the camera for another shot */
    public final RelativeLayout retakeButton;
    /** perview */
    public final ImageView capturedImageView;
    /** relative_camera_layout */
    public final RelativeLayout cameraLayout;
    /** relative_perview_layout */
    public final RelativeLayout previewLayout;
    /** success: keeps the photo and returns to the caller */
    public final RelativeLayout backButton;
    public final SurfaceView surfaceView;

    /**
     * The parameters follow the alphabetical order of the ids, not the field names. For example,
     * button_shutter fills captureButton and success fills backButton. A new view's parameter has
     * to go where its id sorts.
     */
    protected BindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
                          RelativeLayout rootLayout, RelativeLayout buttonShutter, RelativeLayout cancel,
                          ImageView perview, RelativeLayout relativeCameraLayout,
                          RelativeLayout relativePerviewLayout, RelativeLayout success, SurfaceView surfaceView) {
        // super() must come first in a Java constructor, so the base binding is set up before any
        // view field is assigned.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.captureButton = buttonShutter;
        this.retakeButton = cancel;
        this.capturedImageView = perview;
        this.cameraLayout = relativeCameraLayout;
        this.previewLayout = relativePerviewLayout;
        this.backButton = success;
        this.surfaceView = surfaceView;
    }
}
