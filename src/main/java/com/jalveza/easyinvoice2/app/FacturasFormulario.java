/*
 * Runs a three-tab form for creating (modo 0) or editing (modo 1) an invoice in the facturas
 * table. The invoice's service lines live in facturas_servicios, appear in a list, and are entered
 * through one reusable dialog. Adding, editing or deleting a line reloads the list and sums the
 * lines' totals into subtotal. That change fires a text watcher, which recomputes the IVA amount,
 * the retention amount and the total, then writes the invoice back through guardarFactura. In modo
 * 0 the invoice row is inserted on the first save and its _id, kept in ultimoReg, becomes every
 * later line's factura_id; in modo 1 the row named by the intent's _id is loaded first, and the
 * watchers save only once flag is set.
 */
package com.jalveza.easyinvoice2.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

/**
 * Listens to its own client spinner, so choosing a client can save the invoice (see
 * onItemSelected).
 */
public class FacturasFormulario extends Activity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Invoice amount fields: retencion and iva hold percentages, and retenResto and ivaResto hold
	 * the amounts derived from subtotal.
	 */
	EditText subtotal, retencion, retenResto, iva, ivaResto, total, fecha;
	/**
	 * cantidad, descripcion, precio and totalSer belong to the service dialog's view, not the
	 * activity layout. titulo and observaciones stay disabled until an invoice row exists or is
	 * loaded.
	 */
	EditText cantidad, titulo, observaciones, descripcion, precio, totalSer;
	ImageButton btnFecha;
	ListView listaServicios;
	/**
	 * These get their real values in onCreateOptionsMenu.
	 */
	MenuItem guardar, modificar, añadir;
	TextView lb;
	TabHost tabs;
	/**
	 * facturaId holds the factura_id of the service line open for editing, and it is written back
	 * unchanged on update.
	 */
	int modo, pos, facturaId;
	/**
	 * flag turns true at the end of cargarFactura and gates every modo 1 watcher, so loading an
	 * invoice into the fields does not write it back. flag2 is true while the dialog edits an
	 * existing line, which makes OK update that line instead of inserting a new one.
	 */
	boolean flag = false, flag2 = false;
	/**
	 * clienteSpinner stays -1 until cargarFactura or the spinner sets it. id is the invoice edited in
	 * modo 1, and id1 is the _id of the service line being edited.
	 */
	long clienteSpinner = -1, id, id1;
	/**
	 * Holds the _id of the invoice inserted in modo 0, or -1 while no row exists. db.insert also
	 * returns -1 on failure, so a failed insert leaves this at -1 and guardarServicios then skips
	 * the line.
	 */
	long ultimoReg;
	AlertDialog alertDialog;
	
	/**
	 * Nearly every method reassigns this to a fresh Helper's database and often closes it.
	 * onDestroy closes whichever one is held last.
	 */
	SQLiteDatabase db;
	Helper helper;
	/**
	 * Shared cursor slot. The spinner and list cursors are handed to startManagingCursor, while
	 * cargarSubtotal, mostrarServicio and cargarFactura close their own.
	 */
	Cursor c;
	SimpleCursorAdapter adapter;
	
	Spinner spinnerGestForm;
	final Context context = this;

	/**
	 * Client columns shown in each spinner row. The adapter's clientes _id becomes the spinner
	 * item id, which is stored as cliente_id.
	 */
	String[] FROM = { "nombre", "apellido1", "apellido2", "empresa" };
	int[] TO = { R.id.lbCliNom, R.id.lbCliApe1, R.id.lbCliApe2, R.id.lbCliEmp };

	/**
	 * Service line columns shown in each list row.
	 */
	String[] FROMSer = { "cantidad", "descripcion", "total" };
	int[] TOSer = { R.id.lbCantidad, R.id.lbDescripcion, R.id.lbTotal };

	static final int DATE_DIALOG_ID = 0;
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * fecha is filled by fechaDialog before the watchers are attached, so the initial date does
	 * not trigger a save. The watchers are in place before cargarFactura runs, which is why the
	 * modo 1 watchers check flag.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestion_formulario_factura);
		
		fecha = (EditText) findViewById(R.id.gestFormFecha);
		btnFecha = (ImageButton) findViewById(R.id.btnFecha);
		lb = (TextView) findViewById(R.id.lbFormulario);
		spinnerGestForm = (Spinner) findViewById(R.id.spinnerGesFor);
		listaServicios = (ListView) findViewById(R.id.listViewGesFor);
		subtotal = (EditText) findViewById(R.id.gestFormSubtotal);
		retencion = (EditText) findViewById(R.id.gestFormRetenPorc);
		retenResto = (EditText) findViewById(R.id.gestFormRetenRest);
		iva = (EditText) findViewById(R.id.gestFormIvaPorc);
		ivaResto = (EditText) findViewById(R.id.gestFormIvaRest);
		total = (EditText) findViewById(R.id.gestFormTotal);
		titulo = (EditText) findViewById(R.id.gestFormTitulo);
		observaciones = (EditText) findViewById(R.id.gestFormObservaciones);
		añadir = (MenuItem) findViewById(R.id.menuAddServicios);
		guardar = (MenuItem) findViewById(R.id.menuGuardar);
		modificar = (MenuItem) findViewById(R.id.menuModificar);
		
		tabs = (TabHost) findViewById(R.id.tabHost);
		tabs.setup();
		
		// TABS
		TabHost.TabSpec spec = tabs.newTabSpec("tag1");
		spec.setIndicator("", getResources().getDrawable(R.drawable.doc));
		spec.setContent(R.id.tab1);
		tabs.addTab(spec);
		
		spec = tabs.newTabSpec("tag2");
		spec.setIndicator("", getResources().getDrawable(R.drawable.lista));
		spec.setContent(R.id.tab2);
		tabs.addTab(spec);
		
		spec = tabs.newTabSpec("tag3");
		spec.setIndicator("", getResources().getDrawable(R.drawable.observaciones));
		spec.setContent(R.id.tab3);
		tabs.addTab(spec);
		
		modo = 0;
		
		lb.setText(R.string.facturas);	

		fechaDialog();
		cargarClientes();

		ultimoReg = -1;

		// Only the update branches of guardarFactura save title and notes, so these stay disabled
		// until a row exists.
		titulo.setEnabled(false);
		observaciones.setEnabled(false);

		spinnerGestForm.setOnItemSelectedListener(this);

		registerForContextMenu(listaServicios);

		// One dialog is built here and reused for adding and for editing lines. Its fields are
		// kept as members so other methods can fill and read them.
		LayoutInflater li = LayoutInflater.from(context);
		View trabajosView = li.inflate(R.layout.dialog_servicios, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setView(trabajosView);

		cantidad = (EditText) trabajosView.findViewById(R.id.dialogCantidad);
		descripcion = (EditText) trabajosView
				.findViewById(R.id.dialogDescripcion);
		precio = (EditText) trabajosView.findViewById(R.id.dialogPrecio);
		totalSer = (EditText) trabajosView.findViewById(R.id.dialogTotal);

		// cantidad, precio and descripcion drive the line total and the OK button. subtotal,
		// retencion and iva drive the invoice totals. fecha, titulo and observaciones only trigger
		// a save.
		cantidad.addTextChangedListener(textWatcher);
		precio.addTextChangedListener(textWatcher);
		descripcion.addTextChangedListener(textWatcher);
		subtotal.addTextChangedListener(textWatcherFinales);
		retencion.addTextChangedListener(textWatcherFinales);
		iva.addTextChangedListener(textWatcherFinales);
		fecha.addTextChangedListener(textWatcherOb);
		observaciones.addTextChangedListener(textWatcherOb);
		titulo.addTextChangedListener(textWatcherOb);

		alertDialogBuilder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// When editing, the chosen line is updated and then the list and subtotal
						// are reloaded. When adding, guardarFactura runs first because in modo 0
						// it inserts the invoice if none exists, and guardarServicios needs
						// ultimoReg as the line's factura_id.
						if (flag2) {
							actualizarServicio();
							cargarServicios();
							flag2 = false;
						} else {
							guardarFactura();
							guardarServicios();
						}
					}

				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Cancel also ends editing, so the next OK adds a line.
						flag2 = false;
						dialog.cancel();
					}

				});

		alertDialog = alertDialogBuilder.create();

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();

		try {
			helper = new Helper(this);
			db = helper.getReadableDatabase();

			// If the intent carries no extras, extra is null and the exception is swallowed below,
			// so modo stays 0. Only modo 1 with an _id loads an invoice.
			modo = extra.getInt("modo");

			if (extra.containsKey("_id")) {
				switch (modo) {
				case 1:
					id = extra.getLong("_id");
					cargarFactura(id);
					break;
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}

	}

	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}

	/**
	 * Seeds the picker state with today's date and writes it into fecha.
	 */
	private void fechaDialog() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
	}

	/**
	 * Takes a View so it can serve as a click handler; the picker itself is built in
	 * onCreateDialog.
	 */
	public void fechaD(View v) {
		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Writes year-month-day, adding one to the 0-based Calendar month and using no zero padding.
	 * For example, month index 2 and day 5 give the month and day parts 3-5.
	 */
	public void updateDisplay() {
		fecha.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay));
	}

	/**
	 * Stores the picked date and rewrites fecha. That fires textWatcherOb, which saves the
	 * invoice; in modo 0 this inserts the row if none exists yet.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Activity-managed dialogs are built once and then reused. The picker is therefore seeded with
	 * mYear, mMonth and mDay as they were at the first showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Fills the spinner with all clients ordered by nombre. The spinner item ids are the clientes
	 * _id values, which cargarFactura matches against cliente_id.
	 */
	private void cargarClientes() {
		helper = new Helper(this);
		db = helper.getReadableDatabase();
		c = db.query("clientes", null, null, null, null, null,
				"nombre");
		startManagingCursor(c);

		adapter = new SimpleCursorAdapter(this, R.layout.clientes_row, c, FROM,
				TO);

		spinnerGestForm.setAdapter(adapter);
	}

	/**
	 * Writes the form to facturas. Each field is stored as its EditText's text, and cobrado is set
	 * to n on every write.
	 */
	private void guardarFactura() {
		ContentValues val = null;

		switch (modo) {

		// MODO 0
		case 0:
			// The first save in modo 0 inserts the row and keeps its _id. titulo and observaciones
			// are left out because they are still disabled, and they become editable right after
			// the insert.
			if (ultimoReg == -1) {
				helper = new Helper(this);
				db = helper.getWritableDatabase();
				val = new ContentValues();
				val.put("fecha", fecha.getText().toString());
				val.put("cliente_id", clienteSpinner);
				val.put("cobrado", "n");

				val.put("subtotal", subtotal.getText().toString());
				val.put("retencion", retencion.getText().toString());
				val.put("retencionResto", retenResto.getText().toString());
				val.put("iva", iva.getText().toString());
				val.put("ivaResto", ivaResto.getText().toString());
				val.put("total", total.getText().toString());

				ultimoReg = db.insert("facturas", null, val);

				titulo.setEnabled(true);
				observaciones.setEnabled(true);
			} else {
				helper = new Helper(this);
				db = helper.getWritableDatabase();
				val = new ContentValues();
				val.put("fecha", fecha.getText().toString());
				val.put("cliente_id", clienteSpinner);
				val.put("cobrado", "n");
				val.put("subtotal", subtotal.getText().toString());
				val.put("retencion", retencion.getText().toString());
				val.put("retencionResto", retenResto.getText().toString());
				val.put("iva", iva.getText().toString());
				val.put("ivaResto", ivaResto.getText().toString());
				val.put("total", total.getText().toString());
				val.put("titulo", titulo.getText().toString());
				val.put("observaciones", observaciones.getText()
						.toString());
				db.update("facturas", val, "_id="
						+ ultimoReg, null);
			}
			break;

		// MODO 1
		case 1:
			// Updates the loaded invoice, found by id, with every field.
			helper = new Helper(this);
			db = helper.getWritableDatabase();
			val = new ContentValues();
			val.put("fecha", fecha.getText().toString());
			val.put("cliente_id", clienteSpinner);
			val.put("cobrado", "n");

			val.put("subtotal", subtotal.getText().toString());
			val.put("retencion", retencion.getText().toString());
			val.put("retencionResto", retenResto.getText().toString());
			val.put("iva", iva.getText().toString());
			val.put("ivaResto", ivaResto.getText().toString());
			val.put("total", total.getText().toString());

			val.put("titulo", titulo.getText().toString());
			val.put("observaciones", observaciones.getText().toString());

			db.update("facturas", val, "_id=" + id, null);
			break;

		}

		db.close();
	}

	/**
	 * Inserts the dialog's line for the current invoice, using ultimoReg in modo 0 and id in modo
	 * 1. In modo 0 nothing happens while ultimoReg is -1. totalSer's text was formatted by
	 * textWatcher with a '.' separator, which Double.parseDouble accepts.
	 */
	private void guardarServicios() {
		ContentValues servicioValues = null;

		switch (modo) {
		case 0:
			if (ultimoReg != -1) {
				helper = new Helper(FacturasFormulario.this);
				db = helper.getWritableDatabase();

				servicioValues = new ContentValues();
				servicioValues.put("cantidad",
						Double.parseDouble(cantidad.getText().toString()));
				servicioValues
						.put("descripcion", descripcion.getText()
								.toString());
				servicioValues.put("precio",
						Double.parseDouble(precio.getText().toString()));
				servicioValues.put("total",
						Double.parseDouble(totalSer.getText().toString()));
				servicioValues.put("factura_id", ultimoReg);

				db.insert("facturas_servicios", null, servicioValues);
				db.close();

				// Clearing cantidad fires textWatcher, which empties totalSer and disables OK for
				// the next line.
				cantidad.setText(null);
				descripcion.setText(null);
				precio.setText(null);
				total.setText(null);

				// Reloading also recomputes subtotal. Through textWatcherFinales, that recomputes
				// the invoice totals and saves them.
				cargarServicios();
			}
			break;
		case 1:
			helper = new Helper(FacturasFormulario.this);
			db = helper.getWritableDatabase();

			servicioValues = new ContentValues();
			servicioValues.put("cantidad",
					Double.parseDouble(cantidad.getText().toString()));
			servicioValues.put("descripcion", descripcion.getText()
					.toString());
			servicioValues.put("precio",
					Double.parseDouble(precio.getText().toString()));
			servicioValues.put("total",
					Double.parseDouble(totalSer.getText().toString()));
			servicioValues.put("factura_id", id);

			db.insert("facturas_servicios", null, servicioValues);
			db.close();

			cantidad.setText(null);
			descripcion.setText(null);
			precio.setText(null);
			total.setText(null);

			cargarServicios();
			break;
		}
		db.close();
	}

	/**
	 * Rebinds the list to the current invoice's lines, then recomputes subtotal from them.
	 */
	private void cargarServicios() {
		String selectQuery = "";

		switch (modo) {
		case 0:
			helper = new Helper(this);
			db = helper.getReadableDatabase();
			selectQuery = "select * from facturas_servicios where factura_id = " + ultimoReg;
			c = db.rawQuery(selectQuery, null);
			startManagingCursor(c);

			adapter = new SimpleCursorAdapter(this, R.layout.servicio_row, c,
					FROMSer, TOSer);
			listaServicios.setAdapter(adapter);
			cargarSubtotal();
			break;
		case 1:
			helper = new Helper(this);
			db = helper.getReadableDatabase();
			selectQuery = "select * from facturas_servicios where factura_id = " + id;
			c = db.rawQuery(selectQuery, null);
			startManagingCursor(c);

			adapter = new SimpleCursorAdapter(this, R.layout.servicio_row, c, FROMSer, TOSer);
			listaServicios.setAdapter(adapter);
			cargarSubtotal();
			break;
		}
	}

	/**
	 * Sums the total column of the invoice's lines and writes the sum with Double.toString. Lines
	 * of 20.00 and 5.50 give 25.5, and no lines give 0.0. Setting subtotal fires
	 * textWatcherFinales.
	 */
	private void cargarSubtotal() {
		double res = 0;
		String selectQuery = "";
		switch (modo) {
		case 0:
			helper = new Helper(this);
			db = helper.getReadableDatabase();
			selectQuery = "select total from facturas_servicios where  factura_id = " + ultimoReg;
			c = db.rawQuery(selectQuery, null);
			c.moveToFirst();

			while (!c.isAfterLast()) {
				res += c.getDouble(0);
				c.moveToNext();
			}
			c.close();
			db.close();

			subtotal.setText(Double.toString(res));
			break;
		case 1:
			helper = new Helper(this);
			db = helper.getReadableDatabase();
			selectQuery = "select total from facturas_servicios where  factura_id = " + id;
			c = db.rawQuery(selectQuery, null);
			c.moveToFirst();

			while (!c.isAfterLast()) {
				res += c.getDouble(0);
				c.moveToNext();
			}
			c.close();
			db.close();

			subtotal.setText(Double.toString(res));
			break;
		}
	}

	/**
	 * Deletes one line by _id and recomputes subtotal. The caller then reloads the list.
	 */
	public void eliminarServicio(long id) {
		helper = new Helper(this);
		db = helper.getWritableDatabase();
		db.delete("facturas_servicios",
				"_id=" + id, null);
		db.close();
		
		cargarSubtotal();
	}

	/**
	 * Loads one line into the dialog. Setting cantidad and precio fires textWatcher, which
	 * recomputes totalSer, but the stored total is written last and wins. factura_id is kept in
	 * facturaId for actualizarServicio.
	 */
	public void mostrarServicio(long id) {
		helper = new Helper(this);
		db = helper.getWritableDatabase();
		c = db.query("facturas_servicios", null,
				"_id=" + id, null, null, null, null);
		if (c.moveToFirst()) {
			cantidad.setText(c.getString(c.getColumnIndex("cantidad")));
			descripcion.setText(c.getString(c.getColumnIndex("descripcion")));
			precio.setText(c.getString(c.getColumnIndex("precio")));
			totalSer.setText(c.getString(c.getColumnIndex("total")));
			facturaId = c.getInt(c.getColumnIndex("factura_id"));
		}
		c.close();
		db.close();
	}

	/**
	 * Updates the line chosen in the context menu (id1) from the dialog, writes factura_id back as
	 * it was read, then clears the dialog fields.
	 */
	public void actualizarServicio() {
		helper = new Helper(this);
		db = helper.getWritableDatabase();
		ContentValues val = new ContentValues();
		val.put("cantidad",
				Double.parseDouble(cantidad.getText().toString()));
		val.put("descripcion", descripcion.getText().toString());
		val.put("precio", Double.parseDouble(precio.getText().toString()));
		val.put("total", Double.parseDouble(totalSer.getText().toString()));
		val.put("factura_id", facturaId);

		db.update("facturas_servicios", val, "_id=" + id1,
				null);
		db.close();

		cantidad.setText(null);
		descripcion.setText(null);
		precio.setText(null);
		totalSer.setText(null);
	}

	/**
	 * Loads the invoice fields, selects its client and binds its lines. Because flag is set only
	 * at the end, the setText calls here do not trigger the modo 1 watchers' saves.
	 */
	private void cargarFactura(long id) {
		helper = new Helper(this);
		db = helper.getReadableDatabase();

		c = db.query("facturas", null, "_id=" + id, null,
				null, null, null);

		if (c.moveToFirst()) {
			fecha.setText(c.getString(c.getColumnIndex("fecha")));

			long clienteId = Long.parseLong(c.getString(c.getColumnIndex("cliente_id")));
			clienteSpinner = clienteId;
			long item;
			// Scans for the position whose item id equals the client's _id. If none matches, the
			// spinner keeps its current item.
			for (int i = 0; i < spinnerGestForm.getCount(); i++) {
				item = spinnerGestForm.getItemIdAtPosition(i);
				if (item == clienteId) {
					spinnerGestForm.setSelection(i);
				}
			}
			subtotal.setText(c.getString(c.getColumnIndex("subtotal")));
			retencion.setText(c.getString(c.getColumnIndex("retencion")));
			retenResto.setText(c
					.getString(c.getColumnIndex("retencionResto")));
			iva.setText(c.getString(c.getColumnIndex("iva")));
			ivaResto.setText(c.getString(c.getColumnIndex("ivaResto")));
			total.setText(c.getString(c.getColumnIndex("total")));
			titulo.setText(c.getString(c.getColumnIndex("titulo")));
			observaciones.setText(c.getString(c
					.getColumnIndex("observaciones")));
		}
		c.close();

		// Binds the list directly rather than through cargarServicios, so subtotal keeps its
		// stored value instead of being recomputed.
		c = db.rawQuery("select * from facturas_servicios where factura_id = " + id, null);
		startManagingCursor(c);
		adapter = new SimpleCursorAdapter(this, R.layout.servicio_row, c,
				FROMSer, TOSer);
		listaServicios.setAdapter(adapter);

		flag = true;

		titulo.setEnabled(true);
		observaciones.setEnabled(true);
	}

	/**
	 * The id parameter shadows the invoice field id; the selected client comes from
	 * getSelectedItemId instead.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Once the invoice row exists (modo 0) or has loaded (modo 1), choosing another client
		// saves the invoice straight away; the report of the client already loaded or chosen saves
		// nothing.
		long anterior = clienteSpinner;
		clienteSpinner = parent.getSelectedItemId();
		switch (modo) {
		case 0:
			if (ultimoReg != -1 && clienteSpinner != anterior) {
				guardarFactura();
			}
			break;
		case 1:
			if (flag && clienteSpinner != anterior) {
				guardarFactura();
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Recomputes the invoice amounts whenever subtotal, retencion or iva changes, and saves after
	 * each block. The blocks run in order, and the last one that applies sets total. With subtotal
	 * 100, iva 21 and retencion 15, the first block gives ivaResto 21.00 and total 121.00, the
	 * second gives retenResto 15.00 and total 85.00, and the third gives total 100 + 21 - 15 =
	 * 106.00. ivaResto, retenResto and total have no watcher, so writing them does not recurse.
	 */
	private final TextWatcher textWatcherFinales = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A lone "." is no number yet: nothing is computed or saved until it becomes one.
			if (".".equals(subtotal.getText().toString()) || ".".equals(retencion.getText().toString())
					|| ".".equals(iva.getText().toString())) {
				return;
			}
			switch (modo) {
			case 0:
				// Nothing runs while subtotal is empty. With iva empty, the first block clears
				// total and the retention block then sets it to subtotal minus the retention
				// amount.
				if (subtotal.getText().toString().length() > 0) {
					if (iva.getText().toString().length() > 0) {
						double num1 = Double.parseDouble(subtotal.getText()
								.toString());
						double num2 = Double.parseDouble(iva.getText()
								.toString());
						double tot = num1 * num2 / 100;

						// Fixing the separator to '.' keeps the output parseable by
						// Double.parseDouble whatever the locale's default.
						DecimalFormat df = new DecimalFormat("0.00");
						DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
						dfs.setDecimalSeparator('.');
						df.setDecimalFormatSymbols(dfs);

						ivaResto.setText(df.format(tot));

						double totF = tot + num1;

						total.setText(df.format(totF));

						guardarFactura();
					} else {
						ivaResto.setText(null);
						total.setText(null);
					}

					if (retencion.getText().toString().length() > 0) {
						double num1 = Double.parseDouble(subtotal.getText()
								.toString());
						double num2 = Double.parseDouble(retencion.getText()
								.toString());
						double tot = num1 * num2 / 100;

						DecimalFormat df = new DecimalFormat("0.00");
						DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
						dfs.setDecimalSeparator('.');
						df.setDecimalFormatSymbols(dfs);

						retenResto.setText(df.format(tot));

						double totF = num1 - tot;

						total.setText(df.format(totF));

						guardarFactura();
					} else {
						retenResto.setText(null);
					}

					if (retencion.getText().toString().length() > 0
							&& iva.getText().toString().length() > 0) {
						double num1 = Double.parseDouble(subtotal.getText()
								.toString());
						double num2 = Double.parseDouble(retencion.getText()
								.toString());
						double num3 = Double.parseDouble(iva.getText()
								.toString());
						double totIva = num1 * num3 / 100;

						DecimalFormat df = new DecimalFormat("0.00");
						DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
						dfs.setDecimalSeparator('.');
						df.setDecimalFormatSymbols(dfs);

						ivaResto.setText(df.format(totIva));

						double totRet = num1 * num2 / 100;

						double totF = (num1 + totIva) - totRet;

						total.setText(df.format(totF));

						guardarFactura();
					}
				}
				break;

			case 1:
				// Skipped until cargarFactura finishes, so loading the stored amounts does not
				// rewrite them.
				if (flag) {
					if (subtotal.getText().toString().length() > 0) {
						if (iva.getText().toString().length() > 0) {
							double num1 = Double.parseDouble(subtotal.getText()
									.toString());
							double num2 = Double.parseDouble(iva.getText()
									.toString());
							double tot = num1 * num2 / 100;

							DecimalFormat df = new DecimalFormat("0.00");
							DecimalFormatSymbols dfs = df
									.getDecimalFormatSymbols();
							dfs.setDecimalSeparator('.');
							df.setDecimalFormatSymbols(dfs);

							ivaResto.setText(df.format(tot));

							double totF = tot + num1;

							total.setText(df.format(totF));

							guardarFactura();
						} else {
							ivaResto.setText(null);
							total.setText(null);
						}

						if (retencion.getText().toString().length() > 0) {
							double num1 = Double.parseDouble(subtotal.getText()
									.toString());
							double num2 = Double.parseDouble(retencion.getText()
									.toString());
							double tot = num1 * num2 / 100;

							DecimalFormat df = new DecimalFormat("0.00");
							DecimalFormatSymbols dfs = df
									.getDecimalFormatSymbols();
							dfs.setDecimalSeparator('.');
							df.setDecimalFormatSymbols(dfs);

							retenResto.setText(df.format(tot));

							double totF = num1 - tot;

							total.setText(df.format(totF));

							guardarFactura();
						} else {
							retenResto.setText(null);
						}

						if (retencion.getText().toString().length() > 0
								&& iva.getText().toString().length() > 0) {
							double num1 = Double.parseDouble(subtotal.getText()
									.toString());
							double num2 = Double.parseDouble(retencion.getText()
									.toString());
							double num3 = Double.parseDouble(iva.getText()
									.toString());
							double totIva = num1 * num3 / 100;

							DecimalFormat df = new DecimalFormat("0.00");
							DecimalFormatSymbols dfs = df
									.getDecimalFormatSymbols();
							dfs.setDecimalSeparator('.');
							df.setDecimalFormatSymbols(dfs);

							ivaResto.setText(df.format(totIva));

							double totRet = num1 * num2 / 100;

							double totF = (num1 + totIva) - totRet;

							total.setText(df.format(totF));

							guardarFactura();
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Keeps the dialog's line total and OK button in step with its fields. OK is enabled only when
	 * precio, cantidad and descripcion are all non-empty. totalSer is precio times cantidad to two
	 * decimals, so 12.5 and 3 give 37.50.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A lone "." is no number yet, so the line stays incomplete until it becomes one.
			if (".".equals(precio.getText().toString()) || ".".equals(cantidad.getText().toString())) {
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				totalSer.setText(null);
				return;
			}

			switch (modo) {
			case 0:
				if (precio.getText().toString().length() > 0
						&& cantidad.getText().toString().length() > 0
						&& descripcion.getText().toString().length() > 0) {

					double tot = Double.parseDouble(precio.getText()
							.toString())
							* Double.parseDouble(cantidad.getText().toString());

					DecimalFormat df = new DecimalFormat("0.00");
					DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
					dfs.setDecimalSeparator('.');
					df.setDecimalFormatSymbols(dfs);

					totalSer.setText(df.format(tot));

					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
							true);
				} else {
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
							false);
					totalSer.setText(null);
				}
				break;
			case 1:
				// In modo 1, nothing is computed until flag is set.
				if (flag) {
					if (precio.getText().toString().length() > 0
							&& cantidad.getText().toString().length() > 0
							&& descripcion.getText().toString().length() > 0) {

						double tot = Double.parseDouble(precio.getText()
								.toString())
								* Double.parseDouble(cantidad.getText()
										.toString());

						DecimalFormat df = new DecimalFormat("0.00");
						DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
						dfs.setDecimalSeparator('.');
						df.setDecimalFormatSymbols(dfs);

						totalSer.setText(df.format(tot));

						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(true);
					} else {
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(false);
						totalSer.setText(null);
					}
				}
				break;
			}
		}
	};

	/**
	 * Saves the invoice on any change to fecha, titulo or observaciones. In modo 0 that includes
	 * the first insert, so picking a date alone creates the row.
	 */
	private final TextWatcher textWatcherOb = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (modo) {
			case 0:
				guardarFactura();
				break;
			case 1:
				if (flag) {
					guardarFactura();
				}
				break;
			}
		}
	};

	/**
	 * Hides guardar and modificar; lines are added through menuAddServicios.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_guardar_modificar, menu);
		guardar = menu.findItem(R.id.menuGuardar);
		modificar = menu.findItem(R.id.menuModificar);
		añadir = menu.findItem(R.id.menuAddServicios);
		guardar.setVisible(false);
		modificar.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuAddServicios:
			// The dialog is shown before its button is touched, because its buttons are set up
			// when it is first shown. OK starts disabled until textWatcher finds all three fields
			// filled. flag2 is false here, since both OK and Cancel reset it, so OK adds a line.
			alertDialog.show();
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			break;
		}

		return true;
	}

	/**
	 * Of the shared context menu, only eliminar is forced visible. menuContextMostrar keeps the
	 * visibility its menu resource gives it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_context_gestion, menu);

		MenuItem cobrado = menu.findItem(R.id.menuContextCobrado);
		MenuItem aceptado = menu.findItem(R.id.menuContextAceptado);
		MenuItem email = menu.findItem(R.id.menuContextEmail);
		MenuItem imprimir = menu.findItem(R.id.menuContextImprimir);
		MenuItem eliminar = menu.findItem(R.id.menuContextEliminar);
		MenuItem cambiarId = menu.findItem(R.id.menuContextCambiarId);

		cambiarId.setVisible(false);
		cobrado.setVisible(false);
		aceptado.setVisible(false);
		email.setVisible(false);
		imprimir.setVisible(false);
		eliminar.setVisible(true);
	}

	/**
	 * info.id is the _id of the long-pressed row, as reported by the list's cursor adapter.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.menuContextMostrar:
			// The dialog is shown before mostrarServicio fills it, so textWatcher can reach the OK
			// button. id1 and flag2 route the next OK to actualizarServicio.
			alertDialog.show();
			id1 = info.id;
			mostrarServicio(info.id);
			flag2 = true;
			break;
		case R.id.menuContextEliminar:
			// eliminarServicio recomputes subtotal, and cargarServicios then rebinds the list and
			// recomputes it once more.
			eliminarServicio(info.id);
			cargarServicios();
			break;
		}
		return true;
	}

}
