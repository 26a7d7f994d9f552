/*
 * Reports load progress as total and loaded byte counts plus a done flag. Nothing ties bytesLoaded
 * to total, so any percentage must guard against total being 0.
 */
package com.norlalia.palmfactory.rxbus.event;

public class FileLoadEvent {
    public long total;
    public long bytesLoaded;
    public boolean done;

    public long getBytesLoaded() {
        return bytesLoaded;
    }
public long getTotal() {
        return total;
    }

    public FileLoadEvent(long total, long bytesLoaded, boolean done) {
        this.total = total;
        this.bytesLoaded = bytesLoaded;
        this.done = done;
    }
}
