/*
 * Shows the details of one gift record in a styled dialog. onCreate inflates the layout and fills
 * the icon, name, expiry line, excerpt and card text from the GiftResult.JarrayBean passed to the
 * constructor. It also makes the confirm text close the dialog. The record is read only inside
 * onCreate, so it must be non-null by the time the dialog is first shown.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

public class GiftDialog extends AlertDialog {

    private ImageView game_icon;
    private TextView sure;
    private TextView gift_name;
    private TextView time;
    private TextView gift_content;
    private TextView gift_said;

    private GiftResult.JarrayBean datas;

    public GiftDialog(Context context, GiftResult.JarrayBean data){
        // The theme is looked up by name at run time through MResource, not through a compiled
        // resource constant.
        super(context, MResource.getIdByName(context, "style", "style_dialog"));
        this.datas=data;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before the findViewById calls below, since they search this
        // layout.
        setContentView(MResource.getIdByName(getContext(), "layout", "gift_dialog"));
        game_icon=(ImageView)findViewById(MResource.getIdByName(getContext(),"id","game_icon"));
        // The third argument goes to Util.loadImage unchanged.
        Util.loadImage(datas.getCard_image(),game_icon,2);

        gift_name=(TextView)findViewById(MResource.getIdByName(getContext(),"id","gift_name"));
        gift_name.setText(datas.getName());

        time=(TextView)findViewById(MResource.getIdByName(getContext(),"id","time"));
        // The end time is shown after a fixed label, exactly as the record returns it.
        time.setText("有效期至:"+datas.getEnd_time());

        gift_content=(TextView)findViewById(MResource.getIdByName(getContext(),"id","gift_content"));
        gift_content.setText(datas.getExcerpt());

        gift_said=(TextView)findViewById(MResource.getIdByName(getContext(),"id","gift_said"));
        gift_said.setText(datas.getCard_context());

        sure = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "sure"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss( );
            }
        });
    }
}
