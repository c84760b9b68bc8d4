package br.com.brirelor.tef.providers.destaxa;

import json.JsonWriter;

import annotations.JsonKey;

class RetornoTefDestaxa {

    @JsonKey(value = "mensagem")
    private String mensagem;

    @JsonKey(value = "relatorioTransacoes")
    private String relatorioTransacoes;

    @JsonKey(value = "nsuRede")
    private String nsuRede;

    @JsonKey(value = "viaCliente")
    private String viaCliente;

    @JsonKey(value = "numeroCartao")
    private String numeroCartao;

    @JsonKey(value = "nsu")
    private String nsu;

    @JsonKey(value = "pagamento")
    private String pagamento;

    @JsonKey(value = "autorizacao")
    private String autorizacao;

    @JsonKey(value = "parcelas")
    private String parcelas;

    @JsonKey(value = "valor")
    private String valor;

    @JsonKey(value = "data")
    private String data;

    @JsonKey(value = "administradora")
    private String administradora;

    @JsonKey(value = "tipoCartao")
    private String tipoCartao;

    @JsonKey(value = "mensagemResultado")
    private String mensagemResultado;

    @JsonKey(value = "cnpjRede")
    private String cnpjRede;

    @JsonKey(value = "rede")
    private String rede;

    @JsonKey(value = "vencimento")
    private String vencimento;

    @JsonKey(value = "automacao_coleta_mascara")
    private String marcara;

    @JsonKey(value = "automacao_coleta_tipo")
    private String tipoColeta;

    @JsonKey(value = "viaSMS")
    private String viaSMS;

    @JsonKey(value = "viaEstabelecimento")
    private String viaEstabelecimento;

    public RetornoTefDestaxa() {
    }

    public RetornoTefDestaxa(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getAdministradora() {
        return administradora;
    }

    public String getAutorizacao() {
        return autorizacao;
    }

    public String getCnpjRede() {
        return cnpjRede;
    }

    public String getData() {
        return data;
    }

    public String getMarcara() {
        return marcara;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getMensagemResultado() {
        return mensagemResultado;
    }

    public String getNsu() {
        return nsu;
    }

    public String getNsuRede() {
        return nsuRede;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public String getPagamento() {
        return pagamento;
    }

    public String getParcelas() {
        return parcelas;
    }

    public String getRede() {
        return rede;
    }

    public String getRelatorioTransacoes() {
        return relatorioTransacoes;
    }

    public String getTipoCartao() {
        return tipoCartao;
    }

    public String getTipoColeta() {
        return tipoColeta;
    }

    public String getValor() {
        return valor;
    }

    public String getVencimento() {
        return vencimento;
    }

    public String getViaCliente() {
        return viaCliente;
    }

    public String getViaEstabelecimento() {
        return viaEstabelecimento;
    }

    public String getViaSMS() {
        return viaSMS;
    }

    public void setAdministradora(String administradora) {
        this.administradora = administradora;
    }

    public void setAutorizacao(String autorizacao) {
        this.autorizacao = autorizacao;
    }

    public void setCnpjRede(String cnpjRede) {
        this.cnpjRede = cnpjRede;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMarcara(String marcara) {
        this.marcara = marcara;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setMensagemResultado(String mensagemResultado) {
        this.mensagemResultado = mensagemResultado;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public void setNsuRede(String nsuRede) {
        this.nsuRede = nsuRede;
    }

    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }

    public void setPagamento(String pagamento) {
        this.pagamento = pagamento;
    }

    public void setParcelas(String parcelas) {
        this.parcelas = parcelas;
    }

    public void setRede(String rede) {
        this.rede = rede;
    }

    public void setRelatorioTransacoes(String relatorioTransacoes) {
        this.relatorioTransacoes = relatorioTransacoes;
    }

    public void setTipoCartao(String tipoCartao) {
        this.tipoCartao = tipoCartao;
    }

    public void setTipoColeta(String tipoColeta) {
        this.tipoColeta = tipoColeta;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setVencimento(String vencimento) {
        this.vencimento = vencimento;
    }

    public void setViaCliente(String viaCliente) {
        this.viaCliente = viaCliente;
    }

    public void setViaEstabelecimento(String viaEstabelecimento) {
        this.viaEstabelecimento = viaEstabelecimento;
    }

    public void setViaSMS(String viaSMS) {
        this.viaSMS = viaSMS;
    }

    public String toJson() {
        return new JsonWriter().toJson(this);
    }
}
