/*
 * Supplies the option rows for one variable, each with a name, description and image taken from
 * the static option tables in MGSModel. Rows come from optionsDriver when the active session's
 * shaft type is 0 and from optionsIron otherwise.
 */
package com.obdenia.lite;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdenia.model.MGSModel;

public class OptionSelectionListAdapter extends BaseAdapter {
	   Activity activity;
	   private LayoutInflater inflater=null;
	   private MGSModel		model;
	   int variableIndex;
	   
	   
	    OptionSelectionListAdapter(Activity a, int index) {
	        activity = a;
	        variableIndex = index;
	         inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         model = MGSModel.getInstance();
	    }
	 
	    public int getCount() {
	        // The count is taken from optionsDriver for this variable whatever the shaft type, so
	        // getView reads optionsIron at those same positions.
	        return MGSModel.optionsDriver[variableIndex].length;
	    }
	 
	    public Object getItem(int position) {
	        // No item object or id is provided; OptionSelectionActivity uses only the clicked
	        // position.
	        return null;
	    }
	 
	    public long getItemId(int position) {
	        return 0;
	    }
	 
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        // Recycled rows are reused, and all three fields are set again below.
	        if (convertView == null) vi = inflater.inflate(R.layout.option_selection_list_row, null);
	 
	        TextView variableName 		= (TextView) vi.findViewById(R.id.option_selection_name);
	        TextView description = (TextView) vi.findViewById(R.id.option_selection_description);
	        
	        
	        ImageView image = (ImageView) vi.findViewById(R.id.option_selection_image);
	        
	        
	        // The shaft type is read for every row, so the active session at draw time decides
	        // which table is used.
	        if (model.getActiveSession().shaftType == 0) {
	        	variableName.setText(MGSModel.optionsDriver[variableIndex][position].name);
	        	description.setText(MGSModel.optionsDriver[variableIndex][position].description);
	        	image.setImageResource(MGSModel.optionsDriver[variableIndex][position].image);
	        } else {
	        	variableName.setText(MGSModel.optionsIron[variableIndex][position].name);
	        	description.setText(MGSModel.optionsIron[variableIndex][position].description);
	        	image.setImageResource(MGSModel.optionsIron[variableIndex][position].image);
	        }
	        
	        return vi;
	    }
	}
