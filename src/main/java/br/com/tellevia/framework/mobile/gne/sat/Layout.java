/*
 * Builds the text of SAT fiscal receipts (extratos) for a sale or a cancellation into a
 * StringBuffer, mixing plain text with printer commands emitted by a Formatacao object.
 * inicializaProcesso reads the configured printer name, creates the matching Formatacao subclass
 * into format, then calls the inherited parser for the requested operation and
 * fnPreencherInfoEstendida. xmlVenda and xmlCancelamento read inherited maps such as retEmit,
 * retIde, retDest and retTotal, and write their sections in a fixed order: header, body, totals,
 * serial and emission time, access key, barcode and QR code. format starts null, so
 * inicializaProcesso, or some other assignment of format, has to run before either layout method.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlRetorno;

import java.util.HashMap;

//criação dos layouts de impressão
public class Layout extends Op_XmlRetorno {

	/**
	 * Numeric code set together with format in inicializaProcesso: 7 for DARUMADR2100/DRM380, 8
	 * for EPSON, 11 for Q4 and 0 for any other name. Nothing in this class reads it back.
	 */
	int impressora;
	/**
	 * Printer-specific formatter that emits every style command. It is null until
	 * inicializaProcesso assigns it. The barcode branches cast it to the subclass chosen for the
	 * current CONFIGURACAO\\Impressora value, so a formatter built for a different name makes that
	 * cast throw ClassCastException.
	 */
	public Formatacao format = null;
	
	//Extrato VENDA
	public void xmlVenda(StringBuffer print, Context context) {

         // Param1 and Param2 stay empty strings for the whole method. They are passed with false
         // to negrito after bold blocks, and Param1 also goes to the generic barcode call, so they
         // add no visible text.
         String Param1 = "", Param2 = "";
         
         format.logotipo(print, true);
         format.logotipo(print, false);

         format.reiniciarParam(print);

         format.negrito(print, Param2, false);
         format.condensado(print, true, true);
         
         format.centralizar(print, true);

         // The trade name is printed only when it is present and non-empty. The legal name and
         // address below are appended without checks, so a missing key prints the text null.
         if ((retEmit.get("xFant") != null) && (!retEmit.get("xFant").equals(""))) {

              print.append(retEmit.get("xFant") + '\n');

         }


          print.append(retEmit.get("xNome") + '\n' +

          retEmit.get("xLgr") + " " +
          retEmit.get("nro") + " " + retEmit.get("xBairro") + " " +
          retEmit.get("xMun") + " " + retEmit.get("CEP") + '\n');

          format.centralizar(print, false);
          format.condensado(print, false, false);
          
          print.append("CNPJ:" + retEmit.get("CNPJ") + " IE:" + retEmit.get("IE"));

          // IM is optional here: when it is absent only the newline is written, so the CNPJ/IE
          // line still ends.
          if ((retEmit.get("IM") != null)) {

              print.append(" IM:" + retEmit.get("IM") + '\n');

          } else {

              print.append('\n');

          }

          format.linhaDivisoria(print);

          print.append('\n');

          // tpAmb "2" selects the test layout, with a fixed extract number 000000 and a TESTE
          // banner. Any other value prints the real nCFe. A null tpAmb throws NullPointerException
          // at this equals call.
          if (retIde.get("tpAmb").equals("2")) {

               format.centralizar(print, true);
               format.negrito(print, "Extrato No. 000000\n", true);
               format.centralizar(print, false);

               format.centralizar(print, true);
               format.negrito(print, "CUPOM FISCAL ELETRÔNICO-SAT\n\n", true);
               format.centralizar(print, false);

               format.centralizar(print, true);
               format.negrito(print, "= TESTE =\n\n", true);

               format.negrito(print, Param1, false);
               print.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + '\n');
               print.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + '\n');
               print.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + '\n');

               format.centralizar(print, false);

          } else {

              format.centralizar(print, true);
              format.negrito(print, "Extrato No. " + retIde.get("nCFe") +
              "\nCUPOM FISCAL ELETRÔNICO-SAT\n", true);
              format.negrito(print, Param1, false);
              format.centralizar(print, false);

          }

          format.linhaDivisoria(print);


         // CPF takes precedence over CNPJ. When neither is filled, both the consumer line and its
         // divider are left out.
         if ((this.retDest.get("CPF") != null) && (!this.retDest.get("CPF").equals(""))) {

            print.append("CPF/CNPJ do Consumidor: " + this.retDest.get("CPF") + '\n');
            format.linhaDivisoria(print);

       	     } else if ((this.retDest.get("CNPJ") != null) && (!this.retDest.get("CNPJ").equals(""))) {

            print.append("CPF/CNPJ do Consumidor: " + this.retDest.get("CNPJ") + '\n');
            format.linhaDivisoria(print);

        }


	    // Column headers and item rows separate their fields with Utils.D_ASTERISCO, so the
	    // formatter can lay them out in columns.
	    format.escreverPadrao("# " + Utils.D_ASTERISCO + "|COD " + Utils.D_ASTERISCO + "|DESC " + Utils.D_ASTERISCO + "|QTD " + Utils.D_ASTERISCO + "|UN " + Utils.D_ASTERISCO + "|VL UNIT R$ " + Utils.D_ASTERISCO + "|VL ITEM R$\n", print);
	     format.linhaDivisoria(print);
	     
	     // Holds the net of per-item discounts (subtracted) and surcharges (added), and is printed
	     // later only when non-zero. For example, vDesc 1.50 and vOutro 0.50 give -1.00.
	     double dValorPosDesconto = 0;
	     int item = 1;	     
	     for (int i = 0; i < listaDetArray.size(); i++) {
	    	 
			 HashMap<String, String> detItemATT = listaDetArray.get(i);

			 item = (i+1);     
	    	 
 			 // The item number is the 1-based loop index padded to three digits, so index 0 prints
 			 // 001. A literal X sits between the unit and the unit price.
 			 String itemMensagem = String.format("%03d", item) + Utils.D_ASTERISCO
			 + detItemATT.get("cProd") + Utils.D_ASTERISCO             
			 + detItemATT.get("xProd") + Utils.D_ASTERISCO
			 + detItemATT.get("qCom") + Utils.D_ASTERISCO
			 + detItemATT.get("uCom") + Utils.D_ASTERISCO + "X" + Utils.D_ASTERISCO
			 + detItemATT.get("vUnCom") + Utils.D_ASTERISCO
			 + detItemATT.get("vProd");
	
			 format.escreverVenda(itemMensagem, print);
	
	         if ((detItemATT.get("vDesc") != null) && (!detItemATT.get("vDesc").equals(""))) {
	        	 
	        	 // Double.valueOf throws NumberFormatException on a non-numeric vDesc, which
	        	 // aborts the whole receipt rather than just this line.
	        	 double dValor = Double.valueOf(detItemATT.get("vDesc"));
	        	 dValorPosDesconto -= dValor;
	        	 
	        	 // %.2f follows the default locale, so any comma decimal separator is turned back
	        	 // into a dot. For example, 1.5 prints 1.50.
	        	 String Param3 = "Desconto sobre item" + Utils.D_ASTERISCO + String.format("%.2f", Double.valueOf(detItemATT.get("vDesc"))).replace(",",".");
	        	 format.escreverPadrao(Param3, print);
	          }

	        if ((detItemATT.get("vOutro") != null) && (!detItemATT.get("vOutro").equals(""))) {

	        	 double dValor = Double.valueOf(detItemATT.get("vOutro"));
	        	 dValorPosDesconto += dValor;
	        	 
	          String Param3 = "Acréscimo sobre item" + Utils.D_ASTERISCO + String.format("%.2f", Double.valueOf(detItemATT.get("vOutro"))).replace(",",".");
	          format.escreverPadrao(Param3, print);
	        }

	      if ((detItemATT.get("vRatDesc") != null) && (!detItemATT.get("vRatDesc").equals(""))) {
	    	  
	        // Subtotal apportionments are printed exactly as received, with no numeric parsing or
	        // reformatting.
	        String param4 = "Rateio de desconto sobre subtotal" + Utils.D_ASTERISCO + detItemATT.get("vRatDesc");
	        format.escreverPadrao(param4, print);
	      }

	      if ((detItemATT.get("vRatAcr") != null) && (!detItemATT.get("vRatAcr").equals(""))) {

	        String param5 = "Rateio de acréscimo sobre subtotal" + Utils.D_ASTERISCO + detItemATT.get("vRatAcr");

	        format.escreverPadrao(param5, print);
	      }    
	        
	        item++;
	     
	        detItemATT = new HashMap();
	        
	      }


	      format.linhaDivisoria(print);

	      format.condensado(print, false, true);

	      format.escreverPadrao("\nTotal bruto de itens" + Utils.D_ASTERISCO + retTotal.get("vProd"), print);

	      // A net of exactly 0, from no adjustments or from ones that cancel out, suppresses this
	      // line.
	      if (dValorPosDesconto!=0)
	        	 format.escreverPadrao("\nTotal de desc/acresc sobre itens" + Utils.D_ASTERISCO + String.format("%.2f", Double.valueOf(dValorPosDesconto)).replace(",","."), print);

	      if ((retTotal.get("vDescSubtot") != null) && (!retTotal.get("vDescSubtot").equals(""))) {

	    	  format.escreverPadrao(
                  "\nDesconto sobre subtotal" + 
                  Utils.D_ASTERISCO + 
                  retTotal.get("vDescSubtot"), print);
	      }

	      if ((retTotal.get("vAcresSubtot") != null) && (!retTotal.get("vAcresSubtot").equals(""))) {

	    	  format.escreverPadrao(
                  "\nAcréscimo sobre subtotal" + 
                  Utils.D_ASTERISCO + 
                  retTotal.get("vAcresSubtot"), print);
	      }

	      // The grand total comes straight from vCFe; it is not recomputed from the items or the
	      // adjustments above.
	      format.negrito(print, "\nTOTAL R$" + Utils.D_ASTERISCO + retTotal.get("vCFe"), true);

	      format.negrito(print, Param2, false);
      

	      for (int i = 0; i < this.listaPagArray.size(); i++) {

	        HashMap<String,String> ArrayAtualizar = (HashMap)this.listaPagArray.get(i);

	        // cMP must be an integer string, otherwise parseInt throws. Utils.indicesPagamento
	        // turns the code into the payment label, and vMP is printed beside it.
	        int codigoPagamento = Integer.parseInt(ArrayAtualizar.get("cMP"));

	        format.escreverPadrao("\n" + 
            Utils.indicesPagamento(codigoPagamento) + 
            Utils.D_ASTERISCO + 
            ArrayAtualizar.get("vMP"), print);
        }

	      // Change is skipped when it is null, empty or exactly the text 0.00. Another spelling of
	      // zero, such as 0, would still print.
	      if ((this.vTroco != null) && (!this.vTroco.equals("")) && (!this.vTroco.equals("0.00"))) {
	    	  format.escreverPadrao("\nTroco R$" + Utils.D_ASTERISCO + this.vTroco, print);
        }

	      format.condensado(print, true, true);

	      // Without a delivery street, the recipient name is printed here. With one, the name
	      // moves into the delivery block below, so it is printed once either way.
	      if ((retEntrega.get("xLgr") == null) || 
				  (retEntrega.get("xLgr").equals(""))) {

		      if ((this.retDest.get("xNome") != null) && (!this.retDest.get("xNome").equals(""))) {

		        print.append("\nDestinatário: " + this.retDest.get("xNome"));
		      }
	      }

	      print.append("\n");
	      format.linhaDivisoria(print);

		  if ((retEntrega.get("xLgr") != null) && (!retEntrega.get("xLgr").equals(""))) {
			  
		          print.append("DADOS PARA ENTREGA\nEndereço: " + retEntrega.get("xLgr") + " " +
		  				  retEntrega.get("nro") + " " + retEntrega.get("xBairro") + " " +
		  				  retEntrega.get("xMun") + " " + retEntrega.get("UF") + "\n");
		          
		          if (retDest.get("xNome") != null)
		        	  print.append("Destinatário: " + retDest.get("xNome") + "\n");
		          
		          format.linhaDivisoria(print);
		        }

	      // Only a present infCpl adds the observations block; an empty string still prints the
	      // heading.
	      if ((retMsg.get("infCpl") == null)) {
	    	  
	       } else {
	    	   
	        print.append("\nOBSERVAÇÕES DO CONTRIBUINTE:\n" + retMsg.get("infCpl"));
	      }

	      if (retTotal.get("vCFeLei12741") != null) {

	        print.append("\nValor aproximado dos tributos deste cupom R$" + 
	        retTotal.get("vCFeLei12741") + "(conforme Lei Fed. 12.741/2012)\n");
        }

          // Centering turned on here stays on for the serial, date, key, barcode and QR sections,
          // until the QR branch turns it off.
          format.centralizar(print, true);
	      format.linhaDivisoria(print);

          String NumSerie = retIde.get("nserieSAT");
          // The serial is cut into 3-3-3 groups. The end index length-(length-9) reduces to 9, so
          // 123456789 prints 123.456.789. A serial shorter than 9 characters throws
          // StringIndexOutOfBoundsException, and characters past the ninth are dropped.
          NumSerie =NumSerie.substring(0, 3) + "." + 
                    NumSerie.substring(3, 6) + "." +
					NumSerie.substring(6, NumSerie.length()-(NumSerie.length()-9));
		                  
          format.negrito(print, "\nSAT No. " + NumSerie  + "\n", true);

          format.negrito(print, Param1, false);

          //dEmi vem como AAAAMMDD e é impressa como DD/MM/AAAA
          String dataCompetencia = retIde.get("dEmi");
          String dataFormatada = dataCompetencia.substring(6, 8) + "/" + 
                            dataCompetencia.substring(4, 6) + "/" +
                            dataCompetencia.substring(0, 4);

          String horaCompetencia = retIde.get("hEmi");
          // hEmi is read as HHMMSS, so 143005 prints 14:30:05. It needs at least 6 characters.
          String horaFormatada = horaCompetencia.substring(0, 2) + ":" + 
                            horaCompetencia.substring(2, 4) + ":" +
                            horaCompetencia.substring(4, 6);
    
          print.append(dataFormatada + " - " + horaFormatada + "\n\n");

          String ChaveAcesso = retIde.get("chave");
          			
          // The access key is shown as eleven space-separated groups of four. The last end index
          // reduces to 44, so the key needs at least 44 characters and anything after the 44th is
          // dropped.
          String chaveFormatada = ChaveAcesso.substring(0, 4) + " " +
        		        ChaveAcesso.substring(4, 8) + " " +
                        ChaveAcesso.substring(8, 12) + " " +
                        ChaveAcesso.substring(12, 16) + " " +
                        ChaveAcesso.substring(16, 20) + " " +
                        ChaveAcesso.substring(20, 24) + " " +
                        ChaveAcesso.substring(24, 28) + " " +
                        ChaveAcesso.substring(28, 32) + " " +
                        ChaveAcesso.substring(32, 36) + " " +
                        ChaveAcesso.substring(36, 40) + " " +
                        ChaveAcesso.substring(40, ChaveAcesso.length()-(ChaveAcesso.length()-44));

          format.negrito(print, chaveFormatada, true);

          format.negrito(print, Param1, false);

          print.append("\n");
          

	      //Descobre qual e a impressora 
          String impressoraAtual = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);   
          
          // The printer name is read again from configuration instead of using impressora.
          // DARUMADR2100 and DRM380 get the key as two 22-character barcodes, split at 0-22 and
          // 22-44. EPSON and Q4 get a single barcode. Any other printer gets a CODE128 command
          // string from Utils.ImprimeCodBarras, written as text.
          if(impressoraAtual.equals("DARUMADR2100") || impressoraAtual.equals("DRM380")){

        	  	String	chaveAcesso2100 = ChaveAcesso.substring(0, 22);        	  	        	  	
                String	chaveAcesso2100_2 = ChaveAcesso.substring(22, 44);
          	  	
          	  	((Tellevia_2100)format).gerarCodBarras(chaveAcesso2100, print);
          	  	print.append("\n");
          	  	
          	  	((Tellevia_2100)format).gerarCodBarras(chaveAcesso2100_2, print);
          	  	
	          }            
	          else if (impressoraAtual.equals("EPSON"))
          	  	  ((EPSON)format).gerarCodBarras(ChaveAcesso, print);
	          
	          else if (impressoraAtual.equals("Q4"))
           	  	  ((Q4)format).gerarCodBarras(ChaveAcesso, print);
	          
	          else
	          {
	        	 String barras = Utils.ImprimeCodBarras("CODE128", ChaveAcesso, Param1, "H|0|0|N");
	        	 format.escreverPadrao(barras, print);
	          }

          print.append("\n");

          // The QR payload is CFe plus the key, then emission date and time joined together, then
          // vCFe, then the consumer document and the signature, all separated by |. With no CPF or
          // CNPJ the document field is empty, for example
          // CFe<key>|<dEmi><hEmi>|10.00||<assinatura>.
          String QRCode = "CFe" + ChaveAcesso + '|' + 
            dataCompetencia + 
            horaCompetencia + '|' + 
            retTotal.get("vCFe") + '|';

          String QRCodeNumeroDocto = null;
          // tipoDestinatario only selects which map key is read. QRCodeNumeroDocto stays null when
          // both CPF and CNPJ are empty.
          String tipoDestinatario = "CPF";
          if ((this.retDest.get("CPF") != null) && (!this.retDest.get("CPF").equals(""))) {

               tipoDestinatario = "CPF";
               QRCodeNumeroDocto = this.retDest.get(tipoDestinatario);

      	   } else
          if ((this.retDest.get("CNPJ") != null) && (!this.retDest.get("CNPJ").equals(""))) {
        	  tipoDestinatario = "CNPJ";						        	
              QRCodeNumeroDocto = this.retDest.get(tipoDestinatario);
        }
        
        if (QRCodeNumeroDocto != null) {
             QRCode = QRCode + QRCodeNumeroDocto + '|' + retIde.get("assinaturaQRCODE");
        } else {
             QRCode = QRCode + '|' + retIde.get("assinaturaQRCODE");
        }

	      if(impressoraAtual.equals("DARUMADR2100") || impressoraAtual.equals("DRM380") || 
	    		impressoraAtual.equals("EPSON") || impressoraAtual.equals("Q4")){

			  // The lookup scope depends on TelleviaMobile.isSatNativo(): 2 when it is true, 1
			  // otherwise. The cancellation extract always uses 1.
			  String QrcodeBmp = TelleviaMobile.isSatNativo()
					  ? Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 2, context)
					  : Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);
		
			  if(    QrcodeBmp.equals("1")){
				
				  Utils.RegAlterarValor("PROD\\urlQRCode", QRCode, 2, context);
				  
				  print.append("\n");				  
				  
				  print.append("QRCODEBMP");
		          
				  print.append("\n");
		          	format.centralizar(print, false);
		          
			  }else{	        				  
				  format.gerarQrCode(QRCode, print);			
				  
				  format.centralizar(print, false);
		          	format.condensado(print, false, true);  
			  } 			
		 }else{		 
			String QRCodeNFCE = Utils.montaQrCode(QRCode, "M", "2"); 		 
	        
			format.escreverPadrao(QRCodeNFCE, print);
	          
	        format.centralizar(print, false);
            format.condensado(print, false, true);  
		 }	          
          
          // Four newlines end the receipt after the QR code.
          print.append("\n");
          
          print.append("\n");
          
          print.append("\n");

          print.append("\n");
	}
	
	//Extrato CANCELAMENTO
	public void xmlCancelamento(StringBuffer print, Context context)
	{
		
         // Produces the cancellation extract with the same header and trailer steps as xmlVenda.
         // It has no items, payments or delivery block, only the consumer document and the vCFe
         // total of the cancelled coupon.
         String Param1 = "", Param2 = "";
         
         format.logotipo(print, true);
         format.logotipo(print, false);

         format.reiniciarParam(print);
         
         format.condensado(print, true, true);
         
         format.negrito(print, Param2, false);
         format.centralizar(print, true);

         if ((retEmit.get("xFant") != null) && (!retEmit.get("xFant").equals(""))) {
             print.append(retEmit.get("xFant") + '\n');
         }

          print.append(retEmit.get("xNome") + '\n' +

          retEmit.get("xLgr") + " " +
          retEmit.get("nro") + " " + retEmit.get("xBairro") + " " +
          retEmit.get("xMun") + " " + retEmit.get("CEP") + '\n');

         format.centralizar(print, false);

          print.append("CNPJ:" + retEmit.get("CNPJ") + " IE:" +
         retEmit.get("IE") + " IM:" + retEmit.get("IM") + '\n');

         format.linhaDivisoria(print);

          print.append('\n');

          format.centralizar(print, true);
          // Number, title and CANCELAMENTO go out in one bold, centered block. There is no
          // test-environment branch here, so tpAmb is never read.
          format.negrito(print, "Extrato No. " + retIde.get("nCFe") + '\n' +

	
	    "CUPOM FISCAL ELETRÔNICO-SAT\n" +
	    "CANCELAMENTO\n", true);
	
	      format.negrito(print, Param1, false);

          format.linhaDivisoria(print);

          print.append('\n');

          format.negrito(print, "DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO\n\n", true);

          format.negrito(print, Param1, false);

         // CPF takes precedence over CNPJ, as in xmlVenda. Here only the CNPJ branch adds a
         // divider.
         if ((this.retDest.get("CPF") != null) && (!this.retDest.get("CPF").equals(""))) {

           print.append("CPF/CNPJ do Consumidor: " + this.retDest.get("CPF") + '\n');
         } else if ((this.retDest.get("CNPJ") != null) && (!this.retDest.get("CNPJ").equals(""))) {

           print.append("CPF/CNPJ do Consumidor: " + this.retDest.get("CNPJ"));
           print.append('\n');
           format.linhaDivisoria(print);
         }

          format.negrito(print, "TOTAL R$ " + retTotal.get("vCFe"), true);
          
          format.negrito(print, Param2, false);
          
          // Serial, date, time and access key use the same slicing as xmlVenda, with the same
          // minimum lengths of 9, 8, 6 and 44 characters.
          String NumSerie = retIde.get("nserieSAT");
          NumSerie =NumSerie.substring(0, 3) + "." + 
                    NumSerie.substring(3, 6) + "." +
					NumSerie.substring(6, NumSerie.length()-(NumSerie.length()-9));
					   
          // Centering stays on from here through the key, barcode and QR sections, until a QR
          // branch switches it off.
          format.centralizar(print, true);
          print.append("\nSAT No. " + NumSerie + '\n');

          //dEmi vem como AAAAMMDD e é impressa como DD/MM/AAAA
          String dataCompetencia = retIde.get("dEmi");
          String dataFormatada = dataCompetencia.substring(6, 8) + "/" + 
                            dataCompetencia.substring(4, 6) + "/" +
                            dataCompetencia.substring(0, 4);

          String horaCompetencia = retIde.get("hEmi");
          String horaFormatada = horaCompetencia.substring(0, 2) + ":" + 
                            horaCompetencia.substring(2, 4) + ":" +
                            horaCompetencia.substring(4, 6);
    
          print.append(dataFormatada + " - " + horaFormatada + "\n\n");
          	   
          String ChaveAcesso = retIde.get("chave");

          String chaveFormatada = ChaveAcesso.substring(0, 4) + " " +
  		        ChaveAcesso.substring(4, 8) + " " +
                ChaveAcesso.substring(8, 12) + " " +
                ChaveAcesso.substring(12, 16) + " " +
                ChaveAcesso.substring(16, 20) + " " +
                ChaveAcesso.substring(20, 24) + " " +
                ChaveAcesso.substring(24, 28) + " " +
                ChaveAcesso.substring(28, 32) + " " +
                ChaveAcesso.substring(32, 36) + " " +
                ChaveAcesso.substring(36, 40) + " " +
                ChaveAcesso.substring(40, ChaveAcesso.length()-(ChaveAcesso.length()-44));
         
		  format.condensado(print, true, true);
		  
          format.negrito(print, chaveFormatada, true);
          
          format.negrito(print, Param2, false);
          
          print.append("\n");
          
	      //Descobre qual e a impressora
			
          String impressoraAtual = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
          
          
          
          // Same barcode branching as xmlVenda, including the cast that depends on format having
          // been built for the same printer name.
          if(impressoraAtual.equals("DARUMADR2100") || impressoraAtual.equals("DRM380")){
         	  
        	  String	chaveAcesso2100 = ChaveAcesso.substring(0, 22);	        	  	        	  	
              String	chaveAcesso2100_2 = ChaveAcesso.substring(22, 44);
        	  	
        	  	((Tellevia_2100)format).gerarCodBarras(chaveAcesso2100, print);
        	  	print.append("\n");
        	  	
        	  	((Tellevia_2100)format).gerarCodBarras(chaveAcesso2100_2, print);
        	  	

	          }            
	          else if (impressoraAtual.equals("EPSON"))
        	  	  ((EPSON)format).gerarCodBarras(ChaveAcesso, print);
	          
	          else if (impressoraAtual.equals("Q4"))
         	  	  ((Q4)format).gerarCodBarras(ChaveAcesso, print);
	          
	          else
	          {
	        	  String barras = Utils.ImprimeCodBarras("CODE128", ChaveAcesso, Param1, "H|0|0|N");
	        	  format.escreverPadrao(barras, print);
	          }

          print.append("\n");

          // Builds the same QR payload as xmlVenda, using a StringBuilder. The field order, and
          // the double | when no document is present, are identical.
          StringBuilder sbQRCode = new StringBuilder();

          sbQRCode.append("CFe");
          sbQRCode.append(ChaveAcesso);
          sbQRCode.append("|");
          sbQRCode.append(dataCompetencia);
          sbQRCode.append(horaCompetencia);
          sbQRCode.append("|");
          sbQRCode.append(retTotal.get("vCFe"));
          sbQRCode.append("|");

          String QRCodeNumeroDocto = null;
          String tipoDestinatario = "CPF";
          if ((this.retDest.get("CPF") != null) && (!this.retDest.get("CPF").equals("")))
          {
            tipoDestinatario = "CPF";
            QRCodeNumeroDocto = this.retDest.get(tipoDestinatario);
          } else if ((this.retDest.get("CNPJ") != null) && (!this.retDest.get("CNPJ").equals("")))
          {
            tipoDestinatario = "CNPJ";
            QRCodeNumeroDocto = this.retDest.get(tipoDestinatario);
          }

          if (QRCodeNumeroDocto != null)
          {
            sbQRCode.append(QRCodeNumeroDocto);
            sbQRCode.append("|");
            sbQRCode.append(retIde.get("assinaturaQRCODE"));
          }
          else {
            sbQRCode.append("|");
            sbQRCode.append(retIde.get("assinaturaQRCODE"));
          }

          String QRCode = sbQRCode.toString();

          
	      if(impressoraAtual.equals("DARUMADR2100") || impressoraAtual.equals("DRM380") || 
	    		impressoraAtual.equals("EPSON") || impressoraAtual.equals("Q4")){

			  // QrcodeBmp is always read with scope 1 here, without the isSatNativo check used for
			  // sales.
			  String QrcodeBmp = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);
		
			  if(    QrcodeBmp.equals("1")){
				
				  Utils.RegAlterarValor("PROD\\urlQRCode", QRCode, 2, context);
				  
				  print.append("\n");				  
				  
				  print.append("QRCODEBMP");
		          
				  print.append("\n");
		         format.centralizar(print, false);
		          
			  }else{	        				  
				  format.gerarQrCode(QRCode, print);			
				  
				  format.centralizar(print, false);
		          format.condensado(print, false, true);  
			  } 			
		 }else{		 
			String QRCodeNFCE = Utils.montaQrCode(QRCode, "M", "2"); 			 
			format.escreverPadrao(QRCodeNFCE, print);
	         format.centralizar(print, false);
		     format.condensado(print, false, true);  
		 }	          
       
          // Same four closing newlines as the sale extract.
          print.append("\n");
          
          print.append("\n");
          
          print.append("\n");

         print.append("\n");
         
	}

	//Seleção do tipo de impressora
	public void inicializaProcesso(String XmlImp, String XmlRetArqCFeSAT, int Operacao, Context context){

        // The printer name comes from CONFIGURACAO\\Impressora with scope 2. This is the same
        // lookup the layout methods repeat before casting format.
        String impressoraAtual = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
        
      	// Any name not listed falls back to the generic Tellevia formatter, with code 0.
      	if(impressoraAtual.equals("DARUMADR2100") || impressoraAtual.equals("DRM380"))
        {
        	format = new Tellevia_2100(context);	
        	  
        	impressora = 7;
        }
        else if (impressoraAtual.equals("EPSON"))
        {
			format = new EPSON(context);
          
			impressora = 8;
        }
        else if (impressoraAtual.equals("Q4"))
        {
			format = new Q4(context);
        	  
			impressora = 11;
        }
        else
        {
			format = new Tellevia(context);
        	  
			impressora = 0;
        }   
		
		//0 = venda, 1 = cancelamento
		if (Operacao == 0) 
		{
			// Only XmlRetArqCFeSAT is passed to the parser; XmlImp is not used in this method.
			lerXMLVendaTellevia(XmlRetArqCFeSAT, context);
		}
		else if (Operacao == 1)
		{
			lerXMLCancelamentoTellevia(XmlRetArqCFeSAT, context);
		}
		
		// fnPreencherInfoEstendida runs after either parse. It also runs when Operacao is neither
		// 0 nor 1, in which case no XML is parsed first.
		fnPreencherInfoEstendida(context);
		
	}

   
}
