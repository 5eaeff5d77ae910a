/*
 * Starts MainActivity and checks what its start-up launches: Control, and Dame5Estrellas unless
 * votado.txt holds SI. It also checks which screen each button opens and which extras it carries.
 */
package com.cyvavia.memoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow records the intents the application starts; each next-started call takes one off,
	 * latest first.
	 */
	ShadowApplication sombra = shadowOf(app);

	@Test
	public void arrancaControlPideValoracionYAbreUnidadesYOpciones() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Control.class.getName(), sombra.getNextStartedService().getComponent().getClassName());
		// No votado.txt was written, so lee returns its default NO and the rating screen is
		// opened.
		assertEquals(Dame5Estrellas.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.externa).performClick();
		Intent ficheros = sombra.getNextStartedActivity();
		assertEquals(Ficheros.class.getName(), ficheros.getComponent().getClassName());
		assertEquals("Memoria externa", ficheros.getStringExtra("unidad"));
		// The external entry passes its unit name and the absolute path of external storage, which
		// Ficheros lists.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), ficheros.getStringExtra("ruta"));

		main.findViewById(R.id.opciones).performClick();
		assertEquals(Opciones.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noPideValoracionSiYaSeVoto() throws Exception {
		Files.writeString(new File(app.getFilesDir(), "votado.txt").toPath(), "SI");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Only activities are checked: the service is still started, but its intent sits in a
		// separate record.
		assertNull(sombra.getNextStartedActivity());
	}
}
