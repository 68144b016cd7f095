// Stand-in for the androidx.databinding runtime (no registry serves it): maps a layout to its
// binding class. The app supplies <package>.DataBinderMapperImpl, as data binding's code generator would.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
