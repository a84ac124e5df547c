/*
 * Shows a paged list of strategy posts and opens a tapped post's URL in WebActivity. onCreateView
 * sets up the list with its click and scroll listeners, then calls getdata, which fetches the page
 * in pagecode in the background and appends it to datas. Scrolling to the bottom raises pagecode
 * and fetches again until isOver is set. If the first page has no rows, the tag_image and tag_text
 * placeholders are shown instead. datas is created with the fragment rather than with the view, so
 * its rows outlive a rebuilt view.
 */
package com.valnonor.sdk.Fragment;

import android.content.Intent;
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

import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.ui.WebActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class StrategyTwoFragment extends Fragment{
    /**
     * Page to fetch next, starting at 1. It is raised before a scroll load and lowered again if
     * that load brings no rows.
     */
    private int pagecode=1;
    private View containerView;
    private ListView list;
    private ListAdapter adapter;
    private List<StrategyResult.ListsBean> datas = new ArrayList<>();
    /**
     * Set when a page reports itself as the last one. From then on, reaching the bottom shows a
     * toast instead of loading.
     */
    private boolean isOver=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView =inflater.inflate(MResource.getIdByName(getActivity(),"layout","fragment_strategy_two"),container,false);
        list=(ListView)containerView.findViewById(MResource.getIdByName(getActivity(),"id","list"));
        adapter=new ListAdapter();
        list.setAdapter(adapter);
        // The clicked row index is used directly on datas, which works because the list has no
        // header rows. The title extra is passed as a blank string.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "  ");
                intent.putExtra("url", datas.get(i).getOpenurl());
                startActivity(intent);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow = false;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reached when the visible window covers the last item, for example first item 8
                // plus 4 visible out of 12. An empty list never counts.
                if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0){
                    isLastRow=true;
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(isLastRow&&scrollState==SCROLL_STATE_IDLE){
                    if (!isOver){
                        // Raised before getdata so the task reads the new page. For example, 2
                        // becomes 3, and if page 3 brings no rows it drops back to 2.
                        pagecode++;
                        getdata();
                    }else{
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared so that each settle at the bottom triggers at most one load or
                    // toast.
                    isLastRow=false;
                }
            }
        });
        // A view made again for this same fragment shows the rows it already holds.
        if(datas.isEmpty()){
            getdata();
        }
        return containerView;
    }
    private void getdata(){
        new AsyncTask<Void,Void,StrategyResult>(){
            @Override
            protected StrategyResult doInBackground(Void... voids) {
                // Once the fragment is detached there is no context to ask the server with.
                if(getActivity()==null){
                    return null;
                }
                return GetDataImpl.getInstance(getActivity()).GetStrategyList(pagecode);
            }
            @Override
            protected void onPostExecute(StrategyResult result) {
                super.onPostExecute(result);
                // The placeholders appear only for an empty list on page 1. A null result or a
                // null list shows nothing.
                if(pagecode==1&&result != null&&result.getLists() != null && result.getLists().size() == 0){
                    // The fragment may have been detached while the request ran, and without an
                    // activity the ids cannot be looked up.
                    if(getActivity()==null){
                        return;
                    }
                    containerView.findViewById(MResource.getIdByName(getActivity(), "id", "tag_image")).setVisibility(View.VISIBLE);
                    containerView.findViewById(MResource.getIdByName(getActivity(),"id","tag_text")).setVisibility(View.VISIBLE);
                }
                // Only a non-empty page is appended. A null or empty result leaves isOver false
                // and takes a later page number back, so the next scroll asks for that page again.
                if (result != null && result.getLists() != null && result.getLists().size() > 0) {
                    datas.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                    final int nowPage=result.getNow_page();
                    final int totalPage=result.getTotal_page();
                    // Only an exact match ends paging. For page 4 of 4, isOver becomes true, and
                    // any other pair leaves it unchanged.
                    if(nowPage==totalPage){
                        isOver=true;
                    }
                }else if(pagecode>1){
                    pagecode--;
                }
            }
        }.execute();
    }

    class  ListAdapter extends BaseAdapter{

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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each row is inflated anew, and the recycled view argument is not used.
            View view1=ViewGroup.inflate(getActivity(),MResource.getIdByName(getActivity(),"layout","strategy_item"),null);
            TextView title=(TextView)view1.findViewById(MResource.getIdByName(getActivity(),"id","title"));
            title.setText(datas.get(i).getPost_title());
            TextView time=(TextView)view1.findViewById(MResource.getIdByName(getActivity(),"id","time"));
            time.setText("发布时间:"+datas.get(i).getPost_date());
            ImageView image=(ImageView)view1.findViewById(MResource.getIdByName(getActivity(),"id","image"));
            // Image loading is handed to Util along with the target view, and the last argument is
            // passed as given.
            Util.loadImage(datas.get(i).getPic1(),image,2);
            return view1;
        }
    }
}
