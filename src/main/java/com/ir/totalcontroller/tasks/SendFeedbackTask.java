/*
 * Posts a usefulness value and a comment as a UTF-8 form to the comments endpoint in the
 * background, returning true only on a 200 reply. The pair is stored in shared preferences
 * instead, and false is returned, when there is no network, the reply is not 200, or the request
 * throws.
 */
package com.ir.totalcontroller.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.utils.NetworkConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SendFeedbackTask extends AsyncTask<String, Void, Boolean> implements TotalControllerConstants  {
	
	private Context context;

	public SendFeedbackTask(Context c){
		context = c;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] is the usefulness value and params[1] the comment text. Both are sent as plain
		// strings.
		String number = params[0];
		String comment = params[1];
		
		// This check runs before a client is built, so an offline call makes no request and needs
		// no shutdown.
		if(!NetworkConnection.haveNetworkConnection(context)){
			saveFeedback(number, comment);
			return false;
		}
		
		HttpClient client = new DefaultHttpClient();
		try{
			HttpPost httpPost = new HttpPost(TC_COMMENTS_URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(IS_USEFUL_PARAM, number));
			nameValuePairs.add(new BasicNameValuePair(COMMENT_PARAM, comment));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			HttpResponse response = client.execute(httpPost);
			
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				saveFeedback(number, comment);
				return false;
			}
		} catch (ClientProtocolException e){
			e.printStackTrace();
			saveFeedback(number, comment);
			return false;
		} catch (IOException e){
			e.printStackTrace();
			saveFeedback(number, comment);
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return true;
	}
	
	/**
	 * Both values go under fixed keys, so each failed send overwrites the previous unsent pair and
	 * only the latest is kept. commit writes synchronously, which blocks only this background
	 * thread.
	 */
	private void saveFeedback(String number, String comment){
		SharedPreferences prefs = context.getSharedPreferences(TC_PREFS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(IS_USEFUL_PARAM, number);
		editor.putString(COMMENT_PARAM, comment);
		editor.commit();
	}
}
