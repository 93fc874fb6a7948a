// Stand-in for org.jnbis.WSQDecoder (the static WSQ decoder of the jnbis fork bundled with JMRTD,
// served by no registry): delegates to the served com.github.mhshams:jnbis:1.0.4 WsqDecoder.
package org.jnbis;

import java.io.IOException;
import java.io.InputStream;

public final class WSQDecoder {
    private WSQDecoder() { }

    public static Bitmap decode(InputStream in) throws IOException {
        return new WsqDecoder().decode(in);
    }
}
