/*
 * Holds the NFCE group's seven text values behind the tag-keyed inserirTag and pesquisarTag
 * overrides from Tags. Several tag names differ from the fields they fill: ChaveAcesso fills
 * chaveAcesso, ProtocoloAutorizacao fills protocolo, MsgLeiDoImposto fills msgLeiImposto and
 * EmissaoOffLine fills emissaoOff. Three tags carry value rules on insert. Lookups apply none and
 * return the stored string as a char array, or raise TelleviaException -121 for an unknown name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.TextConcat;

public class Aux_XmlNfce extends Tags{
    
    private String protocolo = "";
    private String chaveAcesso = "";
    private String msgLeiImposto = "";
    private String urlQRCode = "";
    private String naoReenvioCont = "";
    private String emissaoOff = "";
    private String RangeCtg = "";
    
    @Override
    public void inserirTag(String Tag, String Valor){
        if(Tag.equals("ChaveAcesso")) {
            setChaveAcesso(Valor);
        }else if(Tag.equals("ProtocoloAutorizacao")) {
            setProtocolo(Valor);
        }else if(Tag.equals("urlQRCode")) {
            setUrlQRCode(Valor);
        }else if(Tag.equals("MsgLeiDoImposto")) {
            setMsgLeiImposto(Valor);
        }else if(Tag.equals("NaoReenvioCont") && Valor.length()==1 && (Valor.equals("0") || Valor.equals("1"))) {
            setNaoReenvioCont(Valor);
        }else if(Tag.equals("EmissaoOffLine") && Valor.length()==1 && (Valor.equals("0") || Valor.equals("1"))) {
            setEmissaoOff(Valor);
        }else if(Tag.equals("RangeCtg") && Valor.length()==7) {
            setRangeCtg(Valor);
        }else {
            throw new TelleviaException(
                    -121,
                    TextConcat.concat("Erro encontrado: Tag ", Tag, " com valor ", Valor, " invalido <NFCE>"));
        }
    }
    
    @Override
    public char[] pesquisarTag(String Tag){
        String Return;
        if(Tag.equals("ChaveAcesso")) {
            Return = getChaveAcesso();
        }else if(Tag.equals("ProtocoloAutorizacao")) {
            Return = getProtocolo();
        }else if(Tag.equals("urlQRCode")) {
            Return = getUrlQRCode();
        }else if(Tag.equals("MsgLeiDoImposto")) {
            Return = getMsgLeiImposto();
        }else if(Tag.equals("NaoReenvioCont")) {
            Return = getNaoReenvioCont();
        }else if(Tag.equals("EmissaoOffLine")) {
            Return = getEmissaoOff();
        }else if(Tag.equals("RangeCtg")) {
            Return = getRangeCtg();
        }else {
            throw new TelleviaException(
                    -121, 
                    TextConcat.concat("Erro encontrado: Tag ", Tag, " nao encontrada em <NFCE>"));
        }
        // Returns a new array each call; fields start as empty strings, so unset tags read back
        // empty.
        return Return.toCharArray();
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public String getEmissaoOff() {
        return emissaoOff;
    }

    public String getMsgLeiImposto() {
        return msgLeiImposto;
    }

    public String getNaoReenvioCont() {
        return naoReenvioCont;
    }
    
    public String getProtocolo() {
        return protocolo;
    }
    
    public String getRangeCtg() {
        return RangeCtg;
    }

    public String getUrlQRCode() {
        return urlQRCode;
    }
    
    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }
    
    public void setEmissaoOff(String emissaoOff) {
        this.emissaoOff = emissaoOff;
    }
    
    public void setMsgLeiImposto(String msgLeiImposto) {
        this.msgLeiImposto = msgLeiImposto;
    }
    
    public void setNaoReenvioCont(String naoReenvioCont) {
        this.naoReenvioCont = naoReenvioCont;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    /**
     * Like the other setters, stores the value without the length check that inserirTag applies.
     */
    public void setRangeCtg(String rangeCtg) {
        this.RangeCtg = rangeCtg;
    }
    
    public void setUrlQRCode(String urlQRCode) {
        this.urlQRCode = urlQRCode;
    }
}
