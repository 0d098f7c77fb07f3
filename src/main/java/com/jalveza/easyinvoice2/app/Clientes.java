package com.jalveza.easyinvoice2.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Lists all clients sorted by name; the context menu shows or deletes one client.
 */
public class Clientes extends Activity {
	
	
	Helper helper;
	SQLiteDatabase db;
	Cursor c;
	ListView listaClientes;
	SimpleCursorAdapter adapter;
	MenuItem anadir;
	int modo;
	//  array referido a las columna sacacadas de la BD
	String [] FROM={helper.cli_nom, helper.cli_ape1, helper.cli_ape2,helper.cli_emp};
	
	// array referido a los text_View del layout de la lista.
	int [] TO={R.id.lbCliNom,R.id.lbCliApe1,R.id.lbCliApe2,R.id.lbCliEmp};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientes);
		
		anadir=(MenuItem)findViewById(R.id.menuAnadir);
		listaClientes = (ListView)findViewById(R.id.listViewClientes);
		cargarClientes();
		
		registerForContextMenu(listaClientes);
		// CÓDIGO GOOGLE ADS
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
}
/**
 * Es llamado al destruir la actividad
 */
	@Override
	public void onDestroy() {
		
		//cerrar base de datos
		db.close();

		super.onDestroy();
	}	
	/**
	 * Método que muestra en la lista de la actividad todos los clientes.
	 */
	private void cargarClientes() {
		//abrir conexion con base de datos
		helper=new Helper(this);
		db=helper.getReadableDatabase();
		
		// recoger datos(SELECT) y mostrarlos en la lista
		c=db.query(helper.cli_tabla, null, null, null, null, null, helper.cli_nom, null);
		// The activity closes and requeries this cursor along with its own lifecycle.
		startManagingCursor(c);
		// FROM[i] is shown in TO[i], so both arrays must keep the same order and length.
		adapter=new SimpleCursorAdapter(this,R.layout.clientes_row, c, FROM,TO);
		listaClientes.setAdapter(adapter);
		
		
	}
	/**Método para mostrar los datos de un cliente
	 * 
	 * @param id del cliente
	 */
	public void mostrarCliente(long id){
		Intent i=new Intent(this,ClientesFormulario.class);
		// The client id is passed under the cli_id ("_id") key, while adding a client passes "modo"
		// instead.
		i.putExtra(helper.cli_id, id);

		startActivityForResult(i,1);
	}
	
	
	// método para eliminar cliente/s
	public void eliminarCliente(long id){
		helper=new Helper(this);
		db=helper.getWritableDatabase();
		
		// id comes from the list row, so the filter matches exactly one client.
		db.delete(helper.cli_tabla, helper.cli_id+"="+id,null);

	}
	

    // recuperar menú añadir
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
    	MenuInflater inflater = getMenuInflater(); 
    	inflater.inflate(R.menu.menu_anadir, menu);
    	
    	anadir=menu.findItem(R.id.menuAnadir);
    	anadir.setVisible(true);
    	return true; 
    }
    
    // al seleccionar un ítem del menú se entra al formulario de clientes
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent a=new Intent(this,ClientesFormulario.class);
    	switch (item.getItemId()) {
    	case R.id.menuAnadir:
    		
    		// modo 1 with no id opens an empty form for a new client.
    		a.putExtra("modo", 1);
    		
    		startActivity(a);
    		break;
    				    	
    	}
        
        // Reports every item as handled, including ones not in the switch.
        return true;
    } 
    
    // ----------------------MENU CONTEXTUAL----------------------------
    
    @Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		super.onCreateContextMenu(menu,v,menuInfo); 
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.menu_context_gestion, menu);
		
		MenuItem cobrado=menu.findItem(R.id.menuContextCobrado);
		MenuItem aceptado=menu.findItem(R.id.menuContextAceptado);
		MenuItem mostrar=menu.findItem(R.id.menuContextMostrar);
		MenuItem eliminar=menu.findItem(R.id.menuContextEliminar);
		MenuItem imprimir=menu.findItem(R.id.menuContextImprimir);
		MenuItem email=menu.findItem(R.id.menuContextEmail);			
		MenuItem idc=menu.findItem(R.id.menuContextCambiarId);
		
		// The menu is shared with other screens; only show and delete apply to clients.
		idc.setVisible(false);
		cobrado.setVisible(false);
		aceptado.setVisible(false);
		mostrar.setVisible(true);
		eliminar.setVisible(true);
		imprimir.setVisible(false);
		email.setVisible(false);
	} 

	
	
	// al seleccionar un ítem del menú contextual de un cliente se : 
	//  mostrar datos del cliente o llama al método para eliminarlo de la BD
	@Override 
    public boolean onContextItemSelected(MenuItem item) {
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
		 boolean resultado=true; 
		 switch(item.getItemId()) { 
		 case R.id.menuContextEliminar:
			 // info.id is the id the cursor adapter gives for the long-pressed row.
			 eliminarCliente(info.id);
			 // The list is reloaded with a new query so the deleted client disappears.
			 cargarClientes();
	 		 

			 break;			 
		 
		 case R.id.menuContextMostrar: 
			 Intent i=new Intent(this,ClientesFormulario.class); 
			 i.putExtra(helper.cli_id,info.id); 
			
			 startActivityForResult(i, 1); 
			 break; 			 
			 
		 default:
			 // Other items are passed on to the framework.
			 resultado=super.onContextItemSelected(item);
			} 
		 	return resultado;
		
		
	}
 

	
}
