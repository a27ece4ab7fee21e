/* Stand-in for Google Analytics' HitBuilders: AppViewBuilder builds a screen-view hit as a plain map. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
