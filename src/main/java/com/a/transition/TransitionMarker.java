/*
 * An empty final class; TransitionHolder keeps a field of this type.
 */
package com.a.transition;

public final class TransitionMarker
{

}
