/*
 * Walks the client screens as a user would. Clients are added through the list's menu and form,
 * shown and modified from a row's context menu, deleted, and typed text must survive recreation.
 * The form's guardar and modificar menu items are read directly. This checks that saving is
 * offered only when both name and first surname are filled, and that modificar is hidden until a
 * field is edited.
 */
package com.jalveza.easyinvoice2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

	@Test
	public void anadirMostrarModificarYEliminarClientes() {
		Clientes lista = App.abrir(R.id.btnClientes);
		shadowOf(lista).clickMenuItem(R.id.menuAnadir);
		ClientesFormulario form = App.siguiente(lista);
		assertEquals("", App.texto(form, R.id.txtClienteNombre));
		// Zoe is saved before Ana, so the order checked below shows the list is sorted
		// alphabetically rather than by insertion.
		for (String[] cliente : new String[][] { { "Zoe", "Ruiz" }, { "Ana", "Pérez" } }) {
			// The surname goes in first: with only it filled guardar stays hidden, which shows the
			// name is required too.
			App.escribir(form, R.id.txtClienteApellido1, cliente[1]);
			assertFalse(form.guardar.isVisible());
			App.escribir(form, R.id.txtClienteNombre, cliente[0]);
			assertTrue(form.guardar.isVisible());
			shadowOf(form).clickMenuItem(R.id.menuGuardar);
			// After saving, the form clears itself and stays open for another client, which is why
			// the loop reuses the same form.
			assertEquals("", App.texto(form, R.id.txtClienteNombre));
			assertEquals("", App.texto(form, R.id.txtClienteApellido1));
			assertFalse(form.guardar.isVisible());
		}

		lista = App.abrir(R.id.btnClientes);
		ListView filas = lista.findViewById(R.id.listViewClientes);
		assertEquals(2, filas.getCount());
		// getChildCount shows both rows were actually laid out, not only counted by the adapter.
		assertEquals(2, filas.getChildCount());
		// Column 1 of the list's cursor holds the name.
		assertEquals("Ana", ((Cursor) filas.getItemAtPosition(0)).getString(1));
		assertEquals("Zoe", ((Cursor) filas.getItemAtPosition(1)).getString(1));
		// The row id is the database _id, used both for the context menu and for the direct query
		// below.
		long ana = filas.getItemIdAtPosition(0);

		App.contexto(lista, R.id.menuContextMostrar, ana);
		form = App.siguiente(lista);
		assertEquals("Ana", App.texto(form, R.id.txtClienteNombre));
		assertEquals("Pérez", App.texto(form, R.id.txtClienteApellido1));
		assertFalse(form.modificar.isVisible());
		App.escribir(form, R.id.txtClienteEmail, "ana@correo.es");
		assertTrue(form.modificar.isVisible());
		assertFalse(form.guardar.isVisible());
		shadowOf(form).clickMenuItem(R.id.menuModificar);
		assertEquals("ana@correo.es", App.valor("select email from clientes where _id = " + ana));
		assertEquals("2", App.valor("select count(*) from clientes"));

		// The same list activity is reused, so the delete must refresh its adapter: the count
		// drops to 1 without reopening.
		App.contexto(lista, R.id.menuContextEliminar, ana);
		assertEquals(1, filas.getCount());
		assertEquals("Zoe", ((Cursor) filas.getItemAtPosition(0)).getString(1));
		assertEquals("1", App.valor("select count(*) from clientes"));
	}

	@Test
	public void alGirarLaPantallaSeConservaLoEscrito() {
		Clientes lista = App.abrir(R.id.btnClientes);
		shadowOf(lista).clickMenuItem(R.id.menuAnadir);
		// The controller is kept instead of using App.siguiente so the activity can be recreated,
		// as on rotation.
		ActivityController<ClientesFormulario> form = Robolectric.buildActivity(ClientesFormulario.class,
				shadowOf(lista).getNextStartedActivity()).setup();
		App.escribir(form.get(), R.id.txtClienteNombre, "Ana");
		form.recreate();
		assertEquals("Ana", App.texto(form.get(), R.id.txtClienteNombre));
		App.escribir(form.get(), R.id.txtClienteApellido1, "Pérez");
		// guardar appearing once the surname is filled shows the restored name still counts toward
		// enabling save.
		assertTrue(form.get().guardar.isVisible());
	}
}
