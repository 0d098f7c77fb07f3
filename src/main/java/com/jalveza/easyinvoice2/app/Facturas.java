/*
 * Shows the invoices stored in the SQLite database as a filterable list and runs actions on one
 * invoice from a long-press menu. Choosing a filter in the spinner builds a join of invoices with
 * their clients into the shared sql and args fields, then calls cargarLista, which runs that query
 * and binds the rows to the list. Every later refresh reruns the same query, so the chosen filter
 * stays in force. The cobrado flag set with each filter decides whether the menu offers marking as
 * paid. Row actions either change the database and reload, or open the invoice form or the PDF
 * screen with the invoice id and a mode number.
 */
package com.jalveza.easyinvoice2.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class Facturas extends Activity implements OnItemSelectedListener {

	Helper helper;
	SQLiteDatabase db;
	SimpleCursorAdapter adapter;
	ArrayAdapter<String> aa_Spinner;
	TextView lb;
	ListView listViewGestion;
	Spinner spinnerGestion;
	MenuItem anadir;
	int posicion;
	Cursor c;
	EditText newId;
	AlertDialog alertDialog;
	/**
	 * id1 is the invoice picked for renumbering. It is set from the long-pressed row just before
	 * the id dialog opens, and read when the dialog's OK button fires.
	 */
	long id, id1;
	int modo;
	/**
	 * Built by onItemSelected for the current filter; cargarLista reruns it on every refresh.
	 */
	String sql;
	/**
	 * Bind values for the two ? placeholders of the date filters, and null for the other filters.
	 */
	String[] args;
	/**
	 * True only while the paid-only filter is showing. It hides the mark-as-paid item of the
	 * context menu.
	 */
	boolean cobrado = false;
	final Context context = this;

	/**
	 * Filled by position from FROMPRE, so the n-th column feeds the n-th view; both arrays must
	 * keep the same order and length.
	 */
	int[] TOPRE = new int[] { R.id.rowId, R.id.rowFecha, R.id.rowNombre,
			R.id.rowApellido1, R.id.rowApellido2, R.id.rowEmpresa,
			R.id.rowTotal };

	/**
	 * helper is still null here, but these are static fields, so Java reads them through the type
	 * without dereferencing it. The names match the cursor's columns, which drop the query's a.
	 * and b. prefixes. The cursor adapter needs the _id column.
	 */
	String[] FROMPRE = new String[] { helper.fact_id, helper.fact_fecha,
			helper.cli_nom, helper.cli_ape1, helper.cli_ape2, helper.cli_emp,
			helper.fact_total };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestion);

		lb = (TextView) findViewById(R.id.lbGestion);
		listViewGestion = (ListView) findViewById(R.id.listGestion);
		spinnerGestion = (Spinner) findViewById(R.id.spinnerGestion);
		anadir = (MenuItem) findViewById(R.id.menuAnadir);

		lb.setText(R.string.facturas);
		// The first list load starts here: once the spinner has an adapter it reports its initial
		// selection, position 0, to onItemSelected, which builds sql and loads the list.
		spinnerGestion.setOnItemSelectedListener(this);
		cargarSpinner();
		registerForContextMenu(listViewGestion);

		// Dialog cambio ID nueva factura

		LayoutInflater li = LayoutInflater.from(this);
		View cambioId = li.inflate(R.layout.dialog_id, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(cambioId);
		newId = (EditText) cambioId.findViewById(R.id.dialogNewId);

		// Not cancelable, so only its two buttons close it. OK renumbers the invoice held in id1
		// and reloads the list.
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						modificarId(id1);
						cargarLista();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// Built once and shown again for each renumbering, so the text field keeps whatever was
		// typed last.
		alertDialog = alertDialogBuilder.create();

		//Banner publicidad
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}

	private void cargarSpinner() {
		// The array order fixes the positions that onItemSelected switches on: 0 has no filter, 1
		// matches cobrado 's', 2 matches 'n', and 3 and 4 are date ranges.
		final String datos[] = {
				getResources().getString(R.string.mostrar_todas_las_facturas),
				getResources().getString(R.string.mostrar_facturas_cobradas),
				getResources().getString(
						R.string.mostrar_facturas_pendientes_de_cobro),
				getResources().getString(R.string.facturas_ultimo_mes),
				getResources().getString(R.string.facturas_ultimo_ano) };

		aa_Spinner = new ArrayAdapter<String>(
				Facturas.this, android.R.layout.simple_spinner_item, datos);
		spinnerGestion.setAdapter(aa_Spinner);
	}

	/**
	 * Opens a fresh readable handle on every call. startManagingCursor hands the cursor's
	 * lifecycle to the activity, and the new adapter replaces the old one, which is how each
	 * action refreshes the rows.
	 */
	private void cargarLista() {
		helper = new Helper(this);
		db = helper.getReadableDatabase();
		c = db.rawQuery(sql, args);
		startManagingCursor(c);
		adapter = new SimpleCursorAdapter(this,
				R.layout.activity_gestion_row, c, FROMPRE, TOPRE);
		listViewGestion.setAdapter(adapter);
	}

	private void eliminar(long id) {
		helper = new Helper(this);
		db = helper.getWritableDatabase();
		db.delete("facturas", helper.fact_id + "=" + id, null);
		db.close();

		helper = new Helper(this);
		db = helper.getWritableDatabase();

		String sql = "SELECT " + helper.factSer_fact_id + " FROM "
				+ helper.factSer_tabla + " WHERE " + helper.factSer_fact_id
				+ " = " + id;

		// The cursor only counts the matching lines. The first pass already deletes all of them,
		// and later passes match nothing. With no lines, moveToFirst leaves the cursor after the
		// last row and the loop is skipped.
		c = db.rawQuery(sql, null);
		c.moveToFirst();
		while (!(c.isAfterLast())) {
			db.delete(helper.factSer_tabla, helper.factSer_fact_id + " =" + id,
					null);
			c.moveToNext();
		}
		c.close();
		db.close();

	}

	/**
	 * Passes the id under the key _id, the value of fact_id, together with modo 1.
	 */
	private void mostrarFactura(long id) {
		Intent i = new Intent(this, FacturasFormulario.class);
		i.putExtra("modo", 1);
		i.putExtra(helper.fact_id, id);
		startActivity(i);

	}

	/**
	 * enviarPDF starts the same screen with 3 as both modo and request code, so the two methods
	 * differ only in that number.
	 */
	private void crearPDF(long id) {
		Intent i = new Intent(this, PDF.class);
		i.putExtra("modo", 2);
		i.putExtra(helper.fact_id, id);
		startActivityForResult(i, 2);
	}

	private void enviarPDF(long id) {
		Intent i = new Intent(this, PDF.class);
		i.putExtra("modo", 3);
		i.putExtra(helper.fact_id, id);
		startActivityForResult(i, 3);
	}

	/**
	 * Writes 's', the value the paid filter matches; unpaid invoices match 'n'. The caller reloads
	 * the list.
	 */
	private void cobrado(long id) {

		helper = new Helper(this);
		db = helper.getWritableDatabase();

		ContentValues val = new ContentValues();
		val.put(helper.fact_cobrado, "s");
		db.update(helper.fact_tabla, val, helper.fact_id + "=" + id, null);
		db.close();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {

		// Calendar.MONTH counts from 0, hence the +1. Dates are stored without zero padding, so
		// cases 3 and 4 compare them as yyyymmdd keys. On 15 January 2024: case 3 spans 20231201
		// to 20240115, and case 4 spans 20230101 to 20240115.
		Calendar calendar = Calendar.getInstance();

		int año = calendar.get(Calendar.YEAR);
		int mes = calendar.get(Calendar.MONTH) + 1;
		int dia = calendar.get(Calendar.DATE);

		int añoMenos = año - 1;
		int mesMenos = mes - 1;

		if (mesMenos == 0) {
			mesMenos = 12;
		}

		// Multiplying by 100 gives month and day two digits each: 5 March 2024 becomes 20240305.
		String hoy = "" + ((año * 100 + mes) * 100 + dia);
		// Cleared on every selection, so filters 0 to 2 don't carry bind values left over from
		// filter 3 or 4.
		args = null;

		posicion = parent.getSelectedItemPosition();

		// Every case selects the same seven columns, in FROMPRE's order; only the WHERE clause
		// differs. The left outer join keeps invoices with no matching client row, and their name
		// fields come back null.
		switch (position) {
		case 0:
			sql = "select a." + helper.fact_id + ", a."
					+ helper.fact_fecha + ", b." + helper.cli_nom + ", b."
					+ helper.cli_ape1 + ", b." + helper.cli_ape2 + ", b."
					+ helper.cli_emp + ", a." + helper.fact_total + " from "
					+ helper.fact_tabla + " as a left outer join "
					+ helper.cli_tabla + " as b on a." + helper.fact_cli
					+ " = b." + helper.cli_id;
			cobrado = false;
			break;
		case 1:
			sql = "select a." + helper.fact_id + ", a."
					+ helper.fact_fecha + ", b." + helper.cli_nom + ", b."
					+ helper.cli_ape1 + ", b." + helper.cli_ape2 + ", b."
					+ helper.cli_emp + ", a." + helper.fact_total + " from "
					+ helper.fact_tabla + " as a left outer join "
					+ helper.cli_tabla + " as b on a." + helper.fact_cli
					+ " = b." + helper.cli_id + " where a."
					+ helper.fact_cobrado + " ='s'";
			cobrado = true;
			break;
		case 2:
			sql = "select a." + helper.fact_id + ", a."
					+ helper.fact_fecha + ", b." + helper.cli_nom + ", b."
					+ helper.cli_ape1 + ", b." + helper.cli_ape2 + ", b."
					+ helper.cli_emp + ", a." + helper.fact_total + " from "
					+ helper.fact_tabla + " as a left outer join "
					+ helper.cli_tabla + " as b on a." + helper.fact_cli
					+ " = b." + helper.cli_id + " where a."
					+ helper.fact_cobrado + " ='n'";
			cobrado = false;
			break;
		case 3:
			// fecha_clave turns a stored 2024-3-5 into 20240305 and 2024-12-25 into 20241225, so
			// BETWEEN compares eight-digit keys with the args.
			sql = "select a." + helper.fact_id + ", a."
					+ helper.fact_fecha + ", b." + helper.cli_nom + ", b."
					+ helper.cli_ape1 + ", b." + helper.cli_ape2 + ", b."
					+ helper.cli_emp + ", a." + helper.fact_total + " from "
					+ helper.fact_tabla + " as a left outer join "
					+ helper.cli_tabla + " as b on a." + helper.fact_cli
					+ " = b." + helper.cli_id + " where " + helper.fecha_clave + " between ? and ?";
			// On 5 March 2024 this spans 20240201 to 20240305; the start moves to the previous
			// year only in January.
			args = new String[] { "" + (((mes == 1 ? añoMenos : año) * 100 + mesMenos) * 100 + 1), hoy };
			cobrado = false;
			break;
		case 4:
			sql = "select a." + helper.fact_id + ", a."
					+ helper.fact_fecha + ", b." + helper.cli_nom + ", b."
					+ helper.cli_ape1 + ", b." + helper.cli_ape2 + ", b."
					+ helper.cli_emp + ", a." + helper.fact_total + " from "
					+ helper.fact_tabla + " as a left outer join "
					+ helper.cli_tabla + " as b on a." + helper.fact_cli
					+ " = b." + helper.cli_id + " where " + helper.fecha_clave + " between ? and ?";
			// On 5 March 2024 the range starts at 20230301, the first day of the same month a year
			// earlier.
			args = new String[] { "" + ((añoMenos * 100 + mes) * 100 + 1), hoy };
			cobrado = false;
			break;
		default:
			break;
		}

		cargarLista();

	}

	/**
	 * Renumbers an invoice. Lines are moved to the new id first, then the invoice's own _id
	 * changes. Both are matched by the old id1.
	 * One transaction holds both: an id already taken fails the invoice's update and leaves the
	 * lines where they were.
	 */
	private void modificarId(long id1) {

		// Creamos un nuevo IdFactura
		try {
			helper = new Helper(this);
			db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Modificamos las IdFactura de la tabla facturas_servicios
				String sql = "SELECT " + helper.factSer_fact_id + " FROM "
						+ helper.factSer_tabla + " WHERE "
						+ helper.factSer_fact_id + " = " + id1;

				// Same counting loop as in eliminar: the first pass moves every line, after which
				// none match id1.
				c = db.rawQuery(sql, null);
				c.moveToFirst();
				while (!(c.isAfterLast())) {
					ContentValues v2 = new ContentValues();
					// An empty entry, a non-numeric one or one beyond int range makes parseInt
					// throw inside the transaction. Nothing is committed, and the outer catch
					// shows the invalid-id toast.
					v2.put(helper.factSer_fact_id,
							Integer.parseInt(newId.getText().toString()));
					db.update(helper.factSer_tabla, v2, helper.factSer_fact_id
							+ " =" + id1, null);
					c.moveToNext();
				}

				ContentValues v = new ContentValues();
				v.put(helper.fact_id, Integer.parseInt(newId.getText().toString()));
				db.update(helper.fact_tabla, v, helper.fact_id + "=" + id1, null);
				db.setTransactionSuccessful();
			} finally {
				// Runs on success and on failure. endTransaction without setTransactionSuccessful
				// rolls back both updates.
				c.close();
				db.endTransaction();
				db.close();
			}

			cargarLista();

		} catch (Exception e) {
			Toast toast = Toast.makeText(this, R.string.id_no_valido,
					Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	// Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_anadir, menu);
		anadir = menu.findItem(R.id.menuAnadir);
		anadir.setVisible(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No extras are passed, unlike mostrarFactura, which sends modo 1 and an id.
		Intent intent = new Intent(this, FacturasFormulario.class);

		switch (item.getItemId()) {

		case R.id.menuAnadir:
			startActivity(intent);
			break;
		}

		return true;

	}

	// Menu contextual

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_context_gestion, menu);

		MenuItem aceptado = menu.findItem(R.id.menuContextAceptado);
		MenuItem co = menu.findItem(R.id.menuContextCobrado);

		aceptado.setVisible(false);

		if (cobrado) {
			co.setVisible(false);
		} else {
			co.setVisible(true);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// info.id is the row's _id from the cursor, which is the invoice id.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.menuContextCobrado:
			// Database changes are followed by cargarLista so the list shows them; the actions
			// that start another screen need no reload here.
			cobrado(info.id);
			cargarLista();
			break;
		case R.id.menuContextCambiarId:
			// Stored first because the dialog's OK handler reads id1, not the row.
			id1 = info.id;
			alertDialog.show();
			break;
		case R.id.menuContextMostrar:
			mostrarFactura(info.id);
			break;
		case R.id.menuContextEliminar:
			eliminar(info.id);
			cargarLista();
			break;
		case R.id.menuContextImprimir:
			crearPDF(info.id);
			break;
		case R.id.menuContextEmail:
			enviarPDF(info.id);
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

}
