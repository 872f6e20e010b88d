/*
 * Shows the circle categories in two grids, date and notice, and builds each from a string array
 * of titles and a typed array of icon resources. After the views bind, both typed arrays are
 * converted into lists of resource IDs. inintData then pairs each title with the icon at the same
 * index, and each grid gets its own adapter over the list that results.
 */
package com.dorlelin.model.ui;

import android.content.res.TypedArray;
import android.view.View;

import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.ChoiceTypeModel;
import com.dorlelin.model.ui.adpter.itemview.ChoiceTypeHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.ExpandGridView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.layout_choice_circle_type_activity)
public class ChoiceCircleTypeActivity extends HeaderActivity {

	@ViewById(R.id.type_date)
	ExpandGridView date ;	
	@ViewById(R.id.type_notice)
	ExpandGridView notice ;
	
	@StringArrayRes(R.array.circle_type_title_date)
	String[] titleDate ;
	
	@StringArrayRes(R.array.circle_type_title_notice)
	String[] titleNotice ;

	/**
	 * Icon IDs are read by index alongside the title array, so each list needs at least as many
	 * entries as there are titles.
	 */
	private ArrayList<Integer> dateResIds = new ArrayList<Integer>(10);

	private ArrayList<Integer> noticeResIds = new ArrayList<Integer>(10);

	private ArrayList<ChoiceTypeModel> mDateList = new ArrayList<ChoiceTypeModel>();

	private ArrayList<ChoiceTypeModel> mNoticeList = new ArrayList<ChoiceTypeModel>();
	
	private WArrayAdapter<ChoiceTypeModel, ChoiceTypeHolder> mDateAdapter;
	private WArrayAdapter<ChoiceTypeModel, ChoiceTypeHolder> mNoticeAdapter ;

	@Click(R.id.commonui_actionbar_left_container)
	void myClickv(View v) {
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;
		}
	}

	@AfterViews
	void inintActivity() {
		mActionBar.setTitle(R.string.choice_type).setLeftImage(
				R.drawable.ic_arrow_left);
		
		TypedArray drawbleDate = getResources().obtainTypedArray(R.array.circle_type_resid_date);
		Common.changeXMLDataToIds(drawbleDate, dateResIds);
		TypedArray drawbleNotice = getResources().obtainTypedArray(R.array.circle_type_resid_notice);
		Common.changeXMLDataToIds(drawbleNotice, noticeResIds);
		
		inintData(1,titleDate,dateResIds,mDateList);
		mDateAdapter = new WArrayAdapter<ChoiceTypeModel, ChoiceTypeHolder>(this, mDateList, new ChoiceTypeHolder());
		
		inintData(2,titleNotice,noticeResIds,mNoticeList);
		mNoticeAdapter = new WArrayAdapter<ChoiceTypeModel, ChoiceTypeHolder>(this, mNoticeList, new ChoiceTypeHolder());
		
		date.setAdapter(mDateAdapter);
		notice.setAdapter(mNoticeAdapter);
		}

	/**
	 * @param bigType
	 * @param title
	 * @param resIds
	 * @param mDataList
	 */
	private void inintData(int bigType,String[] title, ArrayList<Integer> resIds,
			ArrayList<ChoiceTypeModel> mDataList) {
		
		int size = title.length;
		// Items are laid out in rows of three; m is the number of items in the last, partial row,
		// or 0 when every row is full.
		int m =  size % 3;
		
		for (int i = 0    ; i < size ; i ++)
		{
			ChoiceTypeModel model = new ChoiceTypeModel();
			model.bigType = bigType;
			model.name = title[i];
			// smallType counts from 1, and bigType is 1 for date and 2 for notice.
			model.smallType = i + 1;
			model.resId = resIds.get(i);
			// 检查 是否需要画右边线 
			if (( i + 1 ) % 3 == 0)			
				model.rightLine = false;
			// 检查是否需要画底线
			if ( m == 0 )
			{
				// Removes the bottom line from the last row. With 8 titles m is 2, so items 7 and
				// 8 lose it; with 9 titles m is 0, so items 7 to 9 lose it. Items 3, 6 and 9 lose
				// their right line because they end a row.
				if ( i + 1 > size - 3 )
					model.buttomLine = false ;				
			}else 
				if ( i + 1 >  size - m)
					model.buttomLine = false ;
			mDataList.add(model);
		}
	}
}
