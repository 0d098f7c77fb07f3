/*
 * Reads one quote's company, client, currency, date and line items from the app's SQLite database
 * and renders them with iText into a PDF named after the quote id under EasyInvoice/Budget on
 * external storage. The PDF is then either opened in a viewer (mode 2) or attached to an email
 * chooser (mode 3). The loader methods fill the string fields that crearPdfPresupuesto and
 * sendPdfByEmail read, and each method reassigns the shared helper, db and c. Call order matters:
 * the loaders must run before the PDF is built, and cargarDatosPresupuesto before
 * cargarDatosCliente, because it sets cliente. Banner and interstitial ads are loaded when the
 * screen is created.
 */
package com.jalveza.easyinvoice2.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PDFPresupuesto extends Activity{
	
	/**
	 * Database handles shared by every method; each loader opens its own db and cursor, and they
	 * replace whatever was stored here before.
	 */
	Helper helper;
	SQLiteDatabase db;
	Cursor c;
	/**
	 * Quote id from the "_id" extra; it selects the quote, its line items and the file name
	 * pre-<id>.pdf.
	 */
	long id;
	/**
	 * Action chosen by the caller: 2 builds and shows the PDF, 3 builds and emails it; other
	 * values do nothing.
	 */
	int modo;
	/**
	 * Written by crearPdfPresupuesto; sendPdfByEmail and showPdfFile rebuild the same path from id
	 * instead of reading this field.
	 */
	File file;
	private InterstitialAd interstitial;
	
	/**
	 * Values copied from database rows by the cargar* methods and read later when the PDF and
	 * email are built; a field stays null when its query returns no row.
	 */
	String fechaPresupuesto, cliente, total, observaciones, mon, cantidad, descripcion, precio,
	totalSer, logoEmp, nombreEmp, cifEmp, dirEmp, cpEmp, ciuEmp, proEmp, paisEmp, telEmp, movEmp, faxEmp, emailEmp,
	nombreCli, ape1Cli, ape2Cli, dirCli, cpCli, ciuCli, proCli, paisCli, telCli, movCli, faxCli, emailCli, empCli, cifCli;
	
	/**
	 * Static fonts shared by every instance: 18pt for the quote number, 14pt for the date, 16pt
	 * for company and client names and the notes heading, 12pt for table headers.
	 */
	private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
	private static Font formatoFecha = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
	private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
	private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitial.loadAd(adRequest);
        // The interstitial is shown as soon as it finishes loading, through displayInterstitial.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	displayInterstitial();
            }
        });
        
        // Runs before the extras are read, so id still holds its default 0. The empresa query
        // takes no filter from it, and a null logo is already replaced with the placeholder on
        // this first call.
        cargarDatosEmpresa(id);
        
        //Cargamos los datos del intent.
        Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// getInt returns 0 when the key is absent, which matches neither case below.
		modo = extras.getInt("modo");
  
		try{
			//Importo la base de datos de Helper
			helper = new Helper(this);
			db = helper.getReadableDatabase();		
			// Without an "_id" extra nothing is loaded or written, and only the ads show.
			if (extras.containsKey("_id")) {
				switch(modo){
				//Mostrar el PDF
				case 2:
					id = extras.getLong("_id");
					// The currency must be loaded before crearPdfPresupuesto, which appends mon to
					// the total.
					cargarMoneda();
					cargarDatosEmpresa(id);
					// The quote goes first because it stores cliente, which cargarDatosCliente
					// uses as its row filter; the id passed to that method does not select the
					// row.
					cargarDatosPresupuesto(id);
					cargarDatosCliente(id);
					// The file must be fully written before the viewer or email intent refers to
					// it by path.
					crearPdfPresupuesto();
					showPdfFile();
					db.close();
				break;
				
				//Enviar PDF por correo
				case 3:
					id = extras.getLong("_id");
					cargarMoneda();
					cargarDatosEmpresa(id);
					cargarDatosPresupuesto(id);
					cargarDatosCliente(id);
					crearPdfPresupuesto();
					sendPdfByEmail();
					db.close();
				break;
				}	
			} 
		}catch (Exception e) {
		    e.getMessage();
		    // Any exception from the loaders or the PDF build lands here, including the
		    // RuntimeException that crearPdfPresupuesto throws around iText and IO errors, and
		    // shows the error1 message for a long duration.
		    Context context = getApplicationContext();
		    int duration = Toast.LENGTH_LONG;
		    Toast toast = Toast.makeText(context, R.string.error1, duration);
		    toast.show();
		}
    }
	
    /**
     * Shows the interstitial only if it has finished loading, so an early call does nothing.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
        	interstitial.show();
        }
    }
    
    @Override
	public void onDestroy(){
		//Cerramos la base de datos.
		db.close();
	    super.onDestroy();
	}
    
    //Metodo para seleccionar la moneda que queremos utilizar
  	public void cargarMoneda(){
  		// onCreate's handle is closed here, as each loader closes its own when done.
  		db.close();
  		//Accedemos a la base de datos.
			helper = new Helper(this);
			db = helper.getReadableDatabase();
  			
  		//Vector con las monedas a seleccionar.
  		String [] datos = new String []{"\u20ac","$","\u00a3","L","Kz","\u0192","Br","Nu.","Bs.","KM","P","R$","\u043b\u0432","Fr","K","\u20a1","kn",
  				"kr","Nfk","D","\u20b5","Q","G","L","Ft","Rp","Sh","Ls","L","Lt","P","Ar","MK","RM","UM","\u20a8","MT","C$","kr","B/.","K",
  				"\u20b2","S/.","\u20b1","z\u0142","T","Db","Le","Sh","R","Rs","\u0405\u041c","Sh","\u0e3f","T$","Vt","Bs","Bs F","ZK"};
  		
  		int moneda = 0;
  		
  		try {
  			//Importamos la moneda de la base de datos.
  			c = db.query("moneda", null, "_id = 1", null, null, null, null);
  			if(c.moveToFirst()){
  				// An index outside datos throws, is caught below, and leaves mon unchanged, so the
  				// total is then printed with the previous mon value.
  				moneda = c.getInt(c.getColumnIndex("mon"));
  				//Y la asignamos a mon.
  				mon = datos[moneda];

  			}else{
  				// With no settings row, the first symbol in datos is used as the default.
  				mon = datos[0];
  			}
  			c.close();
  		} catch (Exception e) {
  			e.getMessage();
  		}
  		db.close();
  	}
	
  //Metodo para cargar los datos de la empresa.
  	public void cargarDatosEmpresa(long id){
  		helper = new Helper(this);
  		db = helper.getReadableDatabase();
  		// No where clause: only the first row returned is read, whatever its _id.
  		c = db.query("empresa", null, null, null, null, null, null);
  		// Reset first so that an empty empresa table leaves logoEmp null rather than a value from
  		// an earlier call.
  		logoEmp = null;
  		if(c.moveToFirst()){
  			nombreEmp = c.getString(c.getColumnIndex("nombre"));
  			cifEmp = c.getString(c.getColumnIndex("cif"));
  			dirEmp = c.getString(c.getColumnIndex("direccion"));
  			cpEmp = c.getString(c.getColumnIndex("cp"));
  			ciuEmp = c.getString(c.getColumnIndex("ciudad"));
  			proEmp = c.getString(c.getColumnIndex("provincia"));
  			paisEmp = c.getString(c.getColumnIndex("pais"));
  			telEmp = c.getString(c.getColumnIndex("telefono"));
  			movEmp = c.getString(c.getColumnIndex("movil"));
  			faxEmp = c.getString(c.getColumnIndex("fax"));
  			emailEmp = c.getString(c.getColumnIndex("email"));
  			logoEmp = c.getString(c.getColumnIndex("logo"));
  			
  			//Si no hay logo guardamos uno vacío en la base de datos.
  			if(logoEmp == null){
  				db.close();
  				helper = new Helper(this);
  				db = helper.getWritableDatabase();

  		 		// The update targets _id 1, while the fields above came from whichever row was
  		 		// returned first. logoEmp in memory stays null for this call; the next call reads
  		 		// the placeholder.
  		 		ContentValues val = new ContentValues();
  		 		// A one-character placeholder, so later reads get a string instead of null;
  		 		// crearPdfPresupuesto treats length 1 as "no logo".
  		 		val.put("logo", " ");
  		 		
  		 	    //Actualizamos la base de datos.
  		 	    db.update("empresa", val, "_id" + "=" + 1, null);
  			}
  		}
  		c.close();
  		db.close();
  	}
  	
  	//Metodo para cargar los datos del cliente.
  	public void cargarDatosCliente(long id){
  		helper = new Helper(this);
  		db = helper.getReadableDatabase();
  		// The row is selected by cliente from cargarDatosPresupuesto, so that method must run
  		// first; if cliente is null the filter becomes "_id=null" and no row matches.
  		c = db.query("clientes", null, "_id" + "=" + cliente, null, null, null, null);
  		if(c.moveToFirst()){
  			nombreCli = c.getString(c.getColumnIndex("nombre"));
  			ape1Cli = c.getString(c.getColumnIndex("apellido1"));
  			ape2Cli = c.getString(c.getColumnIndex("apellido2"));
  			dirCli = c.getString(c.getColumnIndex("direccion"));
  			cpCli = c.getString(c.getColumnIndex("cp"));
  			ciuCli = c.getString(c.getColumnIndex("ciudad"));
  			proCli = c.getString(c.getColumnIndex("provincia"));
  			paisCli = c.getString(c.getColumnIndex("pais"));
  			telCli = c.getString(c.getColumnIndex("telefono"));
  			movCli = c.getString(c.getColumnIndex("movil"));
  			faxCli = c.getString(c.getColumnIndex("fax"));
  			emailCli = c.getString(c.getColumnIndex("email"));
  			empCli = c.getString(c.getColumnIndex("empresa"));
  			cifCli = c.getString(c.getColumnIndex("cif"));
  		}
  		c.close();
  		db.close();
  	}
  	
  	public int formatoFecha(){
		
		// Opens its own handle because cargarDatosPresupuesto closed db just before calling this.
		helper = new Helper(this);
		db = helper.getReadableDatabase();
		
		int formato = 0;
		
		c = db.rawQuery("select formato from ajustes where _id = 1", null);
		
		// Returns 0 when the settings row is missing, so dates stay in their stored form.
		if(c.moveToFirst()){
			formato = c.getInt(0);
		}
		db.close();
		c.close();
		return formato;
	}

  //Metodo para cargar los datos del presupuesto.
  	public void cargarDatosPresupuesto(long id){
  		helper = new Helper(this);
  		db = helper.getReadableDatabase();
  		// Reads the quote row by id; if none exists, the quote fields keep their previous values.
  		c = db.query("presupuesto", null, "_id" + "=" + id, null, null, null, null);
  		if(c.moveToFirst()){
  			fechaPresupuesto = c.getString(c.getColumnIndex("fecha"));
  			cliente = c.getString(c.getColumnIndex("cliente_id"));
  			total = c.getString(c.getColumnIndex("total"));
  			observaciones = c.getString(c.getColumnIndex("observaciones"));
  		}
  		c.close();
  		db.close();
  		
		//Dando formato a la fecha para español
		if(formatoFecha() == 2){

			// Format 2 turns a stored year-month-day date such as yyyy-MM-dd into day-month-year,
			// dd-MM-yyyy.
			DateFormat origen = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat destino = new SimpleDateFormat("dd-MM-yyyy");
			
			try {
		    // If the stored date does not match the source pattern, ParseException is caught and
		    // the date is printed as stored.
		    Date date = origen.parse(fechaPresupuesto);
		    fechaPresupuesto = destino.format(date);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
  	}
    
    public void crearPdfPresupuesto(){
    	Document document = new Document();
	    try {
	        // Folder shared with sendPdfByEmail and showPdfFile, which build the same path
	        // separately; the three must stay in step.
	        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EasyInvoice/Budget";
	        File dir = new File(path);
	        if(!dir.exists()){
	            dir.mkdirs();
	        }
	        Log.d("PDFCreator", "PDF Path: " + path);
	 
	        // For example, id 42 gives pre-42.pdf inside that folder.
	        file = new File(dir,"pre-" + id + ".pdf");
	        

			// Both branches open the same new output stream; the old file is simply deleted first.
			if(file.exists()){
				file.delete();
		
		        FileOutputStream fOut = new FileOutputStream(file);	
		        // Binds the document to the stream; document.open() below must come after this and
		        // before any add.
		        PdfWriter.getInstance(document, fOut);
			}else{
				FileOutputStream fOut = new FileOutputStream(file);	
		        PdfWriter.getInstance(document, fOut);
			}
	   
	        //Abrir el documento.
	        document.open();
	        
	        //Información.
	        Paragraph p1 = new Paragraph();
	        
	        // The quote number and date go in one paragraph, followed by a blank line.
	        Paragraph presupuesto = new Paragraph( getResources().getString(R.string.presupuesto_numero) + " " + id, catFont);
            p1.add(presupuesto);
            
            Paragraph fecha = new Paragraph( getResources().getString(R.string.fecha) + " " + fechaPresupuesto, formatoFecha);
            p1.add(fecha);
            addEmptyLine(p1, 1);
            document.add(p1);
	        // The one-space placeholder written by cargarDatosEmpresa has length 1, so it is
	        // skipped; a longer value is passed to Image.getInstance as a file path or URL.
	        if(logoEmp.length()>1){
	        	Image image = Image.getInstance(logoEmp);
	        	image.scaleAbsoluteHeight(70);
	        	image.scaleAbsoluteWidth(140);
	        	document.add(image);
	        }
	        
	        // Three columns with borders removed: company on the left, an empty spacer in the
	        // middle, client on the right. Cells fill left to right, so every three addCell calls
	        // make one row.
	        PdfPTable tbl = new PdfPTable(3);
	        tbl.setWidthPercentage(100);
	        
	        // The client column starts with its company name and CIF, then runs one line below the
	        // company column: the client's personal name sits beside the company address.
	        PdfPCell c1 = new PdfPCell(new Phrase(nombreEmp, subFont));
	        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
	        c1.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c1);
	        
	        PdfPCell c2 = new PdfPCell(new Phrase(""));
	        c2.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c2);
	        
	        PdfPCell c4 = new PdfPCell(new Phrase(empCli,subFont));
	        c4.disableBorderSide(Rectangle.BOX);
	        c4.setHorizontalAlignment(Element.ALIGN_LEFT);
	        tbl.addCell(c4);
	        
	        PdfPCell c6 = new PdfPCell(new Phrase(cifEmp,subFont));
	        c6.disableBorderSide(Rectangle.BOX);
	        c6.setHorizontalAlignment(Element.ALIGN_LEFT);
	        tbl.addCell(c6);
	        
	        PdfPCell c8 = new PdfPCell(new Phrase(""));
	        c8.disableBorderSide(Rectangle.BOX);
	        c8.setHorizontalAlignment(Element.ALIGN_LEFT);
	        tbl.addCell(c8);
	        
	        PdfPCell c10 = new PdfPCell(new Phrase(cifCli,subFont));
	        c10.disableBorderSide(Rectangle.BOX);
	        c10.setHorizontalAlignment(Element.ALIGN_LEFT);
	        tbl.addCell(c10);
	        
	        
	        PdfPCell c12 = new PdfPCell(new Phrase(dirEmp + ", " + cpEmp));
	        c12.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c12);
	        
	        PdfPCell c14 = new PdfPCell(new Phrase(""));
	        c14.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c14);
	        
	        PdfPCell c16 = new PdfPCell(new Phrase(nombreCli + " " + ape1Cli + " " + ape2Cli + "," ));
	        c16.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c16);
	        
	        PdfPCell c18 = new PdfPCell(new Phrase(ciuEmp + ", " + proEmp + ", " + paisEmp));
	        c18.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c18);
	        
	        PdfPCell c20 = new PdfPCell(new Phrase(""));
	        c20.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c20);
	        
	        PdfPCell c22 = new PdfPCell(new Phrase(dirCli + ", " + cpCli));
	        c22.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c22);
	        
	        PdfPCell c24 = new PdfPCell(new Phrase("Tel: " + telEmp + " / " + movEmp));
	        c24.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c24);
	        
	        PdfPCell c26 = new PdfPCell(new Phrase(""));
	        c26.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c26);
	        
	        PdfPCell c28 = new PdfPCell(new Phrase(ciuCli + ", " + proCli + ", " + paisCli));
	        c28.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c28);
	        
	        // Each fax/email branch adds exactly one cell, so the table always holds 8 rows of 3
	        // cells. iText only draws complete rows, and an extra or missing cell would shift or
	        // drop the last row.
	        if(faxEmp.length()>0){
	        	PdfPCell c30 = new PdfPCell(new Phrase("Fax: " + faxEmp));
	        	c30.disableBorderSide(Rectangle.BOX);
	        	tbl.addCell(c30);
	        }else{
	        	PdfPCell c30 = new PdfPCell(new Phrase(emailEmp));
	        	c30.disableBorderSide(Rectangle.BOX);
	        	tbl.addCell(c30);
	        }
	        
	        PdfPCell c31 = new PdfPCell(new Phrase(""));
	        c31.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c31);
	        
	        PdfPCell c32 = new PdfPCell(new Phrase("Tel: " + telCli + " / " + movCli));
	        c32.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c32);
	        
	        // With a company fax, the email goes on the next line; otherwise it already took the
	        // fax line, and this cell is left blank.
	        if(faxEmp.length()>0){
	        	PdfPCell c34 = new PdfPCell(new Phrase(emailEmp));
	        	c34.disableBorderSide(Rectangle.BOX);
	        	tbl.addCell(c34);
	        }else{
	        	PdfPCell c34 = new PdfPCell(new Phrase(""));
	        	c34.disableBorderSide(Rectangle.BOX);
	        	tbl.addCell(c34);
	        }
	        
	        PdfPCell c35 = new PdfPCell(new Phrase(""));
	        c35.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c35);
	        
	        
	        
	        
	        // The client's fax/email pair follows the same pattern, one row lower.
	        if(faxCli.length()>0){
	        	PdfPCell c36 = new PdfPCell(new Phrase("Fax: " + faxCli));
	        	c36.disableBorderSide(Rectangle.BOX);
	        	tbl.addCell(c36);
	        }else{
	        	PdfPCell c36 = new PdfPCell(new Phrase(emailCli));
	        	c36.disableBorderSide(Rectangle.BOX);
	        	tbl.addCell(c36);
	        }
	       
	        
	        //Celda en blanco
	        PdfPCell c37 = new PdfPCell(new Phrase(""));
	        c37.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c37);
	        
	        //Celda en blanco
	        PdfPCell c38 = new PdfPCell(new Phrase(""));
	        c38.disableBorderSide(Rectangle.BOX);
	        tbl.addCell(c38);
	        
	        
	        if(faxCli.length()>0){
	        	PdfPCell c40 = new PdfPCell(new Phrase(emailCli));
	        	c40.disableBorderSide(Rectangle.BOX);
	        	tbl.addCell(c40);
	        }else{
	        	PdfPCell c40 = new PdfPCell(new Phrase(""));
	        	c40.disableBorderSide(Rectangle.BOX);
	        	tbl.addCell(c40);
	        }
	        
	        document.add(tbl);
	        
	        // The placeholder " " counts as non-empty here, so 4 blank lines appear only when the
	        // stored logo is the empty string.
	        if(logoEmp.length()>0){
		        Paragraph p2 = new Paragraph();
		        addEmptyLine(p2, 2);
		        document.add(p2);
	        }else{
	        	Paragraph p2 = new Paragraph();
	        	addEmptyLine(p2, 4);
	        	document.add(p2);
	        }
            //-----------CREACIÓN POR TABLA------------
            PdfPTable table = new PdfPTable(8);
            // Eight columns: quantity 1, description spanning 5, price 1 and total 1, so each row
            // adds up to 8.
            table.setWidthPercentage(100); // Width 100%
            table.setSpacingBefore(20f); // Space before table
            
            PdfPCell cantidadCell = new PdfPCell(new Phrase(getResources().getString(R.string.cantidad),smallBold));
            cantidadCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cantidadCell.setBorderWidth(1);
            cantidadCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(cantidadCell);
            
            PdfPCell descripcionCell = new PdfPCell(new Phrase(getResources().getString(R.string.descripcion_del_servicio),smallBold));
            descripcionCell.setHorizontalAlignment(Element.ALIGN_CENTER); // Center alignment
            descripcionCell.setColspan(5);
            descripcionCell.setBorderWidth(1);
            descripcionCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(descripcionCell);
            
            PdfPCell precioCell = new PdfPCell(new Phrase(getResources().getString(R.string.precio),smallBold));
            precioCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            precioCell.setBorderWidth(1);
            precioCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(precioCell);
            
            PdfPCell totalCell = new PdfPCell(new Phrase(getResources().getString(R.string.total),smallBold));
            totalCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalCell.setBorderWidth(1);
            totalCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(totalCell);
            
            // The grey header row is repeated at the top of every page the table crosses.
            table.setHeaderRows(1); // Headers

            helper = new Helper(this);
    		db = helper.getReadableDatabase();
            // Line items for this quote. Each row adds four cells spanning 8 columns, so every row
            // stays complete, and no items leaves only the header.
            c = db.query("presupuestos_servicios", null, "presupuesto_id" + "=" + id, null, null, null, null);
           //rellenando las celdas con los servicios del presupuesto
            if (c.moveToFirst()){
                // The cursor is already on the first row here, so this second move keeps the same
                // position.
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    cantidad = c.getString(c.getColumnIndex("cantidad"));
                    descripcion = c.getString(c.getColumnIndex("descripcion"));
                    precio = c.getString(c.getColumnIndex("precio"));
                    totalSer = c.getString(c.getColumnIndex("total"));
                    // Reuses the header-table cell variables; the cells already added to tbl are
                    // not changed.
                    c1 = new PdfPCell(new Phrase(cantidad));
                    c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(c1);
                    c2 = new PdfPCell(new Phrase(descripcion));
                    c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    c2.setColspan(5);
                    table.addCell(c2);
                    c8 = new PdfPCell(new Phrase(precio));
                    c8.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(c8);
                    c10 = new PdfPCell(new Phrase(totalSer));
                    c10.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(c10);
                    c.moveToNext();
                }
            }
            c.close();
            db.close();
            document.add(table);
            
            PdfPTable tab = new PdfPTable(2);
            // A narrow two-cell table aligned right holds the total; setWidthPercentage makes it a
            // quarter of the page width.
            tab.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tab.setSpacingBefore(20f); // Space before table
            tab.setWidthPercentage(25); // Width 25%
            
            PdfPCell t1 = new PdfPCell(new Phrase(getResources().getString(R.string.total),smallBold));
            t1.setHorizontalAlignment(Element.ALIGN_CENTER);
            t1.setBorderWidth(1);
            t1.setBackgroundColor(BaseColor.LIGHT_GRAY);
            tab.addCell(t1);
            
            // The symbol is appended with no space, so total "150.00" and mon "$" print as
            // 150.00$.
            PdfPCell t2 = new PdfPCell(new Phrase(total + mon,smallBold));
            t2.setHorizontalAlignment(Element.ALIGN_CENTER);
            t2.setBorderWidth(1);
            tab.addCell(t2);            
            document.add(tab);
                     
	        Paragraph p3 = new Paragraph();
	        addEmptyLine(p3, 1);
            // Heading followed by the free-text notes; a null observaciones adds an empty
            // paragraph.
            p3.add(new Paragraph(getResources().getString(R.string.observaciones),subFont));
            p3.add(new Paragraph(observaciones));
            addEmptyLine(p3, 1);
            document.add(p3);
	 
	    }
	    catch (DocumentException de) {
	        // The exception is wrapped so that onCreate's catch shows the error toast.
	        Log.e("PDFCreator", "DocumentException:" + de);
	        // The caller then shows the error instead of a missing or partial file.
	        throw new RuntimeException(de);
	    }
	    catch (IOException e) {
	        Log.e("PDFCreator", "ioException:" + e);
	        throw new RuntimeException(e);
	    }
	    finally {
	        // Closing the document finishes writing the PDF. It runs even after an error, and the
	        // caller reads the file from disk only when this returns normally.
	        document.close();
	    }
    }
	
	/**
	 * Adds `number` paragraphs holding a single space; a zero or negative count adds nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
	    for (int i = 0; i < number; i++) {
	        paragraph.add(new Paragraph(" "));
	    }
	}
	
    public void sendPdfByEmail()
    {
        // Subject is the quote-from-company string plus the company name, and the recipient is the
        // loaded client email.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.presupuesto_de_empresa)
        		 + " " + nombreEmp);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailCli});
        
        String sdCardRoot = Environment.getExternalStorageDirectory().getPath();
		String relativeLocation = "EasyInvoice/Budget";
		String fileName = "pre-" + id + ".pdf";
		// Must match the folder and name used in crearPdfPresupuesto; for id 42 this resolves to
		// EasyInvoice/Budget/pre-42.pdf under the storage root.
		String fullFileName = sdCardRoot + File.separator + relativeLocation + File.separator + fileName;
        File file = new File(fullFileName);
        Uri uri = Uri.fromFile(file);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.setType("application/pdf");
        // The chooser lets the user pick any app that handles ACTION_SEND for application/pdf.
        startActivity(Intent.createChooser(emailIntent, "Send email using:"));
    }
    
    
    
  //Intent to open and read the PDF file
    public void showPdfFile(){
        Toast.makeText(this, "Leyendo documento", Toast.LENGTH_LONG).show();

        String sdCardRoot = Environment.getExternalStorageDirectory().getPath();
		String relativeLocation = "EasyInvoice/Budget";
		String fileName = "pre-" + id + ".pdf";
		String fullFileName = sdCardRoot + File.separator + relativeLocation + File.separator + fileName;
        File pdfFile = new File(fullFileName);
         
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Same path rule as crearPdfPresupuesto, opened with the PDF MIME type so that a PDF
        // viewer is chosen.
        i.setDataAndType(Uri.fromFile(pdfFile),"application/pdf");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         
        // With no app able to view PDFs, a short toast is shown instead of the exception escaping
        // to onCreate's generic error.
        try {
            startActivity(i); //startIntent
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
     
    }
}
