/*
 * Guide page fragment that, once its views are bound, puts the guide_one title text and background
 * image on the shared fragment_guide layout.
 */
package com.dorlelin.model.ui;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlelin.model.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_guide)
class GudieOneFragment extends BaseFragment {

    private FragmentActivity mContext;

    @ViewById(R.id.iv_guide_bg)
    ImageView guide_bg;

    @ViewById(R.id.tv_guide_title)
    TextView title;

    /**
     * Runs after view injection, so title and guide_bg are non-null when initView uses them.
     */
    @AfterViews
    void initFragment() {
        mContext = getActivity();
        initView();

    }

    private void initView() {

        title.setText(getString(R.string.guide_one));
        guide_bg.setImageResource(R.drawable.bg_guide_one);
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
