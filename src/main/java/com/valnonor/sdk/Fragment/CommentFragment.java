/*
 * Shows a paged list of comments that the user can re-sort, like, reply to and add to, with an
 * emoji panel for the input box. getdata fetches page pagecode in sort order screen on a
 * background thread and, on the UI thread, replaces or extends datas, which ListAdapter renders
 * row by row. The scroll listener asks for the next page, the sort menu and onResume restart from
 * page 1, and isOver stops paging after the last page. sumbit posts the input text and SumbitGood
 * sends a like, then patches the liked row locally. onCreateView must have run before onResume,
 * since onResume uses the adapter that initView creates.
 */
package com.valnonor.sdk.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.CommentResult;
import com.valnonor.sdk.ui.CommentActivity;
import com.valnonor.sdk.ui.WebActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.view.EmojiView;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initView finds every child through it, so it must be set
     * before initView runs.
     */
    private View containerView;
    private ListView list;
    private EditText edit_test;
    private TextView seed_comment;
    /**
     * Whether the emoji panel is currently attached to frame; emotion_start flips it on each tap.
     */
    private boolean isShow = false;
    /**
     * Backing list for ListAdapter; row positions from clicks and likes index straight into it.
     * Page 1 replaces its contents and later pages append to it.
     */
    private List<CommentResult.CBean.ListsBean> datas = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * Once true, reaching the list end shows a toast instead of fetching; only the sort menu and
     * onResume set it back to false.
     */
    private boolean isOver = false;
    /**
     * One-based page number sent to the server; the value 1 also tells getdata to replace datas
     * rather than append.
     */
    private int pagecode = 1;
    /**
     * Non-null only while the sort menu is open, because the dismiss listener sets it back to
     * null.
     */
    private PopupWindow popupWindow;
    private TextView select_type;
    /**
     * Sent as-is to GetComment1; the default "1" matches the first menu entry, so the first load
     * uses that order.
     */
    private String screen = "1";  //0为时间 1为热度
    private EmojiView emojiView;
    private FrameLayout frame;
    private ImageView emotion_start,comment_rule;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts, ids, drawables and colors are looked up by resource name through MResource, so
        // each name used here must exist in the host resources.
        containerView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_comment"), container, false);
        initView();
        return containerView;
    }
    /**
     * Finds the views and attaches all listeners; it also creates the adapter that getdata,
     * SumbitGood and onResume call notifyDataSetChanged on.
     */
    private void initView() {
        select_type = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "select_type"));
        select_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow();
                // The arrow drawable is swapped while the menu is open, and the dismiss listener
                // swaps it back; setBounds is needed because setCompoundDrawables draws nothing
                // for a drawable without bounds.
                Drawable drawable = getResources().getDrawable(MResource.getIdByName(getActivity(), "drawable", "ttw_gift_mark"));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                select_type.setCompoundDrawables(null, null, drawable, null);
            }
        });
        // One emoji picker is built per view and its view is re-added to frame each time the panel
        // opens; a chosen emoji is appended to the end of the text.
        emojiView = new EmojiView(getActivity(), new EmojiView.EmojiListener() {
            @Override
            public void selectEmoji(String emoji) {
                edit_test.setText(edit_test.getText().toString() + emoji);
            }
        });
        frame = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "frame"));
        emotion_start = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "emotion_start"));
        comment_rule = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "comment_rule"));
        comment_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "点评规则");
                intent.putExtra("url", "http://secsdk.portal.example/sdkapicoupon2/Agreement/yz");
                startActivity(intent);
            }
        });
        emotion_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closing only removes the panel and restores the grey tint; opening adds the
                // panel, tints the icon and hides the keyboard so the two don't cover each other.
                if (isShow) {
                    isShow = false;
                    frame.removeAllViews();
                    // setImageTintList exists only from API 21, so older devices keep the untinted
                    // icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        emotion_start.setImageTintList(ColorStateList.valueOf(Color.parseColor("#686868")));
                    }
                } else {
                    frame.addView(emojiView.getView());
                    isShow = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        emotion_start.setImageTintList(ColorStateList.valueOf(Color.parseColor("#7048F1")));
                    }
                    // With nothing focused there is no window token to pass to
                    // hideSoftInputFromWindow, so the keyboard step is skipped.
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        edit_test = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "edit_test"));
        list = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "list"));
        adapter = new ListAdapter();
        list.setAdapter(adapter);
        // The detail screen gets the comment id as a string plus the whole list item for the row
        // tapped.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("id", ("" + datas.get(position).getId()));
                intent.putExtra("data", datas.get(position));
                startActivity(intent);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set by onScroll once the last item is on screen and consumed when scrolling stops,
            // so one settled scroll at the bottom triggers a single fetch.
            boolean isLastRow = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: 20 items loaded, first visible 14, 6 visible gives 14 + 6 = 20, so the
                // last row is showing; an empty list never counts.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Waiting for SCROLL_STATE_IDLE keeps a fling past the bottom from firing a
                // request on every onScroll callback.
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    if (!isOver) {
                        // pagecode is raised before the request and lowered again in getdata when
                        // the page does not come, so the next scroll retries it.
                        pagecode++;
                        getdata();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }

            }
        });
        seed_comment = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "seed_comment"));
        seed_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; text made of spaces is sent.
                if (edit_test.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                } else {
                    sumbit(edit_test.getText().toString());
                }
            }
        });


    }

    /**
     * Builds the sort menu from a three-slot layout, hiding the third slot and labelling the other
     * two. Picking an entry sets screen, resets pagecode and isOver, and reloads page 1, which
     * replaces datas when it arrives.
     */
    private void popwindow() {
        View view = LayoutInflater.from(getActivity()).inflate(MResource.getIdByName(getActivity(), "layout", "djq_select_type"), null);
        final TextView text_pop_1 = view.findViewById(MResource.getIdByName(getActivity(), "id", "text_pop_1"));
        final TextView text_pop_2 = view.findViewById(MResource.getIdByName(getActivity(), "id", "text_pop_2"));
        final TextView text_pop_3 = view.findViewById(MResource.getIdByName(getActivity(), "id", "text_pop_3"));
        text_pop_1.setText("热度");
        text_pop_2.setText("时间");
        text_pop_3.setVisibility(View.GONE);
        text_pop_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                select_type.setText("按" + text_pop_1.getText().toString());
                screen = "1";
                pagecode=1;
                isOver = false;
                getdata();
            }
        });
        text_pop_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                select_type.setText("按" + text_pop_2.getText().toString());
                screen = "0";
                pagecode=1;
                isOver = false;
                getdata();
            }
        });
        try {
            // A new PopupWindow is made on every tap of select_type.
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Focus, outside touch and a background drawable together let a tap outside or the
            // back key close the menu, which then runs the dismiss listener.
            popupWindow.setFocusable(true);//popupwindow设置焦点
            popupWindow.setOutsideTouchable(true);
            ColorDrawable cd = new ColorDrawable(getResources().getColor(MResource.getIdByName(getActivity(), "color", "tranparent")));
            popupWindow.setBackgroundDrawable(cd);

            int[] location = new int[2];
            select_type.getLocationOnScreen(location);


            // Anchored directly below select_type.
            popupWindow.showAsDropDown(select_type);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    // Clearing the reference on dismiss keeps the field tied to whether a menu is
                    // showing; the arrow returns to its closed drawable.
                    popupWindow = null;
                    Drawable drawable = getResources().getDrawable(MResource.getIdByName(getActivity(), "drawable", "ttw_gift_mark1"));
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    select_type.setCompoundDrawables(null, null, drawable, null);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads pagecode and screen when the background work starts, so callers set both before
     * calling. Example: a scroll raises pagecode to 3; if page 3 comes back empty, pagecode drops
     * back to 2 and the next scroll asks for 3 again.
     */
    private void getdata() {
        new AsyncTask<Void, Void, CommentResult>() {

            @Override
            protected CommentResult doInBackground(Void... params) {
                // Once the fragment is detached there is no context to ask the server with.
                if (getActivity() == null) {
                    return null;
                }
                return GetDataImpl.getInstance(getActivity()).GetComment1(pagecode, screen);
            }

            @Override
            protected void onPostExecute(CommentResult s) {
                super.onPostExecute(s);
                // A null result, a missing body, a missing list or an empty list all count as no
                // page arriving.
                if (s != null && s.getC() != null && s.getC().getLists()!=null && s.getC().getLists().size() > 0) {
                    // On a sort change the old rows stay visible until the new first page actually
                    // arrives, since clearing happens only on success.
                    if (pagecode == 1) {
                        datas.clear();
                    }
                    datas.addAll(s.getC().getLists());
                    adapter.notifyDataSetChanged();
                    // isOver is set only when a non-empty page comes back with now_page equal to
                    // total_page; an empty or failed response leaves it false and takes a later
                    // pagecode back, so scrolling to the end asks for the same page again.
                    if(s.getC().getNow_page()==s.getC().getTotal_page()){
                        isOver=true;
                    }
                } else if (pagecode > 1) {
                    pagecode--;
                }
            }
        }.execute();

    }


    /**
     * Posts the text and toasts the server message from getB; getA equal to "1" counts as success
     * and clears the input. The list is not refetched here, so a new comment shows up only after a
     * later reload.
     */
    private void sumbit(final String content) {
        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... params) {
                if (getActivity() == null) {
                    return null;
                }
                return GetDataImpl.getInstance(getActivity()).SumbitComment(content);
            }

            @Override
            protected void onPostExecute(ABCResult s) {
                super.onPostExecute(s);
                // Once the fragment is detached there is no context for the toast.
                if (getActivity() == null) {
                    return;
                }
                if (s != null) {
                    Toast.makeText(getActivity(), s.getB(), Toast.LENGTH_SHORT).show();
                }
                if (s != null && s.getA().equals("1")) {
                    edit_test.setText("");
                }


            }
        }.execute();

    }

    private void SumbitGood(final int itemPosition, final String id) {
        // The item is read on the UI thread at click time, before any reload can change datas.
        final CommentResult.CBean.ListsBean item = datas.get(itemPosition);
        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... params) {
                if (getActivity() == null) {
                    return null;
                }
                return GetDataImpl.getInstance(getActivity()).sumbitCommentGood(id);
            }

            @Override
            protected void onPostExecute(ABCResult s) {
                super.onPostExecute(s);
                if (getActivity() == null) {
                    return;
                }
                if (s != null) {
                    Toast.makeText(getActivity(), s.getB(), Toast.LENGTH_SHORT).show();
                    // On a successful like the count is raised locally rather than refetched, on
                    // the item taken when the like was sent, so a reload of datas before this
                    // reply arrives cannot move it to another row.
                    if(s!=null&&s.getA().equals("1")){
                        // With isgood set to 1, getView tints this row's like icon red on the next
                        // redraw.
                        item.setIsgood(1);
                        item.setGood(item.getGood() + 1);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();

    }


    /**
     * Runs each time the fragment returns to the foreground, including coming back from the detail
     * screen, so the list is emptied and page 1 refetched with fresh counts. Notifying right after
     * clear keeps the ListView from showing stale rows while the fetch runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        datas.clear();
        adapter.notifyDataSetChanged();
        pagecode=1;
        isOver=false;
        getdata();
    }


    /**
     * Reads datas directly; the item id is just the row position.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View containerView;
            containerView = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "comment_item"), null);
            ImageView user_icon = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "user_icon"));
            Util.loadImage(datas.get(position).getAvatar(), user_icon, 1);
            TextView user_name = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "user_name"));
            user_name.setText(datas.get(position).getFull_name());
            TextView time = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "time"));
            time.setText(datas.get(position).getCreatetime());
            TextView comment_content = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "comment_content"));
            comment_content.setText(datas.get(position).getContent());
            ImageView comment_good = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "comment_good"));
            // Unliked rows keep the icon colour from the layout because the row is freshly
            // inflated.
            if (datas.get(position).getIsgood() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    comment_good.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff0000")));
                }
            }
            TextView comment_good_number = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "comment_good_number"));
            comment_good_number.setText("" + datas.get(position).getGood());
            // Tapping the reply count opens the same detail screen, with the same extras, as
            // tapping the row.
            containerView.findViewById(MResource.getIdByName(getActivity(), "id", "comment_reply_number")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("id", ("" + datas.get(position).getId()));
                    intent.putExtra("data", datas.get(position));
                    startActivity(intent);
                }
            });
            // Passes this row's position and id; SumbitGood takes the item at that position when
            // the tap happens.
            comment_good.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SumbitGood(position, "" + datas.get(position).getId());
                }
            });

            ImageView vip_image = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "vip_image"));
            TextView comment_good_image = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "comment_good_image"));
            // Levels 1 and 2 show the reward badge with their own background and the goldcoin
            // amount; any other level leaves the badge as the layout defines it.
            if (datas.get(position).getLevel() == 1) {
                comment_good_image.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "pic_reward_1_level"));
                comment_good_image.setVisibility(View.VISIBLE);
                comment_good_image.setText("奖励" + datas.get(position).getGoldcoin() + "平台币");

            }
            if (datas.get(position).getLevel() == 2) {
                comment_good_image.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "pic_reward_2_level"));
                comment_good_image.setVisibility(View.VISIBLE);
                comment_good_image.setText("奖励" + datas.get(position).getGoldcoin() + "平台币");
            }
            ImageView vip_image2 = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "vip_image2"));
            // Both badge images open the same title-level explanation page.
            vip_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("title", "用户头衔等级说明");
                    intent.putExtra("url", "http://secsdk.portal.example/sdkapicoupon2/Agreement/tx");
                    startActivity(intent);
                }
            });
            vip_image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("title", "用户头衔等级说明");
                    intent.putExtra("url", "http://secsdk.portal.example/sdkapicoupon2/Agreement/tx");
                    startActivity(intent);
                }
            });
            // vippic fills vip_image2 and the nested paypic picture fills vip_image; a null or
            // empty value hides that image instead.
            if(datas.get(position).getVippic()!=null&&!datas.get(position).getVippic().equals("")){
                Util.loadImage(datas.get(position).getVippic(), vip_image2, 0);
            }else{
                vip_image2.setVisibility(View.GONE);
            }
            if(datas.get(position).getPaypic()!=null&&datas.get(position).getPaypic().getPic()!=null&&!datas.get(position).getPaypic().getPic().equals("")){
                Util.loadImage(datas.get(position).getPaypic().getPic(), vip_image, 0);
            }else{
                vip_image.setVisibility(View.GONE);
            }

            return containerView;
        }
    }


}
