/*
 * Binds the camera screen's layout. mapBindings sorts the root's views into eight slots: the
 * static table puts each listed view id in slots 1 to 7, and slot 0 is the root. The private
 * constructor then hands those slots to BindingBase in a fixed order. The class has no bound
 * variables, so a rebind only clears the dirty flags.
 */
package com.velnerel.itm.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velnerel.itm.R;

public class CameraLayoutBinding extends BindingBase {
  private static final ViewDataBinding.IncludedLayouts includes = null;
  /**
   * Each slot number here must match the bindings[] index read in the private constructor;
   * changing one without the other hands the wrong view to a field.
   */
  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.relative_camera_layout, 1);
    viewsWithIds.put(R.id.surfaceView, 2);
    viewsWithIds.put(R.id.button_shutter, 3);
    viewsWithIds.put(R.id.relative_perview_layout, 4);
    viewsWithIds.put(R.id.perview, 5);
    viewsWithIds.put(R.id.success, 6);
    viewsWithIds.put(R.id.cancel, 7);
  }
  /**
   * -1 has every bit set, so a new binding reports pending bindings until executeBindings first
   * runs.
   */
  private long dirtyFlags = -1L;

  public CameraLayoutBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
  }
  private CameraLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow BindingBase's constructor order, not slot order, so slot 3
    // (button_shutter) comes right after the root; reordering them passes views into the wrong
    // parameters.
    super(bindingComponent, root, 0
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.RelativeLayout) bindings[7]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.RelativeLayout) bindings[1]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.view.SurfaceView) bindings[2]
        );
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules a rebind as the last step of construction.
    setDirtyAndRebind();
  }

  public void setDirtyAndRebind() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // dirtyFlags is read and written only under the instance lock, here and in the other two
    // methods.
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
  return false;
  }
  @Override
  protected void executeBindings() {
    synchronized(this) {
        this.dirtyFlags = 0;
    }
  }
}
