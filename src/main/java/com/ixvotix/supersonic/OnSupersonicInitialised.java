/*
 * Carries no data; only its arrival matters, as SDK initialisation completing.
 */
package com.ixvotix.supersonic;

public class OnSupersonicInitialised
{

    public OnSupersonicInitialised()
    {
    }

}
