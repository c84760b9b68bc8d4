package br.com.brirelor.tectoy.service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the facial-recognition service. The base address comes from the setting
 * (system property) "tectoy.reconhecimento.url".
 */
class RetrofitClient {
    private static Retrofit retrofit;
    private static String baseUrl;

    static synchronized Retrofit getRetrofitInstance() {
        String url = System.getProperty("tectoy.reconhecimento.url", "http://127.0.0.1:8090/");
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
