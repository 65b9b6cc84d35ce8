// Stand-in for Google Mobile Ads (not served for Maven): a request that carries network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdRequest {

    private final Map<String, Bundle> networkExtras;

    private AdRequest(Map<String, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("extras{");
        for (Map.Entry<String, Bundle> entry : networkExtras.entrySet()) {
            text.append(entry.getKey()).append(':');
            for (String key : entry.getValue().keySet())
                text.append(' ').append(key).append('=').append(entry.getValue().get(key));
        }
        return text.append('}').toString();
    }

    /**
     * This Builder keeps only network extras; the real one also takes keywords, test devices and
     * other options.
     */
    public static final class Builder {
        private final Map<String, Bundle> networkExtras = new LinkedHashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter.getSimpleName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new LinkedHashMap<>(networkExtras));
        }
    }
}
