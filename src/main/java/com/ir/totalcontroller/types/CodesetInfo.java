package com.ir.totalcontroller.types;

import com.ir.totalcontroller.TotalControllerConstants;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One codeset, as fetched from the remotes server or saved in the database. lgeId is the LG
 * blaster's device id, -1 for codesets that do not come from the blaster.
 */
public class CodesetInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String codesetNumber;
	public String brand;
	public String deviceType;
	public String name;
	public String jsonAsString;
	public int lgeId = -1;
	public String createdAt;
	public ArrayList<ButtonsInfo> buttonsList;

	/**
	 * Writes the buttons as {"label": {"frequency": f, "code": [..]}, ..}, the form parseButtons
	 * reads back.
	 */
	public String newJSON(ArrayList<ButtonsInfo> buttons) {
		JSONObject json = new JSONObject();
		try {
			for (ButtonsInfo button : buttons) {
				JSONObject jsonButton = new JSONObject();
				jsonButton.put(TotalControllerConstants.FREQUENCY, button.frequency);
				JSONArray code = new JSONArray();
				if (button.code != null)
					for (int c : button.code)
						code.put(c);
				jsonButton.put(TotalControllerConstants.CODE, code);
				json.put(button.buttonLabel, jsonButton);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
