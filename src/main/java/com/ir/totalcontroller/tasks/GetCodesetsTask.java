/*
 * Fetches every codeset for a brand and device type from the remote service on a background
 * thread. It parses the JSON reply into CodesetInfo objects, each with its own button list. The
 * reply is an object keyed by codeset number, and each value is an object keyed by button label
 * whose entries hold a frequency and a code array. The raw reply is also written to the private
 * file temp, which SaveCodesetButtons reads back later.
 */
package com.ir.totalcontroller.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.types.ButtonsInfo;
import com.ir.totalcontroller.types.CodesetInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCodesetsTask extends AsyncTask<String, Void, ArrayList<CodesetInfo>> implements TotalControllerConstants
{

	private ArrayList<CodesetInfo> mListCodesets;
	private Context mContext;

	public GetCodesetsTask(Context context){
		mContext = context;
	}

	@Override
	protected ArrayList<CodesetInfo> doInBackground(String... params) {
		// params[0] is the brand and params[1] the device type. Both are URL-encoded for the path,
		// so "A B" becomes "A%20B", while each CodesetInfo keeps the unencoded values.
		String brand = Uri.encode(params[0]);
		String device = Uri.encode(params[1]);

		mListCodesets = new ArrayList<CodesetInfo>();
		HttpClient client = new DefaultHttpClient();
		try {
			String url = brand+"/"+device;
			HttpResponse response = client.execute(new HttpGet(TC_REMOTES_URL + url));
			// Any status other than 200 gives null, and so does each caught exception. A null
			// result therefore means failure, while an empty list means a 200 reply with no
			// codesets.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(result);

				Iterator<String> itCodesets = json.keys();
				while (itCodesets.hasNext()) {
					
					CodesetInfo codeset = new CodesetInfo();

					// The JSON key is the codeset number and is the key used to fetch that
					// codeset's object.
					codeset.codesetNumber = itCodesets.next();
					codeset.brand = params[0];
					codeset.deviceType = params[1];

					JSONObject jsonCodeset = json.getJSONObject(codeset.codesetNumber);

					codeset.buttonsList = new ArrayList<ButtonsInfo>();

					getButtons(jsonCodeset, codeset.buttonsList);

					// Keeps the whole codeset object as text, the form DatabaseHelper stores in
					// its data column.
					codeset.jsonAsString = jsonCodeset.toString();
					mListCodesets.add(codeset);

				}

				// Keep the raw response in a private file for later reading
				FileOutputStream outStream = mContext.openFileOutput("temp",
						Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(outStream);
				osw.write(result);
				osw.flush();
				osw.close();
			} else {
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the connection on every path, an unread non-200 response included.
			client.getConnectionManager().shutdown();
		}
		return mListCodesets;
	}

	/**
	 * Adds one ButtonsInfo per label in jsonCodeset to listButtons. A malformed entry is still
	 * added, holding only the fields set before the JSONException, so its frequency or code may
	 * stay at their defaults.
	 */
	private void getButtons(JSONObject jsonCodeset, ArrayList<ButtonsInfo> listButtons){
		Iterator<String> itButtons = jsonCodeset.keys();
		while (itButtons.hasNext()) {
			String buttonLabel = itButtons.next();
			ButtonsInfo buttons = new ButtonsInfo();
			buttons.buttonLabel = buttonLabel;
			try {
				JSONObject jsonButton = jsonCodeset.getJSONObject(buttonLabel);

				buttons.frequency = jsonButton.getInt(FREQUENCY);

				JSONArray jsonCodeArray = jsonButton.getJSONArray(CODE);

				int[] c = new int[jsonCodeArray.length()];
				for (int i = 0; i < jsonCodeArray.length(); i++)
				{
					c[i] = jsonCodeArray.getInt(i);
				}
				buttons.code = c;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listButtons.add(buttons);
		}

	}
}
