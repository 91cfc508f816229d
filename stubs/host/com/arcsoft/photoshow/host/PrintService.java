package com.arcsoft.photoshow.host;

/**
 * Part of the app-core stand-in (see ShadowNativeBridge): the print service the app orders prints
 * from, with its product catalogue, prices, shipping and orders.
 */
class PrintService {
}
