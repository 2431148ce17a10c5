/*
 * Callbacks through which a file transfer reports its start, progress, end and errors to the
 * caller.
 */
package com.jalravo.im.fileserver;

public interface IFileTransListener
{
    public abstract void onStart(int i, String s, String s1);

    public abstract void onPrograss(int i, String s, String s1);

    public abstract void onEnd(String s, String s1);

    public abstract void onError(int i, String s, String s1, String s2);
}
