// Stand-in for cvlib's ZFaceInfo (obfuscated native liveness result, served by no registry): only
// the fields Camera2FacialRecognitionManual reads: a = face rectangle, b = face found, e and f =
// the two per-frame liveness samples.
package cvlib.zfacelive;

import cvlib.base.Rect;

public class ZFaceInfo {
    public Rect a = new Rect();
    public boolean b;
    public float e;
    public float f;
}
