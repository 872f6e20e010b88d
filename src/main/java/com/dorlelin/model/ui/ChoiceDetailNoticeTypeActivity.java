/*
 * Lists the detail types of the one notice category chosen before, which arrives in the
 * "smallType" extra.
 */
package com.dorlelin.model.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DetailTypeModel;
import com.dorlelin.model.ui.adpter.itemview.DetailTypeHolder;
import com.dorlelin.model.utils.CircleUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.inclued_normal_listview)
public class ChoiceDetailNoticeTypeActivity extends HeaderActivity {
	
    @ViewById(R.id.listview)
    ListView listview ;
	
	private ArrayList<DetailTypeModel> detailType = new ArrayList<DetailTypeModel>(10);
	
	private WArrayAdapter<DetailTypeModel,DetailTypeHolder> mAadapter ; 

	@AfterViews
	void inintActivty() {
		Bundle mBundle = getIntent().getExtras();
		// Without extras the starting list stays empty, so the adapter shows no rows.
		if (mBundle != null && !mBundle.isEmpty()) {
			// The extra counts from 1, like smallType in ChoiceCircleTypeActivity, so 1 is
			// subtracted to get the index passed to CircleUtils.getDetailType; smallType 3 reads
			// entry 2.
			detailType = CircleUtils.getDetailType(this, mBundle.getInt("smallType") - 1 );
		}	
		mActionBar.setTitle(R.string.choice_notice_detail_type).setLeftImage(
				R.drawable.ic_arrow_left);
		mAadapter = new WArrayAdapter<DetailTypeModel,DetailTypeHolder>(this, detailType, new DetailTypeHolder()) ;
		listview.setAdapter(mAadapter);
	}

	@Click(R.id.commonui_actionbar_left_container)
	void myClick(View v) {
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;
		}
	}

}
