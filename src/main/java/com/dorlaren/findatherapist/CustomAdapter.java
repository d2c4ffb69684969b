package com.dorlaren.findatherapist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row per DataModel: its name and a checkbox showing checked. The checkbox takes no clicks, so
 * a tap reaches the list's item listener, which toggles the item and calls notifyDataSetChanged.
 */
public class CustomAdapter extends ArrayAdapter<DataModel> {

    public CustomAdapter(ArrayList<DataModel> data, Context context) {
        super(context, R.layout.row_checkbox, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_checkbox, parent, false);
        }
        DataModel dataModel = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtName)).setText(dataModel.getName());
        ((CheckBox) convertView.findViewById(R.id.checkBox)).setChecked(dataModel.checked);
        return convertView;
    }
}
