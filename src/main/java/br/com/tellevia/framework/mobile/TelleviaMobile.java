package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import br.com.brirelor.tectoy.TecToy;
import br.com.norlatia.satserial.DLLSATSERIAL;
import com.gardera.gertec.sat.satger.SatGerLib;
import dimep.DimepSatChannel;
import java.util.Map;
import java.util.Random;
import android.os.Build;
import android.os.Environment;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import android.util.Base64;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.EnderecoWS;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import android.util.Base64;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.webservice.ElginNFCeServiceWs;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import org.ksoap2.SoapEnvelope;
import java.util.HashMap;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import com.google.zxing.WriterException;
import java.io.UnsupportedEncodingException;
import br.com.tellevia.framework.mobile.sat.PersistenciaJSON;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import br.com.brirelor.tectoy.Dispositivo;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.BitSet;
import android.graphics.Matrix;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.brirelor.tectoy.service.BytesUtil;
import br.com.brirelor.tectoy.service.TecToyService;
import java.util.Iterator;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;

@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private static final int MAJOR_VERSION = 6;
    private static final int MINOR_VERSION = 12;
    private static final int BUILD_VERSION = 3;
    private static final int ECF = 1;
    private static final int OUTRO = 0;


    private PrinterManager mPrinterManager;

    public static int numInstances = 1;
    public static SatNativo satNativo;

    private int dispatchEnvio = 20000;
    // Distinct from dispatchEnvio: preDispatch and posDispatch tell the two events apart by value.
    private int dispatchResposta = 25000;
    private int dispatchParametro = 30000;


    private LogMemoria logMemoria;
    private Map<String, String> mpConstFramework;
    private static boolean isSatNativo;

    private boolean blFlagAplicaComunicacao = false;

    //objetos da classe para realizar as operações
    private NFCe nf;
    private NFSe ns;
    private Sat sat;
    private BMP bmp;
    private DimepSatChannel objDimep;
    private DLLSATSERIAL objNorlatia;
    private SatGerLib objSatGetecEpson;

    private Context context;
    private boolean iniciadoNFCe = false;
    private boolean iniciadoNFSe = false;
    private boolean iniciadoSAT = false;
    private boolean contingenciaOnline = false;
    private boolean contingenciaOffline = false;

    private int iTimeout = 10000;
    private String pszTipoEnvio = null;

    // Constantes de Conversao
    private static String hexStr = "0123456789ABCDEF";

    private static String[] binaryArray =
            { "0000", "0001", "0010", "0011",
                    "0100", "0101", "0110", "0111",
                    "1000", "1001", "1010", "1011",
                    "1100", "1101", "1110", "1111" };

    private Random r = new Random();

    private StringBuilder nomeImpressora_Nfce, empCK_Nfce, empPK_Nfce, empCO_Nfce, empCK_Nfse, empPK_Nfse, empCO_Nfse, tipoAmbiente_Nfce;

    //Variaveis para TecToy
    TecToy tectoy = null;

    private SatCallback satCallback = null;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    Runnable thVersaoNT = new Runnable() {
        public void run() {
            char[] data = new char[500];
            eCompararDataHora_NFCe(data);
        }
    };
    private AComunicacao comm;
    private String nomeFachada;

    private int GerarArquivoFormatadoCanc_NFCe (String pszChaveAcessoNFe, String pszProtocoloAutorizacao, String pszModelo,
                                                boolean bImprimir) {
        log (1, "GerarArquivoFormatadoCanc_NFCe(" + pszChaveAcessoNFe + ", " + ", " + pszModelo + ", " + bImprimir + ")");
        try {
            if ( iniciadoNFCe == false )
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            StringBuffer bufferCompleto = new StringBuffer();
            nf.gerarArquivoFormatadoCancNFCe(pszChaveAcessoNFe, pszProtocoloAutorizacao, bufferCompleto, pszModelo, bImprimir);

            String finalArquivoFormat;

            if (Utils.pesquisarValor("CONFIGURACAO\\Impressora", ECF, context).equals("DARUMADR2100") ||
                    nomeImpressora_Nfce.toString().equals("DRM380") || nomeImpressora_Nfce.toString().equals("EPSON") || nomeImpressora_Nfce.toString().equals("TECTOY") ||
                    nomeImpressora_Nfce.toString().equals("Q4") || nomeImpressora_Nfce.toString().equals("TECTOY_80")) {
                finalArquivoFormat = Utils.retirarAcentuacao(bufferCompleto.toString());

                if(finalArquivoFormat.contains("<BMP></BMP>")) {
                    fnImprimirLogoBMP();
                    finalArquivoFormat = finalArquivoFormat.replace("<BMP></BMP>", "");
                }
            } else {
                finalArquivoFormat = bufferCompleto.toString();
            }

            if (!Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", ECF, context).equals("2")) {
                if(nomeImpressora_Nfce.toString().equals("M10")){
                    if(mPrinterManager == null) {
                        mPrinterManager = new PrinterManager(context, this);
                        mPrinterManager.onPrinterStart();
                    }

                    String strDANFe = Utils.retirarAcentuacao(finalArquivoFormat);
                    strDANFe = strDANFe.replace("------------------------------------------------", "");
                    final String[] string = strDANFe.split("\\<BMP></BMP>");
                    Log.i("PrintManager", "sstrAux != null");
                    if (string != null) {
                        // Imprime somente a ultima parte nao vazia
                        String strUltimaParte = "";
                        int l = string.length;
                        for (int i = 0; i < l; i++) {
                            String strDANFe1 = string[i];
                            if (!strDANFe1.isEmpty()) {
                                strUltimaParte = strDANFe1;
                            }
                        }
                        final String finalArquivoFormat1 = strUltimaParte;
                        ThreadPoolManager.getInstance().executeTask(new Runnable() {
                            public void run() {
                                try {
                                    Log.i("PrintManager", "Dentro do loop");
                                    mPrinterManager.sendRAWData(finalArquivoFormat1.getBytes());
                                    mPrinterManager.sendRAWData("\u001dV\u0001".getBytes());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    int ret;
                    if (tectoy != null) {
                        tectoy.imprimir(finalArquivoFormat);
                        ret = 0;
                    } else {
                        ret = enviarComando(finalArquivoFormat);
                        if (nomeImpressora_Nfce.toString().equals("EPSON")) {
                            try {
                                // Faz o corte Epson
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }

                            ret = enviarComando("\u001Bm\n");
                        }
                        if (nomeImpressora_Nfce.toString().equals("Q4")) {
                            try {
                                // Faz o corte Epson
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }

                            ret = enviarComando("\u001Bm\n");
                        }
                    }

                    switch (ret)
                    {
                        case -1:
                            throw new TelleviaException(0, "Falha na comunicacao com a impressora");
                    }
                }
            }
            log (16, "GerarArquivoFormatadoCanc_NFCe(" + 1 + ")");
            return 1;

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log (16, ExceptionTraceFormatter.format(e, new StringBuilder("GerarArquivoFormatadoCanc_NFCe("), ")"));
                return e.getCode();
            }else{
                log (16, ExceptionLogFormatter.format(e, new StringBuilder("GerarArquivoFormatadoCanc_NFCe("), ")"));
                throw e;
            }
        }
    }

    private int GerarArquivoFormatadoNF_NFCe (String pszModeloDocumento, String pszTipoImpressao,
                                              int iIndiceCabecalho, int iIndiceRodape, StringBuffer pszBuffer,
                                              String pszNomeFantasia, String pszRegistroMSG){
        log (1, "GerarArquivoFormatadoNF_NFCe(" + pszModeloDocumento + ", , " + iIndiceCabecalho + ", " + iIndiceRodape + ", , " + pszNomeFantasia + ", " + pszRegistroMSG + ")");
        try{
            if ( iniciadoNFCe == false )
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            nf.gerarArquivoFormatado_Nfce(pszModeloDocumento, pszTipoImpressao, pszBuffer,
                    pszNomeFantasia, pszRegistroMSG, iIndiceRodape);

            String pszBufferNFCe = pszBuffer.toString();
            int iRetorno = 1;

            if( pszTipoImpressao.equals("OFFLINE") )
                contingenciaOffline = true;

            if (!Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", ECF, context).equals("2")) {

                try {
                    int ret = -1;

                    if (nomeImpressora_Nfce.toString().equals("NONUS") ||
                            nomeImpressora_Nfce.toString().equals("DRM380") ||
                            nomeImpressora_Nfce.toString().equals("TELLEVIA250") ||
                            nomeImpressora_Nfce.toString().equals("TELLEVIA350") ||
                            nomeImpressora_Nfce.toString().equals("EPSON") || nomeImpressora_Nfce.toString().equals("TECTOY")
                            || nomeImpressora_Nfce.toString().equals("TECTOY_80") || nomeImpressora_Nfce.toString().equals("Q4") ||
                            nomeImpressora_Nfce.toString().equals("M10") || nomeImpressora_Nfce.toString().equals("DARUMADR2100")) {
                        pszBufferNFCe = Utils.retirarAcentuacao(pszBufferNFCe);
                    }

                    if (nomeImpressora_Nfce.toString().equals("NONUS")) {
                        int indexInicioItens = pszBufferNFCe.indexOf("***");
                        int indexFimItens = pszBufferNFCe.indexOf("QTD.");
                        String itensComandos = pszBufferNFCe.substring(0, indexFimItens);
                        ret = enviarComando(itensComandos);
                        Thread.sleep(5000);

                        itensComandos = pszBufferNFCe.substring(indexFimItens, indexInicioItens);
                        enviarComando(itensComandos);
                        Thread.sleep(5000);

                        String QRCodeCommandString = Utils.fnLerArquivoTexto("ComandoQRCodeNonus.txt", context);
                        enviarBitMapNonus(QRCodeCommandString);
                        int faturaPos = pszBufferNFCe.indexOf("------------------------------------------------");
                        String resto = null;
                        if (faturaPos > -1) {
                            String itensFatura = pszBufferNFCe.substring(indexInicioItens, faturaPos).replace("*", "");
                            enviarComando(itensFatura);

                            pszBufferNFCe = pszBufferNFCe.substring(faturaPos);

                            indexInicioItens = pszBufferNFCe.indexOf("***");
                            indexFimItens = pszBufferNFCe.indexOf("QTD.");

                            itensComandos = pszBufferNFCe.substring(0, indexFimItens);
                            itensComandos = itensComandos.replace("------------------------------------------------", "");
                            enviarComando(itensComandos);
                            Thread.sleep(5000);

                            itensComandos = pszBufferNFCe.substring(indexFimItens, indexInicioItens);
                            enviarComando(itensComandos);
                            Thread.sleep(5000);

                            QRCodeCommandString = Utils.fnLerArquivoTexto("ComandoQRCodeNonus.txt", context);
                            enviarBitMapNonus(QRCodeCommandString);

                            resto = pszBufferNFCe;
                            resto = resto.substring(indexInicioItens, resto.length());

                        } else {
                            resto = pszBufferNFCe;
                            resto = resto.substring(indexInicioItens, resto.length());
                        }

                        resto = resto.replace("***", "");

                        enviarComando(resto);
                        enviarComando("\n" + "\n" + "\n" + "\n");
                    } else if (nomeImpressora_Nfce.toString().equals("M10")) {
                        if(mPrinterManager == null) {
                            mPrinterManager = new PrinterManager(context, this);
                            mPrinterManager.onPrinterStart();
                        }

                        String strDANFe = pszBufferNFCe.replace("------------------------------------------------", "");
                        //Preparando para rodar a Thread, fazemos um split no QRCode para poder imprimir o QRCode específico da M10
                        boolean blContingencia = contingenciaOffline;
                        final String[] string = strDANFe.split("\\<BMP></BMP>");
                        Log.i("PrintManager", "sstrAux != null");
                        if (string != null) {
                            String pszBuffer1Qrcode = "", pszLinkQrCode1 = "", pszBuffer2Qrcode = "";
                            String pszBuffer1Qrcode2 = "", pszLinkQrCode2 = "", pszBuffer2Qrcode2 = "";
                            int iNumeroEnvio = 0;
                            int l = string.length;
                            for(int i=0; i < l; i++){
                                String strDANFe1 = string[i];
                                Log.i("PrintManager", "strDANFe.isEmpty() == false");
                                if (!strDANFe1.isEmpty()) {
                                    try {
                                        strDANFe1 = strDANFe1.replace("<BMP></BMP>", "");
                                        int indexQrcode = strDANFe1.indexOf("QRCODEBMP");

                                        if( iNumeroEnvio == 0){
                                            pszBuffer1Qrcode = strDANFe1.substring(0, indexQrcode);
                                            pszBuffer2Qrcode = strDANFe1.substring(indexQrcode+9);
                                            pszLinkQrCode1 = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
                                            iNumeroEnvio++;
                                        }else{
                                            pszBuffer1Qrcode2 = strDANFe1.substring(0, indexQrcode);
                                            pszBuffer2Qrcode2 = strDANFe1.substring(indexQrcode+9);
                                            pszLinkQrCode2 = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
                                        }
                                    } catch (Exception e) {
                                        Log.i("PrintManager", e.getMessage());
                                    }
                                }
                            }
                            final String finalPszBuffer1Qrcode = pszBuffer1Qrcode;
                            final String finalPszLinkQrCode1 = pszLinkQrCode1;
                            final String finalPszBuffer2Qrcode = pszBuffer2Qrcode;
                            final boolean finalBlContingncia = blContingencia;
                            final String finalPszLinkQrCode2 = pszLinkQrCode2;
                            final String finalPszBuffer1Qrcode2 = pszBuffer1Qrcode2;
                            final String finalPszBuffer2Qrcode2 = pszBuffer2Qrcode2;
                            ThreadPoolManager.getInstance().executeTask(new Runnable(){
                                public void run() {
                                    try {
                                        Log.i("PrintManager", "Dentro do loop");
                                        // Captura somente a primeira parte para imprimir a DANFE até o BMP
                                        mPrinterManager.sendRAWData(finalPszBuffer1Qrcode.getBytes());
                                        mPrinterManager.printQRCode(finalPszLinkQrCode1, 0, 200);
                                        mPrinterManager.sendRAWData(finalPszBuffer2Qrcode.getBytes());
                                        mPrinterManager.sendRAWData("\u001dV\u0001".getBytes());

                                        if(finalBlContingncia) {
                                            mPrinterManager.sendRAWData(finalPszBuffer1Qrcode2.getBytes());
                                            mPrinterManager.printQRCode(finalPszLinkQrCode2, 0, 200);
                                            mPrinterManager.sendRAWData(finalPszBuffer2Qrcode2.getBytes());
                                            mPrinterManager.sendRAWData("\u001dV\u0001".getBytes());
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if (nomeImpressora_Nfce.toString().equals("DASCOM")) {
                        String[] comandosNonus = nf.trataLayoutNonus(pszBufferNFCe);

                        ret = enviarComando(comandosNonus[0]);
                        String sNomeBmp = "QRCODEDASCOM.bmp";

                        enviarBitMapNonus(sNomeBmp);
                        if (comandosNonus[2] != null) {
                            enviarComando("\n");
                            Thread.sleep(2000);
                            enviarComando(comandosNonus[2]);
                            sNomeBmp = "QRCODEDASCOM.bmp";
                            enviarBitMapNonus(sNomeBmp);

                            enviarComando("\n\n");
                        } else {
                            String qrCode1 = comandosNonus[1];
                            qrCode1 = qrCode1.replace("***", "");
                            qrCode1 = qrCode1.replace("\n", "");
                            qrCode1 = qrCode1.replace("\r", "");
                            enviarComando(qrCode1);
                            enviarComando("\n");
                        }
                    } else if(nomeImpressora_Nfce.toString().equals("DARUMADR2100") || nomeImpressora_Nfce.toString().equals("DRM380") || nomeImpressora_Nfce.toString().equals("EPSON") ||  nomeImpressora_Nfce.toString().equals("TECTOY") ||
                            nomeImpressora_Nfce.toString().equals("Q4") || nomeImpressora_Nfce.toString().equals("TECTOY_80")){
                        pszBufferNFCe = pszBufferNFCe.replace("------------------------------------------------", "");
                        final String[] string = pszBufferNFCe.split("<BMP></BMP>");
                        if (string != null) {
                            for (String strDANFe : string) {
                                if (!strDANFe.isEmpty()) {
                                    // Enviando a logomarca
                                    fnImprimirLogoBMP();

                                    strDANFe = strDANFe.replace("<BMP></BMP>", "");

                                    char[] qrcodeBmp = new char[10];
                                    regRetornarValor_NFCe("CONFIGURACAO\\QrcodeBMP", qrcodeBmp);
                                    String strQrcodeBmp = new String(qrcodeBmp);
                                    if(strQrcodeBmp.equals("1")){
                                        int indexQrcode1 = strDANFe.indexOf("QRCODEBMP");
                                        String pszBuffer1Qrcode = strDANFe.substring(0, indexQrcode1);
                                        String pszBuffer2Qrcode = strDANFe.substring(indexQrcode1+9);
                                        String pszLinkQrCode1 = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
                                        //Enviar a primeira parte da DANFe
                                        enviarComando( pszBuffer1Qrcode );
                                        //Imprimir QRCode
                                        fnImprimirQrcodeBMP(pszLinkQrCode1);
                                        //Enviar a parte da DANFe apos o QRCode
                                        ret = enviarComando( pszBuffer2Qrcode );
                                    }else{
                                        if(tectoy != null) {
                                            tectoy.imprimir(strDANFe);
                                            tectoy.acionarGuilhotina();
                                        }
                                        else
                                            ret = enviarComando(strDANFe);

                                        if (nomeImpressora_Nfce.toString().equals("EPSON")) {
                                            // Faz o corte Epson
                                            Thread.sleep(50);
                                            ret = enviarComando( "\u001Bm\n" );
                                        }

                                        if (nomeImpressora_Nfce.toString().equals("Q4")) {
                                            // Faz o corte Epson
                                            Thread.sleep(50);
                                            ret = enviarComando( "\u001Bm\n" );
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        pszBufferNFCe = pszBufferNFCe.replace("------------------------------------------------", "");
                        ret = enviarComando(pszBufferNFCe);
                    }

                    if (ret == -1)
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora");
                }
                catch(Exception e){
                    e.getMessage();
                    iRetorno = 0;
                }
            }

            log (16, "GerarArquivoFormatadoNF_NFCe(" + iRetorno + ")");
            return iRetorno;
        }catch(TelleviaException e){
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log (16, ExceptionTraceFormatter.format(e, new StringBuilder("GerarArquivoFormatadoNF_NFCe("), ")"));
                return e.getCode();
            }else{
                log (16, ExceptionLogFormatter.format(e, new StringBuilder("GerarArquivoFormatadoNF_NFCe("), ")"));
                throw e;
            }
        }
    }

    private int GerarArquivoFormatadoNF_NFSe (){
        log (1, "GerarArquivoFormatadoNF_NFSe()");
        try{
            if (iniciadoNFSe == false)
                construtorNFSe();

            ns.GerarXmlAuxiliar();
            StringBuffer buffNfse = ns.gerarArquivoFormatado_Nfse();
            String nf = buffNfse.toString();
            int rc;

            if (!Utils.pesquisarValor("NFSe\\ImpressaoCompleta", OUTRO, context).equals("2")) {
                rc = enviarComando(nf);
                if (rc != 0)
                    throw new TelleviaException(0, "Erro ao comunicar com a impressora");
            }

            log (16, "GerarArquivoFormatadoNF_NFSe(" + 1 + ")");
            return 1;
        }
        catch (TelleviaException e){
            final String msgErro = e.getMessage();

            if ( !comm.isConnected() && Utils.erro == 1 )
                throw new TelleviaException(0, "Erro de comunicacao com a impressora");

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log (16, ExceptionTraceFormatter.format(e, new StringBuilder("GerarArquivoFormatadoNF_NFSe("), ")"));
                return e.getCode();
            }else{
                log (16, ExceptionLogFormatter.format(e, new StringBuilder("GerarArquivoFormatadoNF_NFSe("), ")"));
                throw new TelleviaException("Erro: " + msgErro);
            }
        }
    }

    private int aguardaCompactacao(char[] pszDadosRetorno) {
        log (1, "aguardaCompactacao()");

        char[] pszDados = new char[2];
        pszDados[0] = 29;
        pszDados[1] = 6;

        // O comando e reenviado a cada consulta ate a resposta indicar '0' ou '8'
        while (enviarComando(new String(pszDados)) >= 0) {
            log (16, "Iniciando compactacao..");

            for ( int i = 0; i < pszDadosRetorno.length; i++ )
                pszDadosRetorno[i] = ' ';

            int rc = respostaComando(pszDadosRetorno);
            if (rc < 0) {
                log (16, "aguardaCompactacao(-1)");
                return -1;
            }

            char dataByte = pszDadosRetorno[6];
            if ((dataByte == '0' || dataByte == '8')) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                    throw new TelleviaException("aguardaCompactacao(" + ie.getMessage() + ")");
                }
                log (16, "aguardaCompactacao(" + rc + ", " + Utils.fnCharToString(pszDadosRetorno) + ")");
                return rc;
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException ie) {
                log (16, "aguardaCompactacao(" + ie.getMessage() + ")");
                throw new TelleviaException("aguardaCompactacao [ " + ie.getMessage() + " ]");
            }
        }

        log (16, "aguardaCompactacao(-1)");
        return -1;
    }

    /**
     * Aplica os valores informados na key @FRAMEWORK do arquivo de configuração.
     */
    private void definirValorFramework(String textoDefiniridos) {
        // "@FRAMEWORK(LOGMEMORIA=15;TIMEOUTWS=3000)" splits into "", "", "LOGMEMORIA=15",
        // "TIMEOUTWS=3000". For text starting with "@FRAMEWORK(" the first two pieces are empty,
        // so parameters start at index 2. Trailing empty pieces are dropped by split.
        String[] parametrosFramework = textoDefiniridos.split("@FRAMEWORK|\\(|\\)|;");
        // Fewer than three pieces means nothing was given between the parentheses.
        if (parametrosFramework.length < 3)
            throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador @FRAMEWORK. Pelo menos um deve ser configurado.");

        for (int itemAnterior = 2; itemAnterior < parametrosFramework.length; itemAnterior = itemAnterior + 1) {
            // An empty piece, as from ";;", is rejected. The decrement turns the index into the
            // 1-based parameter number shown in the message.
            if (parametrosFramework[itemAnterior].trim().equals(""))
                throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + --itemAnterior + " do identificado @FRAMEWORK.");

            int pos = parametrosFramework[itemAnterior].indexOf('=');
            // Rejects a piece without '=' or with nothing before it. The value is everything after
            // the first '=', so it may itself contain '='.
            if (pos <= 0)
                throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + --itemAnterior + " do identificado @FRAMEWORK.");

            String identificador = parametrosFramework[itemAnterior].substring(0, pos);
            String parametro = parametrosFramework[itemAnterior].substring(pos + 1);

            // Only keys already present in mpConstFramework are accepted. The key is stored
            // upper-cased and trimmed, the value exactly as written.
            if (!this.mpConstFramework.containsKey(identificador.toUpperCase().trim()))
                throw new TelleviaComunicacaoException(TextConcat.concat("Parametro do identificado @FRAMEWORK inesistente! Parametro[", identificador, "=", parametro, "]"));

            this.mpConstFramework.put(identificador.toUpperCase().trim(), parametro);
            if (identificador.equalsIgnoreCase("LOGMEMORIA")) {
                // Integer.parseInt does not trim, so "LOGMEMORIA= 15" throws NumberFormatException
                // here just like a non-numeric value. Negative levels change nothing.
                int nivelLog = Integer.parseInt(parametro);
                if (nivelLog > 0) {
                    logMemoria.iniciaLog(nivelLog);
                } else if (nivelLog == 0) {
                    logMemoria.fechaLog();
                }
            } else if (identificador.equalsIgnoreCase("TIMEOUTWS")) {
                setTimeout(Integer.parseInt(parametro));
            }
        }
    }

    /**
     * Realiza a impressão do QrCode para o modelo Nonus
     *
     * @param pszParametro - String com o conteúdo para ser gerado o QrCode
     */
    private int enviarBitMapNonus(String pszParametro) {
        int retorno = -1;
        String msgLog = TextConcat.concat("enviarBitMapNonus(", pszParametro, ", )");
        log(1, msgLog);
        try {
            comm.produto = 0;
            // The QR code write is bracketed by preDispatch and posDispatch with dispatchEnvio
            // (20000 unless changed).
            preDispatch(this.dispatchEnvio);
            comm.escreverQrCode(pszParametro);
            posDispatch(this.dispatchEnvio);
        } catch (TelleviaComunicacaoException exception) {
            // Only the exact, case-sensitive value "FALSE" swallows the exception; any other
            // stored value rethrows it.
            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(65536, "enviarBitMapNonus(" + exception.getMessage() + ")");
                throw exception;
            }
        }

        log(16, "enviarBitMapNonus(" + retorno + ")");
        return retorno;
    }

    /**
     * Envia e recebe um comando interno.
     *
     * @param pszComando Representa o comando a ser enviado para a impressora.
     * @param bBuffer    O buffer que recebe a resposta.
     * @return O valor 0 para retorno OK ou -1 para erro.
     */
    private int enviarReceberComandoInterno(String pszComando, char[] bBuffer) {
        int retorno = -1;
        String mesangemLog = TextConcat.concat("enviarReceberComandoInterno(", pszComando, ", )");
        log(1, mesangemLog);
        boolean bRetorno = false;
        try {
            comm.produto = 0;
            comm.escreverDados(pszComando);
            bRetorno = comm.lerDados(bBuffer);
        } catch (TelleviaComunicacaoException exception) {
            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "enviarReceberComandoInterno(" + exception.getMessage() + ")");
                throw exception;
            }
        }

        // The result is 0 only when lerDados reported success. A swallowed exception or a failed
        // read leaves -1.
        if (bRetorno)
            retorno = 0;

        log(16, "enviarReceberComandoInterno(" + retorno + ")");
        return retorno;
    }

    /**
     * Gera emissão do XML de NFCe.
     *
     * @param pszStatusProc Status de envio.
     * @return Codigo de retorno da emissao.
     */
    private int fnGerarXML(int pszStatusProc) {
        int retorno = 1;
        String pszMensagemLog = TextConcat.concat("fnGerarXML(", pszStatusProc, ")");
        String tagDocXML = "";
        log(1, pszMensagemLog);
        try {
            /* Validacao se houve construcao de NFCe */
            if (!iniciadoNFCe) {
                // The NFCe object is built on first use.
                construtorNFCe();
            }
            String[] saidaXML;
            StringBuffer retornoWS = new StringBuffer();

            // This is cleared before each send, so a flag left by an earlier timeout does not turn
            // this result into -1.
            contingenciaOnline = false;

            saidaXML = new String[1];
            /* Gera xml formatado para enviar para o webService */
            String sXMLFormatado = nf.fnGerarXMLEnvio(pszStatusProc);
            log(16, "XML gerado [ " + sXMLFormatado + " ]");
            // With HabilitarSAT "1" the XML goes to SAT and the method returns there. Web service
            // sending, XML history and numbering below are skipped.
            if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
                int iRetornoSat = 0;

                log(16, "HabilitarSAT [ 1 ]");
                iRetornoSat = envioSATDadosXMLAuxiliar(sXMLFormatado, 1, false);
                // SAT code -51 is raised as an exception rather than returned.
                if (iRetornoSat == -51) {
                    throw new TelleviaException(iRetornoSat, "Erro encontrado: " + "Erro na impressao do CFe. Impressora sem papel");
                }
                return iRetornoSat;
            } else {
                String sDescarteSubstituicao = nf.fnRetornarDescarteSubstituicao();
                saidaXML = envioWSDadosXMLAuxiliar(sXMLFormatado, sDescarteSubstituicao, saidaXML, true, true);

                if (Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context).trim().equals("1")) {
                    log(16, "HistoricoXML [ 1 ]");

                    if (saidaXML != null) {
                        tagDocXML = Utils.fnRetornarValorTagXML(saidaXML[0].trim(), "DocXMLBase64");
                        if (!tagDocXML.trim().isEmpty()) {

                            byte[] decodeBase64;
                            decodeBase64 = Base64.decode(tagDocXML, Base64.DEFAULT);

                            // Decoded bytes are read with the platform default charset. The file
                            // is named after the DocChaAcesso tag plus ".xml".
                            String docXMLAuxiliar = new String(decodeBase64);
                            String chaveNFe = Utils.fnRetornarValorTagXML(saidaXML[0].trim(), "DocChaAcesso");
                            StringBuilder nomeArquivo = new StringBuilder();
                            nomeArquivo.append(chaveNFe).append(".xml");
                            log(16, "Resposta do webservice OK, gravando arquivo [ " + nomeArquivo + " ]");
                            Utils.fnGravarLocalArquivo(docXMLAuxiliar, chaveNFe, ".xml", "", 1, this.context);
                        }
                    }
                }
                String sNumeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);
                String sProxNumeroNFe;
                if (sNumeracaoAutomatica.equals("1")) {
                    log(16, "Numeracao automatica [ 1 ]");
                    String strNumeroNota = Utils.pesquisarValor("IDE\\nNF", 1, context);
                    // The next number is stored after each send, so "41" becomes "42". A
                    // non-numeric nNF throws NumberFormatException.
                    int iProxNumerNFe = Integer.valueOf(strNumeroNota) + 1;
                    sProxNumeroNFe = String.valueOf(iProxNumerNFe);
                    Utils.RegAlterarValor("IDE\\nNF", sProxNumeroNFe, 1, context);
                    log(16, "Numero da proxima nota [ " + sProxNumeroNFe + " ]");
                }

                // In contingency the printing step is skipped, and the code comes from retWS[9]
                // below.
                if (contingenciaOffline || contingenciaOnline) {
                    retorno = -1;
                } else {
                    String sNomeImpressora = nomeImpressora_Nfce.toString();
                    retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", saidaXML[0], 48, 1, retornoWS, sNomeImpressora, "");
                }

                // Results 1 and -1 are replaced by the status mapped from Utils.retWS[9].
                if (retorno == 1 || retorno == -1) {
                    retorno = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
                }
                log(16, "fnGerarXML(" + retorno + ")");

                return retorno;
            }
        } catch (TelleviaException exception) {
            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(exception, new StringBuilder("fnGerarXML("), ")"));
                throw exception;
            }
            // With TRATAEXCECAO "FALSE" the exception code is returned instead.
            log(16, ExceptionTraceFormatter.format(exception, new StringBuilder("fnGerarXML("), ")"));
            return exception.getCode();
        }
    }

    /**
     * Realiza a emissão em contingencia Offline
     */
    private int fnTratarContingenciaOffline() {
        log(16, "Iniciando emissao em contingencia Offline");
        int retorno = 1;

        if (!iniciadoNFCe) {
            construtorNFCe();
        }

        String[] resposta;

        StringBuffer xmlRetornado = new StringBuffer();
        resposta = new String[1];

        int iRetorno = 1;
        String sNomeImpressora;

        if ("CANC".equals(getTipoEnvio())) {
            String nome = "XMl_Cancelamento.xml";
            nf.contingenciaCanc(nome);
            sNomeImpressora = nomeImpressora_Nfce.toString();
            iRetorno = GerarArquivoFormatadoCanc_NFCe(nome, resposta[0], sNomeImpressora, true);

        } else {
            String XMLContingencia = nf.fnIniciarContingencia(true);
            log(16, TextConcat.concat("XML gerado em contingencia [ ", XMLContingencia, " ]"));
            // "109" is held in retWS[9] while the contingency file is printed and is replaced by
            // "-14" afterwards.
            Utils.retWS[9] = "109";
            String sSerieContingencia = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context);
            String sProxNumeroNFe;
            // Numbering advances here only when there is no contingency series and automatic
            // numbering is on.
            if (sSerieContingencia.equals("N")
                    && Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1")) {
                log(16, "NumeracaoAutomatica [ 1 ]");
                String strNumeroNota = Utils.pesquisarValor("IDE\\nNF", 1, context);
                int iProxNumerNFe = Integer.valueOf(strNumeroNota) + 1;
                sProxNumeroNFe = String.valueOf(iProxNumerNFe);
                Utils.RegAlterarValor("IDE\\nNF", sProxNumeroNFe, 1, context);
                log(16, "Numero da proxima nota [ " + sProxNumeroNFe + " ]");
            }

            String sImpressao = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
            // Unless ImpressaoCompleta is "2", a dropped Bluetooth link is reopened before
            // printing. If that fails, the note is still recorded as offline (-14) and code 0 is
            // thrown.
            if (!sImpressao.equals("2")) {
                String chkInicializado = comm.getPszTipoComunicacao();
                if (chkInicializado != null) {
                    if (chkInicializado.equals("BLUETOOTH") && !comm.isConnected()) {
                        try {
                            iniciarComunicacao();
                        } catch (TelleviaException ex) {
                            Utils.retWS[9] = "-14";
                            Utils.retWS[5] = "Nota emitida em contingencia OffLine";
                            throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
                        }
                    }
                }
            }
            sNomeImpressora = nomeImpressora_Nfce.toString();
            iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, xmlRetornado, sNomeImpressora, "");
            Utils.retWS[9] = "-14";
            Utils.retWS[5] = "Nota emitida em contingencia OffLine";
            // Reset so that the next fnGerarXML is not treated as contingency.
            contingenciaOffline = false;
        }
        String sAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context);
        // With AvisoContingencia "1" the outcome is thrown instead of returned, and success 1 is
        // reported as 2.
        if (sAvisoContingencia.equals("1")) {
            if (iRetorno == 1) {
                iRetorno = 2;
            }
            throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia Offline");
        }
        retorno = iRetorno;

        return retorno;
    }

    /**
     * Trata a excecao retornada pelo webservice: grava a auditoria e decide pela emissao em contingencia.
     */
    private int fnVerificarExceptionWS(Exception varExcpt, boolean verCtg) {
        int retorno = 1;
        String mensagemErro;

        File arquivo_auditoria = null;
        FileWriter escrever = null;
        BufferedWriter escreveArq;
        SimpleDateFormat formato_data;

        String gravar_log;

        log(1, "Verificando erro ao emitir a nota");
        log(16, ExceptionLogFormatter.format(varExcpt, new StringBuilder("Exception retornada para tratamento = ")));

        try {
            // From Android 11 (API 30) the audit file lives in "IT4R" under the app-specific
            // external directory; older versions use the external storage root. Each call appends
            // one timestamped line plus a blank line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                arquivo_auditoria = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", "Auditoria_WS.txt");
            } else {
                arquivo_auditoria = new File(Environment.getExternalStorageDirectory(), "Auditoria_WS.txt");
            }

            if (!arquivo_auditoria.exists()) {
                arquivo_auditoria.createNewFile();
            }

            formato_data = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
            String data_formatada = formato_data.format(new Date());

            gravar_log = " - Retorno do webservice - ";
            escrever = new FileWriter(arquivo_auditoria, true);
            escreveArq = new BufferedWriter(escrever);
            escreveArq.append(data_formatada + gravar_log + "\"" + varExcpt.getMessage() + "\"" + "\n");

            escreveArq.newLine();
            escreveArq.close();
        } catch (Exception ioe) {
            Log.i("IT4R", ioe.getMessage());
        }

        String UF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
        // Emitters in SP never reach contingency: once the audit line is written, every exception
        // handed here ends in code -301.
        if (UF.equals("SP")) {
            throw new TelleviaException(-301, "Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");
        }

        mensagemErro = varExcpt.toString();
        boolean statusProc = comm.isConnected();
        // One reconnect attempt is made after 300 ms. Its failure is ignored and does not change
        // the outcome.
        if (!statusProc) {
            try {
                Thread.sleep(300);
                comm.iniciar();
            } catch (Exception except) {
                // falha na reconexao e ignorada
            }
        }

        boolean result;
        // The checks below run in order and the first match decides. Most branches leave by
        // exception; the returned codes are 1 (HTTP 500), -16, -99 or -14.
        String falha = "(.*?)Unable to resolve host(.*?)";
        Pattern pattern = Pattern.compile(falha);
        Matcher matchs = pattern.matcher(mensagemErro);
        result = matchs.find();
        if (result) {
            if (verCtg) {
                contingenciaOffline = true;
                int iStatusProc = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
            } else {
                throw new TelleviaException(-14, mensagemErro);
            }
        } else if (mensagemErro.contains("Encerramento com descarte gerado")) {
            throw new TelleviaException(7, mensagemErro);
        } else if (verCtg && mensagemErro.equals("illegal property: Documentos")) {
            throw new TelleviaException(-1, "NFCe nao autorizada");
        } else if (mensagemErro.equals("HTTP request failed, HTTP status: 500")) {
            // o retorno permanece 1
        } else if (mensagemErro.contains("NFCe não autorizada")) {
            throw new TelleviaException(-1, mensagemErro);
        } else if (mensagemErro.equals("HTTP request failed, HTTP status: 404")) {
            if (verCtg) {
                contingenciaOffline = true;
                int iStatusProc = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
            } else {
                throw new TelleviaException(-14, mensagemErro);
            }
        } else if (varExcpt.toString().contains("Read timed out") || varExcpt.toString().contains("I/O error during system call, Connection timed out") || (varExcpt.toString().contains("timeout"))) {
            if ("CANC".equals(getTipoEnvio())) {
                log(16, "TIMEOUT do servidor, resposta nao encontrada");
                String PathXML, nXML;
                String localArquivos;

                nXML = "XMl_Cancelamento.xml";
                localArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
                PathXML = Utils.fnLerLocalArquivo(nXML, localArquivos, 1, context);

                String NFCeNumero = Utils.fnRetornarValorTagXML(PathXML, "NtfNumero");
                String NFCeSerie = Utils.fnRetornarValorTagXML(PathXML, "NtfSerie");
                String NFCeChave = Utils.fnRetornarValorTagXML(PathXML, "ChaAcesso");
                String evexJust = Utils.fnRetornarValorTagXML(PathXML, "EvexJust");
                retorno = tCFCancelarOffLine_NFCe(NFCeNumero, NFCeSerie, NFCeChave, evexJust);
                // A successful offline cancellation (1) is reported as -16.
                if (retorno == 1) {
                    retorno = -16;
                }
                log(16, "Cancelamento gerado em contingencia offline");
            } else {
                // A timeout on a note already being sent in offline contingency returns -16
                // without generating anything new.
                if (nf.bEnvioContingenciaOffline) {
                    retorno = -16;
                } else {
                    log(16, "TIMEOUT do servidor, resposta nao encontrada");
                    contingenciaOnline = true;
                    String cnpjEmit = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
                    String numeroNFCe = Utils.pesquisarValor("IDE\\nNF", 1, context);
                    String sResposta = "", serieNFCe = Utils.pesquisarValor("IDE\\Serie", 1, context);

                    String tpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1, context);
                    String numeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);
                    if (Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, context).equals("1")) {
                        if (tpEmis.equals("9")) {
                            nf.fnIniciarContingencia(true);
                            log(16, "Gravando arquivo em contingencia");
                            retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, new StringBuffer(), nomeImpressora_Nfce.toString(), "");
                        } else {
                            log(16, "NaoReenvioCont [ 1 ]");
                            // The temporary discard file is named per number and series, e.g. nNF
                            // "41" and series "1" give "DescarteNum411.tmp".
                            String nome = "DescarteNum" + numeroNFCe + serieNFCe + ".tmp";
                            sResposta = nf.fnGerarDescarte(numeroNFCe, serieNFCe);
                            nf.fnCriptografarContOff(sResposta, nome, cnpjEmit);
                            log(16, TextConcat.concat(new StringBuilder("Gerando descarte temporario para nota "), numeroNFCe, " da serie ", serieNFCe));
                            // Setting tpEmis to "9" sends later timeouts with NaoReenvioCont into
                            // the branch above, which writes the contingency file directly instead
                            // of another discard.
                            Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, context);
                            retorno = 7;
                        }
                        if (numeracaoAutomatica.equals("1")) {
                            log(16, "Numeracao Automatica [ 1 ]");
                            String tag = "IDE\\nNF";

                            int iNroNota = Integer.valueOf(numeroNFCe);
                            iNroNota = iNroNota + 1;
                            numeroNFCe = "";
                            numeroNFCe = TextConcat.concat(numeroNFCe, iNroNota);
                            Utils.RegAlterarValor(tag, numeroNFCe, 1, context);
                            log(16, "Numero da proxima nota [ " + numeroNFCe + " ]");
                        }
                    } else {
                        String chaveAcesso = "";
                        int tmpNota;
                        if (tpEmis.equals("1")) {
                            String sXML = TextConcat.concat(TextConcat.concat("<SubstituirDocumento><CNPJ_emit>", cnpjEmit, "</CNPJ_emit><nNF>", numeroNFCe, "</nNF><serie>"), serieNFCe, "</serie></SubstituirDocumento>");
                            if (Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("N")) {
                                tmpNota = Integer.valueOf(numeroNFCe);
                                tmpNota = tmpNota + 1;
                                // With SerieContingencia "N" the stored nNF is advanced before the
                                // contingency XML is generated, and tmpNota follows it. With
                                // automatic numbering, nNF 41 becomes 42 here and 43 at the end of
                                // this branch.
                                Utils.RegAlterarValor("IDE\\nNF", TextConcat.concat("", tmpNota), 1, context);
                                log(16, "Alterando o numero da nota para geracao em contingencia..");
                            } else {
                                tmpNota = Integer.valueOf(numeroNFCe);
                            }
                            chaveAcesso = nf.fnIniciarContingencia(true);

                            log(16, "Gerado arquivo de contingencia");
                            log(16, TextConcat.concat("XML gerado em contingencia [ ", chaveAcesso, " ]"));

                            chaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
                            nf.fnCriptografarContOff(sXML, chaveAcesso + ".ctgParam", cnpjEmit);
                            log(16, "Gerado arquivo com parametros de substituicao de nota");
                        } else {
                            tmpNota = Integer.valueOf(numeroNFCe);
                            chaveAcesso = nf.fnIniciarContingencia(true);
                            log(16, "Gravando arquivo em contingencia");
                        }

                        if (numeracaoAutomatica.equals("1")) {
                            log(16, "Numeracao Automatica [ 1 ]");
                            String tag = "IDE\\nNF";

                            int iNroNota = tmpNota;
                            iNroNota = iNroNota + 1;
                            numeroNFCe = "";
                            numeroNFCe = TextConcat.concat(numeroNFCe, iNroNota);
                            Utils.RegAlterarValor(tag, numeroNFCe, 1, context);
                            log(16, "Numero da proxima nota [ " + numeroNFCe + " ]");
                        }
                        retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, new StringBuffer(), nomeImpressora_Nfce.toString(), "");

                        contingenciaOnline = false;
                    }
                    String sAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context);
                    // With AvisoContingencia "1" a successful contingency issue is reported as 5.
                    // This branch always ends by throwing, whatever the code.
                    if (sAvisoContingencia.equals("1") && retorno == 1) {
                        retorno = 5;
                    }
                    throw new TelleviaException(retorno, "Encerramento realizado em Contingencia Offline devido Timeout" + " de conexao");
                }
            }
        } else if (mensagemErro.contains("O Stream nao pode ser fechado corretamente")) {
            contingenciaOffline = true;
            int iStatusProc = fnIniciarContingencia(-14, "");
            throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
        } else if (varExcpt.toString().contains("SSL handshake aborted")) {
            contingenciaOffline = true;
            int iStatusProc = fnIniciarContingencia(-14, "");
            throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
        } else if (Pattern.compile("O parametro de (.*?) esta vazia ou (.*?)").matcher(varExcpt.toString()).find()) {
            retorno = -99;
        } else if (verCtg) {
            if (Pattern.compile("(.*?)SocketTimeoutException(.*?)").matcher(varExcpt.toString()).find()) {
                contingenciaOffline = true;
                int iStatusProc = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
            } else if (Pattern.compile("(.*?)Network is unreachable(.*?)").matcher(varExcpt.toString()).find()) {
                contingenciaOffline = true;
                int iStatusProc = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
            } else {
                if (Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1")) {
                    retorno = 3;
                }
                throw new TelleviaException(retorno, "Encerramento realizado em contingencia online");
            }
        } else {
            retorno = -14;
        }
        return retorno;
    }

    /**
     * Inicializa a classe.
     *
     * @param activity          Contexto da activity.
     * @param stringTipoConexao String que define o tipo de conexão. Pode ser: (@WIFI ou @BLUETOOTH). Veja o exemplo:
     *                          @WIFI;(IP= 192.168.0.31, PORT= 8000, Timeout= 1000)
     * @param strFramework      String que define parametros do Mobile Framework. Adiciona tags que servem para configurações do framework. Hierarquia das tags.
     *                          @FRAMEWORK()  Onde entre os parenteses possa ser colocado parametros para configurações. Exemplo:
     *                          @FRAMEWORK(LOGMEMORIA=15)
     * @return Objeto da classe Framework.
     */
    public static TelleviaMobile inicializar(Context activity, String stringTipoConexao, String strFramework) {
        try {
            return new TelleviaMobile(activity, stringTipoConexao, strFramework);
        } catch (TelleviaComunicacaoException exception) {

            // No instance exists yet, so the raw framework text is checked. Text right after the
            // first '=' following TRATAEXCECAO must start with TRUE (any case) to rethrow, so
            // "TRATAEXCECAO= TRUE" returns null. Without the key, every failure returns null.
            int nInicio = strFramework.indexOf("TRATAEXCECAO");
            if (nInicio != -1) {
                String subtext = strFramework.substring(nInicio);
                subtext = subtext.substring(subtext.indexOf("=") + 1);
                if (subtext.toUpperCase().startsWith("TRUE"))
                    throw exception;
            }
            return null;
        } catch (Exception exception) {
            int nInicio = strFramework.indexOf("TRATAEXCECAO");
            if (nInicio != -1) {
                String subtext = strFramework.substring(nInicio);
                subtext = subtext.substring(subtext.indexOf("=") + 1);
                if (subtext.toUpperCase().startsWith("TRUE")) {
                    // Exceptions other than TelleviaComunicacaoException are rethrown wrapped in a
                    // TelleviaException.
                    throw new TelleviaException(ErrorMessageFormatter.format(exception, new StringBuilder("Nao pode construir a fachada [ "), " ]"));
                }
            }
            return null;
        }

    }

    // Converts the first 8 characters of a binary string into two hex digits, e.g. "10100011"
    // gives "A3". Shorter input throws StringIndexOutOfBoundsException. A 4-character group that
    // is not 0/1 text adds no digit, so the result can be shorter than two characters.
    private static String myBinaryStrToHexString(String binaryStr) {
        String hex = "";
        String f4 = binaryStr.substring(0, 4);
        String b4 = binaryStr.substring(4, 8);

        for (int i = 0; i < binaryArray.length; i++) {
            if (f4.equals(binaryArray[i]))
                hex += hexStr.substring(i, i + 1);
        }
        for (int i = 0; i < binaryArray.length; i++) {
            if (b4.equals(binaryArray[i]))
                hex += hexStr.substring(i, i + 1);
        }
        return hex;
    }

    /**
     * Retorna uma String com informação estendida sobre o SAT.
     *
     * @param iIndice          Indice da informacao pedida.
     * @param pszInfoEstendida Buffer que recebe a informacao.
     * @return 1 para sucesso, -1 para retorno vazio ou o codigo da excecao.
     */
    private int rInfoEstendida_SAT(String iIndice, char[] pszInfoEstendida) {
        String msgLog = TextConcat.concat("rInfoEstendida_SAT(", iIndice, ", )");
        int iRetorno = 1;
        log(1, msgLog);

        try {
            if (!iniciadoSAT) {
                construtorSAT();
            }
            sat.GerarXmlAuxiliar();
            String retorno = sat.retornarInfoEstendida(iIndice);
            // An empty answer gives -1 but is still copied into the buffer.
            if (retorno.isEmpty()) {
                iRetorno = -1;
            }
            Utils.fnStringToChar(retorno, pszInfoEstendida);

            log(16, "rInfoEstendida_SAT(" + iRetorno + ", Indice: " + iIndice + " | Retorno: " + Utils.fnCharToString(pszInfoEstendida) + ")");
        } catch (TelleviaException exception) {
            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(exception, new StringBuilder("rInfoEstendida_SAT("), ")"));
                throw exception;
            }
            log(16, ExceptionTraceFormatter.format(exception, new StringBuilder("rInfoEstendida_SAT("), ")"));
            iRetorno = exception.getCode();
        }

        return iRetorno;
    }

    /**
     * Returns the bonded devices as "address [name]". Every failure is logged and yields null
     * instead of an exception: no adapter, the adapter not reaching STATE_ON, or no bonded
     * devices.
     */
    public static List<String> retornaDispositivosBluetooth()
    {
        TelleviaLogger.getReference().log(1, "DISCOVERY", "Inicio de discovery.");

        List<String> lstDispositivosParaRetorno = null;

        try
        {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

            if (btAdapter == null){
                throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
            }
            else {
                if(!btAdapter.isEnabled()){
                    // enable() does not wait for the adapter, so the loop below polls its state.
                    btAdapter.enable();
                }

                int i = 1;

                // Ten polls 100 ms apart give the adapter about one second to reach STATE_ON.
                while(btAdapter.getState() != BluetoothAdapter.STATE_ON) {

                    if(i > 10) throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
                    i++;
                    Thread.sleep(100);
                }

                // Discovery is started and then cancelled, and the list is built only from bonded
                // devices, not discovered ones.
                if (btAdapter.startDiscovery()) {
                    i = 1;
                    while(!btAdapter.isDiscovering() && i <= 10){
                        i++;
                        Thread.sleep(100);
                    }
                }

                btAdapter.cancelDiscovery();
            }

            Set<BluetoothDevice> setDispositivosPareados = btAdapter.getBondedDevices();

            if (setDispositivosPareados.isEmpty()){
                throw new TelleviaComunicacaoException("Nao foi achado nenhum dispositivo para realizar a comunicacao.");
            }
            else{

                lstDispositivosParaRetorno = new ArrayList<String>();

                for (BluetoothDevice d : setDispositivosPareados) {
                    lstDispositivosParaRetorno.add(String.format("%s [%s]", d.getAddress(), d.getName()));
                }
            }
        }
        catch(Exception ex)
        {
            String strErro = "Erro ao tentar localizar algum dispositivo apto a se conectar [ ";
            strErro = strErro + ex.getMessage() + " ]";
            TelleviaLogger.getReference().log(65536, "DISCOVERY", strErro);

        }

        TelleviaLogger.getReference().log(16, "DISCOVERY", "Discovery finalizado.");

        return lstDispositivosParaRetorno;
    }

    /**
     * Sends the first tamanho entries of pszCupomFiscal in one request and returns 1 on success,
     * otherwise a code. pszCupomFiscal must hold at least tamanho entries and at least one, since
     * the catch block reads entry 0. Unless TRATAEXCECAO is exactly "FALSE", failures are thrown
     * as TelleviaException instead of returned.
     */
    private int wsEnviarCupomNFCe(String[] pszCupomFiscal, String pszChaveEmpresa, String pszIdPDV, String pszChaveAcesso,
                                  String parametros, String pszVersaoGNE, int tamanho, String[] pszDocumentosRetorno,
                                  int pInterface, boolean pfAuxiliar, boolean pfDadosBruto){

        // A chave usada no MD5 nao e gravada no log
        log(1,"wsEnviarCupomNFCe(" + Arrays.toString(pszCupomFiscal)
                + ", " + pszChaveEmpresa
                + ", " + pszIdPDV
                + ", ***"
                + ", " + parametros
                + ", " + pszVersaoGNE
                + ", " + tamanho
                + ", , " + pInterface
                + ", " + pfAuxiliar
                + ", " + pfDadosBruto
                + ")");

        ITServiceWs WS = ITServiceWs.getInstancia();

        String pszCNPJ			= Utils.pesquisarValor("EMIT\\CNPJ",1, context);
        String pszImpressora 	= Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1,context);
        String pszMSat			= Utils.pesquisarValor("CONFIGURACAO\\marcaSAT",2,context);
        String pszVersaoXML 	= "";
        String pszEmail   		= Utils.pesquisarValor("AVISOSERV\\email", 1,context);
        String pszDias	 		= Utils.pesquisarValor("AVISOSERV\\dias", 1,context);
        int indice_return 		= -1;
        try
        {
            indice_return = WS.verificarWs(pszCNPJ,pszMSat,pszImpressora,context);
            if(indice_return==-8){
                throw new TelleviaException(indice_return,"Usuário não Autorizado");
            }
        }
        catch (TelleviaException dex)
        {
            // TRATAEXCECAO must be present in mpConstFramework. Any value other than "FALSE" makes
            // the -8 failure propagate.
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16,"wsEnviarCupomNFCe(" + indice_return +")");
                throw dex;
            }
            else
            {
                log(16,"wsEnviarCupomNFCe(" + indice_return +")");
                return indice_return;
            }
        }

        try
        {

            log(1,"Iniciando conexao ao webservice");

            if(!(pszChaveEmpresa != null && !pszChaveEmpresa.trim().equals("")))
            {
                throw new TelleviaException(-99,"O parametro de Chave da Empresa esta vazia ou invalida");
            }

            if(!(pszIdPDV != null && !pszIdPDV.trim().equals("")))
            {
                throw new TelleviaException(-99,"O parametro de Identificacao de PDV esta vazio ou invalido");
            }

            if(!(pszVersaoGNE != null && !pszVersaoGNE.trim().equals("")))
            {
                throw new TelleviaException(-99,"O parametro de Versao do GNE esta vazio ou invalido");
            }

            if(!(tamanho > 0))
            {
                throw new TelleviaException(-99,"O parametro de Quantidade de Documentos esta invalido");
            }

            // Replacing document 0 with a Consulta marker makes the catch block skip the
            // contingency submission for this failure.
            if(getContext() == null)
            {
                pszCupomFiscal[0] ="<Consulta></Consulta>";
                indice_return = -14;
                throw new TelleviaException(-14,"Erro encontrado: Nao existe Context setado para conexao com webservice");
            }

            // The hash is taken over document 0 with only CRLF pairs removed, before the loop
            // below cuts each document at its first '\r'. Moving this after the loop changes
            // EmpCK.
            String pInput = pszCupomFiscal[0].replaceAll("\r\n", "");
            String EmpCK  = this.nf.gerarMD5(pszChaveAcesso,pInput);

            pszVersaoXML =  nf.gerarXmlInfo(this.getContext(), MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION, 1, context);

            String[] pszWsdl = new String[4];
            pszWsdl[0] = "";
            pszWsdl[1] = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
            pszWsdl[2] = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
            pszWsdl[3] = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";


            HttpTransportSE ht;
            SoapObject request;

            String enderecoCfg = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor",1,context);
            if(enderecoCfg.equals(""))
            {
                // With no EnderecoServidor set, pInterface indexes pszWsdl and must be 1 to 3,
                // because index 0 is an empty endpoint. A configured address overrides the
                // endpoint, but pInterface == 3 still selects the "Recepcaows" element below.
                ht = new HttpTransportSE(EnderecoWS.resolver(pszWsdl[pInterface]),getTimeout());
                log(1,"Endpoint de envio [ " + pszWsdl[pInterface] + " ]");
            }
            else
            {
                ht = new HttpTransportSE(enderecoCfg,getTimeout());
                log(1,"Endpoint de envio [ " + enderecoCfg + " ]");
            }

            request = new SoapObject("InvoiCy","Execute");
            String ns = "InvoiCy";
            SoapObject header      = new SoapObject(ns,"Cabecalho");
            SoapObject InvoiCy     = new SoapObject(ns,"InvoiCy");
            SoapObject info        = new SoapObject(ns,"Informacoes");
            SoapObject dados       = new SoapObject(ns,"Dados");
            SoapObject dadosItens;

            info.addProperty("Texto",  pszVersaoXML);

            header.addProperty("EmpPK",  pszChaveEmpresa);
            header.addProperty("EmpCK",  EmpCK);
            header.addProperty("EmpCO",  pszIdPDV);

            InvoiCy.addProperty("Cabecalho", header);
            InvoiCy.addProperty("Informacoes", info);

            for (int i = 0; i < tamanho; i++) {

                // Remove acentuacao e descarta o que vier apos o primeiro '\r'
                pszCupomFiscal[i] = Utils.retirarAcentuacao(pszCupomFiscal[i]);

                int pos = pszCupomFiscal[i].indexOf('\r');

                if(pos == -1)
                {
                    pszCupomFiscal[i] = pszCupomFiscal[i];
                }
                else
                {
                    pszCupomFiscal[i] = pszCupomFiscal[i].substring(0, pos);
                }

                dadosItens = new SoapObject(ns,"DadosItem");
                dadosItens.addProperty("Documento",pszCupomFiscal[i]);
                dadosItens.addProperty("Parametros",parametros);

                dados.addProperty("DadosItem",dadosItens);

                // Auditoria do documento enviado
                final File auditoriaFile;

                // From API 30 the audit file goes in the app-specific external directory under
                // IT4R; below that it goes in the root of shared external storage.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
                    auditoriaFile = new File (this.context.getExternalFilesDir(null).getPath() + "//IT4R", "Auditoria_WS.txt");
                else
                    auditoriaFile = new File (Environment.getExternalStorageDirectory(), "Auditoria_WS.txt");

                if(!auditoriaFile.exists())
                {
                    auditoriaFile.createNewFile();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
                String timeStamp = sdf.format(new Date());

                // Append mode makes the audit file keep growing across calls. The file is reopened
                // for every document.
                BufferedWriter wr = new BufferedWriter(new FileWriter(auditoriaFile, true));
                wr.append(timeStamp + " - Documento - \"" + pszCupomFiscal[i] + "\"\n");
                wr.newLine();
                wr.append(timeStamp + " - Parametros - \"" + parametros + "\"\n");
                wr.close();
            }

            InvoiCy.addProperty("Dados",dados);

            request.addProperty(pInterface == 3 ? "Recepcaows" : "Invoicyrecepcao", InvoiCy);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            // Envio
            log(16,"Enviando XML ao webservice");

            String pszTipoComunicacao = comm.getPszTipoComunicacao();
            pszTipoComunicacao = pszTipoComunicacao == null ? "" : pszTipoComunicacao;

            boolean pfImpressoraConectada;
            // For BLUETOOTH the printer link is closed during the POST and reopened only if it was
            // open before. A failed reconnect is ignored, so the send result still stands.
            if ( pszTipoComunicacao.equals("BLUETOOTH") ) {
                // Fecha a conexao bluetooth durante o envio e a reabre em seguida
                pfImpressoraConectada = false;

                if ( comm.isConnected() ) {
                    comm.fechar();
                    pfImpressoraConectada = true;
                }

                // POST
                ht.call(ns + "/Execute", envelope);

                if ( pfImpressoraConectada ) {
                    try {
                        comm.iniciar();
                    } catch (TelleviaException e) {
                        // falha ao reconectar e ignorada
                    }
                }
            } else {
                //POST
                ht.call(ns + "/Execute", envelope);
            }

            Object response = envelope.getResponse();
            log(16,"Envio realizado com sucesso");

            if(response != null){

                if(response instanceof SoapObject)
                {
                    SoapObject sa = (SoapObject)response;
                    SoapObject mensagem = (SoapObject)sa.getProperty("Mensagem");

                    log(16,"Retorno do webservice [ " + mensagem.toString() + " ]");

                    // Auditoria do retorno
                    final File auditoriaFile;

                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
                        auditoriaFile = new File (this.context.getExternalFilesDir(null).getPath() + "//IT4R", "Auditoria_WS.txt");
                    else
                        auditoriaFile = new File (Environment.getExternalStorageDirectory(), "Auditoria_WS.txt");

                    if(!auditoriaFile.exists())
                    {
                        auditoriaFile.createNewFile();
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
                    String timeStamp = sdf.format(new Date());

                    BufferedWriter wr = new BufferedWriter(new FileWriter(auditoriaFile, true));
                    wr.append(timeStamp + "Retorno do webservice [ " + mensagem.toString() + " ]\n");
                    wr.newLine();
                    wr.close();

                    SoapObject mensagemItem = (SoapObject)mensagem.getProperty("MensagemItem");

                    SoapPrimitive CodigoRetorno = (SoapPrimitive)mensagemItem.getProperty("Codigo");

                    // Utils.retWS is shared static state. Slots 9 and 5 are overwritten by every
                    // response that reaches this point.
                    String pszErroCodigo = mensagemItem.getProperty(0).toString();
                    Utils.retWS[9] = pszErroCodigo;
                    String pszErroTexto  = mensagemItem.getProperty(1).toString();
                    Utils.retWS[5] = pszErroTexto;

                    // Only code 100 reports the emission through enviarDadosEmissao. If that is
                    // not -8 and the situation is neither 105 nor 501, a tpEmis of "9" is reset to
                    // "1" and contingenciaOffline is cleared.
                    if(CodigoRetorno.toString().equals("100"))
                    {
                        //Pegar o SitCodigo criar uma string recebendo tagxml com sitcodigo e outra recebendo tagxml sitdescricao
                        String xmlSaida 	= mensagemItem.toString();
                        String pszCodSaida 	= Utils.fnRetornarValorTagXML(xmlSaida, "SitCodigo");
                        String pszDescSaida = Utils.fnRetornarValorTagXML(xmlSaida, "SitDescricao");
                        String pszXmlEnviado = pszCupomFiscal[0];
                        String pszVersao    = String.format("%02d.%02d.%02d", MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);

                        indice_return = WS.enviarDadosEmissao(pszXmlEnviado, xmlSaida, pszChaveEmpresa, pszImpressora, pszMSat, "", pszVersao, pszEmail, pszDias,context);
                        if(indice_return!=-8){

                            if(pszCodSaida.equals("105"))
                            {
                                // The Consulta marker keeps this code out of the contingency
                                // submission in the catch block.
                                pszCupomFiscal[0] ="<Consulta></Consulta>";
                                throw new TelleviaException(-1, "Erro ao enviar: Codigo " + pszCodSaida + ", " + pszDescSaida);

                            }
                            else if(pszCodSaida.equals("501"))
                            {
                                // Same as above: the marker keeps this code out of contingency.
                                pszCupomFiscal[0] ="<Consulta></Consulta>";
                                throw new TelleviaException(-1, "Erro ao enviar: Codigo " + pszCodSaida + ", " + pszDescSaida);

                            }

                            if(Utils.pesquisarValor("IDE\\tpEmis",1, context).equals("9"))
                            {
                                contingenciaOffline = false;
                                Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, context);
                            }
                        }else{
                            throw new TelleviaException(indice_return,"Usuário não Autorizado");
                        }
                    }
                    else if(CodigoRetorno.toString().equals("109"))
                    {
                        // Codes 108 and 109 hand off to fnIniciarContingencia, and execution still
                        // continues into the document parsing below.
                        indice_return = fnIniciarContingencia(109, "");
                    }
                    else if(CodigoRetorno.toString().equals("108"))
                    {
                        indice_return = fnIniciarContingencia(108, "");
                    }
                    else
                    {
                        // For "0" and any other code, an exception is thrown only when
                        // pfDadosBruto is set. Otherwise the numeric code is kept and parsing
                        // continues. A non-numeric code makes Integer.valueOf throw, which lands
                        // in the catch block.
                        if(CodigoRetorno.toString().equals("0"))
                        {
                            pszErroCodigo = CodigoRetorno.toString();
                            indice_return = Integer.valueOf(pszErroCodigo);

                            SoapPrimitive CodigoErro = (SoapPrimitive)mensagemItem.getProperty("Descricao");

                            if(pfDadosBruto)
                            {
                                throw new TelleviaException(indice_return,"Erro encontrado: " + CodigoErro.toString());

                            }
                        }
                        else if(CodigoRetorno.toString().equals("999"))
                        {
                            // Retorno 999 e tratado como timeout
                            log(16,"Retorno 999 - Entrando no fluxo de TIMEOUT do SERVIDOR");
                            throw new TelleviaException("Read timed out");
                        }
                        else
                        {
                            pszErroCodigo = CodigoRetorno.toString();
                            indice_return = Integer.valueOf(pszErroCodigo);

                            SoapPrimitive CodigoErro = (SoapPrimitive)mensagemItem.getProperty("Descricao");

                            if(pfDadosBruto)
                            {
                                throw new TelleviaException(indice_return,"Erro encontrado: " + CodigoErro.toString());

                            }
                        }
                    }

                    String pszCupomArquivo = "";

                    // With an empty Documentos, the whole MensagemItem is written to RetornoWS.xml
                    // and the method returns 1, whatever indice_return was set to above.
                    if(mensagemItem.getProperty("Documentos").toString().trim().isEmpty())
                    {
                        // Sem documentos no retorno: grava a mensagem inteira

                        Utils.apagarArquivo("RetornoWS.xml",this.context);
                        pszCupomArquivo = mensagemItem.toString();

                        Utils.gerarArquivo(pszCupomArquivo, "RetornoWS.xml", context);

                        return 1;
                    }

                    SoapObject aoDocumentos = (SoapObject)mensagemItem.getProperty("Documentos");

                    // pszDocumentosRetorno must have a slot for every returned document, and only
                    // slot 0 is written to RetornoWS.xml.
                    for(int j = 0;j < aoDocumentos.getPropertyCount();j++)
                    {

                        SoapObject aiDocumento = (SoapObject)aoDocumentos.getProperty(j);
                        String pszDocumento = ((SoapPrimitive)aiDocumento.getProperty("Documento")).toString();

                        pszDocumentosRetorno[j] = pszDocumento;

                    }

                    log(16,"Gravando resposta do webservice");
                    Utils.apagarArquivo("RetornoWS.xml",this.context);

                    pszCupomArquivo = pszDocumentosRetorno[0].trim();

                    Utils.gerarArquivo(pszCupomArquivo, "RetornoWS.xml", context);

                    log(16,"Finalizando conexao com webservice");
                    // This path also returns 1 regardless of the code kept above.
                    contingenciaOffline = false;

                    log(16,"wsEnviarCupomNFCe(1)");
                    return 1;
                }
                else
                {
                    log(16,"Erro ao obter resposta do webservice");
                    throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + response.toString() + " ]");
                }
            }
            else
            {
                File arquivoAuditoria;
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
                    arquivoAuditoria = new File( this.context.getExternalFilesDir(null).getPath() + "//IT4R", "Auditoria_WS.txt");
                else
                    arquivoAuditoria = new File (Environment.getExternalStorageDirectory(), "Auditoria_WS.txt");

                if(!arquivoAuditoria.exists())
                {
                    arquivoAuditoria.createNewFile();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
                String timeStamp = sdf.format(new Date());

                BufferedWriter wr = new BufferedWriter(new FileWriter(arquivoAuditoria, true));
                wr.append(timeStamp + " - RESPOSTA NULA - " + "\n");
                wr.newLine();
                wr.close();

                throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA." );
            }

        }
        catch (Exception e)
        {
            // Consultas e eventos nao sao enviados para a contingencia
            if ( !pszCupomFiscal[0].contains("<Consulta>") && !pszCupomFiscal[0].contains("</Consulta>")
                    && !pszCupomFiscal[0].contains("<EnvioEvento>") && !pszCupomFiscal[0].contains("</EnvioEvento>"))
            {
                String pszXmlEnviado = pszCupomFiscal[0];
                String pszVersao    = String.format("%02d.%02d.%02d", MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);

                WS.enviarDadosEmissaoCtg(pszXmlEnviado, pszChaveEmpresa, pszImpressora, pszMSat, "", pszVersao, pszEmail,pszDias, context);

                indice_return = fnVerificarExceptionWS(e,pfDadosBruto);
            }

            // Every caught exception, including a TelleviaException thrown inside the try, is
            // rethrown with the code worked out above. Only TRATAEXCECAO == "FALSE" returns the
            // code instead.
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16,"wsEnviarCupomNFCe(" + indice_return +")");
                throw new TelleviaException(indice_return,"Erro de comunicacao com o webservice: " + e.getMessage());
            }
        }

        log(16,"wsEnviarCupomNFCe(" + indice_return + ")");

        return indice_return;
    }
	
/************************************************************
	//############### ENVIO DE DOCUMENTOS FISCAIS #############
	*************************************************************/
	
	private int wsEnviarCupomNFCeElgin(String[] pszXmls, String pszChaveEmpresa, String pszIdentificacaoPDV,
			String pszVersao, String pszGne, String pszDirDll, int pnQtdeMsg, String[] pszRetornos, int pnAmbiente,
			boolean pbUsarCtg, boolean pbTrataExcecao) {

		// Sends pnQtdeMsg NFC-e documents and stores the decoded authorized XML in pszRetornos[0]
		// and RetornoWS.xml. Returns 1 on success, otherwise an error code or an exception
		// depending on TRATAEXCECAO.
		int retorno = -1;
		ITServiceWs itService = ITServiceWs.getInstancia();
		ElginNFCeServiceWs elginService = ElginNFCeServiceWs.getInstancia();
		String cnpjEmitente = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
		String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
		String marcaSat = Utils.pesquisarValor("CONFIGURACAO\\marcaSAT", 2, context);
		String emailAviso = Utils.pesquisarValor("AVISOSERV\\email", 1, context);
		String diasAviso = Utils.pesquisarValor("AVISOSERV\\dias", 1, context);
		
		try {
			retorno = itService.verificarWs(cnpjEmitente, marcaSat, impressora, context);
			// -8 is the "user not authorized" answer from the check service.
			if (retorno == -8) {
				throw new TelleviaException(retorno, "Usuário não Autorizado");
			}
		} catch (TelleviaException de) {
			// With TRATAEXCECAO set to "FALSE" the code is returned; any other value rethrows.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "wsEnviarCupomNFCe(" + retorno + ")");
				return retorno;
			}
			else
			{
				log(16, "wsEnviarCupomNFCe(" + retorno + ")");
				throw de;
			}
		}

		try {	
			// Bloco destinado à execução do procedimento de teste dos
			// parâmetros de entrada
			log(1, "Iniciando conexao ao webservice Elgin");
			if (pszChaveEmpresa == null || pszChaveEmpresa.trim().equals("")) {
				throw new TelleviaException(-99,
						"O parametro de Chave da Empresa esta vazia ou invalida");
			}
			if (pszIdentificacaoPDV == null || pszIdentificacaoPDV.trim().equals("")) {
				throw new TelleviaException(-99,
						"O parametro de Identificacao de PDV esta vazio ou invalido");
			}
			if (pszDirDll == null || pszDirDll.trim().equals("")) {
				throw new TelleviaException(-99,
						"O parametro de Versao do GNE esta vazio ou invalido");
			}
			if (pnQtdeMsg <= 0) {
				throw new TelleviaException(-99,
						"O parametro de Quantidade de Documentos esta invalido");
			}
			if (getContext() == null) {
				retorno = -14;
				// Marking the document as a query makes the catch block skip the contingency
				// report and fnVerificarExceptionWS, so the caller gets -14 unchanged.
				pszXmls[0] = "<Consulta></Consulta>";
				throw new TelleviaException(-14,"Erro encontrado: Nao existe Context setado para conexao com webservice");
			}

			nf.gerarXmlInfo(getContext(), MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION, 1, this.context);

			String[] arrStrEndereco = { "", "",
					"https://homolog.nfce.staging.veraciti.com.br/api/v1",
					"https://homolog.nfce.staging.veraciti.com.br/api/v1" };

			
			// Bloco de envio do XML
			String tokenWS = "";
			// Puxa o endereço do WS,caso nao tiver criado, ou esteja vazio
			// vai utilizar o padrao por default setado na variável acima
			String endPoint = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, this.context);

			if (endPoint.equals("")) {
				// pnAmbiente indexes the table above. 0 and 1 give an empty endpoint, and values
				// outside 0..3 throw inside the try.
				endPoint = EnderecoWS.resolver(arrStrEndereco[pnAmbiente]);	
			}
			
			log(1, "Endpoint de envio [ " + endPoint + " ]");

			// Caso a comunicação seja via BLUETOOTH ela deve ser interrompida
			// para conectar-se ao web services. Ao final desta, deve ser
			// restabelecida
			boolean bReconectarBt = false;
			String pszTipoComunicacao = comm.getPszTipoComunicacao();
			// The Bluetooth link is closed for the web service call and reopened after all
			// documents are sent. A failed reopen is ignored.
			if (pszTipoComunicacao != null && pszTipoComunicacao.equals("BLUETOOTH") && comm.isConnected()) 
			{
				comm.fechar();
				bReconectarBt = true;
			}

			String empkel = Utils.pesquisarValor("CONFIGURACAO\\EmpPK", 1, this.context) + ":"	+ Utils.pesquisarValor("CONFIGURACAO\\EmpCK", 1, this.context);
			// NO_WRAP keeps the whole "EmpPK:EmpCK" encoding on a single line.
			String nfceBasicCredential = Base64.encodeToString(empkel.getBytes(), Base64.NO_WRAP);
			String wsServiceUrl = endPoint + "/auth2_token/token";
			
			tokenWS = elginService.generateToken(wsServiceUrl, nfceBasicCredential);
			/** SERVICE WS FOR SEND NFCE */
			String response = "";
			// pszXmls must hold at least pnQtdeMsg entries. Each document is cut at its first
			// carriage return, and only the last response is kept for parsing below.
			for (int i = 0; i < pnQtdeMsg; i++) {
				pszXmls[i] = Utils.retirarAcentuacao(pszXmls[i]);
				int pos = pszXmls[i].indexOf("\r");
				if (pos != -1)
					pszXmls[i] = pszXmls[i].substring(0, pos);
				log(16, "Enviando XML ao webservice");
				response = elginService.sendDocument(endPoint, tokenWS, pszXmls[i]);
			}

			if (bReconectarBt) 
			{
				try {
					comm.iniciar();
				} catch (TelleviaException e) { /* falha na reconexao e ignorada */}
			}

			JSONObject jsonObj_response = new JSONObject(response);
			String response_xml_aux = "";
			// The service answers with either "xml" or "response_xml". The second key is tried
			// only when the first is absent.
			try {
				response_xml_aux = jsonObj_response.getString("xml");
			} catch (Exception e) {
				response_xml_aux = jsonObj_response.getString("response_xml");
			}
			
			boolean responseConting1 = false;
			try 
			{
				// A missing contingency flag is read as false.
				responseConting1 = jsonObj_response.getBoolean("issued_in_contingency");
			} catch (Exception e) {}
			

			log(16, "Envio realizado com sucesso");
			if (response != "") {

				if (response_xml_aux != null) {
					log(16, "Retorno do webservice [ " + response + " ]");

					Utils.retWS[9] = responseConting1 ? "109"	: "100";
					Utils.retWS[5] = "Sucesso";

					if (responseConting1)
					{
						retorno = fnIniciarContingencia(109, "");
					}

					String xml;
					try {
						byte[] base64_decoder = Base64.decode(jsonObj_response.getString("xml"), Base64.DEFAULT);
						xml = new String(base64_decoder);
					} catch (Exception e) {
						try {
							byte[] base64_decoder = Base64.decode(jsonObj_response.getString("response_xml"), Base64.DEFAULT);
							xml = new String(base64_decoder);
						} catch (Exception e2) {
							throw new TelleviaException(-1, "NFCe não autorizada. " + response_xml_aux);
						}
					}

					// Faz Saneamento / Tratamento do código informado pelo
					// Webservice, para dessa forma tomar a ação correta
					// com base nas respostas do WebService
					String codigo_status;
					String motivo;
					// Voiding responses carry codigo_status/motivo. Others carry
					// sefaz_status_code/status, and event responses nest them under
					// informacao_evento.
					if (pszXmls[0].contains("<Inutilizacao>")) {
						codigo_status = jsonObj_response
						.getString("codigo_status");
						motivo = jsonObj_response.getString("motivo");
					} else {
						try {
							codigo_status = jsonObj_response
							.getString("sefaz_status_code");
							motivo = jsonObj_response.getString("status");
						} catch (Exception e) {
							codigo_status = jsonObj_response.getJSONObject("informacao_evento").getString("codigo_status");
							jsonObj_response = jsonObj_response.getJSONObject("informacao_evento");
							motivo = jsonObj_response.getString("motivo");
						}
					}

					// Gives "06.12.03", the version passed to gerarXmlInfo.
					String retornoDia = String.format("%02d.%02d.%02d", MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);

					retorno = itService.enviarDadosEmissao(
							pszXmls[0], xml, pszChaveEmpresa,
							impressora, marcaSat, "",
							retornoDia,
							emailAviso, diasAviso, context);

					if (retorno != -8) {
					
						// Status 105 and 501 are both treated as a failed send.
						if (codigo_status.equals("105")) {
							// Set to a query so the catch block does not report this rejected
							// document as a contingency emission.
							pszXmls[0] = "<Consulta></Consulta>";
							throw new TelleviaException(-1, "Erro ao enviar: Codigo " + codigo_status + ", " + motivo);
						} else {
							if (codigo_status.equals("501")) 	{
								pszXmls[0] = "<Consulta></Consulta>";
								throw new TelleviaException(-1, "Erro ao enviar: Codigo " + codigo_status + ", " + motivo);
							}
							else {
								// After an authorized send, a tpEmis of 9 is written back as 1 and
								// the offline contingency flag is cleared.
								if (Utils.pesquisarValor("IDE\\tpEmis", 1, this.context).equals("9")) {
									contingenciaOffline = false;
									Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, this.context);
								}

								pszRetornos[0] = xml;
								log(16, "Gravando resposta do webservice");
								Utils.apagarArquivo("RetornoWS.xml", this.context);
								Utils.gerarArquivo(pszRetornos[0].trim(), "RetornoWS.xml", this.context);

								log(16, "Finalizando conexao com webservice");
								this.contingenciaOffline = false;
							}
						}
					}
					else
					{
						throw new TelleviaException(retorno, "Usuário não Autorizado");
					}

					log(16, "wsEnviarCupomNFCe(1)");
					return 1;
										
				} else {
					log(16, "Erro ao obter resposta do webservice");
					throw new NullPointerException();
				}
			} else {
				throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");
			}

		} catch (Exception e) {
			String errorMsg = "";

			// Contingency data is reported only for real emissions, never for queries or events.
			if (!pszXmls[0].contains("<Consulta>") && !pszXmls[0].contains("</Consulta>") && 
				!pszXmls[0].contains("<EnvioEvento>")	&&	!pszXmls[0].contains("</EnvioEvento>")) {
				itService.enviarDadosEmissaoCtg(pszXmls[0],
					pszChaveEmpresa, impressora, marcaSat, "",
					String.format("%02d.%02d.%02d", MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION), emailAviso, diasAviso, context);
				retorno = fnVerificarExceptionWS(e, pbTrataExcecao);
			}
	
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "wsEnviarCupomNFCe(" + retorno + ")");	
				return retorno;
			}
			else
			{
				log(16, "wsEnviarCupomNFCe(" + retorno + ")");				
				errorMsg = "Erro de comunicacao com o webservice: " + e.getMessage();
				throw new TelleviaException(retorno, errorMsg);
			}
		}
	}
	
	/**
	 * Sends one NFS-e through SOAP and fills pszRetornos with each returned document. Returns 1 on
	 * success.
	 */
	private int wsEnviarCupomNFSe(String pszXml, String pszChaveEmpresa, String parCo, String pszSenha,
			String[] pszRetornos, String pszParametros, boolean pbUsarCtg, boolean pbTrataExcecao) {

		int retorno = -1;

		try {
			log(1, "Inicia Web services!");
			String md5Val = ns.gerarMD5(pszSenha,
					pszXml.replaceAll("\r\n", ""));			
			String xmlInfo = ns.gerarXmlInfo(context, MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION, 0, this.context);

			if (pszChaveEmpresa == null || pszChaveEmpresa.trim().equals("")) {
				throw new TelleviaWebServiceException(
						"O parametro de Chave da Empresa esta vazia ou invalida.");
			}
			
			// Endereços de acesso ao webservice
			String[] arrStrEndereco = { "",
					"https://app.invoicy.com.br/arecepcao.aspx?wsdl",
					"https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
					"https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl" };

			// tpAmb indexes the endpoint table. 0 gives an empty address, so only 1..3 reach a
			// server.
			int pos_ambiente = Integer.valueOf(Utils.pesquisarValor("NFSe\\tpAmb",0, context));

			HttpTransportSE ht = new HttpTransportSE(EnderecoWS.resolver(arrStrEndereco[pos_ambiente]), getTimeout());
			String namespace = "InvoiCy";				
			SoapObject requestNode, Invoicyrecepcao, infoElement ,cabecalho, dados, dadosItem;

			requestNode = new SoapObject(namespace, "Execute");
			Invoicyrecepcao = new SoapObject(namespace, "InvoiCy");
			infoElement = new SoapObject(namespace, "Informacoes");
			infoElement.addProperty("Texto", xmlInfo);
			cabecalho = new SoapObject(namespace, "Cabecalho");
			cabecalho.addProperty("EmpPK", pszChaveEmpresa);			
			cabecalho.addProperty("EmpCK", md5Val);
			cabecalho.addProperty("EmpCO", parCo);
			Invoicyrecepcao.addProperty("Cabecalho", cabecalho);
			Invoicyrecepcao.addProperty("Informacoes", infoElement);
			dados = new SoapObject(namespace, "Dados");
			dadosItem = new SoapObject(namespace, "DadosItem");
			dadosItem.addProperty("Documento", pszXml);
			dadosItem.addProperty("Parametros", pszParametros);				
			dados.addProperty("DadosItem", dadosItem);
			Invoicyrecepcao.addProperty("Dados", dados);
			requestNode.addProperty("Invoicyrecepcao", Invoicyrecepcao);

			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);			
			soapEnvelope.bodyOut = requestNode;
			soapEnvelope.dotNet = true;
			
			log(1,"Inicia envio ");
			ht.call("InvoiCy/Execute", soapEnvelope);
			Object myresult = soapEnvelope.getResponse();
			// The response is saved before the null check, so a null result is written as the text
			// "null".
			int retorno2 = Utils.fnGravarLocalArquivo(String.valueOf(myresult), "RetornoWSNS", ".txt",
					"", 0, this.context);
			
			if(retorno2==-1){
				throw new TelleviaException(-52, "Erro ao gerar arquivo de retorno do envio da NFSe");
			}
			
			log(1, "NFSe enviada com sucesso");

			if (myresult == null) 
			{
				throw new TelleviaException(-1,
						"Erro ao pegar a resposta. Resposta NULA.");
			} else {
				if (myresult instanceof SoapObject) 
				{
					requestNode = (SoapObject) myresult;
					Invoicyrecepcao = (SoapObject) requestNode.getProperty("Mensagem");
					SoapObject mensagemItem = (SoapObject) Invoicyrecepcao.getProperty("MensagemItem");
					SoapPrimitive codigo = (SoapPrimitive) mensagemItem.getProperty("Codigo");
					SoapObject documentos = (SoapObject) mensagemItem.getProperty("Documentos");
					int tamanhoLista = documentos.getPropertyCount();
					SoapPrimitive xmlResposta = null;				

					// pszRetornos needs one slot per returned document. An empty list leaves
					// xmlResposta null and ends in the catch block.
					for (int i = 0; i < tamanhoLista; i++) {
						dados = (SoapObject) documentos.getProperty(i);
						xmlResposta = ((SoapPrimitive) dados.getProperty("Documento"));
						log(1, "Pegando resposta webService");
						pszRetornos[i] = xmlResposta.toString();
					}

					setTipoEnvio(null);
					// Slot 0 ends up holding the last document returned.
					pszRetornos[0] = xmlResposta.toString();
					log(16, "Web Service Executado com sucesso!");
					
					retorno = 1;

				} else {
					retorno = -1; //Resposta não conexa a lib
					log(1, "Erro ao pegar resposta");
					throw new TelleviaException(
							retorno,
							"Erro ao pegar a resposta. (" + myresult.toString() + ")");
				}
			}
		} catch (Exception e) {
			String errorMsg = "";
			
			// Every failure, whatever its cause, is either returned as retorno (-1 unless already
			// set) or rethrown as a generic "Contingencia" exception.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return retorno;	
			}
			else
			{
				errorMsg = "Contingencia";
				throw new TelleviaComunicacaoException(errorMsg);
			}
		}
		return retorno;
	}
	
	
	private int wsVerificaStatusNFCe(String[] pszDocumento, String pszChaveEmpresa, String pszIdPDV, String pszChavePDV, String pszVlTotal, String pszPlataforma, int iQtdeXml, String[] pszServidor, int produto, boolean bPersistirXML, boolean bThrowException)
	{
		try {
			log(1, "Verificacao de Status Web Service");
			String szMD5 = "";
			String szXMLInfo = "";
			int iRetorno;
			String[] hostWS = new String[]{"",
								 		   "https://app.invoicy.com.br/arecepcao.aspx?wsdl",
								 		   "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
								 		   "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl"};		
						
			// The MD5 covers only the first document, with every CRLF removed, and it is computed
			// before the parameters below are checked.
			szMD5 = nf.gerarMD5(pszChavePDV, pszDocumento[0].replaceAll("\r\n", ""));
			
			szXMLInfo = nf.gerarXmlInfo(getContext(), MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION, 1,context);
			
			if(pszChaveEmpresa == null || pszChaveEmpresa.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Chave da Empresa esta vazia ou invalida.");
			
			if(pszIdPDV == null || pszIdPDV.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Identificacao de PDV esta vazio ou invalido.");
			
			if(pszPlataforma == null || pszPlataforma.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Versao do GNE esta vazio ou invalido.");
				
			if(iQtdeXml <= 0)
				throw new TelleviaWebServiceException("O parametro de Quantidade de Documentos esta invalido.");
			
			HttpTransportSE transport = null;
			
			// A non-empty EnderecoServidor setting overrides hostWS. Otherwise produto indexes
			// hostWS directly, so it must be 1 to 3, and 0 selects the empty entry.
			String pszEndereco = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, context);
			if(!pszEndereco.equals(""))
				transport = new HttpTransportSE(pszEndereco, getTimeout());
			else 
				transport = new HttpTransportSE(EnderecoWS.resolver(hostWS[produto]), getTimeout());

			SoapObject xmlExe = new SoapObject("InvoiCy", "Execute");
			SoapObject xmlPar = new SoapObject("InvoiCy", "InvoiCy");
			
			//Cria a tag Informacoes
			SoapObject xmlInfo = new SoapObject("InvoiCy", "Informacoes");
			xmlInfo.addProperty("Texto", szXMLInfo);
			
			//Cria a tag Cabecalho
			SoapObject xmlCab = new SoapObject("InvoiCy", "Cabecalho");
			xmlCab.addProperty("EmpPK", pszChaveEmpresa);
			xmlCab.addProperty("EmpCK", szMD5);
			xmlCab.addProperty("EmpCO", pszIdPDV);
			
			xmlPar.addProperty("Cabecalho", xmlCab);
			xmlPar.addProperty("Informacoes", xmlInfo);
			
			//Adiciona a tag Dados
			SoapObject xmlDados = new SoapObject("InvoiCy", "Dados");
			
			// iQtdeXml must not exceed pszDocumento.length. Each entry is rewritten in the
			// caller's array: accents are removed and the text is cut at the first "\r", so
			// "abc\r\ndef" becomes "abc".
			for(int j = 0; j < iQtdeXml; j++)
			{
				SoapObject xmlDadosItem = new SoapObject("InvoiCy", "DadosItem");
				pszDocumento[j] = Utils.retirarAcentuacao(pszDocumento[j]);
				int index = pszDocumento[j].indexOf("\r");
				
				String pszTempXML = index == -1 ? pszDocumento[j] : pszDocumento[j].substring(0, index); 
				
				pszDocumento[j] = pszTempXML; 
				xmlDadosItem.addProperty("Documento", pszDocumento[j]);
				// Every item gets the same pszVlTotal.
				xmlDadosItem.addProperty("Parametros", pszVlTotal);
				xmlDados.addProperty("DadosItem", xmlDadosItem);
			}
			
			//Adiciona a tag Execute
			xmlPar.addProperty("Dados", xmlDados);
			// The root tag name depends on produto: only 3 uses "Recepcaows".
			xmlExe.addProperty(produto == 3 ? "Recepcaows" : "Invoicyrecepcao", xmlPar);
    		
    		//Faz os procedimentos de troca de mensagens
    		SoapSerializationEnvelope ce = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            ce.bodyOut = xmlExe;
            ce.dotNet = true;		            
            
            log(1, "Inicia verificacao");
            transport.call("InvoiCy/Execute", ce);
            
            Object xmlEntrada = ce.getResponse();
            // A reply that is not a SoapObject is not inspected and ends in the success return of 0.
            if (xmlEntrada != null)
            {
            	if(xmlEntrada instanceof SoapObject)
            	{
	            	//Cria o objeto MENSAGEM de retorno        			            	        			            	
            		SoapObject mensagem = (SoapObject)((SoapObject)((SoapObject)xmlEntrada).getProperty("Mensagem")).getProperty("MensagemItem");
            		SoapPrimitive codigoRetornoWS = (SoapPrimitive)mensagem.getProperty("Codigo");
            		
            		//Pega o codigo de retorno
					if(!codigoRetornoWS.toString().equals("999"))
					{		            		
						if(bThrowException)
						{		            				            				            		
		            		SoapPrimitive descricao = (SoapPrimitive)mensagem.getProperty("Descricao");
		            		throw new TelleviaException(descricao.toString());
						}
						
						iRetorno = Integer.parseInt(codigoRetornoWS.toString());
						
						return iRetorno;
					}	            			            	
            	}
            }
            else
            	throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");
		}
		catch(TelleviaWebServiceException erro)
		{
			// Validation failures become a generic "ERRO!" unless TRATAEXCECAO is "FALSE", in
			// which case -1 is returned.
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{	
				log(1, "Erro webservice");	
				throw new TelleviaException("ERRO!");
			}
			return -1;
		}
		catch (Exception e) {
			
			// Any exception whose text contains "500" is reported as success (0), before
			// fnVerificarExceptionWS sees it or TRATAEXCECAO is checked.
			if(e.toString().contains("500"))
			{
				return 0;
			}
			fnVerificarExceptionWS(e, bThrowException);
			// When TRATAEXCECAO is not "FALSE" and fnVerificarExceptionWS returns, execution
			// continues to the success return of 0.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return -1;
			}
		}
		log(1, "Verificacao de Status feita com sucesso");
		return 0;
	}
	
	public int ImprimeCodBarras(String tipo, String codigoBarras, String altura, String largura) {
		log(1, "ImprimeCodBarras(" + tipo + ", " + codigoBarras + ", " + altura + ", " + largura + ")");
		try
		{
			int retornoComando = enviarComando(Utils.ImprimeCodBarras(tipo, codigoBarras, altura, largura));
			if (retornoComando == -1) {
				throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
			}
			else if(tipo.equals("QRCODE") || largura.contains("H"))
			{
				log(16, "ImprimeCodBarras(" + retornoComando + ")");
				return retornoComando;
			}
			else
			{
				// Other barcodes must answer within 6 chars containing ":E00". The reply code then
				// replaces the send result.
				char[] resposta = new char[6];
				retornoComando = respostaComando(resposta);
				if (!String.valueOf(resposta).contains(":E00")) {
					throw new TelleviaException(-1, "Erro encontrado: Resposta do comando incompleta");
				} else {
					log(16, "ImprimeCodBarras(" + retornoComando + ")");
					return retornoComando;
				}
			}
		}
		catch(TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, (new StringBuilder("ImprimeCodBarras(")).append(Utils.logTrace(ex)).append(")").toString());
				return ex.getCode();	
			}
			else
			{
				log(16, (new StringBuilder("ImprimeCodBarras(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
				
		}		
	}
	
	public int RegAlterarValor_NFCe(String pszTag, String pszValor)
	{
		log(1, "RegAlterarValor_NFCe(" + pszTag + ", " + pszValor + ")");
		try 
			{					
			if (!iniciadoNFCe) 
			{
				construtorNFCe();
			}
			
			int codigoRetorno = 0;
			// The series check runs only when SerieContingencia is "S", and only for the two
			// series tags. A -1 from it skips the write and is returned.
			boolean serieContingencia = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("S");
			if(serieContingencia)
			{
				if(pszTag.equals("IDE\\ctgSerie"))
				{
					codigoRetorno = nf.fnVerificarSeries("ctgSerie", pszValor);
				}
				if(pszTag.equals("IDE\\Serie")){
					codigoRetorno = nf.fnVerificarSeries("Serie", pszValor);
				}
			}
			if(codigoRetorno != -1)
			{
				// The auxiliary XML is generated before any value is written.
				nf.GerarXmlAuxiliar();
				codigoRetorno = Utils.RegAlterarValor(pszTag, pszValor, 1, context);
			}
			log(16,"RegAlterarValor_NFCe(" + codigoRetorno + ", Tag: " + pszTag + " | Valor: " + pszValor + ")");
			return codigoRetorno;
		}
		catch(TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegAlterarValor_NFCe(" + Utils.logTrace(ex) + ")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("RegAlterarValor_NFCe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
				
		}		
	}

	public int RegAlterarValor_NFSe(String pszTag, String pszValor) 
	{
		log(1, "RegAlterarValor_NFSe(" + pszTag + ", " + pszValor + ")");
		// On a handled exception the result is codigoRetorno, which stays -1 if the failure came
		// before Utils.RegAlterarValor returned, not ex.getCode().
		int codigoRetorno = -1;
		try 
		{	
			if (!iniciadoNFSe) 
			{
				construtorNFSe();
			}
			ns.GerarXmlAuxiliar();
			codigoRetorno = Utils.RegAlterarValor(pszTag, pszValor, 0, context);
			log(16,"RegAlterarValor_NFSe(" + codigoRetorno + ", Tag: " + pszTag + " | Valor: " + pszValor + ")");
			return codigoRetorno;
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegAlterarValor_NFSe(" + Utils.erro + ")");
			}
			else
			{
				log(16, (new StringBuilder("RegAlterarValor_NFSe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
		return codigoRetorno;
	}

	public int RegAlterarValor_SAT(String szCampo, String szValor) 
	{
		log(1, "RegAlterarValor_SAT(" + szCampo + ", " + szValor + ")");
		// The native SAT path bypasses the lazily built Sat object. construtorSatNativo is called
		// on every use, because this path has no iniciado flag.
		if(mpConstFramework.get("SATNATIVO").equals("TRUE"))
		{			
			try {				
				construtorSatNativo();				
								
				// Null arguments are passed on as empty strings. Success always returns 1,
				// whatever the native side stored.
				satNativo.RegAlterarValor_SAT(szCampo == null ? "" : szCampo, szValor == null ? "" : szValor);				
				log(16,"RegAlterarValor_SAT(1, Tag: " + szCampo + " | Valor: " + szValor + ")");				
				return 1;
			} 
			catch (TelleviaCheckedException ex)
			{						
				log(16, "RegAlterarValor_SAT(" + ex.getCode() + ": " + ex.getMessage() + ")");				
				// Checked native errors are rethrown unchecked with the same code and message
				// unless TRATAEXCECAO is "FALSE".
				if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					throw new TelleviaException(ex.getCode(), ex.getMessage());
				else
					return ex.getCode();
			}
		}
				
		
		
		try 
		{	
			if (!iniciadoSAT) 
			{
				construtorSAT();
			}
			sat.GerarXmlAuxiliar();
			int retorno = Utils.RegAlterarValor(szCampo, szValor, 2, context);
			log(16,"RegAlterarValor_SAT(" + retorno + ", Tag: " + szCampo + " | Valor: " + szValor + ")");
			return retorno;
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegAlterarValor_SAT("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("RegAlterarValor_SAT(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}

	public int RegPersistirXML_NFCe() {
		log(1, "RegPersistirXML_NFCe()");
		try 
		{
			log(16,"RegPersistirXML_NFCe(0)");
			return Utils.RegPersistirXML(context);			
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, (new StringBuilder("RegPersistirXML_NFCe(")).append(Utils.logTrace(ex)).append(")").toString());
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("RegPersistirXML_NFCe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}

	public int RegRetornarValor_NFSe(String pszTag, char[] pszValor) {
		log(1, "RegRetornarValor_NFSe(" + pszTag + ", )");
		// As in RegAlterarValor_NFSe, a handled exception returns -1 rather than the exception
		// code.
		int codigoRetorno = -1;
		try 
		{	
			if (!iniciadoNFSe) 
			{
				construtorNFSe();
			}
			ns.GerarXmlAuxiliar();
			// pszValor is filled in place, so it must be large enough for the stored value.
			codigoRetorno = Utils.retornarValorTag(pszTag, pszValor, 0, context);
			log(16,"RegRetornarValor_NFSe(" + codigoRetorno + ", Tag: " + pszTag + " | Retorno: " + Utils.fnCharToString(pszValor) + ")");
			return codigoRetorno;
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegRetornarValor_NFSe(" + Utils.erro + ")");
				return codigoRetorno;
			}
			else
			{
				log(16, (new StringBuilder("RegRetornarValor_NFSe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}

	public int RegRetornarValor_SAT(String szCampo, char[] szValor) 
	{
		log(1, "RegRetornarValor_SAT(" + szCampo + ", )");
		
		if(mpConstFramework.get("SATNATIVO").equals("TRUE"))
		{			
			try {								
				construtorSatNativo();								
				// The native result is copied into the caller's szValor buffer, so it must be
				// large enough for it.
				String result = satNativo.RegRetornarValor_SAT(szCampo == null ? "" : szCampo);
				Utils.fnStringToChar(result, szValor);
				log(16,"RegRetornarValor_SAT(1, Tag: " + szCampo + " | Valor: " + result + ")");				
				return 1;
			} 
			catch (TelleviaCheckedException ex)
			{
				log(16, "RegRetornarValor_SAT(" + ex.getCode() + ": " + ex.getMessage() + ")");
				
				if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					throw new TelleviaException(ex.getCode(), ex.getMessage());
				else
					return ex.getCode();
			}
		}
		
		
		
		
		try 
		{	
			
			if (!iniciadoSAT) 
			{
				construtorSAT();
			}
			sat.GerarXmlAuxiliar();
			int retorno = Utils.retornarValorTag(szCampo, szValor, 2, context);
			log(16, "RegRetornarValor_SAT(" + retorno + ", Tag: " + szCampo + " | Retorno: " + Utils.fnCharToString(szValor) + ")");
			return retorno;
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegRetornarValor_SAT("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("RegRetornarValor_SAT(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}
	
	public int aCFAbrirNumSerie_NFCe(String Nnf, String Serie, String CpfCnpj, String IeRg, String Nome, String Logradouro, String Nro, String Complemento, String Bairro, String Municipio, String Uf) {
		log(1, "aCFAbrirNumSerie_NFCe(" + Nnf + ", " + Serie + ", " + CpfCnpj + ", " + IeRg + ", " + Nome + ", " + Logradouro + ", " + Nro + ", " + Complemento + ", " + Bairro + ", " + Municipio + ", " + Uf + ")");
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}
			nf.GerarXmlAuxiliar();
			// The order of this array is the order fnAbrirNumSeriePersistencia reads the fields
			// in.
			String[] xmlDados = new String[]{Nnf, Serie, CpfCnpj, IeRg, Nome, Logradouro, Nro, Complemento, Bairro, Municipio, Uf};
			int retorno = nf.fnAbrirNumSeriePersistencia(xmlDados);
			log(16,"aCFAbrirNumSerie_NFCe(" + retorno + ", Nnf: " + Nnf + " | Serie " + Serie + ")");
			return retorno;
		} catch (TelleviaException ex) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "aCFAbrirNumSerie_NFCe("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("aCFAbrirNumSerie_NFCe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}

	public int aCFAbrir_NFCe(String CpfCnpj, String IeRg, String Nome, String Logradouro, String Nro, String Complemento, String Bairro, String Municipio, String Uf) {
		log(1, "aCFAbrir_NFCe(" + CpfCnpj + ", " + IeRg + ", " + Nome + ", " + Logradouro + ", " + Nro + ", " + Complemento + ", " + Bairro + ", " + Municipio + ", " + Uf + ")");
		// Static tax text and the 10-slot retWS buffer are reset before the NFCe object is built,
		// so they are cleared even if opening then fails.
		Utils.pszValorImpostoMemoria = "";
		Utils.retWS = new String[10];

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}
			nf.GerarXmlAuxiliar();

			// The order of this array is the order fnAbrirNFCePersistencia reads the fields in.
			String[] xmlDados = new String[]{CpfCnpj, IeRg, Nome, Logradouro, Nro, Complemento, Bairro, Municipio, Uf};

			int retorno = nf.fnAbrirNFCePersistencia(xmlDados);
			log(16,"aCFAbrir_NFCe(" + retorno + ")");
			return retorno;
		} catch (TelleviaException ex) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "aCFAbrir_NFCe("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("aCFAbrir_NFCe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}
	
	public int aCFAbrir_NFSe(String CnpjPrestador, String CodigoVerificadorPrestador, String RazaoSocialPrestador, String CpfCnpjTomador, String RazaoSocialTomador, String Logradouro, String Nro, String Complemento, String Bairro, String Municipio, String Uf, String Email) {		
		log(1, "aCFAbrir_NFSe(" + CnpjPrestador + ", " + CodigoVerificadorPrestador + ", " + CpfCnpjTomador + ", " + RazaoSocialTomador + ", " + Logradouro + ", " + Nro + ", " + Complemento + ", " + Bairro + ", " + Municipio + ", " + Uf + ", " + Email + ")");		
				
		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}
			ns.GerarXmlAuxiliar();

			// The order of this array is the order abrirNFSePersistencia reads the fields in.
			// RazaoSocialPrestador is included here but left out of the entry log.
			String[] xmlDados = new String[]{CnpjPrestador, CodigoVerificadorPrestador, RazaoSocialPrestador, CpfCnpjTomador, RazaoSocialTomador, Logradouro, Nro, Complemento, Bairro, Municipio, Uf, Email};

			int retorno = ns.abrirNFSePersistencia(xmlDados);
			log(16, "aCFAbrir_NFSe(" + retorno + ")");
			return retorno;
		} catch (TelleviaException ex) {			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "aCFAbrir_NFSe("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("aCFAbrir_NFSe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}

	/**
	 * Opens a SAT coupon. It returns 1 on success. On failure it returns the error code, or throws
	 * TelleviaException unless TRATAEXCECAO is exactly "FALSE".
	 */
	public int aCFAbrir_SAT(String pszCPFouCNPJ, String pstrIEOuIDContribuinte, String nDestinoCupom,
			String infAdElegContrib, String RazaoSAT, String IMSAT, String pszPrefixoSegurado,
			String pszNumeroSegurado) {

		log(1, "aCFAbrir_SAT(" + pszCPFouCNPJ + ", " + pstrIEOuIDContribuinte + ", "
				+ nDestinoCupom + ", " + infAdElegContrib + ", "
				+ RazaoSAT + ", " + IMSAT + ", "
				+ pszPrefixoSegurado + ", " + pszNumeroSegurado + ")");
		try {
			construtorSatNativo();
			// Each null argument goes to the backend as an empty string, so the backend never
			// receives null.
			satNativo.aCFAbrir_SAT_Backend(
					pszCPFouCNPJ == null ? "" : pszCPFouCNPJ,
					pstrIEOuIDContribuinte == null ? "" : pstrIEOuIDContribuinte,
					nDestinoCupom == null ? "" : nDestinoCupom,
					infAdElegContrib == null ? "" : infAdElegContrib,
					RazaoSAT == null ? "" :  RazaoSAT,
					IMSAT == null ? "" : IMSAT,
					pszPrefixoSegurado == null ? "" : pszPrefixoSegurado,
					pszNumeroSegurado == null ? "" : pszNumeroSegurado);

			log(16, "aCFAbrir_SAT(" + 1 + ")");
			return 1;

		} catch (TelleviaCheckedException e) {

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFAbrir_SAT(").append(e.getCode()).append(": ").append(e.getMessage()).append(")");

			log(16, strBuilder.toString());

			// The check is case-sensitive and exact. Any value other than "FALSE" turns the
			// checked error into an unchecked TelleviaException with the same code and message. The
			// TRATAEXCECAO key must be present in mpConstFramework.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw new TelleviaException(e.getCode(), e.getMessage());
			return e.getCode();
		}
	}

	/**
	 * Follows the same pattern as aCFAbrir_SAT: null becomes "", success returns 1, and errors are
	 * returned or rethrown according to TRATAEXCECAO.
	 */
	public int aCFCancelarAcrescimoItem_SAT(String numeroItem) {
		log(1, "aCFCancelarAcrescimoItem_SAT(" + numeroItem + ")");
		try {
			construtorSatNativo();
			satNativo.aCFCancelarAcrescimoItem_SAT_Backend(numeroItem == null ? "" : numeroItem);

			log(16, "aCFCancelarAcrescimoItem_SAT(" + 1 + ")");
			return 1;

		} catch (TelleviaCheckedException e) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarAcrescimoItem_SAT(").append(e.getCode()).append(": ").append(e.getMessage())
					.append(")");

			log(16, strBuilder.toString());

			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw new TelleviaException(e.getCode(), e.getMessage());
			return e.getCode();
		}
	}

	/**
	 * Cancels the surcharge on one item. It shares fnCancelarDescAcresItemPersistencia with the
	 * discount cancel, and only the "ACRESCIMO"/"DESCONTO" selector differs.
	 */
	public int aCFCancelarAcrescimo_NFCe(String numItem) {
		log(1, "aCFCancelarAcrescimo_NFCe(" + numItem + ")");

		try {
			int retorno;

			if (!iniciadoNFCe)
				construtorNFCe();

			// The auxiliary XML is generated before every NFC-e operation, so the operation after
			// it works on the current state.
			nf.GerarXmlAuxiliar();
			// numItem is passed through unchanged, null included. The SAT methods, by contrast,
			// replace null with "".
			retorno = nf.fnCancelarDescAcresItemPersistencia(numItem, "ACRESCIMO");

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarAcrescimo_NFCe(").append(retorno).append(", ")
					.append("Acrescimo cancelado no item ").append(numItem).append(")");

			log(16, strBuilder.toString());
			return retorno;

		} catch (TelleviaException e) {
			// With TRATAEXCECAO set to "FALSE", the error is logged by message and its code
			// returned as the result. Otherwise the same exception is logged with toShowLogger and
			// rethrown.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarAcrescimo_NFCe(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarAcrescimo_NFCe(").append(e.toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	public int aCFCancelarDescontoItem_NFCe(String numItem) {
		log(1, "aCFCancelarDescontoItem_NFCe(" + numItem + ")");

		try {
			int retorno;

			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			retorno = nf.fnCancelarDescAcresItemPersistencia(numItem, "DESCONTO");

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarDescontoItem_NFCe(").append(retorno).append(", ")
					.append("Desconto cancelado no item ").append(numItem).append(")");

			log(16, strBuilder.toString());
			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarDescontoItem_NFCe(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarDescontoItem_NFCe(").append(e.toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	public int aCFCancelarDescontoItem_SAT(String numeroItem) {
		log(1, "aCFCancelarDescontoItem_SAT(" + numeroItem + ")");
		try {
			construtorSatNativo();
			satNativo.aCFCancelarDescontoItem_SAT_Backend(numeroItem == null ? "" : numeroItem);

			log(16, "aCFCancelarDescontoItem_SAT(" + 1 + ")");
			return 1;

		} catch (TelleviaCheckedException e) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarDescontoItem_SAT(").append(e.getCode()).append(": ").append(e.getMessage())
					.append(")");

			log(16, strBuilder.toString());

			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw new TelleviaException(e.getCode(), e.getMessage());

			return e.getCode();
		}
	}

	/**
	 * Removes part of an item's quantity rather than the whole item. numItem and quantidade are
	 * passed on as given.
	 */
	public int aCFCancelarItemParcial_NFCe(String numItem, String quantidade) {
		log(1, "aCFCancelarItemParcial_NFCe(" + numItem + ", " + quantidade + ")");

		try {
			int retorno;

			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			retorno = nf.fnCancelarItemParcialNFCePersistencia(numItem, quantidade);

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarItemParcial_NFCe(").append(retorno).append(", ")
					.append("Item cancelado parcialmente: ").append(numItem).append(")");

			log(16, strBuilder.toString());

			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarItemParcial_NFCe(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarItemParcial_NFCe( ").append(e.toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	/**
	 * On success, returns whatever fnCancelarItemNFCePersistencia returns, not a fixed 1 as the
	 * SAT methods do.
	 */
	public int aCFCancelarItem_NFCe(String numItem) {
		log(1, "aCFCancelarItem_NFCe(" + numItem + ")");

		try {
			int retorno;

			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			retorno = nf.fnCancelarItemNFCePersistencia(numItem);

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarItem(").append(retorno).append(", ").append("Item cancelado: ").append(numItem)
					.append(")");

			log(16, strBuilder.toString());

			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarItem(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			} else {
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarItem(").append(e.toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	/**
	 * SAT counterpart of the item cancel. It re-runs construtorSatNativo on every call, like the
	 * other SAT methods.
	 */
	public int aCFCancelarItem_SAT(String numeroItem) {
		log(1, "aCFCancelarItem_SAT(" + numeroItem + ")");

		try {
			construtorSatNativo();
			satNativo.aCFCancelarItem_SAT_Backend(numeroItem == null ? "" : numeroItem);

			log(16, "aCFCancelarItem_SAT(" + 1 + ")");
			return 1;

		} catch (TelleviaCheckedException e) {

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarItem_SAT(").append(e.getCode()).append(": ").append(e.getMessage()).append(")");

			log(16, strBuilder.toString());

			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw new TelleviaException(e.getCode(), e.getMessage());

			return e.getCode();
		}
	}

	/**
	 * Configures COFINS by rate for the current item. The array order (situation, rate) is the
	 * parameter order handed to fnConfigCofinsAliq.
	 */
	public int aCFConfCofinsAliq_NFCe(String pszSituacaoTributaria, String pszAliquota) {
		log(1, "aCFConfCofinsAliq_NFCe(" + pszSituacaoTributaria + ", " + pszAliquota + ")");

			try {
				int retorno;
				String arParametros[] = new String[2];
				arParametros[0] = pszSituacaoTributaria;
				arParametros[1] = pszAliquota;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();
				retorno = nf.fnConfigCofinsAliq(arParametros);

				// Set only after fnConfigCofinsAliq returns. An exception skips it, so the
				// process-wide flag marks only a successful COFINS configuration.
				Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

				log(16, "aCFConfCofinsAliq_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinsAliq_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				}else{
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinsAliq_NFCe(").append(e.toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * Non-taxed COFINS takes just the situation code, in slot 0.
	 */
	public int aCFConfCofinsNT_NFCe(String pszSituacaoTributaria) {
		log(1, "aCFConfCofinsNT_NFCe(" + pszSituacaoTributaria + ")");

		try {
			int retorno;
			String arParametros[] = new String[1];
			arParametros[0] = pszSituacaoTributaria;

			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			retorno = nf.fnConfigCofinsNT(arParametros);
			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinsNT_NFCe(" + retorno + ")");
			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFConfCofinsNT_NFCe(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFConfCofinsNT_NFCe(").append(e.toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	/**
	 * Slot order is situation, base, rate. Reordering the assignments changes what
	 * fnConfigCofinsOutr reads.
	 */
	public int aCFConfCofinsOutr_NFCe(String pszSituacaoTributaria, String pszBaseCalculo, String pszAliquota) {
		log(1, "aCFConfCofinsOutr_NFCe(" + pszSituacaoTributaria + ", " + pszBaseCalculo + ", " + pszAliquota + ")");

			try {
				int retorno;
				String arParametros[] = new String[3];
				arParametros[0] = pszSituacaoTributaria;
				arParametros[1] = pszBaseCalculo;
				arParametros[2] = pszAliquota;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();
				retorno = nf.fnConfigCofinsOutr(arParametros);

				Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

				log(16, "aCFConfCofinsOutr_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinsOutr_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				}else{
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinsOutr_NFCe(").append(e.toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * COFINS by quantity takes the per-unit value in reais in slot 1, where the rate-based variant
	 * takes a percentage.
	 */
	public int aCFConfCofinsQtde_NFCe(String pszSituacaoTributaria, String pszAliquotaEmReais) {
		log(1, "aCFConfCofinsQtde_NFCe(" + pszSituacaoTributaria + ", " + pszAliquotaEmReais + ")");

			try {
				int retorno;
				String arParametros[] = new String[2];
				arParametros[0] = pszSituacaoTributaria;
				arParametros[1] = pszAliquotaEmReais;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();
				retorno = nf.fnConfigCofinsQtde(arParametros);

				Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

				log(16, "aCFConfCofinQtde_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinQtde_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				}else{
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinQtde_NFCe(").append(e.toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	public int aCFConfCofinsSn_SAT(String pszSituacao) {
		log(1, "aCFConfCofinsSn_SAT(" + pszSituacao + ")");

		try {
			int retorno;
			String arParametros[] = new String[1];
			arParametros[0] = pszSituacao;

			retorno = aCFConfImposto_SAT("COFINSSN", arParametros[0]);
			log(16, "aCFConfCofinsSn_SAT(" + retorno + ")");
			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFConfCofinsSn_SAT(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFConfCofinsSn_SAT(").append(e.toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	/**
	 * Fuel data for the current item. All 14 arguments are copied, in order, into slots 0 to 13
	 * and passed as given.
	 */
	public int aCFConfCombustivel_NFCe(String pszCodigoANP, String pszDescricaoANP, String pszPercentualGlp,
			String pszPercentualGasNac, String pszPercentualGasImp, String pszValorPartida, String pszCodigoCODIF,
			String pszQtdeTempAmbiente, String pszUFConsumo, String pszCIDE, String pszQBCProd, String pszValorAliqProd,
			String pszVPartidaQtde, String pszDecstaque) {

		log(1, "aCFConfCombustivel_NFCe(" + pszCodigoANP + ", " + pszDescricaoANP + ", "
				+ pszPercentualGlp + ", " + pszPercentualGasNac + ", "
				+ pszPercentualGasImp + ", " + pszValorPartida + ", "
				+ pszCodigoCODIF + ", " + pszQtdeTempAmbiente + ", "
				+ pszUFConsumo + ", " + pszCIDE + ", "
				+ pszQBCProd + ", " + pszValorAliqProd + ", "
				+ pszVPartidaQtde + ", "+ pszDecstaque + ")");

			try {
				int retorno;
				// The size must stay 14, one slot per argument. Adding an argument means growing
				// the array and keeping the slot order.
				String arParametros[] = new String[14];
				arParametros[0] = pszCodigoANP;
				arParametros[1] = pszDescricaoANP;
				arParametros[2] = pszPercentualGlp;
				arParametros[3] = pszPercentualGasNac;
				arParametros[4] = pszPercentualGasImp;
				arParametros[5] = pszValorPartida;
				arParametros[6] = pszCodigoCODIF;
				arParametros[7] = pszQtdeTempAmbiente;
				arParametros[8] = pszUFConsumo;
				arParametros[9] = pszCIDE;
				arParametros[10] = pszQBCProd;
				arParametros[11] = pszValorAliqProd;
				arParametros[12] = pszVPartidaQtde;
				arParametros[13] = pszDecstaque;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();
				retorno = nf.fnConfCombustivel(arParametros);

				log(16, "aCFConfCombustivel_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCombustivel_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCombustivel_NFCe(").append(e.toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * Configures ICMS 00. Three extra settings come from configuration rather than the caller: the
	 * technical note version, and the FCP rate when that version is 400 or above.
	 */
	public int aCFConfICMS00_NFCe(String pszOrigemMercadoria, String pszSituacaoTributaria, String pszBaseCalculo,
			String pszAliquota) {
		log(1, "aCFConfICMS00_NFCe(" + pszOrigemMercadoria + ", "
				+ pszSituacaoTributaria + ", " + pszBaseCalculo + ", " + pszAliquota + ")");

			try {
				int retorno, iVersaoNT;
				// Five slots are allocated but only four come from arguments. Slot 4 is filled
				// below from configuration.
				String parametros[] = new String[5];
				parametros[0] = pszOrigemMercadoria;
				parametros[1] = pszSituacaoTributaria;
				parametros[2] = pszBaseCalculo;
				parametros[3] = pszAliquota;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();

				// Not caught here if the stored value is not an integer. The resulting
				// NumberFormatException is not a TelleviaException, so it escapes whatever
				// TRATAEXCECAO says.
				iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

				// For example, a stored VersaoNT of "400" puts the configured ICMS00 pFCP in slot
				// 4, while "310" leaves it as "".
				if (iVersaoNT >= 400)
					parametros[4] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context);
				else
					parametros[4] = "";

				retorno = nf.fnConfigIcms00(parametros);

				// Keeps the caller's ICMS rate in a static field shared across the process. Like
				// the flag below, it is set only when fnConfigIcms00 succeeds.
				Utils.pszGuardaValorpICMS = pszAliquota;
				Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

				log(16, "aCFConfICMS00_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS00_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS00_NFCe(").append(e.toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * ICMS 10 takes a caller-supplied FCP rate in slot 4. Slots 9 and 10 are filled from
	 * configuration (pFCP and pFCPST) only from technical note 400 onward.
	 */
	public int aCFConfICMS10_NFCe(String pszOrigemMercadoria, String pszSituacaoTributaria, String pszBaseCalculo,
			String pszAliquota, String pszAliquotaFCP, String pszAliquotaSt, String pszBaseCalculoSt,
			String ppszMVAAjustado, String pszModalidadeDeterminacaoBcST) {
		log(1,
				"aCFConfICMS10_NFCe(" + pszOrigemMercadoria + ", " + pszSituacaoTributaria +
						", " + pszBaseCalculo + ", " + pszAliquota + ", " + pszAliquotaFCP + ", " +
						pszAliquotaSt + ", " + pszBaseCalculoSt + ", " + ppszMVAAjustado +
						", " + pszModalidadeDeterminacaoBcST + ")");

			try {
				int retorno, iVersaoNT;
				// Eleven slots: nine from arguments and two from configuration.
				String arParametros[] = new String[11];
				arParametros[0] = pszOrigemMercadoria;
				arParametros[1] = pszSituacaoTributaria;
				arParametros[2] = pszBaseCalculo;
				arParametros[3] = pszAliquota;
				arParametros[4] = pszAliquotaFCP;
				arParametros[5] = pszAliquotaSt;
				arParametros[6] = pszBaseCalculoSt;
				arParametros[7] = ppszMVAAjustado;
				arParametros[8] = pszModalidadeDeterminacaoBcST;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();

				iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

				// Below version 400 both FCP slots are sent as empty strings, never null.
				if(iVersaoNT >= 400) {
					arParametros[9] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context);
					arParametros[10] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context);
				} else {
					arParametros[9] = "";
					arParametros[10] = "";
				}

				retorno = nf.fnConfigIcms10(arParametros);

				Utils.pszGuardaValorpICMS = pszAliquota;
				Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

				log(16, "aCFConfICMS10_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS10_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS10_NFCe(").append(e.toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * Slot 4 is the rate and slot 3 the base reduction. Slot 7 is the configured ICMS20 pFCP from
	 * version 400 onward, otherwise "".
	 */
	public int aCFConfICMS20_NFCe(String pszOrigemMercadoria, String pszSituacaoTributaria, String pszBaseCalculo,
			String pszReducaoBaseCalculo, String pszAliquota,
			String pszMotivoDesoneracao, String pszValorDesoneracao) {
		log(1, "aCFConfICMS20_NFCe(" + pszOrigemMercadoria + ", " + pszSituacaoTributaria +
						", " + pszBaseCalculo + ", " + pszReducaoBaseCalculo + ", " + pszAliquota + ", " +
						pszMotivoDesoneracao + ", " + pszValorDesoneracao + ")");

			try {
				int retorno, iVersaoNT;
				String arParametros[] = new String[8];
				arParametros[0] = pszOrigemMercadoria;
				arParametros[1] = pszSituacaoTributaria;
				arParametros[2] = pszBaseCalculo;
				arParametros[3] = pszReducaoBaseCalculo;
				arParametros[4] = pszAliquota;
				arParametros[5] = pszMotivoDesoneracao;
				arParametros[6] = pszValorDesoneracao;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();

				iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

				// The same version rule as ICMS00, reading the ICMS20 key instead.
				if (iVersaoNT >= 400)
					arParametros[7] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context);
				else
					arParametros[7] = "";

				retorno = nf.fnConfigIcms20(arParametros);

				Utils.pszGuardaValorpICMS = pszAliquota;
				Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

				log(16, "aCFConfICMS20_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS20_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS20_NFCe(").append(e.toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * ICMS 30 takes the caller's FCP-ST rate in slot 8 and adds the configured ICMS30 pFCPST in
	 * slot 9.
	 */
	public int aCFConfICMS30_NFCe(String pszOrigemMercadoria, String pszSituacaoTributaria, String pszBaseCalculo,
			String pszAliquota, String pszAliquotaSt, String pszBaseCalculoSt, String ppszMVAAjustado,
			String pszModalidadeDeterminacaoBcST, String pszAliquotaFCPST) {
		log(1,
				"aCFConfICMS30_NFCe(" + pszOrigemMercadoria + ", " + pszSituacaoTributaria + ", " + pszBaseCalculo +
				", " + pszAliquota + ", " + pszAliquotaSt + ", " + pszBaseCalculoSt + ", " +
						ppszMVAAjustado + ", " + pszModalidadeDeterminacaoBcST + ", " + pszAliquotaFCPST +")");

			try {
				int retorno, iVersaoNT;
				// Ten slots: nine from arguments and one from configuration.
				String arParametros[] = new String[10];
				arParametros[0] = pszOrigemMercadoria;
				arParametros[1] = pszSituacaoTributaria;
				arParametros[2] = pszBaseCalculo;
				arParametros[3] = pszAliquota;
				arParametros[4] = pszAliquotaSt;
				arParametros[5] = pszBaseCalculoSt;
				arParametros[6] = ppszMVAAjustado;
				arParametros[7] = pszModalidadeDeterminacaoBcST;
				arParametros[8] = pszAliquotaFCPST;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();

				iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

				// Only the FCP-ST value is read here. ICMS30 has no plain pFCP lookup, unlike
				// ICMS00 and ICMS20.
				if (iVersaoNT >= 400)
					arParametros[9] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context);
				else
					arParametros[9] = "";

				retorno = nf.fnConfigIcms30(arParametros);
				Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

				log(16, "aCFConfICMS30_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS30_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS30_NFCe(").append(e.toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

    /**
     * Configures ICMS 40. The four arguments go to fnConfigIcms40 in the order given, with nothing
     * read from configuration.
     */
    public int aCFConfICMS40_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota) {
        log(1, TextConcat.concat(TextConcat.concat("aCFConfICMS40_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ")"));
        try {
            // Construction runs inside the try, so a TelleviaException thrown while building nf
            // follows the same TRATAEXCECAO rule as a failed configuration.
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            // The auxiliary XML is regenerated before each configuration call, so fnConfig* always
            // works against a freshly generated document.
            nf.GerarXmlAuxiliar();
            int intResultadoNativo = nf.fnConfigIcms40(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota});
            // Set only when fnConfigIcms40 returns without throwing, whatever the returned code.
            // It is a static field, so it stays set for every later user of Utils.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS40_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            // Com TRATAEXCECAO diferente de FALSE a exceção é repassada ao chamador
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMS40_NFCe(Erro: "), ")"));
                throw e;
            }
            // With TRATAEXCECAO set to "FALSE", the caller gets the exception's code as an
            // ordinary return value instead of the exception.
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS40_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS 51. From NT version 400 on, a ninth value, pFCP, is read from configuration
     * and appended; below 400 it is sent as an empty string.
     */
    public int aCFConfICMS51_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszpICMSDiferido, String pszpReducaoBase, String pszModBC) {
        log(1, TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat("aCFConfICMS51_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszpICMSDiferido, ", "), pszpReducaoBase, ", ", pszModBC, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pszpFCP = "";
            // VersaoNT is parsed as a plain integer. For example, "400" gives 400 and enables the
            // extra field, while "310" gives 310 and leaves it empty.
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            // A partir da NT 4.00 os campos adicionais vêm da configuração
            if (versao >= 400){
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context);
            }
            // Positions matter: fnConfigIcms51 reads the array by index, with pFCP always last
            // (index 8).
            int intResultadoNativo = nf.fnConfigIcms51(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszpICMSDiferido, pszpReducaoBase, pszModBC, pszpFCP});
            // Kept in a static field so later steps can reuse the value. Only the 51, 70, 90, Part
            // and SN900 variants set it.
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS51_NFCe [ " + intResultadoNativo + " ]");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMS51_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS51_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS 60. From NT version 400 on, seven retained-ST and effective-value fields are
     * read from configuration. Below 400 they are all sent as empty strings.
     */
    public int aCFConfICMS60_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota) {
        log(1, TextConcat.concat(TextConcat.concat("aCFConfICMS60_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            String pTipoICMS = "";
            String vStipoICMS = "";
            String pFCPST = "";
            String pRedBCEfet = "";
            String vBCEfet = "";
            String pICMSEfet = "";
            String vICMSEfet = "";
            // Reads the ICMS60 keys. pST goes into pTipoICMS and vICMSSubstituto goes into
            // vStipoICMS.
            if(versao >= 400){
                pTipoICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context);
                vStipoICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context);
            }
            // The array order differs from the read order: pFCPST (pFCPSTRet) comes at index 4,
            // ahead of pTipoICMS and vStipoICMS. Keep this layout in step with fnConfigIcms60.
            int intResultadoNativo = nf.fnConfigIcms60(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pFCPST, pTipoICMS, vStipoICMS, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS60_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMS60_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS60_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS 70. The twelve caller values are followed by pFCP and pFCPST, which are read
     * from configuration only when the NT version is 400 or higher.
     */
    public int aCFConfICMS70_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszAliqostooICMS, String pszModBCSt, String pszpRedBCSt, String pszpMVAST, String pszpRedBCOperacao, String pszQuantidade, String pszValorPauta) {
        log(1, TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat("aCFConfICMS70_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszAliqostooICMS, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ", ", pszpRedBCOperacao, ", "), pszQuantidade, ", ", pszValorPauta, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            String pFCP = "";
            String pFCPST = "";
            if(versao >= 400){
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context);
            }
            // The array always has 14 entries, with pFCP at index 12 and pFCPST at index 13. Below
            // NT 400 both are empty strings, not omitted.
            int intResultadoNativo = nf.fnConfigIcms70(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszAliqostooICMS, pszModBCSt, pszpRedBCSt, pszpMVAST, pszpRedBCOperacao, pszQuantidade, pszValorPauta, pFCP, pFCPST});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, new StringBuilder("aCFConfICMS70_NFCe(").append(intResultadoNativo).append(")").toString());
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMS70_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS70_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS 90. The layout matches aCFConfICMS70_NFCe, but the extra fields are read
     * from the ICMS90 configuration keys.
     */
    public int aCFConfICMS90_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszAliqostooICMS, String pszModBCSt, String pszpRedBCSt, String pszpMVAST, String pszpRedBCOperacao, String pszQuantidade, String pszValorPauta) {
        log(1, TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat("aCFConfICMS90_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszAliqostooICMS, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ", ", pszpRedBCOperacao, ", "), pszQuantidade, ", ", pszValorPauta, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            String pFCP = "";
            String pFCPST = "";
            if(versao >= 400){
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context);
            }
            int intResultadoNativo = nf.fnConfigIcms90(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszAliqostooICMS, pszModBCSt, pszpRedBCSt, pszpMVAST, pszpRedBCOperacao, pszQuantidade, pszValorPauta, pFCP, pFCPST});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, new StringBuilder("aCFConfICMS90_NFCe(").append(intResultadoNativo).append(")").toString());
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMS90_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS90_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS Part. Nothing is read from configuration, whatever the NT version, so the
     * array holds only the twelve caller values.
     */
    public int aCFConfICMSPart_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszAliqostooICMS, String pszModBCSt, String pszpRedBCSt, String pszpMVAST, String pszpRedBCOperacao, String pszQuantidade, String pszValorPauta) {
        log(1, TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat("aCFConfICMSPart_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszAliqostooICMS, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ", ", pszpRedBCOperacao, ", "), pszQuantidade, ", ", pszValorPauta, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int intResultadoNativo = nf.fnConfigIcmsPart(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszAliqostooICMS, pszModBCSt, pszpRedBCSt, pszpMVAST, pszpRedBCOperacao, pszQuantidade, pszValorPauta});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, new StringBuilder("aCFConfICMSPart_NFCe(").append(intResultadoNativo).append(")").toString());
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMSPart_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSPart_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 101. The four caller values are passed unchanged, with no
     * NT-dependent fields.
     */
    public int aCFConfICMSSN101_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota) {
        log(1, TextConcat.concat(TextConcat.concat("aCFConfICMSSN101_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int intResultadoNativo = nf.fnConfigIcmsSN101(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN101_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMSSN101_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN101_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 102. It takes only the type and origin, so its array has two
     * entries.
     */
    public int aCFConfICMSSN102_NFCe(String pszTipoICMS, String pszOrigem) {
        log(1, TextConcat.concat("aCFConfICMSSN102_NFCe(", pszTipoICMS, ", ", pszOrigem, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int intResultadoNativo = nf.fnConfigIcmsSN102(new String[]{pszTipoICMS, pszOrigem});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN102_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMSSN102_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN102_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 201. pFCPST is appended at index 8 and is read from
     * configuration only when the NT version is 400 or higher.
     */
    public int aCFConfICMSSN201_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszModBCSt, String pszpRedBCSt, String pszpMVAST, String pszpRedBCOperacao) {
        log(1, TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat("aCFConfICMSSN201_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ", ", pszpRedBCOperacao, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pFCPST = "";
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            if (versao >= 400){
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context);
            }
            int intResultadoNativo = nf.fnConfigIcmsSN201(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszModBCSt, pszpRedBCSt, pszpMVAST, pszpRedBCOperacao, pFCPST});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN201_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMSSN201_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN201_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 202. pFCPST is appended at index 7, after the seven caller
     * values. It is an empty string below NT 400.
     */
    public int aCFConfICMSSN202_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszModBCSt, String pszpRedBCSt, String pszpMVAST) {
        log(1, TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat("aCFConfICMSSN202_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pFCPST = "";
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            if (versao >= 400){
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context);
            }
            int intResultadoNativo = nf.fnConfigIcmsSN202(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszModBCSt, pszpRedBCSt, pszpMVAST, pFCPST});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN202_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMSSN202_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN202_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 500. It reads the same seven retained-ST fields as ICMS 60, but
     * from the ICMSSN500 keys.
     */
    public int aCFConfICMSSN500_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota) {
        log(1, TextConcat.concat(TextConcat.concat("aCFConfICMSSN500_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pTipoICMS = "";
            String vStipoICMS = "";
            String pFCPST = "";
            String pRedBCEfet = "";
            String vBCEfet = "";
            String pICMSEfet = "";
            String vICMSEfet = "";
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            if(versao >= 400){
                pTipoICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context);
                vStipoICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context);
            }
            // Same positional layout as fnConfigIcms60, with pFCPST at index 4 ahead of pTipoICMS
            // and vStipoICMS.
            int intResultadoNativo = nf.fnConfigIcmsSN500(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pFCPST, pTipoICMS, vStipoICMS, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN500_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMSSN500_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN500_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 900. It takes twelve caller values plus pFCPST, and stores
     * pszGuardaValorpICMS in Utils.
     */
    public int aCFConfICMSSN900_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszModBCSt, String pszpMVAST, String pszpRedBCST, String pszpICMSST, String pszpICMSCP, String pszQuantidade, String pszValorPauta) {
        log(1, TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat("aCFConfICMSSN900_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszModBCSt, ", "), pszpMVAST, ", ", pszpRedBCST, ", "), pszpICMSST, ", ", pszpICMSCP, ", "), pszQuantidade, ", ", pszValorPauta, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pFCPST = "";
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            if(versao >= 400){
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context);
            }
            // pFCPST is always the 13th entry (index 12). Below NT 400 it is an empty string.
            int intResultadoNativo = nf.fnConfigIcmsSN900(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszModBCSt, pszpMVAST, pszpRedBCST, pszpICMSST, pszpICMSCP, pszQuantidade, pszValorPauta, pFCPST});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, new StringBuilder("aCFConfICMSSN900_NFCe(").append(intResultadoNativo).append(")").toString());
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter.format(e, new StringBuilder("aCFConfICMSSN900_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN900_NFCe("), ")"));
            return e.getCode();
        }
    }

	public int aCFConfICMSST_NFCe(String orig, String st, String aliq, String vl, String predbc, String baseCalculo){

		int iRetorno 	 = 0;

		log(1, "aCFConfICMSST_NFCe("+orig+", "+st+", "+aliq+", "+vl+", "+predbc+", "+baseCalculo+")");

		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			// The array is positional, so its order must match what fnConfigIcmsST expects for
			// each slot.
			String[] paramos = {orig,st,aliq,vl,predbc,baseCalculo};
			iRetorno = nf.fnConfigIcmsST(paramos);

			// Set only after fnConfigIcmsST returns. A TelleviaException skips this line, so the
			// flag keeps its previous value.
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

			log(16, "aCFConfICMSST_NFCe("+iRetorno+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			// With "FALSE" the caller gets the exception's code as the return value; otherwise the
			// same exception propagates after being logged.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfICMSST_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16, "aCFConfICMSST_NFCe("+cExc+")");
				throw cExc;
			}

		}


	}

	public int aCFConfImposto_NFCe(String genString, String impString) {

            int iRetorno     = 0;
            log(1, "aCFConfImposto_NFCe("+genString+", "+impString+")");

        try {

        	if(!iniciadoNFCe){
        		construtorNFCe();
        	}

	       nf.GerarXmlAuxiliar();

                iRetorno = nf.fnConfImposto(genString,impString);

                log(16, "aCFConfImposto_NFCe("+iRetorno+")");

                return iRetorno;



            } catch (TelleviaException cExc) {
                 if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                     log(16, "aCFConfImposto_NFCe("+cExc.getCode()+")");
                     return cExc.getCode();
                 }else
                 {
                     log(16, "aCFConfImposto_NFCe("+cExc+")");
                     throw cExc;
                 }
            }
	}

	public int aCFConfImposto_SAT(String genString, String impString) {
		// Success returns 1, not the 0 the NFC-e calls start from. A failure with TRATAEXCECAO set
		// to "FALSE" leaves the exception's code here and returns it from the final return.
		int iRetorno = 1;
                
                log(1, "aCFConfImposto_SAT("+genString+", "+impString+")");

		try{
			construtorSatNativo();
			// A null argument reaches the backend as an empty string, never as null.
			satNativo.aCFConfImposto_SAT_Backend(
					(genString == null) ? "" : genString,
					(impString == null) ? "" : impString);

			log(16, "aCFConfImposto_SAT("+iRetorno+")");
			return iRetorno;
		
		}catch(TelleviaCheckedException cExcep){
			iRetorno = cExcep.getCode();
			log(16, "aCFConfImposto_SAT("+iRetorno+": "+cExcep.getMessage()+")");
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				// The checked exception is rethrown as TelleviaException with the same code and
				// message. No throws clause is needed for it, so SAT and NFC-e callers handle one
				// exception type.
				throw new TelleviaException(iRetorno, cExcep.getMessage());
			}
		}
		
		return iRetorno;
	}


	public int aCFConfLeiImposto_NFCe(String codigoCSOSN, String origem, String ICMS00, String ICMS40_41_50_60, String numeroFCI, String vr, String vl) {

		int iRetorno 	 = 0;

		log(1, "aCFConfLeiImposto_NFCe("+codigoCSOSN+", "+origem+", "+ICMS00+", "+ICMS40_41_50_60+", "+numeroFCI+", "+vr+", "+vl+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			String[] paramos = {codigoCSOSN,origem,ICMS00,ICMS40_41_50_60,numeroFCI,vr,vl};

			iRetorno = nf.fnConfLeiImposto(paramos);

			log(16, "aCFConfLeiImposto_NFCe("+iRetorno+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfLeiImposto_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16, "aCFConfLeiImposto_NFCe("+cExc+")");
				throw cExc;
			}

		}


	}




	public int aCFConfPisAliq_NFCe(String st, String Aliq) {

		int iRetorno = 0;

		log(1, "aCFConfPisAliq_NFCe("+st+", "+Aliq+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[]paramos = {st,Aliq};
			iRetorno = nf.fnConfigPisAliq(paramos);
			// All PIS variants set this same flag, so it records that some PIS method ran, not
			// which one.
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

			log(16, "aCFConfPisAliq_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPisAliq_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfPisAliq_NFCe("+cExc+")");
				throw cExc;
			}
		}
	}

	public int aCFConfPisNT_NFCe(String st) {

		int iRetorno = 0;

		log(1, "aCFConfPisNT_NFCe("+st+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[]paramos = {st};
			iRetorno = nf.fnConfigPisNT(paramos);
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

			log(16, "aCFConfPisNT_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPisNT_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfPisNT_NFCe("+cExc+")");

				throw cExc;
			}
		}
	}

	public int aCFConfPisOutr_NFCe(String qtdbc,String vpis, String st) {


		int iRetorno = 0;

		log(1, "aCFConfPisOutr_NFCe("+qtdbc+", "+vpis+", "+st+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[]paramos = {qtdbc,vpis,st};
			iRetorno = nf.fnConfigPisOutr(paramos);
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

			log(16, "aCFConfPisOutr_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPisOutr_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfPisOutr_NFCe("+cExc+")");

				throw cExc;
			}
		}



	}

	public int aCFConfPisQtde_NFCe(String qprod,String pisAliq) {


		int iRetorno = 0;

		log(1, "aCFConfPisQtde_NFCe("+qprod+", "+pisAliq+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[]paramos = {qprod,pisAliq};
			iRetorno = nf.fnConfigPisQtde(paramos);
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

			log(16, "aCFConfPisQtde_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPisQtde_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfPisQtde_NFCe("+cExc+")");

				throw cExc;
			}
		}

	}

	public int aCFConfPisSn_SAT(String stPissn) {

		int iRetorno = 0;

		log(1, "aCFConfPisSn_SAT("+stPissn+")");


		try {
			String[]paramos = {stPissn};
			iRetorno = aCFConfImposto_SAT("PISSN", paramos[0]);

			log(16, "aCFConfPISSN_SAT("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPISSN_SAT("+cExc.getCode()+")");

				return cExc.getCode();

			}else
			{
				log(16, "aCFConfPISSN_SAT("+cExc+")");

				throw cExc;
			}
		}
	}

	public int aCFConfRastro_NFCe(String nRastro) {

		int iRetorno = 0;

		log(1, "aCFConfRastro_NFCe("+nRastro+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			iRetorno = nf.fnConfRastro(nRastro);

			log(16, "aCFConfRastro_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfRastro_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfRastro_NFCe("+cExc+")");

				throw cExc;
			}

		}

	}

	public int aCFEfetuarPagamentoCartao_NFCe(String total, String descAcrescimo, String registro, String TEF,String credito, String parcelas,String multi) {

		int iRetorno 	 = 0;

		log(1, "aCFEfetuarPagamentoCartao_NFCe("+total+", "+descAcrescimo+", "+registro+", "+TEF+", "+credito+", "+parcelas+", "+multi+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			String[] paramos = {total,descAcrescimo,registro,TEF,credito,parcelas};

			iRetorno = nf.fnPagarCartaoNFCePersistencia(paramos);

			log(16,"aCFEfetuarPagamentoCartao_NFCe("+iRetorno+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16,"aCFEfetuarPagamentoCartao_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16,"aCFEfetuarPagamentoCartao_NFCe("+cExc+")");
				throw cExc;
			}

		}


	}

	public int aCFEfetuarPagamento_NFCe(String destinationCode, String totalWithAdditions) {

		int iRetorno 	 = 0;
		log(1, "aCFEfetuarPagamento_NFCe("+destinationCode+", "+totalWithAdditions+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}
			nf.GerarXmlAuxiliar();


			String[] paramos = {destinationCode,totalWithAdditions};

			iRetorno = nf.fnPagarNFCePersistencia(paramos);

			log(16,"aCFEfetuarPagamento_NFCe("+iRetorno+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFEfetuarPagamento_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16, "aCFEfetuarPagamento_NFCe("+cExc+")");
				throw cExc;
			}

		}
	}

	public int aCFEfetuarPagamento_SAT(String destinationCode, String value,
			String chValor, String texto) {
		log(1, "aCFEfetuarPagamento_SAT("+destinationCode+", "+value+", "+chValor+", "+texto+")");
		int iRetorno = 1;

		try{
			construtorSatNativo();
			// Only the amount passes through trataParametroContabil(2, ...). The code and chValor
			// go to the backend as given.
			satNativo.aCFEfetuarPagamento_SAT_Backend(
					(destinationCode == null)	? "" : destinationCode,
					(value == null) 			? "" : trataParametroContabil(2, value),
					(chValor == null) 			? "" : chValor);

			log(16, "aCFEfetuarPagamento_SAT("+iRetorno+")");

			return iRetorno;
		
		}catch(TelleviaCheckedException cExcep){
			iRetorno = cExcep.getCode();
			log(16, "aCFEfetuarPagamento_SAT("+iRetorno+": "+cExcep.getMessage()+")");
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				throw new TelleviaException(iRetorno, cExcep.getMessage());
			}
		}
		
		return iRetorno;
	}

	public int aCFEstornarPagamento_NFCe(String destinationCode,
			String value, String parameter) {

		int iRetorno 	 = 0;

		log(1, "aCFEstornarPagamento_NFCe("+destinationCode+", "+value+", "+parameter+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}


			nf.GerarXmlAuxiliar();
			iRetorno = nf.fnEstornarPagamentoNFCePersistencia(destinationCode,value, parameter);

			log(16,"aCFEstornarPagamento_NFCe("+iRetorno+", Estorno do pagamento: "+destinationCode+")");


			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16,"aCFEstornarPagamento_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16,"aCFEstornarPagamento_NFCe("+cExc+")");
				throw cExc;
			}

		}


	}
	
	public int aCFEstornarPagamento_SAT(String destinationCode, String value,
			String chValor) {
		log(1, "aCFEstornarPagamento_SAT("+destinationCode+", "+value+", "+chValor+")");
		int iRetorno = 1;

		try{
			construtorSatNativo();
			// Here chValor is the argument passed through trataParametroContabil(2, ...), while
			// value goes to the backend as given.
			satNativo.aCFEstornarPagamento_SAT_Backend(
					(destinationCode == null) ? "" : destinationCode,
					(value == null)	 ? "" : value,
					(chValor == null)  ? "" : trataParametroContabil(2, chValor));

			log(16, "aCFEstornarPagamento_SAT("+iRetorno+")");

			return iRetorno;
		
		}catch(TelleviaCheckedException cExcep){
			iRetorno = cExcep.getCode();
			log(16, "aCFEstornarPagamento_SAT("+iRetorno+": "+cExcep.getMessage()+")");
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				throw new TelleviaException(iRetorno, cExcep.getMessage());
			}
		}
		
		return iRetorno;
	}

	public int aCFIdentificarConsumidor_NFCe(String cpfcnpj, String numDoc,String nome, String logradouro, String numero, String complemento,String cidade, String UF, String cep, String email) {

		int iRetorno 	 = 0;

		log(1, "aCFIdentificarConsumidor_NFCe("+cpfcnpj+", "+numDoc+", "+nome+", "+numero+", "+complemento+", "+cidade+", "+UF+", "+cep+", "+email+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			String [] paramos = {cpfcnpj, numDoc,nome, logradouro, numero, complemento,cidade, UF, cep, email};

			iRetorno = nf.fnIdentificarConsumidorNFCePersistencia(paramos);

			log(16,"aCFIdentificarConsumidor_NFCe("+iRetorno+", Identificacao do consumidor: "+numDoc+")");


			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16,"aCFIdentificarConsumidor_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(65536,"aCFIdentificarConsumidor_NFCe("+cExc+")");
				throw cExc;
			}

		}

	}

	public int aCFIdentificarTransportadora_NFCe(String cpfcnpj, String cidade, String email, String endereco,String ie, String nome) {

		int iRetorno 	 = 0;


		log(1, "aCFIdentificarTransportadora_NFCe("+cpfcnpj+", "+cidade+", "+email+", "+endereco+", "+ie+", "+nome+")");

		try {


			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			String[] paramos = {cpfcnpj, cidade, email, endereco, ie, nome};

			iRetorno = nf.fnIdentificarTranspNFCePersistencia(paramos);

			log(16,"aCFIdentificarTransportadora_NFCe("+iRetorno+", Transportadora identificada: "+cidade+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16,"aCFIdentificarTransportadora_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16,"aCFIdentificarTransportadora_NFCe("+cExc+")");
				throw cExc;
			}

		}
	}

	public int aCFLancarAcrescimoItem_NFCe(String numItem, String code, String acrescimo) {

		int iRetorno 	 = 0;

		log(1, "aCFLancarAcrescimoItem_NFCe("+numItem+", "+code+", "+acrescimo+")");


		try {



			if(!iniciadoNFCe){
				construtorNFCe();
			}

			// um acrescimo nao aceita codigo de desconto
			if(code.contains("D")) {
				// This is thrown inside the try, so the catch below handles it: with TRATAEXCECAO
				// set to "FALSE" the method returns -99. The test is a substring match, so any
				// code holding D is refused. A null code raises NullPointerException, which this
				// catch does not handle.
				throw new TelleviaException(-99, "Parametro invalido ou nulo");
			}

			// Surcharges and discounts share this persistence call; only the code tells them
			// apart.
			iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(numItem,code,acrescimo);
			log(16,"aCFLancarAcrescimoItem_NFCe("+iRetorno+", Acrescimo no item: "+numItem+")");
			return iRetorno;


		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){

				log(16, "aCFLancarAcrescimoItem_NFCe("+cExc.getCode()+")");

				return cExc.getCode();

			}
			else
			{
				log(16, "aCFLancarAcrescimoItem_NFCe("+cExc+")");
				throw cExc;
			}


		}

	}
	
	public int aCFLancarAcrescimoItem_SAT(String numItem, String descAcrescimo,
			String chValor) {

		log(1, "aCFLancarAcrescimoItem_SAT("+numItem+", "+descAcrescimo+", "+chValor+")");
		int iRetorno = 1;

		try{
			construtorSatNativo();
			satNativo.aCFLancarAcrescimoItem_SAT_Backend(
					(numItem == null) ? "" : numItem,
					(descAcrescimo == null) ? "" : descAcrescimo,
					(chValor == null) ? "" : trataParametroContabil(2, chValor));
		
			
			log(16, "aCFLancarAcrescimoItem_SAT("+iRetorno+")");
			return iRetorno;
		
		}catch(TelleviaCheckedException cExcep){
			iRetorno = cExcep.getCode();
			log(16, "aCFLancarAcrescimoItem_SAT("+iRetorno+": "+cExcep.getMessage()+")");
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				throw new TelleviaException(iRetorno, cExcep.getMessage());
			}
		}

		return iRetorno;
	}

	public int aCFLancarDescontoItem_NFCe(String item, String code, String desconto) {

		int iRetorno 	 = 0;

		log(1, "aCFLancarDescontoItem_NFCe("+item+", "+code+", "+desconto+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			// um desconto nao aceita codigo de acrescimo
			if(code.contains("A")){
				// This is caught by the handler below like any other TelleviaException, so with
				// "FALSE" the method returns -99. Any code containing A is refused, and a null
				// code raises NullPointerException, which escapes the catch.
				throw new TelleviaException(-99, "Parametro invalido ou nulo");
			}

			// This uses the same call as the surcharge path; the check above keeps surcharge codes
			// out.
			iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(item,code,desconto);

			log(16,"aCFLancarDescontoItem_NFCe("+iRetorno+", Desconto no item: "+item+")");

			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){

				log(16, "aCFLancarDescontoItem_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}
			else
			{
				log(16,"aCFLancarDescontoItem_NFCe("+cExc+")");

				throw cExc;
			}

		}


	}

	/**
	 * SAT calls never pass null to the backend: null arguments become "". Discount values go
	 * through trataParametroContabil with 2, as prices do, while quantities use 4.
	 */
	public int aCFLancarDescontoItem_SAT(final String pszNumItem, final String pszTipoDescAcresc, final String pszValorDescAcresc)
	{
		log(1, "aCFLancarDescontoItem_SAT(" + pszNumItem + ", " + pszTipoDescAcresc + ", " + pszValorDescAcresc + ")");

		try {
			construtorSatNativo();
			satNativo.aCFLancarDescontoItem_SAT_Backend(pszNumItem == null ? "" : pszNumItem,
					pszTipoDescAcresc == null ? "" : pszTipoDescAcresc,
					pszValorDescAcresc == null ? "" : trataParametroContabil(2, pszValorDescAcresc));
		} catch (TelleviaCheckedException e1) {
			log(16, "aCFLancarDescontoItem_SAT(" + e1.getCode() + ": " + e1.getMessage() + ")");
			// The comparison is case-sensitive: only the exact value "FALSE" returns the code, and
			// any other value rethrows. SAT methods wrap the checked exception in the unchecked
			// TelleviaException, so callers need no throws clause.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e1.getCode(), e1.getMessage());
			} else {
				return e1.getCode();
			}
		}

		log(16, "aCFLancarDescontoItem_SAT(1)");
		return 1;
	}
	
	public int aCFMsgPromocional_NFCe(String msg, String indiceLinhas) {
		log(1, "aCFMsgPromocional_NFCe(" + msg + ", " + indiceLinhas + ")");
		int iRetorno = 1;

		try {
			// NFCe state is built lazily on first use, and GerarXmlAuxiliar runs before every NFCe
			// operation.
			if (!iniciadoNFCe) construtorNFCe();

            this.nf.GerarXmlAuxiliar();
            iRetorno = nf.fnMensagemPromocional(msg, indiceLinhas);
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFMsgPromocional_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFMsgPromocional_NFCe(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		
		log(16, "aCFMsgPromocional_NFCe(" + iRetorno + ")");
		return iRetorno;
	}
	
	public int aCFTotalizar_NFCe(String pszTipoDescAcresc, String pszValorDescAcresc) {
		log(1, "aCFTotalizar_NFCe(" + pszTipoDescAcresc + ", " + pszValorDescAcresc + ")");
		int iRetorno = -1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnTotalizarNFCePersistencia(new String[] {pszTipoDescAcresc, pszValorDescAcresc});
			log(16, "aCFTotalizar_NFCe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFTotalizar_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFTotalizar_NFCe(" + e.getCode() + ")");
				iRetorno = e.getCode();
			}
		}
		
		return iRetorno;
    }
	
	public int aCFTotalizar_SAT(final String pszTipoDescAcresc, final String pszValorDescAcresc)
	{
		log(1, "aCFTotalizar_SAT(" + pszTipoDescAcresc + ", " + pszValorDescAcresc + ")");
		try {
			construtorSatNativo();
			satNativo.aCFTotalizar_SAT_Backend(pszTipoDescAcresc == null ? "" : pszTipoDescAcresc, pszValorDescAcresc == null ? "" : trataParametroContabil(2, pszValorDescAcresc));
		} catch (TelleviaCheckedException e) {
			log(16, "aCFTotalizar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		
		log(16, "aCFTotalizar_SAT(1)");
        return 1;
    }
	
	public int aCFValorLeiImposto_NFCe(String pszValorImpostoMemoria) {
		log(1, "aCFValorLeiImposto_NFCe(" + pszValorImpostoMemoria + ")");
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			// The value is only stored in a static field of Utils, shared by all instances.
			// Nothing is validated here, so this returns 1 for any input, null included.
			Utils.pszValorImpostoMemoria = pszValorImpostoMemoria;
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFValorLeiImposto_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFValorLeiImposto_NFCe(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		
		log(16, "aCFValorLeiImposto_NFCe(1)");
		return 1;
	}
	
	public int aCFVenderCompleto_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
			String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem, String pszNcm,
			String pszCfop, String pszUnidadeMedida, String pszDescricaoItem, String pszInfAdicional) {
		
		log(1, "aCFVenderCompleto_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " + pszTipoDescAcresc + ", " +
					pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszNcm + ", " + pszCfop + ", " + pszUnidadeMedida + ", " +
					pszDescricaoItem + ", " + pszInfAdicional + ")");
		int iRetorno = -1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria, pszQuantidade, pszPrecoUnitario,
					pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNcm,
					pszCfop, pszUnidadeMedida, pszDescricaoItem, pszInfAdicional);
			log(16, "aCFVenderCompleto_NFCe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFVenderCompleto_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFVenderCompleto_NFCe(" + e.getCode() + ")");
				iRetorno = e.getCode();
			}
		}
		
		return iRetorno;
	}
	
	/**
	 * The backend receives the arguments in a different order than they are declared here: unit
	 * and description come before NCM, CFOP and additional info. The entry log omits NCM, CFOP and
	 * additional info.
	 */
	public int aCFVenderCompleto_SAT(String pszCargaTributaria, String pszQuantidade,
		      String pszPrecoUnitario, String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem,
		      String pszNcm, String pszCfop, String pszUnidadeMedida, String pszDescricaoItem, String pszInfAdicional)
	{
		log(1, "aCFVenderCompleto_SAT(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " + pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszUnidadeMedida + ", " + pszDescricaoItem + ")");
		
		try {
			construtorSatNativo();

			satNativo.aCFVender_SAT_Backend(pszCargaTributaria == null ? "" : pszCargaTributaria, 
					pszQuantidade == null ? "" : trataParametroContabil(4, pszQuantidade), 
					pszPrecoUnitario == null ? "" : trataParametroContabil(2, pszPrecoUnitario), 
					pszTipoDescAcresc == null ? "" : pszTipoDescAcresc,
					pszValorDescAcresc == null ? "" : trataParametroContabil(2, pszValorDescAcresc), 
					pszCodigoItem == null ? "" : pszCodigoItem, 
					pszUnidadeMedida == null ? "" : pszUnidadeMedida,
					pszDescricaoItem == null ? "" : pszDescricaoItem, 
					pszNcm == null ? "" : pszNcm, 
					pszCfop == null ? "" : pszCfop,
					pszInfAdicional == null ? "" : pszInfAdicional);
		} catch (TelleviaCheckedException e) {
			log(16, "aCFVenderCompleto_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		
		log(16, "aCFVenderCompleto_SAT(1)");
	    return 1;
	  }
	
	public int aCFVenderXml_NFCe(String fileXML) {
		log(1, "aCFVenderXml_NFCe(" + fileXML + ")");
		int iRetorno = 1;

		try {
			if (!iniciadoNFCe) construtorNFCe();

            this.nf.GerarXmlAuxiliar();
            
            String xml = fileXML;
            // Every '&' is escaped, including one that already starts an entity, so "&amp;"
            // becomes "&amp;amp;". Callers must pass unescaped text. A null fileXML fails here
            // with NullPointerException, which the TelleviaException handler does not catch.
            if(xml.contains("&")) {
            	xml = xml.replace("&","&amp;");
            }
            
			iRetorno = nf.fnLerXmlVenda(xml);
			log(16, "aCFVenderXml_NFCe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFVenderXml_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFVenderXml_NFCe(" + e.getCode() + ")");
				iRetorno = e.getCode();
			}
		}
		return iRetorno;
	}
	
	public int aCFVender_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
			String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem, String pszUnidadeMedida,
			String pszDescricaoItem) {
		
		log(1, "aCFVender_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " + pszTipoDescAcresc + ", " +
					pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszUnidadeMedida + ", " + pszDescricaoItem + ")");
		int iRetorno = -1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			
			// This is the same persistence call as aCFVenderCompleto_NFCe, with NCM, CFOP and
			// additional info sent as empty strings.
			iRetorno = nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria, pszQuantidade, pszPrecoUnitario,
					pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, "",
					"", pszUnidadeMedida, pszDescricaoItem, "");
			log(16, "aCFVender_NFCe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFVender_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFVender_NFCe(" + e.getCode() + ")");
				iRetorno = e.getCode();
				
			}
		}
		
		return iRetorno;
	}
	
	public int aCFVender_SAT(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
		      String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem,
		      String pszUnidadeMedida, String pszDescricaoItem)
	{
		log(1, "aCFVender_SAT(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " + pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszUnidadeMedida + ", " + pszDescricaoItem + ")");
		
		try {
			construtorSatNativo();

			// This is the same backend as aCFVenderCompleto_SAT, with NCM, CFOP and additional
			// info always empty.
			satNativo.aCFVender_SAT_Backend(pszCargaTributaria == null ? "" : pszCargaTributaria, 
					pszQuantidade == null ? "" : trataParametroContabil(4, pszQuantidade), 
					pszPrecoUnitario == null ? "" : trataParametroContabil(2, pszPrecoUnitario), 
					pszTipoDescAcresc == null ? "" : pszTipoDescAcresc,
					pszValorDescAcresc == null ? "" : trataParametroContabil(2, pszValorDescAcresc), 
					pszCodigoItem == null ? "" : pszCodigoItem, 
					pszUnidadeMedida == null ? "" : pszUnidadeMedida,
					pszDescricaoItem == null ? "" : pszDescricaoItem, 
					"", "", "");
		} catch (TelleviaCheckedException e) {
			log(16, "aCFVender_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		
		log(16, "aCFVender_SAT(1)");
	    return 1;
	  }
	
	public int aCFeCancelarFormaPagamento_SAT(String pszFormaPagamento) {
		log(1, "aCFeCancelarFormaPagamento_SAT(" + pszFormaPagamento + ")");
		
		try {
			construtorSatNativo();
			
			satNativo.aCFeCancelarFormaPagamento_SAT_Backend(pszFormaPagamento == null ? "" : pszFormaPagamento);
		} catch (TelleviaCheckedException e) {
			log(16, "aCFeCancelarFormaPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		
		log(16, "aCFeCancelarFormaPagamento_SAT(1)");
		return 1;
	}
	
	public int acfVender_NFSe(String pszParametro1, String pszParametro2, String pszParametro3,
			String pszParametro4, String pszParametro5, String pszParametro6, String pszParametro7,
			String pszParametro8, String pszParametro9, String pszParametro10, String pszParametro11, String pszParametro12, String pszParametro13) {
		
		log(1, "acfVender_NFSe(" + pszParametro1 + ", " + pszParametro2 + ", " + pszParametro3 + ", " + pszParametro4 + ", " +
					pszParametro5 + ", " + pszParametro6 + ", " + pszParametro7 + ", " + pszParametro8 + ", " + pszParametro9 + ", " +
					pszParametro10 + ", " + pszParametro11 + ", " + pszParametro12 + ", " + pszParametro13 + ")");
		int iRetorno = -1;
		
		try {
			if (!iniciadoNFSe) construtorNFSe();
			
			this.ns.GerarXmlAuxiliar();
			
			iRetorno = ns.venderNFCePersistencia(new String[] {pszParametro1, pszParametro2, pszParametro3,
					pszParametro4, pszParametro5, pszParametro6, pszParametro7,
					pszParametro8, pszParametro9, pszParametro10, pszParametro11, pszParametro12, pszParametro13});
			
			log(16, "acfVender_NFSe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "acfVender_NFSe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "acfVender_NFSe(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		
		return iRetorno;
	}
	
	/**
	 * Both series are validated before any web-service query, so an invalid category series never
	 * triggers the first query. The first result other than 1 is returned at once. On success, the
	 * result is that of updating the category series.
	 */
	public int confNumSeriesNF_NFCe(String pszSeries, String pszCtgSeries) {
		log(1, "confNumSeriesNF_NFCe(" + pszSeries + ", " + pszCtgSeries + ")");
		String[] sRetorno = new String[1];
		int iRetorno = 1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			iRetorno = nf.fnVerificarSeries("Serie", pszSeries);
			if (iRetorno != 1) {
				log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
				return iRetorno;
			}
			
			iRetorno = nf.fnVerificarSeries("ctgSerie", pszCtgSeries);
			if (iRetorno != 1) {
				log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
				return iRetorno;
			}
			
			String montarEnvio = this.nf.fnGerarConsulta("NUM", "0", "0", pszSeries, "", 1);
			// Only a declaration followed exactly by CRLF is removed. With any other line ending
			// it stays in the identifier.
			montarEnvio = montarEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", ""); 
			
			String montarIdentificador = montarEnvio;
			String montarConsulta = "" +
					"<ParametrosConsulta>" +
					"<Situacao>S</Situacao>" +
					"<XMLCompleto>S</XMLCompleto>" +
					"<XMLLink>S</XMLLink>" +
					"<PDFBase64>N</PDFBase64>" +
					"<PDFLink>N</PDFLink>" +
					"<Eventos>S</Eventos>" +
					"</ParametrosConsulta>";
			
			// sRetorno is a one-element out-parameter holding the service response, which is
			// handed to fnAtualizarSerieNNF.
			this.envioWSDadosXMLAuxiliar(montarIdentificador, montarConsulta, sRetorno, true, true);
			iRetorno = nf.fnAtualizarSerieNNF("Serie", pszSeries, sRetorno[0]);
			if (iRetorno != 1) {
				log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
				return iRetorno;
			}
				
			montarEnvio = this.nf.fnGerarConsulta("NUM", "0", "0", pszCtgSeries, "", 1);
			montarEnvio = montarEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", ""); 
			
			montarIdentificador = montarEnvio;
			montarConsulta = "" +
					"<ParametrosConsulta>" +
					"<Situacao>S</Situacao>" +
					"<XMLCompleto>S</XMLCompleto>" +
					"<XMLLink>S</XMLLink>" +
					"<PDFBase64>N</PDFBase64>" +
					"<PDFLink>N</PDFLink>" +
					"<Eventos>S</Eventos>" +
					"</ParametrosConsulta>";

			// A fresh array means the category update sees null, not the first response, if this
			// call leaves it unset.
			String[] sRetornoCtg = new String[1];
			this.envioWSDadosXMLAuxiliar(montarIdentificador, montarConsulta, sRetornoCtg, true, true);
			iRetorno = nf.fnAtualizarSerieNNF("ctgSerie", pszCtgSeries, sRetornoCtg[0]);
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "confNumSeriesNF_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "confNumSeriesNF_NFCe(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		
		log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
		return iRetorno;
	}
	
	/**
	 * Returns 0 on success and -1 on a handled failure, unlike the 1-for-success convention
	 * elsewhere. Only TelleviaComunicacaoException is handled; other exceptions propagate regardless
	 * of TRATAEXCECAO.
	 */
	public int confParametros(String pszParametro) {
		log(1, "confParametros(" + pszParametro + ")");
		
		try {
			if (pszParametro.startsWith("@") == false) {
				throw new TelleviaComunicacaoException("Nao foi identificado um identificador de configuracao inciado por '@'.");
			}
			
			int idxFramework = pszParametro.indexOf("@FRAMEWORK");
			if(idxFramework != -1) {
				// The framework block runs from @FRAMEWORK to the first ')' after it, so its
				// values cannot contain ')'.
				String tmpValor = pszParametro.substring(idxFramework);
				if((tmpValor.indexOf(")") != -1) && (tmpValor.indexOf("(") != -1)) {
					definirValorFramework(tmpValor.substring(0, tmpValor.indexOf(")") + 1));
				} else {
					throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao @FRAMEWORK");
				}
			}
			
			// Remove o trecho @FRAMEWORK, deixando apenas a configuracao de comunicacao
			if(idxFramework != -1) {
				// At index 0 everything after the first ')' is kept. Elsewhere everything from
				// @FRAMEWORK on is cut, so a block written after it is lost. For example,
				// "@FRAMEWORK(a)@X(b)" and "@X(b)@FRAMEWORK(a)" both leave "@X(b)", and
				// "@X(b)@FRAMEWORK(a)@Y(c)" also leaves only "@X(b)".
				if(idxFramework == 0) {
					pszParametro = pszParametro.substring(pszParametro.indexOf(")") + 1);
				} else {
					pszParametro = pszParametro.substring(0, pszParametro.indexOf("@FRAMEWORK"));
				}
			}
			
			
			int idxComunicacao = pszParametro.indexOf("@");
			if(idxComunicacao != -1) {
				if(pszParametro.indexOf("(") != -1 && pszParametro.indexOf(")") != -1) {
					// Only one communication block is read: from the first '@' to the first ')'.
					String tmpValor = pszParametro.substring(idxComunicacao, (pszParametro.indexOf(")") + 1));
					
					Map<String, String> configComunicacao = new HashMap<String, String>();
					definirValorComunicacao(configComunicacao, tmpValor);
					// The first configuration creates the channel from the whole map. Later ones
					// update the existing channel key by key instead of replacing it.
					if(comm == null) {
						comm = AComunicacao.getComunicacao(this.getContext(), configComunicacao);
					} else {
						for(String key : configComunicacao.keySet()) {
							definirValorComunicacao(key, configComunicacao.get(key));
						}
					}
					
					blFlagAplicaComunicacao = true;
				} else {
					throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao de Comunicacao.");
				}
			}
			
			// This runs on every successful call, even when only a framework block was given.
			posDispatch(dispatchParametro);
		} catch(TelleviaComunicacaoException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "confParametros(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "confParametros(-1)");
				return -1;
			}
		}
		
		log(16, "confParametros(0)");
		return 0;
	}
	
	public int eAtualizarEnviarXML_NFCe_Tellevia(String pszChave, String pszProtocolo, String pszEnviarAutomatico) {
		log(1, "eAtualizarEnviarXML_NFCe_Tellevia(" + pszChave + ", " + pszProtocolo + ", " + pszEnviarAutomatico + ")");
		String[] retorno = new String[1];
		int iRetorno = 1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			
			String xmlAtualizarEnviar = nf.atualizarXML(pszChave, pszProtocolo);
			log(16, "XML atualizado para envio [ " + xmlAtualizarEnviar + " ]");
			
			// Only the exact string "1" sends. Any other value returns -1 even though the XML has
			// already been updated, and a null value throws NullPointerException.
			if (pszEnviarAutomatico.equals("1")) {
				// The declaration and all CRLF pairs are removed before sending. The response left
				// in retorno is not inspected, so the method returns 1 whenever the call completes
				// without an exception.
				xmlAtualizarEnviar = xmlAtualizarEnviar.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
				xmlAtualizarEnviar = xmlAtualizarEnviar.replace("\r\n", "");
				
				this.envioWSDadosXMLAuxiliar(xmlAtualizarEnviar, "", retorno, true, true);
			} else {
				iRetorno = -1;
			}
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		
		log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + iRetorno + ")");
		return iRetorno;
	}

	/**
	 * Carrega um bitmap monocromatico e envia para a impressora o comando 216 com a imagem.
	 * @param filename
	 * @param monoenviado
	 * @param colorcode
	 */
	public void eCarregarBitmapPromocional_ECF(String filename,
			String monoenviado, String colorcode) {
		try {
			//===============================================
			//abrindo o arquivo
			byte[] imagem = Utils.lerArquivoBytes(filename, context);

			int width, height, offset, preenchimento;
			//===============================================

			//===============================================
			// buffers de manipulacao do bitmap
			byte[] imgByteheader;
			int[] imgBytebuffer, imgBytebuffer1, imgBytebuffer2;
			//===============================================

			//===============================================
			// resultado final usado dentro da porta de comunicacao
			// no envio de comandos para a impressora
			char[] buffer;
			String dados, buffercmd, aux;
			dados = ""; buffercmd = ""; aux = "";
			buffer = new char[100];
			//===============================================

			//===============================================
			// variaveis de controle dos lacos
			int red, i, j, k, p, el;
			red = 0; i = 0;
			j = 0; k = 0;
			p = 0; el = 0;
			//===============================================

			//===============================================
			// conversao dos bytes para valores sem sinal
			imgByteheader = new byte[imagem.length];
			imgBytebuffer = new int[imagem.length];
			imgBytebuffer1 = new int[imagem.length];
			imgBytebuffer2 = new int[imagem.length];
			for(i = 0 ; i < imagem.length; i++){
				imgByteheader[i] = imagem[i];
				if(imgByteheader[i] < 0){
					// Java bytes are signed, so values from -128 to -1 become 128 to 255.
					imgBytebuffer[i] =
							imgByteheader[i] + 256 ;
				}else{
					imgBytebuffer[i] = imgByteheader[i];
				}
			}

			//===============================================

			//===============================================
			//operacoes com o arquivo para pegar a largura e a altura

			//largura da imagem
			i = 21;  j = 20;  k = 19;  p = 18;
			// Bytes 18 to 21 hold the width and bytes 22 to 25 the height, little-endian, so they
			// are joined most significant byte first.
			aux =  String.format("%02x", imgBytebuffer[i]) +
						 String.format("%02x", imgBytebuffer[j]) +
						 String.format("%02x", imgBytebuffer[k]) +
						 String.format("%02x", imgBytebuffer[p]);
			width = Integer.valueOf(aux, 16);

			//altura da imagem
			i = 25; j = 24; k = 23; p = 22;
			aux =
					String.format("%02x", imgBytebuffer[i]) +
						 String.format("%02x", imgBytebuffer[j]) +
						 String.format("%02x", imgBytebuffer[k]) +
						 String.format("%02x", imgBytebuffer[p]);
			height = Integer.valueOf(aux, 16);

			//cada linha da imagem ocupa total / altura bytes no arquivo

			char mask=0,inverso=0; int acresce=0;

			int total = imagem.length;
			offset = total / height;
			k =  width / 8;
			preenchimento = width % 8;
			if (preenchimento > 0){
				//mascara para eliminar os bits excedentes do ultimo byte de cada linha
				acresce = 1;
				// Keeps only the top preenchimento bits of the last byte in each row. For width
				// 188: k = 23, preenchimento = 4, 255>>4 = 15, 15^255 = 240 (0xF0), and k becomes
				// 24.
				mask=  (char) (255>>preenchimento);
				mask = (char) (mask ^ (char) 255);
				k = k+acresce;
			}else{
				mask = 255;
			}

			if (height < 0) { //imagem armazenada do topo para a base
				inverso = 0;
				height *= -1;
			}else{
				inverso = 1;
			}

			//remove o cabecalho de 62 bytes e inverte os bits
			p=62;
			for(el = p; el < imagem.length;el++){
				// ~ turns 0..255 into -1..-256, and adding 256 brings it back to 0..255. For
				// example 0x0F gives -16, then 240.
				imgBytebuffer2[el-p] = ~imgBytebuffer[el];
				if(imgBytebuffer2[el - p] < 0){
					imgBytebuffer2[el-p] =
							imgBytebuffer2[el-p] + 256 ;
				}
			}

			// imagem armazenada da base para o topo: as linhas sao lidas
			// da ultima para a primeira
			j = 0;
			if ( inverso  == 1) {
				// Rows are read from the last stored row down to row 0, so the output starts with
				// the top of the image.
				for(i = height-1 ; i >= 0; i--){
					for(red=0;red < k; red++){
						if(width == 188 && height == 157){ //tratamento especifico para bitmap 188x157

							// descarta as linhas das bordas e desloca 14 bytes nas demais
							if(i<=height-11 && i>1){
								// For 188x157 only rows 2 to 146 are copied, each shifted 14 bytes
								// into the stored row. Rows 0, 1 and 147 to 156 are sent as blank
								// bytes.
								imgBytebuffer1[j] = imgBytebuffer2[(i*offset) + red+14];
							}else{
								imgBytebuffer1[j] = 0x00;
							}

						  }else{
							  imgBytebuffer1[j] = imgBytebuffer2[(i*offset)+red];
						}
						if(red == k-1){
							imgBytebuffer1[j] &= mask;
						}
						j++;
					}
				}
			}

			//Salva em um string o buffer da imagem

			for(i=0;i<j;i++){
				// Every pixel byte becomes three decimal digits, so the data is three times j
				// characters long.
				dados += String.format("%03d", imgBytebuffer1[i]);
			}

			//Monta o comando
			monoenviado = String.format("%02d", Integer.valueOf(monoenviado));
			colorcode = String.format("%03d", Integer.valueOf(colorcode));
			// Layout: "216", two digits of monoenviado, four digits of j+5, then width and height
			// as high and low bytes of three digits each, the color code and the pixel bytes.
			// Width is sent as k*8, padded to whole bytes. For 188x157: 24*157 = 3768 bytes gives
			// "3773", then 000 192 000 157.
			buffercmd = "216" + monoenviado + String.format("%04d", (j + 5), 16) +
					 String.format("%03d", ((k * 8) >> 8)) +
					 String.format("%03d", ((k * 8) & 255)) +
					 String.format("%03d", (height >> 8)) +
					 String.format("%03d", (height & 255)) +
					 colorcode +
					 dados;

			//Envia o comando
			enviarComando_FS_C(buffercmd, buffer);
			//Fim da rotina
			//===============================================

		} catch (TelleviaException e) {
			throw new TelleviaException("Erro ao carregar bitmap: " + e.getMessage());
		}
	}

	/**
	 * Carrega o logotipo BMP e o envia para a impressora.
	 * @param logo caminho do arquivo do logotipo
	 * @return 1 em caso de sucesso, 0 se o envio falhar ou o retorno de BMP.fnCarregarLogoBMP
	 */
	public int eCarregarLogoBMP(String logo){
		log (1, "eCarregarLogotipo(" + logo + ")");
		int retorno = 1;
		try{
			byte[] retornoBmp = new byte[8096];

			if(bmp == null)
				bmp = new BMP();
			retorno = bmp.fnCarregarLogoBMP(logo, retornoBmp);

			// The bitmap is only sent when loading returned 1. A send returning -1 turns the
			// result into 0.
			if (retorno == 1)
				retorno = enviarComando(retornoBmp) == -1 ? 0 : retorno;

		} catch (TelleviaException e) {
			// Any TRATAEXCECAO value other than "FALSE" rethrows. "FALSE" turns the exception into
			// its code as the return value.
			if(!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) ){
			    log (16, "eCarregarLogotipo(" + e.getMessage() + ")");
				throw (e);
			} else
			{
			    log (16, "eCarregarLogotipo(" + e.getCode() + ")");
			    return e.getCode();
			}
		}
		log (16, "eCarregarLogotipo(" + retorno + ")");
		return retorno;
	}

	public int eCompararDataHora_NFCe(char[] dataHora) {
		log (1, "eCompararDataHora_NFCe" + "(" + ")");
		int retorno = -1;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			String[] strRetorno = new String[1];

			char[] nomeEmissor = new char[100];
			Utils.retornarValorTag("CONFIGURACAO\\" + "Emissor",
					nomeEmissor, 1, context);
			// trim also drops the NUL characters left in the unused part of the 100-char buffer.
			String NomeEmissor = new String(nomeEmissor);  

			if (!NomeEmissor.trim().equals("ELGIN")){	
				// The XML declaration is removed before the query is embedded in the web service
				// request.
				String strEnvio = nf.fnGerarConsulta("", "", "", "", "", 0).replace(
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				strRetorno = envioWSDadosXMLAuxiliar(strEnvio, "<ParametrosConsulta>"
						+ "<Situacao>S</Situacao>"
						+ "<XMLCompleto>S</XMLCompleto>"
						+ "<XMLLink>S</XMLLink>"
						+ "<PDFBase64>N</PDFBase64>"
						+ "<PDFLink>N</PDFLink>"
						+ "<Eventos>S</Eventos>"
						+ "</ParametrosConsulta>", strRetorno, false, true);
				nf.retornaConfHora(strRetorno[0], dataHora);
				String ntFile = Utils.fnRetornarValorTagXML(strRetorno[0], "NTEmVigor");
				if (!ntFile.trim().isEmpty())
					retorno = Utils.RegAlterarValor("CONFIGURACAO\\NT\\VersaoNT",
							ntFile.replaceAll("[^0-9]+", ""), 1, context);
				ntFile = Utils.fnRetornarValorTagXML(strRetorno[0], "VersaoQRCode");
				if (!ntFile.trim().isEmpty())
					retorno = Utils.RegAlterarValor("CONFIGURACAO\\VersaoQRCode", ntFile,
							1, context);
				ntFile = Utils.fnRetornarValorTagXML(strRetorno[0],
						"ResponsavelTecnico");
				if (!ntFile.trim().isEmpty()) {
					Utils.RegAlterarValor("infRespTec\\CNPJ",
							Utils.fnRetornarValorTagXML(ntFile, "CNPJ"), 1, context);
					Utils.RegAlterarValor("infRespTec\\xContato",
							Utils.fnRetornarValorTagXML(ntFile, "Contato"), 1, context);
					Utils.RegAlterarValor("infRespTec\\email",
							Utils.fnRetornarValorTagXML(ntFile, "Email"), 1, context);
					Utils.RegAlterarValor("infRespTec\\Fone",
							Utils.fnRetornarValorTagXML(ntFile, "Fone"), 1, context);
					Utils.RegAlterarValor("infRespTec\\idCSRT",
							Utils.fnRetornarValorTagXML(ntFile, "IdCSRT"), 1, context);
					Utils.RegAlterarValor("infRespTec\\CSRT",
							Utils.fnRetornarValorTagXML(ntFile, "CSRT"), 1, context);
				}
				ntFile = Utils.fnRetornarValorTagXML(strRetorno[0], "SerieContingencia");
				if (!ntFile.trim().isEmpty()) {
					Utils.RegAlterarValor("CONFIGURACAO\\SerieContingencia", ntFile,
							1, context);
				}
			}		
		} catch (TelleviaException e) {
			// This catch differs from the others: it returns the error code when TRATAEXCECAO is
			// "TRUE" or "FALSE", and rethrows only for any other value.
			if (!(mpConstFramework.get("TRATAEXCECAO")
					.equals("TRUE")) && !(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))) {
				log (16, "eCompararDataHora_NFCe" + "("	+ e.getMessage() + ")");
				throw (e);

			} else {
				log (16, ("eCompararDataHora_NFCe" + "(" + e.getCode() + ")"));
				return e.getCode();
			}
		}

		log (16, ("eCompararDataHora_NFCe" + "(" + retorno + ", " + 
				Utils.fnCharToString(dataHora) + ")"));
		return retorno;
	}

	public int eGerarQrCode_NFCe(String StrUrlQrcode, String StrMsgVersaoQrcode) {
		log (1, "eGerarQrCode_NFCe(" + StrUrlQrcode + ", " + StrMsgVersaoQrcode + ")");
		int retorno;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			// The limit is checked before trim, so surrounding spaces count toward the 650.
			if (StrUrlQrcode.length() > 650) {
                throw new TelleviaException(-99, "Parametro strUrlQrcode deve conter no maximo 650 caracteres");
            }

			Utils.fnGerarQrCode(StrUrlQrcode.trim(), StrMsgVersaoQrcode, 400, 400,
					context);
		} catch (TelleviaException e) {
			if (!(mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE"))) {
				log (16, "eGerarQrCode_NFCe(" + e.getMessage() + ")" );
				throw (e);

			} else {
				log (16, "eGerarQrCode_NFCe(" + e.getCode() + ")" );
				retorno = e.getCode();
				return retorno;
			}
		}
		retorno = 1;
		log (16, "eGerarQrCode_NFCe(" + retorno + ")" );
		return retorno;
	}

	public int enviarComando(String umString) {
        log (1, "enviarComando(" + umString + ")");
		boolean retornoEnviarComando=false;
		
		try {
            // The connection is opened on first use. preDispatch and posDispatch surround the
            // write with the dispatchEnvio time.
            if (!comm.isConnected())
                comm.iniciar();
			
			comm.produto = 0;
			preDispatch(dispatchEnvio);
			retornoEnviarComando = comm.escreverDados(umString);
            posDispatch(dispatchEnvio);
			
			if(retornoEnviarComando == false) {
                throw new TelleviaException(-1,
                        "Erro encontrado: Erro ao enviar comando");
            }
		} catch (TelleviaComunicacaoException e) {
			if(!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) ){
				log (16, "enviarComando(" + e.getMessage() + ")");
				throw (e);
			} else	{
				log (16, "enviarComando(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		if (retornoEnviarComando==true){
			log (16, "enviarComando(0)");
			return 0;
		} else	{
			log (16, "enviarComando(-1)");
			return -1;		
		}
	}

	public int enviarComandoDual(String umString) {
        log (1, "enviarComandoDual(" + umString + ")");
		boolean retornoEnviarComando;
		try {
            if (!comm.isConnected())
                comm.iniciar();
			
			comm.produto = 0;
			preDispatch(dispatchEnvio);
			Formatacao fmt = new Tellevia(context);
			
			// The markup tags are replaced with the printer's formatting codes. <l> becomes a line
			// break and </l> is removed.
			retornoEnviarComando = comm.escreverDados(umString
					.replace("<b>", fmt.negritoLiga)
					.replace("</b>", fmt.negritoDesliga)
					.replace("<s>", fmt.sublinhadoLiga)
					.replace("</s>", fmt.sublinhadoDesl)
					.replace("<ce>", fmt.centLiga)
					.replace("</ce>", fmt.centDesliga)
					.replace("<c>", fmt.condLiga)
					.replace("</c>", fmt.condDesl)
					.replace("<l>", "\n")
					.replace("</l>", ""));			
            posDispatch(dispatchEnvio);
		} catch (TelleviaComunicacaoException e) {
			if(!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) ){
				log (16, "enviarComandoDual(" + e.getMessage() + ")");
				throw (e);
			} else	{
				// With TRATAEXCECAO "FALSE" a communication error becomes -1 instead of its own
				// code.
				retornoEnviarComando = false;
			}
		}
		if (retornoEnviarComando==true){
			log (16, "enviarComandoDual(0)");
			return 0;
		} else	{
			log (16, "enviarComandoDual(-1)");
			return -1;		
		}
	}

	public int enviarResponderComando(String umString, char[] texto) {
        log (1, "enviarResponderComando(" + umString + ", )");

        int retornoEnviarResponderComando;
		retornoEnviarResponderComando = this.enviarComando(umString);
				
		String TipoComunicacao = comm.getPszTipoComunicacao();
		
		try{
			// Bluetooth gets 200 ms before the reply is read. The reply is read only if the send
			// returned 0.
			if (TipoComunicacao.equals("BLUETOOTH")){
				Thread.sleep(200);
			}
		} catch (Exception e){}

		if (retornoEnviarResponderComando==0){
			retornoEnviarResponderComando = this.respostaComando(texto);
		}
				
		log (16, "enviarResponderComando(" + retornoEnviarResponderComando + ", "+ Utils.fnCharToString(texto) + 
				")");
		return retornoEnviarResponderComando;
	}

	public int iCFImprimirParametrizado_NFCe(String ChaveAcesso, String strCPF,
			String strNomeCliente, int Modelo, int Formato, String pszEndereco) {
		log (1, "iCFImprimirParametrizado_NFCe(" + ChaveAcesso + ", " + strCPF + ", " +
				strNomeCliente + ", " + Modelo + ", " + Formato + ", " + pszEndereco + ")");

		int retorno = -1;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			StringBuffer versaoQRCODE = new StringBuffer();
			
			nf.GerarXmlAuxiliar();
			this.memorizarInformacoesEnvioNfce();

			String strEnvio = nf.fnValidarParamentrosImpressao(ChaveAcesso, strCPF,
					strNomeCliente, Modelo, nomeImpressora_Nfce.toString(), Formato, pszEndereco);

			String caminhoXML = Utils.fnVerificarPathArquivoXML(ChaveAcesso, 1,
					context);

			// Formato 1 prints the receipt and 5 the cancellation. Any other value leaves retorno
			// at -1.
			if (Formato == 1) {
				retorno = GerarArquivoFormatadoNF_NFCe(caminhoXML, strEnvio, 48, 1,
						versaoQRCODE, nomeImpressora_Nfce.toString(), strCPF);
			} else if (Formato == 5) {
				retorno = GerarArquivoFormatadoCanc_NFCe(ChaveAcesso, strEnvio,
						nomeImpressora_Nfce.toString(), false);
			}
		} catch (TelleviaException e) {
			if (!(mpConstFramework
					.get("TRATAEXCECAO").equals("FALSE"))) {
				log (16, "iCFImprimirParametrizado_NFCe(" + e.getMessage() + 
						")");
				throw (e);

			} else {
				retorno = e.getCode();
				log (16, "iCFImprimirParametrizado_NFCe(" + e.getCode() + 
						")");
				return retorno;

			}
		}
		log (16, "iCFImprimirParametrizado_NFCe(" + retorno + ")"); 
		return retorno;
	}

	public int iCFImprimir_NFCe(String ChaveAcesso, String strCPF,
			String strNomeCliente, int Modelo, int Formato) {
		log (1, "iCFImprimir_NFCe(" + ChaveAcesso + ", " + strCPF + ", " + 
				strNomeCliente + ", " + Modelo + ", " + Formato + ")"); 
		int retorno = 1;
		try {
			// Same as the parametrized call, with an empty address.
			retorno = iCFImprimirParametrizado_NFCe(ChaveAcesso, strCPF, strNomeCliente, Modelo, Formato, "");	
		} catch (TelleviaException e) {
			if (!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))) {
				log (16, "iCFImprimir_NFCe(Erro: " + e.getMessage() + ")"); 
				throw (e);

			} else {
				retorno = e.getCode();
				log (16, "iCFImprimir_NFCe(" + e.getCode() + ")"); 
				return retorno;
			}
		}
		log (16, "iCFImprimir_NFCe(" + retorno + ")"); 
		return retorno;
	}

	public int iCFReImprimir_NFCe(String chave, String strCPF, String metodo) {
		log (1, "iCFReImprimir_NFCe(" + chave + ", " + strCPF +
				", " + metodo + ")");
		int retorno = 1;
		try{
			if (!iniciadoNFCe)
				construtorNFCe();

			// When SAT is enabled the NFC-e reprint below is skipped entirely.
			String formatSAT = Utils.pesquisarValor("CONFIGURACAO\\" + "HabilitarSAT", 1, context);
			if(formatSAT.equals("1")){
				return reimpressao_SAT(chave, strCPF,metodo);
			}

			// && binds tighter than ||, so a non-empty metodo alone selects the web service query,
			// while chave needs strCPF as well. With all three empty the last DANFE is reprinted
			// from ultimaDanfe.bin, and any other mix fails with -99.
			if (!chave.trim().isEmpty() && !strCPF.trim().isEmpty() || !metodo.trim().isEmpty()) {
				nf.GerarXmlAuxiliar();
				String[] retornoWS = new String [1];
				StringBuffer versaoQRCODE = new StringBuffer();
				String strEnvio = nf.consultaNFCe_ReImprimir(chave, strCPF, metodo).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				String[] strRetorno = envioWSDadosXMLAuxiliar(strEnvio, "<ParametrosConsulta>"
						+ "<Situacao>S</Situacao>"
						+ "<XMLCompleto>S</XMLCompleto>"
						+ "<XMLLink>S</XMLLink>"
						+ "<PDFBase64>N</PDFBase64>"
						+ "<PDFLink>N</PDFLink>"
						+ "<Eventos>S</Eventos>"
						+ "</ParametrosConsulta>", retornoWS, true, true);

				String[] strRet = nf.separarXmlRet64(strRetorno[0], context);				
				Utils.apagarArquivo("EnvioWS.xml", context);				
				Utils.gerarArquivo(strRet[0],"EnvioWS.xml", context);
				retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strRetorno[0], 48, 0, versaoQRCODE, nomeImpressora_Nfce.toString(), "");
				// Status 101 also prints the cancellation and replaces the return value of the
				// receipt print.
				if (strRet[4].equals("101")) {
					Utils.apagarArquivo("XMl_Cancelamento.xml", context);
					Utils.gerarArquivo(strRet[3],"XMl_Cancelamento.xml", context);
					retorno = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", retornoWS[0], nomeImpressora_Nfce.toString() , false);
				}

			} else if (chave.trim().isEmpty() && strCPF.trim().isEmpty() && metodo.trim().isEmpty()) {
				String strArquivoTxt = Utils.fnLerArquivoTexto("ultimaDanfe.bin", context);
				if (nomeImpressora_Nfce.toString().equals("DARUMADR2100") 
						|| nomeImpressora_Nfce.toString().equals("DRM380") 
						|| nomeImpressora_Nfce.toString().equals("EPSON")
						|| nomeImpressora_Nfce.toString().equals("TECTOY")
						|| nomeImpressora_Nfce.toString().equals("Q4")
						|| nomeImpressora_Nfce.toString().equals("TECTOY_80")) {
					String QrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\" + "QrcodeBMP", 1, context);
					if (QrcodeBMP.equals("1")) {
						strArquivoTxt = strArquivoTxt.replace("--------------------------", "");
						String strCorpo;
						// 9 is the length of "QRCODEBMP". Text before the marker is printed first,
						// then the QR code is printed as a bitmap in its place.
						int index = strArquivoTxt.indexOf("QRCODEBMP");
						strCorpo = strArquivoTxt.substring(0 , index);
						strArquivoTxt = strArquivoTxt.substring(index + 9);
						String URL = Utils.pesquisarValor("NFCE\\" + "urlQRCode", 1, context);
						enviarComando(strCorpo);
						// QR bitmap errors are swallowed, so the rest of the DANFE still prints.
						try{
							fnImprimirQrcodeBMP(URL);
						}catch (Exception e){}
						// A second QR marker is handled in contingency mode or when the text still
						// contains one.
						if(contingenciaOffline || contingenciaOnline || strArquivoTxt.contains("QRCODEBMP")){
							index = strArquivoTxt.indexOf("QRCODEBMP");
							strCorpo = strArquivoTxt.substring(0 , index);
							strArquivoTxt = strArquivoTxt.substring(index + 9);
							enviarComando(strCorpo);
							try{
								fnImprimirQrcodeBMP(URL);
							}catch (Exception e){}
						}
					}
				}
								
				int retornoEnvio = enviarComando(strArquivoTxt);
				
				// Only a failed final send replaces retorno. Otherwise it stays 1.
				if(retornoEnvio != 0){
					retorno = retornoEnvio;
				}

			} else {
				throw new TelleviaException(-99, "Parametros informados incorretamente");
			}			
		}catch (TelleviaException e) {
			if (!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))) {
				log (16, "iCFReImprimir_NFCe(" + e.getMessage() + ")"); 
				throw (e);

			} else {
				retorno = e.getCode();
				log (16, "iCFReImprimir_NFCe(" + e.getCode() + ")"); 
				return retorno;
			}
		}
		log (16, "iCFReImprimir_NFCe(" + retorno + ")"); 
		return retorno;
	}

	/**
	 * Imprime o CFe do SAT a partir do XML (conteudo ou nome do arquivo).
	 * pszMFD "1" imprime a venda, "2" imprime o cancelamento.
	 */
	public int iImprimirCFe_SAT(String pszXML, String pszMFD) {
		log(1, "iImprimirCFe_SAT(" + pszXML + ", " + pszMFD + ")");
		
		// A flag of -1 means no temp file was written. Only 1 from fnGravarLocalArquivo makes the
		// code delete temp.xml. Later the same variable holds the result of the last
		// enviarComando.
		int iRetorno = 1, iFlagApagaXmlAuxiliar = -1;
		String localXML = pszXML;
		String strValorConf = "";

		try {
			
			if (pszXML == null || pszMFD == null)
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
			
			if (!iniciadoSAT)
				construtorSAT();

			sat.GerarXmlAuxiliar();
			
			//Se o que vier não for string com nome do arquivo, vai para a Pasta e salva com o nome temp.xml
			if (pszXML.contains("><")) {
				//Grava o arquivo na pasta
				iFlagApagaXmlAuxiliar = Utils.fnGravarLocalArquivo(pszXML, "temp", ".xml", "", 2, context); 
				localXML = "temp.xml";
			} else {
				if(!localXML.contains(".xml"))
					throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
			}
				
			//Funcao abaixo gera o arquivo formatado pelo framework
			StringBuffer strLinhas = new StringBuffer();
			if (pszMFD.equals("1"))
				sat.gerarArquivoFormatado_Sat(localXML, strLinhas);
			else if (pszMFD.equals("2"))
				sat.gerarArquivoFormatadoCanc_Sat(localXML, strLinhas);
			else{	
				//Apaga o temp.xml
				if(iFlagApagaXmlAuxiliar == 1)
					Utils.fnApagarLocalArquivo(localXML, context);
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
			}
			
			//Apaga o temp.xml
			if(iFlagApagaXmlAuxiliar == 1)
				Utils.fnApagarLocalArquivo(localXML, context);

			if(strLinhas.length() > 0)
			{				
				//Pesquisa Modelo da Impressora
				String vModelo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
				
				if(vModelo.equals("DARUMADR2100") || vModelo.equals("DRM380") || vModelo.equals("EPSON") || vModelo.equals("TECTOY") || vModelo.equals("Q4") || vModelo.equals("TECTOY_80")){
					//Retira Acentuação
					String valorAcentuacao = Utils.retirarAcentuacao(strLinhas.toString());		
				
					//Tenta imprimir a logo em modo bitmap
					if ((!vModelo.equals("EPSON") || !vModelo.equals("TECTOY") || !vModelo.equals("Q4") || vModelo.equals("TECTOY_80"))
							&& valorAcentuacao.contains("<BMP></BMP>")) { 
						fnImprimirLogoBMP();
						//Limpa a string
						valorAcentuacao = valorAcentuacao.replace("<BMP></BMP>","");
					}	 
					
					//Pesquisa configuração de impressão do QRCODE como BMP
					strValorConf = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);			
					//Se configuração seja de impressão do QRCODE como BMP.
					if (strValorConf.equals("1")) {
						//Trunca a string recebida em duas partes (antes e depois do QRCODE)
						int pos = valorAcentuacao.indexOf("QRCODEBMP");
					    String dadosAntes = valorAcentuacao.substring(0, pos);
					    // The 9 skips the "QRCODEBMP" marker. For "AB QRCODEBMP CD", pos is 3, so
					    // the part before is "AB " and the part after is " CD".
					    String dadosDepois = valorAcentuacao.substring(pos+9);
						
						String msg = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);
					   
						//Imprime toda a parte antes do QRCODE
					    enviarComando(dadosAntes);
						
						//Tenta montar e imprimir o BMP com o QRCODE
						try {
							// If the QR bitmap cannot be built, it is skipped silently and the
							// text after it is still printed.
							fnImprimirQrcodeBMP(msg);
						} catch (Exception e) {
							//Erro ao montar e imprimir BMP do QRCODE
							//Apenas pula a impressão do QRCODE
						} 
						
					    //Imprime toda a parte depois do QRCODE
					    iFlagApagaXmlAuxiliar = enviarComando(dadosDepois);
					} else {
						//Se o QRCODE não for impresso como BMP, já são impressos todos os dados de uma vez
						if (tectoy != null) 
							tectoy.imprimir(valorAcentuacao);
						else {
							iFlagApagaXmlAuxiliar = enviarComando(valorAcentuacao);
						}
					}
				}else{
					//Imprime todos os dados de uma vez e aciona o corte
					if (tectoy != null) {
						tectoy.imprimir(strLinhas.toString());
						tectoy.acionarGuilhotina();
					} else {
						enviarComando(strLinhas.toString());
						iFlagApagaXmlAuxiliar = enviarComando("\u001bm");
					}
				}
				
				if (!comm.getPszTipoComunicacao().equals("BLUETOOTH")
						&& (!vModelo.equals("EPSON") || !vModelo.equals("TECTOY") || !vModelo.equals("Q4") || !vModelo.equals("TECTOY_80"))){
					//Aguarda termino de impressão ou verifica papel
					iRetorno = comm.fnAguardarTerminoImpressao();
					//Impressora sem papel
					if (iRetorno == -51)
						throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
				}else{				
					//so envia comando de corte se impressora epson/q4/tectoy_80
					int iRetornoCorte = (vModelo.equals("EPSON") || vModelo.equals("Q4") || vModelo.equals("TECTOY_80"))
							? enviarComando("\u001bm") : iFlagApagaXmlAuxiliar;
					// A nonzero result from the cut, or from the last send, sets the return to 0;
					// zero leaves it at 1.
					if (iRetornoCorte != 0)
						iRetorno = 0;
				}
			}else
				iRetorno = iFlagApagaXmlAuxiliar;
				

		} catch (TelleviaException e) {
			// Only the exact value "FALSE" turns the exception into a return code; any other value
			// logs it and rethrows it to the caller.
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("iImprimirCFe_SAT("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("iImprimirCFe_SAT("), ")"));
			return e.getCode();
		}
		
		log(16, TextConcat.concat("iImprimirCFe_SAT(", iRetorno, ")"));
		
		return iRetorno;
		
	}

	/**
	 * Only the first <qrcode>...</qrcode> pair is split out. For "A<qrcode>X</qrcode>B", posSIni
	 * is 1 and posSFin is 10, giving "A", "X" and "B". The 8 and 9 are the tag lengths.
	 */
	public int iImprimirTexto_DUAL(String pszTexto){		
		log(1, TextConcat.concat("iImprimirTexto_DUAL(", pszTexto, ")"));
		int iRetorno = 1;		
		String anteriorQrCode = null, qrcode = null, posteriorQrCode = null;
		Formatacao comando = null;
		
		try {			
			// This only creates the NFCe object. construtorNFCe is not called and iniciadoNFCe
			// stays false.
			if (nf == null) {
				nf = new NFCe(context);
			}
			
			nf.GerarXmlAuxiliar();
						
			//Primeira verificação, se a string contem o qrcode.		
			if(pszTexto.contains("<qrcode>") && pszTexto.contains("</qrcode>")) {
				int posSIni,posSFin;
				//Iniciando Intrução
				posSIni = pszTexto.indexOf("<qrcode>");
				//Realiza a quebra dos Strings
				posSFin = pszTexto.indexOf("</qrcode>");
				
				anteriorQrCode = pszTexto.substring(0, posSIni);//toda a parte antes do qrcode			
				qrcode = pszTexto.substring(posSIni+8, posSFin);
				posteriorQrCode = pszTexto.substring(posSFin+9);//toda a parte depois do qrcode
				
				//Nova String escrita apenas com os dados sem o QRCODE
				pszTexto = anteriorQrCode;
			}
			
			//Pesquisa Modelo da Impressora
			String vImpressora =Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
			// DR2100 and DRM380 get the QR code as a bitmap; other models get the command built by
			// Utils.montaQrCode.
			if(vImpressora.equals("DARUMADR2100") || vImpressora.equals("DRM380")){
				comando = new Tellevia_2100(context);
				if (pszTexto != null) {
					enviarComando(pszTexto.replace("<ce>", comando.centLiga).replace("</ce>", comando.centDesliga));		
				}
				
				//Possui imagem para ser impressa?
				if(qrcode != null){
					try {
						//Realiza a criação do QrCode
						fnImprimirQrcodeBMP(qrcode);
					} catch (Exception e) {
						// Any bitmap failure is rethrown with code 0, so 0 is returned when
						// TRATAEXCECAO is "FALSE".
						throw new TelleviaException(0, "Erro encontrado: Erro ao realizar impressao de QRCODE");
					}				
				}
	
				if (posteriorQrCode != null) {
					//Ajusta Comandos recebidos para centralizar ou salvar corte
					posteriorQrCode = posteriorQrCode.replace("<ce>", comando.centLiga);
					posteriorQrCode = posteriorQrCode.replace("</ce>", comando.centDesliga);
					enviarComando(posteriorQrCode);		
				}
			}else{
				comando = new Tellevia(context);
							
				//Possui Parte anterior do QrCode
				if (pszTexto != null) {
					enviarComando(pszTexto.replace("<ce>", comando.centLiga).replace("</ce>", comando.centDesliga));		
				}
				
				//Possui imagem para ser impressa?
				if(qrcode != null){
					enviarComando(Utils.montaQrCode(qrcode, "M", "3"));
				}
	
				if (posteriorQrCode != null) {
					//Ajusta Comandos recebidos para centralizar ou salvar corte
					posteriorQrCode = posteriorQrCode.replace("<ce>", comando.centLiga);
					posteriorQrCode = posteriorQrCode.replace("</ce>", comando.centDesliga);
					enviarComando(posteriorQrCode);		
				}
			}
			
			//Quebra de linha na impressora 
			if (enviarComando("\n") != 0)
				iRetorno = 0;
			
		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("iImprimirTexto_DUAL("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("iImprimirTexto_DUAL("), ")"));
			return e.getCode();
		}
		
		log(16, TextConcat.concat("iImprimirTexto_DUAL(", iRetorno, ")"));
		
		return iRetorno;
	}

	public int iTEF_ImprimirResposta_NFCe(String pszstrRespostaTEF, int winEnableCut, int winEnableCupomTEFPOS, int winOffsetPortuguese) {
		log(1, "iTEF_ImprimirResposta_NFCe(" + pszstrRespostaTEF + ", " + winEnableCut + ", " + winEnableCupomTEFPOS + ", " + winOffsetPortuguese + ")");
		int iRetorno;

		try {
			
		if (!iniciadoNFCe)
			construtorNFCe();

		nf.GerarXmlAuxiliar();
		 
		// The printed buffer comes from nf.geraLayoutTef, and the return value is the result of
		// sending it.
		String msg = nf.geraLayoutTef(pszstrRespostaTEF, winEnableCut);

		log(16, "Buffer gerado para impressao [ " + msg + " ]");
		iRetorno = enviarComando(msg);		

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("iTEF_ImprimirResposta_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("iTEF_ImprimirResposta_NFCe("), ")"));
			return e.getCode();
		}

		log(16, TextConcat.concat("iTEF_ImprimirResposta_NFCe(", iRetorno, ")"));
		
		return iRetorno;
		
	}

	/**
	 * NFCe is always initialized. The output arrays are filled from SAT when HabilitarSAT is "1";
	 * on that path the return stays 1.
	 */
	public int rAvisoErro_NFCe(char[] pszCodigo, char[] pszDescricao) {
		log(1, "rAvisoErro_NFCe( , )");
		int iRetorno = 1;

		try {
			
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			
			StringBuilder strCod = new StringBuilder();
			StringBuilder strDescricao = new StringBuilder();
			
			if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")){
				if (!iniciadoSAT)
					construtorSAT();
					
				Utils.fnStringToChar(sat.getCodAvisoErro(), pszCodigo);
				Utils.fnStringToChar(sat.getMsgAvisoErro(), pszDescricao);
			}else{
				iRetorno = nf.fnAvisoErro(strCod, strDescricao);
				
				Utils.fnStringToChar(String.valueOf(strCod), pszCodigo);
				Utils.fnStringToChar(String.valueOf(strDescricao), pszDescricao);
			}

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("rAvisoErro_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("rAvisoErro_NFCe("), ")"));
			return e.getCode();
		}

		log(16, StringBuilderFactory.create("rAvisoErro_NFCe(", iRetorno, ", Codigo: ")
				.append(Utils.fnCharToString(pszCodigo)).append(" | Descricao: ")
				.append(Utils.fnCharToString(pszDescricao)).append(")").toString());
		
		return iRetorno;
		
	}

	
	public int rCFVerificarStatus_NFCe() {
		log(1, "rCFVerificarStatus_NFCe()");
		int iRetorno;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnRetornarEstadoNFCe(); 

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("rCFVerificarStatus_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("rCFVerificarStatus_NFCe("), ")"));
			return e.getCode();
		}
		
		log(16, "rCFVerificarStatus_NFCe(Estado atual: " + iRetorno + ")");

		return iRetorno;
		
	}

	public int rInfoEstendida_NFCe(String indice, char[] bufRetorno) {
		log(1, TextConcat.concat("rInfoEstendida_NFCe(", indice, ", )"));
		int iRetorno;
		
		// The SAT delegation runs outside the try, so rInfoEstendida_SAT handles its own
		// exceptions and their return codes.
		if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")){
			iRetorno =  rInfoEstendida_SAT(indice, bufRetorno);
			
			log(16, TextConcat.concat("rInfoEstendida_NFCe(", iRetorno, ")"));
			
			return iRetorno;
		}else{
		
			try {
			
				if (!iniciadoNFCe)
					construtorNFCe();
	
				nf.GerarXmlAuxiliar();
				
				iRetorno = nf.fnRetornarInfoEstendida(indice, bufRetorno);
				
			} catch (TelleviaException e) {
				if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					log(16, ExceptionLogFormatter.format(e, new StringBuilder("rInfoEstendida_NFCe("), ")"));
					throw e;
				}
				log(16, ExceptionTraceFormatter.format(e, new StringBuilder("rInfoEstendida_NFCe("), ")"));
				return e.getCode();
			}

			log(16, "rInfoEstendida_NFCe(" + iRetorno + ",  Indice: " + indice + " | Retorno: " + Utils.fnCharToString(bufRetorno) + ")");
			
			return iRetorno;
		}	
	}

	public int rNumDocsContingenciaCanc_NFCe() {
		log(1, "rNumDocsContingenciaCanc_NFCe()");
		int iRetorno = 0;

		try {
			
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			
			//Encontra a quantidade de documentos de contingencia de NFCe				
			ArrayList<String> strListaDados = new ArrayList<String>();			

			Utils.lerArquivosMesmaExt(".ctgCanc", strListaDados, context);
	
			iRetorno = strListaDados.size();

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("rNumDocsContingenciaCanc_NFCe("), ")"));
				throw e;
			}
			// On a handled exception this returns -1 instead of the exception code, so -1 stays
			// distinct from a count of zero.
			log(16, "rNumDocsContingenciaCanc_NFC(-1)");
			return -1;
		}
		
		log(16, TextConcat.concat("rNumDocsContingenciaCanc_NFC(", iRetorno, ")"));
		
		return iRetorno;
		
	}

	public int rNumDocsContingencia_NFCe() {
		log(1, "rNumDocsContingencia_NFCe()");
		int iRetorno = 0;

		try {
			
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			
			//Encontra a quantidade de documentos de contingencia de NFCe				
			ArrayList<String> strListaDados = new ArrayList<String>();			

			Utils.lerArquivosMesmaExt(".ctg", strListaDados, context);

			iRetorno = strListaDados.size();

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("rNumDocsContingencia_NFCe("), ")"));
				throw e;
			}
			log(16, "rNumDocsContingencia_NFCe(-1)");
			return -1;
		}
		
		log(16, TextConcat.concat("rNumDocsContingencia_NFCe(", iRetorno, ")"));
		
		return iRetorno;
		
	}

	public int rNumDocsContingencia_SAT() {
		log(1, "rNumDocsContingencia_SAT()");
		int iRetorno = 0;

		try {
			
			if (!iniciadoSAT)
				construtorSAT();

			sat.GerarXmlAuxiliar();
			
			//Encontra a quantidade de documentos de contingencia de SAT
			ArrayList<String> listaRetorno = new ArrayList<String>();			
			
			Utils.lerArquivosMesmaExt(".ctgSAT", listaRetorno, context);

			iRetorno = listaRetorno.size();

			// Zero files is raised as code 0, so the caller gets 0 or the exception, depending on
			// TRATAEXCECAO.
			if (iRetorno == 0)
				throw new TelleviaException(0, "Nenhum arquivo encontrado");

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("rNumDocsContingencia_SAT("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("rNumDocsContingencia_SAT("), ")"));
			return e.getCode();
		}
		
		log(16, TextConcat.concat("rNumDocsContingencia_SAT(", iRetorno, ")"));
		return iRetorno;
		
	}

	/**
	 * Recupera pelo webservice os XMLs do periodo informado e grava o XML cujo codigo for igual a pszChave.
	 */
	public int rRecuperarXML_NFCe(String strDataI, String strDataF, String pszChave, String strOrigemGravacao) {
		log(1, TextConcat.concat(TextConcat.concat("rRecuperarXML_NFCe(", strDataI, ", ", strDataF, ", ")
				,pszChave,", ",strOrigemGravacao, ")")); 
		
		int iRetorno = -1;
		// The web service results are read into this array. The loop stops at the first null
		// entry, so results must fill it from index 0 without gaps.
		String buffer[] = new String[50000];
		
		try {
			
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			//Gera XML do webservice 
			String pszDados = nf.fnGerarConsulta("DATA", strDataI, strDataF, "", "", 1);			

			String pszParametros = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>N</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>N</Eventos></ParametrosConsulta>";

			//remove a declaracao xml
			pszDados = pszDados.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				
			//Transmite dados para web service para recuperar XML
			String[] strRespWebService = envioWSDadosXMLAuxiliar(pszDados, pszParametros, buffer, false, true);
			
			//Compara o codigo, decodifica base64 e grava o XML
			for (int i = 0; i < strRespWebService.length; i++) {
					if (strRespWebService[i] == null)
						break;
						HashMap<String, String> xmlParaSalvar = nf.xmlBase64ParaUTF(strRespWebService[i], context);
						if (xmlParaSalvar.get("COD").equals(pszChave)) {
							// Only the exact string "INTERNO" selects internal storage; any other
							// value passes false.
							boolean blInterno = strOrigemGravacao.equals("INTERNO");
							nf.gravarArquivoTXTXml(xmlParaSalvar.get("XML"), xmlParaSalvar.get("CHAVE") + ".xml", blInterno, context);
							iRetorno = 1;
						}
				}

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){	
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("rRecuperarXML_NFCe("), ")"));
				throw e;
			}
			
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("rRecuperarXML_NFCe("), ")"));
			return e.getCode();
		}

		log(16, "rRecuperarXML_NFCe(" + iRetorno + ")");

		return iRetorno;
	}
    
    public int rRetornarInformacaoArq_NFCe(String pszTipoIntervalo, String pszValorInicial, String pszValorFinal, String pszSerie, String pszChave, String pszCampo, String pszPathArqResposta) {
		log(1, "rRetornarInformacaoArq_NFCe(" + pszTipoIntervalo + ", " + pszValorInicial + ", " + pszValorFinal + ", " + pszSerie + ", " + pszChave + ", " + pszCampo + ", " + pszPathArqResposta + ")");
		String[] arrXMLSplit, arrPathNomeArq;
		String fnTratarStringCaminhoNomeArquivo = "", fnTratarStringCaminhoNomeArquivo2 = "", xmlCompacto = "", xml = "";
		// The web service fills at most these 100 slots. The loop below stops at the first null
		// slot.
		String[] arrConsultas = new String[100];
    	String retorno = "", dados = "";
    	
    	try {
    		if(!iniciadoNFCe){
    			construtorNFCe();
    		}
    		
    		// The interval type must be exactly "DATA", "CHAVE" or "NUM", in upper case.
    		if(!pszTipoIntervalo.equals("DATA") && !pszTipoIntervalo.equals("CHAVE") && !pszTipoIntervalo.equals("NUM"))
				throw new TelleviaException(-99, "Deve ser informado um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
    		
    		if (pszPathArqResposta.trim().isEmpty())
				throw new TelleviaException(-99, "O campo 'pszPathArqResposta' deve ser preenchido");

			nf.GerarXmlAuxiliar();

			int index = 1;
			xmlCompacto = nf.fnGerarConsulta(pszTipoIntervalo, pszValorInicial, pszValorFinal, pszSerie, pszChave, index);
			// The declaration is removed only when it ends in exactly "\r\n".
			xml = xmlCompacto.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			String[] arrXML = envioWSDadosXMLAuxiliar(xml, "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>", arrConsultas, false, true);
			// An empty first slot means no note came back, which is treated as a communication
			// failure.
			if(arrXML[0] == null){
    			throw new TelleviaException(-14, "Erro de Comunicacao com o WebService");
			}  
			
			// If the path cannot be split, both the folder and the name stay empty.
			arrPathNomeArq = Utils.fnTratarStringCaminhoNomeArquivo(pszPathArqResposta);
			if (arrPathNomeArq != null) {
				fnTratarStringCaminhoNomeArquivo = arrPathNomeArq[0];
				fnTratarStringCaminhoNomeArquivo2 = arrPathNomeArq[1];
			}

    		dados = "";
    		int retArq = -1;
			for(int i = 0; i < arrXML.length; i++) {
				retorno = arrXML[i];
				if(retorno == null)
					break;

				String[] todosCampos = null;
				// Fields joined with "+" are looked up one by one and appended with no separator
				// between them.
				if(pszCampo.trim().contains("+")){
					todosCampos = pszCampo.split("\\+");
				}
				if (todosCampos != null) {
					for (String campo: todosCampos) {
						dados = dados + nf.fnRetornarInformacao(retorno.trim(), campo);
					}
				}else {
					dados = dados + nf.fnRetornarInformacao(retorno.trim(), pszCampo);
					// campo 17: o retorno traz nome e conteudo do XML separados por pipe
					if (pszCampo.equals("17")) {
						arrXMLSplit = dados.split(Utils.D_PIPE);
						xml = arrXMLSplit[1];
						// A return of 1 means the file was written. Any other value is reused as
						// the exception code.
						retArq = Utils.fnGravarLocalArquivo(dados.split(Utils.D_PIPE)[0], xml, ".xml", fnTratarStringCaminhoNomeArquivo, 1, context);
						if(retArq != 1)
							throw new TelleviaException(retArq, "Erro ao tentar gerar arquivo XML ");
					}
				}
				dados = dados + "; ";
			}

			// The combined text file is named from the second part of the split path and holds
			// every note's fields, each note followed by "; ".
			if(!pszCampo.equals("17")){
				retArq = Utils.fnGravarLocalArquivo(dados, fnTratarStringCaminhoNomeArquivo2, ".txt", fnTratarStringCaminhoNomeArquivo, 1, context);
				if(retArq != 1)
					throw new TelleviaException(retArq, "Erro ao tentar gerar arquivo");
			}
			
			log(16, "rRetornarInformacaoArq_NFCe(" + retArq + ")");
			return retArq;
		} catch (TelleviaException e) {
			// Only the exact value "FALSE" turns the error into a return code; any other value
			// rethrows. The key must exist in mpConstFramework. Only TelleviaException is caught
			// here.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rRetornarInformacaoArq_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rRetornarInformacaoArq_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
		}
    }

	public int rRetornarInformacaoContingencia_NFCe(String chave, String numero, String serie, String indice, char[] retorno) {
		log(1, "rRetornarInformacaoContingencia_NFCe(" + chave + ", " + numero + ", " + serie + ", " + indice + ", )");
		String resp = "";
        int resultado = 1;
        try {
        	if(!iniciadoNFCe){
    			construtorNFCe();
    		}
        	nf.GerarXmlAuxiliar();
        	// Either the access key or both the number and the series must be given.
        	if (chave.trim().isEmpty() && (numero.trim().isEmpty() || serie.trim().isEmpty()))
				throw new TelleviaException(-99, "Deve ser informado a chave de acesso ou o numero e a serie para obter a informacao de alguma nota.");
			if(indice.trim().isEmpty()) 
				throw new TelleviaException(-99, "Deve ser informado o indice para informacao");
			
			resp = nf.fnConsultarContingencia(numero, serie, chave);
			// A null reply returns -1 without an exception and leaves retorno untouched.
			if(resp == null){
				resultado = -1;
			} else {
				Utils.fnCharToChar(nf.consultaInfoRetorno(resp, indice, true), retorno);
			}
			log(16, "rRetornarInformacaoContingencia_NFCe(" + resultado + ", Retorno: " + Utils.fnCharToString(retorno) + ")");
			return resultado;
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rRetornarInformacaoContingencia_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rRetornarInformacaoContingencia_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
		}
	}

	public int rRetornarInformacao_NFCe(String tipoBusca, String valorInicial, String valorFinal, String serie, String numero, String campo, char[] retorno) {
		log(1, "rRetornarInformacao_NFCe(" + tipoBusca + ", " + valorInicial + ", " + valorFinal + ", " + serie + ", " + numero + ", " + campo + ", )");
		String retornoStr;
		String[] todosCampos, retornoWs;
		String[] consultas = new String[100];
		try {
			if(!iniciadoNFCe){
    			construtorNFCe();
    		}
			if(!tipoBusca.equals("DATA") && !tipoBusca.equals("CHAVE") && !tipoBusca.equals("NUM"))
				throw new TelleviaException(-99, "Deve ser informato um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
			
			nf.GerarXmlAuxiliar();
			String xmlCompacto = nf.fnGerarConsulta(tipoBusca, valorInicial, valorFinal, serie, numero, 1);
			String xml = xmlCompacto.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			retornoWs = envioWSDadosXMLAuxiliar(xml, "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>", consultas, false, false);
			int resultado = -1;
			if(retornoWs[0] == null)
				throw new TelleviaException(-1, "Erro ao pesquisar dados da(s) nota(s).");
			
			String dados = "";
			String[] arrXML = retornoWs;
			for(int i = 0; i < arrXML.length; i++){
				retornoStr = arrXML[i];
				if(retornoStr == null)
					break;
				todosCampos = null;
				if(campo.trim().contains("+")){
					todosCampos = campo.split("\\+");
				}
				if (todosCampos != null) {
					for (String campoAt: todosCampos) {
						dados = dados + nf.fnRetornarInformacao(retornoStr.trim(), campoAt);
					}
				}else{
					dados = dados + nf.fnRetornarInformacao(retornoStr.trim(), campo);
				}
				// Here notes are separated by ";" with no trailing space, unlike the file variant.
				dados = dados + ";";
				resultado = 1;
			}

			Utils.fnStringToChar(dados, retorno);
			log(16, "rRetornarInformacao_NFCe(" + resultado + ", Retorno: " + Utils.fnCharToString(retorno) + ")");
			return resultado;
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rRetornarInformacao_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rRetornarInformacao_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
		}
	}
	
	public int rStatusImpressora_NFCe() {
		log(1, "rStatusImpressora_NFCe()");
		try {
			if(!iniciadoNFCe){
    			construtorNFCe();
    		}
			nf.GerarXmlAuxiliar();
			String modeloImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
            String retEnvio = nf.statusImp(modeloImpressora);
            // Types other than BLUETOOTH, SERIAL and USB pass the binary string on unpadded.
            String tipoComunicacao = comm.getPszTipoComunicacao();
            // Only the first char of the reply is decoded.
            char[] dados = new char[5];
            
			// A failed exchange raises code 0. With TRATAEXCECAO set to "FALSE", the caller
			// therefore gets 0 back, not a negative code.
			if(enviarResponderComando(retEnvio, dados) == -1)
				throw new TelleviaException(0, "Falha na comunicacao com a impressora");
            // byte de status convertido em bits, conforme o tipo de comunicacao
            String statusPorBit = Integer.toBinaryString(dados[0]);
            if (tipoComunicacao.equals("BLUETOOTH")) {
				// On Bluetooth, a status byte of exactly 0x20 is reported as a printer error
				// before any bit decoding.
				if (dados[0] == 0x20) {
					throw new TelleviaException(-51, "Impressora em erro");
				}
				// The binary digits are parsed as a decimal number only to zero-pad them to eight
				// places. For example, 0x05 gives "101", then 101, then "00000101".
				statusPorBit = String.format("%08d", Integer.valueOf(statusPorBit));
			} else if (tipoComunicacao.equals("SERIAL")) {
				// SERIAL keeps only what follows the first eight binary digits, so a 16-bit value
				// such as 0xA0C3 ("1010000011000011") leaves "11000011".
				statusPorBit = statusPorBit.substring(8, statusPorBit.length());
			} else if (tipoComunicacao.equals("USB")) {
				statusPorBit = String.format("%08d", Integer.valueOf(statusPorBit));
			}
			int result = nf.fnStatusImpressora(statusPorBit, modeloImpressora);
			log(16, "rStatusImpressora_NFCe(" + result + ")");
			return result;
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rStatusImpressora_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rStatusImpressora_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
		}
	}

	public int rStatusWS_NFCe() {
		int retorno = 1;
		log(1, "rStatusWS_NFCe()");
	     try {
	    	if(!iniciadoNFCe){
    			construtorNFCe();
    		}
	        // With HabilitarSAT set to "1", the SAT is checked instead of the web service. Any
	        // status other than 10000 is raised with that status as the code.
	        if ((Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context)).equals("1")) {
	        	if(!iniciadoSAT)
	        		construtorSAT();
	        	sat.abrirComunicacao(getContext(), objSatGetecEpson , objNorlatia, objDimep);
	        	int estOper = sat.ConsultarStatusOperacional();
	        	log(16, "Status retornado pelo SAT [ "+estOper+" ]");
	        	if (estOper != 10000) 
	        		throw new TelleviaException(estOper, "Erro de Comunicacao com o SAT");
	        }else{
				nf.GerarXmlAuxiliar();
				String[] mensagem = new String[] {"<teste>testaComunicacao</teste>"};
				String[] cStringRetorno = new String[2];
				
				// This runs before empPK_Nfce, empCO_Nfce and empCK_Nfce are read below.
				memorizarInformacoesEnvioNfce();
		    	// TipoAmbiente must be numeric, or the parse throws an exception that is not
		    	// caught here.
		    	int codigoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
		    	retorno = wsVerificaStatusNFCe(mensagem, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, cStringRetorno, codigoAmbiente, false, false);
            	// codigos do WebService convertidos nos codigos de erro do framework
            	if (retorno == 606) 
            		retorno = -8;
            	else if (retorno == 607) 
            		retorno = -9;
            	else if (retorno == 203) 
            		retorno = -2;
	        }
	     } catch (TelleviaException e) {
	    	if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rStatusWS_NFCe (" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rStatusWS_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
	     }
	     // A zero result is reported as success (1).
	     if (retorno == 0)
	         retorno = 1;
	     log(16, "rStatusWS_NFCe(" + retorno + ")");
	     return retorno;
	}

	public int rURLQrcode_NFCe(char[] urlQrCode) {
		log(1, "rURLQrcode_NFCe()");
		int retorno;
		try {
			if (!iniciadoNFCe) 
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			retorno =  nf.fnUrlQrCode(urlQrCode);
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rURLQrcode_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "rURLQrcode_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
				return e.getCode();
			}
		}
		log(16, "rURLQrcode_NFCe(" + retorno + ", " + Utils.fnCharToString(urlQrCode) + ")");
		return retorno;
	}

	public int rValidadeCertificado_NFCe(char[] pszRetornoValidade, char[] pszRetornoDiasParaVencer) throws UnsupportedEncodingException {
		log(1, "rValidadeCertificado_NFCe( "+", )");
		int retorno = -1;
		try {
			if (!iniciadoNFCe) 
				construtorNFCe();
			String cTpamb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
			String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
			String cUF = Utils.pesquisarValor("IDE\\cUF", 1, context);
			String[] arrConsulta = new String[1];
			String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			// "15002" maps to "3.10", and any value of 400 or more maps to "4.00", so "401" also
			// becomes "4.00". Other values pass through as they are. A value that is neither
			// "15002" nor numeric throws an exception.
			if(versaoNT.equals("15002")){
				versaoNT = "3.10";
			}else if(Integer.parseInt(versaoNT) >= 400){
				versaoNT = "4.00";
			}
			arrConsulta[0] = "<Consulta>" +
					"<ModeloDocumento>" + "NFCe" + "</ModeloDocumento>" +
					"<Versao>" + versaoNT + "</Versao>" +
					"<tpAmb>" + cTpamb + "</tpAmb>" +
					"<CnpjEmissor>" + cnpj + "</CnpjEmissor>" +
					"<NumeroInicial>" + "0" + "</NumeroInicial>" +
					"<NumeroFinal>" + "0" + "</NumeroFinal>" +
					"<Serie>" + "" + "</Serie>" +
					"<ChaveAcesso>" + "" + "</ChaveAcesso>" +
					"<DataEmissaoInicial>" + "" + "</DataEmissaoInicial>" +
					"<DataEmissaoFinal>" + "" + "</DataEmissaoFinal>" +
					"<dhUF>" + cUF + "</dhUF>" +
					"</Consulta>";
			
			String[] retornoWs = new String[2];
			retorno = wsEnviarCupomNFCe(arrConsulta, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, retornoWs, Integer.parseInt(cTpamb), true, true);
			if(retorno == 1) {
				byte[] dados = null;
				// The reply is read back from RetornoWS.xml after a successful call and decoded as
				// ISO-8859-1.
				dados =  Utils.lerArquivoBytes("RetornoWS.xml", context);
				String xml = new String(dados, "ISO-8859-1");
				String retVen = Utils.fnRetornarValorTagXML(xml, "CertDtaVencimento");
				String retDias = Utils.fnRetornarValorTagXML(xml, "CertDiasValido");
				
				// Both tags are required, and an empty value counts as missing.
				if ((retVen.isEmpty()) || (retDias.isEmpty()))
					throw new TelleviaException(-1, "Erro no retorno do WebService: Tags CertDtaVencimento e/ou CertDiasValido nao encontrada");
				
		        // The expiry date arrives as AAAA-MM-DD and is rewritten as DD-MM-AAAA.
		        // pszRetornoValidade needs room for at least 10 chars, and each part must have the
		        // expected width.
		        String split_Dia = retVen.split("-")[2];
		        String split_Mes = retVen.split("-")[1];
		        String split_Ano = retVen.split("-")[0];
		        pszRetornoValidade[0] = split_Dia.charAt(0);
		        pszRetornoValidade[1] = split_Dia.charAt(1);
		        pszRetornoValidade[2] = '-';
		        pszRetornoValidade[3] = split_Mes.charAt(0);
		        pszRetornoValidade[4] = split_Mes.charAt(1);
		        pszRetornoValidade[5] = '-';
		        pszRetornoValidade[6] = split_Ano.charAt(0);
		        pszRetornoValidade[7] = split_Ano.charAt(1);
		        pszRetornoValidade[8] = split_Ano.charAt(2);
		        pszRetornoValidade[9] = split_Ano.charAt(3);
				Utils.fnStringToChar(retDias, pszRetornoDiasParaVencer);
			} else {
				throw new TelleviaException(-1, "Erro na consulta ao WebService");
			}
			
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rValidadeCertificado_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "rValidadeCertificado_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
				return e.getCode();
			}
		}
		if (retorno == 0)
			retorno = 1;
		log(16, "rValidadeCertificado_NFCe(" + retorno + ")");
		return retorno;
	}

	public int regRetornarValor_NFCe(String pszCampo, char[] pszValor) {
		log(1, "regRetornarValor_NFCe(" + pszCampo + ", )");
		 int retorno = 1;
	     try {
	    	 if(!iniciadoNFCe){
	    		 construtorNFCe();
	    	 }
			nf.GerarXmlAuxiliar();
			retorno = Utils.retornarValorTag(pszCampo, pszValor, 1, context);
			log(16, "regRetornarValor_NFCe(" + retorno + ", Tag: " + pszCampo + " | Retorno: " + Utils.fnCharToString(pszValor) + ")");
	     } catch (TelleviaException e) {
	    	if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "regRetornarValor_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "regRetornarValor_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}    
	     }
	     return retorno;
	}

	public int respostaComando(char[] pszResposta) {
		log(1, "respostaComando()");
		boolean retorno = false;
		// On success this method returns 0, not 1 like the other methods.
		int resposta = 0;
		try {
			// preDispatch and posDispatch bracket the read with the same dispatchResposta value.
			// posDispatch runs before the failure check, so it is skipped only if lerDados itself
			// throws.
			preDispatch(dispatchResposta);
			retorno = comm.lerDados(pszResposta);
			posDispatch(dispatchResposta);
			if(!retorno) throw new TelleviaException(-1, "Erro encontrado: Erro ao ler resposta do comando");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "respostaComando(" + e.getCode() + ", " + e.getMessage() + ")");
				throw e;
			} else {
				log(1, "respostaComando(" + e.getCode() + ", " + e.getMessage() + ")");
				return e.getCode();
			}
		}
		if(retorno) {
			log(16, "respostaComando(" + resposta + ", " + Utils.fnCharToString(pszResposta) + ")");			
			return resposta;
		}
		else{
			log(16, "respostaComando(" + -1 + ")");
			return -1;
		}
	}

	// Fills parametros with the values of the keys listed in @FRAMEWORK(...) or in a
	// communication configuration such as @BLUETOOTH(...), @SERIAL(...), @SOCKET(...) or @USB(...).
	public int retornarParametros(String pszConfig, String[] parametros) {
		log(1, "retornarParametros(" + pszConfig + ", )");
		int iRetorno = 0;
		try {
			if (pszConfig.trim().startsWith("@")) {
			
				// Spaces and ';' are separators as well as '@', so the keys inside one entry must
				// be joined by commas only; a space inside the parentheses splits the entry, and
				// the part without '(' is rejected.
				String[] fw = pszConfig.split("[@; ]+");
				int posicaoParametros = 0;
				
				// Starts at 1 because the text before the first '@' is always an empty element.
				for (int config = 1; config < fw.length; config++) {
					
					if (!fw[config].trim().equals("")) {
						
						if (fw[config].indexOf("(") == -1 || fw[config].indexOf(")") == -1) {
							throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @FRAMEWORK");
						}
						
						if (fw[config].startsWith("FRAMEWORK")) {
							
							// Text after the first '(' is split on parentheses and commas; blank
							// pieces, as from "()", are skipped.
							String[] variaveis = fw[config].substring(fw[config].indexOf("(") + 1).split("[(),]+");
							
							for (int variavel = 0; variavel < variaveis.length; variavel++) {
								
								if (!variaveis[variavel].trim().equals("")) {
									
									String valor = mpConstFramework.get(variaveis[variavel]);
									
									if (valor == null) {
										throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi possivel encontrar a chave '" + variaveis[variavel] + "' no identificador de configuracao @FRAMEWORK");
									}
									
									// Values are written in order across all entries, so the
									// caller must size parametros to the total key count; a
									// shorter array ends in the generic handler below.
									parametros[posicaoParametros] = valor;
									posicaoParametros++;
								}
							}
						} else if (fw[config].startsWith("BLUETOOTH") || fw[config].startsWith("SERIAL") || fw[config].startsWith("SOCKET") || fw[config].startsWith("USB")) {
							
							String[] configuracoes = fw[config].substring(fw[config].indexOf("(") + 1).split("[(),]+");
							
							for (int configuracao = 0; configuracao < configuracoes.length; configuracao++) {
								
								if (!configuracoes[configuracao].trim().equals("")) {
									
									String propriedade = comm.getParameter(configuracoes[configuracao]);
									
									if (propriedade == null) {
										throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi possivel encontrar a chave '" + configuracoes[configuracao] + "' no identificador de configuracao @FRAMEWORK");
									}
									
									parametros[posicaoParametros] = propriedade;
									posicaoParametros++;
								}
							}
						} else {
							throw new TelleviaException("Configuracao incorreta ou inexistente [ " + fw[config] + " ]");
						}
					}
				}
			} else
				throw new TelleviaException("Parametro invalido, deve iniciar por @.");
		} catch (TelleviaException e) {
			// Only the exact value "FALSE" turns errors into return codes; any other value
			// rethrows.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "retornarParametros(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "retornarParametros(-1)");
				return -1;
			}
		} catch (Exception e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "retornarParametros (" + e.getMessage() + ")");
				throw new TelleviaException("Erro ao pegar os parametros [ " + e.getMessage() + " ]");
			} else {
				log(16, "retornarParametros(-1)");
				return -1;
			}
		}

		log(16, "retornarParametros(" + iRetorno + ", " + Arrays.toString(parametros) + ")");
		return iRetorno;
	}

	public int retornarStatusConexao() {
		log(1, "retornarStatusConexao()");

		int iRetorno;

		// The printer check is used only when both NFCe and SAT objects exist; otherwise the
		// result is 0 when the communication is connected and -1 when not.
		if (nf != null && sat != null) {
			iRetorno = fnVerificaImpressora();
		} else {
			if (comm.isConnected())
				iRetorno = 0;
			else
				iRetorno = -1;
		}

		log(16, "retornarStatusConexao(" + iRetorno + ")");
		return iRetorno;
	}

	public int tCFCancelarOffLine_NFCe(String pszCNPJ_IE, String pszCPF_CNPJ, String pszChaveDeAcesso, String pszProtocolo) {
		log(1, "tCFCancelarOffLine_NFCe(" + pszCNPJ_IE + ", " + pszCPF_CNPJ + ", " + pszChaveDeAcesso + ", " + pszProtocolo + ")");
		int iRetorno = 1;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			nf.GerarXmlAuxiliar();

			String pszXML = nf.fnGerarCancelamentoContingencia(pszCNPJ_IE, pszCPF_CNPJ, pszChaveDeAcesso, pszProtocolo);
			
			String configImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
			
			// These printer settings get the XML without accents before printing.
			if (configImpressora.equals("DARUMADR2100") || configImpressora.equals("DRM380") || configImpressora.equals("EPSON") || configImpressora.equals("TECTOY")
					|| configImpressora.equals("Q4") || configImpressora.equals("TECTOY_80"))
				pszXML = Utils.retirarAcentuacao(pszXML);

			// With ImpressaoCompleta "2" nothing is printed and the method returns 1.
			if (!Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context).equals("2")) {
				// The logo is printed on its own first, then the empty tag is removed so it is not
				// sent to the printer as text.
				if (pszXML.contains("<BMP></BMP>")) {
					fnImprimirLogoBMP();
					pszXML = pszXML.replace("<BMP></BMP>", "");
				}
				// A send failure maps to 0; otherwise the result stays 1.
				if (enviarComando(pszXML) == -1)
					iRetorno = 0;
			}

		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFCancelarOffLine_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFCancelarOffLine_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}

		log(16, "tCFCancelarOffLine_NFCe(" + iRetorno + ")");
		return iRetorno;

	}

	public int tCFCancelar_NFCe(String pszCNPJ_IE, String pszCPF_CNPJ, String pszChaveDeAcesso, String pszProtocolo, String pszHASH) {

		log(1, "tCFCancelar_NFCe(" + pszCNPJ_IE + ", " + pszCPF_CNPJ + ", " + pszChaveDeAcesso + ", " + pszProtocolo + ", " + pszHASH + ")");

		int iRetorno = 1;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			boolean bRetiraAcento = true;

			// With SAT enabled only the access key is used; the other arguments are ignored.
			if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
				log(16, "HabilitarSAT [ 1 ]");
				iRetorno = cancelarUltimaVenda_SAT(pszChaveDeAcesso);
				log(16, "tCFCancelar_NFCe(" + iRetorno + ")");
				return iRetorno;
			}
			nf.GerarXmlAuxiliar();

			String[] dadosRetorno = new String[1];

			String pszXML = nf.fnGerarCancelamento(pszCNPJ_IE, pszCPF_CNPJ, pszChaveDeAcesso, pszProtocolo, pszHASH);

			setTipoEnvio("CANC");

			// An empty cancellation XML skips sending, saving and printing, and the method still
			// returns 1.
			if (!pszXML.isEmpty()) {
				envioWSDadosXMLAuxiliar(pszXML, "", dadosRetorno, bRetiraAcento, true);

				if (Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context).trim().equals("1")) {
					log(16, "HistoricoXML [ 1 ]");
					String pszXML64 = Utils.fnRetornarValorTagXML(dadosRetorno[0].trim(), "DocXMLBase64");

					if (!pszXML64.trim().isEmpty()) {
						String xml64Decoded = null;
						xml64Decoded = new String(Base64.decode(pszXML64, Base64.DEFAULT));
						// The file is named "Canc" plus the access key from the response, with
						// ".xml" added on write.
						String arquivo = "Canc" + Utils.fnRetornarValorTagXML(dadosRetorno[0].trim(), "DocChaAcesso");
						log(16, "Resposta do webservice OK, gravando arquivo [ " + arquivo + ".xml ]");
						Utils.fnGravarLocalArquivo(xml64Decoded, arquivo, ".xml", "", 1, context);
					}
				}
				if (Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
					// The parts are joined with no separator, e.g. CNPJ "12345678000190", number
					// "15" and series "1" give "12345678000190151_XML".
					String numero = Utils.pesquisarValor("EMIT\\CNPJ", 1, context)
							+ Utils.fnRetornarValorTagXML(dadosRetorno[0].trim(), "DocNumero")
							+ Utils.fnRetornarValorTagXML(dadosRetorno[0].trim(), "DocSerie") + "_XML";
					Utils.gerarPdf(dadosRetorno[0].trim(), numero, context);
				}

				if (dadosRetorno[0] != null) {
					String configImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
					
					int iRetGerarArq = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", dadosRetorno[0], configImpressora, false);

					// EstadoCFe is set to "6" before the print result is checked, so the state is
					// recorded even when the printer fails.
					Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);

					if (iRetGerarArq != 1) {
						throw new TelleviaException(0, "Falha na comunicacao com a impressora");
					}
					iRetorno = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
				} else {
					if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
						log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
						throw new TelleviaException(-1, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
					} else {
						log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
						return -1;
					}
				}
			}
			log(16, "tCFCancelar_NFCe(" + iRetorno + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFCancelar_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFCancelar_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}

		return iRetorno;

	}

	public int tCFEncerrarConfigMsg_NFCe(String pszSerie, String pszMensagem) {
		log(1, "tCFEncerrarConfigMsg_NFCe(" + pszSerie + ", " + pszMensagem + ")");

		
		int iRetorno;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] dados = {pszSerie, pszMensagem};

			iRetorno = nf.fnEncerrarNFCeConfigMsgPersistencia(dados);
			setTipoEnvio("NFCE");
			
			// Offline emission takes precedence over tpEmis; nothing is generated unless
			// persistence returned 1.
			if (iRetorno == 1)
				if (Utils.pesquisarValor("NFCE\\EmissaoOffLine", 1, context).equals("1")) {
					iRetorno = fnIniciarContingencia(-14, "");
				} else if (Utils.pesquisarValor("IDE\\tpEmis", 1, context).equals("9")) {
					iRetorno = fnGerarXML(2);
				} else {
					iRetorno = fnGerarXML(1);
				}
			
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFEncerrarConfigMsg_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFEncerrarConfigMsg_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}
		log(16, "tCFEncerrarConfigMsg_NFCe(" + iRetorno + ")");
		return iRetorno;

	}

	public int tCFEncerrar_NFCe(String pszCPF_CNPJ) {
		log(1, "tCFEncerrar_NFCe(" + pszCPF_CNPJ + ")");

		int iRetorno;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			nf.GerarXmlAuxiliar();

			iRetorno = nf.fnEncerrarNFCePersistencia(pszCPF_CNPJ);
			setTipoEnvio("NFCE");
			if (iRetorno == 1)
				if (Utils.pesquisarValor("NFCE\\EmissaoOffLine", 1, context).equals("1")) {
					iRetorno = fnIniciarContingencia(-14, "");
				} else if (Utils.pesquisarValor("IDE\\tpEmis", 1, context).equals("9")) {
					iRetorno = fnGerarXML(2);
				} else {
					iRetorno = fnGerarXML(1);
				}

			
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFEncerrar_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFEncerrar_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}

		log(16, "tCFEncerrar_NFCe(" + iRetorno + ")");
		return iRetorno;

	}

	public int tCFEncerrar_SAT(String pszDadosQrCode, String pszLogomarcoQRCode) {
		log(1, "tCFEncerrar_SAT(" + pszDadosQrCode + ", " + pszLogomarcoQRCode + ")");
		String pszDifEstab = "";

		try {
			construtorSatNativo();
			// A null QR code argument is passed on as an empty string.
			pszDadosQrCode = (pszDadosQrCode == null ? "" : pszDadosQrCode);
			String pWSservXML = satNativo.tCFEncerrar_SAT_Backend(pszDadosQrCode, pszDifEstab, getTimeout(), getContext());
			int iRetorno = envioSATDadosXMLAuxiliar(pWSservXML, 0, true);

			// 2: issued and printed, kept (.ctgSAT) for tEnviarContingencia_SAT; the sale is done
			// as with 1.
			if (iRetorno == 1 || iRetorno == 2) {
				PersistenciaJSON.excluiPersistencia(context);
				satNativo.LimpaInfCFe();
				log(16, "tCFEncerrar_SAT(" + iRetorno + ")");
				return iRetorno;
			} else {
				// Besides success, only -99 also clears the persisted and in-memory CFe; other
				// failure codes keep both.
				switch (iRetorno) {
				case -99:
					PersistenciaJSON.excluiPersistencia(context);
					satNativo.LimpaInfCFe();
					break;
				}
				log(16, "tCFEncerrar_SAT(" + iRetorno + ")");
				if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					throw new TelleviaException(iRetorno, "iRetorno");
				} else {
					return iRetorno;
				}
			}
		} catch (TelleviaCheckedException e) {
			log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				// The checked exception becomes an unchecked TelleviaException with the same code.
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}

		} catch (TelleviaException e) {
			log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw e;
			} else {
				return e.getCode();
			}
		}

	}

	public int tCFInutilizar_NFCe(String pszNotaInicial, String pszNotaFinal, String pszSerie, String pszProtocolo) {
		log(1, "tCFInutilizar_NFCe(" + pszNotaInicial + ", " + pszNotaFinal + ", " + pszSerie + ", " + pszProtocolo + ")");
		int iRetorno;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] dadosRetorno = new String[100];

			// Accents are kept here, unlike in the cancellation, which passes true.
			boolean bRetiraAcento = false;

			String pszXML = nf.fnGerarInutilizacao(pszNotaInicial, pszNotaFinal, pszSerie, pszProtocolo);

			envioWSDadosXMLAuxiliar(pszXML, "", dadosRetorno, bRetiraAcento, true);

			String pszRetorno = Utils.fnRetornarValorTagXML(dadosRetorno[0], "SitCodigo");
			// SitCodigo is preferred; cStat is used only when SitCodigo is empty or absent.
			pszRetorno = (pszRetorno.isEmpty() ? Utils.fnRetornarValorTagXML(dadosRetorno[0], "cStat") : pszRetorno);
			iRetorno = NFCe.fnTrataRetornoNFCe(pszRetorno);
			log(16, "tCFInutilizar_NFCe(" + iRetorno + ", Inutilizacao nota " + pszNotaInicial + " a nota " + pszNotaFinal + " da serie " + pszSerie + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFInutilizar_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFInutilizar_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}

		return iRetorno;

	}

	
	
	public int tCFeEnviar_SAT(String pszCfe) {
		int rRetorno = 0;

		log(1, "tCFeEnviar_SAT(" + pszCfe + ")");
		try {
			if (pszCfe == null)
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
			// With SATNATIVO "TRUE" the native constructor runs on every call and GerarXmlAuxiliar
			// is skipped. Otherwise the SAT is built once.
			if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
				construtorSatNativo();
			} else {
				if (!iniciadoSAT) {
					construtorSAT();
				}
				sat.GerarXmlAuxiliar();
			}
			// Text containing "><" is taken as inline XML. Anything else must name a ".xml" file,
			// which is read in its place.
			if (!pszCfe.contains("><")) {
				if (!pszCfe.contains(".xml")) {
					throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
				}
				pszCfe = Utils.fnLerArquivoTexto(pszCfe, context);
			}
			rRetorno = envioSATDadosXMLAuxiliar(pszCfe, 0, false);
			// -51 becomes an exception so the paper message is logged. In return-code mode the
			// caller still gets -51.
			if(rRetorno == -51){
				throw new TelleviaException(rRetorno,
						"Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
			}
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tCFeEnviar_SAT("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tCFeEnviar_SAT("), ")"));
			return e.getCode();
		} catch (TelleviaCheckedException e) {
			log(16, "tCFeEnviar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			// A checked exception is rethrown as the unchecked TelleviaException with the same code
			// and message.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		log(16, "tCFeEnviar_SAT(" + rRetorno + ")");
		return rRetorno;
	}

	/**
	 * Semicolon lists in both number and series mean replacement. That branch is tested first, so
	 * "C" or "CI" with lists never reaches the plain cancel or discard. A list in only one of them
	 * is rejected with -99. Discards return -1.
	 */
	public int tDescartarNota_NFCe(String strInicial, String strSerie, String strOpcao) {
		int rRetorno = 0;
		String pszCanc;
		log(1, "tDescartarNota_NFCe(" + strInicial + ", " + strSerie + ", " + strOpcao + ")");
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			// contains("C") already matches "CI". The service's answer to a discard is received
			// but not read, so -1 is returned.
			if ((strOpcao.contains("C") || strOpcao.contains("CI")) && strInicial.contains(";")
					&& strSerie.contains(";")) {
				pszCanc = nf.fnGerarDescarteSubstituicao(strInicial, strSerie);
				envioWSDadosXMLAuxiliar(pszCanc, "", new String[1], false, false);
				rRetorno = -1;
			} else if ((strInicial.contains(";") && !strSerie.contains(";")) || (!strInicial.contains(";") && strSerie.contains(";"))) {
				throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + strInicial
						+ "] e/ou Serie [" + strSerie + "] invalidos");
			} else if (strOpcao.equals("CI") || strOpcao.equals("")) {
				pszCanc = nf.fnGerarDescarte(strInicial, strSerie);
				envioWSDadosXMLAuxiliar(pszCanc, "", new String[1], false, false);
				rRetorno = -1;
			} else if (strOpcao.equals("C")) {
				rRetorno = tCFCancelar_NFCe(strInicial, strSerie, "", "", "Cancelado por entrada em contingencia");
			} else if (strOpcao.equals("I")) {
				// strInicial is passed as both start and end, so a single number is voided.
				rRetorno = tCFInutilizar_NFCe(strInicial, strInicial, strSerie, "Inutilizado por entrada em contingencia");
			} else {
				throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
			}
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tDescartarNota_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tDescartarNota_NFCe("), ")"));
			return e.getCode();
		}
		log(16, "tDescartarNota_NFCe(" + rRetorno + ")");
		return rRetorno;
	}

	/**
	 * Passing iQtd 0 sends every pending ".ctgCanc" file. Index 0 of the lookup holds the contents
	 * and index 1 the file names. The offline flag and "CTG" send type must be set before
	 * GerarXmlAuxiliar.
	 */
	public int tEnviarContingenciaCancOffline_NFCe(int iQtd) {
		String[] strArqOffline;
		Integer tpamb;
		log(1, "tEnviarContingenciaCancOffline_NFCe(" + iQtd + ")");
		int iRetornoFuncao = -1;
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.bEnvioContingenciaOffline = true;
			setTipoEnvio("CTG");
			nf.GerarXmlAuxiliar();

			ArrayList arrayDados = nf.procuraDescripto(iQtd, ".ctgCanc");

			if (iQtd == 0) {
				iQtd = ((String[]) arrayDados.get(0)).length;
			}
			// Code 0 means nothing to send. In return-code mode the caller gets 0.
			if ((iQtd == 0) || (((String[]) arrayDados.get(0)).length == 0)) {
				throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
			}

			strArqOffline = (String[]) arrayDados.get(0);
			String[] strXmlEnviados = (String[]) arrayDados.get(1);

			int iTotErro = 0;
			StringBuffer bfListaErros = new StringBuffer();

			for (int i = 0; i < iQtd; i++) {
				String[] docRejeitado = { strXmlEnviados[i] };
				String[] strRetornoEnvioLocal = new String[1];
				String strXMLCorrigido = strArqOffline[i];
				// The old EveDh value is swapped for the current time wherever that text appears
				// in the XML, so the event is resent with a new timestamp.
				String strEvehh = Utils.fnRetornarValorTagXML(strXMLCorrigido, "EveDh");

				// o evento e reenviado com a data/hora atual
				SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
				Date currentTime = new Date();
				String dateString = formatoData.format(currentTime);
				strXMLCorrigido = strXMLCorrigido.replace(strEvehh, dateString);
				strXMLCorrigido = strXMLCorrigido.trim();

				envioWSDadosXMLAuxiliar(strXMLCorrigido, "", strRetornoEnvioLocal, true, false);
				tpamb = Integer.valueOf(tipoAmbiente_Nfce.toString());

				iRetornoFuncao = nf.fnVerificarRetornoContingencia(1, tpamb, strRetornoEnvioLocal, docRejeitado, bfListaErros);

				// Only 1 counts as accepted here, while plain contingency files also accept 3.
				if (iRetornoFuncao != 1) {
					log(16, "### Arquivo com erro = " + docRejeitado[0] + " ###");
					iTotErro++;
				}

			}

			setTipoEnvio(null);
			nf.bEnvioContingenciaOffline = false;

			if (iTotErro > 0) {
				log(16, "### Quantidade de arquivos com erro = " + iTotErro + " ###");
				// The code carried is whatever the last file returned, even if that file succeeded
				// and an earlier one failed.
				throw new TelleviaException(iRetornoFuncao, iTotErro + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + bfListaErros.toString());
			}

			log(16, "tEnviarContingenciaCancOffline_NFCe(" + iRetornoFuncao + ")");
			return iRetornoFuncao;

		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarContingenciaCancOffline_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarContingenciaCancOffline_NFCe("), ")"));
			iRetornoFuncao = e.getCode();
		}
		return iRetornoFuncao;
	}

	public int tEnviarContingenciaOffline_NFCe(int iQtd) {
		String[] strArqOffline;
		Integer tpamb;
		log(1, "tEnviarContingenciaOffline_NFCe(" + iQtd + ")");
		int iRetornoFuncao = -1;
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.bEnvioContingenciaOffline = true;
			setTipoEnvio("CTG");
			nf.GerarXmlAuxiliar();

			ArrayList arrayDados = nf.procuraDescripto(iQtd, ".ctg");

			if (iQtd == 0) {
				iQtd = ((String[]) arrayDados.get(0)).length;
			}
			if ((iQtd == 0) || (((String[]) arrayDados.get(0)).length == 0)) {
				throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
			}

			strArqOffline = ((String[]) arrayDados.get(0));
			String[] strXmlEnviados = (String[]) arrayDados.get(1);

			int iTotErro = 0;
			StringBuffer bfListaErros = new StringBuffer();
			for (int i = 0; i < iQtd; i++) {
				String[] strXMLContingenciaRec = { strXmlEnviados[i] };
				String[] strRetornoEnvioLocal = new String[1];

				String strXMLComprovante = "";
				// The companion ".ctgParam" file is decrypted with the emitter CNPJ. If it is
				// absent, an empty string is sent as the second document.
				byte[] bytsComprovante = Utils.lerArquivoBytes(strXMLContingenciaRec[0].replace(".ctg", ".ctgParam"), context);

				if (bytsComprovante != null) {
					strXMLComprovante = NFCe.fnDescriptografarContOff(bytsComprovante, Utils.pesquisarValor("EMIT\\CNPJ", 1, context)).trim();
				}

				String idTag = strArqOffline[i].trim();
				envioWSDadosXMLAuxiliar(idTag, strXMLComprovante, strRetornoEnvioLocal, true, false);

				// Discard files are deleted after sending and counted as success without checking
				// the reply.
				if (strXMLContingenciaRec[0].contains("Descarte")) {
					Utils.fnApagarLocalArquivo(strXMLContingenciaRec[0], context);
					iRetornoFuncao =1;
				} else {
					// tipoAmbiente_Nfce must hold only digits, or valueOf throws.
					tpamb = Integer.valueOf(tipoAmbiente_Nfce.toString());

					iRetornoFuncao = nf.fnVerificarRetornoContingencia(1, tpamb, strRetornoEnvioLocal, strXMLContingenciaRec, bfListaErros);
					if ((iRetornoFuncao != 1) && (iRetornoFuncao != 3)) {
						log(16, "### Arquivo com erro = " + strXMLContingenciaRec[0] + " ###");
						iTotErro++;
					}
				}

			}

			setTipoEnvio(null);
			nf.bEnvioContingenciaOffline = false;

			if (iTotErro > 0) {
				log(16, "### Quantidade de arquivos com erro = " + iTotErro + " ###");
				throw new TelleviaException(iRetornoFuncao, iTotErro + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + bfListaErros.toString());
			}

			log(16, "tEnviarContingenciaOffline_NFCe(" + iRetornoFuncao + ")");
			return iRetornoFuncao;

		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarContingenciaOffline_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarContingenciaOffline_NFCe("), ")"));
			iRetornoFuncao = e.getCode();
		}
		return iRetornoFuncao;
	}

	/**
	 * Passing 0 sends every ".ctgSAT" file. Only the result of the last send decides whether the
	 * returns are checked and what is returned.
	 */
	public int tEnviarContingencia_SAT(int quantidade) {
		String[] xmlFiles;
		log(1, "tEnviarContingencia_SAT(" + quantidade + ")");
		int iRetorno = -1;
		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();

			ArrayList qtd = new ArrayList<>();
			xmlFiles = Utils.lerArquivosMesmaExt(".ctgSAT", qtd, context);

			if (qtd.size() == 0) {
				throw new TelleviaException(0, "Nao existem notas em contingencia");
			}
			if (quantidade == 0) {
				quantidade = qtd.size();
			}
			String[] strArquivosSeparadosFormatados;
			strArquivosSeparadosFormatados = new String[quantidade];

			for (int i = 0; i < qtd.size(); i++) {
				try {
					// ISO-8859-1 maps each byte to one char. A file that fails to decode leaves a
					// null slot, which is skipped.
					String strRetorno = new String((byte[]) qtd.get(i), "ISO-8859-1");
					strArquivosSeparadosFormatados[i] = strRetorno;
				} catch (Exception e) {
				}
			}

			for (int x = 0; x < quantidade; x++) {
				if (strArquivosSeparadosFormatados[x] != null) {
					String xmlFormatado = strArquivosSeparadosFormatados[x];
					iRetorno = sat.fnEnviarXML_SAT(xmlFormatado, getContext(), getTimeout());
				}
			}

			if (iRetorno == 1) {
				Integer tpamb = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
				sat.fnVerificaRetornoCont_SAT(quantidade, tpamb, xmlFiles);
			}

			// sem a lista de arquivos lidos o resultado do envio nao e repassado
			if (xmlFiles == null) {
				iRetorno = 0;
			}

			log(16, "tEnviarContingencia_SAT(" + iRetorno + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarContingencia_SAT("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarContingencia_SAT("), ")"));
			iRetorno = e.getCode();
		}
		return iRetorno;
	}

	public int tEnviarEmail_NFCe(String pszEmail) {
		int rRetorno = 0;
		log(1, "tEnviarEmail_NFCe(" + pszEmail + ")");
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}
			nf.GerarXmlAuxiliar();
			rRetorno = nf.fnEnviarEmail(pszEmail);

			log(16, "tEnviarEmail_NFCe(" + rRetorno + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarEmail_NFCe(Erro: "), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarEmail_NFCe("), ")"));
			rRetorno = e.getCode();
		}
		return rRetorno;
	}


	public int tEnviarXML_SAT_Tellevia(String pszDados) {

		int rRetorno = 0;
		log(1, "tEnviarXML_SAT_Tellevia(" + pszDados + ")");

		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();
			rRetorno = sat.fnEnviarXML_SAT(pszDados, context, getTimeout());
			log(16, "tEnviarXML_SAT_Tellevia(" + rRetorno + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarXML_SAT_Tellevia("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarXML_SAT_Tellevia("), ")"));
			rRetorno = e.getCode();
		}

		return rRetorno;
	}

	public int tEnviar_NFCe(String pszCaminhoSchema, String pszDocumentos, int iNumeroMensagem, int iTipoRetorno,
			char[] pszRetorno) {

		log(1, "tEnviar_NFCe(" + pszCaminhoSchema + ", " + pszDocumentos + ", " + iNumeroMensagem
				+ ", " + iTipoRetorno + ", " + "" + ")");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[] strSaida = new String[1];

			String strProsseguimento = "";
			// The first argument carries the main XML, either inline or as a path containing "/".
			// The second is optional and becomes empty when it is neither.
			if (!pszCaminhoSchema.contains("><")) {
				if (!pszCaminhoSchema.contains("/")) {
					throw new TelleviaException(-99, "pszDocumentos esta vazia, nao foi possivel realizar o envio");
				}
				strProsseguimento = Utils.fnVerificarPathArquivoXML(pszCaminhoSchema, 1, context);
			} else {
				strProsseguimento = pszCaminhoSchema;
			}
			pszCaminhoSchema = strProsseguimento;
			if (!pszDocumentos.contains("><")) {
				if (pszDocumentos.contains("/")) {
					strProsseguimento = Utils.fnVerificarPathArquivoXML(pszDocumentos, 1, context);
				} else {
					strProsseguimento = "";
				}
			} else {
				strProsseguimento = pszDocumentos;
			}

			pszDocumentos = strProsseguimento;
			envioWSDadosXMLAuxiliar(pszCaminhoSchema, pszDocumentos, strSaida, false, true);

			// The return type is checked only after the send has already happened. 1 copies the
			// reply into pszRetorno and 2 writes documentosRetorno.xml.
			if (iTipoRetorno == 1) {
				Utils.fnCharToChar(strSaida[0].trim().toCharArray(), pszRetorno);
			} else if (iTipoRetorno == 2) {
				nf.gravarArquivoTXTXml(strSaida[0].trim(), "documentosRetorno.xml", true, context);
			} else {
				throw new TelleviaException(-99, "iTipoRetorno com valor errado, apenas 1 ou 2");
			}

			// With type 2, pszRetorno is logged unchanged.
			log(16, "tEnviar_NFCe(" + 1 + ", Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviar_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviar_NFCe("), ")"));
			return e.getCode();
		}
		return 1;
	}

	/**
	 * Sends only the first pending ".ctgCanc" file and fills the char[] outputs from the reply.
	 * Index 0 of the lookup holds the file content and index 1 the file name.
	 */
	public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszDescAux, char[] pszProtocolo, char[] pszChaveAcesso, char[] pszDescricaoLocal, char[] pszRecibo, char[] pszTentativaEnvio) {

		int iRetornoFuncao = -1;
		Integer tpamb;
		log(1, "tEnvioUnitContingenciaCancOffLine_NFCe( , , , , , , )");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.bEnvioContingenciaOffline = true;
			setTipoEnvio("CTG");
			nf.GerarXmlAuxiliar();

			String[] strArqOffline = nf.procuraDescripto(".ctgCanc");
			String[] strRetornoXML = new String[1];
			strRetornoXML = envioWSDadosXMLAuxiliar(strArqOffline[0].trim(), "", strRetornoXML, true, false);

			tpamb = Integer.valueOf(tipoAmbiente_Nfce.toString());

			// The offline flag and send type are reset before throwing, so later calls do not stay
			// in contingency mode.
			if (strRetornoXML[0] == null) {
				setTipoEnvio(null);
				nf.bEnvioContingenciaOffline = false;
				throw new TelleviaException(-1, "Erro encontrado na execu\u00e7\u00e3o do m\u00e9todo");
			}

			iRetornoFuncao = nf.fnSepararInfoContingenciaUnit(strRetornoXML[0], pszDescAux, pszProtocolo, pszChaveAcesso, pszDescricaoLocal, pszRecibo, pszTentativaEnvio);

			// The reply is checked against the stored file only when the separation step returned
			// 1.
			if (iRetornoFuncao == 1) {
				iRetornoFuncao = nf.fnVerificarRetornoContingencia(strArqOffline[0], strRetornoXML[0], strArqOffline[1], tpamb);
			}

			setTipoEnvio(null);
			nf.bEnvioContingenciaOffline = false;
		} catch (TelleviaException e) {
			// A code of 0 skips this step. Any other code reloads the stored file so the outputs
			// describe the pending note rather than the reply. The receipt is the file name up to
			// its first dot: "123.ctgCanc" gives "123".
			if ((e.getCode() != 0)) {
				String[] strArqOffline = nf.procuraDescripto(".ctgCanc");
				nf.fnSepararInfoContingenciaUnit(strArqOffline[0], pszDescAux, pszProtocolo, pszChaveAcesso, pszDescricaoLocal, pszRecibo, pszTentativaEnvio);
				Utils.fnStringToChar(strArqOffline[1].split("\\.")[0], pszRecibo);
			}
			// o codigo -52 e devolvido como -1
			if (e.getCode() == -52) {
				iRetornoFuncao = -1;
			} else {
				iRetornoFuncao = e.getCode();
			}
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnvioUnitContingenciaCancOffLine_NFCe("), ")"));

				if (e.getCode() == -52) {
					throw new TelleviaException(iRetornoFuncao, e.getMessage());
				}
				throw e;
			}
			log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + iRetornoFuncao + ")");
			return iRetornoFuncao;
		}
		log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + iRetornoFuncao + "," + Utils.fnCharToString(pszDescAux) + ", " + Utils.fnCharToString(pszProtocolo) + ", " + Utils.fnCharToString(pszChaveAcesso) + ", " + Utils.fnCharToString(pszDescricaoLocal) + ", " + Utils.fnCharToString(pszRecibo) + ", " + Utils.fnCharToString(pszTentativaEnvio) + ")");
		return iRetornoFuncao;
	}

    public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszAssDigResumo,
            char[] pszProtocolo, char[] pszModo, char[] pszAmbiente,
            char[] pszTipoPapel, char[] pszXMLInutilizado) {
        
        log(1, "tEnvioUnitContingenciaOffLine_NFCe( , , , , , , )");
        
        int retorno = -1;
        int retornoUnit;
        try {
            String[] retornoPessoaEnt = new String[1];

            if( !iniciadoNFCe)
                construtorNFCe();

            nf.bEnvioContingenciaOffline = true;

            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();

            String[] arValoresCTG = nf.procuraDescripto(".ctg");
            // The parameter file shares the .ctg name with the extension changed to .ctgParam and
            // is decrypted with EMIT\CNPJ. If the file is missing, the query goes out with an
            // empty string.
            byte[] infoFile = Utils.lerArquivoBytes(
                                    arValoresCTG[1].replace(".ctg", ".ctgParam"
                                    ), this.context);
            String consultaFile = "";

            if( infoFile != null) {
                consultaFile = NFCe.fnDescriptografarContOff(infoFile, Utils.pesquisarValor("EMIT\\CNPJ", 1, this.context));
                consultaFile = consultaFile.trim();
            }

            String[] retornoWS = envioWSDadosXMLAuxiliar( arValoresCTG[0].trim(),
                                                    consultaFile,
                                                    retornoPessoaEnt,
                                                    true, false );
            // tipoAmbiente_Nfce must hold an integer; otherwise a NumberFormatException escapes,
            // since only TelleviaException is caught here.
            int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());
            String respostaWS = retornoWS[0];

            if(respostaWS!= null) {
                retornoUnit = nf.fnSepararInfoContingenciaUnit(respostaWS,
                        pszAssDigResumo, pszProtocolo, pszModo, pszAmbiente, pszTipoPapel, pszXMLInutilizado);

                if(retornoUnit == 1) {
                    retornoUnit = nf.fnVerificarRetornoContingencia(arValoresCTG[0], retornoWS[0], arValoresCTG[1], amb);
                }

                setTipoEnvio(null);
                nf.bEnvioContingenciaOffline = false;

            } else {
                setTipoEnvio(null);
                nf.bEnvioContingenciaOffline = false;
                throw new TelleviaException(-1, "Erro encontrado na execu\u00e7\u00e3o do m\u00e9todo");
            }
        } catch(TelleviaException e) {

            if(e.getCode() != 0){
                // On any nonzero error the output buffers are still filled from the local .ctg
                // file, and pszXMLInutilizado receives its name without extension ("abc.ctg" gives
                // "abc").
                String[] arValoresCTG = nf.procuraDescripto(".ctg");
                nf.fnSepararInfoContingenciaUnit(arValoresCTG[0],
                        pszAssDigResumo, pszProtocolo, pszModo, pszAmbiente, pszTipoPapel, pszXMLInutilizado);
                Utils.fnStringToChar(arValoresCTG[1].split("\\.")[0], pszXMLInutilizado);
            }

            // Code -52 is reported as -1, both as the return value and in the rethrown exception;
            // every other code passes through unchanged.
            retorno = (e.getCode() == -52)? retorno: e.getCode();

            if( mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, new StringBuilder().append("tEnvioUnitContingenciaOffLine_NFCe(").append(retorno).append(")").toString());
                return retorno;
            }else {
                log(16, new StringBuilder().append("tEnvioUnitContingenciaOffLine_NFCe(").append(e.getMessage()).append(")").toString());
                if( e.getCode() == -52 )
                    throw new TelleviaException(retorno, e.getMessage());
                else
                    throw e;
            }
        }

        log(16, new StringBuilder().append("tEnvioUnitContingenciaOffLine_NFCe(")
                .append(retornoUnit).append(", ")
                .append(Utils.fnCharToString(pszAssDigResumo)).append(", ")
                .append(Utils.fnCharToString(pszProtocolo)).append(", ")
                .append(Utils.fnCharToString(pszModo)).append(", ")
                .append(Utils.fnCharToString(pszAmbiente)).append(", ")
                .append(Utils.fnCharToString(pszTipoPapel)).append(", ")
                .append(Utils.fnCharToString(pszXMLInutilizado))
                .append(")").toString());
        
        return retornoUnit;
    }

    public int tcfEncerrar_NFSe(String pszModo) {

        log(1, "tcfEncerrar_NFSe(" + pszModo + ")");

        int retorno = 1;
        String xmlCompleto = null, rpsNumero = "", rpsSerie = "", strResposta = "", xmlConsulta = "";
        String statusCod = null;
        boolean status = false;

        try {

            if(!iniciadoNFSe) {
                construtorNFSe();
            }
            ns.GerarXmlAuxiliar();

            String[] tamResposta = new String[1];
            ns.encerrarNFSePersistencia(pszModo);
            // The XML declaration and every CRLF are removed, so the document is sent as a single
            // line.
            xmlCompleto = ns.gerarXmlEnvio().replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

            if( Utils.pesquisarValor("NFSe\\HistoricoXML", 0, this.context).equals("1") ) {
                log(16, "HistoricoXML [ 1 ]");

                String pszTagCXMLCanc = Utils.fnRetornarValorTagXML(xmlCompleto, "CNPJ_prest");
                String modUtil = Utils.fnRetornarValorTagXML(xmlCompleto, "RPSNumero");
                String modOffLine = Utils.fnRetornarValorTagXML(xmlCompleto, "RPSSerie");
                // The history file is named CNPJ_prest_RPSNumero_RPSSerie.xml.
                String sNomeArqXMLCFe = pszTagCXMLCanc + '_' + modUtil + '_'  + modOffLine ;
                log(16, "Nome do arquivo gravado [ " + sNomeArqXMLCFe + ".xml ]");
                Utils.fnGravarLocalArquivo(xmlCompleto, sNomeArqXMLCFe, ".xml", "", 0, this.context);
            }

            // Runs before the empPK_Nfse, empCO_Nfse and empCK_Nfse values are read on the next
            // call.
            memorizarInformacoesEnvioNfse();

            retorno = wsEnviarCupomNFSe(xmlCompleto, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), tamResposta, "", true, false);
            String mensagem[] = {""};
            if (ns.fnVerificarRetornoWebServiceNFSe(tamResposta[0], mensagem) == 1) {
                rpsNumero = Utils.pesquisarValor("NFSe\\rpsNumero", 0, this.context);
                rpsSerie = Utils.pesquisarValor("NFSe\\rpsSerie", 0, this.context);

                xmlConsulta = ns.consultaNFSe("NUM",
                        rpsNumero, rpsNumero, rpsSerie, "");
                xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
                xmlConsulta = xmlConsulta.replace("\r\n", "");

                int timeOut = Integer.valueOf(Utils.pesquisarValor("NFSe\\TimeoutRet", 0, context));

                // Each attempt waits 3 s only when a response arrived, so attempts that get no
                // response run back to back. If TimeoutRet is 0, no query is made and the call
                // ends with -1.
                for(int i = 0; i < timeOut; i++){

                    strResposta = fnConsultaNFSe(xmlConsulta, "<ParametrosConsulta><Situacao>S</Situacao>"
                            + "<XMLCompleto>N</XMLCompleto>"
                            + "<XMLLink>S</XMLLink>"
                            + "<PDFBase64>N</PDFBase64>"
                            + "<PDFLink>N</PDFLink>"
                            + "<Eventos>S</Eventos>"
                            + "</ParametrosConsulta>"
                    );

                    if(strResposta != null){
                        statusCod = Utils.fnRetornarValorTagXML(strResposta, "DocSitCodigo");

                        if(statusCod.trim().equals("100")){
                            status = true;
                            break;
                        }

                        try{
                            Thread.sleep(3000);
                        }catch(InterruptedException ie){}
                    }
                }

                if((statusCod != null && statusCod.trim().equals("100")) || status){

                    // The RPS number advances only after status 100 is confirmed, for example "41"
                    // becomes "42". A rejected or unconfirmed note keeps its number for the next
                    // attempt.
                    rpsNumero = String.valueOf(Integer.valueOf(rpsNumero) + 1);
                    Utils.RegAlterarValor("NFSe\\rpsNumero", rpsNumero, 0, context);
                    log(16, "rpsNumero [ " + rpsNumero + " ]");

                    retorno = GerarArquivoFormatadoNF_NFSe();

                }else{

                    throw new TelleviaException(-1, "Nao foi possivel obter retorno desta nota. Falha na comunicacao com servidor.");
                }

            } else {
                Utils.erro = -1;
                log(16, "Erro ao enviar nota ao WebService [ " + mensagem[0] + " ]");
                throw new TelleviaException(mensagem[0]);
            }

        } catch(TelleviaException e) {

            if( !mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, new StringBuilder().append("tcfEncerrar_NFSe(").append(e.getMessage()).append(")").toString());
                throw e;
            }
            else
            {
            	log(16, new StringBuilder().append("tcfEncerrar_NFSe(").append(e.getCode()).append(")").toString());
                return e.getCode();
            }
        }

        log(16, "tcfEncerrar_NFSe("+retorno+")");
        return retorno;
    }

    private int enviarComando(byte[] pszComando) {

        // The byte array is logged by identity, not by its contents.
        log(1, "enviarComando(" + pszComando.toString() + ")");

        boolean ret;
        try{
            if (!comm.isConnected())
                comm.iniciar();
            // produto is reset to 0 before every write, and the write is wrapped by preDispatch
            // and posDispatch with dispatchEnvio (20000).
            comm.produto = 0;
            preDispatch(dispatchEnvio);
            ret = comm.escreverDados(pszComando);
            posDispatch(dispatchEnvio);

            if( !ret)
                throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");

        }catch(TelleviaException e){
            if( !mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, new StringBuilder().append("enviarComando(").append(e.getMessage()).append(")").toString());
                throw e;
            }
            else{
                log(16, "enviarComando(-1)");
                return -1;
            }
        }
        
        log(16, "enviarComando(" + (ret ? 0: -1)+")");
        // Returns 0 on success and -1 on failure. A failed write with TRATAEXCECAO "FALSE" also
        // returns -1, through the catch block.
        return (ret ? 0: -1);
    }

    public int RegAlterarValor_NFCe(String pszChave, String pszValor, boolean bSalvarChaveDados) {

        log(1, new StringBuilder().append("RegAlterarValor_NFCe(").append(pszChave).append(", ").append(pszValor).append(", ").append(bSalvarChaveDados).append(")").toString());

        int retorno = 0;
        try {
            // The auxiliary XML is generated only on the first NFC-e call; later calls change the
            // value directly.
            if( !iniciadoNFCe){
                construtorNFCe();
                nf.GerarXmlAuxiliar();
            }
            retorno = Utils.RegAlterarValor(pszChave, pszValor, 1, bSalvarChaveDados, context);

            log(16, "RegAlterarValor_NFCe(" + retorno + ", Tag: " + pszChave + " | Valor: " + pszValor + " | Persistencia: " + bSalvarChaveDados +")");

        } catch (TelleviaException e) {
            if( !mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, new StringBuilder().append("RegAlterarValor_NFCe(").append(e.getMessage()).append(")").toString());
                throw e;
            }
            else
            {
                log(16, new StringBuilder().append("RegAlterarValor_NFCe(").append(e.getCode()).append(")").toString());
                retorno = e.getCode();
            }
        }
        return retorno;
    }
    
    /**
     * A simple constructor
     * 
     * @param consttr
     */
    public TelleviaMobile(Context contxt, String fachada, String consttr) {
        // Recebe como parametro a configuracao do hardware a ser utilizado na comunicacao.
        // Exemplo(String com a configuracao do hardware): @BLUETOOTH(NAME=10.1.1.121)

        setContex(contxt);

        //Instancia objeto para retornar as mensagens log
        logMemoria = new LogMemoria();

        mpConstFramework = new HashMap<String, String>();// Estrutura para definir as constantes a ser utilizadas do framework.
        mpConstFramework.put("FECHARCOMUNICACAO", "FALSE");
        mpConstFramework.put("LOGMEMORIA", "0");
        mpConstFramework.put("TRATAEXCECAO", "FALSE");
        mpConstFramework.put("APLICACONFIGURACAO", "TRUE");
        mpConstFramework.put("CHAVEWSNFCE", "");
        mpConstFramework.put("TIMEOUTWS", "10000");
        mpConstFramework.put("SATNATIVO", "FALSE");

        String config = "";
        nomeFachada = fachada;
        if( fachada.equals("FRAMEWORK") )
            nomeFachada += "_" + numInstances;

        // Verifica se o parametro é valido (inicia com o "@")
        if (!consttr.startsWith("@")) {
            throw new TelleviaComunicacaoException("Nao foi encontrado um identificador de configuracao inciado por '@'.");
        }

        int iDispositivo = consttr.indexOf("@DISPOSITIVO");
        if( iDispositivo != -1 ){
            config = consttr.substring(iDispositivo);

            if((config.indexOf("(") == -1) || (config.indexOf(")") == -1)) {
                throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @DISPOSITIVO");
            }

            // The @DISPOSITIVO block runs up to the first ')' after its marker.
            definirValorDispositivo(config.substring(0, config.indexOf(")") + 1));
        }

        log(1, "Faz nova fachada [ Instancia = " + numInstances +" ]");

        int iFramework = consttr.indexOf("@FRAMEWORK");
        if(iFramework != -1){
            config = consttr.substring(iFramework);

            if((config.indexOf("(") == -1) || (config.indexOf(")") == -1)) {
                throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @FRAMEWORK");
            }

            definirValorFramework(config.substring(0, config.indexOf(")") + 1));
        }

        log(1, "Faz nova fachada [ Instancia = " + numInstances +" ]");

        config = "";
        // The communication block is read only when @FRAMEWORK is present and @DISPOSITIVO is not;
        // in every other case config stays empty and the default communication is used. With
        // @FRAMEWORK first, the block is whatever follows the first ')', so
        // "@FRAMEWORK(LOGMEMORIA=0)@USB()" yields "@USB()".
        if((iFramework != -1) && (iDispositivo == -1)) {
            if(iFramework == 0)
                config = consttr.substring(consttr.indexOf(")") + 1);
            else
                config = consttr.substring(0, consttr.indexOf("@FRAMEWORK"));
        }

        int iComm = config.indexOf("@");
        if (iComm == -1){
            comm = AComunicacao.COMUNICACAO_PADRAO;
        }
        else
        {
            if((config.indexOf("(") == -1) || (config.indexOf(")") == -1))
                throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao de Comunicacao.");

            config = config.substring(iComm, config.indexOf(")") + 1);

            Map<String, String> mpConfiguracao = new HashMap<String, String>();
            definirValorComunicacao(mpConfiguracao, config);
            comm = AComunicacao.getComunicacao(context, mpConfiguracao);
        }
        // Incremented only after a successful construction, so an exception above leaves the
        // counter unchanged. The first "FRAMEWORK" facade is named FRAMEWORK_1, and the default
        // NOME becomes "##1".
        numInstances++;
        log(16, "Nova Fachada criada");
    }

    private static List<String> binaryListToHexStringList(List<String> list)
    {
        List<String> hexList = new ArrayList<String>();
        for (String binary : list)
        {
            StringBuffer sb = new StringBuffer();
 
            // Each string must have a length that is a multiple of 8, or substring throws.
            // "0000000111111111" is passed on as "00000001" and "11111111".
            for(int i = 0; i < binary.length(); i+=8)
            {
                sb.append(myBinaryStrToHexString(binary.substring(i, i + 8)));
            }
 
            hexList.add(sb.toString());
        }
        return hexList;
    }

    private int cancelarUltimaVenda_SAT(String chave) {
        int retorno = -1;
       
        try {
            if(!iniciadoSAT)
                construtorSAT();

            // With an empty key and EstadoCFe between 1 and 4, the state is reset to 0 and the
            // method returns 1 without contacting the SAT.
            if( chave.isEmpty() ) {
                retorno = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context));
                if( retorno >0 && retorno <5 ) {
                    Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "0", 1, context);
                    return 1;
                }
            }
            
            sat.GerarXmlAuxiliar();
            sat.abrirComunicacao(getContext(), objSatGetecEpson, objNorlatia, objDimep);
            sat.fnVersaoDadosEnt_SAT_Tellevia();
            String cfeCancelado = sat.cancelarUltimaVenda(chave);
            // A D_PIPE in the SAT reply marks an error; its text becomes the exception message,
            // with the pipe shown as "-".
            if( cfeCancelado.contains(Utils.D_PIPE))
                throw new TelleviaException(-1, cfeCancelado.replace(Utils.D_PIPE, "-") ); 
            
            if( satCallback != null )
                satCallback.XmlRetorno(cfeCancelado);
            
            StringBuffer bld = new StringBuffer();
            StringBuilder sCFeCancel = new StringBuilder();
            String sNomeXML = "";
            
            String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
            // When CopiaSeguranca is "2", the file name is "AD" plus the key without "CFe", for
            // example "CFe123" becomes "AD123.xml".
            sCFeCancel.append(Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context).equals("2") ?
            		("AD" + chaveConsulta.replace("CFe", "")): chaveConsulta).append(".xml");
            sNomeXML = sCFeCancel.toString();
            
            sat.gerarArquivoFormatadoCanc_Sat(sNomeXML, bld );//Gera o arquivo do cfe cancelado para ser impresso
            
            //Imprimir xml
            if( !Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context).equals("2") ) {
            	
                String modelo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
                String pszXMLInutilizado = null;
                if( modelo.equals("DARUMADR2100") || modelo.equals("DRM380") || modelo.equals("EPSON") || modelo.equals("TECTOY") || modelo.equals("Q4") || modelo.equals("TECTOY_80"))
                    pszXMLInutilizado = Utils.retirarAcentuacao(bld.toString());
                else
                    pszXMLInutilizado = bld.toString();
                
                //Envia dados para impressão do cfe cancelado
                if( modelo.equals("DARUMADR2100") || modelo.equals("DRM380")) {

                    // Consulta se neste comprovante será impresso logo via bmp
                    if( pszXMLInutilizado.contains( "<BMP></BMP>" )) {
                        fnImprimirLogoBMP();
                        pszXMLInutilizado = pszXMLInutilizado.replace("<BMP></BMP>", "");
                    }

                    // Consulta se o QRCODE será gerado via XML ou com plugin
                    if( !Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context).equals("1")) {
                        retorno = enviarComando(pszXMLInutilizado);
                    }
                    else{

                        String pszQrcode = null;

                        // Posicao da marca do QRCODE no conteudo
                        int num = pszXMLInutilizado.indexOf("QRCODEBMP");

                        // Separar conteúdo sem a TAG do QRCODE para uma string
                        String sXmlAux = pszXMLInutilizado.substring(0, num);

                        // Conteudo apos a marca do QRCODE
                        pszQrcode = pszXMLInutilizado.substring(num+9);

                        String urlQrCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);

                        // Enviar comando ATE a Tag do QR Code
                        enviarComando(sXmlAux);

                        // Metodo de Impressao do Framework; falha na geracao do QR Code e ignorada
                        try {
                            if (false) {
                                throw (WriterException) null;
                            }
                            fnImprimirQrcodeBMP(urlQrCode);

                        } catch (WriterException e) {}

                        // Enviar comando a partir da Tag do QR Code
                        retorno = enviarComando(pszQrcode);
                    }

                }
                else{
                    enviarComando(pszXMLInutilizado);
                    pszXMLInutilizado = "\u001Bm";
                    retorno = enviarComando(pszXMLInutilizado); //Faz o corte do papel
                }
                // enviarComando gives 0 once the printer took the text: the extrato counts as
                // printed (1), as in the sale.
                if (retorno == 0)
                    retorno = 1;
                // For Bluetooth and these models the method returns without waiting for the
                // printer. Otherwise -51 from the wait becomes an out-of-paper error.
                if(comm.getPszTipoComunicacao().equals("BLUETOOTH") || (modelo.equals("EPSON") || modelo.equals("TECTOY") || modelo.equals("Q4") || modelo.equals("TECTOY_80")))
                {
                    // Nao aguarda o termino da impressao nestes casos
                }
                else{
                    //Verifica termino da impressao
                    int iRet = comm.fnAguardarTerminoImpressao();
                    if (iRet == -51)
                        throw new TelleviaException(iRet, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                }
            } else {
                // When ImpressaoCompleta is "2", printing is skipped and counts as success.
                retorno = 1;
            }
            
            String enviarXML = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, context);
            if( enviarXML.equals("1") ) {
                    int retornoEnvio = tEnviarXML_SAT_Tellevia(sNomeXML);
                    // Codes -14 and -16 keep the sale in a .ctgSAT file. The result then becomes 2
                    // only if printing returned 1; any other send code replaces a successful print
                    // result.
                    if( retornoEnvio == -14 || retornoEnvio == -16 ) {
                        Utils.gerarArquivoSAT(cfeCancelado, sNomeXML.replace(".xml", ".ctgSAT"), context);
                        if( retorno == 1 )
                            retorno = 2;
                    } else if( retorno == 1 ) {
                        retorno = retornoEnvio;
                    }
            } else if( enviarXML.equals("2") ) {
                // Mode "2" always keeps the .ctgSAT file and returns 2, whatever the print result
                // was.
                Utils.gerarArquivoSAT(cfeCancelado, sNomeXML.replace(".xml", ".ctgSAT"), context);
                retorno = 2;
            }
        } catch (TelleviaException e) {
            // As elsewhere in this class, TRATAEXCECAO "FALSE" turns the exception into its code,
            // and any other value rethrows it.
            if( !mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
                throw e;
            else 
                retorno = e.getCode();
        }

        return retorno;
	}
   
    private static byte charToByte(char c) {
        // Only digits and uppercase A–F map to 0–15; any other character, lowercase included,
        // gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    private void construtorNFCe() {
        nf = new NFCe(this.context);
        iniciadoNFCe = true;
        fnVersaoNT_NFCe_Tellevia();
    }
    
    private void construtorNFSe() {
        ns = new NFSe(this.context);
        iniciadoNFSe = true;
    }
    
    private void construtorSAT() {
        sat = new Sat(this.context);
        iniciadoSAT = true;
    }
    
    private void construtorSatNativo() throws TelleviaCheckedException {
        // satNativo and isSatNativo are static, so the first instance creates the object and later
        // instances share it.
        if( satNativo == null )
            satNativo = new SatNativo(this.context);
        isSatNativo = true;
    }

    private void definirValorComunicacao(String valor, String chave){
        comm.setParameter(valor, chave);
    }

    private void definirValorComunicacao(Map<String, String> map, String szParametros) {

        //Entrada
        //szParametros (String) -> Deve conter a string (com o '@' e os '(' e ')').
        //                              Exemplo ("@USB(PRODUTO=BEMATECH;NOME=TECTOY","@NETWORK(IP=10.1.1.1;PORTA=9100)" )
        //
        //map (Map) -> recebe os parametros lidos, com as chaves em maiusculas.

        String[] option = szParametros.split("@|\\(|\\)|;");
        if( (option.length < 3 || option[1].trim().equals("")) &&  !(option[1].contains("USB")) ) {
        	throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador de Comunicacao.");
        }

        for (int i = 2; i < option.length; i++) {
            if (option[i].trim().equals("")) {
                throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro "+ String.valueOf(i-1) + " do identificador de Comunicacao.");
            }

            String[] parametrosComuns = option[i].split("=");
            // A pair with no '=' or with a second '=' in the value is rejected. The error counts
            // parameters from 1, so option[2] is reported as parameter 1.
            if (parametrosComuns.length != 2) {
                throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro "+ String.valueOf(i-1) + " do identificador de Comunicacao.");
            }
            // Keys are upper-cased and trimmed, values are kept as typed, and a repeated key keeps
            // its last value.
            map.put(parametrosComuns[0].toUpperCase().trim(), parametrosComuns[1]);
        }

        // When NOME is not given it defaults to "##" plus the instance count, for example "##3".
        if (!map.containsKey("NOME"))
            map.put("NOME", "##" + numInstances);

        // TIPO is written last, so it replaces any TIPO given among the parameters.
        map.put("TIPO", option[1].toUpperCase());
    }

	private void definirValorDispositivo(String inicializacao) {
		String elemento[] = inicializacao.split("@DISPOSITIVO|\\(|\\)|;");

		if (elemento.length < 3) {
			throw new TelleviaComunicacaoException(
					"Nao foi encontrado parametros para o identificador @DISPOSITIVO. Pelo menos um deve ser configurado.");
		}

		for (int i = 2; i < elemento.length; i++) {
			if (elemento[i].trim().equals("")) {
				throw new TelleviaComunicacaoException(
						"Parametro de inicializacao incorreto! Cheque o parametro "
								+ --i + " do identificado @DISPOSITIVO.");
			}
			int separador = elemento[i].indexOf('=');
			if (separador <= 0) {
				throw new TelleviaComunicacaoException(
						"Parametro de inicializacao incorreto! Cheque o parametro "
								+ --i + " do identificado @DISPOSITIVO.");
			}
			String argumento = elemento[i].substring(0, separador);
			String comando = elemento[i].substring(separador + 1);

			// Inicializar o dispositivo Tectoy
			if (argumento.equalsIgnoreCase("NAME")) {
				switch (comando) {
				case "K2":
					tectoy = new TecToy(Dispositivo.K2, getContext());
					break;
				default:
					tectoy = new TecToy(Dispositivo.T2S, getContext());
					break;
				}
			}

		}
	}

	private int envioSATDadosXMLAuxiliar(String pszDadosXML,
										 int tipoXml, boolean tipoConexao) {
		try {
			// verifica se o objeto SAT já foi iniciado.
			if (!iniciadoSAT) {
				construtorSAT();
			}

			// insere a assinatura no XML caso não seja SAT Nativo
			if (!isSatNativo()) {
				sat.GerarXmlAuxiliar();
			}
			// inicia a comunicação com o SAT
			sat.abrirComunicacao(getContext(), objSatGetecEpson, objNorlatia, objDimep);

			if (!isSatNativo()) {
				// Enviar dados do Tellevia para inserir assintura no XML e
				// imprimir
				sat.fnVersaoDadosEnt_SAT_Tellevia();
			}

			String pszDadosRetorno = sat.enviarDados(pszDadosXML, tipoXml);

			if (satCallback != null)
				satCallback.XmlRetorno(pszDadosRetorno);

			StringBuffer aDANFE = new StringBuffer();
			String chaveAcesso = Utils.pesquisarValor(
					"CONFIGURACAO\\chaveConsulta", 2, context);
			if (Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context)
					.equals("2")) {
				chaveAcesso = "AD" + chaveAcesso.replace("CFe", "");
			}
			chaveAcesso += ".xml";
			sat.gerarArquivoFormatado_Sat(chaveAcesso, aDANFE);

			boolean imprimir = false;
			boolean enviarXML;
			int retorno = 0;

			if (Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta",
					isSatNativo() ? 2 : 1, getContext()).equals("2")) {
				imprimir = true; // Nao imprimir
			}

			// Imprimir
			if (!imprimir) {
				String tipoImp = Utils.pesquisarValor(
						"CONFIGURACAO\\Impressora", 2, getContext());
				if (tipoImp.equals("DARUMADR2100")
						|| tipoImp.equals("DRM380")
						|| tipoImp.equals("EPSON")
						|| tipoImp.equals("TECTOY")
						|| tipoImp.equals("Q4")
						|| tipoImp.equals("TECTOY_80")) {
					// Retirar acentuaçao
					aDANFE = new StringBuffer(Utils.retirarAcentuacao(aDANFE
							.toString()));
				}

				int retornoImpressao = 1;
				if (tipoImp.equals("DARUMADR2100")
						|| tipoImp.equals("DRM380")) {
					if (aDANFE.toString().contains("<BMP></BMP>")) {
						fnImprimirLogoBMP();
						aDANFE = new StringBuffer(aDANFE.toString().replace(
								"<BMP></BMP>", ""));
					}
					if (isSatNativo()) {
						if (Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 2,
								getContext()).equals("1")) {
							String texto = aDANFE.toString();
							int pos = texto.indexOf("QRCODEBMP");
							String temp = texto.substring(0, pos);
							// Pegar o QRCode se for impressao por BMP
							texto = texto.substring(pos + "QRCODEBMP".length());
							String urlQr = Utils.pesquisarValor(
									"PROD\\urlQRCode", 2, getContext());
							enviarComando(temp);
							fnImprimirQrcodeBMP(urlQr);
							aDANFE = new StringBuffer(texto);
						}
					} else {
						if (Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1,
								getContext()).equals("1")) {
							String texto = aDANFE.toString();
							int pos = texto.indexOf("QRCODEBMP");
							String temp = texto.substring(0, pos);
							// Pegar o QRCode se for impressao por BMP
							texto = texto.substring(pos + "QRCODEBMP".length());
							String urlQr = Utils.pesquisarValor(
									"PROD\\urlQRCode", 2, getContext());
							enviarComando(temp);
							fnImprimirQrcodeBMP(urlQr);
							aDANFE = new StringBuffer(texto);
						}
					}
					retornoImpressao = enviarComando(aDANFE.toString());
				} else {

					if (tectoy != null) {
						tectoy.imprimir(aDANFE.toString());
						tectoy.acionarGuilhotina();
					} else {
						enviarComando(aDANFE.toString());

						// Acionar guilhotina
						retornoImpressao = enviarComando("\u001Bm");
					}
				}

				if (!comm.getPszTipoComunicacao().equals("BLUETOOTH")
						|| retornoImpressao == 0) {
					retorno = 1; // Impressao OK
				}
			} else {
				retorno = 1;
			}

			enviarXML = Utils
					.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, getContext())
					.equals("1");

			if (enviarXML) {
				int ret = tEnviarXML_SAT_Tellevia(chaveAcesso);
				if ((ret == -14)
						|| (ret == -16)) {
					Utils.gerarArquivoSAT(pszDadosRetorno,
							chaveAcesso.replace(".xml", ".ctgSAT"), getContext());
					if (retorno == 1)
						retorno = 2;
				} else if (retorno == 1) {
					return ret;
				}
			} else if (Utils
					.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, getContext())
					.equals("2")) {
				Utils.gerarArquivoSAT(pszDadosRetorno,
						chaveAcesso.replace(".xml", ".ctgSAT"), getContext());
				retorno = 2;
			}

			return retorno;
		} catch (TelleviaException de) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return de.getCode();
			} else {
				throw de;
			}
		}

	}

	private String[] envioWSDadosXMLAuxiliar(String modelo,
											 String operacao, String[] ppszStringRespostaWS,
											 boolean preencherInfo, boolean newConection) {
		if (!iniciadoNFCe) {
			construtorNFCe();
		}

		String[] retorno = new String[1];

		memorizarInformacoesEnvioNfce();

		int tipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());
		retorno[0] = modelo;

		char emissor[] = new char[100];
		Utils.retornarValorTag("CONFIGURACAO\\Emissor", emissor, 1, getContext());
		String itEmissor = new String(emissor).trim();

		if (itEmissor.equals("ELGIN")) {
			if (!retorno[0].contains("<Consulta>")) {
				wsEnviarCupomNFCeElgin(retorno, empPK_Nfce.toString(),
						empCO_Nfce.toString(), empCK_Nfce.toString(), operacao,
						"1.0", 1, ppszStringRespostaWS, tipoAmbiente, preencherInfo,
						newConection);
			}
		} else {
			wsEnviarCupomNFCe(retorno, empPK_Nfce.toString(),
					empCO_Nfce.toString(), empCK_Nfce.toString(), operacao,
					"1.0", 1, ppszStringRespostaWS, tipoAmbiente, preencherInfo,
					newConection);
		}

		if (preencherInfo && !modelo.contains("<Consulta>")
				&& !modelo.contains("</Consulta>")) {
			// insere a informacao sequencial
			nf.fnPreencherInfoEstendida();
		}

		return ppszStringRespostaWS;
	}

	private String[] envioWSDadosXMLAuxiliar(String[] ppszStringRespostaWS,
											 String auxiliar, int contCanc, boolean preencherInfo, boolean newConection) {

		if (!iniciadoNFCe) {
			construtorNFCe();
		}

		String[] retorno = new String[contCanc];

		memorizarInformacoesEnvioNfce();

		int tipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());

		wsEnviarCupomNFCe(ppszStringRespostaWS, empPK_Nfce.toString(),
				empCO_Nfce.toString(), empCK_Nfce.toString(), auxiliar, "1.0",
				contCanc, retorno, tipoAmbiente, preencherInfo, newConection);

		if (preencherInfo) {
			nf.preencherInfoRetWS(retorno[0], tipoAmbiente, 1, getContext());

			if (!Utils.retWS[1].equals("")) {
				Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao",
						Utils.retWS[1], 1, getContext());
			}
		}

		return retorno;
	}

	private String fnConsultaNFSe(String modelo, String operacao) {

		try {
			String[] retornoWS = new String[1];

			wsEnviarCupomNFSe(modelo, empPK_Nfse.toString(),
					empCO_Nfse.toString(), empCK_Nfse.toString(), retornoWS,
					operacao, true, false);

			ns.preencherInfoRetWS(retornoWS[0], 2, 0,
					getContext());

			return retornoWS[0].trim();
		} catch (TelleviaException de) {
			throw new TelleviaException(-1, "Erro ao consultar NFSe");
		}
	}

	private int fnImprimirLogoBMP() {
		int retorno = 1;
		byte[] cabecalho = {0x1B, 0x2A};
		byte alinhamento[] = {0x1B, 0x33};
		byte pularLinha[] = {0x0a};

		try {

			if (bmp == null)
				bmp = new BMP();

			String caminhoLogo = "";

			if (isSatNativo())
				caminhoLogo = Utils.pesquisarValor(
						"CONFIGURACAO\\LocalLogo", 2, getContext());
			else
				caminhoLogo = Utils.pesquisarValor(
						"CONFIGURACAO\\LocalLogo", 1, getContext());

			if (caminhoLogo.isEmpty()) {
				String impressora = Utils.pesquisarValor(
						"CONFIGURACAO\\Impressora", 1, getContext());
				if (!impressora.equals("EPSON")
						&& !impressora.equals("TECTOY")
						&& !impressora.equals("Q4")
						&& !impressora.equals("TECTOY_80"))
					enviarComando("\u001Cp\u00010\r\n");
				return 1;
			}

			FileInputStream fis;

			try {
				Bitmap image;
				fis = new FileInputStream(new File(caminhoLogo));
				// Arquivo BMP carregado em bitmap
				image = BitmapFactory.decodeStream(fis);
				fis.close();

				BitSet imagensPOS = bmp.getBitsImageData(image);
				// Quantidade de quebras em pixel por linha
				int width = image.getWidth();
				byte n1 = (byte) (width & 0xFF); // byte de baixo
				byte n2 = (byte) ((width >> 8) & 0xFF); // byte de cima

				byte[] cabecalhoLeitura = bmp.buildPOSCommand(cabecalho,
						(byte) 33, n1, n2);
				byte[] alinhamentoImagem = bmp.buildPOSCommand(alinhamento,
						(byte) 24);
				byte[] alinhamentoPadrao = bmp.buildPOSCommand(alinhamento,
						(byte) 30);

				enviarComando(alinhamentoImagem);
				for (int y = 0, bmp_index = 0; y < image.getHeight(); y += 24) {
					enviarComando(cabecalhoLeitura);
					byte[] linha = new byte[width * 3];
					bmp_index = 0;
					// percorre as colunas da imagem
					for (int x = 0; x < image.getWidth(); x++) {
						// percorre a imagem em blocos de tamanho 1x24 pixels
						for (int k = 0; k < 3; k++) {
							byte slice = 0;
							for (int b = 0; b < 8; b++) {
								// 24 = 3 blocos x 8 bits
								int pixelValue = ((y / 8 + k) * 8 + b)
										* image.getWidth() + x;
								int v = pixelValue < imagensPOS.length()
										&& imagensPOS.get(pixelValue) ? 1 : 0;
								// posiciona o bit v no byte, do mais
								// significativo para o menos significativo
								slice = (byte) (slice | (v << (7 - b)));
							}
							linha[bmp_index + k] = slice;
						}
						bmp_index += 3;
					}
					enviarComando(linha);
					enviarComando(pularLinha);
					Thread.sleep(50);
				}
				enviarComando(alinhamentoPadrao);
				Thread.sleep(100);
			} catch (FileNotFoundException e1) {
			}
		} catch (Exception ec) {
			retorno = 0;
		}
		return retorno;
	}

	private int fnImprimirQrcodeBMP(String chaveQr) {
		int retorno = 1;
		byte[] cabecalho = {0x1B, 0x2A};
		byte alinhamento[] = {0x1B, 0x33};
		byte pularLinha[] = {0x0a};

		try {

			if (bmp == null)
				bmp = new BMP();

			// QRCode gerado em bitmap
			Bitmap image = bmp.fnGerarQrcodeBMP(chaveQr);

			BitSet imagensPOS = bmp.getBitsImageData(image);
			// Quantidade de quebras em pixel por linha
			int width = image.getWidth();
			byte n1 = (byte) (width & 0xFF); // byte de baixo
			byte n2 = (byte) ((width >> 8) & 0xFF); // byte de cima

			byte[] cabecalhoLeitura = bmp.buildPOSCommand(cabecalho, (byte) 33,
					n1, n2);
			byte[] alinhamentoImagem = bmp.buildPOSCommand(alinhamento,
					(byte) 24);
			byte[] alinhamentoPadrao = bmp.buildPOSCommand(alinhamento,
					(byte) 30);

			enviarComando(alinhamentoImagem);
			for (int y = 0, bmp_index = 0; y < image.getHeight(); y += 24) {
				enviarComando(cabecalhoLeitura);
				byte[] linha = new byte[width * 3];
				bmp_index = 0;
				// percorre as colunas da imagem
				for (int x = 0; x < image.getWidth(); x++) {
					// percorre a imagem em blocos de tamanho 1x24 pixels
					for (int k = 0; k < 3; k++) {
						byte slice = 0;
						for (int b = 0; b < 8; b++) {
							// 24 = 3 blocos x 8 bits
							int pixelValue = ((y / 8 + k) * 8 + b)
									* image.getWidth() + x;
							int v = pixelValue < imagensPOS.length()
									&& imagensPOS.get(pixelValue) ? 1 : 0;
							// posiciona o bit v no byte, do mais
							// significativo para o menos significativo
							slice = (byte) (slice | (v << (7 - b)));
						}
						linha[bmp_index + k] = slice;
					}
					bmp_index += 3;
				}
				enviarComando(linha);
				enviarComando(pularLinha);
				Thread.sleep(50);
			}
			enviarComando(alinhamentoPadrao);
			Thread.sleep(100);
		} catch (Exception ec) {
			retorno = 0;
		}
		return retorno;
	}

	private int fnIniciarContingencia(int tipoERR, String nfe) {
		String uf = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1,
				getContext());
		if (uf.equals("SP"))
			throw new TelleviaException(-301,
					"Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");

		int retornoFusoHorario;
		switch (tipoERR) {
		case -14:
			retornoFusoHorario = fnTratarContingenciaOffline();
			break;
		case 108:// WebService Paralisado
		case 109: // WebService Indisponivel
			retornoFusoHorario = fnTratarContingenciaOnline(tipoERR, nfe);
			break;
		default:
			retornoFusoHorario = -1;
			break;
		}

		return retornoFusoHorario;
	}

	private int fnPrepararRotina108(String[] notaInfoWS) {

		String descartar = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1,
				getContext());
		int numNota = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1,
				getContext()));

		if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1,
				getContext()).equals("1")) {
			String proximo = String.valueOf(++numNota);
			Utils.RegAlterarValor("IDE\\nNF", proximo, 1, getContext());
		}

		// Reemissao ou descarte de nota?
		if (descartar.equals("0")) {

			return fnIniciarContingencia(108, notaInfoWS[0]);
		} else {
			return tDescartarNota_NFCe(Utils.pesquisarValor("IDE\\nNF", 1,
					getContext()), Utils.pesquisarValor("IDE\\Serie", 1,
					getContext()), "CI");
		}
	}

	private int fnTratarContingenciaOnline(int erroEnvio, String nfe) {

		String cancInutiliza, numNota;
		int statusImpressora = -1;

		log(16, "Iniciando emissao em contingencia Online");

		if (!iniciadoNFCe)
			construtorNFCe();

		if (!Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1,
				getContext()).equals("2")) {
			if (comm.getPszTipoComunicacao().equals("BLUETOOTH")) {
				if (!comm.isConnected()) {
					try {
						statusImpressora = iniciarComunicacao();
					} catch (TelleviaException de) {
						Utils.retWS[9] = "-14";
						Utils.retWS[5] = "Nota emitida em contingencia OffLine";
						throw new TelleviaException(0,
								"Falha na comunicacao com a impressora.");
					}
				}
			}
		}

		memorizarInformacoesEnvioNfce();

		String nfeAutorizacao[] = new String[1];
		StringBuffer danfe = new StringBuffer();

		numNota = Utils.pesquisarValor("IDE\\nNF", 1, getContext());
		String serie = Utils.pesquisarValor("IDE\\Serie", 1, getContext());
		String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, getContext());
		String descartar = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1,
				getContext());
		String tpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1, getContext());

		if("CANC".equals(getTipoEnvio())) {
			iniciarContingenciaOnlineCanc(erroEnvio, nfe);
		}
			else
		// Reemissao ou descarte de nota?
		if (descartar.equals("1")) {
			if (tpEmis.equals("9")) {
				nf.fnIniciarContingencia(true);
				log(16, "Gravando arquivo em contingencia");
			} else {
				log(16, "NaoReenvioCont [ 1 ]");
				String nota = "DescarteNum" + numNota + serie + ".tmp";
				String descarte = nf.fnGerarDescarte(numNota, serie);
				nf.fnCriptografarContOff(descarte, nota, cnpj);
				log(16, "Gerando descarte temporario para nota "
						+ numNota + " da serie " + serie);

				Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, getContext());
				statusImpressora = 7;
			}
		} else {
			String xmlEmissao;

			if (erroEnvio == 108) {
				contingenciaOnline = true;

				// Preparar numero para reemissao
				numNota = Utils.pesquisarValor("IDE\\nNF", 1, getContext());
				String nnfAtual = String.valueOf(Integer.valueOf(numNota) + 1);
				Utils.RegAlterarValor("IDE\\nNF", "" + nnfAtual, 1, getContext());

				xmlEmissao = nf.fnIniciarContingencia(false);
				cancInutiliza = Utils.pesquisarValor(
						"CONFIGURACAO\\CancInutilizaAutomatico", 1,
						getContext());

				if (cancInutiliza.equals("0")) {
					envioWSDadosXMLAuxiliar(xmlEmissao, "",
							nfeAutorizacao, true, true);
				} else {
					String cancelar = "<SubstituirDocumento><nNF>"
							+ numNota
							+ "</nNF><serie>"
							+ serie
							+ "</serie></SubstituirDocumento>";
					envioWSDadosXMLAuxiliar(xmlEmissao, cancelar,
							nfeAutorizacao, true, true);
				}
			}
		}

		if (statusImpressora != 7)
			statusImpressora = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
					"OFFLINE", 48, 1, danfe, nomeImpressora_Nfce.toString(), "");

		if (Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1,
				getContext()).equals("1")) {
			if (statusImpressora == 1)
				statusImpressora = 3;
		}

		if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1,
				getContext()).equals("1")) {
			if (!"CANC".equals(getTipoEnvio())) {
				log(16, "Numeracao Automatica [ 1 ]");
				int nnf = (Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1,
						getContext())));
				nnf = nnf + 1;
				Utils.RegAlterarValor("IDE\\nNF", "" + nnf, 1, getContext());
				log(16, "Numero da proxima nota [ " + nnf + " ]");
			}
		}

		setTipoEnvio(null);

		if ((statusImpressora == 1)
				|| (statusImpressora == 3)) {
			throw new TelleviaException(statusImpressora,
					"Encerramento realizado em contingencia Online");
		} else if (statusImpressora == 7) {
			throw new TelleviaException(statusImpressora,
					"Encerramento com descarte gerado");
		} else
			return statusImpressora;
	}

	private int fnVerificaImpressora() {
		String status;
		String tipoImp;
		char[] retornoImpressora = new char[5];
		String tipoDeConexao;

		if (!isSatNativo()) {
			if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1,
					getContext()).equals("1"))
				tipoImp = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2,
						getContext());
			else
				tipoImp = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1,
						getContext());
		} else {
			tipoImp = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2,
					getContext());
		}

		status = Utils.fnStatusImpressora(tipoImp, getContext());

		int status_Impressora = 0;
		try {
			tipoDeConexao = comm.getPszTipoComunicacao();
			if (tipoDeConexao.equals("SOCKET")
					|| tipoDeConexao.equals("BLUETOOTH")) {
				if (!comm.isConnected()) {
					status_Impressora = -1;
				}
			} else {
				status_Impressora = enviarResponderComando(status,
						retornoImpressora);
				if (status_Impressora == -1) {
					// Tentar uma conexao
					fecharComunicacao();
					status_Impressora = iniciarComunicacao();
					if (status_Impressora == 0) {
						status_Impressora = enviarResponderComando(status,
								retornoImpressora);
					}
				}
			}
		} catch (TelleviaException de) {
			throw new TelleviaException(0,
					"Nao foi possível comunicar com a impressora nao fiscal");
		}

		return status_Impressora;
	}

	// Criando uma Thread para executar thVersaoNT e aguardar o seu término
	private void fnVersaoNT_NFCe_Tellevia() {
		Thread st = new Thread(thVersaoNT);
		st.start();
		try {
			st.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private Context getContext() {
		return context;
	}

	private String getTipoEnvio() {
		return pszTipoEnvio;
	}

	public static TelleviaMobile inicializar(final Context context, final String modelo)
	{
		// chama fachada
		return TelleviaMobile.inicializar(context, "FRAMEWORK", modelo);
	}

	public static TelleviaMobile inicializar(final String modelo)
	{
		return TelleviaMobile.inicializar("FRAMEWORK", modelo);
	}

	public static TelleviaMobile inicializar(final String tipoDeComunicacao, final String modelo)
	{
		return TelleviaMobile.inicializar(null, tipoDeComunicacao, modelo);
	}

	private static byte[] hexList2Byte(final List<String> list)
	{
		final byte[] ret;
		final List<byte[]> localList = new ArrayList<byte[]>();
		final Iterator<String> iterator = list.iterator();
		while ( iterator.hasNext() )
		{
			final String hexStr = iterator.next();
			localList.add(TelleviaMobile.hexStringToBytes(hexStr));
		}
		int total = 0;
		for (final byte[] parte : localList) total += (parte == null) ? 0 : parte.length;
		ret = new byte[total];
		int pos = 0;
		for (final byte[] parte : localList) {
			if (parte == null) continue;
			System.arraycopy(parte, 0, ret, pos, parte.length);
			pos += parte.length;
		}
		return ret;
	}

	private static byte[] hexStringToBytes(final String hexStr)
	{
		if ( hexStr == null || hexStr.equals("") ) return null;
		final String hexString = hexStr.toUpperCase();
		final char[] hexChars = hexString.toCharArray();
		final int length = hexString.length() / 2;
		final byte[] d = new byte[length];
		for ( int i = 0; i < length; i++ )
		{
			final int pos = i * 2;
			d[i] = (byte)(TelleviaMobile.charToByte(hexChars[pos]) << 4 | TelleviaMobile.charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/** Cancela offline a NFCe descrita no XML de cancelamento. */
	private int iniciarContingenciaOnlineCanc(final int i, final String pathXmlCanc)
	{
		return this.tCFCancelarOffLine_NFCe(Utils.fnRetornarValorTagXML(pathXmlCanc, "NtfNumero"), Utils.fnRetornarValorTagXML(pathXmlCanc, "NtfSerie"), Utils.fnRetornarValorTagXML(pathXmlCanc, "ChaAcesso"), "Cancelamento de NFCe");
	}

	/** Verifica se o SAT é nativo */
	public static boolean isSatNativo()
	{
		return TelleviaMobile.isSatNativo;
	}

	private void log(final int mode, final String message)
	{
		TelleviaLogger.getReference().log(mode, this.nomeFachada, message);
	}

	private void posDispatch(final int event)
	{
		final Iterator<String> iterator = this.mpConstFramework.keySet().iterator();
		if ( event == this.dispatchResposta )
		{
			while ( iterator.hasNext() )
			{
				final String key = iterator.next();
				if ( key.equals("FECHARCOMUNICACAO") && this.mpConstFramework.get(key.trim()).equalsIgnoreCase("TRUE") && this.comm.produto == 0 )
				{
					if ( String.valueOf(this.nomeImpressora_Nfce).equals("TELLEVIA") )
					{
						final char[] b = new char[1];
						final char[] teset = new char[8];
						teset[0] = '1';
						teset[1] = '1';
						teset[2] = '1';
						teset[3] = '1';
						teset[4] = '1';
						teset[5] = '1';
						teset[6] = '1';
						teset[7] = '1';
						// repete a consulta de status enquanto o bit menos significativo estiver ligado
						while ( teset[7] == '1' )
						{
							this.enviarReceberComandoInterno("\u0005", b);
							final int val = Integer.valueOf(Integer.toBinaryString(b[0]));
							final String binary = String.format("%08d", val);
							teset[0] = binary.toCharArray()[0];
							teset[1] = binary.toCharArray()[1];
							teset[2] = binary.toCharArray()[2];
							teset[3] = binary.toCharArray()[3];
							teset[4] = binary.toCharArray()[4];
							teset[5] = binary.toCharArray()[5];
							teset[6] = binary.toCharArray()[6];
							teset[7] = binary.toCharArray()[7];
						}
					}
					this.comm.fechar();
				}
			}
		}
		else if ( event == this.dispatchParametro ) while ( iterator.hasNext() )
		{
			final String key = iterator.next();
			if ( key.equals("APLICACONFIGURACAO") && this.blFlagAplicaComunicacao && this.mpConstFramework.get(key.trim()).equalsIgnoreCase("TRUE") ) try
			{
				this.comm.fechar();
				this.comm.iniciar();
				this.blFlagAplicaComunicacao = false;
			}
			catch ( final TelleviaComunicacaoException cause )
			{
				throw new TelleviaComunicacaoException("Nao pode executar a Aplicacao das configuracoes de Comunicacao. [CAUSE :" + cause.getMessage() + "]");
			}
		}
	}

	private void preDispatch(final int event)
	{
		if ( event == this.dispatchEnvio )
		{
			final String valorFechar = this.mpConstFramework.get("FECHARCOMUNICACAO").trim();
			if ( valorFechar != null && (this.comm.getPszTipoComunicacao().equalsIgnoreCase("SOCKET") || valorFechar.equalsIgnoreCase("TRUE")) )
			{
				this.comm.iniciar();
			}
		}
	}

	private static byte[] printBitmapDR800(final Bitmap bitmap, final int aling)
	{
		final byte[] tmp = new byte[3];
		tmp[0] = (byte)0x10;
		tmp[1] = (byte)0x58;
		tmp[2] = (byte)aling;
		return BytesUtil.byteMerger(tmp, BytesUtil.getBytesFromBitMap(bitmap));
	}

	private static byte[] printBitmapMP4200(final Bitmap bitmap, final int aling)
	{
		final byte[] tmp = new byte[4];
		tmp[0] = (byte)0x1D;
		tmp[1] = (byte)0x76;
		tmp[2] = (byte)0x30;
		tmp[3] = (byte)aling;
		return BytesUtil.byteMerger(tmp, BytesUtil.getBytesFromBitMap(bitmap));
	}

	private static byte[] printBitmapQ4(final Bitmap bitmap, final int aling)
	{
		return TecToyService.printBitmap(bitmap, aling);
	}

	/** Dispara apenas a Reimpressao no SAT */
	private int reimpressao_SAT(String pszNumCupom, final String pszSerieSat, final String pszPathCFe)
	{
		if ( !this.iniciadoSAT )
		{
			this.construtorSAT();
		}
		TelleviaException excep = null;
		final String[] listaArquivosCFe = Utils.lerArquivosMesmaExt(".xml", new ArrayList<String>(), this.context);
		final StringBuffer pszCriptografado = new StringBuffer();
		String pszArquivoCFe = "";
		for ( int i = 0; i < listaArquivosCFe.length; i++ )
			// Pegando Somente arq CFe
			if ( listaArquivosCFe[i] == null ) listaArquivosCFe[i] = "";
			else if ( !listaArquivosCFe[i].contains("CFe") ) listaArquivosCFe[i] = "";
		/*
		 * INICIO Verifica qual CFe vai ser reimpresso
		 */
		if ( !pszPathCFe.trim().isEmpty() )
		{
			for ( int j = 0; j < listaArquivosCFe.length; j++ )
				if ( listaArquivosCFe[j].contains(pszPathCFe) )
				{
					// achou o pathcompleto do arquivo
					pszArquivoCFe = listaArquivosCFe[j];
					break;
				}
			if ( pszArquivoCFe.trim().isEmpty() )
			{
				excep = new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + pszPathCFe);
				throw excep;
			}
		}
		if ( pszNumCupom.trim().isEmpty() && pszSerieSat.trim().isEmpty() && pszPathCFe.trim().isEmpty() )
		{
			final String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, this.context);
			for ( int j = 0; j < listaArquivosCFe.length; j++ )
				if ( listaArquivosCFe[j].contains(chaveConsulta) )
				{
					// achou o pathcompleto do arquivo
					pszArquivoCFe = listaArquivosCFe[j];
					break;
				}
			if ( pszArquivoCFe.trim().isEmpty() )
			{
				excep = new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + pszPathCFe);
				throw excep;
			}
			// Carrega o arquivo procurado para descobrir o tipo do CFe Venda/Cancelamento
			String Arq;
			byte[] ArquivoB;
			try
			{
				ArquivoB = Utils.lerArquivoBytes(pszArquivoCFe, this.context);
			}
			catch ( final TelleviaException e )
			{
				throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: " + pszArquivoCFe);
			}
			try
			{
				Arq = new String(ArquivoB, "ISO-8859-1");
			}
			catch ( final UnsupportedEncodingException e )
			{
				throw new TelleviaException(-1, "Erro ao converter array de bytes" + pszArquivoCFe + " em string: " + e.toString());
			}
			if ( Arq.contains("<CFe>") ) this.sat.gerarArquivoFormatado_Sat(pszArquivoCFe, pszCriptografado);
			else if ( Arq.contains("<CFeCanc>") ) this.sat.gerarArquivoFormatadoCanc_Sat(pszArquivoCFe, pszCriptografado);
			else
			{
				excep = new TelleviaException(-1, "XML correspondente ao CFe " + pszArquivoCFe + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				throw excep;
			}
		}
		else if ( pszNumCupom.trim().isEmpty() && pszSerieSat.trim().isEmpty() && !pszPathCFe.trim().isEmpty() )
		{
			// Carrega o arquivo.
			byte[] ArquivoB;
			try
			{
				ArquivoB = Utils.lerArquivoBytes(pszArquivoCFe, this.context);
			}
			catch ( final TelleviaException e )
			{
				throw new TelleviaException(-52, "Erro ao carregar CFe " + pszPathCFe);
			}
			String Arq;
			try
			{
				Arq = new String(ArquivoB, "ISO-8859-1");
			}
			catch ( final UnsupportedEncodingException e )
			{
				throw new TelleviaException(-1, "Erro ao converter array de bytes" + pszPathCFe + " em string: " + e.toString());
			}
			if ( Arq.contains("<CFe>") ) this.sat.gerarArquivoFormatado_Sat(pszArquivoCFe, pszCriptografado);
			else if ( Arq.contains("<CFeCanc>") ) this.sat.gerarArquivoFormatadoCanc_Sat(pszArquivoCFe, pszCriptografado);
			else
			{
				excep = new TelleviaException(-1, "XML correspondente ao CFe " + pszPathCFe + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				throw excep;
			}
		}
		else if ( pszNumCupom.trim().isEmpty() || pszSerieSat.trim().isEmpty() || pszPathCFe.trim().isEmpty() )
		{
			if ( pszNumCupom.trim().isEmpty() || pszSerieSat.trim().isEmpty() )
			{
				excep = new TelleviaException(-99, "Parametros informados incorretamente");
				throw excep;
			}
			for ( int j = 0; j < listaArquivosCFe.length; j++ )
			{
				String serie = "";
				String cupom = "";
				if ( !listaArquivosCFe[j].isEmpty() )
				{
					serie = listaArquivosCFe[j].substring(25, 34);
					cupom = listaArquivosCFe[j].substring(34, 40);
					if ( serie.equals(pszSerieSat) )
						if ( cupom.equals(pszNumCupom) )
						{
							pszArquivoCFe = listaArquivosCFe[j];
							break;
						}
				}
			}
			if ( pszArquivoCFe.isEmpty() )
			{
				excep = new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero");
				throw excep;
			}
			// Carrega o arquivo.
			byte[] ArquivoB;
			try
			{
				ArquivoB = Utils.lerArquivoBytes(pszArquivoCFe, this.context);
			}
			catch ( final TelleviaException e )
			{
				throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: " + pszArquivoCFe);
			}
			String Arq;
			try
			{
				Arq = new String(ArquivoB, "ISO-8859-1");
			}
			catch ( final UnsupportedEncodingException e )
			{
				throw new TelleviaException(-1, "Erro ao converter array de bytes" + pszArquivoCFe + " em string: " + e.toString());
			}
			if ( Arq.contains("<CFe>") ) this.sat.gerarArquivoFormatado_Sat(pszArquivoCFe, pszCriptografado);
			else if ( Arq.contains("<CFeCanc>") ) this.sat.gerarArquivoFormatadoCanc_Sat(pszArquivoCFe, pszCriptografado);
			else
			{
				excep = new TelleviaException(-1, "XML correspondente ao CFe " + pszArquivoCFe + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				throw excep;
			}
		}
		else
		{
			final String serie = pszArquivoCFe.substring(25, 34);
			final String cupom = pszArquivoCFe.substring(34, 40);
			if ( pszNumCupom.equals(cupom) && pszSerieSat.equals(serie) && pszArquivoCFe.contains(pszPathCFe) )
			{
			}
			else
			{
				excep = new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero e/ou Chave de Acesso");
				throw excep;
			}
			// Carrega o arquivo.
			byte[] ArquivoB;
			try
			{
				ArquivoB = Utils.lerArquivoBytes(pszArquivoCFe, this.context);
			}
			catch ( final TelleviaException e )
			{
				throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: " + pszArquivoCFe);
			}
			String Arq;
			try
			{
				Arq = new String(ArquivoB, "ISO-8859-1");
			}
			catch ( final UnsupportedEncodingException e )
			{
				throw new TelleviaException(-1, "Erro ao converter array de bytes" + pszArquivoCFe + " em string: " + e.toString());
			}
			if ( Arq.contains("<CFe>") ) this.sat.gerarArquivoFormatado_Sat(pszArquivoCFe, pszCriptografado);
			else if ( Arq.contains("<CFeCanc>") ) this.sat.gerarArquivoFormatadoCanc_Sat(pszArquivoCFe, pszCriptografado);
			else
			{
				excep = new TelleviaException(-1, "XML correspondente ao CFe " + pszArquivoCFe + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				throw excep;
			}
		}
		Log.d("Layout Gerado", "OK");
		final String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, this.context);
		String impressao;
		if ( impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") || impressora.equals("TECTOY") || impressora.equals("Q4") || impressora.equals("TECTOY_80") ) impressao = Utils.retirarAcentuacao(pszCriptografado.toString());
		else impressao = pszCriptografado.toString();
		final String useQr = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, this.context);
		int retorno;
		String EnvioFechar;
		if ( impressora.equals("DARUMADR2100") || impressora.equals("DRM380") )
		{
			if ( useQr.equals("1") )
			{
				// Encontra a String "QRCODEBMP"
				int Indice = impressao.indexOf("QRCODEBMP");
				// Pegando a Primeira parte da Impressão até o Inicio da String "QRCODEBMP"
				final String ImpGSK = impressao.substring(0, Indice);
				// Pegando a segunda parte da Impressão após "QRCODEBMP"
				EnvioFechar = impressao.substring(Indice + 9);
				final String urlQRCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, this.context);
				this.enviarComando(ImpGSK);
				try
				{
					this.fnImprimirQrcodeBMP(urlQRCode);
				}
				catch ( final Exception e )
				{
					// falha ao gerar o QR Code nao interrompe a reimpressao
				}
			}
			else
			{
				this.enviarComando(impressao);
				EnvioFechar = "\u001bm";
			}
		}
		else
		{
			this.enviarComando(impressao);
			EnvioFechar = "\u001bm";
		}
		retorno = this.enviarComando(EnvioFechar);
		if ( retorno == 0 ) return 1;
		else return 0;
	}

	/** Retorna o Versionamento no padrão Xx.Yy.Zz. */
	public static String retornaVersao()
	{
		Log.i("TelleviaMobile", "retornaVersao()");
		final int offsetType = 6;
		final int offsetPatch = 12;
		final int offsetBuild = 3;
		final String version = String.format("%02d.%02d.%02d", offsetType, offsetPatch, offsetBuild);
		Log.i("TelleviaMobile", "retornaVersao(" + version + ")");
		return version;
	}

	private Bitmap scaleImage(final Bitmap bitmap)
	{
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		// largura ajustada para o multiplo de 8 igual ou acima da largura atual
		final float scaleWidth = (float)((width + 7) / 8 * 8) / width;
		final Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, 1.0F);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	private Bitmap scaleImageQ4(final Bitmap bitmap)
	{
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		// altura limitada a 4091 linhas
		final int newHeight = height <= 4091 ? height : 4091;
		final float scaleWidth = (float)((width / 8 + 1) * 8) / width;
		final Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, (float)newHeight / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	private void setContex(final Context context)
	{
		this.context = context;
	}

	private void setTipoEnvio(final String pszTipoEnvio)
	{
		this.pszTipoEnvio = pszTipoEnvio;
	}

	public static void teste()
	{
	}

	private String trataParametroContabil(final int iIndice, String pszValor)
	{
		pszValor = pszValor.replace(",", ".");
		String lpszAgrupado = pszValor;
		switch ( iIndice )
		{
		case 2:
		{
			if ( !pszValor.contains(".") ) lpszAgrupado = pszValor + ".00";
			else
			{
				if ( pszValor.matches(".*\\.\\d") ) lpszAgrupado = pszValor + "0";
				else
				{
					lpszAgrupado = pszValor;
				}
			}
			break;
		}
		case 3:
		{
			if ( !pszValor.contains(".") ) lpszAgrupado = pszValor + ".000";
			else
			{
				if ( pszValor.matches(".*\\.\\d") ) lpszAgrupado = pszValor + "00";
				else if ( pszValor.matches(".*\\.\\d\\d") ) lpszAgrupado = pszValor + "0";
				else
				{
					lpszAgrupado = pszValor;
				}
			}
			break;
		}
		case 4:
		{
			if ( !pszValor.contains(".") ) lpszAgrupado = pszValor + ".0000";
			else
			{
				if ( pszValor.matches(".*\\.\\d") ) lpszAgrupado = pszValor + "000";
				else if ( pszValor.matches(".*\\.\\d\\d") ) lpszAgrupado = pszValor + "00";
				else if ( pszValor.matches(".*\\.\\d\\d\\d") ) lpszAgrupado = pszValor + "0";
				else
				{
					lpszAgrupado = pszValor;
				}
			}
			break;
		}
		default:
			lpszAgrupado = pszValor;
		}
		return lpszAgrupado;
	}

	public void GerarXML()
	{
		if ( !this.iniciadoNFCe ) this.construtorNFCe();
		this.nf.GerarXmlAuxiliar();
	}

	public void TEF()
	{
	}

	public void TEF_M10()
	{
	}

	/** Recebe um parâmetro String e retorna o cálculo Checksum do comando XOR. */
	public String checkSum(final String buffer)
	{
		final char[] buffer1 = buffer.toCharArray();
		// Iniciar variaveis
		final char[] indexZeroSDS = new char[3];
		long indexFS = 0x0000;
		// Efetua o Calculo do Checksum
		for ( int i = 0; i < buffer.length(); i++ )
			indexFS = 0x00FF & (indexFS ^ buffer1[i]);
		indexZeroSDS[0] = (char)indexFS;
		indexZeroSDS[1] = 0x0000;
		indexZeroSDS[2] = 0x0000;
		// Checksum igual a ESC, FS, GS ou NUL recebe um CR em seguida
		if ( indexFS == 0x001B || indexFS == 0x001C || indexFS == 0x001D || indexFS == 0x0000 ) indexZeroSDS[1] = 0x000D;
		return new String(indexZeroSDS);
	}

	/** Imprime um arquivo BMP na impressora TecToy. */
	public int eImprimirBMPTecToy(final String pszNomeArquivo)
	{
		try
		{
			int iTotColuna = 0;
			int iTotLinha = 0;
			int iColuna = 0;
			int iLinha = 0;
			int iRed = 0;
			int iGreen = 0;
			int iBlue = 0;
			final Bitmap bmpOriginal = BitmapFactory.decodeFile(pszNomeArquivo);
			// Tota de Colunas da imagem
			iTotColuna = bmpOriginal.getWidth();
			// Tota de Linhas da imagem
			iTotLinha = bmpOriginal.getHeight();
			// Conteudo de cada linha da imagem
			String pszAjusteLinha = "";
			final ArrayList<String> lstBmp = new ArrayList<String>();
			final int PreencherBytes = iTotColuna % 8;
			if ( PreencherBytes > 0 ) for ( iLinha = 0; iLinha < (8 - PreencherBytes); iLinha++ )
				pszAjusteLinha = pszAjusteLinha + "0";
			for ( iLinha = 0; iLinha < iTotLinha; iLinha++ )
			{
				final StringBuffer Line = new StringBuffer();
				for ( iColuna = 0; iColuna < iTotColuna; iColuna++ )
				{
					final int pixel = bmpOriginal.getPixel(iColuna, iLinha);
					iRed = pixel >> 16 & 0x000000FF;
					iGreen = pixel >> 8 & 0x000000FF;
					iBlue = pixel & 0x000000FF;
					if ( iRed > 160 && iGreen > 160 && iBlue > 160 ) Line.append("0");
					else Line.append("1");
				}
				// Preencher uma String temporario para preencher os bits
				// faltantes se a impresora for a TECTOY
				if ( PreencherBytes > 0 ) Line.append(pszAjusteLinha);
				lstBmp.add(Line.toString());
			}
			final List<String> lstHexBMP = TelleviaMobile.binaryListToHexStringList(lstBmp);
			String LargBMP = Integer.toHexString(iTotColuna % 8 == 0 ? iTotColuna / 8 : (iTotColuna / 8) + 1);
			if ( LargBMP.length() > 2 )
			{
				Log.e("TECTOY", "LARGURA MAIOR QUE O PERMITIDO");
				return -1;
			}
			LargBMP = LargBMP.length() == 1 ? "0" + LargBMP : LargBMP;
			LargBMP += "00";
			String AltBMP = Integer.toHexString(iTotLinha);
			if ( AltBMP.length() > 2 )
			{
				Log.e("TECTOY", "ALTURA MAIOR QUE O PERMITIDO");
				return -1;
			}
			AltBMP = AltBMP.length() == 1 ? "0" + AltBMP : AltBMP;
			AltBMP += "00";
			final List<String> lstHexBMPToExt = new ArrayList<String>();
			lstHexBMPToExt.add("1D763030" + LargBMP + AltBMP);
			lstHexBMPToExt.addAll(lstHexBMP);
			this.enviarComando(TelleviaMobile.hexList2Byte(lstHexBMPToExt));
			return 0;
		}
		catch ( final Exception e )
		{
			return -1;
		}
	}

	/** Envia um comando FS do tipo informado e le a resposta da impressora. */
	public int enviarComando_FS(final String tipo, final String pszComando, final char[] szResposta)
	{
		try
		{
			final String preComando = "\u001c" + tipo + (char)Integer.parseInt(pszComando.substring(0, 3)) + pszComando.substring(3);
			final String codificar = (preComando + this.checkSum(preComando));
			int retorno = this.enviarComando(codificar);
			String resposta = "";
			if ( retorno == 0x0000 )
			{
				this.comm.produto = 1;
				retorno = this.respostaComando(szResposta);
			}
			resposta = new String(szResposta);
			final int inicio = resposta.indexOf(":");
			if ( inicio != -1 ) resposta = resposta.substring(inicio);
			else throw new TelleviaECFException(-1, "Impressora obteve um erro na recepcao e nao pode completar a resposta. [Retorno : " + new String(szResposta) + "]");
			if ( resposta.startsWith(":00000") || tipo.equals("R") )
			{
				if ( resposta.charAt(0) == ':' )
				{
					// status 4 em comando F: aguarda a compactacao
					if ( resposta.charAt(6) == '4' ) if ( codificar.length() > 2 ) if ( tipo.equals("F") ) retorno = this.aguardaCompactacao(szResposta);
				}
				return retorno;
			}
			else
			{
				final int Msg = Integer.parseInt(resposta.substring(1, 6));
				throw new TelleviaECFException(Msg, "Impressora recebeu o comando mas retornou erro. [Retorno : " + new String(szResposta) + "]");
			}
		}
		catch ( final TelleviaException exc )
		{
			if ( !this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") ) throw exc;
			return -1;
		}
	}

	/** Envia um comando FS do tipo C. */
	public int enviarComando_FS_C(final String pszComando, final char[] szResposta)
	{
		return this.enviarComando_FS("C", pszComando, szResposta);
	}

	/** Envia um comando FS do tipo F. */
	public int enviarComando_FS_F(final String pszComando, final char[] szResposta)
	{
		return this.enviarComando_FS("F", pszComando, szResposta);
	}

	/** Envia um comando FS do tipo R. */
	public int enviarComando_FS_R(final String pszComando, final char[] szResposta)
	{
		return this.enviarComando_FS("R", pszComando, szResposta);
	}

	/** Termina a comunicação com a porta configurada. */
	public int fecharComunicacao()
	{
		this.log(1, "fecharComunicacao()");
		try
		{
			this.comm.fechar();
		}
		catch ( final TelleviaComunicacaoException exc )
		{
			if ( this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") )
			{
			}
			else
			{
				this.log(16, "fecharComunicacao(" + exc.getMessage() + ")");
				throw exc;
			}
			this.log(16, "fecharComunicacao(-1)");
			return -1;
		}
		this.log(16, "fecharComunicacao(0)");
		return 0;
	}

	/** @return Retorna o valor de timeout. */
	public int getTimeout()
	{
		return this.iTimeout;
	}

	/**
	 * Imprime Imagem
	 *
	 * @param pszNomeImagem Nome da Imagem (Completo com caminho + extensao)
	 * @param modelo Modelo DR800, MP4200 ou Q4
	 *
	 * @return -1 Modelo nao suportado, imagem alta demais (Q4) ou erro na impressao
	 * @return 1 Sucesso
	 */
	public int imprimirImagem(String pszNomeImagem, ModeloImpressora modelo) {
		try {
			if(modelo != ModeloImpressora.DR800 && modelo != ModeloImpressora.MP4200 && modelo != ModeloImpressora.Q4 ) {
				Log.e("IT4R", "Modelo de impressora não suportado");
				return -1;
			}

			// decodeFile returns null for a file it cannot decode; any exception from here on, or
			// from sending the command, makes this method return -1.
			Bitmap originalBitmap = BitmapFactory.decodeFile(pszNomeImagem);
			Bitmap scaledBitmap = scaleImage(originalBitmap);

			if(modelo == ModeloImpressora.DR800) {
				enviarComando(printBitmapDR800(scaledBitmap, 0));
			}
			if( modelo == ModeloImpressora.MP4200) {
				enviarComando(printBitmapMP4200(scaledBitmap, 0));
			}
			if(modelo == ModeloImpressora.Q4) {

				// The Q4 height limit is checked on the scaled image, not the original.
				if(scaledBitmap.getHeight() > 4091) {
					Log.e("FRAMEWORK_1", "Altura máxima imagem deve ser 4091");
					return -1;
				}
				else{
					enviarComando(printBitmapQ4(scaledBitmap, 0));
				}
			}
		} catch (Exception e) {
			return -1;
		}

		return 1;
	}

	/**
	 * Inicializar comunicação configurada
	 *
	 * @return <br> 0 -> Sucesso.
	 * <br> -1 -> Falha ao iniciar (quando TRATAEXCECAO = FALSE).
	 */
	public int iniciarComunicacao() {
		log(1, "iniciarComunicacao()");

		try {
			// The PrinterManager is created once and reused, but onPrinterStart runs on every
			// call.
			if (mPrinterManager == null) {
				mPrinterManager = new PrinterManager(context, this);
			}

			mPrinterManager.onPrinterStart();

			comm.iniciar();
		} catch (TelleviaComunicacaoException ex) {
			// Any value other than exactly FALSE rethrows instead of returning -1.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "iniciarComunicacao(" + ex.getMessage()
						+ ")");
				throw ex;
			} else {
				log(16, "iniciarComunicacao(-1)");
				return -1;
			}
		}

		log(16, "iniciarComunicacao(0)");
		return 0;
	}

	/**
	 * Consulta informacao estendida do SAT.
	 *
	 * @return -99 Variavel pszRetorno menor que o esperado.
	 * <br> < 0 Retorno negativo indica Erro de execucao.
	 * <br> 1 Sucesso
	 */
	public int rInfoEstendida_SAT_Tellevia(String nomeParamentro, char[] retorno) {
		log(1, "rInfoEstendida_SAT(" + nomeParamentro + ", "
				+ String.valueOf(retorno) + ")");

		try {
			construtorSatNativo();

			// A null name is sent to the backend as an empty string.
			if (nomeParamentro == null) {
				nomeParamentro = "";
			}

			String szRetorno = satNativo.rInfoEstendida_SAT_Backend(
					nomeParamentro, context);

			Utils.fnStringToChar(szRetorno, retorno);

			log(16, "rInfoEstendida_SAT(1,"
					+ String.valueOf(retorno) + ")");
		} catch (TelleviaCheckedException ex) {
			log(16, "rInfoEstendida_SAT(" + ex.getCode() + ": "
					+ ex.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(ex.getCode(), ex.getMessage());
			} else {
				return ex.getCode();
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			log(16,
					"rInfoEstendida_SAT(-99: Variavel pszRetorno menor que o esperado.)");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(-99,
						"Variavel pszRetorno menor que o esperado.");
			} else {
				return -99;
			}
		}
		return 1;
	}


	/**
	 * Consultar status operacional do equipamento SAT.
	 *
	 * @return Status retornado pelo SAT; lanca TelleviaException em erro de comunicacao.
	 */
	public String rConsultaStatusOperacional() {
		String statusOperacaoSat = null;
		try {

			if (!iniciadoSAT)
				construtorSAT();

			// Communication is opened again on every status query.
			sat.abrirComunicacao(getContext(), objSatGetecEpson,objNorlatia,objDimep);
			statusOperacaoSat = sat.ConsultarStatusOperacionalStr();

			log(16, "Status retornado pelo SAT [ "
					+ statusOperacaoSat + " ]");

			// This exception is caught just below and rethrown with the same code and message.
			if (statusOperacaoSat.isEmpty()) {
				throw new TelleviaException(-1,
						"Erro de Comunicacao com o SAT");
			}

			return statusOperacaoSat;

		} catch (Exception ex) {
			throw new TelleviaException(-1,
					"Erro de Comunicacao com o SAT");
		}

	}

	public int iniciarSatEPSON(SatGerLib objSatGetecEpson1) {
		objSatGetecEpson = objSatGetecEpson1;
		return 1;
	}
    public int iniciarSatDimep(DimepSatChannel objSatChannelDimep1) {
		objDimep = objSatChannelDimep1;
		return 1;
	}
	public int iniciarSatNORLATIA(DLLSATSERIAL dll) {
		objNorlatia = dll;
		return 1;
	}

	/**
	 * Cancela a venda no SAT.
	 * Com estado de venda 0, cancela a ultima venda pela chave de consulta
	 * salva; sem chave salva, retorna 1.
	 * Nos demais estados, cancela a venda em andamento.
	 *
	 * @return <br>
	 * < 0 Retorno negativo indica erro de execucao. <br>
	 * 1 Sucesso.
	 * <br>
	 */
	public int tCFeCancelar_SAT() {
		log(1, "tCFeCancelar_SAT()");
		int iRet = 1;
		try {
			construtorSatNativo();

			if (satNativo.getEstadoVenda() == 0) {
				String stChave = satNativo
						.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");

				// With no saved key, returns 1 without writing the exit log.
				if (stChave.isEmpty()) {
					return 1;
				} else {
					iRet = cancelarUltimaVenda_SAT(stChave);
				}
			} else {
				satNativo.tCFeCancelar_SAT_Backend();
			}


			log(16, "tCFeCancelar_SAT(" + iRet + ")");
		} catch (TelleviaCheckedException ex) {
			log(16, "tCFeCancelar_SAT(" + ex.getCode() + ": "
					+ ex.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(ex.getCode(), ex.getMessage());
			} else {
				return ex.getCode();
			}
		}

		return iRet;
	}


	/**
	 * Salva em memória informações importantes para o envio de NFCe
	 */

	public void memorizarInformacoesEnvioNfce() {
		char[] nomeImpressora = new char[100];
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];
		char[] TipoAmbiente = new char[100];

		Utils.retornarValorTag("CONFIGURACAO\\TipoAmbiente", TipoAmbiente, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpCK", empCK, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpPK", empPK, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpCO", empCO, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\Impressora", nomeImpressora, 1, context);

		// String.valueOf keeps all 100 chars of the buffer; trim then drops the trailing NUL and
		// space padding.
		String empCK_Aux = String.valueOf(empCK);
		String empPK_Aux = String.valueOf(empPK);
		String empCO_Aux = String.valueOf(empCO);
		String tipoAmbiente_Aux = String.valueOf(TipoAmbiente);
		String nomeImpressora_Aux = String.valueOf(nomeImpressora);

		empCK_Nfce = new StringBuilder(empCK_Aux.trim());
		empPK_Nfce = new StringBuilder(empPK_Aux.trim());
		empCO_Nfce = new StringBuilder(empCO_Aux.trim());
		tipoAmbiente_Nfce = new StringBuilder(tipoAmbiente_Aux.trim());
		nomeImpressora_Nfce = new StringBuilder(nomeImpressora_Aux.trim());
	}

	/**
	 * Salva em memória informações importantes para o envio de NFSe */

	public void memorizarInformacoesEnvioNfse(){
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];

		Utils.retornarValorTag("NFSe\\EmpCK", empCK, 0, context);
		Utils.retornarValorTag("NFSe\\EmpPK", empPK, 0, context);
		Utils.retornarValorTag("NFSe\\EmpCO", empCO, 0, context);

		// Same 100-char buffers and trimming as for NFCe, read from the NFSe section.
		String empCK_Aux = String.valueOf(empCK);
		String empPK_Aux = String.valueOf(empPK);
		String empCO_Aux = String.valueOf(empCO);

		empCK_Nfse = new StringBuilder(empCK_Aux.trim());
		empPK_Nfse = new StringBuilder(empPK_Aux.trim());
		empCO_Nfse = new StringBuilder(empCO_Aux.trim());
	}
	/**
	 * Configura timeout de execucao dos comandos.
	 *
	 * @param pnTimeout Valor em milisegundos.
	 */
	public void setTimeout(int pnTimeout) {
		// Value in milliseconds; the default is 10000 (10 s).
		iTimeout = pnTimeout;
	}


	/*LOGS*/
	public int resetarLog() {
		return logMemoria.resetarLog();
	}

	public int mostrarLog(String[] pszLog) {
		return logMemoria.mostrarLog(pszLog);
	}

	/**
	 * Guarda os logs em memoria numa fila circular.
	 */
	public class LogMemoria implements ITraceListener {
		private String[] logs;
		private int iniFila;
		private int finFila;
		private boolean active;
		private int capacidade;

		public LogMemoria() {
			iniFila = 0;
			finFila = 0;
			active = false;
		}

		/**
		 * One slot is always left empty so that full and empty states differ: with capacity 4 the
		 * queue holds at most 3 messages.
		 */
		private void enfileira(String msg) {
			// When full, the oldest entry is dropped by moving iniFila before the new message is
			// written.
			if (isCheio()) {
				iniFila = (iniFila + 1) % capacidade;
			}
			logs[finFila] = msg;
			finFila = (finFila + 1) % capacidade;
		}

		private boolean isCheio() {
			// Full means finFila sits one slot behind iniFila, counting around the end of the
			// array.
			return iniFila == (finFila + 1) % capacidade;
		}

		private boolean isVazio() {
			return iniFila == finFila;
		}

		/**
		 * Copies the entries oldest first into index 0 of the new array, stopping at finFila or
		 * after cap - 1 entries (one slot stays empty), and restarts the queue at index 0.
		 */
		private void modificaCapacidade(int cap) {
			String[] logsAux = logs;
			logs = new String[cap];
			int atual = iniFila;
			int i = 0;
			for (; i < cap - 1 && atual != finFila; i++) {
				logs[i] = logsAux[atual];
				atual = (atual + 1) % capacidade;
			}
			// Updated only after the loop, because the loop's modulo must still use the old array
			// size.
			capacidade = cap;
			iniFila = 0;
			finFila = i;
		}

		@Override
		public boolean check(int type, String tag) {
			// Only traces tagged with this facade's name are kept.
			if (!tag.equals(nomeFachada))
				return false;
			// aceita apenas os tipos 1 e 16
			if (((type & 1) == 0)
					&& ((type & 0x10) == 0))
				return false;
			// Accepted traces are stored only while the log is active.
			return active;
		}

		@Override
		public void traceOcurred(int type, String tag, String msg, Date date) {
			enfileira(date.toLocaleString() + ": [" + tag + "] - " + msg);
		}

		/**
		 * Calling this again while active only changes the capacity; the listener is registered
		 * once.
		 */
		public void iniciaLog(int i) {
			if (active) {
				if (capacidade != i)
					modificaCapacidade(i);
				return;
			}
			logs = new String[i];
			TelleviaLogger.getReference().addTraceListener(this);
			TelleviaLogger.getReference().setActive(active = true);
			capacidade = i;
		}

		/**
		 * The array is kept, but the indices are reset, so the queue reads as empty afterwards.
		 */
		public void fechaLog() {
			if (!active)
				return;

			TelleviaLogger.getReference().removeTraceListener(this);
			iniFila = 0;
			finFila = 0;
			active = false;
		}

		/**
		 * Copies the entries oldest first into pszLog, throwing when the queue is empty or pszLog
		 * is too short. When full, pszLog must have at least capacidade slots, though only
		 * capacidade - 1 entries are copied.
		 */
		public int mostrarLog(String[] pszLog) {
			if (isVazio()) {
				throw new TelleviaException("Lista de Logs esta Vazia.");
			} else if (isCheio()) {
				if (pszLog.length < capacidade)
					throw new TelleviaException(
							"Array passado por parametro nao tem tamanho suficiente. ["
									+ pszLog.length + " < " + capacidade + "]");
			} else {
				if (pszLog.length < (finFila - iniFila))
					throw new TelleviaException(
							"Array passado por parametro nao tem tamanho suficiente. ["
									+ pszLog.length + " < "
									+ (finFila - iniFila) + "]");
			}

			int resultado = 0;
			int indiceAtual = iniFila;

			do {
				pszLog[resultado++] = logs[indiceAtual];
				try {
					// Each copied entry adds a 5 ms pause.
					Thread.sleep(5);
				} catch (InterruptedException ex) {

				}

				indiceAtual = (indiceAtual + 1) % capacidade;
			} while (indiceAtual != finFila);

			return 0;
		}

		public int resetarLog() {
			// logs is null until iniciaLog has been called.
			if (logs == null)
				return 0;

			iniFila = 0;
			finFila = 0;
			for (int i = 0; i < logs.length; i++)
				logs[i] = null;

			return 0;
		}
	}

	public void setSatCallback(SatCallback satCallback) {
		this.satCallback = satCallback;
	}


	/**
	 * Retorna o parametro ativo ja configurado no Framework
	 *
	 * @param pszNomeCampo
	 *            Nome do parametro a consultar.
	 * @return Retorna (string) valor do parametro, caso o nome seja valido,
	 *         null se nao houver.
	 */
	public String retornarParametroFramework(String pszNomeCampo) {
		if (pszNomeCampo == null) {
			return null;
		}

		// Unknown names return null, just like a null name.
		if (mpConstFramework.containsKey(pszNomeCampo)) {
			return mpConstFramework.get(pszNomeCampo);
		}

		return null;
	}

	public String retornarParametroComunicacao(String pszNomeParametro) {
		if (pszNomeParametro == null)
			return null;

		try {
			return comm.getParameter(pszNomeParametro);
		} catch (TelleviaComunicacaoException ex) {
			return null;
		}
	}

	public void setContext(Context context) {
			this.context = context;
			// comm must already exist, because the context is passed on to it as well.
			comm.setContext(context);
	}

	@Override
	public void onServiceConnected() {
		// Relies on iniciarComunicacao having created mPrinterManager first.
		mPrinterManager.printerInit();
	}
}
