/*
 * Process-wide holder for shared camera and task state, reached through getInstance. It lazily
 * opens the first back-facing camera and caches it until releaseCamera tears it down, so callers
 * should pair the two. It also stores three task states, which start as NEVER_STARTED, along with
 * busy and preview-active flags. The task-state accessors synchronize on the instance; the flag
 * accessors do not.
 */
package com.norrilin.mobilesdk;

import android.hardware.Camera;

public class AppContext {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static AppContext instance;

    private boolean previewActive = false;
    private Camera camera;
    private TaskState firstTaskState = TaskState.NEVER_STARTED;
    private TaskState secondTaskState = TaskState.NEVER_STARTED;
    private TaskState thirdTaskState = TaskState.NEVER_STARTED;
    private boolean busy = false;
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AppContext()
    {
    }

    public static AppContext getInstance()
    {
        if (instance == null)
        {
            instance = new AppContext();
        }
        return instance;
    }

    public synchronized void setFirstTaskState(TaskState taskState) {
        this.firstTaskState = taskState;
    }

    public void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    public boolean isBusy()
    {
        return busy;
    }

    public void setPreviewActive(boolean selected)
    {
        previewActive = selected;
    }
    public synchronized void setSecondTaskState(TaskState secondTaskState) {

        this.secondTaskState = secondTaskState;
    }

    /**
     * Returns the first back-facing camera index, or 0 when none faces back or no cameras exist;
     * with cameras [front, back], the result is 1.
     */
    private int findBackCameraIndex() {
        int id = 0;
        int cameraCount = Camera.getNumberOfCameras();
        for (int index = 0; index < cameraCount; index++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(index, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = index;
                break;
            }
        }
        return id;
    }
    public boolean isPreviewActive()
    {
        return previewActive;
    }
    public synchronized TaskState getFirstTaskState() {
        return firstTaskState;
    }

    public synchronized void setThirdTaskState(TaskState thirdTaskState)
    {
        this.thirdTaskState = thirdTaskState;
    }
    public synchronized TaskState getSecondTaskState() {
        return secondTaskState;
    }

    public synchronized TaskState getThirdTaskState() {
        return thirdTaskState;
    }

    /**
     * Opens the camera once and caches it; if opening throws, it returns null and leaves the field
     * null, so the next call tries again.
     */
    public Camera getCamera()
    {
        if (camera == null)
        {
            try {
                camera = Camera.open(findBackCameraIndex());
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        return camera;
    }

    /**
     * Each teardown step has its own try, so a failure in stopPreview or in clearing the callback
     * still lets release run. The finally block nulls the field so getCamera reopens the camera.
     */
    public void releaseCamera()
    {
        if (camera != null)
        {
            try
            {
                camera.stopPreview();
            }
            catch (Exception ex)
            {
            }
            try
            {
                camera.setPreviewCallback(null);
            }
            catch (Exception ex) {
            }
            try
            {
                camera.release();
            }
            catch (Exception ex) {
            }
            finally
            {
                camera = null;
            }
        }
    }
}
