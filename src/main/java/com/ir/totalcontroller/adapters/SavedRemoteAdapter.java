package com.ir.totalcontroller.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ir.totalcontroller.R;
import com.ir.totalcontroller.db.DatabaseHelper;
import com.ir.totalcontroller.types.CodesetInfo;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;

import java.util.ArrayList;

/**
 * Lists saved codesets with edit and delete icons per row. Each change is written to the database
 * first, then to the in-memory list.
 */
public class SavedRemoteAdapter  extends ArrayAdapter<CodesetInfo>
{
    private Context context;
    private int textView;
	private ArrayList<CodesetInfo> data;

	/**
	 * These fields only hold the most recently bound row's icons. Listeners are set on each row's
	 * own views.
	 */
	private ImageView btnEdit, btnDelete;
    
    public SavedRemoteAdapter(Context context, int resource, int textViewResourceId, ArrayList<CodesetInfo> data) 
    {
    	// ArrayAdapter works on this same list object, so edits to data show up after
    	// notifyDataSetChanged.
    	super(context, resource, textViewResourceId, data);
        textView = textViewResourceId;
        this.data = data;
        this.context = context;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
    	// Recycles convertView. The text it sets from toString is replaced by the name below.
    	View view = super.getView(position, convertView, parent);

		final TextView textCodeset = (TextView) view.findViewById(textView);
		btnEdit = (ImageView)view.findViewById(R.id.btnedit);
		btnDelete = (ImageView)view.findViewById(R.id.btndelete);

		//set on click listener
		btnEdit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// The position is captured at bind time. Listeners are rebound on every getView,
				// so recycled rows always get the current position.
				setNewCodesetName(data.get(position));
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				deleteSavedCodeset(data.get(position));
			}
		});
		textCodeset.setText(data.get(position).name);
		return view;
	}
    
	/**
	 * this will point for the row codeset which have to be edited
	 * @param obj
	 */
	private void setNewCodesetName(final CodesetInfo obj) 
	{
		// context must be an Activity, because of the casts below.
		final Dialog dialog = new Dialog(context);
		// Only OK or Cancel can close it.
		dialog.setCancelable(false);
		// Must come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setContentView(R.layout.dialog_remote_name);  
		
		if(!((Activity) context).isFinishing())
		{
			dialog.show();
		}
		
		//instantiate.
		final EditText editTextName = (EditText)dialog.findViewById(R.id.editTextName);
		
		//set the text with the current name
		editTextName.setText(obj.name);
		
		//show keyboard
		editTextName.requestFocus();
		
		//OK Button
		dialog.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Blank or whitespace-only input falls back to the brand and device type joined by
				// a space.
				String userTypedName = editTextName.getText().toString();
				//if blank
				if (userTypedName.trim().length() == 0) 
				{
					//when the text input is blank the default name would be. <brand> <device type> in the case the blank
					userTypedName = obj.brand + " " + obj.deviceType;
				}
				
				dialog.dismiss();
				
				// The in-memory name changes only if the database reports an updated row.
				// Otherwise the old name stays and the user is not told.
				int contentRow = saveCodesetNameDB(obj.id, userTypedName);
				if(contentRow>0)
				{
					obj.name = userTypedName;
					
					//refresh list
					notifyDataSetChanged();
				}
			}
		});

		//Cancel Button
		dialog.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				dialog.dismiss();
			}
		});
		
		if(!((Activity) context).isFinishing())
		{
			dialog.show();
		}
	}
	
	private void deleteSavedCodeset(final CodesetInfo obj)
	{
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.setContentView(R.layout.dialog_delete_remote);  
		
		if(!((Activity) context).isFinishing())
		{
			dialog.show();
		}
		
		dialog.findViewById(R.id.buttonYes).setOnClickListener(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						
						// The delete confirm dialog can be cancelled with back, unlike the rename
						// dialog.
						dialog.dismiss();
						
						//call method that will proceed deleting
						onDeleteYesClick(obj);
					}
				}
		);
				
		dialog.findViewById(R.id.buttonNo).setOnClickListener(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						dialog.dismiss();
					}
				}
		);
	}
	
	/**
	 * delete item from database and arraylist then refresh list
	 * @param obj
	 */
	private void onDeleteYesClick(final CodesetInfo obj)
	{
		//if the user clicked yes for deleting codeset then
		
		//send analytics event
		GoogleAnalyticsTracker.trackEvent(context, "ui_action", "button_press", "delete_yes_button", null);
		
		//1. delete codeset using id
		deleteCodesetFromDB(obj.id);
		
		//2. refresh array list
		if (data.remove(obj)) 
		{
			//toast that object is deleted
			Toast.makeText(context, "Deleted", Toast.LENGTH_LONG).show();
			
			//this will refresh the list
			notifyDataSetChanged();
		}
	}
	
	/**
	 * this method will delete items from database
	 * @param id
	 */
	private void deleteCodesetFromDB(long id)
	{
		// The row is deleted whatever happens in the list. The list entry is then removed by
		// equals, and the toast and refresh happen only if it was found.
		DatabaseHelper db = new DatabaseHelper(context);
		db.deleteCodeset(id);
		db.close();
	}
	
	/**
	 * this method will call  databasehelper method that will save codeset with new name
	 * @param id
	 * @param name
	 */
	private int saveCodesetNameDB(long id, String name)
	{
		DatabaseHelper db = new DatabaseHelper(context);
		// Returns the number of rows the update reports. 0 means no row has that id.
		int returnCount = db.saveCodesetName(id, name);
		db.close();
		
		return returnCount;
	}
}
