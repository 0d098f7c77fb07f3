/*
 * Drives the budget screens in Robolectric and checks their effect on the SQLite tables. Each test
 * seeds rows through App.db(), opens the list with App.abrir, reaches the form through
 * App.siguiente, and then clicks menus and dialogs. App.idle runs between a click and the next
 * query, so the saved state is checked only after the queued UI work has run. Assertions read back
 * single joined strings from App.valor.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PresupuestosTest {

	@Test
	public void nuevoPresupuestoConLineasYFecha() {
		App.db().execSQL("insert into clientes (nombre) values ('Zoe'), ('Ana')");
		Presupuestos lista = App.abrir(R.id.btnPresupuestos);
		shadowOf(lista).clickMenuItem(R.id.menuAnadir);
		PresupuestoFormulario form = App.siguiente(lista);
		assertFalse(form.observaciones.isEnabled());
		// Two lines, 2 × 30 and 1 × 40, give the total of 100.0 asserted next.
		App.linea(form, form.alertDialog, "2", "Poda", "30");
		App.linea(form, form.alertDialog, "1", "Riego", "40");
		assertEquals("100.0", App.texto(form, R.id.gestFormTotal));
		shadowOf(form).clickMenuItem(R.id.menuAddServicios);
		form.descripcion.setText("Abono");
		form.cantidad.setText("1");
		// A price of only "." is not a number, so the dialog must refuse to accept the line.
		form.precio.setText(".");
		assertFalse(form.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		form.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Observations start disabled and become editable once lines exist.
		assertTrue(form.observaciones.isEnabled());
		App.escribir(form, R.id.gestFormObservaciones, "Válido 30 días");
		form.findViewById(R.id.btnFecha).performClick();
		DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so index 0 is stored as month 1, unpadded, in the
		// fecha column.
		calendario.updateDate(2026, 0, 7);
		calendario.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		((Spinner) form.findViewById(R.id.spinnerGesFor)).setSelection(1);
		App.idle();
		assertEquals("2026-1-7|1|n|100.0|Válido 30 días", App.valor("select fecha || '|' || cliente_id || '|' "
				+ "|| aceptado || '|' || total || '|' || observaciones from presupuesto"));
		assertEquals("2", App.valor("select count(*) from presupuestos_servicios where presupuesto_id = 1"));
	}

	@Test
	public void mostrarEditaElPresupuestoEliminarYCambiarId() {
		presupuesto();
		App.db().execSQL("update presupuesto set aceptado = 's'");
		Presupuestos lista = App.abrir(R.id.btnPresupuestos);
		App.contexto(lista, R.id.menuContextMostrar, 3);
		PresupuestoFormulario form = App.siguiente(lista);
		// The form must load the stored date, observations and client rather than defaults.
		assertEquals("2026-3-9", App.texto(form, R.id.gestFormFecha));
		assertEquals("Poda y riego", App.texto(form, R.id.gestFormObservaciones));
		Spinner cliente = form.findViewById(R.id.spinnerGesFor);
		assertEquals(2, cliente.getSelectedItemId());
		assertEquals("s", App.valor("select aceptado from presupuesto where _id = 3"));
		cliente.setSelection(1);
		App.idle();
		assertEquals("1", App.valor("select cliente_id from presupuesto where _id = 3"));
		App.contexto(form, R.id.menuContextMostrar, 1);
		// Raising Poda's price to 35 makes it 2 × 35 = 70; deleting Riego then leaves a total of
		// 70.0.
		form.precio.setText("35");
		form.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		App.contexto(form, R.id.menuContextEliminar, 2);
		assertEquals(1, ((ListView) form.findViewById(R.id.listViewGesFor)).getCount());
		assertEquals("70.0", App.valor("select total from presupuesto where _id = 3"));

		// Row 4 is inserted so that the first requested new id clashes with an existing budget.
		App.db().execSQL("insert into presupuesto (_id, fecha) values (4, '2026-3-10')");
		App.contexto(lista, R.id.menuContextCambiarId, 3);
		// "4" is taken and "" is empty, so only "9" is applied; the asserted toast shows that a
		// rejected id leaves budget 3 unchanged.
		for (String id : new String[] { "4", "", "9" }) {
			lista.newId.setText(id);
			lista.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			App.idle();
		}
		assertEquals(lista.getString(R.string.id_no_valido), ShadowToast.getTextOfLatestToast());
		assertEquals("4,9", App.valor("select group_concat(_id) from (select _id from presupuesto order by _id)"));
		// The one remaining line follows the budget to its new id.
		assertEquals("9", App.valor("select group_concat(presupuesto_id) from presupuestos_servicios"));

		App.contexto(lista, R.id.menuContextEliminar, 9);
		assertEquals(1, ((ListView) lista.findViewById(R.id.listGestion)).getCount());
		// Deleting a budget also removes its line rows.
		assertEquals("0", App.valor("select count(*) from presupuestos_servicios"));
	}

	@Test
	public void aceptadoCreaLaFacturaConSusLineas() {
		presupuesto();
		Presupuestos lista = App.abrir(R.id.btnPresupuestos);
		App.contexto(lista, R.id.menuContextAceptado, 3);
		// Accepting a budget immediately creates an invoice and confirms it with a toast.
		assertEquals(lista.getString(R.string.factura_creada_con_exito), ShadowToast.getTextOfLatestToast());
		((Spinner) lista.findViewById(R.id.spinnerGestion)).setSelection(1);
		App.idle();
		ListView filas = lista.findViewById(R.id.listGestion);
		assertEquals(1, filas.getChildCount());
		assertEquals(3, filas.getItemIdAtPosition(0));
		// The invoice copies the date, client and total into both subtotal and total, starts
		// uncollected, and prefixes the observations with a reference to budget 3.
		assertEquals("2026-3-9|2|100.0|100.0|n|" + lista.getString(R.string.factura_emitida_en_relacion_al_presupuesto_n)
				+ "3. Poda y riego", App.valor("select fecha || '|' || cliente_id || '|' || subtotal || '|' || total "
				+ "|| '|' || cobrado || '|' || observaciones from facturas where _id = 1"));
		// Each budget line is copied with its line total.
		assertEquals("Poda 60.0,Riego 40.0", App.valor("select group_concat(descripcion || ' ' || total) "
				+ "from facturas_servicios where factura_id = 1"));
	}

	private static void presupuesto() {
		App.db().execSQL("insert into clientes (nombre) values ('Zoe'), ('Ana')");
		App.db().execSQL("insert into presupuesto (_id, fecha, cliente_id, aceptado, total, observaciones) "
				+ "values (3, '2026-3-9', 2, 'n', '100.0', 'Poda y riego')");
		App.db().execSQL("insert into presupuestos_servicios (_id, cantidad, descripcion, precio, total, "
				+ "presupuesto_id) values (1, 2, 'Poda', 30, 60, 3), (2, 1, 'Riego', 40, 40, 3)");
	}
}
