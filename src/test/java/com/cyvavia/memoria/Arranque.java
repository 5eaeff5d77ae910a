/*
 * Finds the launcher activity through the package manager instead of naming it, then runs that
 * activity's whole start-up under Robolectric. It walks the resulting view tree depth first to
 * print the visible texts, then prints the service and the activity that start-up left on the
 * application shadow.
 */
package com.cyvavia.memoria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher would, under Robolectric, and prints what its first screen
 * shows and what it starts. Not one of the tests: run it with mvn test -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent names its component only as a string, so the class is loaded by name
		// and narrowed to Activity, which throws if the launcher entry is not an Activity.
		Class<? extends Activity> pantalla = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
		Activity actividad = Robolectric.buildActivity(pantalla, lanzador).setup().get();
		System.out.println("Pantalla: " + pantalla.getSimpleName());
		textos(actividad.getWindow().getDecorView());
		// Each next-started call takes one intent off the shadow's record, latest first, and gives
		// null when none is left, in which case getComponent throws here.
		System.out.println("Servicio arrancado: " + shadowOf(app).getNextStartedService().getComponent().getShortClassName());
		System.out.println("Actividad abierta: " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
	}

	/**
	 * Recurses through every ViewGroup and prints a TextView only when isShown, which also needs
	 * each ancestor visible, so texts inside hidden layouts are left out; button labels count,
	 * since buttons are TextViews.
	 */
	private void textos(View vista) {
		if (vista instanceof TextView && vista.isShown()) {
			System.out.println("  " + ((TextView) vista).getText());
		} else if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				textos(((ViewGroup) vista).getChildAt(i));
			}
		}
	}
}
