// Stand-in for the androidx.databinding runtime (no registry serves it): sets an activity's layout
// and returns its binding, through the app's DataBinderMapperImpl.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Binds only the first content child; the library binds every child the layout added.
        View root = content.getChildAt(0);
        try {
            DataBinderMapper mapper = (DataBinderMapper) Class
                    .forName(activity.getPackageName() + ".DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance();
            return (T) mapper.getDataBinder(null, root, layoutId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No DataBinderMapperImpl for " + activity.getPackageName(), e);
        }
    }
}
