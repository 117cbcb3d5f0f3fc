/*
 * Binds the views of the fragment_browse layout, whose root is a CoordinatorLayout, so callers can
 * use them without lookups. inflate creates the layout and hands its root to bind, or bind runs on
 * an existing view. bind resolves eleven child IDs and reuses the root itself as
 * browseRootContainer. It returns a binding only when nothing is missing and throws on the first
 * absent ID, naming its resource. Lookup order decides which ID a broken layout reports.
 */
package tv.vhx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import tv.vhx.R;

public final class FragmentBrowseBinding implements ViewBinding {
  /**
   * Same object as browseRootContainer, since bind passes the root for both.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Never looked up as a child: bind assigns the root view itself here.
   */
  @NonNull
  public final CoordinatorLayout browseRootContainer;

  @NonNull
  public final Toolbar browseToolbar;

  @NonNull
  public final FrameLayout contentHubsContainer;

  @NonNull
  public final FrameLayout errorContainer;

  @NonNull
  public final TabLayout hubsTabLayout;

  @NonNull
  public final LinearLayout qaContainer;

  @NonNull
  public final TextView qaServer;

  @NonNull
  public final AppCompatImageView qaSettings;

  @NonNull
  public final FrameLayout tabLayoutContainer;

  @NonNull
  public final FrameLayout toolbarContainer;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Only bind calls this, after confirming each child view is non-null.
   */
  private FragmentBrowseBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout browseRootContainer,
      @NonNull Toolbar browseToolbar, @NonNull FrameLayout contentHubsContainer,
      @NonNull FrameLayout errorContainer, @NonNull TabLayout hubsTabLayout,
      @NonNull LinearLayout qaContainer, @NonNull TextView qaServer,
      @NonNull AppCompatImageView qaSettings, @NonNull FrameLayout tabLayoutContainer,
      @NonNull FrameLayout toolbarContainer, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.browseRootContainer = browseRootContainer;
    this.browseToolbar = browseToolbar;
    this.contentHubsContainer = contentHubsContainer;
    this.errorContainer = errorContainer;
    this.hubsTabLayout = hubsTabLayout;
    this.qaContainer = qaContainer;
    this.qaServer = qaServer;
    this.qaSettings = qaSettings;
    this.tabLayoutContainer = tabLayoutContainer;
    this.toolbarContainer = toolbarContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and the root gets no container LayoutParams.
   */
  @NonNull
  public static FragmentBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using false returns the inflated root instead of the parent, while a given parent still sets
    // the root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_browse, parent, false);
    // Attaching manually means a null parent with attachToParent true cannot work.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrowseBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so a break leaves the failing ID here for the message.
    int id;
    // A break from any check jumps past the return to the exception below.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // No lookup or null check is needed for this root alias. The cast runs after the
      // appBarLayout check, so a root of another type throws ClassCastException before any later
      // ID is tried.
      CoordinatorLayout browseRootContainer = (CoordinatorLayout) rootView;

      id = R.id.browse_toolbar;
      Toolbar browseToolbar = ViewBindings.findChildViewById(rootView, id);
      if (browseToolbar == null) {
        break missingId;
      }

      id = R.id.contentHubsContainer;
      FrameLayout contentHubsContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentHubsContainer == null) {
        break missingId;
      }

      id = R.id.errorContainer;
      FrameLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.hubsTabLayout;
      TabLayout hubsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (hubsTabLayout == null) {
        break missingId;
      }

      id = R.id.qa_container;
      LinearLayout qaContainer = ViewBindings.findChildViewById(rootView, id);
      if (qaContainer == null) {
        break missingId;
      }

      id = R.id.qa_server;
      TextView qaServer = ViewBindings.findChildViewById(rootView, id);
      if (qaServer == null) {
        break missingId;
      }

      id = R.id.qa_settings;
      AppCompatImageView qaSettings = ViewBindings.findChildViewById(rootView, id);
      if (qaSettings == null) {
        break missingId;
      }

      id = R.id.tab_layout_container;
      FrameLayout tabLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      FrameLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The second cast repeats the earlier one on the same root, so it cannot fail once the alias
      // above succeeded.
      return new FragmentBrowseBinding((CoordinatorLayout) rootView, appBarLayout,
          browseRootContainer, browseToolbar, contentHubsContainer, errorContainer, hubsTabLayout,
          qaContainer, qaServer, qaSettings, tabLayoutContainer, toolbarContainer, viewPager);
    }
    // Resolves the numeric ID to its resource name so the failure shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is a hard error instead of a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
