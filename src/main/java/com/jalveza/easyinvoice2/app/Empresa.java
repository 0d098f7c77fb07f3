/*
 * Edits the company's own details, read and updated as the "empresa" row whose _id is 1, along
 * with a logo file path picked from the device gallery. onCreate binds the fields and calls
 * cargarEmpresa, which fills them and sets modo to 1 if that row exists. A shared TextWatcher
 * shows Guardar (modo 0) or Modificar (modo 1) only while nombre and cif are both filled. Those
 * menu items insert or update the row and then start MainActivity. seleccionarLogo starts the
 * picker, and onActivityResult writes the chosen file's path into ruta, which is saved as the
 * "logo" column.
 */
package com.jalveza.easyinvoice2.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Empresa extends Activity {

	/**
	 * db is first opened by cargarEmpresa, which onCreate always calls, so onDestroy has a handle
	 * to close; guardar and modificar close it and open a new writable one.
	 */
	Helper helper;
	Cursor c;
	SQLiteDatabase db;
	EditText nombre, cif, dir, cp, ciu, pro, pais, tel, mov, fax, email, ruta;
	Button logo;
	MenuItem guardar, modificar;
	/**
	 * 0 until a row with _id 1 is found or guardar inserts one; then 1, which switches the watcher
	 * from Guardar to Modificar.
	 */
	int modo;
	/**
	 * Request code for the image picker, checked in onActivityResult to recognise its reply.
	 */
	private static int RESULT_LOAD_IMAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empresa);

		nombre = (EditText) findViewById(R.id.empNombre);
		cif = (EditText) findViewById(R.id.empCif);
		dir = (EditText) findViewById(R.id.empDir);
		cp = (EditText) findViewById(R.id.empCp);
		ciu = (EditText) findViewById(R.id.empCiudad);
		pro = (EditText) findViewById(R.id.empProvincia);
		pais = (EditText) findViewById(R.id.empPais);
		tel = (EditText) findViewById(R.id.empTel);
		mov = (EditText) findViewById(R.id.empMov);
		fax = (EditText) findViewById(R.id.empFax);
		email = (EditText) findViewById(R.id.empEmail);
		ruta = (EditText) findViewById(R.id.empRuta);
		logo = (Button) findViewById(R.id.empLogo);

		// Fields are filled before the listeners are attached, so loaded data does not run the
		// watcher; the menu items stay hidden until the first edit.
		cargarEmpresa();
		

		nombre.addTextChangedListener(textWatcher);
		cif.addTextChangedListener(textWatcher);
		dir.addTextChangedListener(textWatcher);
		cp.addTextChangedListener(textWatcher);
		ciu.addTextChangedListener(textWatcher);
		pro.addTextChangedListener(textWatcher);
		pais.addTextChangedListener(textWatcher);
		tel.addTextChangedListener(textWatcher);
		mov.addTextChangedListener(textWatcher);
		fax.addTextChangedListener(textWatcher);
		email.addTextChangedListener(textWatcher);
		ruta.addTextChangedListener(textWatcher);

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
			switch (modo) {

			// Both nombre and cif are required: with nombre filled but cif empty, no item shows.
			case 0:
				if (nombre.getText().length() > 0
						&& cif.getText().length() > 0) {
					modificar.setVisible(false);
					guardar.setVisible(true);

				} else {
					modificar.setVisible(false);
					guardar.setVisible(false);
				}
				break;

			case 1:
				// As for a new company, nombre and cif must stay filled for Modificar.
				if (nombre.getText().length() > 0
						&& cif.getText().length() > 0) {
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
	 * Inserts the fields as a new "empresa" row, switches modo to 1 and goes to MainActivity; the
	 * toast uses the application context, so it is not bound to this screen.
	 */
	private void guardar() {
		db.close();
		helper = new Helper(Empresa.this);
		db = helper.getWritableDatabase();

		ContentValues val = new ContentValues();

		val.put("nombre", nombre.getText().toString());
		val.put("cif", cif.getText().toString());
		val.put("direccion", dir.getText().toString());
		val.put("cp", cp.getText().toString());
		val.put("ciudad", ciu.getText().toString());
		val.put("provincia", pro.getText().toString());
		val.put("pais", pais.getText().toString());
		val.put("telefono", tel.getText().toString());
		val.put("movil", mov.getText().toString());
		val.put("fax", fax.getText().toString());
		val.put("email", email.getText().toString());
		val.put("logo", ruta.getText().toString());

		db.insert("empresa", null, val);
		modo = 1;

		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);

		Context context = getApplicationContext();
		CharSequence text = "Empresa Guardada!";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();

	}// guardar

	/**
	 * Writes the same columns as guardar, but always over the row with _id 1, the same row
	 * cargarEmpresa reads.
	 */
	private void modificar() {
		db.close();
		helper = new Helper(Empresa.this);
		db = helper.getWritableDatabase();

		ContentValues val = new ContentValues();

		val.put("nombre", nombre.getText().toString());
		val.put("cif", cif.getText().toString());
		val.put("direccion", dir.getText().toString());
		val.put("cp", cp.getText().toString());
		val.put("ciudad", ciu.getText().toString());
		val.put("provincia", pro.getText().toString());
		val.put("pais", pais.getText().toString());
		val.put("telefono", tel.getText().toString());
		val.put("movil", mov.getText().toString());
		val.put("fax", fax.getText().toString());
		val.put("email", email.getText().toString());
		val.put("logo", ruta.getText().toString());

		db.update("empresa", val, "_id" + "=" + 1, null);

		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);

		Context context = getApplicationContext();
		CharSequence text = "Empresa Modificada!";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();

	}// modificar

	/**
	 * guardar stays null until this runs, which is why the watcher returns early before then; all
	 * three items start hidden.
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

		case R.id.menuGuardar:

			guardar();
			break;

		case R.id.menuModificar:
			modificar();
			break;

		}
		return true;

	}// onOptionsItemSelected

	/**
	 * Reads only the row with _id 1. When none exists, moveToFirst is false, the fields stay empty
	 * and modo stays 0, so the first save inserts a row.
	 */
	private void cargarEmpresa() {

		helper = new Helper(Empresa.this);
		db = helper.getReadableDatabase();
		c = db.query(true, "empresa", null, "_id" + "=" + 1, null,
				null, null, null, null);

		if (c.moveToFirst()) {

			nombre.setText(c.getString(c.getColumnIndex("nombre")));
			cif.setText(c.getString(c.getColumnIndex("cif")));
			dir.setText(c.getString(c.getColumnIndex("direccion")));
			cp.setText(c.getString(c.getColumnIndex("cp")));
			ciu.setText(c.getString(c.getColumnIndex("ciudad")));
			pro.setText(c.getString(c.getColumnIndex("provincia")));
			pais.setText(c.getString(c.getColumnIndex("pais")));
			tel.setText(c.getString(c.getColumnIndex("telefono")));
			mov.setText(c.getString(c.getColumnIndex("movil")));
			fax.setText(c.getString(c.getColumnIndex("fax")));
			email.setText(c.getString(c.getColumnIndex("email")));
			ruta.setText(c.getString(c.getColumnIndex("logo")));
			modo = 1;
		}
		c.close();
	}// cargarEmpresa
	
	/**
	 * Opens the gallery picker; the View argument is not read, and the chosen image comes back
	 * through onActivityResult.
	 */
	public void seleccionarLogo(View v){
		Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
		
	}//seleccionarLogo
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    // Ignores replies to other requests, cancelled picks and replies without data.
	    if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
	        Uri selectedImage = data.getData();
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	 
	        // Asks the content resolver for the MediaStore DATA column of the picked image and
	        // takes the first row's string as the file path.
	        Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
	        cursor.moveToFirst();
	 
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturePath = cursor.getString(columnIndex);
	        cursor.close();
	         	        
	        // ruta has the watcher attached, so setting the path also refreshes the menu items;
	        // guardar or modificar later store it in the "logo" column.
	        ruta.setText(picturePath);
	      
	     }
	    	
	}//onActivityResult

}// Empresa
