/*
 * Shows a paged list of server entries that are loaded in the background, and lets the user pull
 * to reload or scroll to the bottom for the next page. onCreateView calls initView, which builds
 * the list, the adapter and the listeners, and then calls initdato, which fetches the page in
 * pagecode and appends it to datas. datas, pagecode and isOver are shared by the fetch, the
 * refresh and scroll listeners, and the adapter. When the last page arrives, an extra row flagged
 * isOver is added, and the adapter draws that row with its content hidden.
 */
package com.valnonor.sdk.Fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class ServerFragment extends Fragment implements View.OnClickListener {
    private View fragmentview;
    private ListView sever_list;
    /**
     * Backing list for Severadapter. It holds the fetched rows in page order and, once the last
     * page is in, one trailing marker row.
     */
    private List<ServerResult.ListsBean> datas;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Severadapter severadapter;
    /**
     * Set once the server reports its last page. It stops scroll-triggered loads until a pull to
     * refresh resets it.
     */
    private boolean isOver = false;
    /**
     * Page to request next, starting at 1. It is raised before each scroll load and lowered again
     * if that load returns null.
     */
    private int pagecode = 1;
    /**
     * Passed unchanged to getServertime as its second argument.
     */
    private String is_display = "1";
    private TextView text_dong;
    private TextView text_dong2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids here are looked up through MResource by resource type and name.
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_server"), container, false);
        initView();
        // initView must run first, because it creates datas and severadapter, which the fetch's
        // onPostExecute and the next line both use.
        initdato();
        sever_list.setAdapter(severadapter);
        return fragmentview;
    }

    public void initdato(){
        new AsyncTask<Void, Void, ServerResult>() {

            @Override
            protected ServerResult doInBackground(Void... params) {
                ServerResult servertime = null;


                try {
                    // The page number is sent as a string. Any exception is printed and leaves the
                    // result null, which onPostExecute treats as a failed load.
                    servertime = GetDataImpl.getInstance(getActivity()).getServertime(pagecode + "",is_display);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return servertime;
            }

            @Override
            protected void onPostExecute(ServerResult respon) {
                super.onPostExecute(respon);
                // A null result changes neither the list nor isOver; a later page number goes
                // back, so the next scroll to the bottom asks for the same page again.
                if (respon == null) {
                    if (pagecode > 1) {
                        pagecode--;
                    }
                    return;
                }

                if (respon.getLists() != null && respon.getLists().size() != 0) {
                    datas.addAll(respon.getLists());
                }
                severadapter.notifyDataSetChanged();
                // The >= test makes any page at or past the total the end. For now_page 3 of
                // total_page 3, isOver turns true and a marker row is appended, so getCount grows
                // by one.
                if (respon.getNow_page() >= respon.getTotal_page()) {
                    isOver = true;
                    ServerResult.ListsBean listsBean = new ServerResult.ListsBean();
                    listsBean.isOver = true;
                    datas.add(listsBean);
                    severadapter.notifyDataSetChanged();
                }
                // This is decided on every response, not only the first. An auto value of 1 hides
                // the list and shows the two text views, and any other value does the reverse.
                if (respon.getAuto() == 1) {
                    sever_list.setVisibility(View.GONE);
                    text_dong.setVisibility(View.VISIBLE);
                    text_dong2.setVisibility(View.VISIBLE);
                } else {
                    text_dong.setVisibility(View.GONE);
                    text_dong2.setVisibility(View.GONE);
                    sever_list.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    public void initView() {
        text_dong = (TextView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "text_dong"));
        text_dong2 = (TextView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "text_dong2"));
        sever_list = (ListView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "sever_list"));
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Clearing datas also drops the marker row, and setting pagecode back to 1 makes
                // the fetch start over from the first page.
                datas.clear();
                isOver = false;
                pagecode = 1;
                severadapter.notifyDataSetChanged();
                initdato();
                // The spinner is stopped at once instead of when the fetch finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        datas = new ArrayList<>();
        // A view made again for this same fragment starts its new list from the first page.
        pagecode = 1;
        isOver = false;
        severadapter = new Severadapter();

        sever_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when the last row has been on screen during a scroll, and consumed by the next
            // idle state.
            boolean isLastRow = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the visible window reaches the end, for example first item 10 plus 5
                // visible equals 15 items. The totalItemCount check keeps an empty list from
                // counting.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    if (!isOver) {
                        // Raised before the fetch so initdato reads the new page. For example, 2
                        // becomes 3, and if page 3 comes back null it returns to 2.
                        pagecode++;
                        initdato();
                    }else{
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    // Reset so that one settle at the bottom triggers only one load or toast.
                    isLastRow = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Adapter over datas. Each position maps straight to a list index, and the item id is the
     * position itself.
     */
    class  Severadapter extends BaseAdapter{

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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call, and convertView is not reused.
            View view=ViewGroup.inflate(getContext(), MResource.getIdByName(getActivity(), "layout", "valnonor_server_item"),null);
            TextView item_server_btn = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_btn"));
            TextView item_time_hour = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_time_hour"));
            TextView item_server_number = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_number"));
            TextView item_server_xian = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_xian"));
            LinearLayout item_server_li1 = (LinearLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_li1"));

            // The marker row hides the divider and the content block, leaving only the rest of the
            // item layout visible.
            if(datas.get(position).isOver){
                item_server_xian.setVisibility(View.GONE);
                item_server_li1.setVisibility(View.GONE);
            }else{
            // A status of "1" gets the first label with a gray tint, and any other status gets the
            // second label with a purple tint.
            if(datas.get(position).getStatus().equals("1")){
                item_server_btn.setText("已开服");
                item_server_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#BFBFBF")));
            }else{
                item_server_btn.setText("未开服");
                item_server_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#6137E7")));
            }
            // Day and hour are joined with a space. A null hour leaves the layout's default text
            // in place.
            if(datas.get(position).getHour()!=null) {
                item_time_hour.setText(datas.get(position).getDay()+" "+datas.get(position).getHour());
            }
            if(datas.get(position).getServername()!=null) {
                item_server_number.setText(datas.get(position).getServername() + "区");
            }
            }
            return view;
        }
    }

}
