/*
 * Declares an empty final class with no fields, methods or explicit constructor.
 */
package com.mixpanel.android;

public final class a_2
{
}
