/*
 * Opens Aviso with a "mensaje" extra, the extra that Control sends when a unit passes its limit,
 * and checks the text shown, the sound, and how each way out behaves.
 */
package com.cyvavia.memoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AvisoTest {

	Aviso aviso;

	@Before
	public void abre() {
		// An empty MediaInfo is given for every data source, so the shadow player can prepare and
		// start and isPlaying can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Aviso.class).putExtra("mensaje", "Memoria llena");
		aviso = Robolectric.buildActivity(Aviso.class, intent).setup().get();
	}

	@Test
	public void muestraElMensajeSuenaYEntendidoVaAlInicio() {
		assertEquals("Memoria llena", ((TextView) aviso.findViewById(R.id.mensaje)).getText().toString());
		assertTrue(aviso.mp.isPlaying());

		aviso.findViewById(R.id.entendido).performClick();
		// Entendido opens MainActivity and also finishes.
		assertEquals(MainActivity.class.getName(), shadowOf(aviso).getNextStartedActivity().getComponent().getClassName());
		assertTrue(aviso.isFinishing());
	}

	@Test
	public void atrasCierraSinAbrirElInicio() {
		aviso.onBackPressed();
		assertTrue(aviso.isFinishing());
		// Back only finishes: null means no activity was started, not even MainActivity.
		assertNull(shadowOf(aviso).getNextStartedActivity());
	}
}
