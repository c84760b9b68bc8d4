/*
 * Wraps the ReturnResponse of a facial-recognition answer; set by the constructor, read with
 * getResposta.
 */
package br.com.brirelor.tectoy.service;

/**
 * Payload of a facial-recognition answer.
 */
class PhotoReturn {
    private ReturnResponse resposta;

    public PhotoReturn(ReturnResponse resposta) {
        this.resposta = resposta;
    }

    public ReturnResponse getResposta() {
        return resposta;
    }
}
