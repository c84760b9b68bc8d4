/*
 * Owns a native stream-set handle opened from a URI, or from "device/default" when no URI is
 * given, and creates readers and device controllers that work against it. The native status code
 * of each call goes through NativeMethods.checkStatus. close releases the handle once and zeroes
 * it, so later calls to close or finalize do nothing.
 */
package com.selvalix.astra;

import java.io.Closeable;

public class StreamSet implements Closeable
{
    private long handle;

    private StreamSet(long setHandle)
    {
        handle = setHandle;
    }

    public static StreamSet open(String uri)
    {
        ByRef<Long> streamSet = new ByRef<Long>();
        NativeMethods.checkStatus(NativeMethods.astra_streamset_open(uri, streamSet));

        return new StreamSet(streamSet.value);
    }

    public static StreamSet open()
    {
        ByRef<Long> streamSet = new ByRef<Long>();
        NativeMethods.checkStatus(NativeMethods
                .astra_streamset_open("device/default", streamSet));

        return new StreamSet(streamSet.value);
    }

    @Override
    public void close()
    {
        if (handle != 0)
        {
            NativeMethods.checkStatus(NativeMethods.astra_streamset_close(handle));
            handle = 0;
        }
    }

    /**
     * The controller receives the current raw handle, which is 0 once close has run.
     */
    public DeviceController createDeviceController()
    {
        return new DeviceController(handle);
    }

    /**
     * The native call fills in the StreamReader object itself rather than a raw handle.
     */
    public StreamReader createReader()
    {
        ByRef<StreamReader> reader = new ByRef<StreamReader>();
        NativeMethods.checkStatus(NativeMethods.astra_reader_create(handle, reader));

        return reader.value;
    }

    @Override
    public void finalize() throws Throwable
    {
        super.finalize();
        close();
    }

    public boolean getIsAvailable()
    {
        ByRef<Boolean> isAvailable = new ByRef<Boolean>();
        NativeMethods.checkStatus(NativeMethods.astra_streamset_is_available(
                handle,
                isAvailable));

        return isAvailable.value;
    }

    public String getUri()
    {
        ByRef<String> uri = new ByRef<String>();
        NativeMethods.checkStatus(NativeMethods.astra_streamset_get_uri(handle, uri, 0));

        return uri.value;
    }

}
