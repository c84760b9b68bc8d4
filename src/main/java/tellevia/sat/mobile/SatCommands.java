package tellevia.sat.mobile;

import br.com.tellevia.framework.mobile.TextConcat;

public final class SatCommands
{
    public SatLog log = null;

    public SatCommands()
    {
        this.log = new SatLog();
    }

    /**
     * Monta o comando de cancelamento da ultima venda e o registra no log.
     * @return O comando montado, entre STX e ETX.
     */
    public final String cancelLastSale(final int numeroSessao, final String codigoAtivacao, final String chaveConsultaCancelar, final String dadosCancelar)
    {
        String numSessaoFormatado = TextConcat.concat("", numeroSessao);

        this.log.logRequest("fnCancelarUltimaVenda", 2, numSessaoFormatado, codigoAtivacao, chaveConsultaCancelar, dadosCancelar);

        StringBuffer requisicao = new StringBuffer("\u00024|");
        TextConcat.append(requisicao.append(numeroSessao).append("|").append(codigoAtivacao).append("|"), chaveConsultaCancelar, "|", dadosCancelar, "|\u0003");
        String strRequisicao = requisicao.toString();

        return this.log.logResponse(2, "fnCancelarUltimaVenda", strRequisicao);
    }

    /**
     * Monta o comando de consulta do status operacional e o registra no log.
     * @return O comando montado, entre STX e ETX.
     */
    public final String queryOperationalStatus(final int numeroSessao, final String codigoAtivacao)
    {
        String numSessaoFormatado = TextConcat.concat("", numeroSessao);
        String strRequisicao;
        strRequisicao = "\u00027|";
        strRequisicao += numeroSessao + "|";
        strRequisicao += codigoAtivacao + "|\u0003";

        this.log.logRequest("fnConsultarStatusOperacional", 2, numSessaoFormatado, codigoAtivacao);

        return this.log.logResponse(2, "fnConsultarStatusOperacional", strRequisicao);
    }

    /**
     * Monta o comando de envio dos dados da venda e o registra no log.
     * @return O comando montado, entre STX e ETX.
     */
    public final String sendSaleData(final int numeroSessao, final String codigoAtivacao, final String dadosVenda)
    {
        String numSessaoFormatado = TextConcat.concat("", numeroSessao);
        String strRequisicao = "\u00023|";
        strRequisicao += numeroSessao + "|";
        strRequisicao += codigoAtivacao + "|";
        strRequisicao += dadosVenda + "|\u0003";

        this.log.logRequest("fnEnviarDadosVenda", 2, numSessaoFormatado, codigoAtivacao, dadosVenda);

        return this.log.logResponse(2, "fnEnviarDadosVenda", strRequisicao);
    }
}
