/*
 * A settings screen that loads four alert flags and two numeric thresholds from small app-private
 * text files, shows them on checkboxes and seek bars, and writes changes back. Each checkbox
 * rewrites its file as "SI" or "NO" the moment it is toggled. The two thresholds are held in the
 * fields minimo and minporcen, which the seek bars update, and they are written to disk only when
 * the user leaves through the back arrow image or the system back button. The back arrow also
 * stops and restarts the Control service after saving, and a separate image opens a Play Store
 * developer page.
 */
package com.cyvavia.memoria;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Opciones extends Activity {

	ActionBar actionBar;
	/**
	 * Threshold mirrored by the megas seek bar (max 500) and persisted as decimal text in
	 * ficheros.txt. It defaults to 10 when that file is missing or unparsable.
	 */
	int minimo = 0;
	/**
	 * Threshold mirrored by the porcen seek bar (max 100) and persisted in porcen.txt. It defaults
	 * to 90 when that file is missing or unparsable.
	 */
	int minporcen = 0;
	
    // Declaración de las imágenes
    private ImageView play;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView. The action bar is obtained
		// and then hidden at once.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		setContentView(R.layout.opciones);
		actionBar = getActionBar();
		actionBar.hide();
		
		ImageView volver = (ImageView) findViewById(R.id.volver);
		volver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
	     		// Asignación de nombre al fichero
	    		String FicheroTamano = "ficheros.txt";
	    		// Método de escritura
	            try {
	                // MODE_PRIVATE replaces the whole file, so it ends up holding just the current
	                // value, for example "250". Write errors are swallowed, which leaves the old
	                // value on disk while the click still goes on to restart the service and
	                // finish.
	                OutputStreamWriter fout=
	                     new OutputStreamWriter(
	                           openFileOutput(FicheroTamano, Context.MODE_PRIVATE));
	                fout.write(String.valueOf(minimo));
	                fout.flush();
	                fout.close();
	            } catch (FileNotFoundException e) {
	            } catch (IOException e) {
	            }
				
	     		// Asignación de nombre al fichero
	    		String FicheroPorcen = "porcen.txt";
	    		// Método de escritura
	            try {
	                OutputStreamWriter foutporcen =
	                     new OutputStreamWriter(
	                           openFileOutput(FicheroPorcen, Context.MODE_PRIVATE));
	                foutporcen.write(String.valueOf(minporcen));
	                foutporcen.flush();
	                foutporcen.close();
	            } catch (FileNotFoundException e) {
	            } catch (IOException e) {
	            }
	            
	            // The service is restarted only after both files have been written.
	            // reiniciaServicio runs on this click's thread and blocks until the old instance
	            // is gone.
	            reiniciaServicio();
				finish();
			}
			
		});
		
		CheckBox cbRAM = (CheckBox) findViewById(R.id.alertaRAM);
		CheckBox cbInterna = (CheckBox) findViewById(R.id.alertaInterna);
		CheckBox cbSystem = (CheckBox) findViewById(R.id.alertaSystem);
		CheckBox cbExterna = (CheckBox) findViewById(R.id.alertaExterna);
		
        // Asignación de nombre al fichero
		String FicheroAlerta = "alertaram.txt";
		// cod is reset before each read so that a missing file leaves it not equal to "SI". If the
		// file is empty, readLine returns null and "SI".equals(null) is false, so the box stays
		// unchecked.
		String cod = "";
		try {
		 	BufferedReader fin = new BufferedReader(
		 	new InputStreamReader(
		 	openFileInput(FicheroAlerta)));
		 	cod = fin.readLine();
		 	fin.close();
		} catch (IOException e) {
		} catch (Exception e) {
		}	  

		// Si está a SI
		if ("SI".equals(cod)) {
			// This happens before the checkbox listeners are attached further down, so setting the
			// box from the file does not write the file back.
			cbRAM.setChecked(true);
		}
		
        // Asignación de nombre al fichero
		FicheroAlerta = "alertasystem.txt";
		cod = "";
		try {
		 	BufferedReader fin = new BufferedReader(
		 	new InputStreamReader(
		 	openFileInput(FicheroAlerta)));
		 	cod = fin.readLine();
		 	fin.close();
		} catch (IOException e) {
		} catch (Exception e) {
		}	  

		// Si está a SI
		if ("SI".equals(cod)) {
			cbSystem.setChecked(true);
		}
		
        // Asignación de nombre al fichero
		FicheroAlerta = "alertainterna.txt";
		cod = "";
		try {
		 	BufferedReader fin = new BufferedReader(
		 	new InputStreamReader(
		 	openFileInput(FicheroAlerta)));
		 	cod = fin.readLine();
		 	fin.close();
		} catch (IOException e) {
		} catch (Exception e) {
		}	  

		// Si está a SI
		if ("SI".equals(cod)) {
			cbInterna.setChecked(true);
		}
		
        // Asignación de nombre al fichero
		FicheroAlerta = "alertaexterna.txt";
		cod = "";
		try {
		 	BufferedReader fin = new BufferedReader(
		 	new InputStreamReader(
		 	openFileInput(FicheroAlerta)));
		 	cod = fin.readLine();
		 	fin.close();
		} catch (IOException e) {
		} catch (Exception e) {
		}	  

		// Si está a SI
		if ("SI".equals(cod)) {
			cbExterna.setChecked(true);
		}

		// Asignación de nombre al fichero
		String FicheroTamano = "ficheros.txt";
		// "10" survives only when opening or reading fails. An existing but empty file makes
		// readLine return null, and parseInt(null) then throws NumberFormatException, which the
		// catch below turns into 10.
		String lit = "10";
		try {
		 	BufferedReader fin = new BufferedReader(
		 	new InputStreamReader(
		 	openFileInput(FicheroTamano)));
		 	lit = fin.readLine();
		 	fin.close();
		} catch (IOException e) {
		} catch (Exception e) {
		}	  
		
		try {
			// Any non-numeric first line, such as "abc", falls back to 10 here.
			minimo = Integer.parseInt(lit);
		} catch (NumberFormatException e) {
			minimo = 10;
		}
		
		// Asignación del valor mínimo de tamaño de archivo
		final TextView megaslit = (TextView) findViewById(R.id.megaslit);
		megaslit.setText(String.valueOf(minimo));
		final SeekBar megas = (SeekBar) findViewById(R.id.megas);
		// The listener is attached after setProgress, so this initial progress does not pass
		// through onProgressChanged.
		megas.setMax(0);
		megas.setMax(500);
		megas.setProgress(minimo);
		megas.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

	         public void onProgressChanged(SeekBar bar, int progreso,
	                                       boolean fromUser){

	        	 megaslit.setText(String.valueOf(progreso));
	        	 // Only the field changes on each move. The file is written when the screen is
	        	 // left.
	        	 minimo = progreso;
	         }
	         public void onStartTrackingTouch(SeekBar bar){

	         }
	         public void onStopTrackingTouch(SeekBar bar){

	         }
			
		});
		
		// Asignación de nombre al fichero
		String FicheroPorcen = "porcen.txt";
		// Same pattern as the size threshold, with a default of "90" and a fallback to 90 when
		// parsing fails.
		String lit2 = "90";
		try {
		 	BufferedReader fin = new BufferedReader(
		 	new InputStreamReader(
		 	openFileInput(FicheroPorcen)));
		 	lit2 = fin.readLine();
		 	fin.close();
		} catch (IOException e) {
		} catch (Exception e) {
		}	  
		
		try {
			minporcen = Integer.parseInt(lit2);
		} catch (NumberFormatException e) {
			minporcen = 90;
		}
		
		// Asignación del valor mínimo de % de archivo
		final TextView porcenlit = (TextView) findViewById(R.id.porcenlit);
		porcenlit.setText(String.valueOf(minporcen));
		final SeekBar porcen = (SeekBar) findViewById(R.id.porcen);
		porcen.setMax(0);
		// The bar is capped at 100, so the percentage threshold set through the bar falls between
		// 0 and 100.
		porcen.setMax(100);
		porcen.setProgress(minporcen);
		porcen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

	         public void onProgressChanged(SeekBar bar, int progreso,
	                                       boolean fromUser){

	        	 porcenlit.setText(String.valueOf(progreso));
	        	 // As with minimo, the new value stays in memory until onBackPressed or the back
	        	 // arrow writes porcen.txt.
	        	 minporcen = progreso;
	         }
	         public void onStartTrackingTouch(SeekBar bar){

	         }
	         public void onStopTrackingTouch(SeekBar bar){

	         }
			
		});
		
		// Programación de los eventos de las casillas de verificación
		cbRAM.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			// Método de escritura
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					String FicheroRAM = "alertaram.txt";
					// Each toggle reopens and overwrites alertaram.txt, so the file always holds
					// the last state, "SI" or "NO".
					OutputStreamWriter fout =
	                     new OutputStreamWriter(
	                           openFileOutput(FicheroRAM, Context.MODE_PRIVATE));
					if (isChecked) {
						fout.write("SI");
					} else {
						fout.write("NO");
					}
					fout.flush();
					fout.close();
				} catch (FileNotFoundException e) {
		        } catch (IOException e) {
		        }
			}
		});

		cbSystem.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			// Método de escritura
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					String FicheroSystem = "alertasystem.txt";
					// Same write-on-toggle pattern, for alertasystem.txt.
					OutputStreamWriter fout =
	                     new OutputStreamWriter(
	                           openFileOutput(FicheroSystem, Context.MODE_PRIVATE));
					if (isChecked) {
						fout.write("SI");
					} else {
						fout.write("NO");
					}
					fout.flush();
					fout.close();
				} catch (FileNotFoundException e) {
		        } catch (IOException e) {
		        }
			}
		});

		cbInterna.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			// Método de escritura
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					String FicheroInterna = "alertainterna.txt";
					// Same write-on-toggle pattern, for alertainterna.txt.
					OutputStreamWriter fout =
	                     new OutputStreamWriter(
	                           openFileOutput(FicheroInterna, Context.MODE_PRIVATE));
					if (isChecked) {
						fout.write("SI");
					} else {
						fout.write("NO");
					}
					fout.flush();
					fout.close();
				} catch (FileNotFoundException e) {
		        } catch (IOException e) {
		        }
			}
		});

		cbExterna.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			// Método de escritura
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					String FicheroExterna = "alertaexterna.txt";
					// Same write-on-toggle pattern, for alertaexterna.txt.
					OutputStreamWriter fout =
	                     new OutputStreamWriter(
	                           openFileOutput(FicheroExterna, Context.MODE_PRIVATE));
					if (isChecked) {
						fout.write("SI");
					} else {
						fout.write("NO");
					}
					fout.flush();
					fout.close();
				} catch (FileNotFoundException e) {
		        } catch (IOException e) {
		        }
			}
		});

		// Cargar imagenes
        play   = (ImageView) findViewById(R.id.play);
        
        // Programación del evento del botón Play
        play.setOnClickListener(new View.OnClickListener() {

        	// Método de apertura de Play Store con la página del desarrollador
            @Override
            public void onClick(View arg0) {
               try {
                  // The market: URI is tried first. If no installed app handles it,
                  // ActivityNotFoundException falls through to the https page, which a browser can
                  // open.
                  startActivity(new Intent(Intent.ACTION_VIEW,
                     Uri.parse("market://developer?id=EjemploDev&hl=es")));
               } catch(ActivityNotFoundException anfe) {
                  startActivity(new Intent(Intent.ACTION_VIEW,
                     Uri.parse("https://play.google.com/store/apps/developer?id=EjemploDev&hl=es")));
               }
           }
        });
        
		// Ocultación del teclado virtual
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override 
	public void onPause(){
		// Applies the same slide animation when the screen is paused, not only when it is created.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		super.onPause();
	}

	/**
	 * Saves both thresholds exactly as the back arrow does, but does not restart the Control
	 * service before finishing.
	 */
	@Override
	public void onBackPressed() {
			
 		// Asignación de nombre al fichero
		String FicheroTamano = "ficheros.txt";
		// Método de escritura
        try {
            OutputStreamWriter fout =
                 new OutputStreamWriter(
                       openFileOutput(FicheroTamano, Context.MODE_PRIVATE));
            fout.write(String.valueOf(minimo));
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

 		// Asignación de nombre al fichero
		String FicheroPorcen = "porcen.txt";
		// Método de escritura
        try {
            OutputStreamWriter foutporcen =
                 new OutputStreamWriter(
                       openFileOutput(FicheroPorcen, Context.MODE_PRIVATE));
            foutporcen.write(String.valueOf(minporcen));
            foutporcen.flush();
            foutporcen.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
		
		finish();
	}
    
	/**
	 * Stops Control if it is running, polls every 100 ms until the ActivityManager no longer lists
	 * it, and then starts it again. The loop always runs at least once, so the method sleeps at
	 * least 100 ms even when the service was never running.
	 */
	private void reiniciaServicio() {
		if (isMyServiceRunning(Control.class)) {
			Context contexto = getApplicationContext();
			Intent intent = new Intent(contexto, Control.class);
			contexto.stopService(intent);
		}		

		// Espera a que el servicio termine antes de volver a arrancarlo
		boolean corre = true;
		// stopService can return before the service has actually gone away. Starting it again too
		// early could reach the instance that is still shutting down instead of creating a fresh
		// one.
		while (corre) {
			if (isMyServiceRunning(Control.class)) {
				corre = true;
			} else {
				corre = false;
			}
			
			try {
				// sleep is static and pauses the calling thread here. An interruption is ignored
				// and the polling just continues.
				Thread.currentThread().sleep(100);
			} catch (InterruptedException e) {
			}
			
		}
		
		// A new intent is built here because the earlier one was scoped to the if block.
		Context contexto = getApplicationContext();
		Intent intent = new Intent(contexto, Control.class);
		contexto.startService(intent);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true with nothing inflated gives an options menu with no items.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Looks for a running service whose class name equals serviceClass's fully qualified name,
	 * returning true on the first match and false once the list is exhausted.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE as the limit asks for every running service the system reports, so the
	    // match is not cut short by a smaller cap.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
