/*
 * Connects the layout_keyboard_number layout to code: a GridLayout root of which only the
 * backspace ImageButton is bound by id. inflate builds the grid and delegates to bind. bind throws
 * NullPointerException if btn_backspace is absent, so every returned instance holds that button.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class LayoutKeyboardNumberBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final ImageButton btnBackspace;

  private LayoutKeyboardNumberBinding(@NonNull GridLayout rootView,
      @NonNull ImageButton btnBackspace) {
    this.rootView = rootView;
    this.btnBackspace = btnBackspace;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKeyboardNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutKeyboardNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the view is attached at most once, by the explicit addView when
    // attachToParent is set.
    View root = inflater.inflate(R.layout.layout_keyboard_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutKeyboardNumberBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it for the error.
    int id;
    missingId: {
      // This is the only lookup, so on failure id still holds R.id.btn_backspace and the error
      // names it.
      id = R.id.btn_backspace;
      ImageButton btnBackspace = ViewBindings.findChildViewById(rootView, id);
      if (btnBackspace == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a GridLayout; any other root throws
      // ClassCastException here.
      return new LayoutKeyboardNumberBinding((GridLayout) rootView, btnBackspace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
