/*
 * Wraps the offline video cell layout, whose root is a RelativeLayout, in typed fields. These
 * cover a thumbnail inside a MaterialCardView, a badge container with two CustomButton badges,
 * title and collection text, a progress bar, a state area with icon and text, and a cancel text.
 * inflate creates the tree and passes its root to bind. bind fetches the twelve required views in
 * order and hands them to the private constructor. A binding either has every field set or is
 * never created, because the first missing view aborts with an exception naming it.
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

import com.google.android.material.card.MaterialCardView;

import tv.vhx.R;
import tv.vhx.util.ui.CustomButton;

public final class OfflineVideoCellBinding implements ViewBinding {
  /**
   * Exposed through getRoot with RelativeLayout as its return type; bind's cast is what guarantees
   * that type, and a different root class throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomButton firstBadge;

  @NonNull
  public final TextView offlineVideoCancel;

  @NonNull
  public final TextView offlineVideoCollection;

  @NonNull
  public final ProgressBar offlineVideoProgress;

  @NonNull
  public final RelativeLayout offlineVideoState;

  @NonNull
  public final ImageView offlineVideoStateIcon;

  @NonNull
  public final TextView offlineVideoStateText;

  @NonNull
  public final ImageView offlineVideoThumb;

  @NonNull
  public final MaterialCardView offlineVideoThumbContainer;

  @NonNull
  public final TextView offlineVideoTitle;

  @NonNull
  public final CustomButton secondBadge;

  @NonNull
  public final LinearLayout thumbBadgeContainer;

  /**
   * Private so that only bind can create instances, and only after every view below has been
   * confirmed non-null.
   */
  private OfflineVideoCellBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomButton firstBadge, @NonNull TextView offlineVideoCancel,
      @NonNull TextView offlineVideoCollection, @NonNull ProgressBar offlineVideoProgress,
      @NonNull RelativeLayout offlineVideoState, @NonNull ImageView offlineVideoStateIcon,
      @NonNull TextView offlineVideoStateText, @NonNull ImageView offlineVideoThumb,
      @NonNull MaterialCardView offlineVideoThumbContainer, @NonNull TextView offlineVideoTitle,
      @NonNull CustomButton secondBadge, @NonNull LinearLayout thumbBadgeContainer) {
    this.rootView = rootView;
    this.firstBadge = firstBadge;
    this.offlineVideoCancel = offlineVideoCancel;
    this.offlineVideoCollection = offlineVideoCollection;
    this.offlineVideoProgress = offlineVideoProgress;
    this.offlineVideoState = offlineVideoState;
    this.offlineVideoStateIcon = offlineVideoStateIcon;
    this.offlineVideoStateText = offlineVideoStateText;
    this.offlineVideoThumb = offlineVideoThumb;
    this.offlineVideoThumbContainer = offlineVideoThumbContainer;
    this.offlineVideoTitle = offlineVideoTitle;
    this.secondBadge = secondBadge;
    this.thumbBadgeContainer = thumbBadgeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineVideoCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a null parent and no attachment; the returned root has no parent until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineVideoCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent while passing false builds layout params matched to that
    // parent without attaching the view. Attaching is done separately so bind always receives the
    // cell root itself.
    View root = inflater.inflate(R.layout.offline_video_cell, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or it throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineVideoCellBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each lookup sets id before searching, so a break from any step leaves id naming the view
    // that was absent. The checks stop at the first gap: with offline_video_progress and
    // second_badge both missing, only offline_video_progress is reported. The search covers views
    // below rootView, not rootView itself.
    missingId: {
      id = R.id.first_badge;
      // The generic lookup casts its result to the declared type, so a view of a different class
      // under this id throws ClassCastException instead of taking the missing-view path.
      CustomButton firstBadge = ViewBindings.findChildViewById(rootView, id);
      if (firstBadge == null) {
        break missingId;
      }

      id = R.id.offline_video_cancel;
      TextView offlineVideoCancel = ViewBindings.findChildViewById(rootView, id);
      if (offlineVideoCancel == null) {
        break missingId;
      }

      id = R.id.offline_video_collection;
      TextView offlineVideoCollection = ViewBindings.findChildViewById(rootView, id);
      if (offlineVideoCollection == null) {
        break missingId;
      }

      id = R.id.offline_video_progress;
      ProgressBar offlineVideoProgress = ViewBindings.findChildViewById(rootView, id);
      if (offlineVideoProgress == null) {
        break missingId;
      }

      id = R.id.offline_video_state;
      RelativeLayout offlineVideoState = ViewBindings.findChildViewById(rootView, id);
      if (offlineVideoState == null) {
        break missingId;
      }

      id = R.id.offline_video_state_icon;
      ImageView offlineVideoStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (offlineVideoStateIcon == null) {
        break missingId;
      }

      id = R.id.offline_video_state_text;
      TextView offlineVideoStateText = ViewBindings.findChildViewById(rootView, id);
      if (offlineVideoStateText == null) {
        break missingId;
      }

      id = R.id.offline_video_thumb;
      ImageView offlineVideoThumb = ViewBindings.findChildViewById(rootView, id);
      if (offlineVideoThumb == null) {
        break missingId;
      }

      id = R.id.offline_video_thumb_container;
      // Assigning to MaterialCardView means the view under this id must be that class or a
      // subclass, or the cast fails.
      MaterialCardView offlineVideoThumbContainer = ViewBindings.findChildViewById(rootView, id);
      if (offlineVideoThumbContainer == null) {
        break missingId;
      }

      id = R.id.offline_video_title;
      TextView offlineVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (offlineVideoTitle == null) {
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

      // Runs only when all twelve lookups returned views, so every constructor argument is
      // non-null.
      return new OfflineVideoCellBinding((RelativeLayout) rootView, firstBadge, offlineVideoCancel,
          offlineVideoCollection, offlineVideoProgress, offlineVideoState, offlineVideoStateIcon,
          offlineVideoStateText, offlineVideoThumb, offlineVideoThumbContainer, offlineVideoTitle,
          secondBadge, thumbBadgeContainer);
    }
    // Only reached through a break, so id is always the first view that could not be found. Its
    // name, in package:type/entry form, is appended to the message, for example ending in
    // id/thumb_badge_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
