/*
 * Posts a url-encoded form on a background thread and turns the reply into a toast. onPreExecute
 * announces the send, and doInBackground returns a fixed success text only for a 200 reply whose
 * JSON response field is success. onPostExecute shows that text, or a failure message when the
 * result is null.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class MailRequestTask extends AsyncTask<String, String, String> {

	Activity activity;
	// uri[0] is the server's address, uri[1] the url-encoded form body.
	@Override
	protected String doInBackground(String... uri) {
		// Stays null on every failure path; only a successful reply replaces it.
		String responseString = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		try {
			HttpPost post = new HttpPost(uri[0]);
			post.setEntity(new StringEntity(uri[1], ContentType.APPLICATION_FORM_URLENCODED));
			response = httpclient.execute(post);
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseString = out.toString();
				// A body that is not JSON or lacks a response string throws JSONException, which
				// is caught below and resets the result to null.
				JSONObject json = new JSONObject(responseString);
				if (json.getString("response").equals("success")){
					responseString="Mail sent successfully";
				} else {
					responseString = null;
				}
			} else{
				//Closes the connection.
				response.getEntity().getContent().close();
				// Thrown with the reason phrase and caught below, so a non-200 reply returns null.
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			responseString = null;
		} finally {
			// Runs on every path, success included, and releases the client's connections.
			httpclient.getConnectionManager().shutdown();
		}

		return responseString;
	}

	public MailRequestTask(Activity activity) {
		this.activity=activity;
	}
	@Override
	protected void onPreExecute() {
		Toast.makeText(activity, "Sending mail..", Toast.LENGTH_LONG).show();
		super.onPreExecute();
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Every failure, including a reached server that replied with something other than
		// success, shows this same connection message.
		if(result == null){
			Toast.makeText(activity, "Failed. check your internet connection.", Toast.LENGTH_LONG).show();
		}
		else{
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
		}
	}
}
