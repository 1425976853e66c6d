/*
 * Listens for Adjust attribution changes, logs the adgroup, campaign, creative and network fields,
 * and registers the same four values as Mixpanel super properties so later tracked events carry
 * them.
 */
package com.renratia.tracking;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.renratia.Logging;
import com.renratia.plugin.Mixpanel;

public class AdjustHandler implements OnAttributionChangedListener {

    @Override
    public void onAttributionChanged(AdjustAttribution atts) {
        Logging.log(
                AdjustHandler.class.getSimpleName(),
                String.format(
                        "onAttributionChanged: attribution (adgroup=%s, campaign=%s, creative=%s, network=%s",
                        atts.adgroup,
                        atts.campaign,
                        atts.creative,
                        atts.network
                )
        );

        // The builder is filled from the same four fields that were just logged, then turned into
        // JSON for registration.
        Mixpanel.registerSuperProperties(
                new AdjustProperties.Builder()
                        .adgroup(atts.adgroup)
                        .campaign(atts.campaign)
                        .creative(atts.creative)
                        .network(atts.network)
                        .build()
                        .toJSON());
    }
}
