/*
 * Hides the shared action bar in favour of its own search bar and rebuilds the result list after
 * every edit to the query. The text-change handler calls getlist, which fills the rows and
 * notifies the adapter so the list redraws.
 */
package com.dorlelin.model.ui;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.SearchBean;
import com.dorlelin.model.ui.adpter.itemview.CircleSearchHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.NoHideListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class CircleSearchActivity extends HeaderActivity{
	@ViewById(R.id.et_search_content3)
	EditText et_Search;
	
	@ViewById(R.id.listview_searchresult)
	NoHideListView mListView;
	private WArrayAdapter<SearchBean, CircleSearchHolder> mAdapter;
	
	private List<SearchBean> mList = new ArrayList<SearchBean>();
	
	@ViewById(R.id.layout_search)
	RelativeLayout mSearchBar;
	
	@AfterViews
	void initActivity(){
		addActToGroup("logined", this);
		
		mActionBar.setVisibility(View.GONE);
		// From KitKat on, the bar grows by the height of the status bar and is padded down by the
		// same amount, so its content starts below the status bar. A 50 px status bar and a 96 px
		// action bar height give a bar 146 px tall with 50 px of top padding.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			int barHeight = Common.getStatusBarHeight(this);
			int measuredHeight = barHeight + getResources().getDimensionPixelSize(R.dimen.actionbar_height);
			mSearchBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, measuredHeight));
			mSearchBar.setPadding(0, barHeight, 0, 0);
		}
		
		mAdapter = new WArrayAdapter<SearchBean, CircleSearchHolder>(this, mList, new CircleSearchHolder());
		mListView.setAdapter(mAdapter);
	}
	
	@Click(R.id.tv_cancel)
	void onClickHandle(View view){
		switch (view.getId()) {
		case R.id.tv_cancel:
			onBackPressed();
			hideKeyBoard();
			break;

		}
	}
	
	private void getlist(){
		// Adds one sample row per character of the trimmed query. mList is cleared first, so typing
		// "ab" one key at a time leaves 2 rows.
		mList.clear();
		for(int i=0;i<et_Search.getText().toString().trim().length();i++){
			SearchBean sb = new SearchBean();
			sb.merchname = "懒哥火锅冒菜"+i+"号";
			sb.detail = "九方购物中心";
			// Ratings cycle from 1 to 5 and then 0: row 0 gets 1 and row 5 gets 0.
			sb.assessrate = (i+1)%6;
			mList.add(sb);
		}
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Runs after every change, deletions included, so clearing the box empties the list.
	 */
	@AfterTextChange(R.id.et_search_content3)
	void getSearchReslt(){
		getlist();
	}
}
