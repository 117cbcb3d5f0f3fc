/*
 * Binds the fragment_content_hubs layout, a ConstraintLayout root with two required child views.
 * inflate builds the layout and passes the root to bind. bind checks each ID in turn and either
 * builds the binding or throws, naming the first missing ID.
 */
package tv.vhx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.vhx.R;

public final class FragmentContentHubsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout browseContainer;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Reachable only from bind, after both children are known to be non-null.
   */
  private FragmentContentHubsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout browseContainer, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.browseContainer = browseContainer;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentHubsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentHubsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflated root as the returned view, while a supplied parent still provides
    // its LayoutParams.
    View root = inflater.inflate(R.layout.fragment_content_hubs, parent, false);
    // attachToParent true depends on a non-null parent, because the root is added by hand.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentHubsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a failed one leaves its own ID here.
    int id;
    // Any null result breaks out here, skipping the constructor and reaching the throw.
    missingId: {
      id = R.id.browse_container;
      FrameLayout browseContainer = ViewBindings.findChildViewById(rootView, id);
      if (browseContainer == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new FragmentContentHubsBinding((ConstraintLayout) rootView, browseContainer,
          recyclerView);
    }
    // Builds a readable message from the resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
