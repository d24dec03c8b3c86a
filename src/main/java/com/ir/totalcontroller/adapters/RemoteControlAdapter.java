/*
 * Turns a list of ButtonsInfo entries into remote-control buttons that send infrared codes when
 * pressed. The constructor calls initIR, which tries IrController first. Only if irInit returns
 * false and the manufacturer string is "LGE" or "LG" does it request an IRBlaster, whose callback
 * sets irLGEReady. Each click posts a task to the handler that sends the code through the back end
 * that was set up, then records an analytics event.
 */
package com.ir.totalcontroller.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ir.totalcontroller.IrController;
import com.ir.totalcontroller.R;
import com.ir.totalcontroller.types.ButtonsInfo;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;
import com.lge.hardware.IRBlaster.IRAction;
import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;

import java.util.ArrayList;

public class RemoteControlAdapter extends ListAsGridBaseAdapter{
	
	private IrController irController;
	private IRBlaster irLGE;
	
	private Context context;
	private ArrayList<ButtonsInfo> listButtons;
	private int deviceId;
	/**
	 * Set by the IRBlaster callback; until then, presses routed to IRBlaster send nothing.
	 */
	boolean irLGEReady = false;
	Handler handler = new Handler();
	
	public RemoteControlAdapter(Context c, ArrayList<ButtonsInfo> list, int deviceId){
		super(c);
		context = c;
		listButtons = list;
		this.deviceId = deviceId;
		
        initIR();
	}
	
	private void initIR(){
		irController = new IrController(context);

        
        if(!irController.irInit()){
            //Try the LGE API
        	
        	if( (Build.MANUFACTURER.equalsIgnoreCase("LGE")) || 
        	 	(Build.MANUFACTURER.equalsIgnoreCase("LG"))){

		           // The callback field is already assigned at this point, because field
		           // initializers run before the constructor body calls initIR.
		           irLGE = IRBlaster.getIRBlaster(context, mIrBlasterReadyCallback);

        	             
        	 }
        	
        }
	}

	@Override
	public ButtonsInfo getItem(int position) {
		return listButtons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listButtons.get(position).hashCode();
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_remote, null);
        }
        
        final ButtonsInfo buttonInfo = getItem(position);
        
        Button bRemoteButton = (Button)v.findViewById(R.id.remote_button);
        if(bRemoteButton!=null && buttonInfo!=null && buttonInfo.buttonLabel!=null)
        	bRemoteButton.setText(buttonInfo.buttonLabel);
        else if(bRemoteButton!=null)
        	bRemoteButton.setText("");
        if(bRemoteButton != null){
        	bRemoteButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Runnable r = new Runnable(){
					@Override
					public void run(){
						sendIRCode(buttonInfo);
						GoogleAnalyticsTracker.trackEvent(context, "ui_action",
								"remote_button_press", buttonInfo.buttonLabel+"_button", null);
					}
				};
				// The send and the tracking run later as a message on the looper of the thread
				// that built the adapter, not inside onClick itself.
				handler.post(r);

			}});
        }
        
		v.setTag(buttonInfo);
		
		return v;
	}



	@Override
	public int getItemCount() {
		return listButtons.size();
		}
	
	public IRBlasterCallback mIrBlasterReadyCallback = new IRBlasterCallback() {

	  @Override
	  public void IRBlasterReady() {
	             irLGEReady = true;
	   }
	  @Override
	  public void newDeviceId(int deviceId)
	  {
		  
	  }
	};
	
	private void sendIRCode(ButtonsInfo button){
		
		// irLGE is non-null only after irInit has failed and the IRBlaster path was taken. A null
		// value therefore means IrController sends the button's frequency and code.
		if(irLGE == null)
			irController.irSend(button.frequency, button.code);
		else {
			if(irLGEReady && irLGE != null){
				int irCode = button.frequency;
				// Builds the IRAction from deviceId, the button's frequency field and a fixed 300,
				// then calls stopIR straight after sendIR.
				irLGE.sendIR(new IRAction(deviceId,irCode,300)); 
				irLGE.stopIR();
			}
		} 
		
	}

}
