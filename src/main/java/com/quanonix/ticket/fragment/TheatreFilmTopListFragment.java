/*
 * Shows a ranked film list from TheatreDataParser.qryTheaterFilmsRank in a ListViewEx that offers
 * pull-to-refresh and load-more. Requests go through initData and then loadFilmTopData. The reply
 * replaces filmTopList under flag REFRESH or is appended to it under LOAD_MORE, while
 * currentIndex, offset and totalCount track paging. Once currentIndex reaches totalCount, the
 * list's footer is removed. onResume always sets flag back to REFRESH, and the no-data and failure
 * views act as retry buttons.
 */
package com.quanonix.ticket.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.adapter.TheatreFilmTopAdapter;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.model.FilmTop;
import com.quanonix.ticket.model.FilmTops;
import com.quanonix.ticket.service.TheatreDataParser;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncProgressiveTask;
import com.quanonix.ticket.widget.ListViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 *  影院排行
 */
public class TheatreFilmTopListFragment extends ListFragment implements View.OnClickListener{
	private ListViewEx listView;
	private View loadFail;
	private View noData;
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	// 适配器
	TheatreFilmTopAdapter adapter;
	private List<FilmTop> filmTopList;
	private LinearLayout loading;
	private int flag = REFRESH;
	/**
	 * Number of rows received since the last refresh; the next page starts at currentIndex + 1.
	 */
	private int currentIndex = 0;
	private int offset = 20;
	/**
	 * Total from the latest successful reply. A currentIndex at or past it counts as fully loaded.
	 */
	private int totalCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().saveFragmentInstanceState(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.theatre_film_top_layout, null);
		listView      = (ListViewEx)view.findViewById(android.R.id.list);
		loading   			= (LinearLayout)view.findViewById(R.id.loadingLay);
		loadFail            = view.findViewById(R.id.loadingFailLayout);
		noData              = view.findViewById(R.id.noDataLayout);
		
		loadFail.setOnClickListener(this);
		noData.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting the flag here means a retry tap after coming back to the screen is handled as
		// a refresh.
		flag = REFRESH;
		// A kept list keeps its paging counters, so initAdapter keeps the load-more footer while
		// pages remain; otherwise the counters reset.
		if (filmTopList != null && !filmTopList.isEmpty()) {
			initAdapter();
		} else {
			currentIndex = 0;
			offset = 20;
			totalCount = 0;
			initData(currentIndex + 1, offset, "E");
		}
		
		// 友盟 ： 页面访问统计
		MobclickAgent.onPageStart("TheatreFilmTopListFragment");
	}
	
	/**
	 * 加载数据
	 */
	private void initData(int index, int offset, String filterMode) {
		// Keys and values are each joined with ";" and pair up by position. For example, start 21
		// with page size 20 sends the value "21;20;E".
		String searchKey = ""+"BR"+";"+"C"+";"+"T";		
		String searchValue =index+";"+offset+";"+filterMode;
		loadFilmTopData(searchKey, searchValue);
	}
	
	private void loadFilmTopData(final String searchKey, final String searchValue) {
		new AsyncProgressiveTask<Void, FilmTops>(getActivity()) {  
            @Override
            protected void onPreExecute() {
            	
            	// The full-screen spinner is skipped only when loading more rows below rows
            	// already shown.
            	if(filmTopList != null && !filmTopList.isEmpty() && flag != REFRESH){
            		loading.setVisibility(View.GONE);
            	}else {
            		loading.setVisibility(View.VISIBLE);
            	}
            	loadFail.setVisibility(View.GONE);
            	noData.setVisibility(View.GONE);
            }
              
            @Override  
            protected FilmTops doInBackground(Void... params) throws Exception { 
                return TheatreDataParser.qryTheaterFilmsRank(searchKey, searchValue);
            }
            
            @Override
            protected void onCancelled(Exception e) {
            	super.onCancelled(e);
            	loading.setVisibility(View.GONE);
            	// A failed load-more can fire again.
            	if (flag == LOAD_MORE) {
            		listView.onLoadMoreComplete(false);
            	}
            	// The failure view appears only when there is nothing to show; rows already loaded
            	// stay visible.
            	if(filmTopList != null && !filmTopList.isEmpty()){
            		loadFail.setVisibility(View.GONE);
            	}else {
            		loadFail.setVisibility(View.VISIBLE);
            	}
            	noData.setVisibility(View.GONE);
            }  
            @Override  
            protected void onPostExecute(FilmTops result) {
            	loading.setVisibility(View.GONE);  
            	loadFail.setVisibility(View.GONE);
            	if(result != null) {
            		if ("0".equals(result.getResult())) {
            			if(!AndroidUtil.isEmpty(result.getFilmTops())) {
	            			if (flag == REFRESH) {
	            				if (result != null && result.getFilmTops() != null && result.getFilmTops().size() > 0) {
	            					// A refresh restarts paging from this page's size and replaces
	            					// the whole list.
	            					currentIndex = result.getFilmTops().size();
	            					filmTopList = result.getFilmTops();  
	            					totalCount = result.getTotalCount();         		
	            					initAdapter();
	            				}
		            		} else if (flag == LOAD_MORE) {
		            			if (result != null && result.getFilmTops() != null && result.getFilmTops().size() > 0) {
		            				currentIndex = currentIndex + result.getFilmTops().size();
		            				recombination(result);
		            				totalCount = result.getTotalCount();
		            				if(adapter!= null) {
		            					adapter.notifyDataSetChanged();
		            				}else {
		            					filmTopList = result.getFilmTops();
		            					initAdapter();
		            				}
		                		}
		            		} 
		            		
		            		// With a total of 30 and pages of 20, load-more stays active after the
		            		// first reply at 20. The second reply of 10 rows reaches 30, which
		            		// marks loading complete and removes the footer.
		            		if (currentIndex >= totalCount) {
		            			listView.onLoadMoreComplete(true);
		            			afterLoadComplete();
		            		} else {
		            			listView.onLoadMoreComplete(false);
		            		}
	            		} else {
	            			// Other outcomes show the reply message, and the no-data view only if
	            			// nothing is loaded.
	            			AndroidUtil.showToast(getActivity(), result.getMessge());
	            			if(filmTopList != null && !filmTopList.isEmpty()){
	                    		noData.setVisibility(View.GONE);
	                    	}else {
	                    		noData.setVisibility(View.VISIBLE);
	                    	}
	            		}
            		}else {
            			AndroidUtil.showToast(getActivity(), result.getMessge());
            			if(filmTopList != null && !filmTopList.isEmpty()){
                    		noData.setVisibility(View.GONE);
                    	}else {
                    		noData.setVisibility(View.VISIBLE);
                    	}
            		}
            	}else {
            		AndroidUtil.showToast(getActivity(), "未知错误");
            		if(filmTopList != null && !filmTopList.isEmpty()){
            			noData.setVisibility(View.GONE);
                	}else {
                		noData.setVisibility(View.VISIBLE);
                	}
            	}
            }  
        }.execute();
	}
	
	
	/**
	 * 合并数据
	 * @param result
	 */
	private void recombination(FilmTops result){
		// Appends the reply rows in order, creating the list if needed; nothing is deduplicated.
		if(filmTopList == null){
			filmTopList = new ArrayList<FilmTop>();
		}
		if(result!= null && result.getFilmTops() != null){
			int filmTopListNum = result.getFilmTops().size();
			for(int i=0; i< filmTopListNum ; i++){
				filmTopList.add(result.getFilmTops().get(i));
			}
		}
	}
	
	/**
	 * 初始化Adapter
	 */
	private void initAdapter() {
		// An empty list is created so the adapter is never built over null.
		if(filmTopList == null){
			filmTopList = new ArrayList<FilmTop>();
		}
		// Every call, including each onResume with kept rows, replaces the adapter and the
		// listener.
		adapter = new TheatreFilmTopAdapter(getActivity(), filmTopList);
		listView.setAdapter(adapter);
		
		// The footer is removed at once when the kept list is already complete, for example when
		// returning to a fully loaded screen.
		if (currentIndex >= totalCount) {
			afterLoadComplete();
		}
		
		listView.setonRefreshListener(new ListViewEx.OnRefreshListener() {
			@Override
			public void onRefresh() {
				flag = REFRESH;
				initData(1, offset, "E");
				// This runs right after the request is started, so the pull indicator ends before
				// the reply arrives.
				listView.onRefreshComplete();
			}

			@Override
			public void onLoadMore() {
				flag = LOAD_MORE;
				initData(currentIndex + 1, offset, "E");
			}
		});
		
	}
	
	private void afterLoadComplete() {
		listView.removeFooterView();
	}

	@Override
	public void onClick(View v) {
		// A retry keeps the current flag and start index.
		if(v == loadFail || v== noData) {
			initData(currentIndex + 1, offset, "E");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// 友盟  :页面统计
		MobclickAgent.onPageEnd("TheatreFilmTopListFragment");
	}
}
