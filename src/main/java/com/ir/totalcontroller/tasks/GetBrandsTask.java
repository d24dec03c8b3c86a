package com.ir.totalcontroller.tasks;

import android.os.AsyncTask;

import com.ir.totalcontroller.TotalControllerConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches the names that the remotes server lists under TC_REMOTES_URL + params[0] (all brands
 * with no parameter). Returns null on a non-200 status or any HTTP, I/O or JSON error.
 */
public class GetBrandsTask extends AsyncTask<String, Void, ArrayList<String>> implements TotalControllerConstants
{

	@Override
	protected ArrayList<String> doInBackground(String... params) {
		String path = params.length > 0 ? params[0] : "";
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(TC_REMOTES_URL + path));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			JSONArray json = new JSONArray(EntityUtils.toString(response.getEntity()));
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < json.length(); i++)
				list.add(json.getString(i));
			return list;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
