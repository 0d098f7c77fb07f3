/*
 * Presses each of the five launcher buttons in turn. Each press must start an intent for the
 * matching activity class, and that activity must build with exactly one content view and be
 * created exactly once. A lifecycle callback registered on the application records every activity
 * creation by class name, so counting names shows whether a screen was created more than once.
 */
package com.jalveza.easyinvoice2.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app at its launcher and opens each screen from its button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void cadaBotonAbreSuPantalla() {
		final List<String> creadas = new ArrayList<>();
		// Records class names only in onActivityCreated; the other callbacks are required by the
		// interface and do nothing.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				creadas.add(a.getClass().getName());
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] botones = { R.id.btnClientes, R.id.btnPresupuestos, R.id.btnFacturas, R.id.btnEmpresa, R.id.btnAjustes };
		// Index-aligned with botones; btnAjustes reaches Ajustes through the default case of
		// MainActivity.abrir.
		Class<?>[] pantallas = { Clientes.class, Presupuestos.class, Facturas.class, Empresa.class, Ajustes.class };
		for (int i = 0; i < botones.length; i++) {
			main.findViewById(botones[i]).performClick();
			Intent abierta = shadowOf(main).getNextStartedActivity();
			assertEquals(pantallas[i].getName(), abierta.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity pantalla = Robolectric.buildActivity((Class<Activity>) pantallas[i], abierta).setup().get();
			// One child under android.R.id.content means the screen set a single content view.
			assertEquals(1, ((ViewGroup) pantalla.findViewById(android.R.id.content)).getChildCount());
			// MainActivity is recorded too, but only the opened screen's name is counted.
			assertEquals(1, java.util.Collections.frequency(creadas, pantallas[i].getName()));
		}
	}
}
