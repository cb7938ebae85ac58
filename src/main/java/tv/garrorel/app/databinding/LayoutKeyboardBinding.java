/*
 * Connects the layout_keyboard layout to code: a GridLayout root with five keys bound by id,
 * namely backspace, shift and space as ImageButtons and clear-all and the first key as Buttons.
 * inflate creates the grid and hands it to bind. bind resolves the keys in order and throws
 * NullPointerException naming the first id it cannot find, so a returned binding holds all five
 * keys.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class LayoutKeyboardBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final ImageButton btnBackspace;

  @NonNull
  public final Button btnClearAll;

  @NonNull
  public final Button btnKeyboardFirst;

  @NonNull
  public final ImageButton btnShift;

  @NonNull
  public final ImageButton btnSpace;

  /**
   * The constructor is private, so instances come only from bind, after every key has been found.
   */
  private LayoutKeyboardBinding(@NonNull GridLayout rootView, @NonNull ImageButton btnBackspace,
      @NonNull Button btnClearAll, @NonNull Button btnKeyboardFirst, @NonNull ImageButton btnShift,
      @NonNull ImageButton btnSpace) {
    this.rootView = rootView;
    this.btnBackspace = btnBackspace;
    this.btnClearAll = btnClearAll;
    this.btnKeyboardFirst = btnKeyboardFirst;
    this.btnShift = btnShift;
    this.btnSpace = btnSpace;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent for layout params but not for attaching; the explicit addView
    // below is the only place the grid joins its parent.
    View root = inflater.inflate(R.layout.layout_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutKeyboardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it for the error.
    int id;
    missingId: {
      // Before each lookup, id is set so that a failed lookup leaves it naming that key; a missing
      // btn_shift, for example, is reported after backspace, clear-all and the first key were
      // found.
      id = R.id.btn_backspace;
      ImageButton btnBackspace = ViewBindings.findChildViewById(rootView, id);
      if (btnBackspace == null) {
        break missingId;
      }

      id = R.id.btn_clear_all;
      // btnClearAll and btnKeyboardFirst are Buttons, while the other keys are ImageButtons; the
      // view under each id must match its variable's type, or the assignment fails at runtime.
      Button btnClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.btn_keyboard_first;
      Button btnKeyboardFirst = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyboardFirst == null) {
        break missingId;
      }

      id = R.id.btn_shift;
      ImageButton btnShift = ViewBindings.findChildViewById(rootView, id);
      if (btnShift == null) {
        break missingId;
      }

      id = R.id.btn_space;
      ImageButton btnSpace = ViewBindings.findChildViewById(rootView, id);
      if (btnSpace == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the root must be a GridLayout for this cast
      // to pass.
      return new LayoutKeyboardBinding((GridLayout) rootView, btnBackspace, btnClearAll,
          btnKeyboardFirst, btnShift, btnSpace);
    }
    // Runs only after a break, turning the id of the first missing key into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
