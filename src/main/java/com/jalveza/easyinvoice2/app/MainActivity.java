package com.jalveza.easyinvoice2.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Pantalla de inicio: un botón para cada sección de la aplicación.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	// android:onClick de los botones de activity_main
	public void abrir(View v) {
		Class<?> pantalla;
		switch (v.getId()) {
		case R.id.btnClientes:
			pantalla = Clientes.class;
			break;
		case R.id.btnPresupuestos:
			pantalla = Presupuestos.class;
			break;
		case R.id.btnFacturas:
			pantalla = Facturas.class;
			break;
		case R.id.btnEmpresa:
			pantalla = Empresa.class;
			break;
		default:
			pantalla = Ajustes.class;
			break;
		}
		startActivity(new Intent(this, pantalla));
	}
}
