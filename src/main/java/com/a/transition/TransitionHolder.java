/*
 * Holds one package-private TransitionMarker field, which the constructor sets to null.
 */
package com.a.transition;

public final class TransitionHolder
{

    TransitionMarker helper;

    public TransitionHolder()
    {
        helper = null;
    }

}
