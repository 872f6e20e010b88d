/*
 * Guide page fragment on the shared fragment_guide layout that sets the guide_three title and
 * background. Unlike the other two guide fragments, it also shows an entry button that opens
 * LoginActivity_ and finishes the host activity.
 */
package com.dorlelin.model.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_guide)
class GudieThreeFragment extends BaseFragment {

    private FragmentActivity mContext;

    @ViewById(R.id.iv_guide_bg)
    ImageView guide_bg;

    @ViewById(R.id.tv_guide_title)
    TextView title;

    @ViewById(R.id.btn_guide_in)
    Button in;


    @AfterViews
    void initFragment() {
        // Kept for the click listener, which uses it both to launch the login screen and to finish
        // the host.
        mContext = getActivity();
        initView();

    }

    private void initView() {

        title.setText(getString(R.string.guide_three));
        guide_bg.setImageResource(R.drawable.bg_guide_three);
        in.setVisibility(View.VISIBLE);
        in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Common.openActivity(mContext, LoginActivity_.class);
                // Finishing the host after opening LoginActivity_ keeps the guide off the back
                // stack, so pressing back from the login screen does not return here.
                mContext.finish();

            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
