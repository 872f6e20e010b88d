/*
 * Backs a ListView of FilterModel rows where one row is selected at a time. The selected row gets
 * a highlight background and is disabled, while the others stay transparent and clickable.
 * Selection lives in each model's select flag, and lastFilterUser points at the current one so a
 * click can clear it. A click moves the flag, reports the whole list and the new model to the
 * registered listener, then refreshes all rows. inintData swaps the list, and toTop scrolls the
 * selected row into view.
 */
package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.model.FilterModel;

import java.util.ArrayList;
import java.util.List;

public class FilterUserAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<FilterModel> list = new ArrayList<FilterModel>();
    private ViewHolder holder = null;
    private Resources res;
    /**
     * Model whose flag is set; inintData, the binding of a selected row and each click all update
     * it, so the next click knows which flag to clear.
     */
    private FilterModel lastFilterUser;
    private OnFilterItemSelectLinstener onFilterItemSelectLinstener;

    public FilterUserAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_filter_item, null);
            res = convertView.getResources();
            holder.filter_item = (TextView) convertView.findViewById(R.id.tv_filter_item);
            // Both colours are resolved once per inflated row and kept in its holder, so recycled
            // rows skip the lookups.
            holder.normalColor = res.getColor(R.color.transparent);
            holder.highColor = res.getColor(R.color.popbg);
            convertView.setTag(holder);
        }

        final FilterModel filterUser = list.get(position);
        holder = (ViewHolder) convertView.getTag();
        if (filterUser.isSelect()) {
            lastFilterUser = filterUser;
            holder.filter_item.setBackgroundColor(holder.highColor);
            // A disabled row does not fire its click listener, so tapping the current selection
            // does nothing.
            holder.filter_item.setEnabled(false);
        } else {
            holder.filter_item.setBackgroundColor(holder.normalColor);
            holder.filter_item.setEnabled(true);
        }
        holder.filter_item.setText(filterUser.getFilter());
        holder.filter_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clear the old flag first; otherwise two models would stay selected and
                // findSelectIndex would return the earlier one.
                if (lastFilterUser != null) {
                    lastFilterUser.setSelect(false);
                }
                filterUser.setSelect(true);
                lastFilterUser = filterUser;
                if (onFilterItemSelectLinstener != null) {
                    onFilterItemSelectLinstener.FilterItem(list, filterUser);
                }
                // Rebinding every row redraws both the old and the new selection colours.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Keeps the caller's list itself. The selected model of the new list is remembered at once,
     * even if its row is not bound.
     */
    public void inintData(List<FilterModel> list) {
        this.list = list;
        int index = findSelectIndex(list);
        lastFilterUser = index != -1 ? list.get(index) : null;
        notifyDataSetChanged();
    }

    /**
     * Scrolls so the selected row sits at the top with no offset; leaves the list alone when no
     * row is selected.
     */
    public void toTop(ListView listview) {
        int count = findSelectIndex(list);
        if (count != -1) {
            listview.setSelectionFromTop(count, 0);
        }
    }

    /**
     * Returns the index of the first selected model, or -1 if none; for example, flags false,
     * true, true give 1.
     */
    private int findSelectIndex(List<FilterModel> list) {
        for (int i = 0; i < list.size(); i++) {
            FilterModel model = list.get(i);
            if (model.isSelect()) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView filter_item;
        int normalColor;
        int highColor;
    }

    public void setOnFilterItemSelectLinstener(OnFilterItemSelectLinstener onFilterItemSelectLinstener) {
        this.onFilterItemSelectLinstener = onFilterItemSelectLinstener;
    }

    public interface OnFilterItemSelectLinstener {
        void FilterItem(List<FilterModel> list, FilterModel filterModel);
    }
}
