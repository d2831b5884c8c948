/*
 * Builds the ad loader for an AdvType and returns it behind AdvInterface. A GOOGLE type always
 * builds a GoogleAdv and ignores any image view. A STANDARD type builds a StandardAdv that draws
 * into the caller's image view when one is given. Callers then call loadBanner or loadInterstitial
 * on the result.
 */
package it.taldalor.utility.adv.kotlin

import android.content.Context
import android.widget.ImageView

object FactoryAdv {

    @JvmStatic
    fun getAdv(type : AdvType,
               view : ImageView,
               context: Context,
               unitId: String,
               sizeList: List<*>,
               listener: AdvCallBack) : AdvInterface {
        // GOOGLE and STANDARD each have a branch, so the else branch applies to neither.
        return when(type){
            AdvType.GOOGLE -> GoogleAdv(context, unitId, sizeList, listener)
            // The caller's ImageView is the one the image is drawn into and the one passed back to
            // the listener.
            AdvType.STANDARD -> StandardAdv<Any?>(view, context, unitId, sizeList, listener)
            else -> throw IllegalArgumentException("unknown adv type")
        }
    }
    /**
     * Without an image view, a STANDARD ad loads into one of its own, handed to the listener.
     */
    @JvmStatic
    fun getAdv(type : AdvType,
               context: Context,
               unitId: String,
               sizeList: List<*>,
               listener: AdvCallBack) : AdvInterface {
        return when(type){
            AdvType.GOOGLE -> GoogleAdv(context, unitId, sizeList, listener)
            AdvType.STANDARD -> StandardAdv<Any?>(context, unitId, sizeList, listener)
            else -> throw IllegalArgumentException("unknown adv type")
        }
    }
}
