package com.dorlaren.findatherapist.rest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for every screen. Retrofit 2.7.2 sees android.os.Build and delivers callbacks on the
 * main looper, so the screens may touch their views in onResponse.
 */
public class ApiClient {

    /**
     * The backend's own address, the host of WebserviceMethods' SOAP service.
     */
    public static final String BASE_URL = "https://api.example/";

    private static Retrofit retrofit = null;
    private static String retrofitUrl = null;

    /**
     * The JVM system property "server.url" (a phone never sets it) replaces BASE_URL, for example
     * "http://127.0.0.1:8080/". The Retrofit is rebuilt only when that address changes.
     */
    public static Retrofit getClient() {
        String url = System.getProperty("server.url");
        if (url == null || url.isEmpty()) {
            url = BASE_URL;
        } else if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (retrofit == null || !url.equals(retrofitUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitUrl = url;
        }
        return retrofit;
    }
}
