package com.dorlelin.model.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * desc  :Adapter的万能Item解析工具
 */
public abstract class XAdapterItem<T extends AdapterModel> extends RecyclerView.ViewHolder {
    /**
     * Item上下文
     */
    protected Context mContext;

    /**
     * 普通构造方法
     *
     * @param context      上下文
     * @param itemLayoutId 要渲染的Layout控件Id
     */
    protected XAdapterItem(Context context, int itemLayoutId) {
        // Inflated without a parent, so the root's layout_* attributes are dropped and
        // RecyclerView supplies default layout params.
        super(LayoutInflater.from(context).inflate(itemLayoutId, null));
        mContext = context;
    }

    /**
     * 后去对子控件的引用
     *
     * @param viewId 控件ID
     * @param <T>    控件
     * @return 控件
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(int viewId) {
        // Unchecked cast: a wrong type argument fails with ClassCastException at the caller, and
        // an id not in the item gives null.
        return (T) itemView.findViewById(viewId);
    }

    /**
     * 子控件填充View
     * <p/>
     * eg：
     * findViewById(ID_ACTV_NAME).setText(list.get(position));
     *
     * @param view     当前Item的数据
     * @param position 当前Item的位置
     * @param type     当前Item的数据Type
     * @param datas    当前的数据源
     */
    public abstract void setViews(T view, int position, int type, List<T> datas);
}
