/*
 * Holds an authorization flag and a name, both given to the constructor; afterwards
 * setIsAuthorized can change the flag.
 */
package br.com.brirelor.tectoy.service;

class ReturnResponse {
    private boolean isAuthorized;
    private String name;

    public ReturnResponse(boolean isAuthorized, String name) {
        this.isAuthorized = isAuthorized;
        this.name = name;
    }

    public boolean getIsAuthorized() {
        return isAuthorized;
    }

    public String getName() {
        return name;
    }

    public void setIsAuthorized(boolean isAuthorized) {
        this.isAuthorized = isAuthorized;
    }

    public void setName(String name) {

    }
}
