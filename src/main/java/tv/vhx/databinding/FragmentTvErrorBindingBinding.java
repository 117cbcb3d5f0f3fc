/*
 * Wraps a layout whose only bound view is its ConstraintLayout root, so bind just checks and casts
 * the view it receives. No child lookups are made, and getRoot returns that same view.
 */
package tv.vhx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import tv.vhx.R;

public final class FragmentTvErrorBindingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentTvErrorBindingBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to passing a null parent with no attachment, so the root is left detached.
   */
  @NonNull
  public static FragmentTvErrorBindingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTvErrorBindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tv_error_binding, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTvErrorBindingBinding bind(@NonNull View rootView) {
    // The explicit check fails fast with a named message even though the parameter is annotated
    // NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ConstraintLayout.
    return new FragmentTvErrorBindingBinding((ConstraintLayout) rootView);
  }
}
