/*
 * Drives Control with faked figures: StatFs for the data folder shows 95% in use, and the
 * ActivityManager reports 99% of RAM in use. Settings are written to the same files that Control
 * reads. The service is started through its controller, and the main looper's clock is moved on a
 * minute at a time so the repeating check fires. Each warning is read back as the Aviso intent the
 * service started.
 */
package com.cyvavia.memoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	Application app = RuntimeEnvironment.getApplication();
	File interna = Environment.getDataDirectory();

	@Before
	public void llena() {
		// 95 of 100 blocks in use
		ShadowStatFs.registerStats(interna, 100, 5, 5);
		// 1000 total and 10 free give (1000 - 10) * 100 / 1000 = 99, above the default minporcen
		// of 90.
		ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();
		ram.totalMem = 1000;
		ram.availMem = 10;
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(ram);
	}

	private void escribe(String fichero, String valor) throws Exception {
		Files.writeString(new File(app.getFilesDir(), fichero).toPath(), valor);
	}

	private ServiceController<Control> arranca() {
		// startCommand runs onStartCommand, which reads the setting files and runs the first check
		// before it returns, so warnings are already recorded when this returns.
		return Robolectric.buildService(Control.class).create().startCommand(0, 1);
	}

	private String aviso() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// Fails the test if anything other than Aviso was started.
		assertEquals(Aviso.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("mensaje");
	}

	private void pasaUnMinuto() {
		// Runs the check that was posted 60000 ms ahead, once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	@Test
	public void avisaUnaVezDeCadaUnidadLlenaConSuCasilla() throws Exception {
		escribe("alertainterna.txt", "SI");
		escribe("alertaram.txt", "SI");
		// The system folder has no figures, so it is passed over
		escribe("alertasystem.txt", "SI");
		arranca();
		// The latest started activity comes first
		assertTrue(aviso().contains("memoria interna está al 95%"));
		assertTrue(aviso().contains("memoria RAM está al 99%"));
		assertNull(aviso());

		// Both units are still over the limit, but avisado keeps the second check quiet.
		pasaUnMinuto();
		assertNull(aviso());
	}

	@Test
	public void vuelveAAvisarTrasBajarYCallaAlParar() throws Exception {
		escribe("alertainterna.txt", "SI");
		ServiceController<Control> control = arranca();
		aviso();
		// 50 of 100 in use is under 90, which clears avisado for this unit, so the next time it
		// fills it warns again.
		ShadowStatFs.registerStats(interna, 100, 50, 50);
		pasaUnMinuto();
		assertNull(aviso());
		ShadowStatFs.registerStats(interna, 100, 5, 5);
		pasaUnMinuto();
		assertTrue(aviso().contains("memoria interna"));

		ShadowStatFs.registerStats(interna, 100, 50, 50);
		pasaUnMinuto();
		// destroy removes the posted check, so the next minute runs nothing even with the folder
		// full again.
		control.destroy();
		ShadowStatFs.registerStats(interna, 100, 5, 5);
		pasaUnMinuto();
		assertNull(aviso());
	}

	@Test
	public void nadaConLaCasillaApagadaOBajoElPorcentaje() throws Exception {
		escribe("alertainterna.txt", "NO");
		// With the box set to NO the full unit is never looked at.
		arranca();
		assertNull(aviso());

		escribe("alertainterna.txt", "SI");
		// 95% in use equals minporcen, and only use above it warns.
		escribe("porcen.txt", "95");
		arranca();
		assertNull(aviso());
	}
}
