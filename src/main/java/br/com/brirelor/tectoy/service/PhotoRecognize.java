package br.com.brirelor.tectoy.service;

/**
 * Answer of the facial-recognition endpoints: a code and a message plus a PhotoReturn payload.
 */
class PhotoRecognize {
    private String code;
    private String message;
    private PhotoReturn retorno;

    public PhotoRecognize(String code, String message, PhotoReturn retorno) {
        this.code = code;
        this.message = message;
        this.retorno = retorno;
    }

    public String getCode() {
        return code;
    }

    public PhotoReturn getRetorno() {
        return retorno;
    }
}
