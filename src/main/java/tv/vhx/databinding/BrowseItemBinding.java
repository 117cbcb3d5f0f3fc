/*
 * Holds typed references to the views of the browse_item layout, so callers do not repeat view
 * lookups. inflate builds the layout and passes its root to bind, or bind can be called on a view
 * already inflated from that layout. bind looks up twelve child IDs in a fixed order and builds
 * the binding only when every one is found. The first missing ID stops the search with a
 * NullPointerException that names its resource. The root must be a ConstraintLayout, because bind
 * casts it.
 */
package tv.vhx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import tv.vhx.R;
import tv.vhx.ui.live.LiveBadgeView;
import tv.vhx.util.ui.CustomButton;

public final class BrowseItemBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, as the same view that bind received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar browseCellContinueProgress;

  @NonNull
  public final TextView browseCellDuration;

  @NonNull
  public final ConstraintLayout browseCellImage;

  @NonNull
  public final TextView browseCellSubtitle;

  @NonNull
  public final ImageView browseCellThumbnail;

  @NonNull
  public final ImageView browseCellThumbnailOverlay;

  @NonNull
  public final TextView browseCellTitle;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final CustomButton firstBadge;

  @NonNull
  public final LiveBadgeView liveBadgeView;

  @NonNull
  public final CustomButton secondBadge;

  @NonNull
  public final LinearLayout thumbBadgeContainer;

  /**
   * Private, so instances come only from bind, which has already checked every view for null.
   */
  private BrowseItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar browseCellContinueProgress, @NonNull TextView browseCellDuration,
      @NonNull ConstraintLayout browseCellImage, @NonNull TextView browseCellSubtitle,
      @NonNull ImageView browseCellThumbnail, @NonNull ImageView browseCellThumbnailOverlay,
      @NonNull TextView browseCellTitle, @NonNull MaterialCardView card,
      @NonNull CustomButton firstBadge, @NonNull LiveBadgeView liveBadgeView,
      @NonNull CustomButton secondBadge, @NonNull LinearLayout thumbBadgeContainer) {
    this.rootView = rootView;
    this.browseCellContinueProgress = browseCellContinueProgress;
    this.browseCellDuration = browseCellDuration;
    this.browseCellImage = browseCellImage;
    this.browseCellSubtitle = browseCellSubtitle;
    this.browseCellThumbnail = browseCellThumbnail;
    this.browseCellThumbnailOverlay = browseCellThumbnailOverlay;
    this.browseCellTitle = browseCellTitle;
    this.card = card;
    this.firstBadge = firstBadge;
    this.liveBadgeView = liveBadgeView;
    this.secondBadge = secondBadge;
    this.thumbBadgeContainer = thumbBadgeContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes get no LayoutParams from a container, and nothing
   * is attached.
   */
  @NonNull
  public static BrowseItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here, so the inflater returns the layout's own root rather
    // than the parent; a given parent still supplies LayoutParams for that root.
    View root = inflater.inflate(R.layout.browse_item, parent, false);
    // Attaching happens by hand after inflation, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseItemBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it still holds the ID that was not found.
    int id;
    // A failed lookup breaks out of this labeled block to the error path below; reaching the
    // return means every view was found.
    missingId: {
      id = R.id.browse_cell_continue_progress;
      // findChildViewById searches only the descendants of rootView, so the root matching an ID
      // does not count.
      ProgressBar browseCellContinueProgress = ViewBindings.findChildViewById(rootView, id);
      if (browseCellContinueProgress == null) {
        break missingId;
      }

      id = R.id.browse_cell_duration;
      TextView browseCellDuration = ViewBindings.findChildViewById(rootView, id);
      if (browseCellDuration == null) {
        break missingId;
      }

      id = R.id.browse_cell_image;
      ConstraintLayout browseCellImage = ViewBindings.findChildViewById(rootView, id);
      if (browseCellImage == null) {
        break missingId;
      }

      id = R.id.browse_cell_subtitle;
      TextView browseCellSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (browseCellSubtitle == null) {
        break missingId;
      }

      id = R.id.browse_cell_thumbnail;
      ImageView browseCellThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (browseCellThumbnail == null) {
        break missingId;
      }

      id = R.id.browse_cell_thumbnail_overlay;
      ImageView browseCellThumbnailOverlay = ViewBindings.findChildViewById(rootView, id);
      if (browseCellThumbnailOverlay == null) {
        break missingId;
      }

      id = R.id.browse_cell_title;
      TextView browseCellTitle = ViewBindings.findChildViewById(rootView, id);
      if (browseCellTitle == null) {
        break missingId;
      }

      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.first_badge;
      CustomButton firstBadge = ViewBindings.findChildViewById(rootView, id);
      if (firstBadge == null) {
        break missingId;
      }

      id = R.id.live_badge_view;
      LiveBadgeView liveBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (liveBadgeView == null) {
        break missingId;
      }

      id = R.id.second_badge;
      CustomButton secondBadge = ViewBindings.findChildViewById(rootView, id);
      if (secondBadge == null) {
        break missingId;
      }

      id = R.id.thumb_badge_container;
      LinearLayout thumbBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (thumbBadgeContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind gets a root that is not a ConstraintLayout,
      // even after every lookup has succeeded.
      return new BrowseItemBinding((ConstraintLayout) rootView, browseCellContinueProgress,
          browseCellDuration, browseCellImage, browseCellSubtitle, browseCellThumbnail,
          browseCellThumbnailOverlay, browseCellTitle, card, firstBadge, liveBadgeView,
          secondBadge, thumbBadgeContainer);
    }
    // Turns the integer ID into its resource name, so the message points to the exact entry in the
    // layout.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails at once instead of giving a partial binding, because every public field
    // is declared non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
