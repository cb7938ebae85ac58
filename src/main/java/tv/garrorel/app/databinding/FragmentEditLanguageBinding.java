/*
 * Inflates or wraps the edit-language layout and exposes a button, two LinearLayout containers, an
 * image and four AppCompatTextView titles as typed fields, plus the root. Both inflate overloads
 * end in bind, which reuses the root as frameLayout9 and looks up the other eight children by id
 * in a fixed order. bind returns a binding only when every child is found; otherwise it throws
 * NullPointerException naming the first id missing. With the constructor private, bind is the only
 * source of instances.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentEditLanguageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button2;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout container2;

  /**
   * Always identical to the view returned by getRoot, since bind assigns the root here.
   */
  @NonNull
  public final ConstraintLayout frameLayout9;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final AppCompatTextView textTitle;

  @NonNull
  public final AppCompatTextView textTitle2;

  @NonNull
  public final AppCompatTextView textTitle21;

  @NonNull
  public final AppCompatTextView textTitle22;

  /**
   * Receives views already checked for null by bind and stores them unchanged.
   */
  private FragmentEditLanguageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button button2, @NonNull LinearLayout container, @NonNull LinearLayout container2,
      @NonNull ConstraintLayout frameLayout9, @NonNull ImageView imageView2,
      @NonNull AppCompatTextView textTitle, @NonNull AppCompatTextView textTitle2,
      @NonNull AppCompatTextView textTitle21, @NonNull AppCompatTextView textTitle22) {
    this.rootView = rootView;
    this.button2 = button2;
    this.container = container;
    this.container2 = container2;
    this.frameLayout9 = frameLayout9;
    this.imageView2 = imageView2;
    this.textTitle = textTitle;
    this.textTitle2 = textTitle2;
    this.textTitle21 = textTitle21;
    this.textTitle22 = textTitle22;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true the view is added afterwards, and a
    // null parent then throws at addView.
    View root = inflater.inflate(R.layout.fragment_edit_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditLanguageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any lookup returning null jumps to the throw after this block, so no binding is built with a
    // missing view.
    missingId: {
      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.container2;
      LinearLayout container2 = ViewBindings.findChildViewById(rootView, id);
      if (container2 == null) {
        break missingId;
      }

      // Cast rather than looked up; a non-ConstraintLayout root throws ClassCastException here,
      // after the button and both containers were already found.
      ConstraintLayout frameLayout9 = (ConstraintLayout) rootView;

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_title2;
      AppCompatTextView textTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (textTitle2 == null) {
        break missingId;
      }

      id = R.id.text_title21;
      AppCompatTextView textTitle21 = ViewBindings.findChildViewById(rootView, id);
      if (textTitle21 == null) {
        break missingId;
      }

      // Final check: e.g. if text_title through text_title21 resolve but text_title22 does not, id
      // holds text_title22 and that name appears in the exception.
      id = R.id.text_title22;
      AppCompatTextView textTitle22 = ViewBindings.findChildViewById(rootView, id);
      if (textTitle22 == null) {
        break missingId;
      }

      // The root is cast once more for the private field, giving the same object as frameLayout9.
      return new FragmentEditLanguageBinding((ConstraintLayout) rootView, button2, container,
          container2, frameLayout9, imageView2, textTitle, textTitle2, textTitle21, textTitle22);
    }
    // Resolves the id saved before the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
