/*
 * Lets the protobuf runtime resolve a wire enum number to an SDKMetricType by delegating to the
 * enum's own forNumber lookup.
 */
package com.vungle.ads.internal.protos;

import com.google.protobuf.Internal;

class SDKMetricTypeFinder implements Internal.EnumLiteMap<Sdk$SDKMetric.SDKMetricType> {
    SDKMetricTypeFinder() {
    }

    @Override // com.google.protobuf.Internal.EnumLiteMap
    public Sdk$SDKMetric.SDKMetricType findValueByNumber(int number) {
        return Sdk$SDKMetric.SDKMetricType.forNumber(number);
    }
}
