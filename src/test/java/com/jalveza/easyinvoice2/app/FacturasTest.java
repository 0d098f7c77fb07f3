/*
 * Drives the invoice list and its form. It covers a new invoice with service lines, title, date
 * and client; the tax totals; editing an existing invoice and its lines; and the list's context
 * actions for marking as paid, changing the id and deleting. Form edits reach the database as they
 * happen, with no save click, so each check compares on-screen fields with facturas and
 * facturas_servicios rows. FILA joins an invoice with its client into one pipe-separated string,
 * so a whole row is asserted at once.
 */
package com.jalveza.easyinvoice2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FacturasTest {

	/**
	 * Yields date, client name, subtotal, IVA rate and amount, total, title, notes and cobrado in
	 * that order; App.valor returns only the first row.
	 */
	private static final String FILA = "select fecha || '|' || nombre || '|' || subtotal || '|' || iva || '|' "
			+ "|| ivaResto || '|' || total || '|' || titulo || '|' || observaciones || '|' || cobrado "
			+ "from facturas f join clientes c on f.cliente_id = c._id";

	@Test
	public void nuevaFacturaConLineasTituloYFecha() {
		// Zoe gets client id 1 and Ana id 2.
		App.db().execSQL("insert into clientes (nombre, apellido1) values ('Zoe', 'Ruiz'), ('Ana', 'Pérez')");
		Facturas lista = App.abrir(R.id.btnFacturas);
		shadowOf(lista).clickMenuItem(R.id.menuAnadir);
		FacturasFormulario form = App.siguiente(lista);
		Calendar hoy = Calendar.getInstance();
		// A new invoice's date defaults to today as year-month-day, unpadded, with months counted
		// from 1.
		assertEquals(hoy.get(Calendar.YEAR) + "-" + (hoy.get(Calendar.MONTH) + 1) + "-"
				+ hoy.get(Calendar.DAY_OF_MONTH), App.texto(form, R.id.gestFormFecha));
		// Opening the form writes nothing; the row only appears once content is added.
		assertEquals("0", App.valor("select count(*) from facturas"));
		// titulo stays disabled until the invoice has a line.
		assertFalse(form.titulo.isEnabled());

		// 2 x 30 gives a line total of 60, so the subtotal is 60.0; the next line, 1 x 40, brings
		// it to 100.0.
		App.linea(form, form.alertDialog, "2", "Poda", "30");
		assertEquals("60.0", App.texto(form, R.id.gestFormSubtotal));
		assertTrue(form.titulo.isEnabled());
		App.linea(form, form.alertDialog, "1", "Riego", "40");
		assertEquals("100.0", App.texto(form, R.id.gestFormSubtotal));
		App.escribir(form, R.id.gestFormIvaPorc, "21");
		App.escribir(form, R.id.gestFormTitulo, "Jardín");
		App.escribir(form, R.id.gestFormObservaciones, "Pago a 30 días");
		form.findViewById(R.id.btnFecha).performClick();
		// updateDate takes a zero-based month, so month index 10 is stored as 11.
		DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
		calendario.updateDate(2026, 10, 5);
		calendario.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		((Spinner) form.findViewById(R.id.spinnerGesFor)).setSelection(1);
		// Position 1 is Zoe because the spinner lists Ana first; the mostrar test shows position 0
		// sets cliente_id 2.
		App.idle();
		// 21% of 100.0 gives 21.00 and a total of 121.00, with no retention.
		assertEquals("2026-11-5|Zoe|100.0|21|21.00|121.00|Jardín|Pago a 30 días|n", App.valor(FILA));
		assertEquals("Poda 60.0,Riego 40.0", App.valor("select group_concat(descripcion || ' ' || total) "
				+ "from facturas_servicios where factura_id = 1"));

		lista = App.abrir(R.id.btnFacturas);
		ListView filas = lista.findViewById(R.id.listGestion);
		assertEquals(1, filas.getCount());
		assertEquals(1, filas.getChildCount());
		// getView builds the row directly so each TextView can be read; rowTotal shows the stored
		// total.
		android.view.View fila = filas.getAdapter().getView(0, null, filas);
		int[] ids = { R.id.rowId, R.id.rowFecha, R.id.rowNombre, R.id.rowApellido1, R.id.rowTotal };
		String[] textos = { "1", "2026-11-5", "Zoe", "Ruiz", "121.00" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(textos[i], ((TextView) fila.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void totalesConIvaConRetencionYConAmbos() {
		App.db().execSQL("insert into clientes (nombre) values ('Ana')");
		Facturas lista = App.abrir(R.id.btnFacturas);
		shadowOf(lista).clickMenuItem(R.id.menuAnadir);
		FacturasFormulario form = App.siguiente(lista);
		App.escribir(form, R.id.gestFormSubtotal, "100");
		// Pass 0 works on the new invoice; pass 1 reopens it from the list in mode 1, so both
		// modes must compute the same.
		for (int modo = 0; modo <= 1; modo++) {
			if (modo == 1) {
				App.contexto(lista, R.id.menuContextMostrar, 1);
				form = App.siguiente(lista);
				assertEquals(1, form.modo);
			}
			// A lone "." in the IVA field must not break the screen before the real rates are
			// entered.
			App.escribir(form, R.id.gestFormIvaPorc, ".");
			totales(form, "21", "", "21.00", "", "121.00");
			totales(form, "", "15", "", "15.00", "85.00");
			totales(form, "21", "15", "21.00", "15.00", "106.00");
		}
	}

	/**
	 * Clears IVA, sets retention, then IVA, so each case starts from an empty rate and the last
	 * edit recomputes with both. On 100: IVA 21 gives 121.00, retention 15 gives 85.00, both give
	 * 100 + 21 - 15 = 106.00; the stored total must match the screen.
	 */
	private static void totales(FacturasFormulario form, String iva, String retencion, String cuotaIva,
			String cuotaRetencion, String total) {
		App.escribir(form, R.id.gestFormIvaPorc, "");
		App.escribir(form, R.id.gestFormRetenPorc, retencion);
		App.escribir(form, R.id.gestFormIvaPorc, iva);
		assertEquals(cuotaIva, App.texto(form, R.id.gestFormIvaRest));
		assertEquals(cuotaRetencion, App.texto(form, R.id.gestFormRetenRest));
		assertEquals(total, App.texto(form, R.id.gestFormTotal));
		assertEquals(total, App.valor("select total from facturas where _id = 1"));
	}

	@Test
	public void mostrarEditaLaFacturaYSusLineas() {
		App.db().execSQL("insert into clientes (nombre) values ('Zoe'), ('Ana')");
		// Invoice 7, for client 1, whose two lines total 100.
		App.db().execSQL("insert into facturas (_id, fecha, cliente_id, subtotal, iva, ivaResto, total, titulo, "
				+ "cobrado) values (7, '2026-3-9', 1, '100.0', '21', '21.00', '121.00', 'Poda', 's')");
		App.db().execSQL("insert into facturas_servicios (_id, cantidad, descripcion, precio, total, factura_id) "
				+ "values (1, 2, 'Poda', 30, 60, 7), (2, 1, 'Riego', 40, 40, 7)");
		Facturas lista = App.abrir(R.id.btnFacturas);
		App.contexto(lista, R.id.menuContextMostrar, 7);
		FacturasFormulario form = App.siguiente(lista);
		assertEquals("2026-3-9", App.texto(form, R.id.gestFormFecha));
		assertEquals("Poda", App.texto(form, R.id.gestFormTitulo));
		Spinner cliente = form.findViewById(R.id.spinnerGesFor);
		assertEquals(1, cliente.getSelectedItemId());
		assertEquals(2, ((ListView) form.findViewById(R.id.listViewGesFor)).getCount());
		// Opening an invoice for display must not reset its cobrado flag.
		assertEquals("s", App.valor("select cobrado from facturas where _id = 7"));
		cliente.setSelection(0);
		App.idle();
		assertEquals("2", App.valor("select cliente_id from facturas where _id = 7"));

		App.contexto(form, R.id.menuContextMostrar, 1);
		assertEquals("Poda", form.descripcion.getText().toString());
		// An unparsable quantity disables the dialog's OK button.
		form.cantidad.setText(".");
		assertFalse(form.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		form.cantidad.setText("3");
		// 3 x 30 = 90.00, so the subtotal becomes 90 + 40 = 130.0 and the total 130 x 1.21 =
		// 157.30.
		assertEquals("90.00", form.totalSer.getText().toString());
		form.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("130.0", App.texto(form, R.id.gestFormSubtotal));
		assertEquals("157.30", App.valor("select total from facturas where _id = 7"));

		App.contexto(form, R.id.menuContextEliminar, 2);
		assertEquals(1, ((ListView) form.findViewById(R.id.listViewGesFor)).getCount());
		assertEquals("90.0", App.texto(form, R.id.gestFormSubtotal));
		assertEquals("108.90", App.valor("select total from facturas where _id = 7"));
		assertEquals("3.0 90.0", App.valor("select cantidad || ' ' || total from facturas_servicios"));

		App.contexto(form, R.id.menuContextMostrar, 1);
		// After cancelling, the add dialog keeps the last quantity 3: only the description
		// changes, and the new line stores 3.0.
		form.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(form).clickMenuItem(R.id.menuAddServicios);
		form.descripcion.setText("Abono");
		form.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("3.0 Poda,3.0 Abono", App.valor("select group_concat(cantidad || ' ' || descripcion) "
				+ "from facturas_servicios"));
	}

	@Test
	public void cobradoCambiarIdYEliminar() {
		// Two invoices with no client; only invoice 1 has lines.
		App.db().execSQL("insert into facturas (_id, fecha, total, cobrado) values (1, '2026-3-9', '60.0', 'n'), "
				+ "(2, '2026-3-10', '40.0', 'n')");
		App.db().execSQL("insert into facturas_servicios (cantidad, total, factura_id) values (1, 50, 1), (1, 10, 1)");
		Facturas lista = App.abrir(R.id.btnFacturas);
		ListView filas = lista.findViewById(R.id.listGestion);
		Spinner filtro = lista.findViewById(R.id.spinnerGestion);
		App.contexto(lista, R.id.menuContextCobrado, 1);
		assertEquals("s", App.valor("select cobrado from facturas where _id = 1"));
		// Filter position 1 shows only the paid invoice 1, and position 2 only the unpaid invoice
		// 2.
		long[] cobradas = { 1, 2 };
		for (int i = 1; i <= 2; i++) {
			filtro.setSelection(i);
			App.idle();
			assertEquals(1, filas.getCount());
			assertEquals(cobradas[i - 1], filas.getItemIdAtPosition(0));
		}

		App.contexto(lista, R.id.menuContextCambiarId, 1);
		// "2" is already taken and "uno" is not a number, so the id only changes on "50", which
		// also moves both lines; the rejection toast stays the latest.
		for (String id : new String[] { "2", "uno", "50" }) {
			lista.newId.setText(id);
			lista.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			App.idle();
		}
		assertEquals(lista.getString(R.string.id_no_valido), ShadowToast.getTextOfLatestToast());
		assertEquals("2,50", App.valor("select group_concat(_id) from (select _id from facturas order by _id)"));
		assertEquals("50,50", App.valor("select group_concat(factura_id) from facturas_servicios"));

		// Deleting invoice 50 also removes its lines.
		App.contexto(lista, R.id.menuContextEliminar, 50);
		assertEquals("2", App.valor("select group_concat(_id) from facturas"));
		assertEquals("0", App.valor("select count(*) from facturas_servicios"));
	}
}
