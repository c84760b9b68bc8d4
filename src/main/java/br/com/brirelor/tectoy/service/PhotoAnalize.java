/*
 * Mutable holder for a photo-validation reply, made of a code, a message and a PhotoReturn
 * payload. UploadFile.validatePhoto uses it as its response body type; the fields are set by the
 * constructor or the setters.
 */
package br.com.brirelor.tectoy.service;

class PhotoAnalize {
    private String code;
    private String message;
    private PhotoReturn retorno;

    public PhotoAnalize(String code, String message, PhotoReturn retorno) {
        this.code = code;
        this.message = message;
        this.retorno = retorno;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public PhotoReturn getRetorno() {
        return retorno;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRetorno(PhotoReturn retorno) {
        this.retorno = retorno;
    }
}
