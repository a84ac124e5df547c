/*
 * Shows a titled dialog with one plain row per string, its layout and views looked up by resource
 * name at run time through Companion.id. A tapped row first dismisses the dialog, then hands its
 * position to the listener.
 */
package _sg.dialog;

import _sg.widget.SelectionListener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.tasks.ActionRunnable;

import java.util.List;

/**
 * A titled list; a tapped row is handed to the listener and the dialog closes. Shown scrolled to its
 * first row.
 */
public class ListDialog extends Dialog {
    public static final Companion Companion = new Companion();

    public final ListView listView;

    public ListDialog(Context context, String title, List<String> rows, final SelectionListener listener) {
        super(context);
        setContentView(Companion.id(context, "layout", "sg_dialog_list"));
        ((TextView) findViewById(Companion.id(context, "id", "sg_list_title"))).setText(title);
        listView = (ListView) findViewById(Companion.id(context, "id", "sg_list_view"));
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener runs, so the listener finds this dialog already
                // closing.
                dismiss();
                listener.onSelected(position);
            }
        });
        // Posted to the list's queue so it runs once the view is attached and its rows are laid
        // out.
        listView.post(new ActionRunnable(listView));
    }

    public static final class Companion {
        /** The helper's resources are found by name. */
        public int id(Context context, String type, String name) {
            // getIdentifier gives 0 for a name not found in the app's package, and the lookups
            // above then fail.
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }
    }
}
