// Stand-in for the AMap search SDK 2.x (com.amap.api.services.geocoder.GeocodeResult): the answer of a forward geocode.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
