/*
 * Builds invoice 1 and budget 3 with full company, client and line data, then opens each list and
 * picks the print or email context action. Printing must start a viewer intent for the written
 * file. Emailing must start a chooser around a send intent addressed to the client. Both write the
 * PDF under EasyInvoice on external storage. iText reads the file back: text checks search
 * fragments of the extracted text, so line and column order matter, and conImagen tells whether a
 * logo image was embedded.
 */
package com.jalveza.easyinvoice2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Invoice and budget PDFs, made from the lists' context menus, then read back with iText's parser. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {

	/**
	 * A relative path, resolved against the test's working directory.
	 */
	private static final String LOGO = new File("src/main/res/drawable/doc.png").getAbsolutePath();

	@Test
	public void verFactura() throws IOException {
		// Format 2 prints the stored date day-first with a two-digit day and month; format 1
		// prints it as stored.
		datos(LOGO, "955444333", 2);
		String texto = ver(R.id.btnFacturas, 1, "Invoice/inv-1.pdf");
		// Extraction reads rows left to right, so company and client columns share lines. The
		// totals line shows subtotal, retention rate and amount, IVA rate and amount, then 106.00
		// followed by the symbol for currency 1.
		for (String parte : new String[] { "Factura nº 1\nFecha: 05-12-2026", "Taller Sol Gil SL\nB12345678 B87654321",
				"Calle Mayor 1, 28001 Ana Pérez Gil,", "Madrid, Madrid, España Plaza 2, 41001",
				"Fax: 955444333 Tel: 954000111 / 611000222\ntaller@sol.es Fax: 954000999\nana@correo.es", "Jardín",
				"Cantidad Descripción del servicio Precio Total\n2 Poda 30 60\n1 Riego 40 40",
				"100.0 15 15.00 21 21.00 106.00$", "Observaciones\nPago a 30 días" }) {
			assertTrue(parte, texto.contains(parte));
		}
		// The logo is embedded as an image XObject on page 1.
		assertTrue(conImagen("Invoice/inv-1.pdf"));
	}

	@Test
	public void enviarFactura() throws IOException {
		// With an empty logo path no image is embedded, yet the PDF is still made.
		datos("", "", 2);
		// The subject is "Factura de " followed by the company name.
		String texto = enviar(R.id.btnFacturas, 1, "Invoice/inv-1.pdf", "Factura de Taller Sol");
		assertTrue(texto.contains("Factura nº 1\nFecha: 05-12-2026"));
		assertTrue(texto.contains("100.0 15 15.00 21 21.00 106.00$"));
		assertFalse(conImagen("Invoice/inv-1.pdf"));
	}

	@Test
	public void verPresupuesto() throws IOException {
		datos(LOGO, "955444333", 2);
		String texto = ver(R.id.btnPresupuestos, 3, "Budget/pre-3.pdf");
		for (String parte : new String[] { "Presupuesto nº 3\nFecha: 05-12-2026", "Taller Sol Gil SL",
				"Calle Mayor 1, 28001 Ana Pérez Gil,", "2 Poda 30 60\n1 Riego 40 40", "Total 100.0$",
				"Observaciones\nVálido 30 días" }) {
			assertTrue(parte, texto.contains(parte));
		}
		assertTrue(conImagen("Budget/pre-3.pdf"));
	}

	@Test
	public void enviarPresupuesto() throws IOException {
		datos("", "955444333", 2);
		String texto = enviar(R.id.btnPresupuestos, 3, "Budget/pre-3.pdf", "Presupuesto de Taller Sol");
		assertTrue(texto.contains("Presupuesto nº 3\nFecha: 05-12-2026"));
		assertTrue(texto.contains("Total 100.0$"));
	}

	@Test
	public void sinEmpresaOConUnLogoIlegibleNoHayVisorNiCorreo() {
		datos("", "", 2);
		// There are two bad cases: no empresa row at all, and a row whose logo file does not
		// exist. In both, every action on both lists must show error1 and start nothing.
		String[] empresa = { "delete from empresa", "insert into empresa (nombre, fax, logo) values ('Sol', '', '/no/hay.png')" };
		int[][] pantallas = { { R.id.btnFacturas, 1 }, { R.id.btnPresupuestos, 3 } };
		for (String sql : empresa) {
			App.db().execSQL(sql);
			for (int[] pantalla : pantallas) {
				for (int accion : new int[] { R.id.menuContextImprimir, R.id.menuContextEmail }) {
					Activity pdf = desdeLaLista(pantalla[0], accion, pantalla[1]);
					assertEquals(pdf.getString(R.string.error1), ShadowToast.getTextOfLatestToast());
					assertNull(shadowOf(pdf).getNextStartedActivity());
				}
			}
		}
	}

	@Test
	public void formatoDeFecha1DejaLaFechaComoSeGuardo() throws IOException {
		datos("", "955444333", 1);
		assertTrue(ver(R.id.btnFacturas, 1, "Invoice/inv-1.pdf").contains("Fecha: 2026-12-5\n"));
		assertTrue(ver(R.id.btnPresupuestos, 3, "Budget/pre-3.pdf").contains("Fecha: 2026-12-5\n"));
	}

	@Test
	public void sinFaxElEmailDeLaEmpresaSubeUnaFila() throws IOException {
		// With an empty fax, the company email moves up a row and sits beside the client's phone
		// line.
		datos("", "", 2);
		String fila = "Tel: 911222333 / 600111222 Sevilla, Sevilla, España\ntaller@sol.es Tel: 954000111 / 611000222\n";
		assertTrue(ver(R.id.btnFacturas, 1, "Invoice/inv-1.pdf").contains(fila));
		assertTrue(ver(R.id.btnPresupuestos, 3, "Budget/pre-3.pdf").contains(fila));
	}

	/** Imprimir: the PDF is written, then shown by the device's viewer. */
	private static String ver(int lista, long id, String ruta) throws IOException {
		// Checks the ACTION_VIEW intent carries the file's URI with the PDF type, then returns the
		// extracted text.
		Activity pdf = desdeLaLista(lista, R.id.menuContextImprimir, id);
		Intent ver = shadowOf(pdf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		assertEquals("application/pdf", ver.getType());
		assertEquals(Uri.fromFile(fichero(ruta)), ver.getData());
		return texto(ruta);
	}

	/** Email: the PDF is written, then sent to the client through the device's mail app. */
	private static String enviar(int lista, long id, String ruta, String asunto) throws IOException {
		Activity pdf = desdeLaLista(lista, R.id.menuContextEmail, id);
		// The chooser wraps the send intent in EXTRA_INTENT; its recipient is the client's email
		// and its attachment the same file URI.
		Intent elegir = shadowOf(pdf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		Intent correo = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals(asunto, correo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "ana@correo.es" }, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Uri.fromFile(fichero(ruta)), correo.getParcelableExtra(Intent.EXTRA_STREAM));
		return texto(ruta);
	}

	/**
	 * Inserts one company, one client, invoice 1, budget 3 and their currency and format rows. fax
	 * and logo are pasted into the SQL text, so an empty argument stores an empty string. Both
	 * service tables get the same two lines, with parent 1 for invoices and 3 for budgets, chosen
	 * by the table name's first letter.
	 */
	private static void datos(String logo, String fax, int formato) {
		App.db().execSQL("insert into empresa (nombre, cif, direccion, cp, ciudad, provincia, pais, telefono, movil, "
				+ "fax, email, logo) values ('Taller Sol', 'B12345678', 'Calle Mayor 1', '28001', 'Madrid', 'Madrid', "
				+ "'España', '911222333', '600111222', '" + fax + "', 'taller@sol.es', '" + logo + "')");
		App.db().execSQL("insert into clientes (nombre, apellido1, apellido2, direccion, cp, ciudad, provincia, pais, "
				+ "telefono, movil, fax, email, empresa, cif) values ('Ana', 'Pérez', 'Gil', 'Plaza 2', '41001', "
				+ "'Sevilla', 'Sevilla', 'España', '954000111', '611000222', '954000999', 'ana@correo.es', 'Gil SL', "
				+ "'B87654321')");
		App.db().execSQL("insert into facturas (_id, fecha, cliente_id, subtotal, retencion, retencionResto, iva, "
				+ "ivaResto, total, titulo, observaciones, cobrado) values (1, '2026-12-5', 1, '100.0', '15', '15.00', "
				+ "'21', '21.00', '106.00', 'Jardín', 'Pago a 30 días', 'n')");
		App.db().execSQL("insert into presupuesto (_id, fecha, cliente_id, aceptado, total, observaciones) "
				+ "values (3, '2026-12-5', 1, 'n', '100.0', 'Válido 30 días')");
		for (String tabla : new String[] { "facturas_servicios (factura_id", "presupuestos_servicios (presupuesto_id" }) {
			App.db().execSQL("insert into " + tabla + ", cantidad, descripcion, precio, total) values "
					+ "(" + (tabla.startsWith("f") ? 1 : 3) + ", 2, 'Poda', 30, 60), (" + (tabla.startsWith("f") ? 1 : 3)
					+ ", 1, 'Riego', 40, 40)");
		}
		App.db().execSQL("insert into moneda (_id, mon) values (1, 1)");
		App.db().execSQL("insert into ajustes (_id, formato) values (1, " + formato + ")");
	}

	/**
	 * Returns the screen started by the context action; the callers' assertions show that once
	 * built it writes the file and starts the viewer or chooser.
	 */
	private static Activity desdeLaLista(int boton, int accion, long id) {
		Activity lista = App.abrir(boton);
		App.contexto(lista, accion, id);
		return App.siguiente(lista);
	}

	private static File fichero(String ruta) {
		return new File(Environment.getExternalStorageDirectory(), "EasyInvoice/" + ruta);
	}

	/**
	 * Only page 1's resources are checked; any XObject dictionary there counts as an image.
	 */
	private static boolean conImagen(String ruta) throws IOException {
		PdfReader lector = new PdfReader(fichero(ruta).getPath());
		return lector.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT) != null;
	}

	/**
	 * Joins the text of every page with newlines so fragments can be searched across page breaks.
	 */
	private static String texto(String ruta) throws IOException {
		PdfReader lector = new PdfReader(fichero(ruta).getPath());
		StringBuilder texto = new StringBuilder();
		for (int i = 1; i <= lector.getNumberOfPages(); i++) {
			texto.append(PdfTextExtractor.getTextFromPage(lector, i)).append('\n');
		}
		return texto.toString();
	}
}
