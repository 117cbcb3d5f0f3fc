/*
 * Gives typed access to the views of the collection_item_layout layout, with a RelativeLayout as
 * its root. inflate builds the layout and hands its root to bind, or callers can run bind directly
 * on an inflated view. bind checks twelve IDs one at a time. Only when all are present does it
 * build the binding, and the first gap makes it throw with that ID's resource name. Later IDs are
 * not examined after a failure.
 */
package tv.vhx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.vhx.R;
import tv.vhx.ui.live.LiveBadgeView;
import tv.vhx.util.ui.CustomButton;

public final class CollectionItemLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view given to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView collectionItemDuration;

  @NonNull
  public final ImageView collectionItemOptions;

  @NonNull
  public final ProgressBar collectionItemProgress;

  @NonNull
  public final RelativeLayout collectionItemThumbWrapper;

  @NonNull
  public final CustomButton firstBadge;

  @NonNull
  public final TextView itemDescription;

  @NonNull
  public final TextView itemSubtitle;

  @NonNull
  public final ImageView itemThumb;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final LiveBadgeView liveBadgeView;

  @NonNull
  public final CustomButton secondBadge;

  @NonNull
  public final LinearLayout thumbBadgeContainer;

  /**
   * Reached only from bind, so every argument has already passed a null check there.
   */
  private CollectionItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView collectionItemDuration, @NonNull ImageView collectionItemOptions,
      @NonNull ProgressBar collectionItemProgress,
      @NonNull RelativeLayout collectionItemThumbWrapper, @NonNull CustomButton firstBadge,
      @NonNull TextView itemDescription, @NonNull TextView itemSubtitle,
      @NonNull ImageView itemThumb, @NonNull TextView itemTitle,
      @NonNull LiveBadgeView liveBadgeView, @NonNull CustomButton secondBadge,
      @NonNull LinearLayout thumbBadgeContainer) {
    this.rootView = rootView;
    this.collectionItemDuration = collectionItemDuration;
    this.collectionItemOptions = collectionItemOptions;
    this.collectionItemProgress = collectionItemProgress;
    this.collectionItemThumbWrapper = collectionItemThumbWrapper;
    this.firstBadge = firstBadge;
    this.itemDescription = itemDescription;
    this.itemSubtitle = itemSubtitle;
    this.itemThumb = itemThumb;
    this.itemTitle = itemTitle;
    this.liveBadgeView = liveBadgeView;
    this.secondBadge = secondBadge;
    this.thumbBadgeContainer = thumbBadgeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, leaving the root without container LayoutParams.
   */
  @NonNull
  public static CollectionItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root itself, while a non-null parent still
    // shapes its LayoutParams.
    View root = inflater.inflate(R.layout.collection_item_layout, parent, false);
    // The root is added by hand, so attachToParent true is only valid with a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionItemLayoutBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the error path reports the ID that failed.
    int id;
    // Every null result breaks to the code after this block, skipping the constructor.
    missingId: {
      id = R.id.collection_item_duration;
      TextView collectionItemDuration = ViewBindings.findChildViewById(rootView, id);
      if (collectionItemDuration == null) {
        break missingId;
      }

      id = R.id.collection_item_options;
      ImageView collectionItemOptions = ViewBindings.findChildViewById(rootView, id);
      if (collectionItemOptions == null) {
        break missingId;
      }

      id = R.id.collection_item_progress;
      ProgressBar collectionItemProgress = ViewBindings.findChildViewById(rootView, id);
      if (collectionItemProgress == null) {
        break missingId;
      }

      id = R.id.collection_item_thumb_wrapper;
      RelativeLayout collectionItemThumbWrapper = ViewBindings.findChildViewById(rootView, id);
      if (collectionItemThumbWrapper == null) {
        break missingId;
      }

      // Example: if first_badge is absent but the four earlier IDs resolve, id still holds
      // first_badge at the break, the message names it, and item_description onward is never
      // looked up.
      id = R.id.first_badge;
      CustomButton firstBadge = ViewBindings.findChildViewById(rootView, id);
      if (firstBadge == null) {
        break missingId;
      }

      id = R.id.item_description;
      TextView itemDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription == null) {
        break missingId;
      }

      id = R.id.item_subtitle;
      TextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.item_thumb;
      ImageView itemThumb = ViewBindings.findChildViewById(rootView, id);
      if (itemThumb == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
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

      // The RelativeLayout cast throws ClassCastException for a root of another type, after all
      // the lookups have already run.
      return new CollectionItemLayoutBinding((RelativeLayout) rootView, collectionItemDuration,
          collectionItemOptions, collectionItemProgress, collectionItemThumbWrapper, firstBadge,
          itemDescription, itemSubtitle, itemThumb, itemTitle, liveBadgeView, secondBadge,
          thumbBadgeContainer);
    }
    // Converts the stored integer ID into its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing stops a binding with null fields from ever reaching callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
