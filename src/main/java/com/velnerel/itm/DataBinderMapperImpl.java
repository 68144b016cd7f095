/*
 * Returns a new CameraLayoutBinding over the given view when the layout id matches
 * camera_activity, passing the binding component through unchanged.
 */
package com.velnerel.itm;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velnerel.itm.binding.CameraLayoutBinding;

/**
 * Picks the binding class for a layout set through DataBindingUtil; camera_activity is the only
 * layout bound this way.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.camera_activity) {
            return new CameraLayoutBinding(bindingComponent, view);
        }
        // Any other layout id yields null, which tells the caller this mapper has no binding for
        // it.
        return null;
    }
}
