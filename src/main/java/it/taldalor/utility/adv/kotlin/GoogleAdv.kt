/*
 * Loads Google Publisher banner and interstitial ads and reports each result through the listener.
 * loadBanner and loadInterstitial read private Unit properties whose getters do the work, so every
 * call creates a fresh ad object and starts a new load. The companion object holds state shared by
 * every instance: the most recent interstitial and a flag for whether a banner has loaded. Every
 * request is built by the companion's request getter.
 */
package it.taldalor.utility.adv.kotlin

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

class GoogleAdv<T>(context: Context, unitId: String, sizeList: List<T>, listener: AdvCallBack) : AdView<Any>(context, unitId, sizeList, listener), AdvInterface {

    companion object {

        val ADV_UNIT_ID = "ADVGoogle.ADV_UNIT_ID"
        val GOOGLE_TEST_ADV_MODE = false
        val CUSTOM_TEST_ADV_MODE = true
        private val testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB"

        const val ADV_MODE = "adv_mode"
        const val ADV_BOTTOMBAR = "adv_bottombar"
        const val ADV_FLOORPORTRAIT = "adv_floorportrait"
        const val ADV_INTERSTITIAL = "adv_intropage"
        const val COUNT_ADV_INTERSTITIAL = "adv_intropage_swipe_counter"
        const val COUNT_ADV_FLOORPORTRAIT = "adv_floorportrait_swipe_counter"

        private val TEST_ADV_UNIT_ID = "/6499/example/banner"
        private val TEST_ADV_UNIT_ID_INTERSTITIAL = "/6499/example/interstitial"
        /**
         * This flag is shared across all instances and is set only by banner callbacks, so it
         * reflects the most recent banner result from any instance.
         */
        private var loaded = false
        /**
         * Reading this through interstitial before loadInterstitial or the setter has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mInterstitialAd: PublisherInterstitialAd

        /**
         * Each access builds a new request. Because CUSTOM_TEST_ADV_MODE is true, the test branch
         * is the one taken.
         */
        private val request: PublisherAdRequest
            get() {
                if (GOOGLE_TEST_ADV_MODE || CUSTOM_TEST_ADV_MODE) {
                    return PublisherAdRequest.Builder()
                            .addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR) // All emulators
                            .addTestDevice(testDeviceId)
                            .addCustomTargeting("test", "1")
                            .build()
                }
                return PublisherAdRequest.Builder().build()
            }

        @JvmStatic
        fun getIsLoaded(): Boolean {
            return loaded
        }

        /**
         * A Java caller can swap the stored interstitial here. A later loadInterstitial overwrites
         * it again.
         */
        @JvmStatic
        var interstitial: PublisherInterstitialAd
            get() = mInterstitialAd
            set(view) {
                mInterstitialAd = view
            }
    }


    /**
     * Reading the property runs its getter, which creates and loads a banner. The Unit value is
     * thrown away.
     */
    override fun loadBanner(){
        advBanner
    }

    override fun loadInterstitial() {
        advInterstitial
    }

    private fun setIsLoaded(l: Boolean) {
        GoogleAdv.loaded = l
    }

    private val advInterstitial: Unit
        get() {
            val interstitialAd = PublisherInterstitialAd(context)
            // The new ad is stored in the shared field before loading, so interstitial returns it
            // even while the load is still in progress.
            mInterstitialAd = interstitialAd

            // In test mode this reassignment is permanent for the instance, so later loads reuse
            // the test unit as well.
            if (GoogleAdv.GOOGLE_TEST_ADV_MODE)
                unitId = TEST_ADV_UNIT_ID_INTERSTITIAL

            mInterstitialAd.adUnitId = unitId
            val request = request
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()

                    // Callbacks report the ad this load made, even if a later load replaced
                    // mInterstitialAd.
                    if (listener != null)
                        listener.loadSuccess(interstitialAd)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)

                    if (listener != null)
                        listener.loadFailed(interstitialAd)
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    // A close is reported with the same ad that this load created.
                    listener.closed(interstitialAd)
                }
            }
            mInterstitialAd.loadAd(request)
        }

    private val advBanner: Unit
        get() {
            val adView = PublisherAdView(context)
            val list = ArrayList<AdSize>()

            // In test mode the caller's sizes are ignored and only BANNER is offered.
            if (GoogleAdv.GOOGLE_TEST_ADV_MODE) {
                unitId = TEST_ADV_UNIT_ID
                list.add(AdSize.BANNER)
            } else {
                if (sizeList != null) {
                    // sizeList is expected to hold AdSize values, which are copied into the list
                    // passed to setAdSizes.
                    list.addAll(sizeList as List<AdSize>)
                } else {
                    list.add(AdSize.BANNER)
                }
            }

            val request = request
            // Every size in the list is allowed at once.
            adView.setAdSizes(*list.toTypedArray())
            adView.adUnitId = unitId

            adView.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    // The view is destroyed on close, so the listener's earlier view should not be
                    // reused afterwards.
                    adView.destroy()
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()

                    // A view that already has a parent is one the listener has already placed. A
                    // reload of that view therefore reports nothing and leaves the flag unchanged.
                    if (adView.parent == null) {
                        if (listener != null) listener.loadSuccess(adView)

                        setIsLoaded(true)
                    }
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // The view is destroyed before the listener receives it, so the failed view is
                    // only good for identifying which load failed.
                    adView.destroy()

                    if (listener != null) listener.loadFailed(adView)

                    setIsLoaded(false)
                }
            }
            adView.loadAd(request)
        }
}
