/*
 * A one-line text editor dialog: the field starts with the given text, and Save dismisses the
 * panel, then posts saveCallback to the main thread, where it can read the edited text through
 * getText.
 */
package _sg.editor;

import _sg.dialog.ListDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.tasks.ActionRunnable;

import kotlin.jvm.functions.Function0;

/**
 * Edits one line of text; Save closes the panel and runs the save callback, which reads getText().
 */
public class EditorPanel extends Dialog {
    private final EditText editText;
    /** Set before the panel is shown. */
    public Function0 saveCallback;

    public EditorPanel(Context context, String title, String text) {
        super(context);
        setContentView(ListDialog.Companion.id(context, "layout", "sg_editor_panel"));
        ((TextView) findViewById(ListDialog.Companion.id(context, "id", "sg_editor_title"))).setText(title);
        editText = (EditText) findViewById(ListDialog.Companion.id(context, "id", "sg_editor_text"));
        editText.setText(text);
        findViewById(ListDialog.Companion.id(context, "id", "sg_editor_save")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // saveCallback is read when Save is tapped, so it may be set any time before then;
                // posting makes it run after this click handler returns.
                new Handler(Looper.getMainLooper()).post(new ActionRunnable(saveCallback));
            }
        });
    }

    public String getText() {
        // Still readable after dismiss, since the field keeps its text.
        return editText.getText().toString();
    }
}
