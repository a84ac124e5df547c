package com.valnonor.sdk.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.domain.FuLiResult;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the VIP welfare table, one per level (its name and what it gives), made once so
 * the welfare page can add and remove the same rows.
 */
public class VipItemView {
    /**
     * Built once in the constructor; getViews hands out this same list, so the welfare page adds
     * and removes the same row views.
     */
    private final List<View> views = new ArrayList<>();

    public VipItemView(Activity activity, List<FuLiResult.CBean.VipListBean> list) {
        for (FuLiResult.CBean.VipListBean vip : list) {
            // A null parent leaves each row unattached, so the welfare page can add it to its
            // table.
            View row = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "vip_item"), null);
            ((TextView) row.findViewById(MResource.getIdByName(activity, "id", "vip_level"))).setText(vip.getLevel());
            ((TextView) row.findViewById(MResource.getIdByName(activity, "id", "vip_content"))).setText(vip.getContent());
            views.add(row);
        }
    }

    public List<View> getViews() {
        return views;
    }
}
