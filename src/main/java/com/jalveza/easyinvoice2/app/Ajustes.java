/*
 * Settings screen backed by SQLite through Helper. It shows the last backup date from copia_seg,
 * runs a backup or restore through Helper, stores the chosen currency's spinner position in moneda
 * row _id 1, and stores the date format choice (1 or 2) in ajustes row _id 1. onCreate reads the
 * backup date first, then fills the spinner (selecting the saved currency or inserting a default
 * row), then checks the matching radio button. Most methods create a new Helper and reassign the
 * shared db and c fields, and onDestroy closes whichever connection db last held.
 */
package com.jalveza.easyinvoice2.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Calendar;

public class Ajustes extends Activity implements AdapterView.OnItemSelectedListener {
	/** --------------------------ATRIBUTOS GENERALES------------------------------------
	*******************************************************************************************/
Helper helper=new Helper(this);
	SQLiteDatabase db;
	Cursor c;
	Spinner moneda;
	ArrayAdapter<String> aa_Spinner;
	int posicion;
	String fcha=null;
	TextView ultimaCopia;
	RadioButton r1,r2;
	ImageButton ayuda;
	/**
	 * Becomes true once copia_seg has a row with a non-null fecha, so crearCopiaSeguridad updates
	 * that row instead of inserting another.
	 */
	boolean flag=false;
	
	/** ---------------------------------METODOS----------------------------------------------
	 *******************************************************************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ajustes);

		r1 = (RadioButton) findViewById(R.id.r1);
		r2 = (RadioButton) findViewById(R.id.r2);
		
		ultimaCopia=(TextView)findViewById(R.id.lbAjusSeg);
        ayuda=(ImageButton)findViewById(R.id.btnAyuda);
        moneda = (Spinner) findViewById(R.id.spinnerMoneda);
		comprobarfecha();
		
		// The listener is attached before cargarSpinner sets the adapter and selection, so
		// selection changes made while loading can reach onItemSelected, which writes the position
		// back to moneda.
		moneda.setOnItemSelectedListener(this);
		cargarSpinner();
		checkFecha();
		
		// CÓDIGO GOOGLE ADS
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	
	@Override
	public void onDestroy() {
		
		//cerrar base de datos
		db.close();

		super.onDestroy();
	}
	
	
	// método para comprobar la fecha de la última copia de seguridad
	private void comprobarfecha() {
		
		helper=new Helper(this);
		db=helper.getReadableDatabase();
		
		// recoger datos(SELECT) y mostrarlos en el TextView
		c=db.query("copia_seg", null, null, null, null, null, null);
		// Only the first row is read; on an empty table the label is left as laid out and flag
		// stays false.
		if(c.moveToFirst()){
			fcha= c.getString(c.getColumnIndex("fecha"));
			ultimaCopia.setText(getResources().getString(R.string.ultima_copia_de_seguridad)+fcha);
			if(fcha!=null){
				
				// si ya hay una fecha guardada se pone flag a true
				// para actualizarla con el update() en vez de insertarla
				flag=true;
			}
			}

		}

	public void ayuda(View v){
	    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setMessage(R.string.ayuda);
	    alertDialogBuilder.show();
		}
	
	// método para guardar copia de seguridad (llama a la funcion copiaSeguridad() de la clase helper)
	// y muestra la fecha de la copia en el texView
	public void crearCopiaSeguridad(View v){
		Calendar calendar = Calendar.getInstance();
		
		int dia =calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, hence the +1; there is no zero padding, so day 5 of month
		// index 2 becomes "5-3-" followed by the year.
		int mes= calendar.get(Calendar.MONTH)+1;
		int año=calendar.get(Calendar.YEAR);
		String fecha=dia+"-"+mes+"-"+año;
		
		
		Helper helper=new Helper(this);
	 
		// An IOException from the backup is only printed; the date below is stored either way.
		try {
			helper.copiaSeguridad();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		// la conexión anterior puede estar ya cerrada
		db=helper.getWritableDatabase();
		// With no dated row known a new row is inserted; otherwise the update targets _id 1, which
		// relies on the stored row having that id.
		if(!flag){
		ContentValues val=new ContentValues();
		val.put("fecha", fecha);
		db.insert("copia_seg", null, val);
		}
		else
		{
		ContentValues val=new ContentValues();
		val.put("fecha", fecha);
		db.update("copia_seg", val, "_id = 1 ", null);
		}
		// Re-reading refreshes the label and sets flag, so the next backup updates instead of
		// inserting.
		comprobarfecha();
	}

	public void restaurar(View v){
	    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setMessage(R.string.si_pulsas_ok_aceptas_restaurar_una_copia_de_seguridad_anterior)
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                        try {
	                			// Uses the helper field, which holds the Helper most recently
	                			// created by another method of this class.
	                			helper.restaurarBd();
	                		} catch (IOException e) {
	                			
	                			e.printStackTrace();
	                		}
	                }
	            }
	            )
	            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                }
	            });
	    alertDialogBuilder.show();
	}
	// metodo para cargar el Spinner con los datos
	private void cargarSpinner() {
				
		// The index in this array is what gets saved as mon, so inserting or reordering symbols
		// changes which currency a stored value means.
		String []datos=new String[]{"€","$","£","L","Kz","ƒ","Br","Nu.","Bs.","KM","P","R$",
				"лв","Fr","K","₡","kn","kr","Nfk","D","₵","Q","G","L","Ft","Rp","Sh",
				"Ls","L","Lt","P","Ar","MK","RM","UM","₨","MT","C$","kr","B/.","K","₲",
				"S/.","₱","zł","T",	"Db","Le","Sh","R","Rs","\u0405\u041c","Sh","฿","T$",	"Vt","Bs","Bs F","ZK"};
		
		aa_Spinner=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,datos);
		moneda.setAdapter(aa_Spinner);
		selecionSpinner();
	
		
	}


	private void selecionSpinner() {

		helper=new Helper(this);
		db=helper.getReadableDatabase();
		c=db.query("moneda", null, "_id = 1", null, null, null, null);
	
		if(c.moveToFirst())
		{
			//recoger id de la moneda guardada
			long monedaId=Long.parseLong(c.getString(c.getColumnIndex("mon")));
			
			// recorrer Spinner en busca del id obtenido
			for(int i=0;i<moneda.getCount();i++){
				long ite=moneda.getItemIdAtPosition(i);
				
				
				if(ite==monedaId)
					moneda.setSelection(i);
			}
		}
		else
		{
			helper=new Helper(this);
			db=helper.getWritableDatabase();
			
			ContentValues val=new ContentValues();
			// First run: stores position 0, the first symbol, as the default currency.
			val.put("mon", 0);
			db.insert("moneda", null, val);
		}
				
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		posicion = parent.getSelectedItemPosition();
		
		//Se almacenan los datos en la BD
		
				
		
				helper=new Helper(this);
				db=helper.getWritableDatabase();
				
				ContentValues val=new ContentValues();
				val.put("mon", position);
				// Only row _id 1 is updated; if no such row exists the update changes nothing.
				db.update("moneda", val, "_id = 1", null);
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	//--------------métodos para controlar los Radiobuttons-----------------------
	//Metodo que maneja los eventos de los RadioButtons	
	public void onRadioButtonClicked(View view) {
    	ContentValues v=new ContentValues();
	    // Any clicked view other than r1 saves format 2.
	    if(view==r1){
	        v.put("formato", 1);	        	       
	    }else{
	    	v.put("formato", 2);
	    }

	    helper=new Helper(this);
	    db=helper.getWritableDatabase();
        db.update("ajustes", v, "_id=1",null);
        db.close();
	}

	
	//Metodo que marca el radio button según el formato guardado
	private void checkFecha(){
	    helper=new Helper(this);
	    db=helper.getReadableDatabase();
	    int f=0;
	    c=db.rawQuery("select formato from ajustes where _id = 1",null);
	    if(c.moveToFirst()){
	    	f=c.getInt(0);
	    }
	    else
	    {
	    	// A separate writable connection inserts the default row while the readable db remains
	    	// open for the close below.
	    	Helper helperNuevo=new Helper(this);
	    	SQLiteDatabase dbNuevo=helperNuevo.getWritableDatabase();
	    	
	    	ContentValues v=new ContentValues();
	    	// The id is set explicitly so onRadioButtonClicked's update on _id=1 finds this row.
	    	v.put("_id",1);
			v.put("formato", 1);			
			dbNuevo.insert("ajustes",null,v);
	        
	        dbNuevo.close();
	        f=1;
	    }
	    // Only 1 checks r1; any other value checks r2.
	    if(f==1){
	        r1.setChecked(true);
	    }else{
	        r2.setChecked(true);
	    }
	    db.close();
    }


	}
