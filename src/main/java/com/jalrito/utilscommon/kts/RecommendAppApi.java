/*
 * Retrofit endpoint: a single GET of studio/portfolio relative to the client's base URL, parsed
 * into RecommendAppWordpress.
 */
package com.jalrito.utilscommon.kts;

import com.jalrito.utilscommon.kts.model.RecommendAppWordpress;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RecommendAppApi {

    @GET("studio/portfolio")
    Call<RecommendAppWordpress> getPortfolio();
}
