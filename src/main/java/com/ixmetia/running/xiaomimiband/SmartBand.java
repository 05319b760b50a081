/*
 * Declares two address strings and an abstract method that consumes an Intent.
 */
package com.ixmetia.running.xiaomimiband;

import android.content.Intent;

abstract class SmartBand {
    public String characteristicAdress;
    public String serviceAdress;

    abstract void traitementDonnees(Intent intent);
}
