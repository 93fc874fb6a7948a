// Stand-in for cvlib's ZCard (the capture SDK's native document detector/cropper, served by no
// registry): only the members this app calls. Without the native detector the whole frame is
// taken as the document: loadImage "finds" it, crop returns the frame's pixels as they are, and
// JPEG 2000 conversion hands the bytes back unchanged.
package cvlib.zcard;

public class ZCard {
    public enum CardType { id, passport, none }

    private int[] pixels;
    private int width, height;

    public ZCard() { }

    public void init() { }

    public void open() { }

    /** @return 1 when a document was found in the image */
    public int loadImage(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        return pixels != null && width > 0 && height > 0 ? 1 : 0;
    }

    public CardType getCardType() { return pixels == null ? CardType.none : CardType.id; }

    public int[] crop(int width) { return pixels; }

    public int getCropWidth() { return pixels == null ? 0 : width; }

    public int getCropHeight() { return pixels == null ? 0 : height; }

    public byte[] convert(byte[] image) { return image; }

    public void release() { pixels = null; }

    public void close() { }
}
