/*
 * Builds a panel of emoji buttons: the constructor inflates a layout holding a GridLayout and
 * fills it with one TextView per hexadecimal code point in a fixed list, six cells per row.
 * Tapping a cell passes its text, which is the converted emoji string, to the EmojiListener given
 * at construction. initview must run before initdata, because initdata adds children to the grid
 * that initview finds. Callers then place the result of getView in their own view hierarchy.
 */
package com.valnonor.sdk.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class EmojiView{

    /**
     * Root of the inflated layout. It contains gridlayout, and getView returns it.
     */
    private View view;

    private Activity activity;

    private GridLayout gridlayout;

    /**
     * May be null. In that case the cells are still shown but get no click handler.
     */
    private EmojiListener emojiListener;

    /**
     * Holds hex code-point strings while it is being filled. The loop then replaces each entry in
     * place with the character string that entry encodes.
     */
    private List<String> emojiData = new ArrayList<String>();

    public EmojiView(Activity activity,EmojiListener emojiListener){
        this.activity=activity;

        this.emojiListener=emojiListener;
        initview( );
        initdata( );
    }
    private  void initview(){
        view = activity.getLayoutInflater().inflate(
                MResource.getIdByName(activity, "layout", "emoji_layout"), null);

        gridlayout=(GridLayout)view.findViewById(MResource.getIdByName(activity, "id", "gridlayout"));

    }

    private void initdata(){

        emojiData.add("1f620");
        emojiData.add("1f629");
        emojiData.add("1f632");

        emojiData.add("1f61e");
        emojiData.add("1f635");
        emojiData.add("1f630");

        emojiData.add("1f612");
        emojiData.add("1f60d");
        emojiData.add("1f624");

        emojiData.add("1f61c");
        emojiData.add("1f61d");
        emojiData.add("1f60b");

        emojiData.add("1f618");
        emojiData.add("1f61a");
        emojiData.add("1f637");

        emojiData.add("1f633");
        emojiData.add("1f603");
        emojiData.add("1f605");

        emojiData.add("1f606");
        emojiData.add("1f601");
        emojiData.add("1f602");

        emojiData.add("1f60a");
        emojiData.add("1f604");
        emojiData.add("1f622");

        emojiData.add("1f62d");
        emojiData.add("1f628");
        emojiData.add("1f623");

        emojiData.add("1f621");
        emojiData.add("1f60c");
        emojiData.add("1f616");

        emojiData.add("1f614");
        emojiData.add("1f631");
        emojiData.add("1f62a");

        emojiData.add("1f60f");
        emojiData.add("1f613");
        emojiData.add("1f625");

        emojiData.add("1f62b");
        emojiData.add("1f609");

        // The 38 entries fill rows 0 to 6, and the last row holds only two cells.
        for (int i=0;i<emojiData.size();i++){
            String emojiString = emojiData.get(i);
            // Parses the entry as base 16 and turns that code point into chars. Every value here
            // is above 0xFFFF, so each result is a two-char surrogate pair.
            emojiData.set(i, new String(Character.toChars(Integer.parseInt(emojiString, 16))));

            TextView textView=new TextView(activity);
            textView.setText(emojiData.get(i));
            textView.setTextSize(18);

            textView.setGravity(Gravity.CENTER);

            textView.setId(View.generateViewId());

            // Adding the view first lets the grid assign its default GridLayout.LayoutParams,
            // which the next line casts and edits.
            gridlayout.addView(textView);
            //重新设置这些View的布局属性
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) textView.getLayoutParams();
            // The weighted GridLayout.spec overload used below needs API 21. On older devices the
            // cells keep the grid's default placement and margins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // For example, i = 13 gives column 13 % 6 = 1 and row 13 / 6 = 2.
                int column = i % 6;
                int row = i / 6;
                params.columnSpec = GridLayout.spec(column, 1f);
                params.rowSpec = GridLayout.spec(row, 1f);
                params.bottomMargin = 25;
                params.height = ActionBar.LayoutParams.WRAP_CONTENT;
                params.width = ActionBar.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(params);
            }
            if (emojiListener!=null){
                // Reads the label at click time, so the listener receives the converted emoji
                // rather than the hex code.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        emojiListener.selectEmoji(textView.getText().toString());
                    }
                });
            }
        }

    }

    public View getView(){
        return view;
    }

    public interface EmojiListener{
        void selectEmoji(String emoji);
    }
}
