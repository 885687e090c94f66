/*
 * Runs a chat login screen. A nick and password of 4 to 12 characters are saved through writefile
 * and then checked on a worker thread by connect, which downloads the whole nick list as JSON and
 * reduces it to one result string. Back on the UI thread that string picks a message and, for a
 * known nick with the right password or an unknown nick, opens chat_class; for an unknown nick
 * PostNickTask posts it to the server first. Two files on external storage gate the screen: a
 * first line "B" in andr_services/evpdati disables the button, and evpvoice/evpdati locks the
 * fields, a file that connect deletes when it finds the nick.
 */
package lite.voices.pis.com;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class forum extends Activity {
	static TextView error_txt;
	static EditText Nome_nick;
	static EditText Password;
	static Button But1;
	public static String line3 = "";
	public static String line_bannati = "";
	public static File testDirectory1;
	static CheckBox save_cred;
	static String PREFS_NAME = "salvataggio";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.forum_activity);
		
		But1 = (Button) findViewById(R.id.button1);
		Nome_nick = (EditText) findViewById(R.id.Nome);
		Password = (EditText) findViewById(R.id.password);
		error_txt = (TextView) findViewById(R.id.errore);
		save_cred = (CheckBox) findViewById(R.id.save_pref);
		File file = new File(Environment.getExternalStorageDirectory() + "/evpvoice/evpdati");
		
		try {
		File testDirectory1 = new File(Environment.getExternalStorageDirectory()+"/andr_services");
		File file2 = new File(testDirectory1+"/evpdati");
		
		if(file2.exists()) {
		BufferedReader br = new BufferedReader(new FileReader(testDirectory1+"/evpdati"));
		// On an empty file readLine returns null, the equals call then throws, and the catch
		// leaves the button as the layout set it; values other than "B" and "NB" change nothing.
		line3 = br.readLine();
		br.close();
		
		if(line3.equals("B")) {
		But1.setEnabled(false);
		error_txt.setText("PERMANENTLY BANNED");
		}
		else if(line3.equals("NB")){
		But1.setEnabled(true);
		error_txt.setText("");	
		}		
		}
				
		}
		catch(Exception e){}
		
		// Any exception from these reads leaves the box checked and the fields empty.
		try {
			if(writefile.read("salva_cred", forum.this).equals("1")){
			save_cred.setChecked(true);	
			Nome_nick.setText(writefile.read("nick", forum.this));
			Password.setText(writefile.read("pass", forum.this));
			}
			else
			save_cred.setChecked(false);	
			
			
		}
		catch(Exception e) {
			save_cred.setChecked(true);	
		}
		// Runs after the restore, so the lock overrides the saved settings.
		if(file.exists()) {
		Nome_nick.setEnabled(false);
		Password.setEnabled(false);
		save_cred.setChecked(true);
		save_cred.setEnabled(false);
		error_txt.setText(getString(R.string.bannato));
		}
		But1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both limits count characters and are inclusive: "abc" is rejected, while "abcd"
				// and 12-character values pass.
				if (Nome_nick.length() >= 4
						&& Nome_nick.length() <= 12
						&& Password.length() >= 4
						&& Password.length() <= 12) {
					
					// Credentials are saved before the network call, so they persist even when
					// connect fails.
					Salva_credenziali();
				error_txt.setText("");
				
				new Thread(new Runnable() { public void run() {
				// connect returns "" on any exception and "bannato" for a banned entry; neither
				// matches a branch below, so the message stays cleared.
				final String msg = connect(Nome_nick.getText().toString(), Password.getText().toString());
				runOnUiThread(new Runnable() { public void run() {
				
				if(msg.equals("nick_e_password_ce")) {
				error_txt.setText(getString(R.string.nick_passok));
				Intent intent = new Intent();
		        intent.setClass(forum.this, chat_class.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		       		startActivity(intent);	
				}
				else if(msg.equals("nick_ce_password_no")) {
				error_txt.setText(getString(R.string.nick_impegn));
				}
				else if(msg.equals("password_null")) {
					error_txt.setText(getString(R.string.inser_passw));
				}
				else if(msg.equals("nick_no_password_no")) {
				error_txt.setText(getString(R.string.nick_new));	
				// The post runs in the background, and chat_class opens at once without waiting
				// for it.
				PostNickTask postNickTask = new PostNickTask();
		        postNickTask.execute(Nome_nick.getText().toString(),Password.getText().toString());
				Intent intent = new Intent();
		        intent.setClass(forum.this, chat_class.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		       		startActivity(intent);
		        }	
				}}); }}).start();
				}
				
				else error_txt.setText(getString(R.string.nick_chars));
					
				
			}
		});
	}

	/**
	 * The nick is always stored; the password is stored only while the box is checked, otherwise
	 * an empty string is stored.
	 */
	public void Salva_credenziali() {
		
		if(save_cred.isChecked())
		writefile.write("salva_cred", "1", this);
		else
		writefile.write("salva_cred", "0", this);	
		
		writefile.write("nick", Nome_nick.getText().toString(), this);
		writefile.write("pass", save_cred.isChecked() ? Password.getText().toString() : "", this);	
	}
	
	/**
	 * Compares the nick case-insensitively and the password exactly against every entry. With no
	 * match the default "nick_no_password_no" stays; an empty password sets "password_null" on
	 * each entry, but an empty list still leaves the default. A later matching entry overwrites an
	 * earlier result, except that the guard below keeps "bannato" once it is set.
	 */
	public String connect(String nick, String password) {
		String risp = "nick_no_password_no";
		File file;
		// Relaxes StrictMode for the calling thread so the network call is not rejected there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// http get
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(
					"http://www.app-server.example/evpvoice/php_legginick.php");
			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = convertStreamToString(instream);
				JSONArray dataJsonArr = new JSONArray(result);
				
				for (int i = 0; i <= dataJsonArr.length() - 1; i++) {
					
					JSONObject json_data = dataJsonArr.getJSONObject(i);
					
					
					if(!password.equals("")) {
						if(nick.toLowerCase().equals(json_data.getString("nick").toLowerCase())){
							if(!risp.equals("bannato")) {		
							// Finding the nick removes the lock file, so the fields are enabled on
							// the next visit.
							file = new File(Environment.getExternalStorageDirectory() + "/evpvoice/evpdati");

							if(file.exists())
							file.delete();
							
							if(nick.toLowerCase().equals(json_data.getString("nick").toLowerCase()) && password.equals(json_data.getString("passw"))) {
								risp = "nick_e_password_ce";	
							 }		
							 else if(nick.toLowerCase().equals(json_data.getString("nick").toLowerCase()) && !password.equals(json_data.getString("passw"))) {
								risp = "nick_ce_password_no";	
							 }	
							}
							}
							else if((nick+"--BANNATO--").toLowerCase().equals(json_data.getString("nick").toLowerCase()) && password.equals(json_data.getString("passw"))) {
								long date = System.currentTimeMillis();		
								Log.d("BANNATO", "BANNATO   "+date);
								writefile.writeToSDFile("pronostici_calcio", "dati", String.valueOf(date));
								risp = "bannato";	
								finish();
							}
							
							
						

					}
					else risp = "password_null";	
					
				}
				
				instream.close();
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e("Error", e.toString());
			// An empty string marks a failed request or a reply that could not be parsed.
			risp = "";
		}
		return risp;
	}

	/**
	 * Reads the stream as UTF-8, ends each line with "\n", and closes the stream in finally even
	 * after a read error.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();

	}

	/**
	 * Sends nick and passw as a form-encoded POST; the response is only logged and failures are
	 * caught, so the caller gets no result.
	 */
	public void postNick(String nick, String passw) {
		
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpPost httppost = new HttpPost(
					"http://www.app-server.example/evpvoice/php_scrivinick.php");
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("nick", nick));
			nameValuePairs.add(new BasicNameValuePair("passw", passw));
					
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				Log.e("log_tag", "Error:  " + response.toString());
			
		} catch (Exception e) {
			Log.e("log_tag", "Error:  " + e.toString());
		}
		httpclient.getConnectionManager().shutdown();

	}

	  /**
	   * Runs postNick off the UI thread; params[0] is the nick and params[1] the password.
	   */
	  private class PostNickTask extends AsyncTask<String, Void, Void> {
	        @Override
	        protected Void doInBackground(String... params) {
	        	  postNick(params[0], params[1]);
	            return null;
	        }
	    }
	  
	  public void onDestroy() {
		  super.onDestroy();
		  
			Splash_activity.tot = 0;  
	  }
}
