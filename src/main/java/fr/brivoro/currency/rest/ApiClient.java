package fr.brivoro.currency.rest;

import fr.brivoro.currency.model.dto.Quote;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Quote server
 */
public interface ApiClient {

    /**
     * Get the quotes, with names in the device's language
     *
     * @param language device language code
     * @param country  device country code
     * @param version  app version
     * @param all      every kind of quote, crypto-currencies included
     * @return the quotes
     */
    @GET("quotes")
    Call<Quote> getQuotes(@Query("lang") String language, @Query("country") String country,
                          @Query("version") int version, @Query("all") boolean all);
}
