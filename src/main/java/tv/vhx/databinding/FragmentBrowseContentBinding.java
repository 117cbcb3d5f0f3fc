/*
 * Binds the fragment_browse_content layout, a CoordinatorLayout holding two required views.
 * inflate builds the layout and passes its root to bind. bind looks up both IDs in order and
 * throws a NullPointerException naming the first one that is missing.
 */
package tv.vhx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.vhx.R;

public final class FragmentBrowseContentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView browseList;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * Private, so callers get instances only through bind's null-checked path.
   */
  private FragmentBrowseContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView browseList, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.browseList = browseList;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrowseContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrowseContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view as the layout root; a given parent only supplies its
    // LayoutParams.
    View root = inflater.inflate(R.layout.fragment_browse_content, parent, false);
    // Added manually, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrowseContentBinding bind(@NonNull View rootView) {
    // Holds the ID most recently searched, so the error path can name it.
    int id;
    // A missing view breaks to the exception. If browse_list is absent, refresh_layout is never
    // checked.
    missingId: {
      id = R.id.browse_list;
      RecyclerView browseList = ViewBindings.findChildViewById(rootView, id);
      if (browseList == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a CoordinatorLayout.
      return new FragmentBrowseContentBinding((CoordinatorLayout) rootView, browseList,
          refreshLayout);
    }
    // Turns the integer ID into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
