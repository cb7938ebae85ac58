/*
 * Maps the fragment_exit_dialog layout to typed fields: yes and no buttons, a text view and an
 * inner ConstraintLayout, under a RelativeLayout root. bind looks these up in that order and
 * constructs the binding only when every one is found. The first missing id is turned into its
 * resource name and thrown in a NullPointerException. The inflate methods differ only in whether a
 * parent supplies layout params and receives the new root.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentExitDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button buttonNo;

    @NonNull
    public final Button buttonYes;

    @NonNull
    public final TextView exitText;

    /**
     * A child container located by id, a separate view from rootView.
     */
    @NonNull
    public final ConstraintLayout frameLayout5;

    private FragmentExitDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonNo,
                                      @NonNull Button buttonYes, @NonNull TextView exitText,
                                      @NonNull ConstraintLayout frameLayout5) {
        this.rootView = rootView;
        this.buttonNo = buttonNo;
        this.buttonYes = buttonYes;
        this.exitText = exitText;
        this.frameLayout5 = frameLayout5;
    }

    /**
     * Returns RelativeLayout, narrowing the View type declared by ViewBinding, so callers get the
     * root's concrete type without a cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentExitDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attach, so no container is involved in creating the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentExitDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_exit_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentExitDialogBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this labeled block by break skips the return and falls through to the exception
        // below, with id holding the failed lookup.
        missingId: {
            id = R.id.button_no;
            Button buttonNo = ViewBindings.findChildViewById(rootView, id);
            if (buttonNo == null) {
                break missingId;
            }

            id = R.id.button_yes;
            Button buttonYes = ViewBindings.findChildViewById(rootView, id);
            if (buttonYes == null) {
                break missingId;
            }

            id = R.id.exit_text;
            TextView exitText = ViewBindings.findChildViewById(rootView, id);
            if (exitText == null) {
                break missingId;
            }

            id = R.id.frameLayout5;
            ConstraintLayout frameLayout5 = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout5 == null) {
                break missingId;
            }

            // The cast to RelativeLayout is done only after all four lookups succeed; a root of
            // another type throws ClassCastException here.
            return new FragmentExitDialogBinding((RelativeLayout) rootView, buttonNo, buttonYes,
                    exitText, frameLayout5);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
