/*
 * Checks Opciones against the setting files that Control and Ficheros read: ficheros.txt for the
 * size threshold in Mb, porcen.txt for the use percentage, and one SI or NO file for each unit's
 * alert. Files are written before the screen opens to see what its controls show. Controls are
 * changed before leaving to see what gets written. soloNavegador forces the web fallback for store
 * links.
 */
package com.cyvavia.memoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

	Application app = RuntimeEnvironment.getApplication();

	private void escribe(String fichero, String valor) throws Exception {
		Files.writeString(new File(app.getFilesDir(), fichero).toPath(), valor);
	}

	private String lee(String fichero) throws Exception {
		// Reads the whole file, so the assertions below also show that only the value, with no
		// newline, is written.
		return Files.readString(new File(app.getFilesDir(), fichero).toPath());
	}

	private Opciones abre() {
		return Robolectric.buildActivity(Opciones.class).setup().get();
	}

	@Test
	public void muestraLosValoresGuardados() throws Exception {
		escribe("ficheros.txt", "25");
		escribe("porcen.txt", "80");
		escribe("alertaram.txt", "SI");
		escribe("alertaexterna.txt", "NO");
		Opciones opciones = abre();
		// Both the bar's progress and the label beside it show the saved 25.
		assertEquals(25, ((SeekBar) opciones.findViewById(R.id.megas)).getProgress());
		assertEquals("25", ((TextView) opciones.findViewById(R.id.megaslit)).getText().toString());
		assertEquals(80, ((SeekBar) opciones.findViewById(R.id.porcen)).getProgress());
		assertTrue(((CheckBox) opciones.findViewById(R.id.alertaRAM)).isChecked());
		assertFalse(((CheckBox) opciones.findViewById(R.id.alertaExterna)).isChecked());
	}

	@Test
	public void sinValoresGuardadosOConTextoUsaLosDeSiempre() throws Exception {
		// Text that isn't a number and an empty file both fall back to the defaults: 10 Mb, 90%
		// and an unchecked box; ficheros.txt is not written here at all.
		escribe("porcen.txt", "mucho");
		escribe("alertainterna.txt", "");
		Opciones opciones = abre();
		assertEquals(10, ((SeekBar) opciones.findViewById(R.id.megas)).getProgress());
		assertEquals(90, ((SeekBar) opciones.findViewById(R.id.porcen)).getProgress());
		assertFalse(((CheckBox) opciones.findViewById(R.id.alertaInterna)).isChecked());
	}

	@Test
	public void laFlechaGuardaYReiniciaControl() throws Exception {
		Opciones opciones = abre();
		((SeekBar) opciones.findViewById(R.id.megas)).setProgress(50);
		((SeekBar) opciones.findViewById(R.id.porcen)).setProgress(75);
		((CheckBox) opciones.findViewById(R.id.alertaInterna)).setChecked(true);
		// The back arrow saves each control as text, SI for a checked box, then starts Control
		// again so its onStartCommand rereads the files.
		opciones.findViewById(R.id.volver).performClick();
		assertEquals("50", lee("ficheros.txt"));
		assertEquals("75", lee("porcen.txt"));
		assertEquals("SI", lee("alertainterna.txt"));
		assertEquals(Control.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(opciones.isFinishing());
	}

	@Test
	public void atrasGuardaSinReiniciarControl() throws Exception {
		Opciones opciones = abre();
		((SeekBar) opciones.findViewById(R.id.megas)).setProgress(40);
		// Back saves too, porcen at its untouched 90, but starts no service, so a running Control
		// keeps its old settings until it is next started.
		opciones.onBackPressed();
		assertEquals("40", lee("ficheros.txt"));
		assertEquals("90", lee("porcen.txt"));
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(opciones.isFinishing());
	}

	@Test
	public void playAbreLaTiendaOLaWebDelDesarrollador() {
		Opciones opciones = abre();
		opciones.findViewById(R.id.play).performClick();
		// Without activity checks, the market URI is simply recorded as started; after
		// soloNavegador the same tap falls back to the web address.
		assertEquals(Uri.parse("market://developer?id=EjemploDev&hl=es"), shadowOf(app).getNextStartedActivity().getData());

		Uri web = Uri.parse("https://play.google.com/store/apps/developer?id=EjemploDev&hl=es");
		soloNavegador(app, web);
		opciones.findViewById(R.id.play).performClick();
		assertEquals(web, shadowOf(app).getNextStartedActivity().getData());
	}

	/**
	 * Leaves a browser for the given page as the only app that answers, so a store URI fails.
	 */
	static void soloNavegador(Application app, Uri web) {
		// A ResolveInfo with just a package and class name is enough for the package manager
		// shadow to report a match.
		ResolveInfo navegador = new ResolveInfo();
		navegador.activityInfo = new ActivityInfo();
		navegador.activityInfo.packageName = "navegador";
		navegador.activityInfo.name = "Navegador";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), navegador);
		// With activity checks on, starting an intent that nothing resolves fails, so the store
		// URI fails while the web URI matched above starts.
		shadowOf(app).checkActivities(true);
	}
}
