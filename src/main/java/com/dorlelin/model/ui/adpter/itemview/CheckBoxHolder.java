/*
 * Shows one checkbox per row, each backed by a Map, and writes the user's toggles straight back
 * into that map under "status", so the list itself holds the current choices. Each row map must
 * hold a "name" value and a Boolean "status". inflate runs before bind so that the checkbox has
 * been found.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;

import java.util.List;
import java.util.Map;

public class CheckBoxHolder implements SingleWonder<Map<String, Object>, CheckBoxHolder>, CompoundButton.OnCheckedChangeListener {


    private CheckBox mCheckBox;

    Map<String, Object> map;

    public CheckBoxHolder() {

    }

    @Override
    public CheckBoxHolder newInstance() {
        return new CheckBoxHolder();
    }

    @Override
    public void bind(Context context, int position, List<Map<String, Object>> list) {
        // map is reassigned before setChecked, so any change callback fired during rebinding
        // writes into this row's map rather than the previously bound one.
        map=list.get(position);
        mCheckBox.setText(map.get("name").toString());
        mCheckBox.setChecked((Boolean) map.get("status"));
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_checkbox, parent, false);
        mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        map.put("status",isChecked);
    }
}
