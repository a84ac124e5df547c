/*
 * A generic ListView adapter that inflates one row layout, looked up by name through MResource,
 * and hands each row's holder and item to the subclass's convert method. It also wires item and
 * child click callbacks on every bind. It can run an optional load-more footer:
 * setOnLoadMoreListener stores the ListView, inflates the footer and installs a scroll listener
 * that notes when the last row is visible. When scrolling goes idle there, it posts loadMore,
 * which shows the loading footer and calls the listener. The caller then answers with
 * loadMoreComplete, loadMoreFail or loadMoreEnd, which reset the flags that gate the next request.
 * updateItem, the empty view and the footer all use the ListView, so one of bindListView,
 * setEmptyView or setOnLoadMoreListener must run first.
 */
package com.valnonor.sdk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseListViewAdapter<T> extends BaseAdapter {
    /**
     * Footer states passed to addFootView: LOAD_END and LOAD_FAIL each show their own footer row,
     * and any other value shows the loading row.
     */
    public static final int STATUS_DEFAULT = 11;
    public static final int LOAD_FAIL = 22;
    public static final int STATUS_LOADING = 33;
    public static final int LOAD_END = 44;

    /**
     * The backing list is held by reference, so a list given to a constructor or to setNewInstance
     * is the caller's own list and not a copy.
     */
    protected List<T> data;
    protected Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    /**
     * Resource names of child views that get the child click listener on each bind;
     * addChildClickViewIds replaces the whole list.
     */
    protected List<String> childClickViewIds;

    /**
     * Set to true only by setOnLoadMoreListener; until then the scroll listener never requests
     * more.
     */
    private boolean openLoadMore = false;
    /**
     * Cleared by loadMoreEnd, which stops further requests; set again by loadMoreComplete or
     * loadMoreFail.
     */
    private boolean loadMoreEnable = true;
    /**
     * Updated on every onScroll; true when the last adapter row is on screen and the list is not
     * empty.
     */
    private boolean atBottom = false;
    /**
     * Set by loadMore as soon as a request starts and cleared by the three loadMore* report
     * methods, so one request runs at a time.
     */
    private boolean mLoading = false;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private View loadMoreView;
    private ListView listView;
    private int currentStatus = STATUS_DEFAULT;
    /**
     * Name of the row layout, resolved to a resource id by MResource in getView.
     */
    private String layoutId = "";
    private View emptyView;

    public BaseListViewAdapter(String layoutId) {
        this.data = new ArrayList<>();
        this.layoutId = layoutId;
    }

    public BaseListViewAdapter(List<T> data) {
        // A null list becomes a new empty one, so getCount always has a list to read.
        this.data = data == null ? new ArrayList<>() : data;
    }
    public BaseListViewAdapter(List<T> data,String layoutId) {
        this.data = data == null ? new ArrayList<>() : data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Replaces the element only when the current one is non-null, and redraws just that row
     * through updateItem instead of notifying the whole list.
     */
    public void setItem(int pos,T t){
        if (data.get(pos)!=null){
            data.set(pos,t);
            updateItem(pos);
        }
    }

    /**
     * Rebinds a row in place, without notifyDataSetChanged. Rows off screen are skipped because
     * getView binds them when they scroll in. For example, with first visible 10 and pos 12, child
     * index 2 is rebound.
     */
    public void updateItem(final int pos){
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (pos >= firstVisiblePosition && pos <= lastVisiblePosition){
            View view = listView.getChildAt(pos - firstVisiblePosition);
            getView(pos,view,listView);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Refreshed from the parent on each call because it is the context used for inflation
        // below.
        mContext = parent.getContext();
        BaseViewHolder helper;
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // With a non-null root and no attach flag, inflate attaches the row to the new
            // FrameLayout and returns that FrameLayout, so each row is wrapped in one.
            convertView=inflater.inflate(MResource.getLayoutId(mContext, layoutId), new FrameLayout(mContext));
            helper = new BaseViewHolder(convertView);
            // The holder rides on the view's tag so recycled views reuse their holder instead of
            // creating a new one.
            convertView.setTag(helper);
        } else {
            helper = (BaseViewHolder) convertView.getTag();
        }
        Logger.msg("执行position = "+position);
        //数据加载
        convert(helper, getItem(position));
        //事件监听
        initClickListener(helper, position);
        return convertView;
    }

    /**
     * Listeners are set again on every bind so the captured position matches the item now shown
     * when a recycled view is reused.
     */
    private void initClickListener(final BaseViewHolder helper, final int position) {
        if (mOnItemClickListener != null){
            helper.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnItemClickListener(v,position);
                }
            });
        }

        if (mOnItemChildClickListener!=null){
            for (String id : childClickViewIds) {
                // Views named in childClickViewIds that this row's layout lacks are skipped.
                if (helper.getView(id) != null){
                    helper.getView(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setOnItemChildClickListener(v,position);
                        }
                    });
                }
            }
        }
    }

    private void setOnItemClickListener(View v, int position) {
        // Forwards to the listener, passing this adapter as the source.
        mOnItemClickListener.onItemClick(this,v,position);
    }

    private void setOnItemChildClickListener(View v, int position) {
        mOnItemChildClickListener.onItemChildClick(this,v,position);
    }


    public void bindListView(ListView lv) {
        listView = lv;
    }

    /**
     * Swaps in the new list and refreshes the rows. If an empty view exists, it also attaches
     * either that view or the ListView to the ListView's parent. The parent is read first because
     * the ListView may be detached from it below.
     */
    public void setNewInstance(List<T> list) {
        this.data = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
        if (emptyView != null){
            ViewGroup parent = (ViewGroup) listView.getParent();
            if (this.data.size() == 0){
                if (emptyView.getParent() != null){
                    ((ViewGroup)emptyView.getParent()).removeView(emptyView);
                }
                // When the list is empty, the empty view is moved from any previous parent into
                // the ListView's parent.
                parent.addView(emptyView);
            }else {
                if (listView.getParent() != null){
                    ((ViewGroup)listView.getParent()).removeView(listView);
                }
                // Otherwise the ListView is taken out and added back to the same parent, which
                // puts it last in the parent's child order.
                parent.addView(listView);
            }
        }
    }

    public List<T> getData(){
        return this.data;
    }

    /**
     * Stores the list without notifying, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setData(List<T> data){
        this.data = data;
    }

    public void addData(List<T> data) {
        // A missing list is created before appending; the adapter is then notified so new rows
        // show.
        if (this.data == null){
            this.data = new ArrayList<T>();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(T data) {
        if (this.data == null){
            this.data = new ArrayList<T>();
        }
        this.data.add(data);
        notifyDataSetChanged();
    }

    public void addChildClickViewIds(String... viewIds) {
        childClickViewIds = new ArrayList<String>();
        childClickViewIds.addAll(Arrays.asList(viewIds));
    }

    /**
     * Subclasses fill the row's views from the item here; it runs on every bind, including for
     * recycled rows.
     */
    protected abstract void convert(BaseViewHolder helper, T item);

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener mOnItemChildClickListener) {
        this.mOnItemChildClickListener = mOnItemChildClickListener;
    }

    /**
     * Enables load-more and binds the ListView. This must be called before the loadMore* report
     * methods and the footer text setters, since they use the footer it inflates.
     */
    public void setOnLoadMoreListener(ListView listView,RequestLoadMoreListener requestLoadMoreListener) {
        this.openLoadMore = true;
        this.listView = listView;
        this.mRequestLoadMoreListener = requestLoadMoreListener;
        initLv();
    }

    //加载失败
    public void loadMoreFail() {
        // Re-enables loading so the next idle scroll at the bottom retries, and shows the fail row
        // in the footer.
        this.loadMoreEnable = true;
        this.mLoading = false;
        addFootView(LOAD_FAIL);

        Logger.msg("BaseListViewAdapter loadMoreFail");
    }
    //加载完成
    public void loadMoreComplete() {
        // Re-enables loading and takes the footer away because the new rows were appended.
        this.loadMoreEnable = true;
        this.mLoading = false;
        removeFootView();
        Logger.msg("BaseListViewAdapter loadMoreComplete");
        // When the list is at the bottom, as a list shorter than the screen is, checkFull decides
        // whether the new rows fill the screen and, if not, requests more at once.
        if (atBottom){
            checkFull();
        }
    }
    //加载结束
    public void loadMoreEnd() {
        // Disables loading so the scroll listener stops asking, and leaves the end row in the
        // footer.
        this.loadMoreEnable = false;
        this.mLoading = false;
        addFootView(LOAD_END);

        Logger.msg("BaseListViewAdapter loadMoreEnd");
    }

    /**
     * Records the status and sets the loading, end and fail rows so only the one matching the
     * status is visible.
     */
    private void addFootView(int status) {
        currentStatus = status;
        if (status == LOAD_END) {
            loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "ll_loading"))
                    .setVisibility(View.GONE);
            loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "ll_end"))
                    .setVisibility(View.VISIBLE);
            loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "ll_fail"))
                    .setVisibility(View.GONE);
        } else if (status == LOAD_FAIL) {
            loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "ll_loading"))
                    .setVisibility(View.GONE);
            loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "ll_end"))
                    .setVisibility(View.GONE);
            loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "ll_fail"))
                    .setVisibility(View.VISIBLE);
        } else {
            loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "ll_loading"))
                    .setVisibility(View.VISIBLE);
            loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "ll_end"))
                    .setVisibility(View.GONE);
            loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "ll_fail"))
                    .setVisibility(View.GONE);
        }
        // The footer is removed before it is added, so repeated calls never attach it twice. It is
        // added with no data and marked not selectable.
        removeFootView();
        listView.addFooterView(loadMoreView, null, false);
    }
    private void removeFootView(){
        listView.removeFooterView(loadMoreView);
    }

    public void setLoadingText(String text){
        // The text setters do nothing until setOnLoadMoreListener has inflated the footer.
        if (loadMoreView != null){
            ((TextView)loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "tv_loading"))).setText(text);
        }
    }

    public void setEndText(String text){
        if (loadMoreView != null){
            ((TextView)loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "tv_end"))).setText(text);
        }
    }

    public void setFailText(String text){
        if (loadMoreView != null){
            ((TextView)loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "tv_fail"))).setText(text);
        }
    }

    /**
     * Tints the progress bar and all three footer texts white for use on a dark background.
     */
    public void setDarkLoadMore(){
        if (loadMoreView != null){
            ((ProgressBar)loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "pb_loading"))).setProgressTintList(ColorStateList.valueOf(Color.WHITE));
            ((TextView)loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "tv_loading"))).setTextColor(Color.WHITE);
            ((TextView)loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "tv_end"))).setTextColor(Color.WHITE);
            ((TextView)loadMoreView.findViewById(
                    MResource.getIdByName(loadMoreView.getContext(),"id", "tv_fail"))).setTextColor(Color.WHITE);
        }
    }

    private void initLv() {
        // Inflated with the ListView as parent but not attached, so the footer gets layout params
        // without being added yet.
        loadMoreView = LayoutInflater.from(listView.getContext()).inflate(MResource.getIdByName(listView.getContext(), "layout", "valnonor_layout_lv_foot"), listView, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (openLoadMore) {
                    // A request fires only when load-more is on, enabled and not already running,
                    // and the list has stopped at the bottom.
                    if (loadMoreEnable && !mLoading && scrollState == SCROLL_STATE_IDLE && atBottom) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With first 5, visible 10 and total 15, 5+10 equals 15, so the list is at the
                // bottom. A total of 0 keeps this false.
                atBottom = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;
            }
        });
    }

    /**
     * The inflated view is handed to ListView.setEmptyView but not attached here; setNewInstance
     * adds it to the ListView's parent when a new list is empty.
     */
    public void setEmptyView(ListView lv,String layoutId) {
        bindListView(lv);
        emptyView = LayoutInflater.from(listView.getContext())
                .inflate(MResource.getLayoutId(listView.getContext(), layoutId), listView, false);
        listView.setEmptyView(emptyView);
    }

    public void setEmptyView(ListView lv) {
        bindListView(lv);
        emptyView = LayoutInflater.from(listView.getContext())
                .inflate(MResource.getLayoutId(listView.getContext(), "valnonor_layout_empty"), listView, false);
        listView.setEmptyView(emptyView);
    }

    /**
     * Estimates content height by building a fresh row for each item with getView(0, null, ...),
     * so every row is measured from the first item, and measuring it unconstrained. For example, 3
     * rows of 100px with a 2px divider give 306. Under an 800px list this triggers loadMore.
     */
    private void checkFull() {
        int totalHeight = 0;
        for (int i = 0; i < getCount(); i++) {
            View listItem = getView(0, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight()+listView.getDividerHeight();
        }
        if (totalHeight < listView.getHeight()) {
            Logger.msg("没满屏，自动加载更多");
            loadMore();
        }
    }

    /**
     * mLoading is set before posting so an idle event arriving before the Runnable runs cannot
     * queue a second request.
     */
    private void loadMore() {
        mLoading = true;
        listView.post(new Runnable() {
            @Override
            public void run() {
                // The footer is added on the next UI pass, showing the loading row, and the list
                // moves to it.
                addFootView(STATUS_LOADING);
                // Selecting the last index scrolls the list so the loading footer is in view.
                listView.setSelection(listView.getCount() - 1);
                if (mRequestLoadMoreListener != null) {
                    mRequestLoadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }

    /**
     * Wraps one row view. Each setter finds its target by resource name through MResource on every
     * call and returns the holder so calls can be chained.
     */
    public static class BaseViewHolder {
        private View convertView;

        public BaseViewHolder(View v) {
            this.convertView = v;
        }

        public BaseViewHolder setText(String viewId, CharSequence str) {
            TextView textView = convertView.findViewById(
                    MResource.getIdByName(convertView.getContext(),"id", viewId));
            textView.setText(str);
            return this;
        }

        public BaseViewHolder setGone(String viewId, boolean gone) {
            View view = convertView.findViewById(
                    MResource.getIdByName(convertView.getContext(),"id", viewId));
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
            return this;
        }

        public BaseViewHolder setSelected(String viewId, boolean flag) {
            View view = convertView.findViewById(
                    MResource.getIdByName(convertView.getContext(),"id", viewId));
            view.setSelected(flag);
            return this;
        }

        public BaseViewHolder setImageResource(String viewId, String id) {
            ImageView imageView = convertView.findViewById(
                    MResource.getIdByName(convertView.getContext(),"id", viewId));
            // The drawable is also resolved by name, so id is a drawable resource name.
            imageView.setImageResource(MResource.getIdByName(convertView.getContext(),"drawable", id));
            return this;
        }

        public BaseViewHolder setBackgroundTint(String viewId, String color) {
            View view = convertView.findViewById(
                    MResource.getIdByName(convertView.getContext(),"id", viewId));
            // Color.parseColor accepts strings such as "#FF0000" and throws
            // IllegalArgumentException for an unknown format.
            view.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
            return this;
        }

        public View getConvertView() {
            return this.convertView;
        }

        /**
         * Returns null when the row's layout has no view with that id; initClickListener relies on
         * that to skip missing child views.
         */
        public View getView(String viewId) {
            return this.convertView.findViewById(
                    MResource.getIdByName(convertView.getContext(),"id", viewId));
        }
    }

    /**
     * Called on the UI thread from loadMore's posted Runnable once the loading footer is showing.
     */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseListViewAdapter adapter,View v, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseListViewAdapter adapter,View v, int position);
    }
}
