/*
 * Shows payment methods from PayWayResult.DataBean items in valnonor_item_pay rows and keeps a
 * single selection through each item's own selected flag. select moves that flag and redraws, and
 * getSelectItem reads back the chosen item.
 */
package com.valnonor.sdk.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.util.Util;

public class PayWayAdapter extends BaseListViewAdapter<PayWayResult.DataBean> {

    public PayWayAdapter() {
        super("valnonor_item_pay");
    }

    @Override
    protected void convert(BaseViewHolder helper, PayWayResult.DataBean item) {
        // The balance is shown in brackets only when it is non-empty; otherwise the field is
        // cleared.
        Util.loadImage(item.getIcon(),(ImageView) helper.getView("iv_icon"),0);
        helper.setText("tv_name",item.getName())
                .setText("tv_balance",
                        TextUtils.isEmpty(item.getYue())?"":"（余额："+item.getYue()+"）")
                .setSelected("iv",item.isSelected());
    }

    /**
     * Returns the first selected index, or 0 when none is selected, so with no selection the first
     * row counts as chosen.
     */
    public int getSelectPosition(){
        for (int i = 0;i < getData().size();i++){
            if (getData().get(i).isSelected()){
                return i;
            }
        }
        return 0;
    }

    /**
     * Clears the current selection before setting pos, so at most one item stays selected when
     * select is the only way flags change.
     */
    public void select(int pos){
        getData().get(getSelectPosition()).setSelected(false);
        getData().get(pos).setSelected(true);
        notifyDataSetChanged();
    }

    public PayWayResult.DataBean getSelectItem(){
        if (getData() != null){
            return getItem(getSelectPosition());
        }else {
            return null;
        }
    }
}
