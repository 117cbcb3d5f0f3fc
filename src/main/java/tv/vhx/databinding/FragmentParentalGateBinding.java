/*
 * Wraps the parental gate layout so callers can reach its views through typed, final fields
 * instead of calling findViewById. Both inflate overloads build the view tree and hand its root to
 * bind. bind looks up the eleven required views under that root in a fixed order, then passes them
 * all to the private constructor. No instance exists until every view has been found, so each
 * public field is non-null for the life of the object.
 */
package tv.vhx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.vhx.R;

public final class FragmentParentalGateBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts whatever root it is given to ConstraintLayout, so a layout
   * with any other root type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView option01Button;

  @NonNull
  public final AppCompatTextView option02Button;

  @NonNull
  public final AppCompatTextView option03Button;

  @NonNull
  public final AppCompatTextView option04Button;

  @NonNull
  public final ConstraintLayout questionsContainer;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView tryAgainTextView;

  @NonNull
  public final TextView tv01;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final ConstraintLayout wrongAnswerContainer;

  @NonNull
  public final TextView wrongAnswerTextView;

  /**
   * Private so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentParentalGateBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView option01Button, @NonNull AppCompatTextView option02Button,
      @NonNull AppCompatTextView option03Button, @NonNull AppCompatTextView option04Button,
      @NonNull ConstraintLayout questionsContainer, @NonNull TextView titleTextView,
      @NonNull TextView tryAgainTextView, @NonNull TextView tv01, @NonNull TextView tvQuestion,
      @NonNull ConstraintLayout wrongAnswerContainer, @NonNull TextView wrongAnswerTextView) {
    this.rootView = rootView;
    this.option01Button = option01Button;
    this.option02Button = option02Button;
    this.option03Button = option03Button;
    this.option04Button = option04Button;
    this.questionsContainer = questionsContainer;
    this.titleTextView = titleTextView;
    this.tryAgainTextView = tryAgainTextView;
    this.tv01 = tv01;
    this.tvQuestion = tvQuestion;
    this.wrongAnswerContainer = wrongAnswerContainer;
    this.wrongAnswerTextView = wrongAnswerTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentParentalGateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a parent and stays detached; the caller
    // must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParentalGateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the inflater build layout params suited to
    // that parent without adding the view; attaching, if wanted, happens separately just below.
    View root = inflater.inflate(R.layout.fragment_parental_gate, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentParentalGateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any missing view breaks out of this block, skipping the return, so the code after it runs
    // only on failure, with id still holding the view that was not found. The lookups run in field
    // order and stop at the first gap. If option_02_button and tv_question were both absent, only
    // option_02_button would be reported.
    missingId: {
      id = R.id.option_01_button;
      // findChildViewById is generic, so its result is cast to the declared type on assignment; a
      // view of another class under this id throws ClassCastException here rather than being
      // reported as missing.
      AppCompatTextView option01Button = ViewBindings.findChildViewById(rootView, id);
      if (option01Button == null) {
        break missingId;
      }

      id = R.id.option_02_button;
      AppCompatTextView option02Button = ViewBindings.findChildViewById(rootView, id);
      if (option02Button == null) {
        break missingId;
      }

      id = R.id.option_03_button;
      AppCompatTextView option03Button = ViewBindings.findChildViewById(rootView, id);
      if (option03Button == null) {
        break missingId;
      }

      id = R.id.option_04_button;
      AppCompatTextView option04Button = ViewBindings.findChildViewById(rootView, id);
      if (option04Button == null) {
        break missingId;
      }

      id = R.id.questions_container;
      ConstraintLayout questionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (questionsContainer == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.try_again_text_view;
      TextView tryAgainTextView = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainTextView == null) {
        break missingId;
      }

      id = R.id.tv01;
      TextView tv01 = ViewBindings.findChildViewById(rootView, id);
      if (tv01 == null) {
        break missingId;
      }

      id = R.id.tv_question;
      TextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      id = R.id.wrong_answer_container;
      ConstraintLayout wrongAnswerContainer = ViewBindings.findChildViewById(rootView, id);
      if (wrongAnswerContainer == null) {
        break missingId;
      }

      id = R.id.wrong_answer_text_view;
      TextView wrongAnswerTextView = ViewBindings.findChildViewById(rootView, id);
      if (wrongAnswerTextView == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root itself is not searched, only the
      // views below it.
      return new FragmentParentalGateBinding((ConstraintLayout) rootView, option01Button,
          option02Button, option03Button, option04Button, questionsContainer, titleTextView,
          tryAgainTextView, tv01, tvQuestion, wrongAnswerContainer, wrongAnswerTextView);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view, for example ending in id/tv_question.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
