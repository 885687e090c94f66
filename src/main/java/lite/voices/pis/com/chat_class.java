/*
 * Runs a full-screen chat room that fetches rows from a web service, shows them as text and posts
 * new lines back. In onCreate, a background thread downloads a notice file chosen by the device
 * language and saves it to external storage. A countdown timer then waits for that thread and
 * shows the notice in a dialog. A java.util.Timer polls connect() every five seconds and passes
 * the result to the UI thread, which replaces the transcript. Sends go through PostDataTask to
 * postData. A status file on storage can disable input. The views and counters are static fields,
 * so the timer thread, the UI callbacks and connect() all share them.
 */
package lite.voices.pis.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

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

public class chat_class extends Activity implements Animation.AnimationListener{

	static ImageView Immagine;
	static RelativeLayout Box,pulsante_apri,Imm_layout;
	static ScrollView Scroll;
	static EditText messaggio;
	static Button Invio,PulsanteChiudi_imm;
	static TextView testo,pulsante_apri_txt;
	static CheckBox Ultima_linea;
	static MediaPlayer m;
	/**
	 * True while the sliding box is moved off screen; it starts true because onCreate runs the
	 * closing animation straight away.
	 */
	boolean chiuso=true;
	ObjectAnimator anim_chiudi,anim_apri;
	Timer scheduler;
	/**
	 * line1 collects the downloaded notice text and line2 is the read buffer for it; line3 holds
	 * the first line of the status file.
	 */
	public static String line1="";
	public static String line2="", line3="";
	static int hash_bitmap=0; 
	/**
	 * conta_tempo counts timer ticks so the status file is read again on every tenth tick, and
	 * Agg_prima_volta limits the first auto-scroll to the first two ticks.
	 */
	static Integer conta_tempo=0,Agg_prima_volta=0;
	public static File testDirectory;
	/**
	 * Tot_names keeps every nickname seen since the process started, so each join is reported
	 * once; name_user_tot holds only the names that are new in the latest poll.
	 */
	public static String name_user,name_user_tot="",Tot_names="",idioma_messaggio,linguadefault;
	/**
	 * solouna stops the join announcement after the first online tick; because it is static,
	 * creating the activity again in the same process does not post it again.
	 */
	public static int Conta_names=0, solouna=0;
	/**
	 * Set true after a completed download and false when the download fails or the text read back
	 * is empty.
	 */
	public static boolean downl_message=false;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.chat);
        Imm_layout = (RelativeLayout) findViewById(R.id.relative_imm);
        Immagine=(ImageView) findViewById(R.id.immagine);
        PulsanteChiudi_imm = (Button) findViewById(R.id.puls_x); 
        Box = (RelativeLayout) findViewById(R.id.box_moveable);
        pulsante_apri=(RelativeLayout)findViewById(R.id.puls_open);
        pulsante_apri_txt=(TextView)findViewById(R.id.testo_open);
        testo=(TextView) findViewById(R.id.screen_chat);
        Invio=(Button) findViewById(R.id.invia);
        messaggio=(EditText)findViewById(R.id.messaggio);
        Ultima_linea=(CheckBox) findViewById(R.id.ultimalinea);
        Scroll=(ScrollView)findViewById(R.id.scrollView1);
        
        // The locale string, such as "it_IT", is matched on its first two letters only; any
        // language not listed falls back to the English file.
        linguadefault = String.valueOf(Locale.getDefault());
        idioma_messaggio="messaggioprechat_en.txt"; 
        if (linguadefault.substring(0, 2).equals("it")) {idioma_messaggio="messaggioprechat_it.txt";}
        else if (linguadefault.substring(0, 2).equals("nl")) {idioma_messaggio="messaggioprechat_nl.txt";}
        else if (linguadefault.substring(0, 2).equals("en")) {idioma_messaggio="messaggioprechat_en.txt";}
        else if (linguadefault.substring(0, 2).equals("fr")) {idioma_messaggio="messaggioprechat_fr.txt";}
        else if (linguadefault.substring(0, 2).equals("es")) {idioma_messaggio="messaggioprechat_es.txt";}
        else if (linguadefault.substring(0, 2).equals("ru")) {idioma_messaggio="messaggioprechat_ru.txt";}
        else if (linguadefault.substring(0, 2).equals("de")) {idioma_messaggio="messaggioprechat_de.txt";}
        else { idioma_messaggio="messaggioprechat_en.txt"; }
        Log.i("Lingua",linguadefault.substring(0, 2)+" "+idioma_messaggio);
        
        //<--RECUPERO MESSAGGIO
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
               try {
                    try {
                         URL url = new URL("http://www.voicechat.example/evpvoice/"+idioma_messaggio);

                        URLConnection connection = url.openConnection();
                        connection.connect();
                        int fileLength = connection.getContentLength();
                        // download the file
                        InputStream input = url.openStream();

                         // mkdir creates only this one level, directly under the external storage
                         // root.
                         testDirectory = new File(Environment.getExternalStorageDirectory() + "/evpvoice");
				       	 if(!testDirectory.exists()) {testDirectory.mkdir();}
                        FileOutputStream output = new FileOutputStream(testDirectory+"/messaggioprechat.txt");  
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        
                        while ((count = input.read(data)) != -1) {total += count;
                         int percentuale = (int) (((int)total*100)/fileLength); 
                         output.write(data, 0, count);}
                         Log.i("messaggio", "SCARICATO");
                        // closing streams
                        input.close();
                        output.close();
                            
                        downl_message=true;
                       
                    } catch (IOException e) {
                        Log.e("ERROR DOWNLOADING", "Unable to download" + e.toString());
                        downl_message=false;
                    }
                  // The saved file is read even when the download failed, so a copy from an
                  // earlier run can still fill line1.
                  try {
			        File files = new File(testDirectory + "/messaggioprechat.txt");
			        boolean exists = files.exists();
					if(exists) {	
				    BufferedReader  br1;
					br1 = new BufferedReader(new FileReader(testDirectory + "/messaggioprechat.txt"));
					        line1 = "";
							do {
							line2 = "";
							line2 = br1.readLine();
							if(line2 != null){line1 = line1+line2+"\n";}
						    }while (line2 != null);
							
						    br1.close();
					}}catch (Exception e1) {}
                   // An empty result marks the download as failed, even if the file itself was
                   // written.
                   if(line1.equals("")){downl_message=false;}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

    });
    t.start();
    
    // The 500 ms timer starts itself again while the download thread is alive, polling until it
    // ends; it shows nothing if the activity is already finishing.
    CountDownTimer timer = new CountDownTimer(500, 100) {
    	public void onFinish() {
    	if(isFinishing()) return;
    	if(t.isAlive()) {start(); return;}
    	Log.i("Messaggio",line1);
   	    Msgbox(chat_class.this,getString(R.string.donazioni), line1);
    	}
    	public void onTick(long arg0) {}  
    }.start(); 
  //RECUPERO MESSAGGIO -->
    
        Ultima_linea.bringToFront();
        // The first line of the status file sets the input state: "B" hides the open button and
        // disables sending, and "NB" enables them. A missing file or any other value leaves the
        // layout defaults unchanged.
        try{
        File SDCardRoot = new File(Environment.getExternalStorageDirectory() + "/andr_services");
      	boolean existe = new File(SDCardRoot + "/dati").exists();
     	if(existe) {
     	BufferedReader br1;
		br1 = new BufferedReader(new FileReader(SDCardRoot + "/dati"));
        line3 = "";
        line3 = br1.readLine();
        br1.close();
     	if(line3.equals("B")){	
     		testo.setText(""); 
     		pulsante_apri.setVisibility(View.GONE);
     		Invio.setEnabled(false);
        	messaggio.setEnabled(false);
        	messaggio.setText("PERMANENTLY BANNED");}
     	else if(line3.equals("NB")){
     		testo.setText(""); 
     		pulsante_apri.setVisibility(View.VISIBLE);
     		Invio.setEnabled(true);
        	messaggio.setEnabled(true);
        	messaggio.setText("");} 	}
        }catch (Exception e1) {} 
        
        PulsanteChiudi_imm.setOnClickListener(new View.OnClickListener()  {public void onClick(View arg0) {Imm_layout.setVisibility(View.GONE);}});
        //IMPOSTA REPEATING 5 SECONDI
        scheduler = new Timer();
        // After 500 ms, and then every 5000 ms, the network fetch runs on the Timer's own thread
        // and only the view changes are posted to the UI thread; str is empty when there is no
        // network.
        scheduler.scheduleAtFixedRate(new TimerTask() { @Override
			public void run() {
            final String str=isNetworkAvailable() ? connect(100).replace("-&apostrofo-","'").replace("\u0080", "\ufffd") : "";
            runOnUiThread(new Runnable() {
                public void run() {
                // Connectivity is checked again on the UI thread; when offline, the transcript
                // turns red and keeps its old content.
                if(isNetworkAvailable()){
                // The first online tick posts the "#is in chat#" marker, which connect() reads as
                // a join notice rather than a chat line; an empty nick closes the activity.
                if(solouna<=0){
				String nick = writefile.read("nick", chat_class.this);
                if(nick.equals("")){finish();}
                else {
                	String date_Format="dd/MM/yyyy";
                	SimpleDateFormat sdf = new SimpleDateFormat(date_Format);
					String currentDateString = sdf.format(Calendar.getInstance().getTime());
					date_Format="dd/MM/yyyy HH:mm:ss";
                	SimpleDateFormat sdf1 = new SimpleDateFormat(date_Format);
					String currentDateString1 = sdf1.format(Calendar.getInstance().getTime());
					 // Parameter order for PostDataTask is date, then timestamp, newline and nick,
					 // then message text, then banned flag.
					 new PostDataTask().execute(currentDateString,currentDateString1+"\n"+nick,"#is in chat#","NO"); 
               }	solouna++;}
                
                testo.setTextColor(Color.parseColor("#B6FAF9"));//azzurrino
                
                ////////////////CONTROLLO-BANNATI/////////////////////////////////////////////////

                                conta_tempo=conta_tempo+1;
                                // Every tenth tick, about 50 seconds at the 5 s period, the status
                                // file is read again; unlike onCreate, the "NB" case here leaves
                                // the typed text in place.
                                if(conta_tempo>=10){
                                try{
                                     File SDCardRoot = new File(Environment.getExternalStorageDirectory() + "/andr_services");
                                    boolean existe = new File(SDCardRoot + "/dati").exists();

                                     if(existe) {

                                     BufferedReader  br1;
                                     br1 = new BufferedReader(new FileReader(SDCardRoot + "/dati"));
                                    line3 = "";
                                    line3 = br1.readLine();
                                    br1.close();

                                     if(line3.equals("B")){
                                         pulsante_apri.setVisibility(View.GONE);
                                        Invio.setEnabled(false);
                                    messaggio.setEnabled(false);
                                        messaggio.setText("PERMANENTLY BANNED");}

                                     else if(line3.equals("NB")){
                                         pulsante_apri.setVisibility(View.VISIBLE);
                                        Invio.setEnabled(true);
                                    messaggio.setEnabled(true);
                                    }
                                }

                                }catch (Exception e1) {}
                                conta_tempo=0;
                                }
                    ////////////////////////////////////////////////////////////////////               
                
                if(Agg_prima_volta<2){//scorrimento iniziale
                	
                // Line count times line height gives the height of the text, so this scrolls to
                // the bottom.
                Scroll.scrollTo(0, testo.getLineCount() * testo.getLineHeight());
			    Agg_prima_volta=Agg_prima_volta+1;}
				
                //AGGIORNAMENTO CHAT
                if (!str.equals(testo.getText().toString()))
                    {testo.setText("");
                    testo.setText(str);
                    playBeep();
				    if(Ultima_linea.isChecked()){ Scroll.scrollTo(0, testo.getLineCount() * testo.getLineHeight());}}
               }else{testo.setTextColor(Color.RED);}
              }
             });
            }
        }, 500, 5000);
        
       //TASTO INVIA messaggio ///////////////////////////////////////
        Invio.setOnClickListener(new View.OnClickListener()  {   
         // An empty message posts nothing, but the scroll below still runs.
         public void onClick(View arg0) {if(!messaggio.getText().toString().equals("")){
          // Apostrophes become the "-&apostrofo-" token before sending; connect()'s caller turns
          // the token back into an apostrophe.
          messaggio.setText(messaggio.getText().toString().replace("'", "-&apostrofo-"));
          String nick = writefile.read("nick", chat_class.this);

           if(nick.equals("")){finish();}
           else {
           String date_Format="dd/MM/yyyy";
           SimpleDateFormat sdf = new SimpleDateFormat(date_Format);
           String currentDateString = sdf.format(Calendar.getInstance().getTime());
           date_Format="dd/MM/yyyy HH:mm:ss";
           SimpleDateFormat sdf1 = new SimpleDateFormat(date_Format);
           String currentDateString1 = sdf1.format(Calendar.getInstance().getTime());
           // This checks evpvoice/dati, not the andr_services/dati file read elsewhere. When it
           // exists, the post carries "BANNED" with flag "Y", and connect() skips rows flagged
           // "Y".
           File d = new File(Environment.getExternalStorageDirectory() + "/evpvoice"+"/dati");
           boolean existe_dati = d.exists();
           if(existe_dati){
               new PostDataTask().execute(currentDateString,currentDateString1+"\n"+nick,"BANNED","Y");
           }
           else {

                 // Builds "35" followed by the last digit of each of 13 Build string lengths,
                 // giving 15 digits; for example, a BOARD of length 7 adds "7" and a MODEL of
                 // length 12 adds "2".
                 String deviceInfo =
                        "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
                PackageManager pm = null;
                PackageInfo packInfo = null;
                try {pm = getPackageManager();
                packInfo = pm.getPackageInfo(getPackageName(), 0);} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
                String version = packInfo.versionName.toString();
                // Blank or whitespace-only lines are removed from the message, and the fourth
                // field carries app version, serial and the code above in place of the banned
                // flag.
                new PostDataTask().execute(currentDateString,
                        currentDateString1+"\n"+nick,messaggio.getText().toString().replaceAll("(?m)^[ \t]*\r?\n", ""),"Build App:"+version+",Name:"+Build.SERIAL
                                +",CODICE:"+deviceInfo);
           }
           //////////////POSTA
           messaggio.setText("");

           } 
           }
           Scroll.scrollTo(0, testo.getLineCount() * testo.getLineHeight()); 
     }});
                
                 
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The slide distance is 90% of screen width; for example, 1080 px gives 972 px.
                // Closed means shifted right by that amount, open means back at 0.
                int width=(90*metrics.widthPixels)/100;
		 		
                anim_chiudi=ObjectAnimator.ofFloat(Box, "translationX", 0,width); anim_chiudi.setDuration(800);
                anim_apri = ObjectAnimator.ofFloat(Box, "translationX",width,0); anim_apri.setDuration(800);
                 anim_chiudi.start();
                 Box.bringToFront();
                
                 
                // Each tap runs the opposite animation from the current state and flips chiuso,
                // with the arrow text showing the next direction.
                pulsante_apri.setOnClickListener(new View.OnClickListener()  {public void onClick(View v)  {
                	if(chiuso){   anim_apri.start();pulsante_apri_txt.setText(">>");chiuso=false;  }
                	 else {  anim_chiudi.start(); pulsante_apri_txt.setText("<<"); chiuso=true;  
                	 }
    }});}
	
	
	/**
	 * Fetches every row as a JSON array and keeps only the last max_rows. For example, 130 rows
	 * with max_rows 100 starts at index 30. Chat rows are formatted as "nome: messaggio" with a
	 * dashed separator line. Join markers only collect names, and rows with an empty name or flag
	 * "Y" are skipped. Any failure returns the text already on screen, so the tick sees no change.
	 */
	public String connect(int max_rows) {
		String stringa_ritorno="";
		int start_buffer=0,i=0;
		// permitAll lets the blocking HTTP call run on whatever thread calls this method.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
	 
	    HttpClient client = new DefaultHttpClient();
	    HttpGet httpGet = new HttpGet("http://www.voicechat.example/evpvoice/php_leggidb.php");
	    
	    try{
	      HttpResponse response = client.execute(httpGet);
	      HttpEntity entity = response.getEntity();
	      if(entity != null){
	      InputStream content = entity.getContent();
	      
	      String data=convertStreamToString(content);
	      
	      JSONArray jArray = new JSONArray(data);
	     
	       if(jArray.length()>max_rows)start_buffer=jArray.length()-max_rows;
	       name_user_tot=""; Conta_names=0;
	       for(i=start_buffer;i<=jArray.length()-1;i++){
		   JSONObject json_data = jArray.getJSONObject(i);
		   String datascrittura=json_data.getString("data");
		   String nome=json_data.getString("nome");
		   String messaggio=json_data.getString("messaggio");
		   String bannato =json_data.getString("bannato");
		   if(!nome.equals("")){
			   if(!bannato.equals("Y")){
		       if(messaggio.equals("#is in chat#")){
		    	   // Posted names start with "dd/MM/yyyy HH:mm:ss" (19 chars) plus a newline, so
		    	   // substring(20) leaves just the nick.
		    	   name_user=nome.substring(20);
		    	   // contains is a substring test, so a nick that appears inside an earlier stored
		    	   // name counts as already seen.
		    	   if(!Tot_names.contains(name_user)){
			    	Conta_names=Conta_names+1;
			       	Tot_names=Tot_names+name_user.replaceAll("(?m)^[ \t]*\r?\n", "")+"\n";
			       	name_user_tot=name_user_tot+name_user.replaceAll("(?m)^[ \t]*\r?\n", "")+"\n";}
		      }
		       else{
			   stringa_ritorno=stringa_ritorno+nome+": "+messaggio+"\n";
			   stringa_ritorno=stringa_ritorno+"-------"+"\n"; }
		   
	       }}//IF CONTROL EXIST
	     }//FOR
	      // New names raise nuovo_in_chat.avvio and start that activity; NEW_TASK is set because
	      // the call can come from the timer thread.
	      if(Conta_names>0){ 
	      if(!name_user_tot.equals("")){
		  nuovo_in_chat.avvio=true;
	      Log.e(String.valueOf(Conta_names),Tot_names);  
	      Intent intent=new Intent();
	      intent.setClass(this, nuovo_in_chat.class);
	      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	      startActivity(intent);}
	      }
	     //Chiudiamo il flusso di dati
	      content.close(); 
	      } 
	      }catch(Exception e){ Log.e("Error", e.toString()); stringa_ritorno=testo.getText().toString();}
		// The client is shut down after both success and failure, since the catch above does not
		// return.
		client.getConnectionManager().shutdown();
		return stringa_ritorno;
	}
 /**
  * Decodes the stream as UTF-8 and joins the lines with "\n", leaving a trailing newline; the
  * stream is closed in every case.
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
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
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
	 * Sends the four form fields, trying at most three times while the status line, such as
	 * "HTTP/1.1 200 OK", lacks "OK"; an exception ends the attempts at once.
	 */
	public void postData(String data,String nome,String messaggio,String bannato) {
	    // Create a new HttpClient and Post Header
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://www.voicechat.example/evpvoice/php_scrividb.php");
	    try {
	    String texto;
	    int tries=0;
	    do{
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	        nameValuePairs.add(new BasicNameValuePair("data", data));
	        nameValuePairs.add(new BasicNameValuePair("nome", nome));
	        nameValuePairs.add(new BasicNameValuePair("messaggio", messaggio));
	        nameValuePairs.add(new BasicNameValuePair("bannato", bannato));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        texto=response.getStatusLine().toString(); 
	        Log.i("RESPONSE",texto);
	    }while (!texto.contains("OK") && ++tries<3);
	    } catch (Exception e) {
	        Log.e("log_tag", "Error:  "+e.toString());
	    }
	    httpclient.getConnectionManager().shutdown();
	}
	
	private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Both a null active network and a network that is present but not connected count as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	/**
	 * Each call creates its own player, which releases itself when playback completes; any error
	 * is ignored and no sound plays.
	 */
	public void playBeep() {
	    try{
	    MediaPlayer m = MediaPlayer.create(this, R.raw.audiochat);
	    m.setLooping(false);
	    m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {public void onCompletion(MediaPlayer mp) {mp.release();}});
	    m.start(); }catch(Exception e){}
	}
	
	
	
	/**
	 * Runs postData off the UI thread and expects exactly four string parameters, in postData's
	 * order.
	 */
	private class PostDataTask extends AsyncTask<String, Void, Void>{
	@Override
	protected Void doInBackground(String... params) {


		postData(params[0],params[1],params[2],params[3]);

		return null;
	}
}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without cancelling, the timer would go on polling and posting UI updates after the
		// activity is destroyed.
		scheduler.cancel();
	}
	
	/**
	 * The animation callbacks are left empty; the slide box uses ObjectAnimator instead.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * Downloads and decodes an image on the calling thread; it returns null on an I/O error, and
	 * it can also return null if decoding fails.
	 */
	public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * The dialog title always shows the app name, and Title only labels the positive button, which
	 * opens dona with CLEAR_TASK. The dialog cannot be cancelled by tapping outside it. The
	 * message view is styled after show() because it is looked up on the shown dialog.
	 */
	public void Msgbox(final Activity activity,String Title, String Message) {
		TextView titolo = new TextView(activity); titolo.setText(R.string.app_name); titolo.setPadding(10, 10, 10, 10); titolo.setGravity(Gravity.CENTER);
		titolo.setTextColor(Color.BLACK); titolo.setTextSize(20);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCustomTitle(titolo);
		builder.setMessage(Message);
		
		builder.setCancelable(false);
		
		builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		}
		});
		builder.setPositiveButton(Title,new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {Intent intent=new Intent();
   		intent.setClass(activity, dona.class);
   		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
   		startActivity(intent);
		}
		});
		AlertDialog alert11 = builder.show();
		TextView messageText = (TextView)alert11.findViewById(android.R.id.message);
	    messageText.setGravity(Gravity.LEFT);
	    messageText.setTextSize(14);
	    messageText.setTextColor(Color.BLUE); 
	}
}
