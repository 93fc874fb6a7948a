// Stand-in for cvlib's ImageMetrics (native sharpness/glare grading, served by no registry): only
// the members this app calls. Without the native grader every image is graded sharp (1.0) and
// glare-free (1.0; a grade below the caller's threshold means glare).
package cvlib.imagemetrics;

import android.graphics.Bitmap;

public class ImageMetrics {
    public ImageMetrics() { }

    public float getSharpnessGrade(Bitmap bitmap) { return 1f; }

    public float getGlareGrade(Bitmap bitmap) { return 1f; }
}
