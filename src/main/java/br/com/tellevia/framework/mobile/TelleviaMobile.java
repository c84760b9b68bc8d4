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

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private static final int MAJOR_VERISON = 6;
    private static final int MINOR_VERSION = 12;
    private static final int BUILD_VERSION = 3;
    private static final int ECF = 1;
    private static final int OUTRO = 0;


    private PrinterManager mPrinterManager;

    public static int numInstances = 1;
    public static SatNativo satNativo;

    private int dispatchEnvio = 20000;
    private int dispatchResposta = 20000;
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
                log (16, ExceptionLogFormatter2.format(e, new StringBuilder("GerarArquivoFormatadoCanc_NFCe("), ")"));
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
                log (16, ExceptionLogFormatter2.format(e, new StringBuilder("GerarArquivoFormatadoNF_NFCe("), ")"));
                throw e;
            }
        }
    }

    private int GerarArquivoFormatadoNF_NFSe (){
        log (1, "GerarArquivoFormatadoNF_NFSe()");
        try{
            if (iniciadoNFCe == false)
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
                log (16, ExceptionLogFormatter2.format(e, new StringBuilder("GerarArquivoFormatadoNF_NFSe("), ")"));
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
}
