/*
 * Runs a donation screen: five buttons each start an in-app purchase of a fixed product id, and a
 * message fetched for the device language is shown in a dialog. onCreate binds the Play Store
 * billing service, and its connection callback is the only place mService receives a service;
 * donazione asks that service for product details and a buy intent and launches it with request
 * code 1001. onActivityResult answers that code by listing owned purchases in
 * showPreviousPurchases and consuming each with consumePurchase. Meanwhile a worker thread
 * downloads the message into the static line1, and a self-restarting timer waits for that thread
 * before calling Msgbox; onDestroy unbinds the service.
 */
package lite.voices.pis.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class dona extends Activity {
	/**
	 * Holds Locale.getDefault() as text, such as "it_IT"; only its first two characters are used,
	 * to choose the message file.
	 */
	public static String linguadefault;
	public static String idioma_messaggio;

	/**
	 * line1 collects the downloaded message with a "\n" after each line; the worker thread writes
	 * it, and the timer reads it on the UI thread only after that thread has ended.
	 */
	public static String line1 = "";
	public static String line2 = "";
	/**
	 * Set true after a completed download, and set back to false when the download fails or the
	 * text read back is empty.
	 */
	public static boolean downl_message;
	public static File testDirectory;
	public static String line3 = "";
	
	public static Button dona1;
	public static Button dona3;
	public static Button dona5;
	public static Button dona10;
	public static Button dona25;
	String inappid = "prova2";

	public static boolean blnBind;
	/**
	 * Tag for logging.
	 */
	public static String tag = "in_app_billing_ex";

	/**
	 * Interface to billing.
	 */
	private IInAppBillingService mService;

	/**
	 * Connection to billing service.
	 */
	ServiceConnection mServiceConn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.donazioni);

		dona1 = (Button) findViewById(R.id.dona1);
		dona3 = (Button) findViewById(R.id.dona3);
		dona5 = (Button) findViewById(R.id.dona5);
		dona10 = (Button) findViewById(R.id.dona10);
		dona25 = (Button) findViewById(R.id.dona25);
		
		 // mService stays null until the bind below completes and returns to null if the service
		 // disconnects; showPreviousPurchases checks for that null.
		 mServiceConn = new ServiceConnection() {
		      @Override
		      public void onServiceDisconnected(ComponentName name) {
		          mService = null;
		      }

		      @Override
		      public void onServiceConnected(ComponentName name, 
		         IBinder service) {
		          mService = IInAppBillingService.Stub.asInterface(service);
		          
		          Log.d("TEST","mService ready to go!");
		      }
		 };

		 // Setting the package makes the bind intent explicit, which newer Android versions
		 // require for bindService; BIND_AUTO_CREATE starts the service if it is not running.
		 Intent serviceIntent = 
		       new Intent("com.android.vending.billing.InAppBillingService.BIND");
		      serviceIntent.setPackage("com.android.vending");
		      bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		// Each button passes one product id; donazione launches a purchase only when the store
		// returns details for exactly that id.
		dona1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				donazione("dona1euro");
			}
		});
		
		dona3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				donazione("dona3euro");
			}
		});
		
		dona5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				donazione("dona5euro");
			}
		});
		
		dona10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				donazione("dona10euro");
			}
		});
		
		dona25.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				donazione("dona25euro");
			}
		});
		
		// Example: "fr_FR" gives "fr" and messaggio_dona_fr.txt, while an unlisted language such
		// as "ja_JP" falls through to the English file; substring(0, 2) needs the locale text to
		// have at least two characters.
		linguadefault = String.valueOf(Locale.getDefault());
		idioma_messaggio= "messaggio_dona_en.txt";
	       if(linguadefault.substring(0, 2).equals("it")){
	    	   idioma_messaggio= "messaggio_dona_it.txt";
	        } else if (linguadefault.substring(0, 2).equals("nl")){
	        	idioma_messaggio= "messaggio_dona_nl.txt";
	        } else if (linguadefault.substring(0, 2).equals("en")){
	        	idioma_messaggio= "messaggio_dona_en.txt";
	        } else if (linguadefault.substring(0, 2).equals("fr")){
	        	idioma_messaggio= "messaggio_dona_fr.txt";
	        } else if (linguadefault.substring(0, 2).equals("es")){
	        	idioma_messaggio= "messaggio_dona_es.txt";
	        } else if (linguadefault.substring(0, 2).equals("ru")){
	        	idioma_messaggio= "messaggio_dona_ru.txt";
	        } else if (linguadefault.substring(0, 2).equals("de")){
	        	idioma_messaggio= "messaggio_dona_de.txt";
	        } else
	        	idioma_messaggio= "messaggio_dona_en.txt";
	       Log.i("Lingua",linguadefault.substring(0, 2) + " "+idioma_messaggio);
	       // Network and file work run off the UI thread; the timer below uses t.isAlive() to tell
	       // when line1 is complete.
	       final Thread t = new Thread(new Runnable() { 
	           public void run() {
	       try {
	       try{
	       
	    	   int count;
	           URL url = new URL("http://www.app-server.example/evpvoice/"+idioma_messaggio);
	            URLConnection conexion = url.openConnection();
	            conexion.connect();
	            int lengthOfFile = conexion.getContentLength();
	           InputStream input = url.openStream();
	           testDirectory = new File(Environment.getExternalStorageDirectory() + "/evpvoice");
	           
	           if (!testDirectory.exists()) {
	           testDirectory.mkdir();
	           }
	           // The copy is saved under one fixed name whatever the language, so the reader below
	           // needs no language check.
	           OutputStream output = new FileOutputStream(testDirectory + "/messaggio_dona.txt");
	           byte data[] = new byte[1024];
	           long total = 0;
	           while ((count = input.read(data)) != -1) {
	               total += count;
	               // The cast applies to total before the multiply, so 512 bytes of a 1024-byte
	               // file give 512 * 100 / 1024 = 50.
	               int progress = (int) total * 100 / lengthOfFile;
	               output.write(data, 0, count);
	           }
	           Log.i("messaggio","SCARICATO");
	           input.close();
	           output.close();
	           downl_message = true;
	           }
	       catch (IOException e) {
				Log.e("ERROR DOWNLOADING", "Unable to download" + e.toString());
				downl_message = false;
	       }
	       // This read also runs after a failed download, so a copy saved on an earlier run is
	       // still shown.
	       try {
	       if(new File(testDirectory + "/messaggio_dona.txt").exists()) {
	       BufferedReader br = new BufferedReader(new FileReader(testDirectory + "/messaggio_dona.txt"));
	       line1 = "";
	       // readLine returns null at end of file, which ends the loop; only non-null lines are
	       // appended.
	       do {
	    	   line2 ="";
	       line2 = br.readLine();
	       if(line2 != null)
		   line1 = line1 + line2 + "\n";
	       } while(line2 != null);
	       br.close();
	       }
	       }
	       catch(Exception e){}
	      
	       // An empty result counts as a failed download even when the transfer itself succeeded.
	       if(line1.equals(""))
	    	downl_message = false;
	       
	       }   catch (Exception e) {
	           e.printStackTrace();
	       }
	       }
	       }); t.start();
		 	
	       
	       //IMPOSTA IL TEMPO DI ATTESA X SCARICARE IL FILE DAL SITO 
			CountDownTimer countdowntimer = new CountDownTimer(500, 100) {
				// Each 500 ms run checks the worker: while it is alive the timer restarts itself,
				// so this polls every half second and shows the text once the download and read
				// are over. A finishing activity stops the polling, so no dialog opens on a
				// closing window.
				public void onFinish() {
					if(isFinishing()) return;
					if(t.isAlive()) {start(); return;}
					Log.i("Messaggio", line1);
					Msgbox(dona.this, line1);
					
				}

				public void onTick(long millisUntilFinished) {
				}
			};
			countdowntimer.start();
	       
	}

	/**
	 * Asks the billing service (API version 3, type "inapp") for the details of one product;
	 * RESPONSE_CODE 0 means success. It then walks the returned JSON entries and, for the one
	 * whose productId equals the requested id, gets a buy intent and starts it with request code
	 * 1001, the code onActivityResult checks. Remote, JSON and send failures are only printed.
	 */
	public void donazione(String product) {
		   ArrayList<String> skuList = new ArrayList<String> ();
		    skuList.add(product);
		    Bundle querySkus = new Bundle();
		    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		   try {
		   Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
		    int response = skuDetails.getInt("RESPONSE_CODE");
		   if (response == 0) {
		     ArrayList<String> responseList
		         = skuDetails.getStringArrayList("DETAILS_LIST");
		     for (String thisResponse : responseList) {
		         JSONObject object = new JSONObject(thisResponse);
		         String sku = object.getString("productId");
		         String price = object.getString("price");
		         if(sku.equals(product)){
		          // The last argument is a developer payload that the store returns with the
		          // purchase data.
		          Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),sku, "inapp", "gHGFIUbjvhdkhfd.suidsuGIUGbgvuydvgdsgupdsfghIUG");
		             PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		             startIntentSenderForResult(pendingIntent.getIntentSender(),1001, new Intent(), 0, 0, 0);
		   }
		 }
		  }
		   } catch (RemoteException e) {e.printStackTrace();} 
		      catch (JSONException e2) {e2.printStackTrace();} 
		      catch (IntentSender.SendIntentException e) {e.printStackTrace();}
	}


/**
 * Consumes every purchase the store reports as owned. It shows a toast and returns when the
 * service is not bound, and returns silently when the remote call fails.
 */
private void showPreviousPurchases()
{
 if (mService == null)
   {
   Toast.makeText(this, "Something Went Wrong. Try later", Toast.LENGTH_LONG).show();
   return;
   }
 Bundle ownedItems = null;
 try
 {
  ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
 }
 catch (RemoteException e)
 {
  e.printStackTrace();
 }
 if(ownedItems == null)
 {
  return;
 }
 int response = ownedItems.getInt("RESPONSE_CODE");
 if (response == 0)
 {
  ArrayList<String> ownedSkus =
     ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
  ArrayList<String>  purchaseDataList =
     ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

  // The two lists are parallel, so entry i of one matches entry i of the other; consuming each
  // purchase lets the same donation product be bought again.
  for (int i = 0; i < purchaseDataList.size(); ++i)
  {
    String purchaseData = purchaseDataList.get(i);
    String sku = ownedSkus.get(i);
    consumePurchase(purchaseData);
  }
 }
}
/**
 * Takes the purchaseToken from the purchase JSON and hands it to the service to consume; malformed
 * JSON or a remote failure is only printed.
 */
private void consumePurchase(String purchaseData)
{
 try
 {
  JSONObject jo =new JSONObject(purchaseData);
  String productID=jo.getString("productId");
  String purchaseToken=jo.getString("purchaseToken");

  try
  {
      mService.consumePurchase(3, getPackageName(), purchaseToken);
  }
  catch (RemoteException e)
  {
      e.printStackTrace();
  }
 }
 catch (JSONException e) {
  e.printStackTrace();
 }
}
	
	
	/**
	 * Static so any Activity can use it: shows a non-cancelable dialog with a centred custom title
	 * and a single OK button that closes it.
	 */
	public  static void Msgbox(final Activity act, String msg) {
	
    	  TextView title = new TextView(act);
    	    // You Can Customise your Title here
    	    title.setText(R.string.app_name);
    	             
    	    title.setPadding(10, 10, 10, 10);
    	    title.setGravity(Gravity.CENTER);
    	    title.setTextColor(Color.BLACK);
    	    title.setTextSize(20);

    		AlertDialog.Builder builder = new AlertDialog.Builder(act);
    	    builder
    	    .setCustomTitle(title)
    	    .setMessage(msg)
    	    .setCancelable(false)
    	    .setNegativeButton("OK",new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int id) {
    	    dialog.cancel();
    		} });
    	  AlertDialog alert = builder.show();
    	  // The message view exists only after the dialog is shown, so it is styled after
    	  // builder.show().
    	  TextView messageText = (TextView)alert.findViewById(android.R.id.message);
    	  messageText.setGravity(Gravity.LEFT);
    	  messageText.setTextSize(14);
    	  messageText.setTextColor(Color.BLUE);
    	  }

/**
 * Only request 1001 with RESULT_OK goes on. The purchase JSON is parsed first, so missing or
 * malformed data throws JSONException and skips the consuming step.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   if (requestCode == 1001) {            
      int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
       if (resultCode == RESULT_OK)
       {
        try
        {
         JSONObject jo = new JSONObject(purchaseData);
         String sku = jo.getString("productId");
         showPreviousPurchases();
        }
        catch (JSONException e)
        {
         e.printStackTrace();
        }
       }
      }
}

/**
 * Releases the billing binding made in onCreate.
 */
public void onDestroy() {
    super.onDestroy();
    if (mServiceConn != null) {
        unbindService(mServiceConn);
    } 
}



}
