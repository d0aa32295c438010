/*
 * Stand-in for ScFeature of the com.evvebex.gauges library, which no registry serves: only the
 * colour mode the app sets on a gauge.
 */
package com.evvebex.gauges;

public class ScFeature {

    public enum ColorsMode {
        /** The stroke is split into equal parts, one solid colour each. */
        SOLID
    }
}
