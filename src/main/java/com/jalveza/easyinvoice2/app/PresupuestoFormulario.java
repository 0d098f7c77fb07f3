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
 * Form for one budget ("presupuesto") and its service lines. With modo 0 it creates a new budget,
 * and with modo 1 it edits the one whose _id came in the intent. Edits are written to the database
 * as they happen; there is no single save step.
 */
public class PresupuestoFormulario extends Activity implements AdapterView.OnItemSelectedListener{

	Helper helper;
	SQLiteDatabase db;
	SimpleCursorAdapter adapter;
	Cursor c;
	EditText fecha,cantidad,descripcion,precio,total,observaciones,totalSer;
	Spinner spinnerGestForm;
	ListView listaServicios;
	TextView lb;
	TabHost tabs;
	MenuItem guardar,modificar,añadir;
	AlertDialog alertDialog;
	
	boolean flag = false;
	boolean flag2 = false;
	int pos;
	int modo;
	long clienteSpinner = -1;
	long ultimoReg;
	long id;
	long id1;
	int preserId;
	final Context context = this;
	
	static final int DATE_DIALOG_ID = 0;
	ImageButton btnFecha;
	private int mYear;
	private int mMonth;
	private int mDay;
	
	//Adaptador para el Spinner
    String[] FROM = { "nombre", "apellido1", "apellido2",
            		 "empresa" };
    int[] TO = { R.id.lbCliNom, R.id.lbCliApe1, R.id.lbCliApe2, R.id.lbCliEmp };
    
    
    //Adaptador para el ListView
    String[] FROMSer = { "cantidad","descripcion","total"};
    int[] TOSer =  {R.id.lbCantidad,R.id.lbDescripcion,R.id.lbTotal};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestion_formularios);
		
		//Local
		fecha = (EditText)findViewById(R.id.gestFormFecha);
		btnFecha = (ImageButton)findViewById(R.id.btnFecha);
		lb = (TextView)findViewById(R.id.lbFormulario);
		spinnerGestForm = (Spinner)findViewById(R.id.spinnerGesFor);
		listaServicios = (ListView)findViewById(R.id.listViewGesFor);
		total = (EditText)findViewById(R.id.gestFormTotal);
		observaciones = (EditText)findViewById(R.id.gestFormObservaciones);
		
		//Menus
		añadir = (MenuItem)findViewById(R.id.menuAddServicios);
		guardar = (MenuItem)findViewById(R.id.menuGuardar);
		modificar = (MenuItem)findViewById(R.id.menuModificar);
		
		//Pestañas
		tabs = (TabHost)findViewById(R.id.tabHost);
        tabs.setup();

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
		
        //Rellenar Spinner
		modo = 0;
		lb.setText(R.string.presupuestos);
		fechaDialog();
		cargarClientes();
		
		//Certificamos que ID esta vacio, ya que se rellenara al dar a guardar
		ultimoReg = -1;
				
		// Observations stay locked until a budget row exists. The first insert does not store
		// them; only later updates do.
		observaciones.setEnabled(false);
		
		spinnerGestForm.setOnItemSelectedListener(this);
		registerForContextMenu(listaServicios);
		View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_servicios,null);
		
		//Creamos una nueva instancia del AlertDialog al usar su constructor en la clase AlertDialog.Builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		//Agregamos el objeto view a la clase alerDialog.Builder para que posteriormente se inicialize con todos los datos
		//y propiedades de nuestro cuadro de dialogo
		alertDialogBuilder.setView(promptsView);
		
		//Enlace de los campos de entrada de datos con los objetos creados aqui
		cantidad = (EditText)promptsView.findViewById(R.id.dialogCantidad);
		descripcion = (EditText)promptsView.findViewById(R.id.dialogDescripcion);
		precio = (EditText)promptsView.findViewById(R.id.dialogPrecio);
		totalSer = (EditText)promptsView.findViewById(R.id.dialogTotal);
		
		cantidad.addTextChangedListener(textWatcher);
		precio.addTextChangedListener(textWatcher);
		descripcion.addTextChangedListener(textWatcher);
		
		// These watchers are attached only after fechaDialog() has filled in today's date. Filling
		// the date first does not fire guardarPresupuesto, so opening the form never inserts an
		// empty budget row.
		fecha.addTextChangedListener(textWatcherOb);
		total.addTextChangedListener(textWatcherOb);
		observaciones.addTextChangedListener(textWatcherOb);
		
		//Asignamos los listener a los botones y notificaciones de nuestro cuadro de dialogo
		//Listener setCancelable para evitar que el usuario salga del cuadro de dialogo directamente
		alertDialogBuilder.setCancelable(false)
		  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog,int id) {
				// When flag2 is true, the dialog was opened from the context menu to edit an
				// existing service row (id1). When it is false, OK adds a new line.
				if(flag2){//Modificamos servicios
				 actualizarServicio();
				 cargarServicios();
				 flag2 = false;
				}else{//Guardamos servicios
				 // The budget is saved first so that, in modo 0, ultimoReg holds a real _id.
				 // guardarServicios needs that _id as presupuesto_id and adds nothing while it is
				 // -1.
				 guardarPresupuesto();
				 guardarServicios();
				}
			  }
			})
		
		  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog,int id) {
				// Clearing flag2 on cancel makes the next OK insert a line instead of updating the
				// last row that was shown.
				flag2 = false;
			    dialog.cancel();
		  }
		});
		
		//Creamos el AlertDialog
		alertDialog = alertDialogBuilder.create();
		
		 // Obtengo el bundle (la información enviada) para extraer información del mismo 
                Intent intent = getIntent();
        		Bundle extra = intent.getExtras();
        		try{
        		helper = new Helper(this);
        		db = helper.getReadableDatabase();
        		        		
        		//Obtenemos el valor del modo desde la información enviada
            	modo = extra.getInt("modo");
            	//Comprobamos si por el intent se ha pasado el _id
            	if (extra.containsKey("_id")) {
            	 switch(modo){
            	 case 1://si estamos en modo modificación
            	 // Only modo 1 with an _id loads existing data. Any other combination leaves a
            	 // blank new budget.
            	 id = extra.getLong("_id");
            	 cargarPresupuesto(id);
            	  break;
            	 }
            	}
                
                }catch(Exception e){
        		 e.getMessage();
        		}
		
	}
	
	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}
	
	private void fechaDialog() {
		final Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();
	}
	
	public void fechaD(View view){
		//Muestra un dialog personalizado
		showDialog(DATE_DIALOG_ID);
		
	}
	
	//Actualizamos la vista
	public void updateDisplay() {
        // The date has no zero padding, so month index 2 and day 9 give "year-3-9".
        this.fecha.setText(new StringBuilder()
        // Mes empieza por 0 por eso sumamos 1
            .append(mYear).append("-").append(mMonth + 1).append("-").append(mDay));
    }
	
	//onCreateDialog se ejecuta cuando pulsamos en el objeto - fechaD() - de nuestra clase dialog, dandonos la opción por defecto si existe
	    @Override
		protected Dialog onCreateDialog(int id) {
	        switch (id) {
	       // Seleccionamos el ID del cuadro de DatePickerDialog
	       // ya que podemos personalizar varios en el uso de la aplicacion
	        case DATE_DIALOG_ID:
	            return new DatePickerDialog(this,
	            // Nuestro metodo con la accion en De cambiamiento de la fecha
	                        mDateSetListener,
	                        mYear, mMonth, mDay);
	        }
			return null;
		}
	    
	//Creamos el cuadro de dialogo - OnDateSetListener
	// - Se creará en una clase llamada DatePickerDialog.OnDateSetListener
	 private DatePickerDialog.OnDateSetListener mDateSetListener =
             new DatePickerDialog.OnDateSetListener() {
	
		@Override
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			// Recojo los datos como "int" y los almaceno en mis variables globales mYear, mMonth, mDay
			mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            //actualizamos la vista
             updateDisplay();
			}
	 };
	 
	 
     private void cargarClientes(){
      
    	 	helper = new Helper(this);
    		db = helper.getReadableDatabase();
      
      	   	c = db.query("clientes", null, null, null, null, null, "nombre");
      	   	
      	   	//Advertimos al administrador del cursor - c - 
      	   	startManagingCursor(c);
      	   	
      	   	adapter = new SimpleCursorAdapter(this,R.layout.clientes_row,c,FROM,TO);
      	   	spinnerGestForm.setAdapter(adapter);
      	  	
      		      
        }
       
	private void guardarPresupuesto(){
	switch (modo){
		case 0://Modo guardar
			
			// ultimoReg is -1 until the first insert succeeds. After that, every call updates that
			// same row instead of adding another budget. SQLiteDatabase.insert returns -1 on
			// failure, so a failed insert is simply tried again on the next edit.
			if(ultimoReg == -1){//si el último registro de presupuesto guardado, esta vacio es porque no se ha guardado ninguno	
			
			helper= new Helper(this);
			db = helper.getWritableDatabase();
			
			ContentValues val=new ContentValues();
			
			val.put("fecha",fecha.getText().toString());
			val.put("cliente_id",clienteSpinner);
			val.put("aceptado","n");
			val.put("total",total.getText().toString());
			ultimoReg=db.insert("presupuesto", null, val);
			observaciones.setEnabled(true);
					
			}else{//Si ya se guardo uno y este esta vacio no vale con volver a introducirse los datos por segunda vez, hay que utilizar el update
			
			helper= new Helper(this);
			db = helper.getWritableDatabase();
			
			ContentValues val=new ContentValues();
			
			val.put("fecha",fecha.getText().toString());
			val.put("cliente_id",clienteSpinner);
			val.put("aceptado","n");
			val.put("total",total.getText().toString());
			val.put("observaciones",observaciones.getText().toString());
			// Keyed on the row created by the insert above.
			db.update("presupuesto",val,"_id="+ultimoReg,null);
			}
			
			  break;
		case 1://Modo modificar
			
			helper = new Helper(this);
			db = helper.getWritableDatabase();
			
			ContentValues val1 = new ContentValues();
			
			val1.put("fecha", fecha.getText().toString());
			val1.put("cliente_id", clienteSpinner);
			val1.put("aceptado","n");
			val1.put("total",total.getText().toString());
			val1.put("observaciones", observaciones.getText().toString());
			// In modo 1 the target is always the _id received in the intent.
			db.update("presupuesto", val1, "_id="+id, null);
			
			break;
		}
	
		db.close();
	}

	private void guardarServicios(){
		
		switch(modo){
		case 0://Modo guardar
			
		// Without a saved budget there is no presupuesto_id to link to, so the line is dropped.
		if(ultimoReg != -1){//controlamos que no se guarden servicios, si no se ha introducido primero un presupuesto
			
		helper = new Helper(this);
		db = helper.getWritableDatabase();
		
		ContentValues val2 = new ContentValues();
		
		// Double.parseDouble throws NumberFormatException on empty or non-numeric text. The dialog
		// watcher only enables OK when these fields are non-empty.
		val2.put("cantidad", Double.parseDouble(cantidad.getText().toString()));
		val2.put("descripcion", descripcion.getText().toString());
		val2.put("precio", Double.parseDouble(precio.getText().toString()));
		val2.put("total", Double.parseDouble(totalSer.getText().toString()));
		val2.put("presupuesto_id", ultimoReg);
		db.insert("presupuestos_servicios", null, val2);
		db.close();
		
		cantidad.setText(null);
		descripcion.setText(null);
		precio.setText(null);
		total.setText(null);
			
	    cargarServicios();
		}
				break;
		case 1://Modo modificar
			
			helper = new Helper(this);
			db = helper.getWritableDatabase();
			
			ContentValues val2 = new ContentValues();
			
			val2.put("cantidad", Double.parseDouble(cantidad.getText().toString()));
			val2.put("descripcion", descripcion.getText().toString());
			val2.put("precio", Double.parseDouble(precio.getText().toString()));
			val2.put("total", Double.parseDouble(totalSer.getText().toString()));
			val2.put("presupuesto_id", id);
			db.insert("presupuestos_servicios", null, val2);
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

	private void cargarServicios(){
		switch(modo){
		case 0:
			
		//CONSULTA Y RELLENA LISTVIEW CON LOS SERVICIOS DEL PRESUPUESTO
		 helper = new Helper(this);
		 db = helper.getReadableDatabase();
		 
		 c = db.rawQuery("select * from presupuestos_servicios" +
					" where presupuesto_id = " + ultimoReg,
					null);
		
		 startManagingCursor(c);
			
		 adapter = new SimpleCursorAdapter(this,
					R.layout.servicio_row, c, FROMSer, TOSer);
			
		 listaServicios.setAdapter(adapter);
			
			cargarTotales();
			
			break;
		case 1://modo modificar
			
		 helper = new Helper(this);
		 db = helper.getReadableDatabase();
		 
		 //Recibe en cada actualizacion el _id del presupuesto
		 c = db.rawQuery("select * from presupuestos_servicios" +
					" where presupuesto_id = " + id,
					null);
		
		 startManagingCursor(c);
			
		 adapter = new SimpleCursorAdapter(this,
					R.layout.servicio_row, c, FROMSer, TOSer);
			
		 listaServicios.setAdapter(adapter);
			
			cargarTotales();
			
			break;
		}
	}

	/**
	 * Recomputes the budget total as the sum of the "total" column of its lines. Lines of 37.50
	 * and 12.00 give "49.5", and no lines give "0.0". Writing into total fires textWatcherOb,
	 * which stores the new sum in the budget row.
	 */
	private void cargarTotales(){
		switch(modo){
		case 0://modo guardar
			
		//Voy a recorrer todos los IMPORTES y los voy sumando	
		helper = new Helper(this);
		db = helper.getReadableDatabase();
					
		double res = 0;
			
		c = db.rawQuery("select total from presupuestos_servicios" +
				" where "+ " presupuesto_id" +" = " + ultimoReg, null);
					
				c.moveToFirst();
				while (c.isAfterLast() == false) {					
					// Obtiene el contenido necesario del cursor c
					res += c.getDouble(0);
					// desplazarse al siguiente - else false
					c.moveToNext();
				}
				c.close();
				db.close();
				total.setText(Double.toString(res));
				break;
		case 1: //modo modificar
					
		helper = new Helper(this);
		db = helper.getReadableDatabase();
					
		res = 0;
			
		c = db.rawQuery("select total from presupuestos_servicios" +
				" where "+ " presupuesto_id" +" = " + id, null);
					
				c.moveToFirst();
				while (c.isAfterLast() == false) {					
					// Obtiene el contenido necesario del cursor c
					res += c.getDouble(0);
					// desplazarse al siguiente - else false
					c.moveToNext();
				}
				c.close();
				db.close();
		
				total.setText(Double.toString(res));
				
		}
	}
	
	public void eliminarServicio(long id){
		
		helper = new Helper(this);
		db = helper.getWritableDatabase();
	
		db.delete("presupuestos_servicios", "_id="+id, null);
		db.close();
		
		//Con esto conseguimos actualizar los totales despues de haber eliminado algun servicio
		cargarTotales();
		
	}
	
	public void mostrarServicio(long id){
		
		helper = new Helper(this);
		db = helper.getWritableDatabase();

		//Consulta con el ID
		c = db.query("presupuestos_servicios", null, "_id="+id, null, null, null, null);
		
		if (c.moveToFirst()){
		
			//Mostramos los resultados (ANTERIORES A LA ACTUALIZACIÓN)
			
			cantidad.setText(c.getString(c.getColumnIndex("cantidad")));
			descripcion.setText(c.getString(c.getColumnIndex("descripcion")));
			precio.setText(c.getString(c.getColumnIndex("precio")));
			totalSer.setText(c.getString(c.getColumnIndex("total")));
			// Kept so that actualizarServicio writes back the same presupuesto_id and the line
			// stays attached to its budget.
			preserId = c.getInt(c.getColumnIndex("presupuesto_id"));
			
		}
		c.close();
		db.close();
	}
		
	
	public void actualizarServicio(){
		
		helper = new Helper(this);
		db = helper.getWritableDatabase();
		
		ContentValues val2 = new ContentValues();
		
		val2.put("cantidad", Double.parseDouble(cantidad.getText().toString()));
		val2.put("descripcion", descripcion.getText().toString());
		val2.put("precio", Double.parseDouble(precio.getText().toString()));
		val2.put("total", Double.parseDouble(totalSer.getText().toString()));
		val2.put("presupuesto_id", preserId);
		// id1 is the _id of the line chosen in the context menu (set before mostrarServicio).
		db.update("presupuestos_servicios", val2, "_id="+id1, null);
		db.close();
		
		cantidad.setText(null);
		descripcion.setText(null);
		precio.setText(null);
		totalSer.setText(null);
		
		
		
	}
	
	private void cargarPresupuesto(long id){
				
		helper = new Helper(this);
		db = helper.getReadableDatabase();
		
		//Fijate que el query nos devuelve un cursor
		c = db.query("presupuesto", null, "_id="+id, null, null, null, null);
		
		if (c.moveToFirst()){
			//Mostramos los resultados
			fecha.setText(c.getString(c.getColumnIndex("fecha")));
		
			// The spinner's item ids are the clients' _id values from the cursor, so the matching
			// position is found by comparing ids.
			long clienteId = Long.parseLong(c.getString(c.getColumnIndex("cliente_id")));
			clienteSpinner = clienteId;
	
			
			for(int i=0;i<spinnerGestForm.getCount();i++){
				long clientId = spinnerGestForm.getItemIdAtPosition(i);
				if(clientId == clienteId){
					spinnerGestForm.setSelection(i);
				}
			}
			
			total.setText(c.getString(c.getColumnIndex("total")));
			observaciones.setText(c.getString(c.getColumnIndex("observaciones")));
			
		}
		
		c.close();
		//Cargamos el listView con servicios
		c = db.rawQuery("select * from presupuestos_servicios" +
				  " where presupuesto_id = " + id, null);
		
		startManagingCursor(c);
		
		adapter = new SimpleCursorAdapter(this, 
				R.layout.servicio_row, c, FROMSer, TOSer);
		listaServicios.setAdapter(adapter);
		
		// flag is set only after all fields have been filled. The setText calls above therefore do
		// not trigger guardarPresupuesto or recompute dialog totals in modo 1.
		flag = true;
		observaciones.setEnabled(true);
		
	}
	
	/**
	 * Watches the service dialog. It enables OK only when precio, cantidad and descripcion are all
	 * non-empty, and fills totalSer with precio × cantidad.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
	 
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
	 
		}
	 
		@Override
		public void afterTextChanged(Editable s) {
			// A lone "." is no number yet, so the line stays incomplete until it becomes one.
			if(".".equals(precio.getText().toString()) || ".".equals(cantidad.getText().toString())){
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				totalSer.setText(null);
				return;
			}
		  
			switch(modo){
			case 0://Modo guardar
				//Calcular totalSer
				if(precio.getText().toString().length()>0&&cantidad.getText().toString().length()>0&&descripcion.getText().toString().length()>0){
				double tot = Double.parseDouble(precio.getText().toString()) * Double.parseDouble(cantidad.getText().toString());
				
				//Definimos un DecimalFormat con punto en vez de coma
				DecimalFormat df = new DecimalFormat("0.00");
				DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
				dfs.setDecimalSeparator('.');
				df.setDecimalFormatSymbols(dfs);
				totalSer.setText(df.format(tot));
                
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}else{
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				totalSer.setText(null);
				}
				break;
				
			case 1://modo modificar:
				// In modo 1 nothing is computed until the budget has finished loading.
				if(flag){
					//Calcular totalSer
					if(precio.getText().toString().length()>0&&cantidad.getText().toString().length()>0&&descripcion.getText().toString().length()>0){
					double tot = Double.parseDouble(precio.getText().toString()) * Double.parseDouble(cantidad.getText().toString());
					
					//Definimos un DecimalFormat con punto en vez de coma
					DecimalFormat df = new DecimalFormat("0.00");
					DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
					dfs.setDecimalSeparator('.');
					df.setDecimalFormatSymbols(dfs);
					totalSer.setText(df.format(tot));
	                
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}else{
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					totalSer.setText(null);
					}
				}	
				break;
			}
		}
	};
	
	/**
	 * Any edit of date, total or observations rewrites the budget row. In modo 0 the first such
	 * edit creates the row.
	 */
	private final TextWatcher textWatcherOb = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
	 
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
	 
		}
	 
		@Override
		public void afterTextChanged(Editable s) {
			
			switch(modo){
			case 0://modo guardar
				
				guardarPresupuesto();
			
				break;
			case 1://modo modificar
				
				if(flag){
					guardarPresupuesto();
				}
				
				break;
			}
		}
	};


	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	// This is the _id of the chosen client row, stored as cliente_id on the next save. A change is
	// written at once, once the row exists (modo 0) or loading is complete (modo 1); the report of
	// the client already loaded or chosen saves nothing.
	long anterior = clienteSpinner;
	clienteSpinner = parent.getSelectedItemId();
	
	switch (modo){
	case 0:
		if(ultimoReg != -1 && clienteSpinner != anterior){
			guardarPresupuesto();
			}
		
		break;
	case 1:
		if(flag && clienteSpinner != anterior){
			guardarPresupuesto();
			}
		break;
	}
	
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_guardar_modificar, menu);
		
		guardar = menu.findItem(R.id.menuGuardar);
		modificar = menu.findItem(R.id.menuModificar);
		añadir = menu.findItem(R.id.menuAddServicios);
		
		// Saving happens automatically, so only the add-services item is left visible.
		guardar.setVisible(false);
		modificar.setVisible(false);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menuAddServicios:
			 //Mostramos el cuadro de dialogo
			 
			 alertDialog.show();
			 //Siempre que creamos una interfaz de Usuario podemos accesar en cualquier momento con getButton().
			//Tenemos que para accesar a alguno de los botones con aniadir el parametro AlertDialog.BUTTON_POSITIVE desactivamos el boton positivo para evitar para evitar que este no se pueda usar directamente.
			 alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			 
			 break;
		}
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_context_gestion, menu);
		
		MenuItem cobrado = menu.findItem(R.id.menuContextCobrado);
		MenuItem aceptado = menu.findItem(R.id.menuContextAceptado);
		MenuItem email = menu.findItem(R.id.menuContextEmail);
		MenuItem imprimir = menu.findItem(R.id.menuContextImprimir);
		MenuItem eliminar = menu.findItem(R.id.menuContextEliminar);
		MenuItem cambiarId = menu.findItem(R.id.menuContextCambiarId);
			
		// Only "show" (edit) and "delete" remain for a service line.
		cambiarId.setVisible(false);
		cobrado.setVisible(false);
		aceptado.setVisible(false);
		email.setVisible(false);
		imprimir.setVisible(false);
		eliminar.setVisible(true);
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
			case R.id.menuContextMostrar:
			
				 // The dialog is shown before mostrarServicio. Filling its fields fires the
				 // watcher, which needs the dialog's buttons to exist.
				 alertDialog.show();
				 // Remembered so that OK updates this row. flag2 routes OK to actualizarServicio.
				 id1 = info.id;
				 mostrarServicio(info.id);
				 flag2=true;
			
			break;
			case R.id.menuContextEliminar:
				 eliminarServicio(info.id);
				 cargarServicios();
				break;
		
		}
		return true;
	}
	
	
}
