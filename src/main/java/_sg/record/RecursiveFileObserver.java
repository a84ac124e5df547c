/*
 * Watches a directory tree by creating one DirectoryObserver for each directory present when
 * startWatching runs, each forwarding events with its directory prefixed to the path. Only
 * CLOSE_WRITE matters: it posts to the main thread, which stops the recorder's file observer and
 * reports completion through the recorder's listener. Directories created after startWatching are
 * not watched.
 */
package _sg.record;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {
    public final String rootPath;
    public final int eventMask;
    public final RecorderCallback listener;
    public List<DirectoryObserver> watchers;

    public RecursiveFileObserver(String rootPath,RecorderCallback listener) {
        super(rootPath, ALL_EVENTS);
        this.rootPath = rootPath;
        this.eventMask = ALL_EVENTS;
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        if (event ==FileObserver.CLOSE_WRITE){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The listener is cast, so it must be a ScreenRecorder or this throws
                    // ClassCastException.
                    ScreenRecorder recorder = (ScreenRecorder) listener;
                    recorder.fileObserver.stopWatching();
                    recorder.listener.onComplete();

                }
            });
        }
    }

    @Override
    public void startWatching() {
        // A non-null list means watching is already active, so a repeated call does nothing.
        if (watchers != null)
            return;
        watchers = new ArrayList<>();

        // Depth-first walk with an explicit stack; each directory gets an observer before it is
        // listed, so the root is watched even when listFiles returns null.
        Stack<String> stack = new Stack<String>();
        stack.push(rootPath);
        while (!stack.isEmpty()) {
            String parent = stack.pop();
            watchers.add(new DirectoryObserver(parent, eventMask));
            File path = new File(parent);
            File[] files = path.listFiles();
            if (files == null)
                continue;
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                    stack.push(files[i].getPath());
                }
            }
        }

        // Observers are started only after the whole tree has been collected.
        for (DirectoryObserver observer : watchers) {
            observer.startWatching();
        }
    }

    @Override
    public void stopWatching() {
        if (watchers == null) {
            return;
        }

        for (DirectoryObserver observer : watchers) {
            observer.stopWatching();
        }

        watchers.clear();
        // Nulling the list lets a later startWatching rebuild it from the tree as it then stands.
        watchers = null;
    }

    public class DirectoryObserver extends FileObserver {
        public final String path;

        public DirectoryObserver(String path, int event) {
            super(path, event);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // FileObserver reports paths relative to the watched directory, so the full path is
            // rebuilt, e.g. directory /a and file b.mp4 give /a/b.mp4.
            String newPath = this.path + "/" + path;
            RecursiveFileObserver.this.onEvent(event, newPath);
        }

    }
}
