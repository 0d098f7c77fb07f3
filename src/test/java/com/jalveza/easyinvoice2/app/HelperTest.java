/*
 * Checks the database helper. A new install creates every table at user_version 4, and databases
 * built as versions 1 to 3 are upgraded to 4 when App first opens them through Helper. The old
 * schemas differ only in their empresa columns. The upgrade must keep existing rows, add the
 * missing columns and seed the ajustes row that the settings screen reads.
 */
package com.jalveza.easyinvoice2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	@Test
	public void unaInstalacionNuevaCreaTodoElEsquema() {
		// Internal SQLite tables are left out and the names sorted, so the schema compares as one
		// string.
		assertEquals("ajustes,clientes,copia_seg,empresa,facturas,facturas_servicios,moneda,presupuesto,"
				+ "presupuestos_servicios", App.valor("select group_concat(name) from (select name from "
				+ "sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence') "
				+ "order by name)"));
		assertEquals("4", App.valor("pragma user_version"));
	}

	@Test
	public void lasVersiones1a3SeActualizanALa4() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Version n's empresa table; each later version adds moneda, then logo.
		String[] empresa = { "create table empresa (_id integer primary key, nombre text, cif text)",
				"create table empresa (_id integer primary key, nombre text, cif text, moneda integer)",
				"create table empresa (_id integer primary key, nombre text, cif text, moneda integer, logo text)" };
		for (int version = 1; version <= 3; version++) {
			// The same file name is reused, so each version starts from a deleted database.
			ctx.deleteDatabase(Helper.nDb);
			SQLiteDatabase vieja = ctx.openOrCreateDatabase(Helper.nDb, 0, null);
			vieja.execSQL(empresa[version - 1]);
			vieja.execSQL("create table moneda (_id integer primary key, mon integer)");
			vieja.execSQL("create table copia_seg (_id integer primary key, fecha text)");
			vieja.execSQL("insert into empresa (nombre, cif) values ('Taller Sol', 'B1')");
			vieja.setVersion(version);
			vieja.close();

			// This first query opens the database through Helper, which runs the upgrade.
			assertEquals("4", App.valor("pragma user_version"));
			// The old row survives with null logo and moneda, so the columns were added without
			// values.
			assertEquals("Taller Sol", App.valor("select nombre from empresa where logo is null and moneda is null"));
			// The upgrade seeds format 1, which the settings screen then shows as r1.
			assertEquals("1", App.valor("select formato from ajustes where _id = 1"));
			Ajustes ajustes = App.abrir(R.id.btnAjustes);
			assertTrue(((android.widget.RadioButton) ajustes.findViewById(R.id.r1)).isChecked());
		}
	}
}
