/*
 * Rebuilds one codeset from the reply GetCodesetsTask saved in the private file temp and
 * serializes it to codeset.txt. It reads temp whole, finds the key equal to the requested codeset
 * number, and parses each button's frequency and code array. The resulting CodesetInfo is written
 * with Java serialization, and temp is deleted only after that write succeeds. Any read, parse or
 * write error returns false and leaves temp in place.
 */
package com.ir.totalcontroller.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.types.ButtonsInfo;
import com.ir.totalcontroller.types.CodesetInfo;
import com.ir.totalcontroller.utils.SaveCodesetParams;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SaveCodesetButtons extends AsyncTask<SaveCodesetParams, Void, Boolean> implements TotalControllerConstants
{

	@Override
	protected Boolean doInBackground(SaveCodesetParams... params) {

		Context context = params[0].context;
		String codesetNumber = params[0].codesetNumber;
		String manufacturer = params[0].manufacturer;
		String device = params[0].device;

		String jsonString = null;
		StringBuffer outStringBuf = new StringBuffer();

		String inputLine;

		try{
			FileInputStream inStream = context.openFileInput("temp");
			InputStreamReader isr = new InputStreamReader(inStream);
			BufferedReader inBuff = new BufferedReader(isr);

			// readLine strips line terminators, so the lines are joined without them before
			// parsing.
			while ((inputLine = inBuff.readLine()) != null) {
				outStringBuf.append(inputLine);
			}

			jsonString = outStringBuf.toString();
			inBuff.close();
			isr.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// If no key equals codesetNumber, this empty object is still serialized and the task
		// returns true.
		CodesetInfo codesetInfo = new CodesetInfo();

		try {
			JSONObject json = new JSONObject(jsonString);

			Iterator<String> itCodesets = json.keys();

			while (itCodesets.hasNext()) {
				// next() is called once per pass, so each key is only compared, and the matched
				// value is then reached through codesetNumber.
				if (itCodesets.next().equals(codesetNumber)) {
					codesetInfo.codesetNumber = codesetNumber;
					codesetInfo.brand = manufacturer;
					codesetInfo.deviceType = device;
					codesetInfo.buttonsList = new ArrayList<ButtonsInfo>();

					JSONObject jsonCodeset = json.getJSONObject(codesetNumber);
					Iterator<String> itButtons = jsonCodeset.keys();

					while (itButtons.hasNext()) {
						ButtonsInfo buttonInfo = new ButtonsInfo();
						String buttonLabel = itButtons.next();
						buttonInfo.buttonLabel = buttonLabel;

						// Unlike getButtons in GetCodesetsTask, a malformed button here ends the
						// whole task through the outer catch, which returns false.
						JSONObject jsonButton = jsonCodeset.getJSONObject(buttonLabel);
						int fr = jsonButton.getInt(FREQUENCY);
						buttonInfo.frequency = fr;

						JSONArray jsonCodeArray = jsonButton.getJSONArray(CODE);
						int[] c = new int[jsonCodeArray.length()];
						for (int i = 0; i < jsonCodeArray.length(); i++)
						{
							c[i] = jsonCodeArray.getInt(i);
						}
						buttonInfo.code = c;
						codesetInfo.buttonsList.add(buttonInfo);
					}
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}

		// Try-with-resources closes both streams on success and failure. MODE_PRIVATE replaces any
		// earlier codeset.txt.
		try (FileOutputStream fos = context.openFileOutput("codeset.txt", Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos)) {
			// writeObject throws an IOException if CodesetInfo or anything it holds is not
			// Serializable. That path closes the file and returns false.
			os.writeObject(codesetInfo);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		context.deleteFile("temp");
		return true;
	}
}
