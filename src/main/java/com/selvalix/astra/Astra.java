package com.selvalix.astra;

/**
 * Library lifetime, and update(), which makes the library deliver the frames that are ready.
 */
public final class Astra
{
    private Astra()
    {
    }

    public static void initialize()
    {
        NativeMethods.checkStatus(NativeMethods.astra_initialize());
    }

    public static void terminate()
    {
        NativeMethods.checkStatus(NativeMethods.astra_terminate());
    }

    public static void update()
    {
        NativeMethods.checkStatus(NativeMethods.astra_update());
    }
}
