/*
 * Shows four filter categories in a list, each row giving the category name and the options picked
 * for it. Tapping a row sends that category's DataModel list to CheckBoxListActivity under request
 * 14. onActivityResult swaps in the returned list and rebuilds that row's text in filters_chosen.
 * The four lists, filters_chosen and position_opened are shared by the row-click handler, the
 * result handler and the clear dialog. After every change a fresh FilterListAdapter is installed
 * so all rows redraw from this state.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FilterActivity extends Activity
{	
	ListView listview;
	/**
	 * Row titles. The index is the row position and also picks the category list in the click and
	 * result handlers (0 treatment, 1 insurance, 2 out/inpatient, 3 gender), so the order here
	 * must match those branches.
	 */
	String[] filters = { "Treatment Programs", "Insurance", "Out / Inpatient", "Gender" };
	/**
	 * Per row, the checked names, each followed by ", ". An empty string means nothing is picked
	 * and the row shows "All". It must be as long as filters, because getView indexes both by the
	 * same position.
	 */
	String[] filters_chosen = { "", "", "", "" };
	
	
	/**
	 * Same names, in the same order, as the DataModel list built by default_treatment_programs.
	 */
	String[] treatment_programs = { "12 Step Program","Addiction",	"Adult Residential",	"Alcohol Rehab",	"Christian Rehab",	"Continuing Care",	"Depression","Detox Program",	"Drug Rehab",	"Dual Diagnosis","Eating Disorder",	"Equine Therapy",	"Intervention","Medication-Assisted Detox",	"Opiate Drug Detox",	"Outdoor Therapy","Pain Management",	"Psychiatric Residential",	"Residential Boarding School","Residential Inpatient",	"Residential Relapse Recovery",	"Sex Addiction Program","Small Residential Programs",	"Substance Abuse",	"Support Living","Teens & Adolescent Residential",	"Transitional Independent Living Programs",	"Wilderness Rehab",	"Young Adult Residential" };
	 
	
	/**
	 * Same names and order as default_insurance builds; the first entry is itself a choice, not a
	 * reset.
	 */
	String[] insurance = { "Any Insurance","AMERIGROUP",	"Aetna",	"AmeriHealth",	"American Behavioral",	"Anthem",	"Beech Street",	"Behavioral Health Systems",	"Blue Cross",	"Blue Shield",	"BlueCross and BlueShield",	"Cigna","ComPsych",	"Coventry",	"First Health",	"GHI","Great - West Life",	"Guardian",	"Humana",	"Kaiser",	"MHN",	"Magellan Behavioral Health",	"Medicaid","Medicare",	"Multiplan",	"Optum",	"TRICARE","UnitedHealthcare",	"ValueOptions",	"WellPoint" };
	
	
	String[] out_in_patient = { "Intensive Outpatient Program",	"Long Term (>30 Days) Residential",	"Outpatient",	"Partial Hospitalization (Day Treatment)",	"Short Term (<30 Days) Residential",	"Therapeutic Boarding School" };
	
	
	String[] gender = { "Male", "Female" };
	
	/**
	 * One list per category, unchecked at first and then as CheckBoxListActivity last returned it,
	 * passed to CheckBoxListActivity as the "DATA" extra.
	 */
	ArrayList<DataModel> al_treatment_programs = null, al_insurance = null, al_out_in_patient = null, al_gender = null;
	/** The row whose CheckBoxListActivity is open. */
	int position_opened;
	
	
	/**
	 * Builds the unchecked lists, then wires row taps to the checkbox screen and the clear button
	 * to a confirmation dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.filter_screen);
		
		
		// A category starts with every option unchecked only when its list has not been set yet.
		if(al_treatment_programs == null)
			al_treatment_programs = default_treatment_programs();
		
		if(al_insurance == null)
			al_insurance = default_insurance();
		
		if(al_out_in_patient == null)
			al_out_in_patient = default_out_in_patient();
		
		
		if(al_gender == null)
			al_gender = default_gender();
		
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new FilterListAdapter());
		
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(FilterActivity.this, CheckBoxListActivity.class);
				// Recorded before launching so that onActivityResult knows which category the
				// returned list belongs to; only one open picker is tracked at a time.
				position_opened = position;
				intent.putExtra("TITLE_TEXT", filters[position]);
				
				
				// Rows 0 to 3 map to the four lists; any other position would launch the picker
				// with no DATA extra.
				if(position == 0)
					intent.putExtra("DATA", al_treatment_programs);
				else
				if(position == 1)
					intent.putExtra("DATA", al_insurance);
				else
				if(position == 2)
					intent.putExtra("DATA", al_out_in_patient);
				else
				if(position == 3)
					intent.putExtra("DATA", al_gender);
				
				
					// 14 is the request code that onActivityResult checks before reading the
					// reply.
					startActivityForResult(intent, 14);			
			}			
		});
		
		
		((Button) findViewById(R.id.b_clear)).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{				
				clearFilterAlert();				
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reads the reply only for request 14 with RESULT_OK; data is dereferenced without a null
		// check. The returned list is kept for the row that opened it, and its checked names,
		// each followed by ", ", become that row's filters_chosen.
		if(requestCode == 14 && resultCode == RESULT_OK)
		{
			// The extra is cast unchecked to a list of DataModel, the same type that was sent out.
			ArrayList<DataModel> chosen = (ArrayList<DataModel>) data.getSerializableExtra("DATA");
			// Any position other than 0 to 2 is stored as the gender list.
			if(position_opened == 0) al_treatment_programs = chosen;
			else if(position_opened == 1) al_insurance = chosen;
			else if(position_opened == 2) al_out_in_patient = chosen;
			else al_gender = chosen;
			// Example: with Male and Female checked, the text becomes "Male, Female, " and getView
			// shows "Male, Female". With nothing checked the text is empty and the row shows
			// "All".
			StringBuilder msg = new StringBuilder();
			for(DataModel d : chosen)
				if(d.checked) msg.append(d.getName() + ", ");
			filters_chosen[position_opened] = msg.toString();
			// A new adapter makes every row rebuild its subtitle from filters_chosen.
			listview.setAdapter(new FilterListAdapter());
		}
	}
	
	
	/**
	 * Asks before clearing. Only CLEAR changes any state; CANCEL just closes the dialog.
	 */
	void clearFilterAlert()
	{
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Clear Filters");
		        builder.setMessage("Are you sure you want to clear the filters?");
		        
		        
		        builder.setPositiveButton("CLEAR", new DialogInterface.OnClickListener()
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which)
		            {
		                // Every category back to its unchecked defaults, every row to "All".
		                al_treatment_programs = default_treatment_programs();
		                al_insurance = default_insurance();
		                al_out_in_patient = default_out_in_patient();
		                al_gender = default_gender();
		                // A new array of four empty strings makes every row show the grey "All".
		                filters_chosen = new String[] { "", "", "", "" };
		                listview.setAdapter(new FilterListAdapter());
		            }
		        });

		        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which)
		            {		                
		                dialog.cancel();
		            }
		        });
		        
		        
		        builder.show();
	}		
	
	
	/**
	 * Single-dialog picker over a plain String[]. Every item starts unchecked whatever was chosen
	 * before, and seletedItems keeps the checked indices in tap order. Apply writes those names
	 * into filters_chosen[position] and redraws the list. Clear and Cancel only close the dialog.
	 */
	void showFilter(final int position, String title, final String[] data)
	{
		final ArrayList seletedItems = new ArrayList();		        
		boolean[]  _arr_checked = new boolean[data.length];
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		        
		builder.setTitle(title);
		
		
		builder.setMultiChoiceItems(data, _arr_checked, new DialogInterface.OnMultiChoiceClickListener()
		{
		           @Override
		           public void onClick(DialogInterface dialog, int which, boolean isChecked)
		           {
		               if (isChecked)
		                   seletedItems.add(which);
		               else
		               if (seletedItems.contains(which))
		            	   seletedItems.remove(Integer.valueOf(which));
		           }
		     
		       }).setPositiveButton("Apply", new DialogInterface.OnClickListener()
		       {
		           @Override
		           public void onClick(DialogInterface dialog, int id)
		           { 
		        	   StringBuilder msg = new StringBuilder();
		        	   
		        	   // Names follow tap order. Example: ticking Female (1) then Male (0) in the
		        	   // gender array gives "Female, Male, ".
		        	   for(Object i:seletedItems)
		        		   msg.append(data[(Integer)i]+", ");
		        	   
		        		filters_chosen[position] = msg.toString();		        		
		        		listview.setAdapter(new FilterListAdapter());
					}		          
					
		       }).setNeutralButton("Clear", new DialogInterface.OnClickListener()
		       {
		           @Override
		           public void onClick(DialogInterface dialog, int which)
		           {
		           }
		       }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		       {
		           @Override
		           public void onClick(DialogInterface dialog, int which)
		           {
		           }
		       });
		
		builder.create().show();
	}
	
	
	/**
	 * One row per filters entry. getItem returns null and getItemId the position, so rows are
	 * addressed by position alone.
	 */
	class FilterListAdapter extends BaseAdapter
	{ 
	    @Override
	    public int getCount()
	    { 
	        return filters.length;
	    }

	    @Override
	    public String getItem(int position)
	    {
	        return null; 
	    }

	     
	    @Override
	    public long getItemId(int position)
	    {
	        return position;   
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	// A new row is inflated on every call; convertView is not used.
	    	View itemView = getLayoutInflater().inflate(R.layout.listrow_filter, parent, false);
	    	TextView tv_title = (TextView) itemView.findViewById(R.id.title);
	    	TextView tv_subtitle = (TextView) itemView.findViewById(R.id.subtitle);
	    	tv_title.setText(filters[position]);
	    	tv_subtitle.setText(filters_chosen[position]);
	    	
	    	
	    	// Empty text gives the grey "All"; otherwise the text is shown in orange. For "Male,
	    	// ", trim gives "Male," (length 5), and substring(0, 4) yields "Male".
	    	if(filters_chosen[position].equalsIgnoreCase(""))
	    	{
	    		tv_subtitle.setText("All");
	    		tv_subtitle.setTextColor(Color.parseColor("#999999"));
	    	}
	    	else
	    	{
	    		// drop the trailing ", " separator
	    		tv_subtitle.setText(filters_chosen[position].substring(0, filters_chosen[position].trim().length()-1));
	    		tv_subtitle.setTextColor(Color.parseColor("#f58032"));
	    	}
	    	
	    	
	        return itemView;
	    }
	}
	
	
	
	
	/**
	 * Returns a new list with every entry unchecked on each call, so a reset never shares objects
	 * with a list already sent to the picker.
	 */
	ArrayList<DataModel> default_treatment_programs()
	{
		ArrayList<DataModel> al = new ArrayList<DataModel>();
		al.add(new DataModel("12 Step Program",false));
		
		al.add(new DataModel("Addiction",false));
		al.add(new DataModel("Adult Residential",false));
		al.add(new DataModel("Alcohol Rehab",false));
		al.add(new DataModel("Christian Rehab",false));
		al.add(new DataModel("Continuing Care",false));
		al.add(new DataModel("Depression",false));
		al.add(new DataModel("Detox Program",false));
		al.add(new DataModel("Drug Rehab",false));
		al.add(new DataModel("Dual Diagnosis",false));
		al.add(new DataModel("Eating Disorder",false));
		al.add(new DataModel("Equine Therapy",false));
		al.add(new DataModel("Intervention",false));
		al.add(new DataModel("Medication-Assisted Detox",false));
		al.add(new DataModel("Opiate Drug Detox",false));
		al.add(new DataModel("Outdoor Therapy",false));
		al.add(new DataModel("Pain Management",false));
		al.add(new DataModel("Psychiatric Residential",false));
		al.add(new DataModel("Residential Boarding School",false));
		al.add(new DataModel("Residential Inpatient",false));
		al.add(new DataModel("Residential Relapse Recovery",false));
		al.add(new DataModel("Sex Addiction Program",false));
		al.add(new DataModel("Small Residential Programs",false));
		al.add(new DataModel("Substance Abuse",false));
		al.add(new DataModel("Support Living",false));
		al.add(new DataModel("Teens & Adolescent Residential",false));
		al.add(new DataModel("Transitional Independent Living Programs",false));
		al.add(new DataModel("Wilderness Rehab",false));
		al.add(new DataModel("Young Adult Residential",false));
		
		return al;
	}
	
	
	/**
	 * New unchecked list of insurance options, in the same order as the insurance array.
	 */
	ArrayList<DataModel> default_insurance()
	{
		ArrayList<DataModel> al = new ArrayList<DataModel>();
		al.add(new DataModel("Any Insurance",false));
		al.add(new DataModel("AMERIGROUP",false));
		al.add(new DataModel("Aetna",false));
		al.add(new DataModel("AmeriHealth",false));
		al.add(new DataModel("American Behavioral",false));
		al.add(new DataModel("Anthem",false));
		al.add(new DataModel("Beech Street",false));
		al.add(new DataModel("Behavioral Health Systems",false));
		al.add(new DataModel("Blue Cross",false));
		al.add(new DataModel("Blue Shield",false));
		al.add(new DataModel("BlueCross and BlueShield",false));
		al.add(new DataModel("Cigna",false));
		al.add(new DataModel("ComPsych",false));
		al.add(new DataModel("Coventry",false));
		al.add(new DataModel("First Health",false));
		al.add(new DataModel("GHI",false));
		al.add(new DataModel("Great - West Life",false));
		al.add(new DataModel("Guardian",false));
		al.add(new DataModel("Humana",false));
		al.add(new DataModel("Kaiser",false));
		al.add(new DataModel("MHN",false));
		al.add(new DataModel("Magellan Behavioral Health",false));
		al.add(new DataModel("Medicaid",false));
		al.add(new DataModel("Medicare",false));
		al.add(new DataModel("Multiplan",false));
		al.add(new DataModel("Optum",false));
		al.add(new DataModel("TRICARE",false));
		al.add(new DataModel("UnitedHealthcare",false));
		al.add(new DataModel("ValueOptions",false));
		al.add(new DataModel("WellPoint",false));
		return al;
	}
	
	
	/**
	 * New unchecked list of the six out/inpatient options.
	 */
	ArrayList<DataModel> default_out_in_patient()
	{
		ArrayList<DataModel> al = new ArrayList<DataModel>();
		al.add(new DataModel("Intensive Outpatient Program",false));
		al.add(new DataModel("Long Term (>30 Days) Residential",false));
		al.add(new DataModel("Outpatient",false));
		al.add(new DataModel("Partial Hospitalization (Day Treatment)",false));
		al.add(new DataModel("Short Term (<30 Days) Residential",false));
		al.add(new DataModel("Therapeutic Boarding School",false));			
		return al;
	}
	
	
	/**
	 * New unchecked list of the two gender options.
	 */
	ArrayList<DataModel> default_gender()
	{
		ArrayList<DataModel> al = new ArrayList<DataModel>();
		al.add(new DataModel("Male",false));
		al.add(new DataModel("Female",false));
		return al;
	}
}
