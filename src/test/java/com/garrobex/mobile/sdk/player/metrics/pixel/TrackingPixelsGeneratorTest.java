/*
 * Builds an ad-engine-response pixel path and checks that parameters appear in setter order, that
 * values are form-encoded ("p 1" becomes "p+1", "&" becomes "%26"), that a null rid is left out
 * and that mfwsitesection is written as m.fwsitesection.
 */
package com.garrobex.mobile.sdk.player.metrics.pixel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrackingPixelsGeneratorTest {

    @Test
    public void buildsEncodedBeaconPathInSetterOrderWithoutNullOptionals() {
        String path = new TrackingPixelsGenerator.AdEngineResponsePixel()
                .app_id("autoblog").bcid("b1").pid("p 1").v("1.0").at("preroll").ar("1").aert("120")
                .txid("tx&1").rid(null).r("https://www.carnews.example/").cb("42").mfwsitesection("cars")
                .get();
        assertEquals("ad-engine-response.gif?app_id=autoblog&bcid=b1&pid=p+1&v=1.0&at=preroll&ar=1&aert=120"
                + "&txid=tx%261&r=https%3A%2F%2Fwww.carnews.example%2F&cb=42&m.fwsitesection=cars", path);
    }
}
