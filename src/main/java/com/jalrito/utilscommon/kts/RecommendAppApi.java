package com.jalrito.utilscommon.kts;

import com.jalrito.utilscommon.kts.model.RecommendAppWordpress;

import d.b.f;

public interface RecommendAppApi {

    /**
     * The path is relative to the base URL given in syncRecommendApps, so the primary and fallback
     * hosts use the same path.
     */
    @f(a = "studio/portfolio")
    d.b_2<RecommendAppWordpress> getPortfolio();
}
