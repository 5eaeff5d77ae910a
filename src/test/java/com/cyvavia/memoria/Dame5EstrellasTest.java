/*
 * Taps the stars on Dame5Estrellas and checks that it opens this app's store page, writes SI to
 * votado.txt so MainActivity stops asking, and closes. When no store app answers, it opens the
 * same page on the web instead.
 */
package com.cyvavia.memoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Dame5EstrellasTest {

	Application app = RuntimeEnvironment.getApplication();

	private Dame5Estrellas valora() {
		Dame5Estrellas pantalla = Robolectric.buildActivity(Dame5Estrellas.class).setup().get();
		pantalla.findViewById(R.id.estrellas).performClick();
		return pantalla;
	}

	@Test
	public void lasEstrellasAbrenLaTiendaAnotanElVotoYCierran() throws Exception {
		Dame5Estrellas pantalla = valora();
		assertEquals(Uri.parse("market://details?id=com.cyvavia.memoria&hl=es"), shadowOf(app).getNextStartedActivity().getData());
		// The file holds just SI, the value MainActivity compares against to skip this screen.
		assertEquals("SI", Files.readString(new File(app.getFilesDir(), "votado.txt").toPath()));
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void sinTiendaAbreLaWeb() {
		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.cyvavia.memoria&hl=es");
		// soloNavegador makes only the web URI resolve and turns on activity checks, so the market
		// URI can't start and the web address is used.
		OpcionesTest.soloNavegador(app, web);
		valora();
		assertEquals(web, shadowOf(app).getNextStartedActivity().getData());
	}
}
