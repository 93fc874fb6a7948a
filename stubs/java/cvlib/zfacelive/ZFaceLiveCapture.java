// Stand-in for cvlib's ZFaceLiveCapture (obfuscated native face-liveness tracker, served by no
// registry): only the members Camera2FacialRecognitionManual calls. Without the native tracker no
// face is ever found in a frame, so liveness is never reached and the capture times out.
package cvlib.zfacelive;

public class ZFaceLiveCapture {
    private int width, height, rotationMode;

    public ZFaceLiveCapture() { }

    /** Sets the preview frame size. */
    public void a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Sets the frame rotation mode. */
    public void a(int rotationMode) { this.rotationMode = rotationMode; }

    /** Analyses one preview frame of the given image format. */
    public ZFaceInfo a(byte[] frame, int format) { return new ZFaceInfo(); }

    /** Releases the tracker. */
    public void a() { }

    /** Stops tracking. */
    public void b() { }
}
