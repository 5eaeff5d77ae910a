package com.cyvavia.memoria;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.File;

public class MainActivity extends Activity {

	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView; the bar is requested so getActionBar is not null,
		// then hidden at once.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.main);
		actionBar = getActionBar();
		actionBar.hide();

		// Arranca el servicio que vigila el uso de las memorias
		startService(new Intent(getApplicationContext(), Control.class));

		// Dame5Estrellas escribe "SI" en votado.txt cuando se ha valorado la aplicación
		if (!"SI".equals(Control.lee(this, "votado.txt", "NO"))) {
			startActivity(new Intent(MainActivity.this, Dame5Estrellas.class));
		}

		unidad(R.id.interna, "Memoria interna", Environment.getDataDirectory());
		unidad(R.id.sistema, "Memoria del sistema", Environment.getRootDirectory());
		unidad(R.id.externa, "Memoria externa", Environment.getExternalStorageDirectory());

		Button opciones = (Button) findViewById(R.id.opciones);
		opciones.setText("Opciones");
		opciones.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Opciones.class));
			}
		});
	}

	/**
	 * Labels the entry with the unit's name; a tap lists that unit's large files in Ficheros.
	 */
	private void unidad(int id, final String titulo, final File ruta) {
		Button entrada = (Button) findViewById(id);
		entrada.setText(titulo);
		entrada.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, Ficheros.class);
				intent.putExtra("unidad", titulo);
				// Ficheros gets the folder as an absolute path string, not as a File.
				intent.putExtra("ruta", ruta.getAbsolutePath());
				startActivity(intent);
			}
		});
	}
}
