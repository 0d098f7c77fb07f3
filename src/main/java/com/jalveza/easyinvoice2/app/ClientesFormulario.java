/*
 * Edits one client record in the "clientes" table, either a new one or an existing one. onCreate
 * binds the fields and opens the database through Helper. When the starting intent carries an
 * "_id" extra, onCreate switches modo to 1 and loads that row. One shared TextWatcher on every
 * field shows or hides the Guardar and Modificar menu items according to modo, and those items
 * call guardarCliente (insert, then limpiar) or actualizarCliente (update by id). Each database
 * method closes the current handle and opens a new one through a fresh Helper, and onDestroy
 * closes whichever handle is current at that point.
 */
package com.jalveza.easyinvoice2.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

//Constantes para el Switch
// 0 Guardar
// 1 Editar

public class ClientesFormulario extends Activity {

	/**
	 * helper and db are replaced on every load, insert and update; each of those methods closes
	 * the previous db first, so the field always holds the last handle opened.
	 */
	Helper helper;
	SQLiteDatabase db;
	Cursor c;
	EditText nombre, apellido1, apellido2, direccion, cp, ciudad, provincia,
			pais, telefono, movil, fax, email, emp, cif;
	SimpleCursorAdapter adapter;
	/**
	 * Key of the client being edited, taken from the "_id" extra; actualizarCliente builds its
	 * where clause from it, so an id of 7 gives "_id=7".
	 */
	long id;
	MenuItem guardar, modificar;
	boolean flag1 = false;
	/**
	 * Stays 0 unless the "_id" extra is present, and nothing here sets it back, so a form opened
	 * for editing keeps updating that one row.
	 */
	int modo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientes_formulario);

		nombre = (EditText) findViewById(R.id.txtClienteNombre);
		apellido1 = (EditText) findViewById(R.id.txtClienteApellido1);
		apellido2 = (EditText) findViewById(R.id.txtClienteApellido2);
		direccion = (EditText) findViewById(R.id.txtClienteDireccion);
		cp = (EditText) findViewById(R.id.txtClienteCp);
		ciudad = (EditText) findViewById(R.id.txtClienteCiudad);
		provincia = (EditText) findViewById(R.id.txtClienteProvincia);
		pais = (EditText) findViewById(R.id.txtClientePais);
		telefono = (EditText) findViewById(R.id.txtClienteTelefono);
		movil = (EditText) findViewById(R.id.txtClienteMovil);
		fax = (EditText) findViewById(R.id.txtClienteFax);
		email = (EditText) findViewById(R.id.txtClienteEmail);
		emp = (EditText) findViewById(R.id.txtClienteEmpNombre);
		cif = (EditText) findViewById(R.id.txtClienteEmpCif);

		guardar = (MenuItem) findViewById(R.id.menuGuardar);
		modificar = (MenuItem) findViewById(R.id.menuModificar);

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();

		// With no extras at all, getExtras returns null and the containsKey call throws into the
		// catch below, leaving modo at 0 and every field empty.
		try {
			helper = new Helper(this);
			db = helper.getWritableDatabase();

			if (extra.containsKey("_id")) {
				modo = 1;
				id = extra.getLong("_id");
				cargarCliente(id);
			}

		} catch (Exception e) {

			e.getMessage();

		}

		// Listeners are attached only after cargarCliente has filled the fields, so loading a
		// client does not run the watcher; the menu items stay hidden until the user edits
		// something.
		nombre.addTextChangedListener(textWatcher);
		apellido1.addTextChangedListener(textWatcher);
		apellido2.addTextChangedListener(textWatcher);
		direccion.addTextChangedListener(textWatcher);
		cp.addTextChangedListener(textWatcher);
		ciudad.addTextChangedListener(textWatcher);
		provincia.addTextChangedListener(textWatcher);
		pais.addTextChangedListener(textWatcher);
		telefono.addTextChangedListener(textWatcher);
		movil.addTextChangedListener(textWatcher);
		fax.addTextChangedListener(textWatcher);
		email.addTextChangedListener(textWatcher);
		emp.addTextChangedListener(textWatcher);
		cif.addTextChangedListener(textWatcher);

	}// onCreate

	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}// onDestroy

	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Text restored after a rotation arrives before the menu exists; the items then start
			// hidden, as on any opening.
			if (guardar == null) {
				return;
			}
			// modo picks which rule applies; any other value leaves the items as they are.
			switch (modo) {

			// New client: only nombre decides, whichever field changed, so typing in email while
			// nombre is empty keeps both items hidden.
			case 0:
				if (nombre.getText().length() > 0) {
					modificar.setVisible(false);
					guardar.setVisible(true);

				} else {
					modificar.setVisible(false);
					guardar.setVisible(false);
				}
				break;

			// Editing: s is the field that just changed, not nombre. Clearing apellido2 hides both
			// items, while typing one letter into any field shows Modificar even when nombre is
			// empty.
			case 1:
				if (s.length() > 0) {
					modificar.setVisible(true);
					guardar.setVisible(false);

				} else {
					modificar.setVisible(false);
					guardar.setVisible(false);
				}
				break;
			}// switch

		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		}
	};// TextWatcher

	/**
	 * Opens a readable handle and copies the first row of "clientes" matching id into the 14
	 * fields; the column names must match those that guardarCliente and actualizarCliente write,
	 * with emp mapped to "empresa".
	 */
	public void cargarCliente(long id) {

		db.close();
		helper = new Helper(ClientesFormulario.this);
		db = helper.getReadableDatabase();
		c = db.query(true, "clientes", null, "_id=" + id, null,
				null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		nombre.setText(c.getString(c.getColumnIndex("nombre")));
		apellido1.setText(c.getString(c.getColumnIndex("apellido1")));
		apellido2.setText(c.getString(c.getColumnIndex("apellido2")));
		direccion.setText(c.getString(c.getColumnIndex("direccion")));
		cp.setText(c.getString(c.getColumnIndex("cp")));
		ciudad.setText(c.getString(c.getColumnIndex("ciudad")));
		provincia.setText(c.getString(c.getColumnIndex("provincia")));
		pais.setText(c.getString(c.getColumnIndex("pais")));
		telefono.setText(c.getString(c.getColumnIndex("telefono")));
		movil.setText(c.getString(c.getColumnIndex("movil")));
		fax.setText(c.getString(c.getColumnIndex("fax")));
		email.setText(c.getString(c.getColumnIndex("email")));
		emp.setText(c.getString(c.getColumnIndex("empresa")));
		cif.setText(c.getString(c.getColumnIndex("cif")));
		c.close();

	}// cargarCliente

	/**
	 * Inserts every field as a new "clientes" row without touching modo or id, so the form stays
	 * in new-client mode; onOptionsItemSelected then clears it for the next entry.
	 */
	private void guardarCliente() {

		db.close();
		helper = new Helper(ClientesFormulario.this);
		db = helper.getWritableDatabase();

		ContentValues val = new ContentValues();
		val.put("nombre", nombre.getText().toString());
		val.put("apellido1", apellido1.getText().toString());
		val.put("apellido2", apellido2.getText().toString());
		val.put("direccion", direccion.getText().toString());
		val.put("cp", cp.getText().toString());
		val.put("ciudad", ciudad.getText().toString());
		val.put("provincia", provincia.getText().toString());
		val.put("pais", pais.getText().toString());
		val.put("telefono", telefono.getText().toString());
		val.put("movil", movil.getText().toString());
		val.put("fax", fax.getText().toString());
		val.put("email", email.getText().toString());
		val.put("empresa", emp.getText().toString());
		val.put("cif", cif.getText().toString());

		db.insert("clientes", null, val);

		Context context = getApplicationContext();
		CharSequence text = "Cliente guardado!";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		
	}// guardarCliente

	/**
	 * Writes the same 14 columns as guardarCliente over the row whose _id equals id, so it only
	 * makes sense in modo 1, once id has come from the intent.
	 */
	private void actualizarCliente() {
		db.close();
		helper = new Helper(ClientesFormulario.this);
		db = helper.getWritableDatabase();

		ContentValues val = new ContentValues();
		val.put("nombre", nombre.getText().toString());
		val.put("apellido1", apellido1.getText().toString());
		val.put("apellido2", apellido2.getText().toString());
		val.put("direccion", direccion.getText().toString());
		val.put("cp", cp.getText().toString());
		val.put("ciudad", ciudad.getText().toString());
		val.put("provincia", provincia.getText().toString());
		val.put("pais", pais.getText().toString());
		val.put("telefono", telefono.getText().toString());
		val.put("movil", movil.getText().toString());
		val.put("fax", fax.getText().toString());
		val.put("email", email.getText().toString());
		val.put("empresa", emp.getText().toString());
		val.put("cif", cif.getText().toString());

		db.update("clientes", val, "_id=" + id, null);
		
		Context context = getApplicationContext();
		CharSequence text = "Cliente Actualizado!";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		
		
	}//actualizarCliente
	
	// Funcion para poner todos lo campos en blanco.
	public void limpiar() {
		// setText(null) empties each field and fires the watcher; because nombre is cleared first,
		// in modo 0 every later call sees it empty and both menu items end up hidden.
		nombre.setText(null);
		apellido1.setText(null);
		apellido2.setText(null);
		direccion.setText(null);
		cp.setText(null);
		ciudad.setText(null);
		provincia.setText(null);
		pais.setText(null);
		telefono.setText(null);
		movil.setText(null);
		fax.setText(null);
		email.setText(null);
		emp.setText(null);
		cif.setText(null);
	}// limpiar

	/**
	 * guardar stays null until this runs, which is why the watcher returns early before then; all
	 * three items start hidden and only the watcher reveals Guardar or Modificar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_guardar_modificar, menu);

		MenuItem añadir = menu.findItem(R.id.menuAddServicios);
		guardar = menu.findItem(R.id.menuGuardar);
		modificar = menu.findItem(R.id.menuModificar);

		modificar.setVisible(false);
		añadir.setVisible(false);
		guardar.setVisible(false);

		return true;

	}// onCreateOptionMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Clearing right after the insert returns the form to a blank new-client state.
		case R.id.menuGuardar:
			guardarCliente();
			limpiar();
			break;

		// The fields are kept as they are, so further edits can be sent again to the same row.
		case R.id.menuModificar:
			actualizarCliente();
			break;

		}
		return true;

	}// onOptionsItemSelected

}// ClientesFormulario
