/*
 * Lets an ad loader report a loaded, failed or closed ad with the object that the load produced.
 */
package it.taldalor.utility.adv.kotlin

interface AdvCallBack {
    fun <T>loadSuccess(view: T)
    fun <T>loadFailed(view: T)
    fun <T>closed(view: T)
}
