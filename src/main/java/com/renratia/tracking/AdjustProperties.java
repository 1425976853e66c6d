/*
 * Holds an Adjust attribution's adgroup, campaign, creative and network, gathered through Builder,
 * and turns them into a JSON object of analytics properties. The fields are final once built, and
 * a builder can go on to build further objects.
 */
package com.renratia.tracking;

import com.renratia.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The campaign fields of an Adjust attribution, as analytics properties.
 */
public class AdjustProperties {

    private final String adgroup;
    private final String campaign;
    private final String creative;
    private final String network;

    private AdjustProperties(Builder builder) {
        adgroup = builder.adgroup;
        campaign = builder.campaign;
        creative = builder.creative;
        network = builder.network;
    }

    /** Holds a key for each field that is set; a null field is left out. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null value, so an unset field adds no key: with only campaign set,
            // the object is {"campaign": ...}.
            json.putOpt("adgroup", adgroup);
            json.putOpt("campaign", campaign);
            json.putOpt("creative", creative);
            json.putOpt("network", network);
        } catch (JSONException e) {
            // On an exception, the keys added so far are kept and the object is still returned.
            Logging.logErrorWithException(AdjustProperties.class.getSimpleName(), "Exception while building properties", e);
        }
        return json;
    }

    public static class Builder {
        private String adgroup;
        private String campaign;
        private String creative;
        private String network;

        public Builder adgroup(String value) {
            adgroup = value;
            return this;
        }

        public Builder campaign(String value) {
            campaign = value;
            return this;
        }

        public Builder creative(String value) {
            creative = value;
            return this;
        }

        public Builder network(String value) {
            network = value;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls don't change an object
         * already built.
         */
        public AdjustProperties build() {
            return new AdjustProperties(this);
        }
    }
}
