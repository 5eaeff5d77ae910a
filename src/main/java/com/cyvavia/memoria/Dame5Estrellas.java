/*
 * Shows a tappable star image that sends the user to the app's store listing, then writes a
 * private marker file and closes. The market scheme is tried first, and the web listing is opened
 * only if no activity handles that scheme.
 */
package com.cyvavia.memoria;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Dame5Estrellas extends Activity{

	ActionBar actionBar;
	private ImageView estrellas;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.dame5estrellas);
		
		actionBar = getActionBar();
		actionBar.hide(); 

		
		estrellas=(ImageView)findViewById(R.id.estrellas);
		estrellas.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				 try {
				        startActivity(new Intent(Intent.ACTION_VIEW,  
				        Uri.parse("market://details?id=com.cyvavia.memoria&hl=es")));  
				   } catch (ActivityNotFoundException anfe) {
				        // Reached when nothing on the device handles the market scheme; the same
				        // listing is requested over HTTPS instead.
				        startActivity(new Intent(Intent.ACTION_VIEW,  
				        Uri.parse("https://play.google.com/store/apps/details?id=com.cyvavia.memoria&hl=es")));
				   } 

			

			String FicheroControl="votado.txt";
	  	     
	  	    	 OutputStreamWriter fout;	
	  	            
	  	    		try {
	  	    			// MODE_PRIVATE replaces any earlier content, so after a successful write
	  	    			// the file holds just "SI"; write errors are swallowed and finish still
	  	    			// runs.
	  	    			fout=new OutputStreamWriter(openFileOutput(FicheroControl,Context.MODE_PRIVATE));
	  	    		 fout.write("SI");					 
		 	       	 fout.flush();			       					
		 	        fout.close();
		 	        } catch (FileNotFoundException e1) {					
		 				} catch (IOException e) {} 
	  	    		
	  	    		
	  	    	
	  	    		finish();
				
					}
		});
		
		
	}
	
	
	
	@Override
	public void onPause() {
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		super.onPause();
	}
}
