/*
 * Lists budgets joined with their clients' names in a row layout, filtered by a spinner, and acts
 * on a long-pressed row through a context menu. The actions are to open, accept, delete, print,
 * email or renumber a budget. Accepting copies the budget and its lines into a new invoice.
 * onItemSelected stores the filter query in sql and args, and cargarLista runs whatever is stored
 * there, so every reload after a change repeats the current filter. Each database method opens its
 * own helper and connection in the shared db field, and onDestroy closes the last one opened.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

public class Presupuestos extends Activity implements AdapterView.OnItemSelectedListener{
	
	final Context context = this;
	
	SimpleCursorAdapter adapter;
	ArrayAdapter<String> aa_Spinner;
	ListView listViewGestion;
	SQLiteDatabase db;
	/**
	 * Shared cursor reused by cargarLista, eliminar and modificarId. Each of them replaces it with
	 * a new query.
	 */
	Cursor c;
	Helper helper;
	TextView lb;
	/**
	 * Query and bind values for the current filter. args stays null for the filters without
	 * placeholders.
	 */
	String sql;
	String[] args;
	Spinner spinnerGestion;
	MenuItem anadir;
	long id;
	int modo;
	/**
	 * Row id picked in the context menu, held here until the change-id dialog's OK handler reads
	 * it.
	 */
	long id1;

    AlertDialog alertDialog;
    EditText newId;
    boolean flag;
    /**
     * Row id of the invoice last inserted by presupuestoAceptado, written as factura_id on the
     * copied lines.
     */
    long numF;
    int posicion;
    
	/**
	 * SimpleCursorAdapter matches FROMPRE and TOPRE by index, so the "empresa" column fills
	 * R.id.rowEmpresa. Each name in FROMPRE must be a column of the select list, and "_id" is the
	 * column CursorAdapter requires.
	 */
	int[] TOPRE  = new int[] {R.id.rowId, R.id.rowFecha, R.id.rowNombre, R.id.rowApellido1, R.id.rowApellido2, R.id.rowEmpresa, R.id.rowTotal};
	String[] FROMPRE = new String[] {"_id", "fecha",
    	"nombre", "apellido1", "apellido2",
    	"empresa",
    	"total"
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestion);
		
		lb=(TextView)findViewById(R.id.lbGestion);
		listViewGestion = (ListView) findViewById(R.id.listGestion);
		spinnerGestion = (Spinner) findViewById(R.id.spinnerGestion);
		anadir = (MenuItem) findViewById(R.id.menuAnadir);
		lb.setText(R.string.presupuestos);
		// The listener is attached before the spinner gets its adapter, so the spinner's first
		// selection callback builds the query for position 0 and loads the list.
		spinnerGestion.setOnItemSelectedListener(this); 
		
		cargarSpinner();
		
		// Long-pressing a row opens the menu built in onCreateContextMenu, and
		// onContextItemSelected handles the chosen item.
		registerForContextMenu(listViewGestion);
		
		// The change-id dialog is built once and shown again for each use, so newId keeps the same
		// EditText that modificarId reads.
		LayoutInflater li = LayoutInflater.from(this);
        View cambioId = li.inflate(R.layout.dialog_id, null);
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        		
        alertDialogBuilder.setView(cambioId);
 
        newId = (EditText) cambioId.findViewById(R.id.dialogNewId);
 
        // Not cancelable, so only OK or Cancel closes it. OK renumbers the budget held in id1 and
        // reloads the list, even when modificarId has shown its error toast.
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

        	public void onClick(DialogInterface dialog, int id) {
        		modificarId(id1);
				cargarLista();
        	}
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog,int id){
        		dialog.cancel();
        	}
        });
        
        alertDialog = alertDialogBuilder.create();
        
		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		
	}

	@Override
	public void onDestroy (){
	    // Closes the connection from whichever method last assigned db.
	    db.close();
	    super.onDestroy();
	}
	
	private void cargarSpinner(){
		// The string order must follow the switch cases in onItemSelected: all budgets, accepted,
		// last month and last year.
		String[] spinnerDatos = new String[]{getResources().getString(R.string.mostrar_todos_los_presupuestos), getResources().getString(R.string.presupuestos_aceptados),getResources().getString(R.string.presupuestos_ultimo_mes),
		getResources().getString(R.string.presupuestos_ultimo_ano)};
		aa_Spinner = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerDatos);
		spinnerGestion.setAdapter(aa_Spinner);
	}
	
	/**
	 * Opens a readable connection and runs the stored sql with args. The cursor is handed to the
	 * activity's lifecycle by startManagingCursor and to the adapter. The connection stays open
	 * while the list uses it.
	 */
	private void cargarLista(){
		helper=new Helper(this);
        db=helper.getReadableDatabase();	                
        c=db.rawQuery(sql, args);
        startManagingCursor(c);
        adapter = new SimpleCursorAdapter(this, R.layout.activity_gestion_row,
         c, FROMPRE, TOPRE);
        listViewGestion.setAdapter(adapter);
        
	}
	
	/**
	 * Deletes the budget row, then its lines in presupuestos_servicios. With no lines the cursor
	 * starts after the last row and the loop does nothing. Otherwise the first pass deletes every
	 * line with that budget id.
	 */
	private void eliminar(long id){ 
		helper=new Helper(this);
		db=helper.getWritableDatabase();
		db.delete("presupuesto", "_id"+"="+id, null);
		db.close();
		helper=new Helper(this);
		db=helper.getWritableDatabase();
		c = db.rawQuery("SELECT presupuesto_id FROM presupuestos_servicios WHERE presupuesto_id = "+ id, null);
		c.moveToFirst();
		while (c.isAfterLast() == false)
		{			
			db.delete("presupuestos_servicios", "presupuesto_id"+" =" + id, null);
			c.moveToNext();
		}
		c.close();
		db.close();
	}
	
	private void mostrarPresupuesto(long id){
		// modo 1 with the row id opens an existing budget. The add menu item starts the same form
		// with no extras.
		Intent i = new Intent(this, PresupuestoFormulario.class);
		i.putExtra("modo", 1);
        i.putExtra("_id",id);
        startActivity(i);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
        Calendar calendar = Calendar.getInstance();
        int año=calendar.get(Calendar.YEAR);
        int mes=calendar.get(Calendar.MONTH)+1;
        int dia=calendar.get(Calendar.DATE);
        int añoMenos=calendar.get(Calendar.YEAR)-1;
        int mesMenos=mes-1;
        if (mesMenos==0)
        	mesMenos=12;
        posicion=parent.getSelectedItemPosition();        
        // Calendar.MONTH counts from 0, so mes is the usual month number and mesMenos is the month
        // before it, in the previous year in January. Dates are written without zero padding, so
        // cases 2 and 3 compare them as yyyymmdd keys: with month 3 and day 15, case 2 spans
        // <año>0201 to <año>0315.
        String hoy=""+((año*100+mes)*100+dia);
        args=null;
        // position follows the spinner strings. Case 0 has no where clause and case 1 keeps rows
        // whose aceptado is 's', the value presupuestoAceptado writes.
        switch (position){
        case 0: sql="select a._id, a.fecha, b.nombre, b.apellido1, b.apellido2, b.empresa, a.total" +
        		" from presupuesto as a left outer join clientes as b on a.cliente_id = b._id";
        		flag=false;
        		break;
        case 1: sql="select a._id, a.fecha, b.nombre, b.apellido1, b.apellido2, b.empresa, a.total"+
                " from presupuesto as a left outer join clientes as b on a.cliente_id = b._id where a.aceptado ='s'";
        		flag=true;
        		break;
        case 2: sql="select a._id, a.fecha, b.nombre, b.apellido1, b.apellido2, b.empresa, a.total" +
                " from presupuesto as a left outer join clientes as b on a.cliente_id = b._id where "+Helper.fecha_clave+" between ? and ?";
        		args=new String[]{""+(((mes==1?añoMenos:año)*100+mesMenos)*100+1), hoy};
        		flag=false;
        		break;        
        // This covers the first day of the current month one year back through today. With month 3
        // and day 15, the range is <año-1>0301 to <año>0315.
        case 3: sql="select a._id, a.fecha, b.nombre, b.apellido1, b.apellido2, b.empresa, a.total" +
                " from presupuesto as a left outer join clientes as b on a.cliente_id = b._id where "+Helper.fecha_clave+" between ? and ?";
        		args=new String[]{""+((añoMenos*100+mes)*100+1), hoy};
        		flag=false;
        		break;
        }
        // Reloads with the new query so the list follows the spinner.
        cargarLista();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_anadir, menu);
        // Replaces the value that onCreate's findViewById call left in anadir with the real menu
        // item.
        anadir = menu.findItem(R.id.menuAnadir);
        anadir.setVisible(true);
        return true;
    }
	
    @Override
    public boolean onOptionsItemSelected (MenuItem item){    	
    	// Started with no extras, unlike mostrarPresupuesto, which passes modo 1 and an id.
    	Intent a = new Intent (this, PresupuestoFormulario.class);
    	switch ( item.getItemId() ) {
    	            case R.id.menuAnadir: 
    	            		startActivity(a);
    	            		break;
    	    }
    	    return true;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Reuses the shared management context menu and hides its cobrado item on this screen.
        inflater.inflate(R.menu.menu_context_gestion, menu);     
        MenuItem menuCob = menu.findItem(R.id.menuContextCobrado);
    	menuCob.setVisible(false);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is the adapter's row id, which is the _id column of the clicked budget.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.menuContextMostrar:
                mostrarPresupuesto(info.id);
                break;
        	case R.id.menuContextAceptado:
        		presupuestoAceptado(info.id);
        		break;    
          	case R.id.menuContextEliminar:
                eliminar(info.id);	                
                // The list is reloaded after a delete so the removed row disappears.
                cargarLista();
                break;
            case R.id.menuContextImprimir:	                
                crearPDF(info.id);
                break;
            case R.id.menuContextEmail:
                enviarPDF(info.id);	                
                break;
            case R.id.menuContextCambiarId:
                // Stored in a field because the dialog's OK handler, built in onCreate, cannot
                // take the id as an argument.
                id1 = info.id;	                
                alertDialog.show();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
    
    // Marks the budget as accepted and creates an invoice with its lines
    private void presupuestoAceptado(long id){
    	// Prefix for the invoice's observaciones: the resource text, the budget id and ". ". The
    	// budget's own observaciones text is appended after it.
    	String obs = getResources().getString(R.string.factura_emitida_en_relacion_al_presupuesto_n) +  id + ". ";
		helper=new Helper(this);
		db=helper.getWritableDatabase();
		ContentValues val = new ContentValues();
		val.put("aceptado","s");
		db.update("presupuesto", val, "_id" +"="+id, null);
		db.close();
		
		
		helper=new Helper(this);
		db=helper.getWritableDatabase();
		// Reads back the budget just marked accepted. One invoice is inserted per returned row,
		// and numF keeps the id of the last one.
		Cursor c1=db.rawQuery("select fecha, cliente_id, total, observaciones from presupuesto where _id = " + id, null);
	    if (c1.moveToFirst()){
	    	c1.moveToFirst();
	    	while (c1.isAfterLast() == false){
				ContentValues val2 = new ContentValues();
				val2.put("fecha", c1.getString(0));
				val2.put("cliente_id", c1.getString(1));
				// Subtotal and total both take the budget's total. The tax and retention fields
				// start at 0 and cobrado at 'n'.
				val2.put("subtotal", c1.getString(2));
				val2.put("total", c1.getString(2));
				val2.put("observaciones", obs + c1.getString(3));
				val2.put("retencion", 0);
				val2.put("iva", 0);
				val2.put("ivaResto", 0);
				val2.put("retencionResto", 0);
				val2.put("cobrado","n");
				// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
				numF = db.insert("facturas", null, val2);
		    	c1.moveToNext();
	    	}
	    }
	    c1.close();
	    db.close();
		helper=new Helper(this);
		db=helper.getWritableDatabase();
		// Copies each line of the budget into facturas_servicios and links it to the invoice
		// through numF.
		Cursor c2=db.rawQuery("select cantidad, descripcion, precio, total, presupuesto_id from " +
				"presupuestos_servicios where  presupuesto_id = " + id, null);
		if (c2.moveToFirst()){
			c2.moveToFirst();
			while (c2.isAfterLast() == false){
				ContentValues val3 = new ContentValues();
				val3.put("cantidad", c2.getString(0));
				val3.put("descripcion", c2.getString(1));
				val3.put("precio", c2.getString(2));
				val3.put("total", c2.getString(3));
				val3.put("factura_id", numF);
				db.insert("facturas_servicios", null, val3);
		    	c2.moveToNext();
			}
		}
		c2.close();
		db.close();
	    // Shown once the copy steps have run, whether or not any rows were found.
	    Toast toast1 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.factura_creada_con_exito), Toast.LENGTH_SHORT);
	    toast1.show();
    }
    
    private void crearPDF(long id){
		Intent i = new Intent(this, PDFPresupuesto.class);
		// modo 2 asks PDFPresupuesto to print the budget, and request code 2 is used for the
		// result.
		i.putExtra("modo", 2);
        i.putExtra("_id",id);
        startActivityForResult(i, 2);
    }
    
    private void enviarPDF(long id){
		Intent i = new Intent(this, PDFPresupuesto.class);
		// modo 3 asks PDFPresupuesto to email the budget, and request code 3 is used for the
		// result.
		i.putExtra("modo", 3);
        i.putExtra("_id",id);
        startActivityForResult(i, 3);
    }
    
    /**
     * Moves a budget and its lines to the id typed in the dialog. Text that is not an int makes
     * Integer.parseInt throw. The inner finally then ends the transaction without committing it,
     * and the outer catch shows the invalid-id toast.
     */
    private void modificarId(long id1){
		try {
	    	helper=new Helper(this);
	    	db=helper.getWritableDatabase(); 
	    	// Lines and budget change in one transaction: an id already taken fails the budget's
	    	// update and leaves the lines where they were.
	    	db.beginTransaction();
	    	try {
	    		c = db.rawQuery("SELECT presupuesto_id FROM presupuestos_servicios WHERE presupuesto_id = "+ id1, null);
	    		c.moveToFirst();
	    		while (c.isAfterLast() == false){		
	    			ContentValues v2 = new ContentValues();
	    			// The first pass updates every line of the old id, so later passes find no
	    			// rows left to change.
	    			v2.put("presupuesto_id", Integer.parseInt(newId.getText().toString()));			
	    			db.update("presupuestos_servicios", v2, "presupuesto_id" +" ="+id1, null);
	    			c.moveToNext();
	    		}
	    		ContentValues v = new ContentValues();
	    		v.put("_id", Integer.parseInt(newId.getText().toString()));			
	    		db.update("presupuesto", v, "_id" +"="+id1, null);
	    		db.setTransactionSuccessful();
	    	} finally {
	    		c.close();
	    		db.endTransaction();
	    		db.close();
	    	}
	    	// Reached only when the transaction committed without an exception.
	    	cargarLista();	
		}catch (Exception e) {
			Toast.makeText(this, R.string.id_no_valido, Toast.LENGTH_SHORT).show();	    	
	    }
	}
    
}
