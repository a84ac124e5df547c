/*
 * Shows a paged list of activity entries fetched from the server, and opens an entry's URL in
 * WebActivity when it is tapped. initView builds the list, adapter and listeners, then loads the
 * first page. Each time the list stops at its last row, the scroll listener raises pagecode and
 * calls getdata. getdata's task fetches that page in the background and appends the rows to datas
 * on the UI thread. The scroll listener, getdata and the adapter all share pagecode, datas and
 * isOver.
 */
package com.valnonor.sdk.Fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ActivityResult;
import com.valnonor.sdk.ui.WebActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends Fragment {
    /**
     * One-based number of the page last requested; it is raised before a request and lowered again
     * when a later page comes back empty.
     */
    private int pagecode = 1;
    private View containerView;
    private ListView listView;
    private ListAdapter adapter;
    /**
     * Backs both the adapter and the click handler, so a list position is also an index into this
     * list; rows are only appended, in onPostExecute.
     */
    private List<ActivityResult.ListsBean> datas = new ArrayList<>();
    private boolean isOver = false;//是否已加载全部数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout and view ids are looked up by name at runtime through MResource instead of
        // generated R constants.
        containerView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_activity"), container, false);
        initView();
        return containerView;
    }

    private void initView() {
        listView = (ListView) containerView.findViewById(MResource.getIdByName(getActivity(), "id", "list"));
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "  ");
                // The clicked position is used directly as the datas index, which holds because
                // the list gets no header views here.
                intent.putExtra("url", datas.get(i).getOpenurl());
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            /**
             * 标志位，标记已经划到最底端
             */
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when both things are true: onScroll has seen the last row,
                // and the list has come to rest.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isOver) {
                        // Raised before the call because the background task reads pagecode when
                        // it runs; a failed later page undoes this in onPostExecute.
                        pagecode++;
                        getdata();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared so that staying idle at the bottom does not trigger again until
                    // onScroll reports the last row once more.
                    isLastRow = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: with 20 rows, first visible 15 and 5 visible, 15 + 5 == 20 marks the
                // bottom; the totalItemCount check keeps an empty list from counting.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
        // A view made again for this same fragment shows the rows it already holds.
        if (datas.isEmpty()) {
            getdata();
        }
    }

    /**
     * 获取数据
     */
    private void getdata() {
        new AsyncTask<Void, Void, ActivityResult>() {

            @Override
            protected ActivityResult doInBackground(Void... voids) {
                // Once the fragment is detached there is no context to ask the server with.
                if (getActivity() == null) {
                    return null;
                }
                // This runs off the UI thread, and it uses whatever pagecode holds at that moment.
                return GetDataImpl.getInstance(getActivity()).GetActivityList(pagecode);
            }

            @Override
            protected void onPostExecute(ActivityResult result) {
                super.onPostExecute(result);
                // The empty-state image and text are shown only when the first page comes back as
                // an empty list. A null result or a null list shows nothing and does not set
                // isOver, and a later page number goes back, so the next scroll to the bottom
                // requests the same page again.
                if (pagecode == 1 && result != null && result.getLists() != null && result.getLists().size() == 0) {
                    if (getActivity() == null) {
                        return;
                    }
                    containerView.findViewById(MResource.getIdByName(getActivity(), "id", "tag_image")).setVisibility(View.VISIBLE);
                    containerView.findViewById(MResource.getIdByName(getActivity(), "id", "tag_text")).setVisibility(View.VISIBLE);
                }
                if (result != null && result.getLists() != null && result.getLists().size() > 0) {
                    datas.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                    // Example: total_page 3 and now_page 3 sets isOver, so the next stop at the
                    // bottom shows the no-more-data toast instead of requesting page 4.
                    if (result.getTotal_page() == result.getNow_page()) {
                        isOver = true;
                    }
                } else if (pagecode > 1) {
                    // Example: if page 3 comes back empty, pagecode returns to 2, so the next
                    // bottom scroll asks for page 3 again.
                    pagecode--;
                }
            }
        }.execute();
    }

    class ListAdapter extends BaseAdapter {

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
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and convertView is not reused, so no values
            // carry over between rows.
            View view = ViewGroup.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "activity_item"), null);
            TextView status = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "status"));
            status.setText(datas.get(i).getFlag());
            // Color.parseColor throws IllegalArgumentException if flag_color is not a colour
            // string it can parse, and setBackgroundTintList needs API level 21 or later.
            status.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(datas.get(i).getFlag_color())));
            TextView title = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "title"));
            title.setText(datas.get(i).getPost_title());
            TextView time = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "time"));
            time.setText("发布时间:" + datas.get(i).getPost_date());
            ImageView image = (ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "image"));
            Util.loadImage(datas.get(i).getPic1(), image, 2);
            return view;
        }
    }
}
