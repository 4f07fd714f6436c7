package com.jalrito.utilscommon.kts.model;

import java.util.List;

/**
 * The answer of studio/portfolio: the promoted apps and the groups of related apps.
 */
public class RecommendAppWordpress {
    private List<RecommendApp> recommendApp;
    private List<RelateApp> relateApp;

    public List<RecommendApp> getRecommendApp() {
        return recommendApp;
    }

    public List<RelateApp> getRelateApp() {
        return relateApp;
    }
}
