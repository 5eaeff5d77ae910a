package com.cyvavia.memoria;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Control extends Service {

	/**
	 * Use percentage above which an alert is raised. Exactly this value does not alert. 90 is also
	 * the fallback when porcen.txt is missing or not a number.
	 */
	int minporcen = 90;
	boolean alertaRAM, alertaInterna, alertaSystem, alertaExterna;
	/**
	 * Units already warned of (RAM, internal, system, external); each is warned of again only
	 * after its use has gone back under minporcen.
	 */
	boolean[] avisado = new boolean[4];
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable comprueba = new Runnable() {
		public void run() {
			compruebaMemorias();
			// The check reposts itself, so it repeats every 60000 ms (one minute) until
			// removeCallbacks takes it off the main looper.
			handler.postDelayed(this, 60000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads the values that Opciones saves, with its same defaults, then checks at once and
	 * again every minute until the service is stopped.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// lee gives null for an empty file. Integer.parseInt(null) also throws
		// NumberFormatException, so that case lands on 90 too.
		try {
			minporcen = Integer.parseInt(lee(this, "porcen.txt", "90"));
		} catch (NumberFormatException e) {
			minporcen = 90;
		}
		alertaRAM = "SI".equals(lee(this, "alertaram.txt", "NO"));
		alertaInterna = "SI".equals(lee(this, "alertainterna.txt", "NO"));
		alertaSystem = "SI".equals(lee(this, "alertasystem.txt", "NO"));
		alertaExterna = "SI".equals(lee(this, "alertaexterna.txt", "NO"));

		// Every startService comes here again; dropping the pending run first keeps a single loop
		// instead of one more per start.
		handler.removeCallbacks(comprueba);
		comprueba.run();
		// START_STICKY lets the system restart the service after killing it; the intent is not
		// read, so a null one does no harm.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(comprueba);
		super.onDestroy();
	}

	/**
	 * Reads the first line of one of the app's setting files, or gives defecto when it can't.
	 */
	static String lee(Context contexto, String fichero, String defecto) {
		// Stays defecto only if opening or reading fails; an empty file makes readLine give null,
		// which callers must accept.
		String lit = defecto;
		try {
		 	BufferedReader fin = new BufferedReader(
		 	new InputStreamReader(
		 	contexto.openFileInput(fichero)));
		 	lit = fin.readLine();
		 	fin.close();
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return lit;
	}

	private void compruebaMemorias() {
		if (alertaRAM) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
			// Unit indexes 0 to 3 must match the order of avisado.
			compruebaUso(0, "memoria RAM", mi.totalMem, mi.availMem);
		}
		if (alertaInterna) {
			compruebaDisco(1, "memoria interna", Environment.getDataDirectory());
		}
		if (alertaSystem) {
			compruebaDisco(2, "memoria del sistema", Environment.getRootDirectory());
		}
		if (alertaExterna) {
			compruebaDisco(3, "memoria externa", Environment.getExternalStorageDirectory());
		}
	}

	private void compruebaDisco(int unidad, String nombre, File ruta) {
		try {
			StatFs stat = new StatFs(ruta.getPath());
			compruebaUso(unidad, nombre, stat.getTotalBytes(), stat.getAvailableBytes());
		} catch (IllegalArgumentException e) {
			// La carpeta no existe o no se puede leer: esta memoria se pasa por alto
		}
	}

	private void compruebaUso(int unidad, String nombre, long total, long libre) {
		// A zero or negative total would divide by zero, so that unit is skipped for this round.
		if (total <= 0) {
			return;
		}
		// Integer division rounds down: total 1000, free 10 gives 990 * 100 / 1000 = 99.
		long porcentaje = (total - libre) * 100 / total;
		// Falling to or under the threshold rearms the alert; staying above it after one alert
		// stays silent.
		if (porcentaje <= minporcen) {
			avisado[unidad] = false;
		} else if (!avisado[unidad]) {
			avisado[unidad] = true;
			// Started from a service, so Aviso needs a task of its own
			Intent intent = new Intent(getApplicationContext(), Aviso.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("mensaje", "Atención: la " + nombre + " está al " + porcentaje + "% de uso");
			startActivity(intent);
		}
	}
}
