/*
 * Shows a message passed in the launching intent and plays a bundled sound once when the screen
 * opens. A single MediaPlayer field is set up in onCreate, stopped by the confirm button or Back,
 * and released in onDestroy. The confirm button opens MainActivity before finishing, while Back
 * only finishes.
 */
package com.cyvavia.memoria;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

public class Aviso extends Activity {
	
	private Button Entendido;
	ActionBar actionBar;
	String mensaje="";
	final MediaPlayer mp = new MediaPlayer();
	private TextView mensajeT;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.aviso);
		
        
        if (mp.isPlaying()){
        	  mp.stop(); }
        
        // The launching intent must carry extras with a "mensaje" string; with no extras at all
        // the bundle is null and this lookup fails.
        Bundle bundle = getIntent().getExtras();
		mensaje = bundle.getString("mensaje");
       
        
		Entendido=(Button)findViewById(R.id.entendido);
		Entendido.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				if (mp.isPlaying()){
              	  mp.stop(); }
				Context context = getApplicationContext();
		        Intent intent = new Intent(context, MainActivity.class);
		        startActivity(intent); 
		        finish();    
			}
		});
		
		mensajeT=(TextView)findViewById(R.id.mensaje);
		mensajeT.setText(mensaje);

	
		
		actionBar = getActionBar();
		actionBar.hide(); 
		
		
		// reset returns the player to its idle state so setDataSource is accepted; load or
		// playback errors are caught and ignored, leaving the message shown without sound.
		try {
			  mp.reset();
			  AssetFileDescriptor afd;
			  afd = getAssets().openFd("sonido.mp3");
			  // The offset and length limit playback to the asset's own bytes within the packaged
			  // file.
			  mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			  afd.close();
			    mp.prepare();
			    mp.start();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
		  
		
    }
	
    @Override
	public void onPause() {
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		super.onPause();
	}
    
    
    public void onBackPressed() {
    	if (mp.isPlaying()){
    		mp.stop(); }    	
    	finish();
    }
    
    @Override
    protected void onDestroy() {
    	mp.release();
    	super.onDestroy();
    }
    
    
}
