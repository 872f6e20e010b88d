/*
 * Pages banner images for an auto-scrolling pager. Each page inflates a layout and loads its
 * header's trimmed url into the image view. On tap, it opens the web view screen with the header's
 * link and a fixed title. With infinite loop on, the page count becomes Integer.MAX_VALUE and
 * positions wrap onto the header list.
 */
package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.model.R;
import com.dorlelin.model.model.HomeHeader;
import com.dorlelin.model.ui.WebViewActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.AutoScrollViewPager;

import java.util.List;

public class HeaderAdapter extends PagerAdapter {
    private List<HomeHeader> headers;
    private Context mContext;
    private boolean isInfiniteLoop;

    public HeaderAdapter(Context mContext, List<HomeHeader> mHomeHeader) {
        this.headers = mHomeHeader;
        this.mContext = mContext;
        this.isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : headers.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so identity is the match.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not reused; a destroyed page is simply removed, and a new one is inflated when
        // needed.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view;
        ViewHolder holder = null;
        if (headers.size() > 0) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_mlove_item, null);
            holder.imageView = (SimpleDraweeView) view.findViewById(R.id.iv_header);
            // The modulo wraps looped positions: with 3 headers, position 7 shows header 1.
            final HomeHeader mHeader = headers.get(position % headers.size());
            holder.imageView.setImageURI(Uri.parse(mHeader.url.trim()));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle adBundle = new Bundle();
                    adBundle.putString("title", "详情");
                    adBundle.putString("url", mHeader.weburl);
                    Common.openActivity(mContext, WebViewActivity_.class, adBundle);

                }
            });
            ((AutoScrollViewPager) container).addView(view);

        } else {
            // With no headers, no page is added and null is returned.
            view = null;
        }
        return view;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public HeaderAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }


    private static class ViewHolder {
        SimpleDraweeView imageView;
    }

}
