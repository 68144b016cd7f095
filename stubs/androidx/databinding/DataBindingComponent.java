// Stand-in for the androidx.databinding runtime (no registry serves it): the binding-adapter
// component handed to bindings.
package androidx.databinding;

public interface DataBindingComponent {
}
