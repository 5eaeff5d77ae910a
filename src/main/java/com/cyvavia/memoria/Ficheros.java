/*
 * Lists the largest files under a storage path given by the launching intent and lets the user
 * open or delete them. onCreate reads the path, a title and a size threshold in megabytes, then
 * starts a one-second timer whose finish calls buscaFicheros. That method resets the shared
 * grandes array and ind counter, lets findFile fill them recursively, sorts the hits by size and
 * builds one row per file. Each row opens its file by extension on tap and asks for confirmation
 * before deleting on long press.
 */
package com.cyvavia.memoria;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class Ficheros extends Activity {	
	ActionBar actionBar;
	
	File[] grandesO;
	/**
	 * Absolute paths collected by findFile; only the first ind entries are valid.
	 */
	String[] grandes;
	/**
	 * Number of paths in grandes, shared by findFile and buscaFicheros.
	 */
	int ind = 0;
	/**
	 * Threshold in whole megabytes; a file's truncated size must be strictly above it to be
	 * listed.
	 */
	long minimo=10;
	String path;
	
	@Override
		protected void onCreate (Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			setContentView(R.layout.ficheros);
			
			Bundle bundle = getIntent().getExtras();
			// Both the "unidad" and "ruta" extras are required; path is the scan root and is also
			// stripped from the paths shown in rows.
			String titulo = bundle.getString("unidad");
			path = bundle.getString("ruta");
			
			actionBar = getActionBar();
			actionBar.hide();
			actionBar.setIcon(R.drawable.logomenuvolver);
			actionBar.setSubtitle("Ficheros grandes");
			actionBar.setTitle(Html.fromHtml("<font color='#000000'>" + titulo + "</font>"));
			actionBar.setHomeButtonEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(0xffFFFFFF));   	    	
			actionBar.show();
			
			String lit="10";
			final String FicheroTamano="ficheros.txt";
			BufferedReader fin;
			
			try {
		     	fin = new BufferedReader(new InputStreamReader(openFileInput(FicheroTamano)));
		     	// The threshold is the first line of the private file ficheros.txt; a missing file
		     	// falls back to "10", and an empty one yields null, which parseInt rejects, also
		     	// giving 10.
		     	lit = fin.readLine();
		     	fin.close();
		     } catch (IOException e) {
		     	lit = "10";
		     } catch (Exception e) {
		    	 lit = "10";		    	 
		     }
			 
			try {
				minimo=Integer.parseInt(lit);
				}catch (NumberFormatException e){
					minimo=10;
				}
		
			CountDownTimer mycount;
			
			// With the tick interval equal to the duration, only onFinish matters; it runs the
			// scan on the main thread about a second after onCreate returns.
			mycount = new CountDownTimer(1000, 1000) {		
		      		public void onTick(long millisUntilFinished) {	        
		      			            
		            }		
		      		public void onFinish() {
		      			buscaFicheros();
		            }
		         };
		      mycount.start();
		      
		}
		
		private void buscaFicheros(){
			double divisor=1024;
			double numero;
			String lit;
			
			DecimalFormat df = new DecimalFormat("0.00");
			
			// findFile stops once ind exceeds 950, so at most 951 slots are filled and 1000 leaves
			// room.
			grandes=new String[1000];
			for (int j=0; j<grandes.length;j++){
				grandes[j]="NO";
			}
			
			ind=0;
			File fichero = new File(path);			
			findFile(fichero,minimo);
			
			
			if (ind>0){
				grandesO=new File[ind];
				for (int i=0;i<ind;i++){
					grandesO[i]=new File(grandes[i]);
				}
				// reverseOrder flips the length comparator, putting the largest file first.
				Arrays.sort(grandesO, Collections.reverseOrder(new Comparator<File>() {
			        public int compare(File left, File right) {
			            return Long.compare(left.length(), right.length());
			        }
			    }));
				
			}
				
			Context context = getApplicationContext();
			
			if (ind==0){
				TextView tv = (TextView) findViewById(R.id.texto);
				tv.setText("No se han encontrado ficheros con mas de "+String.valueOf(minimo)+" Mb");
				Toast.makeText(context,"No se han encontrado ficheros con mas de "+String.valueOf(minimo)+" Mb", Toast.LENGTH_SHORT).show();
			}
			else{				
				LinearLayout ficheros = (LinearLayout) findViewById(R.id.ficheros);
				ficheros.removeAllViews();
				for (int k=0;k<ind;k++){
					lit="Bytes";	
					final File openfile=grandesO[k];
					numero =Double.valueOf(openfile.length());
					// Each step divides by 1024 only when the value is strictly above it:
					// 3,221,225,472 bytes becomes 3,145,728 Kb, then 3072 Mb, then 3 Gb, shown as
					// 3.00 Gb in a dot-decimal locale, while exactly 1024 bytes stays 1024.00
					// Bytes.
					if (numero>divisor){
						numero=numero/divisor;
						lit="Kb";
						if (numero> divisor){
							numero=numero/divisor;
							lit="Mb";
							if (numero> divisor){
								numero=numero/divisor;
								lit="Gb";
							}
						}
					}
								
					
					
					LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View rowView = inflater.inflate(R.layout.rowf, null);
					TextView tvnombre = (TextView)rowView.findViewById(R.id.nombre);
					tvnombre.setText(openfile.getName());
					
					TextView tvtotal = (TextView)rowView.findViewById(R.id.total);
					tvtotal.setText(df.format(numero)+ " " + lit);
					
					String ruta=openfile.getAbsolutePath();
					// Removing the root path and the file name leaves the folder relative to the
					// root, e.g. root /sdcard and /sdcard/Movies/a.mp4 give /Movies/.
					ruta=ruta.replace(path, "");
					ruta=ruta.replace(openfile.getName(), "");
					TextView tvruta = (TextView) rowView.findViewById(R.id.ruta);
					tvruta.setText(ruta);
					
					
					
					rowView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {		
							Intent intent = new Intent(Intent.ACTION_VIEW);
							String exten[];
				             String exten1;
				             // The extension is the text after the last dot, lower-cased; a name
				             // with no dot yields the whole name, which matches nothing and ends
				             // in the toast.
				             exten=openfile.getName().toLowerCase().split("\\.");
				             exten1=exten[(exten.length)-1];   
				             
				                if (exten1.equals("mp4")||exten1.equals("avi")||exten1.equals("3gp")||exten1.equals("mpg")||exten1.equals("mpeg")||exten1.equals("wmv")){
				                      intent.setDataAndType(Uri.fromFile(openfile), "video/*");
				                      startActivity(intent);
				                      }
				                 else
				                 {    if (exten1.equals("pdf")){
				                 intent.setDataAndType(Uri.fromFile(openfile), "application/pdf");
				                 startActivity(intent);
				                 }
				                 else 
				                      { 
				                      if (exten1.equals("wav")||exten1.equals("mp3")){
				                           // wav and mp3 files are both sent with the same audio
				                           // MIME type.
				                           intent.setDataAndType(Uri.fromFile(openfile), "audio/x-wav");
				                           startActivity(intent);
				                           }
				                          else 
				                          { 
				                                 if (exten1.equals("jpg")||exten1.equals("png")||exten1.equals("bmp")){
				                                  intent.setDataAndType(Uri.fromFile(openfile), "image/*");
				                                  startActivity(intent);
				                                  }
				                                 else
				                                  { 
				                                  Toast.makeText(getApplicationContext(),"No se puede abrir este fichero",Toast.LENGTH_SHORT).show();}}}   
				                                 
				                        }
						}
					});	
					
					
					
					
					
					
					// Final copies let the dialog callbacks reach this row and its path after the
					// loop moves on.
					final View borrav=rowView;
					final String borral=openfile.getAbsolutePath();
				    rowView.setOnLongClickListener(new View.OnLongClickListener() {
					      @Override
					      public boolean onLongClick(View arg0) {
					       new AlertDialog.Builder(Ficheros.this)
					       .setTitle("Eliminar fichero")
					       .setMessage("Seguro que quiere eliminar este fichero?")
					       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					               // continue with delete
					        	   
					         	  Context context = getApplicationContext();
					         	  File borra=new File(borral);
					         	  // If delete fails but the file no longer exists, the row is
					         	  // still removed; only a file that remains produces the
					         	  // permission toast.
					         	  boolean deleted=borra.delete();
					              
					         	  if (deleted){
									   ((ViewGroup) borrav.getParent()).removeView(borrav);
				    	     	}
				        		else{
				        			if (borra.exists()){
				        				Toast.makeText(context,"No tiene permisos para borrar ficheros en esta memoria. "+borra.getAbsolutePath(), Toast.LENGTH_LONG).show();
				        			}
				        			else{
				        				((ViewGroup) borrav.getParent()).removeView(borrav);
				        			}
				        		}
					         	
					            }
					        })
					       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					               // do nothing
					           }
					        })
					       .setIcon(android.R.drawable.ic_dialog_alert)
					        .show();
					    
					       
					       // Returning true consumes the long press so the tap listener does not
					       // also fire.
					       return true;
					      }
					     });				    
				    	ficheros.addView(rowView);
				}
			}			
		}
		
		    
		/**
		 * Walks the tree depth-first, adding each regular file whose size, cut to whole megabytes
		 * by integer division, is above minimo; with minimo 10, a 10.9 MB file gives 10 and is
		 * skipped, while an 11 MB file is listed.
		 */
		private void findFile(File directory, long tamano) {
			if (ind<=950){
				File[] children = directory.listFiles();
				// listFiles returns null for a path that is not a readable directory, so such
				// branches are skipped.
				if (children == null) {
					return;
				}
			     for (File child : children) {
			    	 if (child.isDirectory()){
			    		 findFile(child,tamano);
			    	 }
			    	 else { 
			    		 long tam= child.length();
			    		 if (tam>0){
			    			 tam=tam/1024;
			    		 }
			    		 if (tam>0){
			    			 tam=tam/1024; //megas
			    		 }
			    		 if (tam>minimo){
			    			 grandes[ind] = child.getAbsolutePath();
			                 ind++;			    			 
			    		 }
			    	 }
			    	 // Checked after every child, including after a recursive call returns, so the
			    	 // whole walk unwinds once the cap is passed.
			    	 if (ind>950){
			    		 break;
			    	 }
			         
			     }
			}
		}
		
		
			
			
		@Override
		public void onPause() {
			// Uses the reverse of the slide animation set in onCreate.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			super.onPause();
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return true;
		}

		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			switch (id) {
			// The home icon, enabled with setHomeButtonEnabled, closes this screen.
			case android.R.id.home:
				finish();
				break;
				
			default:
				break;
			}
			
			return super.onOptionsItemSelected(item);
		}
		
		
		
}
