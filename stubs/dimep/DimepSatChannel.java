// Stand-in for Dimep's SAT channel (DimepSatChannel), with a SAT device (standin.sat.SatDevice)
// behind it: each call goes to the device as its SAT command; the status call gives the device's
// return code, the others its whole answer.
package dimep;

import android.content.Context;

import standin.sat.SatDevice;

public class DimepSatChannel {
    public final SatDevice device;

    public DimepSatChannel(Context context) {
        this(context, new SatDevice());
    }

    public DimepSatChannel(Context context, SatDevice device) {
        this.device = device;
    }

    public int ConsultarStatusOperacional(String codigoDeAtivacao, String numeroSessao) {
        return Integer.parseInt(device.status(numeroSessao, codigoDeAtivacao).split("\\|")[1]);
    }

    public String EnviarDadosVenda(String dadosVenda, String codigoDeAtivacao, String numeroSessao) {
        return device.sale(numeroSessao, codigoDeAtivacao, dadosVenda);
    }

    public String CancelarUltimaVenda(String chave, String dadosCancelamento, String codigoDeAtivacao, String numeroSessao) {
        return device.cancel(numeroSessao, codigoDeAtivacao, chave, dadosCancelamento);
    }
}
