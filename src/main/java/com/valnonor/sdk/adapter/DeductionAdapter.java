/*
 * Binds a caller-supplied list of DeductionInfo into rows inflated from valnonor_deduction_layout,
 * using a tagged ViewHolder so recycled rows skip the findViewById lookups. Each row shows the
 * game name and validity time behind fixed Chinese labels, the amount, condition and money title
 * as given, and marks the left background selected when the item's av field is "1".
 */
package com.valnonor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class DeductionAdapter extends BaseAdapter {
    /**
     * The empty initial list is replaced by the constructor's argument, which is held by
     * reference.
     */
    private List<DeductionInfo> mdatas = new ArrayList<>();
    private Context context;

    public DeductionAdapter(Context context, List<DeductionInfo> mdatas) {
        this.mdatas = mdatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DeductionInfo; callers read items from their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so layout params from the layout's root element are not
            // applied.
            convertView = inflater.inflate(MResource.getIdByName(context,"layout","valnonor_deduction_layout"), null);
            viewHolder = new ViewHolder();
            viewHolder.gameName = (TextView) convertView.findViewById(MResource.getIdByName(context,"id","deduction_gamename"));
            viewHolder.amount = (TextView) convertView.findViewById(MResource.getIdByName(context,"id","deduction_money"));
            viewHolder.condition = (TextView) convertView.findViewById(MResource.getIdByName(context,"id","deduction_conditions"));
            viewHolder.data = (TextView) convertView.findViewById(MResource.getIdByName(context,"id","deduction_time"));
            viewHolder.use = (TextView) convertView.findViewById(MResource.getIdByName(context,"id","deduction_use"));
            viewHolder.leftBg = (LinearLayout) convertView.findViewById(MResource.getIdByName(context,"id","valnonor_deduction_left"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.gameName.setText("游戏名称：" + mdatas.get(position).getGamename());
        viewHolder.amount.setText(mdatas.get(position).getCoupon_money());
        viewHolder.condition.setText(mdatas.get(position).getCondition());
        viewHolder.data.setText("有效期："+mdatas.get(position).getAv_time());
        // Only the exact string "1" selects the background; null or any other value clears it,
        // which also resets a recycled row.
        if ("1".equals(mdatas.get(position).getAv())) {
            viewHolder.leftBg.setSelected(true);
        } else {
            viewHolder.leftBg.setSelected(false);
        }
        viewHolder.use.setText(mdatas.get(position).getMoney_title());
        return convertView;
    }

    /**
     * Holds the row's looked-up views; one is created per inflated row and stored in its tag.
     */
    class ViewHolder {
        private TextView gameName;
        private TextView amount;
        private TextView condition;
        private TextView data;
        private TextView use;
        private LinearLayout leftBg;
    }
}
