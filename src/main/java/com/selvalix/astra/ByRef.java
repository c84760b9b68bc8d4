package com.selvalix.astra;

/**
 * Out parameter of a native call: the call writes its result into value.
 */
public class ByRef<T>
{
    public T value;
}
