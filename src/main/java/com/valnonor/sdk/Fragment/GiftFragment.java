/*
 * Lists gifts of one of three types picked with a radio group, loads them in the background and
 * lets the user claim or copy each one. A fetch fills two lists: datas with at most the first four
 * gifts and sumdatas with all of them. ListAdapter shows one of the two and swaps through the
 * listener callback when its "more" row is tapped. Switching type or claiming a gift clears both
 * lists, resets the adapter flags and fetches again, and the fetch counter drops any older result
 * still in flight. Tapping a row opens a GiftDialog for that gift.
 */
package com.valnonor.sdk.Fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.GiftDialog;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private View containerView;
    private RadioGroup radG;
    private ListView list;
    private ListAdapter adapter;
    /**
     * Gift type sent to the server: 0, 1 or 2, set by rad1, rad2 and rad3.
     */
    private int type = 0;
    /**
     * The collapsed list: the first four gifts of the latest fetch at most.
     */
    private List<GiftResult.JarrayBean> datas = new ArrayList<>();
    /**
     * The expanded list: every gift of the latest fetch, including the four also in datas.
     */
    private List<GiftResult.JarrayBean> sumdatas = new ArrayList<>();
    /**
     * Counts the fetches started; only the result of the latest one is shown.
     */
    private int fetch = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gift"), container, false);
        initView();
        return containerView;
    }

    private void initView() {
        radG = (RadioGroup) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "radG"));
        radG.setOnCheckedChangeListener(this);
        list = (ListView) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "list"));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from the list the adapter currently shows, so position i matches the
                // tapped row whether collapsed or expanded.
                GiftDialog giftDialog = new GiftDialog(getActivity(), adapter.getDatas().get(i));
                giftDialog.show();
            }
        });
        // Toggles between the two lists: ismax true means the full list is up, so it swaps back to
        // datas and clears the flag; otherwise it shows sumdatas and sets it.
        adapter = new ListAdapter(datas, new listener() {
            @Override
            public void seed(boolean ismax) {
                if (ismax == true) {
                    adapter.setDatas(datas);
                    adapter.setIsmax(false);
                } else {
                    adapter.setDatas(sumdatas);
                    adapter.setIsmax(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        list.setAdapter(adapter);
        // A view made again for this same fragment loads the gifts anew, not after the old ones.
        datas.clear();
        sumdatas.clear();
        getdata();
    }

    /**
     * Reloads gifts for the current type and appends them to datas and sumdatas. Callers clear
     * both lists first; otherwise the results would be added after old entries. A result that
     * arrives after a later fetch was started is dropped, as its lists were cleared for that one.
     */
    private void getdata() {
        // The number is captured before the task starts, so onPostExecute can compare it with
        // fetch and see whether a newer fetch began meanwhile.
        final int current = ++fetch;
        new AsyncTask<Void, Void, GiftResult>() {
            @Override
            protected GiftResult doInBackground(Void... params) {
                // Once the fragment is detached there is no context to ask the server with.
                if (getActivity() == null) {
                    return null;
                }
                return GetDataImpl.getInstance(getActivity()).GetGift(type);
            }

            @Override
            protected void onPostExecute(GiftResult giftResult) {
                super.onPostExecute(giftResult);
                if (current == fetch && giftResult != null && giftResult.getJarray() != null && giftResult.getJarray().size() > 0) {
                    int i = 0;
                    // only the first four gifts are shown until the list is expanded
                    for (i = 0; i < giftResult.getJarray().size() && i < 4; i++) {
                        datas.add(giftResult.getJarray().get(i));
                    }
                    // The "more" row is turned on only when the server returned more than four.
                    if (giftResult.getJarray().size() > 4) {
                        adapter.setIsall(false);
                    }
                    // The adapter may still point at sumdatas from an earlier expand, since a
                    // reset only changes flags; pointing it back at datas makes a fresh load start
                    // collapsed.
                    adapter.setDatas(datas);
                    // Example: 6 gifts give datas 4 entries and sumdatas 6, with isall false so
                    // the fourth row shows the more row.
                    sumdatas.addAll(giftResult.getJarray());
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each branch acts only when the type really changes, so checking the current button again
        // keeps the loaded list.
        if (i == MResource.getIdByName(getActivity(), "id", "rad1")) {
            if (type != 0) {
                datas.clear();
                sumdatas.clear();
                type = 0;
                adapter.setIsall(true);
                adapter.setIsmax(false);
                // Notifying after the clear empties the visible list at once, before the new fetch
                // fills it.
                adapter.notifyDataSetChanged();
                getdata();
            }
        }
        if (i == MResource.getIdByName(getActivity(), "id", "rad2")) {
            if (type != 1) {
                datas.clear();
                sumdatas.clear();
                type = 1;
                adapter.setIsall(true);
                adapter.setIsmax(false);
                adapter.notifyDataSetChanged();
                getdata();
            }
        }
        if (i == MResource.getIdByName(getActivity(), "id", "rad3")) {
            if (type != 2) {
                datas.clear();
                sumdatas.clear();
                type = 2;
                adapter.setIsall(true);
                adapter.setIsmax(false);
                adapter.notifyDataSetChanged();
                getdata();
            }
        }

    }

    /**
     * Claims the gift with the given id; on success the returned code is copied to the clipboard
     * and the list reloads so the gift shows its new status.
     */
    public void sumbit(final String cardid) {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... params) {
                if (getActivity() == null) {
                    return null;
                }
                return GetDataImpl.getInstance(getActivity()).GiftReceive(cardid);
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                super.onPostExecute(abcResult);
                // Once the fragment is detached there is no context for the clipboard or a toast.
                if (getActivity() == null) {
                    return;
                }
                // A result with a equal to "1" counts as success and c carries the text to copy;
                // any other result shows b as a toast when present.
                if (abcResult != null && abcResult.getA().equals("1")) {
                    ClipboardManager mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", abcResult.getC());
                    mClipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "礼包领取成功,已经复制到剪贴板，请尽快使用", Toast.LENGTH_LONG).show();
                    // Same reset as a type change, keeping the current type, so the claimed gift
                    // returns with its new status from the server.
                    datas.clear();
                    sumdatas.clear();
                    adapter.setIsall(true);
                    adapter.setIsmax(false);
                    adapter.notifyDataSetChanged();
                    getdata();
                } else {
                    // A null result, from a detached fragment or a failed request, shows no
                    // message.
                    if (abcResult != null && abcResult.getB() != null) {
                        Toast.makeText(getActivity(), abcResult.getB(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Adapter over whichever gift list it is given; the fragment swaps lists with setDatas and
     * sets the flags before calling notifyDataSetChanged.
     */
    class ListAdapter extends BaseAdapter {

        /**
         * This field shadows the fragment's datas, so inside the adapter datas means the list
         * currently shown.
         */
        private List<GiftResult.JarrayBean> datas;
        private listener listener;
        /**
         * ismax means the full list is showing. isall means no "more" row is needed. After a fetch
         * of more than four gifts, isall is false.
         */
        private boolean ismax = false;
        private boolean isall = true;

        public List<GiftResult.JarrayBean> getDatas() {
            return datas;
        }

        public void setIsall(boolean isall) {
            this.isall = isall;
        }

        public void setIsmax(boolean ismax) {
            this.ismax = ismax;
        }

        public ListAdapter(List<GiftResult.JarrayBean> datas, listener listener) {
            this.datas = datas;
            this.listener = listener;
        }

        /**
         * Stores the reference, so later clears or adds on the fragment's lists show up here after
         * the next notifyDataSetChanged.
         */
        public void setDatas(List<GiftResult.JarrayBean> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The recycled view is ignored and each row is inflated fresh, so no row keeps a
            // listener or more row from an earlier position.
            View v = ViewGroup.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "gift_item"), null);
            // The more row goes only on the last row shown: with 6 gifts it is row 3 when
            // collapsed and row 5 when expanded; isall true, as after a fetch of four or fewer,
            // shows none.
            if (i == datas.size() - 1 && isall == false) {
                LinearLayout lin_more = (LinearLayout) v.findViewById(MResource.getIdByName(getActivity(), "id", "lin_more"));
                lin_more.setVisibility(View.VISIBLE);
                lin_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the current state, so the callback knows which list to switch to.
                        listener.seed(ismax);
                    }
                });
            }
            TextView more_text = (TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "more_text"));
            ImageView more_image = (ImageView) v.findViewById(MResource.getIdByName(getActivity(), "id", "more_image"));
            // Label and arrow follow ismax: rotation 270 with the collapse label when expanded, 90
            // with the view-all label when collapsed.
            if (ismax == true) {
                more_text.setText("收起");
                more_image.setRotation(270);
            } else {
                more_text.setText("查看全部");
                more_image.setRotation(90);
            }
            TextView gift_name = (TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "gift_name"));
            gift_name.setText(datas.get(i).getName());
            TextView gift_content = (TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "gift_content"));
            gift_content.setText(datas.get(i).getExcerpt());
            TextView gift_time = (TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "gift_time"));
            gift_time.setText("有效期至:" + datas.get(i).getEnd_time());
            TextView gift_record = (TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "gift_record"));
            // Status "1" marks a gift already received: the button copies its code; any other
            // status offers a claim through sumbit.
            if (datas.get(i).getStatus().equals("1")) {
                gift_record.setText("复制");
                // setBackgroundTintList exists only from API 21 (Lollipop), so older devices keep
                // the layout's own button colours.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gift_record.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                    gift_record.setTextColor(Color.parseColor("#000000"));
                }
                gift_record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // datas and i are read when the button is tapped, so the code copied is
                        // that of the row's gift in the list shown then.
                        ClipData clip = ClipData.newPlainText("simple text", datas.get(i).getCode());
                        mClipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "复制成功，请尽快使用", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                gift_record.setText("领取");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gift_record.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#6137E7")));
                    gift_record.setTextColor(Color.parseColor("#ffffff"));
                }
                gift_record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id is turned into a string by concatenation before it is sent with
                        // the claim request.
                        sumbit(datas.get(i).getId() + "");
                    }
                });
            }
            return v;
        }
    }

    /**
     * Callback from the adapter's more row to the fragment, which owns both lists and decides
     * which one the adapter shows.
     */
    interface listener {
        void seed(boolean ismax);
    }
}
