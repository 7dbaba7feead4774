/*
 * Builds one list row per variable name in MGSModel. Each row shows the variable's name, and if
 * the active session has chosen an option for it, that option's name and a flagged checkbox image.
 * The values are read from the MGSModel singleton's active session every time a row is drawn.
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
import com.obdenia.model.Session;

public class SessionDetailListAdapter extends BaseAdapter {
    
    public static final String LOGTAG = "mgs-session-detail-adapter";
    
    private Activity activity;
    private MGSModel model;
    Session session = null;
    private LayoutInflater inflater=null;
    
    SessionDetailListAdapter(Activity hostActivity, Session newSession) {
        
        activity = hostActivity;
        setSession(newSession);
        // The inflater comes from the host activity and is used to build new rows in getView.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        model = MGSModel.getInstance();
        
    }
    
    void setSession(Session newSession) {
        session = newSession;
    }
 
    public int getCount() {
        return MGSModel.variableNames.length;
    }
 
    /**
     * Rows have no backing item objects or ids; everything is looked up by position in getView.
     */
    public Object getItem(int position) {
        return null;
    }
 
    public long getItemId(int position) {
        return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View vi = convertView;
        
        // A recycled row is reused as it is, so every branch below has to reset all three views.
        if (convertView == null)
            vi = inflater.inflate(R.layout.session_detail_list_row, null);

        TextView variableName = (TextView) vi.findViewById(R.id.option_selection_name);        
        TextView variableDescription = (TextView) vi.findViewById(R.id.option_selection_description);
        ImageView ckBox = (ImageView) vi.findViewById(R.id.option_selection_image);
        int value = model.getActiveSession().selectedOptions[position];

        variableName.setText(MGSModel.variableNames[position]);

        // For an unset variable the description is cleared, so a recycled row does not keep text
        // from an earlier row.
        if (value == Session.VARIABLE_NOT_SET) {

            ckBox.setImageResource(R.drawable.check_box);

            variableDescription.setText("");

        } else {

            // A shaftType of 0 picks the driver table and any other value picks the iron table.
            // For example, position 1 with value 3 reads optionsDriver[1][3].name.
            if (model.getActiveSession().shaftType == 0) {
                variableDescription.setText(MGSModel.optionsDriver[position][value].name);
            } else {
                variableDescription.setText(MGSModel.optionsIron[position][value].name);
            }

            ckBox.setImageResource(R.drawable.check_box_flagged);

        }
        
        return vi;
        
    }
}
