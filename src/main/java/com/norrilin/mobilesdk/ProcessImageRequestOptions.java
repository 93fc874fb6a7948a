package com.norrilin.mobilesdk;

public class ProcessImageRequestOptions {
    public int mode;
    public boolean deskew;
    public boolean denoise;
    public int rotation;
    public int dpi;
    public int quality;
    public int timeout = -1;
    public boolean autoCrop;
    public boolean grayscale;
    public int borderWidth;
    private int format;
    public boolean rawOutput;
    public boolean debug;
    // Set by the identity workflow under the published SDK's one-letter names: a is the region
    // (1 Canada, 0 elsewhere), k the request type (0 licence, 3 face match, as the controller
    // derives it); the others get values that reset() gives the fields above (h 150 like dpi),
    // and which field each one means can't be told from the code. Nothing here reads them.
    public int a, c, g, h, k;
    public boolean b, d, e, f, i;

    private static ProcessImageRequestOptions instance = new ProcessImageRequestOptions();

    /**
     * Every caller gets this same shared object, reset to defaults, so settings left by an earlier
     * caller are discarded.
     */
    public static ProcessImageRequestOptions getInstance(){
        if (instance == null){
            instance = new ProcessImageRequestOptions();
        }
        instance.reset();
        return instance;
    }

    public int getFormat() {
        return format;
    }

    public void reset(){
        mode = 0;
        deskew = true;
        denoise = true;
        rotation = 0;
        dpi = 150;
        quality = -1;
        autoCrop = true;
        grayscale = false;
        borderWidth = 0;
        // format has no setter here, so after reset it is always 101.
        format = 101;
        rawOutput = false;
        debug = false;
        timeout = -1;
    }
}
