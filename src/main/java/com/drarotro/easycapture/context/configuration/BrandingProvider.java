/*
 * Supplies the default output script text for the Sysnea branding as a single string.
 */
package com.drarotro.easycapture.context.configuration;

public class BrandingProvider {

	/**
	 * The returned script reads the date, invoice number, document type and amount-including-VAT
	 * index values, plus the third party's name. It creates a directory named after supplier and
	 * document type. It fetches the document file from a local web service with the capture token
	 * as bearer. It then writes a CSV line and the PDF into that directory, each step gated by a
	 * flag set to oui. The script marks its CSV header and first line and the server identifier as
	 * values to adapt per installation. It ends by returning true.
	 */
	public static String getSysneaOutputScript() {
		// @formatter:off
		return "\n" + 
				"//-------------------------------------- FONCTIONS ---------------------------------------------------------\n" + 
				"\n" + 
				"var obtenirValeurViaID = function(pParameters, pID){\n" + 
				"    return getTextFromIndexInfo(getFirstIndexFromID(pParameters, pID));\n" + 
				"};\n" + 
				"\n" + 
				"var creationCSV = function(pParameters){\n" + 
				"    var contenu = \";Numéro de facture;Sens;Fournisseur;Date;Total TTC\\n\"; // Entête - A ADAPTER\n" + 
				"    contenu += \"1;\"+numFacture+\";\"+typeDocument+\";\"+nomFournisseur+\";\"+dateFacture+\";\"+montantDocument+\"\\n\"; // 1ère ligne - A ADAPTER\n" + 
				"    return contenu;\n" + 
				"};\n" + 
				"\n" + 
				"\n" + 
				"//-------------------------------------- VARIABLES A ADAPTER ----------------------------------------------\n" + 
				"\n" + 
				"var exportCSV = \"oui\";\n" + 
				"var exportPDF = \"oui\";\n" + 
				"\n" + 
				"var dateFacture = obtenirValeurViaID(pParameters, \"DATE_INDEX\");\n" + 
				"var numFacture = obtenirValeurViaID(pParameters, \"INVOICE_NUMBER_INDEX\");\n" + 
				"var typeDocument = obtenirValeurViaID(pParameters, \"TYPEDOC_INDEX\");\n" + 
				"var montantDocument = obtenirValeurViaID(pParameters, \"AMOUNT_INCLUDING_VAT_INDEX\");\n" + 
				"var nomFournisseur = THIRDPART.name;\n" + 
				"var cheminCsvPdf = \"C:\\\\Archivage Serveur\\\\Dossiers Fournisseurs\\\\\"+ nomFournisseur + \"\\\\\" + typeDocument + \"\\\\\";\n" + 
				"JSE_File.createDirectory(cheminCsvPdf);\n" + 
				"\n" + 
				"//-------------------------------------- SCRIPT PRINCIPAL ----------------------------------------------\n" + 
				"\n" + 
				"var nomfichier = typeDocument + \"-\" + nomFournisseur + \"-\"+numFacture;\n" + 
				"\n" + 
				"var ws = new JSE_WebService(\"localhost\", \"http\", 8090);// Identifiant serveur - A ADAPTER\n" + 
				"var fichierPDF = ws.send(\"/ws/document/file/\"+INTERNAL_DOCUMENT_ID, \"GET\", {\"Authorization\" : \"Bearer \"+ CAPTURE_WS_TOKEN}, -1, false);\n" + 
				"\n" + 
				"if(exportCSV == \"oui\"){\n" + 
				"    JSE_File.writeFile(cheminCsvPdf + nomfichier + \".csv\", creationCSV(pParameters));\n" + 
				"}\n" + 
				"\n" + 
				"if(exportPDF == \"oui\"){\n" + 
				"    PatchPDF = cheminCsvPdf + nomfichier + \".pdf\";\n" + 
				"    JSE_File.downloadFile(fichierPDF,PatchPDF);\n" + 
				"}\n" + 
				" \n" + 
				"return true; // En prod passer en \"true\"               \n";
		// @formatter:on
	}
}
