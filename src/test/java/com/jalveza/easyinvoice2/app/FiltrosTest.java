package com.jalveza.easyinvoice2.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The last-month and last-year filters of both lists, on dates stored as the app writes them. */
@RunWith(RobolectricTestRunner.class)
public class FiltrosTest {

	@Test
	public void ultimoMesYUltimoAnoAlrededorDelCambioDeMes() {
		// ids: 1 today, 2 tomorrow, 3 to 15 the 1st of this month and of each of the 12 before it,
		// 16 the day before the 1st of last month, 17 the day before the 1st a year ago
		Calendar hoy = Calendar.getInstance();
		String[] fechas = new String[17];
		fechas[0] = fecha(hoy, 0, 0);
		fechas[1] = fecha(hoy, 0, 1);
		hoy.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i <= 12; i++) {
			fechas[i + 2] = fecha(hoy, -i, 0);
		}
		fechas[15] = fecha(hoy, -1, -1);
		fechas[16] = fecha(hoy, -12, -1);
		Object[][] listas = { { R.id.btnFacturas, "facturas", 3 }, { R.id.btnPresupuestos, "presupuesto", 2 } };
		for (Object[] lista : listas) {
			for (int i = 0; i < fechas.length; i++) {
				App.db().execSQL("insert into " + lista[1] + " (_id, fecha) values (" + (i + 1) + ", '" + fechas[i] + "')");
			}
			Activity pantalla = App.abrir((Integer) lista[0]);
			assertEquals("1,3,4", ids(pantalla, (Integer) lista[2]));
			assertEquals("1,3,4,5,6,7,8,9,10,11,12,13,14,15,16", ids(pantalla, (Integer) lista[2] + 1));
		}
	}

	/** The date months and days away from the given one, written as the app writes it. */
	private static String fecha(Calendar desde, int meses, int dias) {
		Calendar c = (Calendar) desde.clone();
		c.add(Calendar.MONTH, meses);
		c.add(Calendar.DAY_OF_MONTH, dias);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	private static String ids(Activity pantalla, int filtro) {
		((Spinner) pantalla.findViewById(R.id.spinnerGestion)).setSelection(filtro);
		App.idle();
		ListView filas = pantalla.findViewById(R.id.listGestion);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < filas.getCount(); i++) {
			ids.append(i > 0 ? "," : "").append(filas.getItemIdAtPosition(i));
		}
		return ids.toString();
	}
}
