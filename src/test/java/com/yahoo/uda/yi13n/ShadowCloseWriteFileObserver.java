/*
 * A Robolectric shadow for FileObserver that drives the real observer's onEvent from a java.nio
 * WatchService. The constructor keeps the first path as the folder to watch. startWatching
 * registers it for modifications and starts a daemon thread that reports each modified entry by
 * its name within the folder. stopWatching closes the service, which ends that thread. Both
 * methods synchronize on the shadow and share the watchService field.
 */
package com.yahoo.uda.yi13n;

import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host support: Robolectric's own FileObserver reports only CREATE, MODIFY and DELETE, while a
 * device also reports CLOSE_WRITE, which YI13NFileObserver waits for. This one watches the first
 * path and reports each modified file as MODIFY | CLOSE_WRITE (the SDK writes each file in one go).
 */
@Implements(FileObserver.class)
public class ShadowCloseWriteFileObserver {
    @RealObject
    private FileObserver realObserver;
    private Path dir;
    private WatchService watchService;

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        // Only the first path is kept. The mask is not used, and every modification is reported.
        dir = files.get(0).toPath();
    }

    @Implementation
    protected synchronized void startWatching() {
        try {
            // A new service is made on each start. The thread uses this local, so it keeps working
            // on the service it blocks on even after stop nulls the field.
            final WatchService service = dir.getFileSystem().newWatchService();
            dir.register(service, StandardWatchEventKinds.ENTRY_MODIFY);
            watchService = service;
            Thread thread = new Thread(() -> {
                try {
                    while (true) {
                        WatchKey key = service.take();
                        for (WatchEvent<?> event : key.pollEvents()) {
                            if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                                // Passes the entry's name relative to dir as the path.
                                realObserver.onEvent(FileObserver.MODIFY | FileObserver.CLOSE_WRITE, event.context().toString());
                            }
                        }
                        // reset re-arms the key; without it, no further events for the folder
                        // would be delivered.
                        key.reset();
                    }
                } catch (InterruptedException | ClosedWatchServiceException e) {
                    // stopped
                }
            }, "FileObserver " + dir);
            // A daemon thread, so a watcher that is never stopped does not keep the JVM from
            // exiting.
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            // An IOException from creating or registering the service is rethrown unchecked, since
            // startWatching declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected synchronized void stopWatching() throws IOException {
        if (watchService != null) {
            // Closing wakes take() with ClosedWatchServiceException, which ends the thread.
            // Nulling the field makes a second stop do nothing.
            watchService.close();
            watchService = null;
        }
    }
}
