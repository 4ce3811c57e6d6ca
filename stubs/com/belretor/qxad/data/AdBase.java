// Stand-in for the QX ad SDK (an ad service, not rebuilt here): the ad a callback is about.
package com.belretor.qxad.data;

public class AdBase {
}
