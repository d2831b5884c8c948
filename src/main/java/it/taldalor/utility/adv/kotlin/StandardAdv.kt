/*
 * Loads an image ad with Picasso, using unitId as the image location, into an ImageView. It
 * reports success or failure to the listener, passing that ImageView. One constructor draws into
 * the caller's view. The other creates its own view, which the listener must attach.
 */
package it.taldalor.utility.adv.kotlin

import android.content.Context
import android.widget.ImageView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class StandardAdv<T> : AdView<Any>, AdvInterface {
    /**
     * Both constructors assign this field, so it is always initialized before any load.
     */
    private lateinit var view: ImageView

    constructor(view: ImageView, context: Context, unitId: String, sizeList: List<T>, listener: AdvCallBack) : super(context, unitId, sizeList, listener) {
        this.view = view
    }

    constructor(context: Context, unitId: String, sizeList: List<T>, listener: AdvCallBack) : super(context, unitId, sizeList, listener) {
        this.view = ImageView(context)
    }

    /**
     * The banner keeps the image's own size. Only the ImageView's scaling applies.
     */
    override fun loadBanner() {
        Picasso.with(context)
                .load(unitId)
                .into(view, object : Callback {
                    override fun onSuccess() {
                        if (listener != null)
                            listener.loadSuccess(view)
                    }

                    override fun onError() {
                        if (listener != null)
                            listener.loadFailed(view)
                    }
                })
    }

    /**
     * sizeList must hold two Int values, width first and then height. With onlyScaleDown and a
     * size list of [800, 600], a 1600×1200 image is shrunk to 800×600, while a 400×300 image stays
     * unchanged.
     */
    override fun loadInterstitial() {
        Picasso.with(context)
                .load(unitId)
                .resize((sizeList[0] as Int), (sizeList[1] as Int))
                .onlyScaleDown()
                .into(view, object : Callback {
                    override fun onSuccess() {
                        if (listener != null)
                            listener.loadSuccess(view)
                    }

                    override fun onError() {
                        if (listener != null)
                            listener.loadFailed(view)
                    }
                })
    }
}
