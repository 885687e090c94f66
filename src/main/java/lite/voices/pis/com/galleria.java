/*
 * Shows the .jpg files of evpvoice/evpphoto in a ViewPager and rebuilds the adapter from a fresh
 * folder listing on each timer pass. A Timer fires every second and posts the work to the UI
 * thread through a Handler; the static refresh_view and conta limit this to four passes, and
 * onResume and onPause switch refreshing back on. Zero-length images are deleted during a pass,
 * and an empty folder yields a one-entry placeholder with zero set. Leaving the screen finishes
 * the activity, and onDestroy cancels the timer.
 */
package lite.voices.pis.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Timer;
import java.util.TimerTask;

public class galleria extends Activity {
	Button canc;
 
	String [] flag;
	String [] nomefile;
	public static String [] fileNames;

	ViewPager viewPager;
	public static int ObjectVerGaleria;
	
	PagerAdapter adapter;
	public static Integer conta = 0;
	public static TimerTask task;
	Timer timer;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.galleria);  	 
		 
		 viewPager = (ViewPager) findViewById(R.id.gallery_item1);
			 
		 nomefile = new String[0];    
			
			// Created on the UI thread, so the posted runs touch the views there while the Timer
			// thread only schedules them.
			final Handler handler = new Handler();
			timer = new Timer();
			TimerTask task = new TimerTask() {
			@Override
			public void run() { 
			handler.post(new Runnable() {
			public void run() {
				if(refresh_view) {
				conta++;
			
			    File list = new File(Environment.getExternalStorageDirectory() + "/evpvoice/evpphoto");		 
			    // Keeps plain files ending in .jpg in any letter case, such as "A.JPG", and skips
			    // subfolders.
			    fileNames = list.list(new FilenameFilter() {
		            	@Override
		            	public boolean accept(File dir, String name) {
		            		if (new File(dir, name).isDirectory()) {
		            			return false;
		                 } else {
		                 return name.toLowerCase().endsWith(".jpg");
		                 }
		            	}
			    });
			    // missing folder: treat as an empty gallery
			    if(fileNames == null)
			    	fileNames = new String[0];
			    
			    for(String file_name : fileNames) {
				   
			    	 // An empty image is deleted and the folder is listed again; the loop keeps
			    	 // going over the array it started with.
			    	 if(new File(list.getPath()+"/"+file_name).length() == 0) {
					   new File(list.getPath()+"/"+file_name).delete();
					   fileNames = list.list(new FilenameFilter() {
			            	@Override
			            	public boolean accept(File dir, String name) {
			            		
			            		if (new File(dir, name).isDirectory()) {
			            			return false;
			                 } else {
			                 return name.toLowerCase().endsWith(".jpg");
			                 }
			            	}
			            });
			    	 }
			    }
			    
			    flag = fileNames;
			    nomefile = fileNames;
			    
				// A single "" entry gives the adapter one page when no image is left.
				if(nomefile.length == 0) {
				flag = new String[] { "" };
				nomefile = new String[] { "" };
				zero = true;
				}
				else 
				zero = false;
			
				adapter = new ViewPagerAdapter(galleria.this, nomefile, flag);
			    viewPager.setAdapter(adapter);  
			    adapter.notifyDataSetChanged();
			    
			    // conta reaches 4 on the fourth pass, which stops refreshing until refresh_view is
			    // set again.
			    if(conta > 3) {
			    	refresh_view = false;
			    	conta = 0;
			    }
				
				}
			}
			});
			}
			};
			// The first pass runs after 300 ms, then one runs each second.
			timer.schedule(task, 300,1000);
	 
	     this.overridePendingTransition(R.anim.anim1,R.anim.anim2);
	}

	public static boolean refresh_view = true;

	public static boolean zero = false;
	
	public void onResume() {
		super.onResume();
		refresh_view = true;
	}
	
	
	 public void onPause() {
		finish();
		super.onPause();
		refresh_view = true;
	} 
	
	public void onDestroy() {
		finish();
		super.onDestroy();
		timer.cancel();
	}
	 
}
