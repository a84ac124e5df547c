/*
 * Shows a non-cancelable alert with a message and two buttons. DialogBuilder fills a fresh
 * DialogHelper's private fields, show() commits it under a fixed tag, and onCreateDialog later
 * builds the AlertDialog from those fields, wrapping each button's action so a null one just
 * closes the dialog.
 */
package app.gamehelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import kotlin.jvm.functions.Function0;

/**
 * A message with two buttons, each running its action; built through Companion.createBuilder.
 */
@SuppressWarnings("deprecation")
public class DialogHelper extends DialogFragment {
    public static final DialogHelperCompanion Companion = new DialogHelperCompanion();

    /**
     * Held only on this instance, not in the fragment's arguments, so a copy the framework
     * recreates after a configuration change starts with them all null.
     */
    private String message;
    private String positiveButton;
    private String negativeButton;
    private Function0 positiveAction;
    private Function0 negativeAction;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(positiveButton, new Action(positiveAction))
                .setNegativeButton(negativeButton, new Action(negativeAction))
                .create();
    }

    private static final class Action implements DialogInterface.OnClickListener {
        private final Function0 action;

        Action(Function0 action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A button with no action still closes the dialog, as alert buttons dismiss on their
            // own.
            if (action != null) {
                action.invoke();
            }
        }
    }

    public static final class DialogHelperCompanion {
        public DialogBuilder createBuilder(FragmentManager fragmentManager) {
            return new DialogBuilder(fragmentManager);
        }
    }

    public static final class DialogBuilder {
        private final FragmentManager fragmentManager;
        private final DialogHelper dialog = new DialogHelper();

        public DialogBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public DialogBuilder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public DialogBuilder setPositiveButton(String text) {
            dialog.positiveButton = text;
            return this;
        }

        public DialogBuilder setNegativeButton(String text) {
            dialog.negativeButton = text;
            return this;
        }

        public DialogBuilder setPositiveAction(Function0 action) {
            dialog.positiveAction = action;
            return this;
        }

        public DialogBuilder setNegativeAction(Function0 action) {
            dialog.negativeAction = action;
            return this;
        }

        public DialogHelper show() {
            // Back and outside taps are ignored, so only one of the two buttons closes it.
            dialog.setCancelable(false);
            // show commits a fragment transaction, which throws IllegalStateException if the
            // activity has already saved its state.
            dialog.show(fragmentManager, "sg_dialog_helper");
            return dialog;
        }
    }
}
