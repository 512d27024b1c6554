package fr.brivoro.currency.rest.jobs;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.currency.converter.china.R;

import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.rest.ApiClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the jobs, holding the quote server's client
 */
public abstract class GenericJob extends Worker {

    /**
     * Client of the quote server set in R.string.quote_server_url
     */
    public static ApiClient apiClient = new Retrofit.Builder()
            .baseUrl(CurrencyApplication.instance.getString(R.string.quote_server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiClient.class);

    /**
     * The client is built once, when this class is first loaded, from
     * CurrencyApplication.instance. Loading the class before the application exists fails. Tests
     * must serve on that fixed URL.
     */
    public GenericJob(Context context, WorkerParameters params) {
        super(context, params);
    }
}
