/*
 * Holds the result of a card-payment transaction as a set of string fields that Gson maps to and
 * from JSON. Each field has a @SerializedName giving its JSON key, so the JSON names stay fixed
 * even if a field is renamed; two fields use keys that differ from their own names. Instances come
 * from Gson deserialization or from the one-argument constructor, and toJson turns the current
 * values back into JSON. Getters and setters read and write the fields directly, with no checks or
 * conversion.
 */
package br.com.brirelor.tef.providers.destaxa;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

/**
 * Package-private, so only code in the same package can create or read it directly.
 */
class RetornoTefDestaxa {

    /**
     * Filled by the one-argument constructor; when the object is built that way, this is the only
     * non-null field.
     */
    @SerializedName(value = "mensagem")
    private String mensagem;

    @SerializedName(value = "relatorioTransacoes")
    private String relatorioTransacoes;

    @SerializedName(value = "nsuRede")
    private String nsuRede;

    @SerializedName(value = "viaCliente")
    private String viaCliente;

    @SerializedName(value = "numeroCartao")
    private String numeroCartao;

    @SerializedName(value = "nsu")
    private String nsu;

    @SerializedName(value = "pagamento")
    private String pagamento;

    @SerializedName(value = "autorizacao")
    private String autorizacao;

    @SerializedName(value = "parcelas")
    private String parcelas;

    /**
     * Amounts, installments, dates and every other value are kept as strings exactly as received;
     * nothing here parses or validates them.
     */
    @SerializedName(value = "valor")
    private String valor;

    @SerializedName(value = "data")
    private String data;

    @SerializedName(value = "administradora")
    private String administradora;

    @SerializedName(value = "tipoCartao")
    private String tipoCartao;

    @SerializedName(value = "mensagemResultado")
    private String mensagemResultado;

    @SerializedName(value = "cnpjRede")
    private String cnpjRede;

    @SerializedName(value = "rede")
    private String rede;

    @SerializedName(value = "vencimento")
    private String vencimento;

    /**
     * Mapped from the JSON key automacao_coleta_mascara; the field and its accessors are named
     * marcara, so code must use getMarcara and setMarcara to reach it.
     */
    @SerializedName(value = "automacao_coleta_mascara")
    private String marcara;

    /**
     * Mapped from the JSON key automacao_coleta_tipo rather than from the field's own name.
     */
    @SerializedName(value = "automacao_coleta_tipo")
    private String tipoColeta;

    @SerializedName(value = "viaSMS")
    private String viaSMS;

    @SerializedName(value = "viaEstabelecimento")
    private String viaEstabelecimento;

    /**
     * Leaves every field null until a setter or Gson fills it.
     */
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
        return new Gson().toJson(this);
    }
}
