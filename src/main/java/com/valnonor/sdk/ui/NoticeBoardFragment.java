/*
 * Shows a notice text in a dialog that back cannot dismiss; its close button only calls the
 * listener's doCancel, which decides what happens next.
 */
package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * The login notice (argument "content"); its close button hands on to the listener.
 */
public class NoticeBoardFragment extends DialogFragment {

    public interface ClickListenerInterface {
        void doCancel();
    }

    private ClickListenerInterface clickListenerInterface;

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), MResource.getIdByName(getActivity(), "style", "customDialog"));
        // The arguments must be set before the dialog is shown, with the text under "content";
        // with no arguments getArguments() returns null and this step fails.
        dialog.setContentView(MResource.getIdByName(getActivity(), "layout", "valnonor_notice_board"));
        ((TextView) dialog.findViewById(MResource.getIdByName(getActivity(), "id", "notice_content")))
                .setText(getArguments().getString("content"));
        dialog.findViewById(MResource.getIdByName(getActivity(), "id", "notice_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setClicklistener has to be called before the button is tapped; the
                        // dialog is not closed here.
                        clickListenerInterface.doCancel();
                    }
                });
        setCancelable(false);
        return dialog;
    }
}
