/*
 * Turns one stored invoice into a PDF and then either opens it in a viewer or hands it to an email
 * app, depending on the launching intent's "modo" extra (2 opens, 3 emails). onCreate loads the
 * currency symbol, company, invoice and client rows from SQLite into String fields.
 * crearPdfFactura then lays those fields out with iText, and showPdfFile or sendPdfByEmail
 * rebuilds the file path from id. The loaders share the db, helper and c fields: each opens a
 * fresh handle and closes it before returning, and the client loader depends on the cliente field
 * set by the invoice loader. The interstitial ad shows itself as soon as it loads.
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

/**
 * All document work runs synchronously inside onCreate, so the PDF file is completely written
 * before the viewer or email chooser is started.
 */
public class PDF extends Activity {
	
	/**
	 * Shared database handle. Every loader reassigns it and closes it before returning, so code
	 * that holds it across a call to another loader finds it closed.
	 */
	SQLiteDatabase db;
	Helper helper;
	File file;
	/**
	 * Shared cursor field; each loader and the service-row loop in crearPdfFactura reassign it and
	 * close it when done.
	 */
	Cursor c;
	/**
	 * Invoice _id taken from the extras. It filters the invoice and service rows and names the
	 * output file, e.g. 7 gives inv-7.pdf. It is still 0 at the first cargarDatosEmpresa call in
	 * onCreate, which ignores its parameter.
	 */
	long id;
	/**
	 * Action code read from the extras: 2 opens the PDF, 3 emails it, and any other value does
	 * nothing.
	 */
	int modo;
	private InterstitialAd interstitial;
	/**
	 * Static fonts shared by every instance, ranging from 18 points for the invoice number down to
	 * 12 for table headings.
	 */
	private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
	private static Font formatoFecha = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
	private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
	private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
	/**
	 * Values copied from the database for the current invoice. Each is set only when its query
	 * finds a row, and otherwise keeps its previous value, which is null in a fresh activity.
	 */
	String mon, nombreEmp, cifEmp, dirEmp, cpEmp, ciuEmp, proEmp, paisEmp, telEmp, faxEmp, movEmp, emailEmp,
		   nombreCli, ape1Cli, ape2Cli, dirCli, cpCli, ciuCli, proCli, paisCli, telCli, faxCli, movCli, emailCli, empCli, cifCli,
		   cantidad, descripcion, precio, totalSer, fechaFactura, cliente, subtotal, retencionPor, retencionTot, ivaPor, ivaTot, total, titulo, observaciones;
	/**
	 * Passed to Image.getInstance. A value of length one or less, such as the single space written
	 * when the column is null, means no logo is drawn.
	 */
	String logoEmp;
		//------------------CREAR PDF------------------------------ 
		 @Override
		 public void onCreate(Bundle savedInstanceState) { 
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_pdf);
	        //----------------pantalla publicidad-----------------------
	        interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdView adView = (AdView) this.findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		    
			interstitial.loadAd(adRequest);
		    interstitial.setAdListener(new AdListener() {
		        @Override
		        public void onAdLoaded() {
		            displayInterstitial();
		        }
		    });
	        //------------------------------------------------------------
	        //Reiniciamos los datos de la empresa
	        cargarDatosEmpresa(id);
	        
	        //Cogemos la info del intend
	        Intent intent = getIntent();
	        Bundle extra = intent.getExtras(); 
	        // The _id check below is the only guard on the extras: without _id the activity shows
	        // just its layout and ads.
	        modo = extra.getInt("modo");
	        
	        try{
		        helper = new Helper(this);
				db = helper.getReadableDatabase();
			
				if(extra.containsKey("_id"))
				{
					 // Both modes load in the same order: currency, company, invoice, then client.
					 // The order matters because cargarDatosCliente filters on the cliente value
					 // that cargarDatosFactura fills in. The PDF must be created before it is
					 // shown or sent, since those two methods only point at the file on disk.
					 switch (modo) {
				        case 2: // abrir en pdf
				            id = extra.getLong("_id");
				            cargarMoneda();
				            cargarDatosEmpresa(id);
				            cargarDatosFactura(id);
				            cargarDatosCliente(id);
				            crearPdfFactura();
				            showPdfFile();
				            db.close();
				            
				            break;
				        case 3: // enviar por email
				        	id = extra.getLong("_id");
				        	cargarMoneda();
				            cargarDatosEmpresa(id);
				            cargarDatosFactura(id);
				            cargarDatosCliente(id);
				            crearPdfFactura();
				            sendPdfByEmail();
				            db.close();
				            
				            break;
				        default: // no hacer nada
				            break;
				        }
				}
	        }
			catch (Exception e) {
				Context context = getApplicationContext();
				int duration = Toast.LENGTH_LONG;
	
				Toast toast = Toast.makeText(context, R.string.error1, duration);
				toast.show();
			}
		 }
		 
		    public void displayInterstitial() {
		    	// Guards the show call; the listener only calls this from onAdLoaded, so the check
		    	// normally passes.
		    	if (interstitial.isLoaded()) {
		    		interstitial.show();
		      }
		    }
		
		//FIN DE INICIALIZACION
		
		
			@Override
			//onDestroy para cerrar la BBDD al salir
			public void onDestroy() {
				db.close();
				super.onDestroy();
				}
		
		//------------------- OTRAS Funciones --------------------------------------
			//CARGO LA FECHA EN EL FORMATO SELECCIONADO------------
			public int formatoFecha()
			{
				// Returns the date format setting from row 1 of ajustes, or 0 when that row is
				// missing. Only the value 2 changes anything, in cargarDatosFactura.
				int format = 0;
				// Replaces the shared helper and db fields, so a caller must not expect its own
				// handle to still be open afterwards.
				helper = new Helper(this);
		        db = helper.getReadableDatabase();
		        c = db.rawQuery("select formato from ajustes where _id = 1", null);
		        if (c.moveToFirst())
		        {
		        	format = c.getInt(0);
		        }
		        db.close();
		        c.close();
		        
		        return format;
			}
			
			//CARGO LA MONEDA QUE SE HAYA SELECCIONADO DE ENTRE TODOS LOS TIPOS DE MONEDA
			public void cargarMoneda()
			{
				// onCreate's handle is closed here, as each loader closes its own when done.
				db.close();
				helper = new Helper(this);
				db = helper.getReadableDatabase();
				// Index table for the stored currency choice: the "mon" column selects the entry,
				// e.g. a stored 1 picks the second symbol. An index past the end throws into the
				// empty catch below, which leaves mon as it was.
				String[] datos = new String[] {"€","$","£","L","Kz","ƒ","Br","Nu.","Bs.","KM","P","R$","лв","Fr","K","₡","kn","kr","Nfk","D","₵","Q","G","L","Ft","Rp","Sh","Ls","L","Lt","P","Ar","MK","RM","UM","₨","MT","C$","kr","B/.","K","₲","S/.","₱","zł","T","Db","Le","Sh","R","Rs","ЅМ","Sh","฿","T$","Vt","Bs","Bs F","ZK"};
		        try 
		        {	        	
		        	c = db.query("moneda", null, "_id = 1", null, null, null, null);
			        if (c.moveToFirst())
			        {
			        	int moneda = c.getInt(c.getColumnIndex("mon"));
			        	mon = datos[moneda];
			        }
			        else
			        {
			        	// When moneda has no row with _id 1, the first entry is the default.
			        	mon = datos[0];
			        }
			        c.close();
				} 
				catch (Exception e) 
				{
				}
				// Sits outside the try, so the handle is closed whether or not the query
				// succeeded.
				db.close();
			}
		//FIN OTRAS FUNCIONES
			
		//METODOS PARA PODER OBTENER DATOS Y GUARDARLOS EN STRINGS------------------------------------------------------------------
			public void cargarDatosEmpresa(long id)
			{
		        helper = new Helper(this);
		        db = helper.getReadableDatabase();
		        
		        // No selection is given, so the first row of empresa is used whatever id is
		        // passed.
		        c = db.query("empresa", null, null, null, null, null, null);
		        
		        if (c.moveToFirst())
		        {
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
					//valido la imagen con data de una cadena en blanco
					if(logoEmp == null)
					{
						// Reopens the database as writable to store a single space in row _id 1.
						// On later runs that value's length of 1 fails the length() > 1 logo check
						// in crearPdfFactura.
						db.close();
						helper = new Helper(this);
						db = helper.getWritableDatabase();
						ContentValues val = new ContentValues();
						val.put("logo", " ");
						db.update("empresa", val, "_id" + "=" +  1, null);
					}
		        }
		        // When the logo branch ran, db refers to the writable handle, so this closes that
		        // handle as well.
		        c.close();
		        db.close();
			}
			public void cargarDatosCliente(long id)
			{
		        helper = new Helper(this);
		        db = helper.getReadableDatabase();
		        
		        // Filters on the cliente field rather than the id parameter, so cargarDatosFactura
		        // must run first to set it.
		        c = db.query("clientes", null, "_id=" + cliente, null, null, null, null);
		        
		        if (c.moveToFirst())
		        {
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
			public void cargarDatosFactura(long id)
			{
		        helper = new Helper(this);
		        db = helper.getReadableDatabase();
		        
		        // id is a long, so only digits are concatenated into this selection.
		        c = db.query("facturas", null, "_id=" + id, null, null, null, null);
		        
		        if (c.moveToFirst())
		        {
		        	fechaFactura = c.getString(c.getColumnIndex("fecha"));
		        	// Kept as text and later concatenated as-is into the client query's selection.
		        	cliente = c.getString(c.getColumnIndex("cliente_id"));
		        	subtotal = c.getString(c.getColumnIndex("subtotal"));
		        	retencionPor = c.getString(c.getColumnIndex("retencion"));
		        	retencionTot = c.getString(c.getColumnIndex("retencionResto"));
		        	ivaPor = c.getString(c.getColumnIndex("iva"));
		        	ivaTot = c.getString(c.getColumnIndex("ivaResto"));
		        	total = c.getString(c.getColumnIndex("total"));
		        	titulo = c.getString(c.getColumnIndex("titulo"));
		        	observaciones = c.getString(c.getColumnIndex("observaciones"));
		        }
		        c.close();
		        db.close();
		        //CAMBIAMOS EL FORMATO DE LA FECHA SI HAY QUE APLICARLO--------------------------------------------------------------------------------------------------------------
		        if(formatoFecha() == 2)
		        {
		        	//changing the date-time format
					DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
					DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
					Date date;
					try {
						// A stored date in year-month-day order is rewritten as day-month-year. If
						// parsing fails, the stored text is kept unchanged.
						date = inputFormat.parse(fechaFactura);
						String outputText = outputFormat.format(date);
						fechaFactura = outputText;
						} 
					catch (ParseException e) 
					{
					e.printStackTrace();
					}
					//---------------------------------------------------------------------------------------------------------------------------------------------
				}
			}
		//FIN DE METODOS PARA PODER OBTENER DATOS Y GUARDARLOS EN STRINGS
		    
			
		//METODOS PARA CREAR EL PDF------------------------------------------------------------------------------------------------------------------------------------	
		    public void crearPdfFactura() 
		    {
		        // The document exists only for this call. The finally block closes it on every
		        // path, which finishes writing the file once it was opened.
		        Document doc = new Document();
		        try 
		        {
		            // showPdfFile and sendPdfByEmail each rebuild this same folder and name
		            // pattern on their own, so changing one without the others makes them point at
		            // a different file.
		            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EasyInvoice/Invoice";
		            File dir = new File(path);
		            if(!dir.exists())
		                dir.mkdirs();
		 
		            Log.d("PDFCreator", "PDF Path: " + path);
		 
		            file = new File(dir, "inv-" + id + ".pdf");
		            
		            FileOutputStream fOut;
		            // An existing file for the same invoice is deleted and written again, so each
		            // run regenerates the PDF from the current database values.
		            if(file.exists())
		            {
		            	file.delete();
		            	fOut = new FileOutputStream(file);
			            PdfWriter.getInstance(doc , fOut);
		            }
		            else
		            {
			            fOut = new FileOutputStream(file);
			            PdfWriter.getInstance(doc , fOut);
		            }
		            // Content can only be added after open. Everything below appends in reading
		            // order: header, logo, parties table, title, services, totals and notes.
		            doc.open();
	
		        // titulo y numero de la factura  
		                Paragraph p1 = new Paragraph();
		                p1.add(new Paragraph(this.getResources().getString(R.string.factura_numero) + " " + id, catFont));
		                p1.add(new Paragraph(this.getResources().getString(R.string.fecha) + " " + fechaFactura, formatoFecha));
	                addEmptyLine(p1, 1);
	                doc.add(p1);
		            // tabla empresa  
		                if(logoEmp.length() > 1){
			                Image image = Image.getInstance(logoEmp);
			                image.scaleAbsoluteHeight(70);
			                image.scaleAbsoluteWidth(140);
			                doc.add(image);
		                }
		                
		                // Three columns: company on the left, an empty spacer in the middle and
		                // client on the right. Cells fill left to right, so every visual row takes
		                // exactly three addCell calls.
		                PdfPTable tbl = new PdfPTable(3);
		                tbl.setWidthPercentage(100);
		             
		                PdfPCell cell = new PdfPCell(new Phrase(nombreEmp, subFont));
		                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		                // Every cell in this table is drawn without borders.
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(""));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(empCli, subFont));
		                cell.disableBorderSide(Rectangle.BOX);
		                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		                tbl.addCell(cell);
		                
		                cell = new PdfPCell(new Phrase(cifEmp, subFont));
		                cell.disableBorderSide(Rectangle.BOX);
		                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(""));
		                cell.disableBorderSide(Rectangle.BOX);
		                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(cifCli, subFont));
		                cell.disableBorderSide(Rectangle.BOX);
		                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		                tbl.addCell(cell);
		                
		                cell = new PdfPCell(new Phrase(dirEmp + ", " + cpEmp));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(""));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(nombreCli + " " + ape1Cli + " " + ape2Cli + (",")));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                
		                cell = new PdfPCell(new Phrase(ciuEmp + ", " + proEmp + ", " + paisEmp));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(""));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(dirCli + ", " + cpCli));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                
		                cell = new PdfPCell(new Phrase("Tel: " + telEmp + " / " + movEmp));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(""));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase(ciuCli + ", " + proCli + ", " + paisCli));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                
		                // When there is no fax, the contact lines shift up. With a company fax the
		                // rows read Fax and then email; without one, the email takes the fax row
		                // and the next row gets a blank cell. The client side follows the same
		                // rule one row lower, because the client telephone sits in this row.
		                if(faxEmp.length() > 0){
		                	cell = new PdfPCell(new Phrase("Fax: " + faxEmp));
		                	cell.disableBorderSide(Rectangle.BOX);
		                	tbl.addCell(cell);
		                }else{
		                	cell = new PdfPCell(new Phrase(emailEmp));
		                    cell.disableBorderSide(Rectangle.BOX);
		                    tbl.addCell(cell);
		                }
		                
		                cell = new PdfPCell(new Phrase(""));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                cell = new PdfPCell(new Phrase("Tel: " + telCli + " / " + movCli));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                
		                if(faxEmp.length() > 0){
		                	cell = new PdfPCell(new Phrase(emailEmp));
		                	cell.disableBorderSide(Rectangle.BOX);
		                	tbl.addCell(cell);
		                }else{
		                	cell = new PdfPCell(new Phrase(""));
		                	cell.disableBorderSide(Rectangle.BOX);
		                	tbl.addCell(cell);
		                }
		                
		                cell = new PdfPCell(new Phrase(""));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                
		                if(faxCli.length() > 0){
		                	cell = new PdfPCell(new Phrase("Fax: " + faxCli));
		                	cell.disableBorderSide(Rectangle.BOX);
		                	tbl.addCell(cell);
		                }else{
		                	cell = new PdfPCell(new Phrase(emailCli));
		                	cell.disableBorderSide(Rectangle.BOX);
		                	tbl.addCell(cell);
		                }
		                
		                // The last row holds only the client email or a blank, which brings the
		                // table to 24 cells: eight full rows of three.
		                cell = new PdfPCell(new Phrase(""));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                
		                cell = new PdfPCell(new Phrase(""));
		                cell.disableBorderSide(Rectangle.BOX);
		                tbl.addCell(cell);
		                
		                if(faxCli.length() > 0)
		                {
		                	cell = new PdfPCell(new Phrase(emailCli));
		                	cell.disableBorderSide(Rectangle.BOX);
		                	tbl.addCell(cell);
		                }
		                else
		                {
		                	cell = new PdfPCell(new Phrase(""));
		                	cell.disableBorderSide(Rectangle.BOX);
		                	tbl.addCell(cell);
		                }
		                
		                
		                doc.add(tbl);
		                
		            // tabla servicios 
		                Paragraph p2 = new Paragraph();
	                	// Two blank lines separate the parties table from the services section.
	                	addEmptyLine(p2, 2);
	                	doc.add(p2);
	                	
	                    // titulo
			                if(!"".equals(titulo)){
				                PdfPTable tabe = new PdfPTable(1);
				                tabe.setWidthPercentage(100);
				                
				                // This local c shadows the cursor field only inside this block;
				                // the service query below uses the field.
				                PdfPCell c = new PdfPCell(new Phrase(titulo, smallBold));
				                c.setHorizontalAlignment(Element.ALIGN_CENTER);
				                c.setVerticalAlignment(Element.ALIGN_MIDDLE);
				                c.setBorderWidth(1);
				                tabe.addCell(c);
				                doc.add(tabe);
			                }
	                	
		                // Eight columns: quantity 1, description spanning 5, price 1 and total 1,
		                // so each service line fills exactly one table row.
		                PdfPTable table = new PdfPTable(8);
		                table.setWidthPercentage(100);
		                table.setSpacingBefore(20f);
		                
		                PdfPCell c1 = new PdfPCell(new Phrase(this.getResources().getString(R.string.cantidad), smallBold));
		                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		                c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		                c1.setBorderWidth(1);
		                c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
		                table.addCell(c1);
		                
		                c1 = new PdfPCell(new Phrase(this.getResources().getString(R.string.descripcion_del_servicio), smallBold));
		                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		                c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		                c1.setColspan(5);
		                c1.setBorderWidth(1);
		                c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
		                table.addCell(c1);
		                
		                c1 = new PdfPCell(new Phrase(this.getResources().getString(R.string.precio), smallBold));
		                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		                c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		                c1.setBorderWidth(1);
		                c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
		                table.addCell(c1);
		                
		                c1 = new PdfPCell(new Phrase(this.getResources().getString(R.string.total), smallBold));
		                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		                c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		                c1.setBorderWidth(1);
		                c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
		                table.addCell(c1);
		                // Marks the first row as a header, so iText repeats it at the top of each
		                // page the table spans.
		                table.setHeaderRows(1);
		                
		                //ahora hay que cargar los datos a rellenar
		                helper = new Helper(this);
				        db = helper.getReadableDatabase();
				        
				        // One row per service line of this invoice, in the order SQLite returns
				        // them since there is no ORDER BY. Values are printed exactly as stored,
				        // with no number or currency formatting.
				        c = db.query("facturas_servicios", null, "factura_id=" + id, null, null, null, null);
				        
				        // With no service lines, the table holds only its header row.
				        if (c.moveToFirst())
				        {
				        		c.moveToFirst();
								while (!c.isAfterLast())
								{
									cantidad = c.getString(c.getColumnIndex("cantidad"));
						        	descripcion = c.getString(c.getColumnIndex("descripcion"));
						        	precio = c.getString(c.getColumnIndex("precio"));
						        	totalSer = c.getString(c.getColumnIndex("total"));
						        	
								PdfPCell c9 = new PdfPCell(new Phrase(cantidad));
				                c9.setHorizontalAlignment(Element.ALIGN_CENTER);
				                c9.setVerticalAlignment(Element.ALIGN_MIDDLE);
				                table.addCell(c9);
				                
				                c9 = new PdfPCell(new Phrase(descripcion));
				                c9.setHorizontalAlignment(Element.ALIGN_CENTER);
				                c9.setVerticalAlignment(Element.ALIGN_MIDDLE);
				                c9.setColspan(5);
				                table.addCell(c9);
				                
				                c9 = new PdfPCell(new Phrase(precio));
				                c9.setHorizontalAlignment(Element.ALIGN_CENTER);
				                c9.setVerticalAlignment(Element.ALIGN_MIDDLE);
				                table.addCell(c9);
				                
				                c9 = new PdfPCell(new Phrase(totalSer));
				                c9.setHorizontalAlignment(Element.ALIGN_CENTER);
				                c9.setVerticalAlignment(Element.ALIGN_MIDDLE);
				                table.addCell(c9);
				                
								c.moveToNext();
								}
				        }
				        c.close();
				        db.close();
		                doc.add(table);
		                
		            // tabla facturacion
		                
		                //primera fila
		                PdfPTable tab = new PdfPTable(6);
		                tab.setWidthPercentage(100);
		                tab.setSpacingBefore(20f);
		                
		                PdfPCell c4 = new PdfPCell(new Phrase(this.getResources().getString(R.string.subtotal), smallBold));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                c4.setVerticalAlignment(Element.ALIGN_MIDDLE);
		                c4.setRowspan(2);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase(this.getResources().getString(R.string.retencion), smallBold));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                c4.setColspan(2);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase(this.getResources().getString(R.string.iva), smallBold));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                c4.setColspan(2);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase(this.getResources().getString(R.string.total), smallBold));
		                c4.setRowspan(2);
		                c4.setVerticalAlignment(Element.ALIGN_MIDDLE);
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                c4.setBackgroundColor(BaseColor.LIGHT_GRAY);
		                tab.addCell(c4);
		                //segunda fila
		                c4 = new PdfPCell(new Phrase("%"));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase(this.getResources().getString(R.string.cuota)));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase("%"));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase(this.getResources().getString(R.string.cuota)));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                //tercera fila
		                c4 = new PdfPCell(new Phrase(subtotal));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase(retencionPor));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase(retencionTot));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase(ivaPor));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                
		                c4 = new PdfPCell(new Phrase(ivaTot));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                
		                // The currency symbol is appended without a space, e.g. "120.00" and "$"
		                // print as 120.00$. It appears only on the total, not on the subtotal or
		                // the tax amounts.
		                c4 = new PdfPCell(new Phrase(total + mon, smallBold));
		                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
		                tab.addCell(c4);
		                
		                doc.add(tab);
		                
		                //observaciones
		                Paragraph p3 = new Paragraph();
		                addEmptyLine(p3, 1);
		            	p3.add(new Paragraph(this.getResources().getString(R.string.observaciones), subFont));
		                p3.add(new Paragraph(observaciones));
		                addEmptyLine(p3, 1);
		                doc.add(p3);
		                
		                
		        }
		        catch (DocumentException de) {
		            Log.e("PDFCreator", "DocumentException:" + de);
		            // The caller then shows the error instead of a missing or partial file.
		            throw new RuntimeException(de);
		        } 
		        catch (IOException e) {
		            Log.e("PDFCreator", "ioException:" + e);
		            throw new RuntimeException(e);
		        }
		        finally
		        {
		            // The close also runs after a rethrow, so the caller receives the exception
		            // only once the document has been closed.
		            doc.close();
		        }
		    }
		 		    
		    /**
		     * Appends number paragraphs that each hold a single space; zero or a negative number
		     * appends nothing.
		     */
		    private static void addEmptyLine(Paragraph paragraph, int number) {
		        for (int i = 0; i < number; i++) {
		          paragraph.add(new Paragraph(" "));
		        }
		      }
		    
		//FIN DE METODOS PARA CREAR EL PDF
		 
		//FUNCIONES PARA MANEJAR EL PDF
		    public void sendPdfByEmail() 
		    {
		        // Creo un nuevo intent para enviar el email
		    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    	
		        // Propiedades del email
		    	//añado el asunto con el nombre de la empresa
		    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.factura_de_empresa) + " " + nombreEmp);
		    	// EXTRA_EMAIL expects an array of addresses; only the client's email is put in it.
		    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailCli});
		    	//añado el archivo
		    	String sdCardRoot = Environment.getExternalStorageDirectory().getPath();
		
				// definimos el nombre del archivo
				String fullFileName = sdCardRoot + File.separator + "EasyInvoice/Invoice" +
						File.separator + "inv-" + id + ".pdf";
				
		    	// The attachment is a file URI to the path crearPdfFactura wrote, rebuilt here
		    	// from id.
		    	Uri uri = Uri.fromFile(new File(fullFileName));
		    	emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    	emailIntent.setType("application/pdf");
		                         
		        //Lanzamos el intent
		    	startActivity(Intent.createChooser(emailIntent, "Send email using:"));
		    }
		    
			public void showPdfFile()
			{
				// Toast will last for only sometime
				// After that it will disappear
				Toast.makeText(this, "Leyendo documento",
				Toast.LENGTH_LONG).show();
				
				//Creamos el archivo como una cadena
				String sdCardRoot = Environment.getExternalStorageDirectory().getPath();
			
				// definimos el nombre del archivo
				String fullFileName = sdCardRoot + File.separator + "EasyInvoice/Invoice" +
						File.separator + "inv-" + id + ".pdf";
				
				//abrimos el PDF y lo leemos con el lector del dispositivo
				
				File f = new File(fullFileName);
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(Uri.fromFile(f),"application/pdf");
				// setFlags replaces any existing flags, so CLEAR_TOP must be set first and
				// NEW_TASK added afterwards; reversing the two calls would drop NEW_TASK.
				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
				startActivity(pdfIntent);
				}
				catch(ActivityNotFoundException e){
				Toast.makeText(this, "No Application Available to View PDF",
				Toast.LENGTH_SHORT).show();
				}
				
			}
			
		//FIN DE FUNCIONES PARA MANEJAR EL PDF
}
