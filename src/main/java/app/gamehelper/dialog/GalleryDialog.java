/*
 * Lists a folder's files in a grid of thumbnails sorted by path. A tap's position is handed to a
 * MultiCallbackHolder built on this dialog; select(position) dismisses the dialog and hands that
 * file to the FilePicker callback with picked set to true.
 */
package app.gamehelper.dialog;

import _sg.dialog.ListDialog;
import _sg.picker.FilePicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.ui.tasks.MultiCallbackHolder;

import java.io.File;
import java.util.Arrays;

/**
 * Shows the pictures of a folder; the one tapped is handed to the picker callback and the dialog
 * closes.
 */
public class GalleryDialog extends Dialog {
    public final File[] files;
    private final FilePicker.Callback callback;

    public GalleryDialog(Context context, File folder, FilePicker.Callback callback) {
        super(context);
        this.callback = callback;
        File[] list = folder.listFiles();
        // listFiles gives null when the folder is missing or not a directory; the grid is then
        // just empty.
        files = list == null ? new File[0] : list;
        // Files compare by path text, so ScreenCapture's shot_<millis>.png names with equal digit
        // counts come oldest first: shot_1000.png before shot_2000.png.
        Arrays.sort(files);
        setContentView(ListDialog.Companion.id(context, "layout", "sg_dialog_gallery"));
        GridView grid = (GridView) findViewById(ListDialog.Companion.id(context, "id", "sg_gallery_grid"));
        grid.setAdapter(new Thumbnails());
        final MultiCallbackHolder selection = new MultiCallbackHolder(this);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selection.onSelected(position);
            }
        });
    }

    public void select(int position) {
        dismiss();
        // position must index files; picked true marks a chosen file, where FilePicker.save
        // reports false.
        callback.onFileResult(files[position], true);
    }

    private final class Thumbnails extends BaseAdapter {
        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Object getItem(int position) {
            return files[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView == null ? new ImageView(parent.getContext()) : (ImageView) convertView;
            // 96 dp in pixels: at density 2.0 each cell is 192 by 192.
            int size = (int) (96 * parent.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new GridView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each side: a 1080 by 1920 picture becomes 270 by 480, a
            // sixteenth of the pixels.
            options.inSampleSize = 4;
            view.setImageBitmap(BitmapFactory.decodeFile(files[position].getPath(), options));
            return view;
        }
    }
}
