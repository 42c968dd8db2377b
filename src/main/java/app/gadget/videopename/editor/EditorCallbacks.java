/*
 * Declares the callbacks that editing jobs report through: a single result object, plus status
 * text when a job starts, makes progress and completes.
 */
package app.gadget.videopename.editor;

public interface EditorCallbacks {

    interface ResultCallback {
        void onResult(Object result);
    }

    interface ProgressListener {
        void onProgress(String status);
        void onComplete(String status);
        void onStart(String status);
    }

}
