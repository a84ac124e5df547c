package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.domain.CommentResult;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

/**
 * A comment opened from the comment list (extras "id" and "data", the row): who wrote it, when,
 * what, and its likes, under a title with a way back.
 */
public class CommentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // show() must run first, because it sets the layout the findViewById calls below search.
        WalletActivity.show(this, "valnonor_comment_detail", "点评详情");
        // The "data" extra must hold a ListsBean; without it data is null and the next line
        // throws.
        CommentResult.CBean.ListsBean data = (CommentResult.CBean.ListsBean) getIntent().getSerializableExtra("data");
        Util.loadImage(data.getAvatar(), (ImageView) findViewById(MResource.getIdByName(this, "id", "avatar")), 1);
        ((TextView) findViewById(MResource.getIdByName(this, "id", "user_name"))).setText(data.getFull_name());
        ((TextView) findViewById(MResource.getIdByName(this, "id", "time"))).setText(data.getCreatetime());
        ((TextView) findViewById(MResource.getIdByName(this, "id", "comment_content"))).setText(data.getContent());
        ((TextView) findViewById(MResource.getIdByName(this, "id", "comment_good_number"))).setText("赞 " + data.getGood());
    }
}
