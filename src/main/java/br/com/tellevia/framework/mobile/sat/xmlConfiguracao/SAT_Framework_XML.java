package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.sat.PersistenciaXML;

import java.lang.reflect.Field;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Root of SAT_Framework.xml: one element per section. A path such as "IMPOSTO\\PIS\\PISALIQ\\pPIS"
 * names the section, the groups and the key, matched to the field names without regard to case.
 */
@Root(name = "DARUMAMOBILESAT")
@Order(elements = {"CONFIGURACAO", "IDENTIFICACAO_CFE", "EMIT", "PROD", "IMPOSTO"})
public class SAT_Framework_XML {

    @Element
    private Configuracao CONFIGURACAO = new Configuracao();
    @Element
    private IdentificacaoCFe IDENTIFICACAO_CFE = new IdentificacaoCFe();
    @Element
    private Emit EMIT = new Emit();
    @Element
    private Prod PROD = new Prod();
    @Element
    private Imposto IMPOSTO = new Imposto(true);

    // A section missing from the file gets its defaults; present sections fill their own nulls.
    public void completaXml() {
        if (CONFIGURACAO == null) CONFIGURACAO = new Configuracao();
        else CONFIGURACAO.completaXml();

        if (IDENTIFICACAO_CFE == null) IDENTIFICACAO_CFE = new IdentificacaoCFe();
        else IDENTIFICACAO_CFE.completaXml();

        if (EMIT == null) EMIT = new Emit();
        else EMIT.completaXml();

        if (PROD == null) PROD = new Prod();
        else PROD.completaXml();

        if (IMPOSTO == null) IMPOSTO = new Imposto(true);
        else IMPOSTO.completaXml();
    }

    // Walks the path down to a text field and returns the object holding it and the field.
    private Object[] localiza(String caminho) {
        String[] partes = caminho.split("\\\\");
        Object objeto = this;
        for (int i = 0; i < partes.length; i++) {
            Field encontrado = null;
            for (Field campo : objeto.getClass().getDeclaredFields()) {
                if (campo.getName().equalsIgnoreCase(partes[i])) {
                    encontrado = campo;
                }
            }
            if (encontrado == null || (i == partes.length - 1) != (encontrado.getType() == String.class)) {
                throw new TelleviaException(-99, "Tag nao encontrada em <" + caminho + ">");
            }
            encontrado.setAccessible(true);
            if (i == partes.length - 1) {
                return new Object[]{objeto, encontrado};
            }
            try {
                objeto = encontrado.get(objeto);
            } catch (IllegalAccessException e) {
                objeto = null;
            }
            if (objeto == null) {
                throw new TelleviaException(-99, "Tag nao encontrada em <" + caminho + ">");
            }
        }
        throw new TelleviaException(-99, "Tag nao encontrada em <" + caminho + ">");
    }

    // An unset key reads as an empty string.
    public String RegRetornarValor_SAT(String caminho) {
        Object[] local = localiza(caminho);
        try {
            Object valor = ((Field) local[1]).get(local[0]);
            return valor == null ? "" : (String) valor;
        } catch (IllegalAccessException e) {
            throw new TelleviaException(-99, "Tag nao encontrada em <" + caminho + ">");
        }
    }

    // The new value is written to SAT_Framework.xml at once.
    public void RegAlterarValor_SAT(String caminho, String valor) {
        Object[] local = localiza(caminho);
        try {
            ((Field) local[1]).set(local[0], valor);
            PersistenciaXML.persiste(this);
        } catch (IllegalAccessException e) {
            throw new TelleviaException(-99, "Tag nao encontrada em <" + caminho + ">");
        } catch (TelleviaCheckedException e) {
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }
}
