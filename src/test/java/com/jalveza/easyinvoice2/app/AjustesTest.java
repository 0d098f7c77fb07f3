/*
 * Exercises the settings screen by opening it from the main screen's button and reading the
 * database directly with one-off queries. The currency spinner and the date-format radio buttons
 * must write to the moneda and ajustes tables, and must come back when the screen is reopened. The
 * help button must show its dialog. Backup and restore must round-trip the database through a file
 * on external storage, and a restore only goes ahead when its confirmation dialog's positive
 * button is pressed.
 */
package com.jalveza.easyinvoice2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

	/**
	 * Where the tests expect the copy button to write the backup; tests check that it exists, or
	 * delete it to start with no backup.
	 */
	private static File copia() {
		return new File(Environment.getExternalStorageDirectory(), "EasyInvoice/database_easy.db");
	}

	@Test
	public void monedaYFormatoSeGuardanYSeRecuerdan() {
		// A fresh install starts with format 1 and r1 checked, so these checks pin that default
		// before anything changes.
		Ajustes ajustes = App.abrir(R.id.btnAjustes);
		assertTrue(((RadioButton) ajustes.findViewById(R.id.r1)).isChecked());
		assertEquals("1", App.valor("select formato from ajustes where _id = 1"));
		((Spinner) ajustes.findViewById(R.id.spinnerMoneda)).setSelection(2);
		// Runs the main looper so the spinner's selection listener fires and stores the currency
		// before the radio click.
		App.idle();
		ajustes.findViewById(R.id.r2).performClick();
		// Spinner position 2 is stored as mon "2", so here the stored value equals the position.
		assertEquals("2", App.valor("select mon from moneda where _id = 1"));
		assertEquals("2", App.valor("select formato from ajustes where _id = 1"));

		// Reopening builds new activities, so the checks below prove the values are read back from
		// the database rather than kept in views.
		ajustes = App.abrir(R.id.btnAjustes);
		assertEquals(2, ((Spinner) ajustes.findViewById(R.id.spinnerMoneda)).getSelectedItemPosition());
		assertTrue(((RadioButton) ajustes.findViewById(R.id.r2)).isChecked());
		ajustes.findViewById(R.id.r1).performClick();
		assertEquals("1", App.valor("select formato from ajustes where _id = 1"));
	}

	@Test
	public void ayudaMuestraElDialogo() {
		Ajustes ajustes = App.abrir(R.id.btnAjustes);
		ajustes.findViewById(R.id.btnAyuda).performClick();
		assertEquals(ajustes.getString(R.string.ayuda),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void laCopiaSeRestauraTalComoEstaba() {
		App.db().execSQL("insert into clientes (nombre) values ('Ana')");
		Ajustes ajustes = App.abrir(R.id.btnAjustes);
		ajustes.findViewById(R.id.btnCopia).performClick();
		assertTrue(copia().exists());
		// The label shows day-month-year without zero padding; one is added because Calendar.MONTH
		// counts from zero.
		Calendar hoy = Calendar.getInstance();
		String fecha = hoy.get(Calendar.DAY_OF_MONTH) + "-" + (hoy.get(Calendar.MONTH) + 1) + "-"
				+ hoy.get(Calendar.YEAR);
		assertEquals(ajustes.getString(R.string.ultima_copia_de_seguridad) + fecha,
				App.texto(ajustes, R.id.lbAjusSeg));

		// Luis is added after the backup, so a real restore shows up as his row disappearing.
		App.db().execSQL("insert into clientes (nombre) values ('Luis')");
		restaurar(ajustes, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2", App.valor("select count(*) from clientes"));
		restaurar(ajustes, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ana", App.valor("select group_concat(nombre) from clientes"));
	}

	@Test
	public void sinCopiaRestaurarNoCambiaNada() {
		// With no backup file, confirming a restore must neither create the file nor touch the
		// table.
		copia().delete();
		App.db().execSQL("insert into clientes (nombre) values ('Ana')");
		Ajustes ajustes = App.abrir(R.id.btnAjustes);
		restaurar(ajustes, AlertDialog.BUTTON_POSITIVE);
		assertFalse(copia().exists());
		assertEquals("Ana", App.valor("select group_concat(nombre) from clientes"));
	}

	/**
	 * Clicks restore, then the chosen button of the newest alert dialog, then idles so work posted
	 * by the dialog listener ends before the caller queries.
	 */
	private static void restaurar(Ajustes ajustes, int boton) {
		ajustes.findViewById(R.id.btnRestaurar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		App.idle();
	}
}
