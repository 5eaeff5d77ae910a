/*
 * Builds files of set sizes in a folder on external storage, writes the size threshold in Mb to
 * ficheros.txt, and opens Ficheros on that folder. It checks the rows listed, the message shown
 * when nothing qualifies, opening a file with a viewer for its type, and deleting after a long
 * press and confirmation. Each test reads rows only after the main looper has been idled, so that
 * work posted to it has run.
 */
package com.cyvavia.memoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FicherosTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The absolute path of this folder is passed as the ruta extra, the way MainActivity passes a
	 * unit's path.
	 */
	File raiz = new File(Environment.getExternalStorageDirectory(), "prueba");
	File video, datos;

	@Before
	public void creaFicheros() throws Exception {
		// A threshold of 1 Mb keeps the 3 and 5 Mb files and leaves out the 1.9 Mb one.
		umbral("1");
		video = crea("pelicula.mp4", 3);
		datos = crea("sub/datos.xyz", 5);
		// 1.9 Mb counts as 1 whole Mb, which is not above the threshold of 1
		crea("pequeno.pdf", 1.9);
	}

	private void umbral(String megas) throws Exception {
		Files.writeString(new File(app.getFilesDir(), "ficheros.txt").toPath(), megas);
	}

	private File crea(String nombre, double megas) throws Exception {
		File fichero = new File(raiz, nombre);
		fichero.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(fichero, "rw")) {
			// setLength sets the size without writing data; 3 Mb is 3 * 1024 * 1024 = 3145728
			// bytes, which Ficheros shows as 3.00 Mb.
			f.setLength((long) (megas * 1024 * 1024));
		}
		return fichero;
	}

	private Ficheros abre() {
		Intent intent = new Intent(app, Ficheros.class).putExtra("unidad", "Memoria externa").putExtra("ruta", raiz.getAbsolutePath());
		Ficheros ficheros = Robolectric.buildActivity(Ficheros.class, intent).setup().get();
		// Runs main looper work due within a second of start-up, so the listing is in place before
		// rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ficheros;
	}

	private String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	private void borra(View fila) {
		fila.performLongClick();
		// The long press opens a confirmation dialog; its positive button asks for the delete, and
		// idle runs whatever that click posted.
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listaLosMayoresPrimeroConTamanoYCarpeta() {
		LinearLayout filas = abre().findViewById(R.id.ficheros);
		// Only two rows: pequeno.pdf is under the threshold, while datos.xyz in a subfolder is
		// found, so the search goes below raiz and the larger file comes first.
		assertEquals(2, filas.getChildCount());
		assertEquals("datos.xyz", texto(filas.getChildAt(0), R.id.nombre));
		assertEquals("5.00 Mb", texto(filas.getChildAt(0), R.id.total));
		// The folder column is the path relative to raiz with a slash at each end; a file directly
		// in raiz shows just /.
		assertEquals("/sub/", texto(filas.getChildAt(0), R.id.ruta));
		assertEquals("pelicula.mp4", texto(filas.getChildAt(1), R.id.nombre));
		assertEquals("3.00 Mb", texto(filas.getChildAt(1), R.id.total));
		assertEquals("/", texto(filas.getChildAt(1), R.id.ruta));
	}

	@Test
	public void sinFicherosGrandesMuestraElMensajeConElUmbralPorDefecto() throws Exception {
		// A threshold that isn't a number falls back to 10 Mb, above every test file, so no rows
		// appear and the message shows both on screen and as a toast.
		umbral("abc");
		Ficheros ficheros = abre();
		String mensaje = "No se han encontrado ficheros con mas de 10 Mb";
		assertEquals(mensaje, texto(ficheros.getWindow().getDecorView(), R.id.texto));
		assertEquals(mensaje, ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) ficheros.findViewById(R.id.ficheros)).getChildCount());
	}

	@Test
	public void tocarAbreElVisorDelTipoOAvisaSiNoLoHay() {
		Ficheros ficheros = abre();
		LinearLayout filas = ficheros.findViewById(R.id.ficheros);
		filas.getChildAt(1).performClick();
		Intent visor = shadowOf(ficheros).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visor.getAction());
		assertEquals("video/*", visor.getType());
		// The viewer intent carries a file URI of the file itself.
		assertEquals(Uri.fromFile(video), visor.getData());

		filas.getChildAt(0).performClick();
		// For the .xyz file no activity starts; a toast says the file can't be opened.
		assertNull(shadowOf(ficheros).getNextStartedActivity());
		assertEquals("No se puede abrir este fichero", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pulsacionLargaYConfirmarBorraElFicheroYSuFila() {
		LinearLayout filas = abre().findViewById(R.id.ficheros);
		// Row 0 is datos.xyz, the larger file.
		borra(filas.getChildAt(0));
		assertFalse(datos.exists());
		assertEquals(1, filas.getChildCount());
		assertEquals("pelicula.mp4", texto(filas.getChildAt(0), R.id.nombre));
	}

	@Test
	public void unFicheroQueNoSePuedeBorrarQuedaConAvisoYUnoYaBorradoSeQuita() throws Exception {
		LinearLayout filas = abre().findViewById(R.id.ficheros);
		// A folder with something in it stands where the file was, so delete() fails
		datos.delete();
		new File(datos, "dentro").mkdirs();
		borra(filas.getChildAt(0));
		// The failed delete keeps the row and shows the permissions toast.
		assertEquals(2, filas.getChildCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No tiene permisos para borrar"));

		video.delete();
		// The video file is gone before confirming; its row is still removed, leaving only
		// datos.xyz, whose row stayed after its failed delete.
		borra(filas.getChildAt(1));
		assertEquals(1, filas.getChildCount());
		assertEquals("datos.xyz", texto(filas.getChildAt(0), R.id.nombre));
	}
}
