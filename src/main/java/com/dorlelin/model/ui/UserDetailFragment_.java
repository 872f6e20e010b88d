/*
 * Subclass of UserDetailFragment that does the wiring its annotations ask for. It loads the degree
 * and marriage string arrays in onCreate and keeps the inflated content view. Once the view
 * exists, it looks up every annotated view by id, then calls initFragment. A static
 * OnViewChangedNotifier slot is swapped for this instance's notifier around init_, so the
 * registration in init_ lands on this fragment's own notifier, which onViewCreated fires.
 * FragmentBuilder_ creates instances with their arguments set.
 */
package com.dorlelin.model.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelin.model.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserDetailFragment_
    extends UserDetailFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back right after super.onCreate, so registrations made
        // while other objects are created do not reach this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView runs and after onDestroyView clears contentView_, so
        // view lookups outside that window yield null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_userdetail unattached when the superclass supplies no
        // view; with false, the container serves only for layout parameters.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_userdetail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is non-null here because onCreate runs while the fragment is attached; the
        // arrays are read once per onCreate, before any view exists.
        Resources resources_ = this.getActivity().getResources();
        this.deg = resources_.getStringArray(R.array.degree);
        this.Marital = resources_.getStringArray(R.array.marriage);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing after super.onViewCreated hands this fragment to onViewChanged as its HasViews,
        // so every lookup goes through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserDetailFragment_ .FragmentBuilder_ builder() {
        return new UserDetailFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned before initFragment runs, which relies on them. Because this
        // runs on each onViewCreated, recreating the view after onDestroyView repeats the profile
        // request.
        this.experience = ((TextView) hasViews.findViewById(R.id.tv_user_experience));
        this.eyeColor = ((TextView) hasViews.findViewById(R.id.tv_user_eyecolor));
        this.rl_job = ((RelativeLayout) hasViews.findViewById(R.id.rl_job));
        this.degree = ((TextView) hasViews.findViewById(R.id.tv_user_degree));
        this.height = ((TextView) hasViews.findViewById(R.id.tv_user_height));
        this.rl_jiankuan = ((RelativeLayout) hasViews.findViewById(R.id.rl_jiankuan));
        this.rl_zhaobei = ((RelativeLayout) hasViews.findViewById(R.id.rl_zhaobei));
        this.type = ((TextView) hasViews.findViewById(R.id.tv_user_type));
        this.rl_toufayanse = ((RelativeLayout) hasViews.findViewById(R.id.rl_toufayanse));
        this.honour = ((TextView) hasViews.findViewById(R.id.tv_user_honour));
        this.shoes = ((TextView) hasViews.findViewById(R.id.tv_user_shoes));
        this.marray = ((TextView) hasViews.findViewById(R.id.tv_user_marray_status));
        this.wechat = ((TextView) hasViews.findViewById(R.id.tv_user_wechat));
        this.qq = ((TextView) hasViews.findViewById(R.id.tv_user_qq));
        this.phone = ((TextView) hasViews.findViewById(R.id.tv_user_tel));
        this.birthDay = ((TextView) hasViews.findViewById(R.id.tv_user_birth));
        this.rl_other = ((LinearLayout) hasViews.findViewById(R.id.rl_ohter));
        this.rl_leixing = ((RelativeLayout) hasViews.findViewById(R.id.rl_leixing));
        this.cup = ((TextView) hasViews.findViewById(R.id.tv_user_cup));
        this.rl_sanwei = ((RelativeLayout) hasViews.findViewById(R.id.rl_sanwei));
        this.BWH = ((TextView) hasViews.findViewById(R.id.tv_user_BWH));
        this.hairColor = ((TextView) hasViews.findViewById(R.id.tv_user_haircolor));
        this.style = ((TextView) hasViews.findViewById(R.id.tv_user_style));
        this.shoulder = ((TextView) hasViews.findViewById(R.id.tv_user_shoulder));
        this.weight = ((TextView) hasViews.findViewById(R.id.tv_user_weight));
        this.job = ((TextView) hasViews.findViewById(R.id.tv_user_job));
        this.rl_xiema = ((RelativeLayout) hasViews.findViewById(R.id.rl_xiema));
        this.rl_fengge = ((RelativeLayout) hasViews.findViewById(R.id.rl_fengge));
        this.rl_yanjingyanse = ((RelativeLayout) hasViews.findViewById(R.id.rl_yanjingyanse));
        initFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UserDetailFragment_.FragmentBuilder_, UserDetailFragment>
    {


        @Override
        public UserDetailFragment build() {
            UserDetailFragment_ fragment_ = new UserDetailFragment_();
            // args is the Bundle collected by FragmentBuilder; the uid and sex keys read in
            // initFragment must be put there before build.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
