/*
 * Builds one full-screen pager page per photo. Each page is a new Fresco view that loads the
 * photo's path as a URI and fits the whole image inside the page. Pages are created on demand in
 * instantiateItem and removed in destroyItem, and the page view itself serves as the pager's key.
 * The constructor also gives the indicator the pager and the photo count.
 */
package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.model.model.UserPhotoBean;
import com.dorlelin.model.widget.CircleIndicator;
import com.dorlelin.model.widget.JazzyViewPager;

import java.util.List;

/**
 * One full-screen page per photo of the image browser, the whole photo fitted into the page. The
 * indicator shows one dot per photo for the pager.
 */
public class ImageAdapter extends PagerAdapter {
    private Context mContext;
    private List<UserPhotoBean> mImages;

    public ImageAdapter(Context context, List<UserPhotoBean> images, JazzyViewPager pager, CircleIndicator indicator) {
        mContext = context;
        mImages = images;
        // The indicator gets the list size at construction, so its dots match the pages only while
        // the list keeps that size.
        indicator.setViewPager(pager, images.size());
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the whole match
        // test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView view = new SimpleDraweeView(mContext);
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        view.setImageURI(Uri.parse(mImages.get(position).getPath()));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page's view from the pager once it falls out of the kept range.
        container.removeView((View) object);
    }
}
