/*
 * Background sync that runs in two phases and reaches the UI only through the static
 * ScrollingActivity.instance. The first phase downloads the service message line by line, passes
 * each non-empty line to AppVersion.parseServiceMessage, records the fetch flag and time in the
 * default shared preferences, and sets resultCode. The second phase runs only after a successful
 * first phase while the force-update preference is set. It downloads the app version data into
 * preferences, then clears the CircolariContract table and refills it from four JSON objects read
 * through AppVersion.getJson. onPreExecute and onPostExecute show and hide the progress bar, and
 * onPostExecute reports errors or opens the message.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.ScrollingActivity;
import com.synerex.newsliceoaristoteleroma.database.FenlefenProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import data.CircolariContract;
import app.version.AppVersion;

/**
 * Async task that fetches the service message and synchronizes the fenlefen
 */
public final class SyncTask extends AsyncTask<Object, Integer, Void>
{ 
	/**
	 * Result of fetching the service message: 0 on success, negative on error
	 */
	public int resultCode=0;
	/**
	 * Whether to open the service message after a successful sync
	 */
	public boolean showOnSuccess;

	/**
	 * params[0] must be a Boolean; a missing or null value makes the cast or unboxing throw before
	 * any network work starts.
	 */
	@Override
	public final Void doInBackground(Object... params)
	{  
		showOnSuccess = (Boolean) params[0];
		
		// Codes used: -1 stays when an exception occurs before the status is read, -2 means a
		// non-OK HTTP status, -6 means reading failed, and 0 means success.
		int result = -1;//fetching service message

		HttpURLConnection urlc = null;
		BufferedReader br = null;
		
		try 
		{			
			ScrollingActivity calling = ScrollingActivity.instance;

			// The current-time query parameter makes every request URL distinct, so together with
			// setUseCaches(false) no cached copy of the message is served.
			String urlString = calling.getResources().getString(R.string.service_message_url)+"?_="+System.currentTimeMillis();
			urlc = (HttpURLConnection) (new URL(urlString).openConnection());
			urlc.setUseCaches(false);
			urlc.connect();	

			int status = urlc.getResponseCode();

			if (status != HttpURLConnection.HTTP_OK) {
				result = -2;//connection was not successful
			}
			else {
				InputStream in = urlc.getInputStream();
				br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
				String message = null;
				try{
					while ((message = br.readLine()) != null) {
						// Blank lines are skipped, so the parser only ever receives non-empty
						// lines.
						if(message.length()>0)
							AppVersion.parseServiceMessage(calling, message);
					}
				} catch (IOException e) {
					result = -6;
					e.printStackTrace();
				} catch (Exception e) {
					result = -6;
					e.printStackTrace();
				}

				// the service message counts as fetched only if it was read completely
				if (result != -6)
				{
					result = 0;
					
					SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(calling);

					SharedPreferences.Editor editor = sharedPref.edit();

					editor.putBoolean(calling.getString(R.string.pref_has_fetched_sm), true);
					
					editor.putLong(calling.getString(R.string.pref_sm_last_sync), System.currentTimeMillis());			

					editor.commit();

					// updateSmBadge touches views, so it is posted to the UI thread instead of
					// being called from this worker thread.
					final ScrollingActivity instance2 = ScrollingActivity.instance;

					if(instance2 != null)
					{
						instance2.runOnUiThread(new Runnable()
						{			
							@Override
							public void run() 
							{
								instance2.updateSmBadge(); 
							}
						});
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both checks are needed because the failure may happen before the connection or the
			// reader exists.
			if (urlc != null) { 
				urlc.disconnect(); 
			}
			if (br!= null)
			{
				try {br.close();} catch (IOException e) {Log.e("mdc","Error closing stream",e);}
			}
		}

		// onPostExecute reads this field after doInBackground returns, to choose which dialog to
		// show.
		resultCode = result;

		// Resetting these matters: if the second openConnection throws, urlc is never reassigned,
		// and the second finally would otherwise act again on the first phase's closed connection
		// and reader.
		urlc = null;
		br = null;

		SharedPreferences sharedPref3 = PreferenceManager
				.getDefaultSharedPreferences(ScrollingActivity.instance);

		// Defaults to true, so the fenlefen are rebuilt on the first sync after install.
		final boolean forceUpdate = sharedPref3.getBoolean(ScrollingActivity.instance.getString(R.string.pref_force_update_fenlefen),true);

		// A failed first phase, or an already completed rebuild, skips the whole
		// download-and-rebuild phase.
		if(resultCode==0 && forceUpdate)
		{
			ScrollingActivity calling = ScrollingActivity.instance;
			String firstLine = "";//first line of the app version data
			StringBuilder strBuilder = new StringBuilder();

			SharedPreferences sharedPref2 = PreferenceManager
					.getDefaultSharedPreferences(calling);

			SharedPreferences.Editor editor2 = sharedPref2.edit();

			String urlString = calling.getResources().getString(R.string.app_version_url);
			try 
			{
				urlc = (HttpURLConnection) (new URL(urlString).openConnection());
				urlc.setUseCaches(false);
				urlc.connect();	

				int status = urlc.getResponseCode();

				// With a non-OK status nothing is stored and the previously saved version data
				// remain.
				if (status == HttpURLConnection.HTTP_OK) {
					InputStream in = urlc.getInputStream();
					br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

					boolean readComplete = false;

					try {
						// The first line is stored on its own. The remaining lines are joined
						// without separators. On an empty body firstLine becomes null.
						firstLine = br.readLine();

						String line;

						while ((line = br.readLine()) != null) {
							strBuilder.append(line);
						}

						readComplete = true;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// the data is stored only if it was read completely
					if (readComplete)
					{
						editor2.putString(calling.getString(R.string.pref_app_version_line), firstLine);
						editor2.putString(calling.getString(R.string.pref_app_version_json), strBuilder.toString());
						editor2.commit();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
				if (br != null)
				{
					try {br.close();} catch (IOException e) {Log.e("mdc","Error closing stream",e);}
				}
			}

			// If any of the four objects is null, the table is not cleared and the force-update
			// flag stays set, so a later sync tries again.
			JSONObject fenlefen = AppVersion.getJson(calling,R.string.app_version_fenlefen);
			JSONObject news = AppVersion.getJson(calling,R.string.app_version_news);
			JSONObject nuovoSito = AppVersion.getJson(calling,R.string.app_version_nuovo_sito);
			JSONObject evreg = AppVersion.getJson(calling,R.string.app_version_evreg);

			if(fenlefen!=null&&news!=null&&nuovoSito!=null&&evreg!=null)
			{
				// The table is emptied before parsing, so a JSONException part way through leaves
				// it empty or partly filled while the force-update flag remains true.
				calling.getContentResolver().delete(CircolariContract.CONTENT_URI, null, null);
				
				try 
				{
					// A missing version key counts as an unknown format and any version above 1 is
					// rejected. The key is then removed so that the key loop below sees only
					// entries. evreg gets no such check, so all of its keys are treated as
					// entries.
					if (!fenlefen.has("version"))
						throw new JSONException("format not recognized");
					int jsonV = fenlefen.getInt("version");
					if(jsonV>1)
					{
						throw new JSONException("this version is obsolete");
					}

					fenlefen.remove("version");
					
					if (!news.has("version"))
						throw new JSONException("format not recognized");
					jsonV = news.getInt("version");
					if(jsonV>1)
					{
						throw new JSONException("this version is obsolete");
					}

					news.remove("version");
					
					if (!nuovoSito.has("version"))
						throw new JSONException("format not recognized");
					jsonV = nuovoSito.getInt("version");
					if(jsonV>1)
					{
						throw new JSONException("this version is obsolete");
					}

					nuovoSito.remove("version");
									
					Iterator<String> iterator = fenlefen.keys();

					while (iterator.hasNext())
					{
						String key = iterator.next();
						JSONObject circObject = fenlefen.getJSONObject(key);
						String titolo = circObject.getString("titolo");
						String nomeFile = circObject.getString("link");
						int id = circObject.getInt("id");
						int numero = circObject.getInt("numero");
						String timestamp = circObject.getString("timestamp");

						// If the timestamp does not match "yyyy-MM-dd HH:mm:ss", millis stays 0
						// and the entry is still inserted.
						long millis = 0;

						try {
							millis = AppUtils.dateTimeFormat.parse(timestamp).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// The last argument is the category: 1 fenlefen, 2 news, 3 nuovo sito, 4
						// evreg. These match the indices of AppUtils.categoryTitleIds.
						FenlefenProvider.insertCircolare(calling, titolo, nomeFile, id, millis, numero, "", 1);
					}			
					
					Iterator<String> iteratorNews = news.keys();

					while (iteratorNews.hasNext())
					{
						String key = iteratorNews.next();
						JSONObject circObject = news.getJSONObject(key);
						String titolo = circObject.getString("title");
						String text = circObject.getString("text");
						// Only the first img tag is removed. For "a<img src=x>b", startImg is 1,
						// the search for ">" starts at 5 and finds 11, and the text becomes "ab".
						// Any later img tags stay in the text.
						int startImg = text.indexOf("<img");

						if(startImg>=0)
						{
							int endImg = text.indexOf(">",startImg+4);
							
							if(endImg>=0)
							{
								text = text.substring(0,startImg)+text.substring(endImg+1);
							}
						}
						
						int id = circObject.getInt("id");
						String timestamp = circObject.getString("timestamp");

						long millis = 0;

						try {
							millis = AppUtils.dateTimeFormat.parse(timestamp).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// News entries have no file name and use -1 as their number, and they keep
						// the cleaned HTML text.
						FenlefenProvider.insertCircolare(calling, titolo, "", id, millis, -1, text, 2);
					}
					
					Iterator<String> iteratorNewsito = nuovoSito.keys();

					while (iteratorNewsito.hasNext())
					{
						String key = iteratorNewsito.next();
						JSONObject circObject = nuovoSito.getJSONObject(key);
						String titolo = circObject.getString("titolo");
						String nomeFile = circObject.getString("link");
						int id = circObject.getInt("id");
						int numero = circObject.getInt("numero");
						String timestamp = circObject.getString("timestamp");

						long millis = 0;

						try {
							millis = AppUtils.dateTimeFormat.parse(timestamp).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						FenlefenProvider.insertCircolare(calling, titolo, nomeFile, id, millis, numero, "", 3);
					}	
					
					// evreg uses its own field names and a date-only "dd-MM-yyyy" format, and its
					// entries are stored with number 0.
					iterator = evreg.keys();

					while (iterator.hasNext())
					{
						String key = iterator.next();
						JSONObject circObject = evreg.getJSONObject(key);
						String titolo = circObject.getString("titolo");
						String nomeFile = circObject.getString("nome_file");
						int id = circObject.getInt("id_classeviva");
						String timestamp = circObject.getString("evento_data");

						long millis = 0;

						try {
							millis = AppUtils.dateDashFormat.parse(timestamp).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						FenlefenProvider.insertCircolare(calling, titolo, nomeFile, id, millis, 0, "", 4);
					}	
				} catch (JSONException e) {
					e.printStackTrace();
					SharedPreferences.Editor editor3 = sharedPref3.edit();

					editor3.putBoolean(ScrollingActivity.instance.getString(R.string.pref_notify_activities), false);

					editor3.commit();
					return null;
				}
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(calling);

				SharedPreferences.Editor editor = sharedPref.edit();

				// The flag is cleared only after all four loops finish, which stops later syncs
				// from rebuilding the table.
				editor.putBoolean(calling.getString(R.string.pref_force_update_fenlefen), false);

				editor.commit();
			}
		}

		// Every path that reaches here clears the notify flag, including the case where the first
		// phase failed.
		SharedPreferences.Editor editor3 = sharedPref3.edit();

		editor3.putBoolean(ScrollingActivity.instance.getString(R.string.pref_notify_activities), false);

		editor3.commit();

		return null;

	}

	

	@Override
	public final void onPostExecute(Void result)
	{
		// onPostExecute runs on the UI thread, so the static progress bar and the dialogs can be
		// touched directly here.
		ScrollingActivity.progressBar.setVisibility(View.GONE);
		if(resultCode!=0)
		{
			AppUtils.showAlert(ScrollingActivity.instance, R.string.error_title, R.string.error_message_connection);
		}
		else
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ScrollingActivity.instance);
			// When no minimum version has been stored, 1 is used. An installed version below the
			// minimum shows a version error instead of opening the message.
			int minVersion = sharedPreferences.getInt(ScrollingActivity.instance.getString(R.string.pref_app_version_min), 1);
			if(AppVersion.getAppVersion(ScrollingActivity.instance.getApplication())<minVersion)
			{
				AppUtils.showAlert(ScrollingActivity.instance, R.string.error_title, R.string.connection_version_error);
			}
			else
			{
				if(showOnSuccess)
					ScrollingActivity.instance.openServiceMessageIfNew();
			}
		}
		super.onPostExecute(result);
	}

	/**
	 * Runs on the UI thread before doInBackground starts, so the progress bar is visible for the
	 * whole sync.
	 */
	@Override
	public final void onPreExecute()
	{
		ScrollingActivity.progressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}
}
