// Stand-in for the Destaxa SDK (not served by any package registry): holds the SDK's last
// dynamic-field request and lists the options it offers.
package br.com.destaxa.destaxasdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DestaxaSDKDynamicField
{
    private HashMap<String, String> request = new HashMap<>();

    public void saveRequest(HashMap<String, String> fields)
    {
        request = new HashMap<>(fields);
    }

    /** The request's options (separated by ";" in its "automacao_coleta_opcao"), or none. */
    public List<String> getOptions()
    {
        String opcoes = request.get(DestaxaSDK.COLETA_OPCAO);
        return opcoes == null ? new ArrayList<>() : Arrays.asList(opcoes.split(";"));
    }
}
