/*
 * Shows a page with a rebate text, a list of VIP rows and a box text, all filled from one
 * background fetch started when the view is created. When the fetch returns, the VIP rows are
 * added under the lin_top header, at most four at first, and the box text is checked for length.
 * The show_lin and fuli_show_lin rows each get this fragment as click listener only when their
 * content is longer than the collapsed size. onClick then toggles each section through the isOpen
 * and fuliisOpen flags, which must match what is on screen.
 */
package com.valnonor.sdk.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.FuLiResult;
import com.valnonor.sdk.ui.UserCencerActivity;
import com.valnonor.sdk.ui.VipItemView;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

public class FuLiFragment extends Fragment implements View.OnClickListener {
    private View containerView;

    private LinearLayout lin_vip;

    private ImageView status_image;
    private TextView all_text;
    private LinearLayout show_lin;

    private VipItemView vipItemView;

    private TextView fanli_content;
    private LinearLayout fuli_show_lin;
    private TextView fuli_all_text;
    private ImageView fuli_status_image;
    private TextView fuli_content;

    /**
     * Row height copied from the lin_top header in init and reused for every VIP row, including
     * those added when the list is expanded.
     */
    private int height = 0;
    /**
     * True while the VIP rows past the fourth are attached to lin_vip; onClick's collapse branch
     * relies on this to know they are there to remove.
     */
    private boolean isOpen = false;
    /**
     * True while the box text is allowed up to 100 lines instead of 3.
     */
    private boolean fuliisOpen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        containerView = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_fu_li"), container, false);
        status_image = (ImageView) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "status_image"));
        all_text = (TextView) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "all_text"));
        show_lin = (LinearLayout) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "show_lin"));
        lin_vip = (LinearLayout) containerView.findViewById(MResource.getIdByName(getContext(), "id", "lin_vip"));

        fanli_content = (TextView) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "fanli_content"));
        fuli_show_lin = (LinearLayout) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "fuli_show_lin"));
        fuli_all_text = (TextView) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "fuli_all_text"));
        fuli_status_image = (ImageView) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "fuli_status_image"));
        fuli_content = (TextView) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "fuli_content"));
        // The jump row hands navigation to UserCencerActivity's static moveView.
        containerView.findViewById(MResource.getIdByName(getActivity(), "id", "fuli_jump")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCencerActivity.moveView(4);
            }
        });
        // Each new view starts its own fetch, so a view recreated for this fragment reloads
        // everything.
        getdata();
        return containerView;
    }

    /**
     * Attaches up to the first four VIP rows and sizes them like the header; vipItemView must
     * already be set, which onPostExecute does just before calling this.
     */
    private void init(FuLiResult data) {
        if (getActivity() == null) {
            return;
        }
        View view = lin_vip.findViewById(MResource.getIdByName(getActivity(), "id", "lin_top"));
        height = view.getHeight();
        for (int i = 0; i < vipItemView.getViews().size(); i++) {
            if (i < 4) {
                // Index i + 1 keeps lin_top at child 0 and puts the rows in list order after it,
                // e.g. the fourth row (i = 3) goes to child 4.
                lin_vip.addView(vipItemView.getViews().get(i), i + 1);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vipItemView.getViews().get(i).getLayoutParams();
                layoutParams.height = height;
                vipItemView.getViews().get(i).setLayoutParams(layoutParams);
            }
        }
    }


    private void getdata() {
        new AsyncTask<Void, Void, FuLiResult>() {
            @Override
            protected FuLiResult doInBackground(Void... params) {
                // Once the fragment is detached there is no context to ask the server with.
                if (getActivity() == null) {
                    return null;
                }
                return GetDataImpl.getInstance(getActivity()).GetFuli();
            }

            @Override
            protected void onPostExecute(FuLiResult re) {
                super.onPostExecute(re);
                // A null result comes from a detached fragment or a failed fetch; nothing on
                // screen is changed then.
                if (re == null || re.getC() == null) {
                    return;
                }
                fanli_content.setText(re.getC().getFanli());
                if (re.getC().getVipList() != null && re.getC().getVipList().size() > 0) {
                    vipItemView = new VipItemView(getActivity(), re.getC().getVipList());
                    init(re);
                    // With four rows or fewer, init has already shown them all, so show_lin is
                    // left without a listener and can never expand.
                    if (re.getC().getVipList().size() <= 4) {
                        all_text.setText("没有更多数据");
                        status_image.setVisibility(View.GONE);
                    } else {
                        show_lin.setOnClickListener(FuLiFragment.this);
                    }
                } else {
                    // An empty or missing VIP list hides the whole section and leaves vipItemView
                    // null; show_lin then never gets a listener, so onClick never reads it.
                    lin_vip.setVisibility(View.GONE);
                }
                fuli_content.setText(re.getC().getBox_content());
                // Once the box content is laid out: three lines or fewer hide the toggle row.
                // Otherwise the toggle is wired up and the text is capped at three lines, which is
                // the collapsed state that fuliisOpen=false assumes.
                fuli_content.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fuli_content.getLineCount() <= 3) {
                            fuli_show_lin.setVisibility(View.GONE);
                        } else {
                            fuli_show_lin.setOnClickListener(FuLiFragment.this);
                            fuli_content.setMaxLines(3);
                        }
                    }
                });


            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        // Expand appends rows from index 4 on; collapse removes them again, keeping lin_top and
        // the first four rows.
        if (view.getId() == show_lin.getId()) {
            if (isOpen) {
                all_text.setText("查看全部");
                status_image.setRotation(90);
                isOpen = false;
                //需要获取具体有多少view
                for (int i = 4; i < vipItemView.getViews().size(); i++) {
                    lin_vip.removeViewAt(5);
                }
            } else {
                status_image.setRotation(270);
                all_text.setText("收起");
                for (int i = 4; i < vipItemView.getViews().size(); i++) {
                    // Child index i + 1 continues the order init started, so row 4 lands at child
                    // 5, which is what collapse removes from.
                    lin_vip.addView(vipItemView.getViews().get(i), i + 1);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vipItemView.getViews().get(i).getLayoutParams();
                    layoutParams.height = height;
                    vipItemView.getViews().get(i).setLayoutParams(layoutParams);
                }
                isOpen = true;
            }
        }
        // Separate check rather than else, since the two rows have different ids and only one can
        // match a given click.
        if (view.getId() == fuli_show_lin.getId()) {
            if (fuliisOpen) {
                fuli_all_text.setText("查看全部");
                fuli_status_image.setRotation(90);
                fuliisOpen = false;
                fuli_content.setMaxLines(3);
            } else {
                fuli_status_image.setRotation(270);
                fuli_all_text.setText("收起");
                // 100 lines serves as the expanded limit; 3 is the collapsed limit also set when
                // the text first proved longer than three lines.
                fuli_content.setMaxLines(100);
                fuliisOpen = true;
            }
        }
    }
}
