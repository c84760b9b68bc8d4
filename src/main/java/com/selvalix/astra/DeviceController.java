package com.selvalix.astra;

/**
 * Device-level controls of an open stream set.
 */
public class DeviceController
{
    private final long streamSetHandle;

    public DeviceController(long streamSetHandle)
    {
        this.streamSetHandle = streamSetHandle;
    }
}
