/*
 * Covers the company-data screen, which keeps a single empresa row with _id 1. A first save needs
 * name and CIF, starts MainActivity, and leaves the same screen offering modificar; reopening
 * loads the stored values. The nested Galeria content provider answers the logo picker's lookup,
 * so the test can check that the picked image's file path is shown and stored.
 */
package com.jalveza.easyinvoice2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EmpresaTest {

	@Test
	public void primeraVezSeGuardaLuegoSeCargaYSeModifica() {
		Empresa empresa = App.abrir(R.id.btnEmpresa);
		// With only the name filled, guardar stays hidden; the CIF is required as well.
		App.escribir(empresa, R.id.empNombre, "Taller Sol");
		assertFalse(empresa.guardar.isVisible());
		App.escribir(empresa, R.id.empCif, "B12345678");
		assertTrue(empresa.guardar.isVisible());
		// A successful first save launches the main screen.
		shadowOf(empresa).clickMenuItem(R.id.menuGuardar);
		assertEquals(MainActivity.class.getName(),
				shadowOf(empresa).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Taller Sol", App.valor("select nombre from empresa where _id = 1"));
		// After the first save the same activity is in modify mode: editing the fax shows
		// modificar.
		App.escribir(empresa, R.id.empFax, "911222444");
		assertTrue(empresa.modificar.isVisible());
		shadowOf(empresa).clickMenuItem(R.id.menuModificar);
		assertEquals("911222444", App.valor("select fax from empresa where _id = 1"));

		empresa = App.abrir(R.id.btnEmpresa);
		assertEquals("B12345678", App.texto(empresa, R.id.empCif));
		// Clearing the name hides modificar, so modifying requires the same fields as saving.
		App.escribir(empresa, R.id.empNombre, "");
		assertFalse(empresa.modificar.isVisible());
		App.escribir(empresa, R.id.empNombre, "Taller Sol");
		App.escribir(empresa, R.id.empTel, "911222333");
		assertTrue(empresa.modificar.isVisible());
		shadowOf(empresa).clickMenuItem(R.id.menuModificar);
		assertEquals("911222333", App.valor("select telefono from empresa where _id = 1"));
		// Saves and modifies update the single row in place rather than adding rows.
		assertEquals("1", App.valor("select count(*) from empresa"));
	}

	@Test
	public void sinCifNoHayGuardar() {
		Empresa empresa = App.abrir(R.id.btnEmpresa);
		// Each field alone, and a name with a cleared CIF, must leave guardar hidden.
		App.escribir(empresa, R.id.empCif, "B12345678");
		assertFalse(empresa.guardar.isVisible());
		App.escribir(empresa, R.id.empNombre, "Taller Sol");
		App.escribir(empresa, R.id.empCif, "");
		assertFalse(empresa.guardar.isVisible());
	}

	@Test
	public void alGirarLaPantallaSeConservaLoEscrito() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnEmpresa).performClick();
		// The controller is kept so the activity can be recreated, as on rotation.
		ActivityController<Empresa> empresa = Robolectric.buildActivity(Empresa.class,
				shadowOf(main).getNextStartedActivity()).setup();
		App.escribir(empresa.get(), R.id.empNombre, "Taller Sol");
		empresa.recreate();
		assertEquals("Taller Sol", App.texto(empresa.get(), R.id.empNombre));
		App.escribir(empresa.get(), R.id.empCif, "B12345678");
		assertTrue(empresa.get().guardar.isVisible());
	}

	@Test
	public void elLogoElegidoEnLaGaleriaSeGuardaComoRuta() {
		Robolectric.setupContentProvider(Galeria.class, "galeria");
		Empresa empresa = App.abrir(R.id.btnEmpresa);
		empresa.findViewById(R.id.empLogo).performClick();
		Intent galeria = shadowOf(empresa).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		// Delivers a picked image URI as the gallery result; the screen resolves it through the
		// provider, so /fotos/7 shows as /fotos/7.png.
		shadowOf(empresa).receiveResult(galeria, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://galeria/fotos/7")));
		assertEquals("/fotos/7.png", App.texto(empresa, R.id.empRuta));

		App.escribir(empresa, R.id.empNombre, "Taller Sol");
		App.escribir(empresa, R.id.empCif, "B12345678");
		shadowOf(empresa).clickMenuItem(R.id.menuGuardar);
		// The logo column stores the resolved path text, not the URI.
		assertEquals("/fotos/7.png", App.valor("select logo from empresa where _id = 1"));
	}

	/** The gallery's answer: the file path of each picked image in the DATA column. */
	public static class Galeria extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columnas, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(columnas);
			c.addRow(new Object[] { uri.getPath() + ".png" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Only query matters here; insert, delete and update change nothing and report null or
		 * zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
