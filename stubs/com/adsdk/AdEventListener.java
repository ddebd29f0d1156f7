// Stand-in for the com.adsdk ad service, which no registry serves: the listener of its ad events.
// The stand-in serves no ads, so it sends no events.
package com.adsdk;

public interface AdEventListener {
    void onEvent(int event);
}
