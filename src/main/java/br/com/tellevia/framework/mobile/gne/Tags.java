/*
 * Abstract tag lookup and insertion hooks for Utils subclasses.
 */
package br.com.tellevia.framework.mobile.gne;

public abstract class Tags extends Utils {

    public abstract char[] pesquisarTag(String ipsTag);

    public abstract void inserirTag(String cTag, String buffer);
}
