/*
 * Shows a paged grid of magazines fetched through TheatreDataParser.qryTheaterMagazine, and
 * downloads or opens each one as a PDF when tapped. Pull-to-refresh, the load-more footer and the
 * retry views all go through initData, which builds the query strings, and then loadMagazineList.
 * That task's reply replaces magazineList under flag REFRESH or is appended to it under LOAD_MORE.
 * currentIndex, offset and totalCount carry the paging state between requests and across onResume.
 * Each tap reads and sets a per-item status kept in the DownloadManager singleton, then starts a
 * DownloadTask thread, marks the download stopping, or opens the finished file.
 */
package com.quanonix.ticket.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.adapter.TheatreElecJournalGridAdapter;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.downloader.DownloadManager;
import com.quanonix.ticket.downloader.DownloadTask;
import com.quanonix.ticket.model.Magazine;
import com.quanonix.ticket.model.Magazines;
import com.quanonix.ticket.service.TheatreDataParser;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncProgressiveTask;
import com.quanonix.ticket.widget.PullToRefreshBase;
import com.quanonix.ticket.widget.PullToRefreshGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TheatreElecJournaListlFragment extends Fragment implements View.OnClickListener{
	private static final Logger LOGGER = LoggerFactory.getLogger("TheatreElecJournaListlFragment");
	/**
	 * REFRESH replaces the shown list with the reply, and LOAD_MORE appends the reply to it. The
	 * flag keeps its value until a pull or a load-more tap sets it again, so retry taps and
	 * onResume reuse whichever value was set last.
	 */
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	private View mLoadMoreView;
	private TextView mLoadMoreTextView;
	private View mLoadingView;
	private View loadFail;
	private View noData;
	private List<Magazine> magazineList;
	private LinearLayout loading;
	private int flag = REFRESH;
	/**
	 * Count of items received since the last refresh. The next page is requested from currentIndex
	 * + 1, so holding 20 items asks for start 21.
	 */
	private int currentIndex = 0;
	/**
	 * Page size sent with every request; onResume puts it back to 20 when it reloads.
	 */
	private int offset = 20;
	/**
	 * Total reported by the latest successful reply. It is compared with currentIndex to decide
	 * whether the load-more footer is shown.
	 */
	private int totalCount = 0;
	
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private TheatreElecJournalGridAdapter gridAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().saveFragmentInstanceState(this);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.electronic_journal_layout, null);
        loading   			= (LinearLayout)view.findViewById(R.id.loadingLay);

        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        loadFail            = view.findViewById(R.id.loadingFailLayout);
        noData              = view.findViewById(R.id.noDataLayout);
        // Both views act as retry buttons; onClick requests the page after currentIndex again.
        loadFail.setOnClickListener(this);
        noData.setOnClickListener(this);
        
     // 加载更多：foot
        mLoadMoreView           = view.findViewById(R.id.load_more_view);
        // The footer starts hidden and is shown only by a successful reply that leaves items
        // beyond currentIndex.
        mLoadMoreView.setVisibility(View.GONE);
        mLoadMoreTextView       = (TextView)view.findViewById(R.id.load_more_tv);
        mLoadingView            = view.findViewById(R.id.loading_layout);
        
        mLoadMoreTextView.setOnClickListener(this);

        return view;
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		// magazineList is kept. A non-empty list is rebound with its paging counters instead of
		// fetched again; otherwise the counters reset.
		if (magazineList != null && !magazineList.isEmpty()) {			
			initAdapterNew();
		} else {			
			currentIndex = 0;
			offset = 20;
			totalCount = 0;		
			// Paging is 1-based, so the first page starts at index 1, not 0.
			initData(currentIndex + 1, offset, "E");
		}
		// 友盟 ： 页面访问统计
		MobclickAgent.onPageStart("TheatreElecJournaListlFragment");
	}

	@Override
	public void onPause()
    {
        super.onPause();
        LOGGER.debug("onPause TheatreElecJournaListlFragment");
        if(gridAdapter != null)
        {
            // gridAdapter exists only after a successful load, hence the null check.
            gridAdapter.onPause();
        }
        // 友盟 ： 页面统计
        MobclickAgent.onPageEnd("TheatreElecJournaListlFragment");
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
        LOGGER.debug("onDestroy TheatreElecJournaListlFragment");
	}
	
	/**
	 * The three keys and the three values are each joined with ";" and pair up by position. For
	 * example, index 21 with offset 20 gives the value "21;20;E".
	 */
	private void initData(int index, int offset,String filterModel) {
		String searchKey = "" + "BI" + ";" + "C" + ";"+"T";		
		String searchValue = index + ";" + offset + ";" + filterModel;
		loadMagazineList(searchKey, searchValue);
	}
	
	private void loadMagazineList(final String searchKey, final String searchValue) {
		new AsyncProgressiveTask<Void, Magazines>(getActivity()) {  
            @Override
            protected void onPreExecute() {
            	// The full-screen spinner is skipped only when appending below a list already on
            	// screen; a refresh or a first load always shows it.
            	if(magazineList != null && !magazineList.isEmpty() && flag != REFRESH){
            		loading.setVisibility(View.GONE);
            	}else {
            		loading.setVisibility(View.VISIBLE);
            	}
            	loadFail.setVisibility(View.GONE);
            	noData.setVisibility(View.GONE);
            }
              
            @Override  
            protected Magazines doInBackground(Void... params) throws Exception { 
                return TheatreDataParser.qryTheaterMagazine(searchKey, searchValue);
            }
            
            @Override
            protected void onCancelled(Exception e) {
            	super.onCancelled(e);
            	loading.setVisibility(View.GONE);
            	// Ends the pull gesture and offers "load more" again, so either can be retried.
            	mPullRefreshGridView.onRefreshComplete();
            	mLoadMoreTextView.setVisibility(View.VISIBLE);
            	mLoadingView.setVisibility(View.GONE);
            	// The failure view appears only when nothing has been loaded yet. With items on
            	// screen, only the re-enabled footer signals the failure.
            	if(magazineList != null && !magazineList.isEmpty()){
            		loadFail.setVisibility(View.GONE);
            	}else {
            		loadFail.setVisibility(View.VISIBLE);
            	}
            	noData.setVisibility(View.GONE);
            }
            @Override  
            protected void onPostExecute(Magazines result) {
            	loading.setVisibility(View.GONE);  
            	loadFail.setVisibility(View.GONE);
            	// The pull gesture is ended for every outcome, including error replies.
            	mPullRefreshGridView.onRefreshComplete();
            	if(result != null) {
            		// Only a result code of "0" with a non-empty list changes the data. Any other
            		// code, an empty list or a null reply shows a toast and, if nothing is loaded,
            		// the no-data view.
            		if ("0".equals(result.getResult())) {
            			if(!AndroidUtil.isEmpty(result.getManazineList())) {
	            			if (flag == REFRESH) {
	            				if (result != null && result.getManazineList() != null && result.getManazineList().size() > 0) {
	            					// A refresh restarts paging: currentIndex becomes the size of
	            					// this first page and the whole list is replaced, dropping any
	            					// earlier pages.
	            					currentIndex = result.getManazineList().size();
	            					magazineList = result.getManazineList(); 
	            					totalCount = result.getTotalCount();         		
	            					initAdapterNew();
	            				}
		            		} else if (flag == LOAD_MORE) {
		            			if (result != null && result.getManazineList()!= null && result.getManazineList().size() > 0) {
		            				// For example, 20 held plus 20 received gives 40, so the next
		            				// request starts at 41.
		            				currentIndex = currentIndex + result.getManazineList().size();
		            				recombination(result);
		            				if(gridAdapter!= null) {
		            					gridAdapter.notifyDataSetChanged();
		            				}else {
		            					magazineList = result.getManazineList();
		            					initAdapterNew();
		            				}
		            				totalCount = result.getTotalCount();
		                		}
		            		} 
		            		
		            		// The footer stays hidden once items received reach the reply's total count.
		            		// Otherwise the "load more" text is offered again and its spinner
		            		// hidden.
		            		if (currentIndex >= totalCount) {
		            			mLoadMoreView.setVisibility(View.GONE);
		            		} else {
		            			mLoadMoreView.setVisibility(View.VISIBLE);
		    					mLoadMoreTextView.setVisibility(View.VISIBLE);
		    					mLoadingView.setVisibility(View.GONE);
		            		}
	            		} else {
	            			AndroidUtil.showToast(getActivity(), result.getMessge());
	            			if(magazineList != null && !magazineList.isEmpty()){
	                    		noData.setVisibility(View.GONE);
	                    	}else {
	                    		noData.setVisibility(View.VISIBLE);
	                    	}
	            		}
            		}else {
            			AndroidUtil.showToast(getActivity(), result.getMessge());
            			if(magazineList != null && !magazineList.isEmpty()){
                    		noData.setVisibility(View.GONE);
                    	}else {
                    		noData.setVisibility(View.VISIBLE);
                    	}
            		}
            	}else {
            		// A null reply carries no message, so a fixed text is shown instead.
            		AndroidUtil.showToast(getActivity(), "未知错误");
            		if(magazineList != null && !magazineList.isEmpty()){
                		noData.setVisibility(View.GONE);
                	}else {
                		noData.setVisibility(View.VISIBLE);
                	}
            	}
            }  
        }.execute();
	}
	
	class MagazinePerYear {
		public String year;
		public List<Magazine> magazineList;
	}
	
	/**
	 * 合并数据
	 * @param result
	 */
	private void recombination(Magazines result){
		// Appends every item of the reply to magazineList in order, creating the list if there is
		// none. Duplicates are not filtered, and a null or empty reply changes nothing.
		if(result !=null && result.getManazineList() != null && !result.getManazineList().isEmpty()){
			if(magazineList == null){
				magazineList = new ArrayList<Magazine>();
			}
			if(result!= null && result.getManazineList() != null){
    			int magazineListNum = result.getManazineList().size();
    			for(int i=0; i< magazineListNum ; i++){
    				magazineList.add(result.getManazineList().get(i));
    			}
			}
		}
	}
	
	/**
	 * Each call builds a new adapter over magazineList and installs both listeners again,
	 * replacing the earlier ones. With a null list it does nothing.
	 */
	private void initAdapterNew() {
		if(magazineList != null) {
			gridAdapter = new TheatreElecJournalGridAdapter(getActivity(),magazineList);
			mGridView.setAdapter(gridAdapter);
			mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// A pull reloads from index 1 with the current page size, so onPostExecute
					// takes the REFRESH branch and replaces the list.
					flag = REFRESH;
					initData(1, offset, "E");
				}
				@Override
				public void onLoading() {

				}

			});

			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					ImageView downloadStatus = (ImageView) view.findViewById(R.id.downloadStatus);

					// position indexes magazineList directly, so the list must match what the
					// adapter shows.
					Magazine magazine = magazineList.get(position);
					
					// Every PDF goes into one directory on external storage and is named by its
					// title, so two magazines with equal titles share one file.
					File destDir = new File(Environment.getExternalStorageDirectory(),"FINIXX/download/");
					if (!destDir.exists())
					{
							destDir.mkdirs();
					}
					String downPath = destDir+ "/" + magazine.getTitle()+".pdf";
					// A title containing separators or ".." can resolve outside destDir. For
					// example, "../x" resolves to the parent of download, and such a tap returns
					// here with no effect.
					if (!isInsideDir(destDir, new File(downPath)))
					{
						return;
					}
					String downUrl = magazine.getUrl();
					// The magazine index is the key under which DownloadManager keeps this item's
					// status.
					String downId = magazine.getIndex();
					
					// 下载状态：停止
					if(DownloadManager.getInstance().getDownloadStatus(downId) == DownloadManager.DownloadStatusEnum.stoping.getValue())
					{
						downloadStatus.setImageResource(R.drawable.bt_download_start);												
						createDownloadTask(downId,downUrl,downPath);
						
					//下载状态：下载中
					}else if(DownloadManager.getInstance().getDownloadStatus(downId) == DownloadManager.DownloadStatusEnum.downloading.getValue())
					{
						// Only the shared status changes here; this code does not touch the
						// running thread.
						DownloadManager.getInstance().setDownloadStatus(downId, DownloadManager.DownloadStatusEnum.stoping.getValue());
						downloadStatus.setImageResource(R.drawable.bt_download_pause);
						
					//下载状态：下载完毕
					}else if(DownloadManager.getInstance().getDownloadStatus(downId) == DownloadManager.DownloadStatusEnum.downloaded.getValue())
					{
						// openPDF does nothing if the file is no longer on disk.
						openPDF(downPath);
					}					
				}
			});
		} 
	}
	
	/**
	 * Canonical paths resolve "." and ".." and symbolic links before the comparison. The trailing
	 * separator keeps a sibling such as "download2/x" from matching a base of "download". Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file)
	{
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void openPDF(String filePath)
	{
		File file = new File(filePath);
		if(file.exists()) {
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			try {
				getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {}
		}
    }
	
	// 创建下载线程
	private void createDownloadTask(String dId,String dUrl,String dPath)
	{
		// Length of any partial file already at dPath, or 0 when there is none; it is passed to
		// DownloadTask along with the path.
		Long dSize = getFileSize(dPath);
		
		// The status is set to downloading before the thread starts, so an immediate second tap
		// takes the pause branch instead of starting a second task.
		DownloadManager.getInstance().setDownloadStatus(dId, DownloadManager.DownloadStatusEnum.downloading.getValue());
				
  	  	DownloadTask downloadTask = new DownloadTask(getActivity(),dId,dUrl ,dPath,dSize);
		// Each started download gets its own new thread, and nothing here ties its lifetime to the
		// fragment.
		Thread thread = new Thread(downloadTask);
		thread.start();	
	}
	
	private Long getFileSize(String downPath)
	{		
		// File.length returns 0 for a missing file, and the catch also falls back to 0.
		Long fileSize = 0l;
		try 
		{
			File file = new File(downPath);
			fileSize =  file.length();

		} catch (Exception e) {
		}	
		return fileSize;
	}


	@Override
	public void onClick(View v) {
		if(v == mLoadMoreTextView) {
			// The tap target is hidden while the request runs so it cannot be tapped twice.
			// onCancelled shows it again, and so does a successful reply that leaves pages
			// remaining.
			mLoadMoreTextView.setVisibility(View.GONE);
			mLoadMoreView.setVisibility(View.VISIBLE);
			flag = LOAD_MORE;
			initData(currentIndex + 1, offset, "E");
		}else if(v == loadFail || v== noData) {
			// A retry keeps the current flag and start index, so a failed first load asks for
			// start 1 again.
			initData(currentIndex + 1, offset, "E");
		}
	}
}
