package com.jalveza.easyinvoice2.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Drives the app as a user does: from MainActivity's buttons, through menus and fields. */
final class App {

	/** Starts MainActivity and opens the screen of one of its buttons. */
	static <T extends Activity> T abrir(int boton) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(boton).performClick();
		return siguiente(main);
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T siguiente(Activity desde) {
		Intent i = shadowOf(desde).getNextStartedActivity();
		try {
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			T a = Robolectric.buildActivity(c, i).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks an item of the context menu of the list row whose id is given. */
	static boolean contexto(Activity a, int item, final long id) {
		return a.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, id);
			}
		});
	}

	/** Adds a service line through the dialog, whose OK stays off until its last field is filled. */
	static void linea(Activity form, AlertDialog dialogo, String cantidad, String descripcion, String precio) {
		shadowOf(form).clickMenuItem(R.id.menuAddServicios);
		Button ok = dialogo.getButton(AlertDialog.BUTTON_POSITIVE);
		String[] valores = { cantidad, precio, descripcion };
		int[] campos = { R.id.dialogCantidad, R.id.dialogPrecio, R.id.dialogDescripcion };
		for (int i = 0; i < campos.length; i++) {
			org.junit.Assert.assertFalse(ok.isEnabled());
			((TextView) dialogo.findViewById(campos[i])).setText(valores[i]);
		}
		org.junit.Assert.assertTrue(ok.isEnabled());
		ok.performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void escribir(Activity a, int campo, String texto) {
		((TextView) a.findViewById(campo)).setText(texto);
		idle();
	}

	static String texto(Activity a, int campo) {
		return ((TextView) a.findViewById(campo)).getText().toString();
	}

	static SQLiteDatabase db() {
		return new Helper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** The first column of the first row of a query, or null. */
	static String valor(String sql) {
		SQLiteDatabase db = db();
		android.database.Cursor c = db.rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
			db.close();
		}
	}
}
