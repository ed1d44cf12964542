package com.gallanix.progressreport256.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    /**
     * The institute server. The default is the server stand-in on this machine (see README).
     */
    public static String API_BASE_URL = "http://localhost:8080/";

    /**
     * Callbacks run on the main thread, as Retrofit does on a device.
     */
    public static <S> S createService(Class<S> serviceClass) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
        return retrofit.create(serviceClass);
    }
}
