/*
 * Lets the user tick items in a list handed in by the caller, then returns that list with its
 * checked flags set. The title and the list come from the intent extras "TITLE_TEXT" and "DATA",
 * and CustomAdapter shows the list. Tapping a row flips that item's flag in place, Clear unticks
 * every item, and Done sends the list back with RESULT_OK. The "n selected" label is worked out
 * again from the flags after each change.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CheckBoxListActivity extends Activity {

    ArrayList<DataModel> dataModels;
    ListView listView;
    private CustomAdapter adapter;
    TextView tv_title, tv_selectedcount;
    Button b_clear, b_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkboxlist);

        // If the extras are missing, the exception is swallowed, so the title stays as the layout
        // has it.
        try {
            String title = getIntent().getExtras().getString("TITLE_TEXT");
            dataModels = (ArrayList<DataModel>)getIntent().getExtras().get("DATA");
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(title);
        }
        catch (Exception e)
        {}

        tv_selectedcount = (TextView) findViewById(R.id.tv_selectedcount);

        b_clear = (Button) findViewById(R.id.b_clear);
        b_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clear();
            }
        });
        b_done = (Button) findViewById(R.id.b_done);
        b_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The result carries the list with its checked flags back as "DATA".
                returnIntent.putExtra("DATA", dataModels);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);

        adapter = new CustomAdapter(dataModels, getApplicationContext());

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataModel dataModel = dataModels.get(position);
                // The flag is flipped on the shared model object. The adapter reads the same
                // objects, so notifyDataSetChanged is enough to redraw the checkbox.
                dataModel.checked = !dataModel.checked;

                adapter.notifyDataSetChanged();

                // onCreate does not set this label; it first changes after a tap or a Clear.
                tv_selectedcount.setText(getSelectedItemsCount() + " selected");
            }
        });
    }

    /**
     * Counts every checked item on each call; for example, 3 ticked out of 5 gives 3.
     */
    int getSelectedItemsCount()
    {
        int count = 0;
        for(int i=0; i<dataModels.size(); i++)
        {
            if(dataModels.get(i).checked == true)
                count++;
        }

        return count;
    }

    /**
     * Unticks every item in place, so a Done after a Clear returns the whole list unchecked.
     */
    void clear()
    {
        for(int i=0; i<dataModels.size(); i++)
        {
            dataModels.get(i).checked = false;
        }

        adapter.notifyDataSetChanged();
        tv_selectedcount.setText("0 selected");
    }
}
