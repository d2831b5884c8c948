/*
 * Selects the ad loader that FactoryAdv builds.
 */
package it.taldalor.utility.adv.kotlin

enum class AdvType {
    GOOGLE,
    STANDARD
}
