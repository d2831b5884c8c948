/*
 * Lets callers request a banner or an interstitial without knowing which loader is behind it.
 */
package it.taldalor.utility.adv.kotlin

interface AdvInterface {
    fun loadBanner()
    fun loadInterstitial()
}
