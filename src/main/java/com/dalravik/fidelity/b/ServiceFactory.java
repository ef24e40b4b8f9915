package com.dalravik.fidelity.b;

import android.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each call builds a new OkHttpClient and Retrofit instance. Nothing is cached between calls.
 */
public class ServiceFactory {

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public static ApiService createService() {

        // The setting fidelity.api.baseUrl points the app at another server, such as the
        // replacement in stubs/ for runs and tests.
        String baseUrl = System.getProperty("fidelity.api.baseUrl", "https://api.bank.example/api/v1/banking/");
        // The signing secret is no part of the shipped code: the setting fidelity.api.secret gives it.
        final String secret = System.getProperty("fidelity.api.secret", "");

        Retrofit.Builder builder = new Retrofit.Builder();

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        httpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(60, TimeUnit.SECONDS);

        // A network interceptor runs once per network request, including redirects and retries.
        // Each attempt therefore gets a fresh timestamp, nonce and signature.
        httpClientBuilder.addNetworkInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();

                Request.Builder builder = original.newBuilder().header("Content-Type", "application/json")
                        .header("terminalid", "YOUR_TERMINAL_ID")
                        .header("channel", "5")
                        .header("SignatureMethod", "SHA256")
                        .header("Authorization", "InterswitchAuth " + "user");

                Date date = new java.util.Date();
                // Takes the first 10 digits of epoch milliseconds as seconds, e.g. 1700000000123
                // gives "1700000000". This assumes a 13-digit millisecond value.
                String timeStamp = String.valueOf(date.getTime()).substring(0,10);

                // Masking the sign bit keeps the nonce in 0..Long.MAX_VALUE, so it never prints
                // with a minus sign.
                long nonce = NONCE_RANDOM.nextLong() & Long.MAX_VALUE;

                String url = original.url().url().toString();

                String requestMethod = original.method();

                // The signed string is method, URL-encoded full URL, timestamp, nonce, the fixed
                // client name and the secret, joined by "&". The Timestamp and nonce headers must
                // carry the same values that were hashed.
                String parameters = requestMethod + "&" + URLEncoder.encode(url, "UTF-8") + "&" + timeStamp + "&" + nonce + "&" + "user" + "&" + secret;

                builder.header("Timestamp", timeStamp).header("nonce", String.valueOf(nonce));

                try {

                    // Signature is the Base64 SHA-256 hash of the concatenated request parameters
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");

                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    byte[] hashedInput = digest.digest(parameters.getBytes());

                    builder.header("signature", Base64.encodeToString(hashedInput, Base64.NO_WRAP));
                } catch (NoSuchAlgorithmException e) {
                    // If SHA-256 is unavailable, the request is still sent, only without a
                    // signature header.
                    e.printStackTrace();
                }


                return chain.proceed(builder.build());
            }
        });

        try {
            URI uri = new URI(baseUrl);
            // Pins the base URL's host. A connection whose certificate chain lacks this key fails.
            // The host must match the baseUrl given below.
            httpClientBuilder.certificatePinner(new CertificatePinner.Builder()
                    .add(uri.getHost(), "sha256/3ebGyzGmJqWJolSk9pbD+SYYddEmC70Y2WdMgG+D8I4=")
                    .build());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // The Gson converter handles JSON bodies. The RxJava2 adapter is required for the methods
        // that return Single.
        Retrofit retrofit = builder
                .client(httpClientBuilder.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

}
