/*
 * Opens the app's SQLite database, zapp.db at schema version 4, and holds the table and column
 * names that queries elsewhere build their SQL from. onCreate makes the tables on a first install,
 * and onUpgrade adds columns and a table when an older file is opened. copiaSeguridad and
 * restaurarBd copy the whole database file to and from one fixed path on external storage. Several
 * tables share column names such as _id, nombre and total, so joins over them must qualify columns
 * with table aliases.
 */
package com.jalveza.easyinvoice2.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Helper extends SQLiteOpenHelper {

	SQLiteDatabase db;
	Cursor c;

	/**
	 * Needed for getDatabasePath and for the toasts in the backup methods.
	 */
	private Context myContext;

	/**
	 * The backup methods also use this name to find the live file, so changing it moves both the
	 * database and the file they copy.
	 */
	static final String nDb = "zapp.db";

	static final String emp_tabla = "empresa";
	static final String emp_id = "_id";
	static final String emp_nom = "nombre";
	static final String emp_cif = "cif";
	static final String emp_dir = "direccion";
	static final String emp_cp = "cp";
	static final String emp_ciu = "ciudad";
	static final String emp_pro = "provincia";
	static final String emp_pai = "pais";
	static final String emp_tel = "telefono";
	static final String emp_mov = "movil";
	static final String emp_fax = "fax";
	static final String emp_email = "email";
	static final String emp_logo = "logo";

	/**
	 * Belongs to facturas and is used in its create statement, though it sits among the client
	 * names.
	 */
	static final String fact_iva = "iva";
	static final String cli_tabla = "clientes";
	static final String cli_id = "_id";
	static final String cli_nom = "nombre";
	static final String cli_ape1 = "apellido1";
	static final String cli_ape2 = "apellido2";
	static final String cli_dir = "direccion";
	static final String cli_cp = "cp";
	static final String cli_ciu = "ciudad";
	static final String cli_pro = "provincia";
	static final String cli_pai = "pais";
	static final String cli_tel = "telefono";
	static final String cli_mov = "movil";
	static final String cli_fax = "fax";
	static final String cli_email = "email";
	static final String cli_emp = "empresa";
	static final String cli_emp_cif = "cif";

	static final String pre_tabla = "presupuesto";
	static final String pre_id = "_id";
	static final String pre_num = "num";
	static final String pre_fecha = "fecha";
	static final String pre_cli = "cliente_id";
	static final String pre_ok = "aceptado";
	static final String pre_total = "total";
	static final String pre_observaciones = "observaciones";

	static final String preSer_tabla = "presupuestos_servicios";
	static final String preSer_id = "_id";
	static final String preSer_cantidad = "cantidad";
	static final String preSer_descripcion = "descripcion";
	static final String preSer_precio = "precio";
	static final String preSer_total = "total";
	static final String preSer_pre_id = "presupuesto_id";

	static final String fact_tabla = "facturas";
	static final String fact_id = "_id";
	static final String fact_fecha = "fecha";
	static final String fact_cli = "cliente_id";
	/**
	 * A text flag: 's' for paid and 'n' for unpaid, the values Facturas filters on.
	 */
	static final String fact_cobrado = "cobrado";
	static final String fact_retencion = "retencion";
	static final String fact_retenResto = "retencionResto";
	static final String fact_subtotal = "subtotal";
	static final String fact_ivaResto = "ivaResto";
	static final String fact_total = "total";
	static final String fact_observaciones = "observaciones";
	static final String fact_titulo = "titulo";
	/**
	 * a.fecha, stored as year-month-day without zero padding, as a yyyymmdd key that compares
	 * in date order.
	 */
	static final String fecha_clave = "printf('%d%02d%02d', a.fecha, substr(a.fecha, instr(a.fecha, '-') + 1), "
			+ "replace(substr(a.fecha, -2), '-', ''))";

	static final String factSer_tabla = "facturas_servicios";
	static final String factSer_id = "_id";
	/**
	 * Points at facturas._id. Renumbering or deleting an invoice must change these rows as well,
	 * which Facturas does with its own statements.
	 */
	static final String factSer_fact_id = "factura_id";
	static final String factSer_cantidad = "cantidad";
	static final String factSer_descripcion = "descripcion";
	static final String factSer_precio = "precio";
	static final String factSer_total = "total";

	/**
	 * Raising this makes the next open call onUpgrade with the file's old version; a new install
	 * goes straight to onCreate.
	 */
	static final int version = 4;

	/**
	 * Only records the context. The file is opened or created by the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public Helper(Context ctx) {
		super(ctx, nDb, null, version);
		this.myContext = ctx;
	}

	/**
	 * Runs once, when zapp.db doesn't exist yet, inside the helper's own transaction, so a failing
	 * statement leaves no partial schema. Tables are created with clients before presupuesto and
	 * facturas, and each parent before its lines table, matching their FOREIGN KEY references.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// copiaSeguridad
		String copiaSeguridad = "create table " + "copia_seg( " + "_id" + " "
				+ "integer primary key, " + "fecha" + " " + "text" + ");";

		db.execSQL(copiaSeguridad);

		// Moneda
		String moneda = "create table " + "moneda" + " (" + "_id" + " "
				+ "integer primary key, " + "mon" + " " + "integer" + ");";

		db.execSQL(moneda);

		// Ajustes
		String ajustes = "create table " + "ajustes" + "(" + "_id" + " "
				+ "integer primary key, " + "formato" + " " + "integer"
				+ "); ";

		db.execSQL(ajustes);

		// Empresa
		String empresa = "create table " + emp_tabla + "( " + emp_id + " "
				+ "integer primary key, " + emp_nom + " " + "text, "
				+ emp_cif + " " + "text, " + emp_dir + " " + "text, " + emp_cp
				+ " " + "text, " + emp_ciu + " " + "text, " + emp_pro + " "
				+ "text, " + emp_pai + " " + "text, " + emp_tel + " "
				+ "text, " + emp_mov + " " + "text, " + emp_fax + " "
				+ "text, " + emp_email + " " + "text, " + emp_logo + " "
				+ "text" + ");";

		db.execSQL(empresa);

		// Clientes
		String clientes = "create table " + cli_tabla + "( "
				+ cli_id + " " + "integer primary key autoincrement, "
				+ cli_nom + " " + "text, " + cli_ape1 + " " + "text, "
				+ cli_ape2 + " " + "text, " + cli_dir + " " + "text, " + cli_cp
				+ " " + "text, " + cli_ciu + " " + "text, " + cli_pro + " "
				+ "text, " + cli_pai + " " + "text, " + cli_tel + " "
				+ "text, " + cli_mov + " " + "text, " + cli_fax + " "
				+ "text, " + cli_email + " " + "text, " + cli_emp + " "
				+ "text, " + cli_emp_cif + " text" + ");";

		db.execSQL(clientes);

		// Presupuestos
		String presupuesto = "create table " + pre_tabla + "( "
				+ pre_id + " " + "integer primary key autoincrement, "
				+ pre_fecha + " " + "text, " + pre_cli + " " + "integer, "
				+ pre_ok + " " + "text, " + pre_total + " " + "text, "
				+ pre_observaciones + " " + "text, " + "FOREIGN KEY("
				+ pre_cli + ")" + " REFERENCES " + cli_tabla + "(" + cli_id
				+ ")" + ");";

		db.execSQL(presupuesto);

		// Servicios Presupuestos
		String presupuestosServicios = "create table " + preSer_tabla
				+ " (" + preSer_id + " " + "integer primary key autoincrement, "
				+ preSer_cantidad + " " + "real, " + preSer_descripcion + " "
				+ "text, " + preSer_precio + " " + "real, " + preSer_total
				+ " " + "real, " + preSer_pre_id + " " + "integer, "
				+ "FOREIGN KEY(" + preSer_pre_id + ")" + " REFERENCES "
				+ pre_tabla + "(" + pre_id + ")" + ");";

		db.execSQL(presupuestosServicios);

		// Facturas
		String facturas = "create table " + fact_tabla + "( " + fact_id
				+ " " + "integer primary key autoincrement, " + fact_fecha
				+ " " + "text, " + fact_cli + " " + "integer, " + fact_cobrado
				+ " " + "text, " + fact_retencion + " " + "text, "
				+ fact_retenResto + " " + "text, " + fact_subtotal + " "
				+ "text, " + fact_iva + " " + "text, " + fact_ivaResto + " "
				+ "text, " + fact_total + " " + "text, " + fact_titulo + " "
				+ "text, " + fact_observaciones + " " + "text, " + "FOREIGN KEY("
				+ fact_cli + ")" + " REFERENCES " + cli_tabla + " ("
				+ cli_id + ")" + ");";

		db.execSQL(facturas);

		// Servicios Facturas
		String facturasServicios = "create table " + factSer_tabla + "( "
				+ factSer_id + " " + "integer primary key autoincrement, "
				+ factSer_cantidad + " " + "real, " + factSer_descripcion + " "
				+ "text, " + factSer_precio + " " + "real, " + factSer_total
				+ " " + "real, " + factSer_fact_id + " " + "integer, "
				+ "FOREIGN KEY(" + factSer_fact_id + ")" + " REFERENCES "
				+ fact_tabla + "(" + fact_id + ")" + ");";

		db.execSQL(facturasServicios);

	}

	// Update bd
	private String SQLUpdateV2 = "ALTER TABLE "
			+ emp_tabla + " ADD COLUMN " + "moneda" + " " + "integer" + ";";

	/**
	 * Each step runs for every version older than its target.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldDb, int newDb) {
		// A file at version 2 opened with version 4 skips this step and runs the next two.
		if (oldDb < 2 && newDb >= 2) {
			// Añadir moneda ( empresa )
			db.execSQL(SQLUpdateV2);
		}

		if (oldDb < 3 && newDb >= 3) {
			// Añadir logo ( empresa )
			String SQLUpdateV3 = "ALTER TABLE " + emp_tabla + " ADD COLUMN "
					+ emp_logo + " text;";
			db.execSQL(SQLUpdateV3);
		}

		if (oldDb < 4 && newDb >= 4) {
			// Añadir tabla ajustes
			String SQLUpdateV4 = "create table " + "ajustes" + "("
					+ "_id" + " " + "integer primary key, " + "formato" + " "
					+ "integer" + ");";

			db.execSQL(SQLUpdateV4);

			ContentValues v = new ContentValues();

			v.put("_id", 1);
			v.put("formato", 1);

			// Upgraded files get settings row _id 1 seeded in the same pass.
			db.insert("ajustes", null, v);
		}
	}

	// Copia Seguridad--------------------
	public void copiaSeguridad() throws FileNotFoundException, IOException {
		// Copies the live file byte for byte, from wherever the context keeps it. An earlier
		// backup is overwritten.
		File db = myContext.getDatabasePath(nDb);
		// Throws FileNotFoundException before anything is written if the database file is missing.
		InputStream myInput = new FileInputStream(db);
		// Carpeta destino
		new File(Environment.getExternalStorageDirectory(), "EasyInvoice").mkdirs();
		String outFileName = Environment.getExternalStorageDirectory()
				+ "/EasyInvoice/database_easy.db";
		// Open the backup file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of file, which ends the loop; with a non-empty buffer it doesn't
		// return 0.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// The success toast shows only if every step above returned without throwing.
		myOutput.flush();
		myOutput.close();
		myInput.close();
		Toast.makeText(myContext, "Database Copy successfully", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Overwrites the live zapp.db with the backup's bytes. The input is opened first, so a missing
	 * backup throws FileNotFoundException before the live file is truncated.
	 */
	public void restaurarBd() throws FileNotFoundException, IOException {

		// Carpeta origen
		String inFileName = Environment.getExternalStorageDirectory()
				+ "/EasyInvoice/database_easy.db";

		File dbFile = new File(inFileName);
		InputStream myInput = new FileInputStream(dbFile);

		// The same file the helper opens by the name nDb, so later opens read the restored
		// contents.
		String outFileName = myContext.getDatabasePath(nDb).getPath();

		// Open the db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		Toast.makeText(myContext, "Database Restore successfully", Toast.LENGTH_SHORT).show();
	}

}
