/*
 * Holds the ad context, unit id, size list and result listener as protected, mutable state that
 * each ad subclass reads.
 */
package it.taldalor.utility.adv.kotlin

import android.content.Context

open class AdView<out T>(protected var context: Context, protected var unitId : String, protected var sizeList: List<*>, protected var listener: AdvCallBack)
