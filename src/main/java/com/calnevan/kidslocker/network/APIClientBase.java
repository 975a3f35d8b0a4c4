package com.calnevan.kidslocker.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calnevan.kidslocker.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClientBase {

    /** The server address is the string resource server_url; callbacks run on the main thread. */
    public static Retrofit getClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
