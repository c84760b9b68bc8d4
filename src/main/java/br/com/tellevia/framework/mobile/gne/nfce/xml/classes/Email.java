/*
 * Stores four text values for the group named in its error messages, each set or read either
 * through its own accessor or by tag name through the inserirTag and pesquisarTag overrides of
 * Tags. Both overrides use the same four exact, case-sensitive tag names, so a value written under
 * a name is read back under that name. Any other name raises TelleviaException, which is unchecked
 * because neither override declares it.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <EMAIL>, keyed by ServidorSMTP, Porta, Conta and Senha. Error messages name the group <EMAIL>.
 */
public class Email extends Tags{

    /**
     * These fields have package access, so classes in this package can read and write them
     * directly without the setters.
     */
    String ServidorSMTP;
    String Porta;
    String Conta;
    String Senha;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public Email(){
        ServidorSMTP = "";
        Porta = "";
        Conta = "";
        Senha = "";
    }

    public String getServidorSMTP() {
        return ServidorSMTP;
    }

    public String getPorta() {
        return Porta;
    }

    public String getConta() {
        return Conta;
    }

    public String getSenha() {
        return Senha;
    }

    /**
     * Writing the same tag twice keeps only the last content. A null tag throws
     * NullPointerException from equals before any branch runs.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("ServidorSMTP")) {
            setServidorSMTP(content);
        } else if (tag.equals("Porta")) {
            setPorta(content);
        } else if (tag.equals("Conta")) {
            setConta(content);
        } else if (tag.equals("Senha")) {
            setSenha(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <EMAIL>");
        }
    }

    /**
     * Each call returns a new array, so changing it leaves the stored String untouched. A tag set
     * to null through inserirTag makes this throw NullPointerException at toCharArray.
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("ServidorSMTP")) {
            retorno = this.getServidorSMTP();
        } else if (tag.equals("Porta")) {
            retorno = this.getPorta();
        } else if (tag.equals("Conta")) {
            retorno = this.getConta();
        } else if (tag.equals("Senha")) {
            retorno = this.getSenha();
        } else {
            throw new TelleviaException("Tag nao encontrada em <EMAIL>");
        }
        return retorno.toCharArray();
    }

    public void setServidorSMTP(String ServidorSMTP) {
        this.ServidorSMTP = ServidorSMTP;
    }

    public void setPorta(String Porta) {
        this.Porta = Porta;
    }

    public void setConta(String Conta) {
        this.Conta = Conta;
    }

    public void setSenha(String Senha) {
        this.Senha = Senha;
    }
}
