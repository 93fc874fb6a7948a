// Stand-in for cvlib's base Rect (obfuscated native-library value class, served by no registry):
// fields a, b, c, d are x, y, width and height, as Camera2FacialRecognitionManual reads them.
package cvlib.base;

public class Rect {
    public int a;
    public int b;
    public int c;
    public int d;
}
