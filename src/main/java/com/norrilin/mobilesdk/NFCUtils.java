/*
 * Turns raw document image bytes into Android Bitmaps and reformats compact date strings.
 * decodeImage copies the leading image bytes and picks a decoder from the transfer syntax. JPEG
 * 2000 goes through ZCard and then BitmapFactory, WSQ goes through WSQDecoder and toBitmap, and
 * anything else goes straight to BitmapFactory. formatDate stands alone.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.util.Utils;

import cvlib.zcard.ZCard;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jnbis.WSQDecoder;

public class NFCUtils {
	private static final String TAG = NFCUtils.class.getPackage().getName() + ".NFCUtils";
    public static String JP2_MIME = "image/jp2";
    public static String JPEG2000_MIME = "image/jpeg2000";
    public static String WSQ_MIME = "image/x-wsq";


    static class BoundedInputStream extends FilterInputStream {
		private long limit, count;

		@Override
		public int read() throws IOException {
			// Once count reaches limit, every read reports end of stream; count advances in
			// finally, so a read that throws still uses up one byte of the budget.
			if (count >= limit)
				return -1;
			try {
				return super.read();
			} finally {
				count++;
			}
		}

		protected BoundedInputStream() {
			super(null);
		}

	};

    private static Bitmap toBitmap(org.jnbis.Bitmap bmp){
        byte[] raw = bmp.getPixels();
        int [] colours = new int[raw.length];
        for (int i=0;i<raw.length;i++){
            // Each byte is one grey level copied into red, green and blue with full alpha; masking
            // with 0xFF stops sign extension, so 0x80 becomes 0xff808080 rather than a negative
            // value filling the high bits.
            int grey = 0xff000000 | ((raw[i]&0xFF)<<16 | (raw[i]&0xFF)<<8 | (raw[i])&0xFF);
            colours[i] = grey;
        }
        Bitmap b = Bitmap.createBitmap(colours,0,bmp.getWidth(),bmp.getWidth(),bmp.getHeight(), Bitmap.Config.ARGB_8888);
        return b;
    }
	
	public static Bitmap decodeImage(byte[] facedata, int faceImageSize, String transferSyntax)
			throws IOException {
		
		ByteArrayInputStream fdis = new ByteArrayInputStream(facedata);
		synchronized(fdis) {
			DataInputStream dis = new DataInputStream(fdis);
			
			// read face image bytes
			byte[] imageBytes = new byte[faceImageSize];
			// Throws EOFException when facedata holds fewer than faceImageSize bytes; any bytes
			// past that count are ignored.
			dis.readFully(imageBytes);
			ByteArrayInputStream dis2 = new ByteArrayInputStream(imageBytes);

			// open jpeg2000
			if (JP2_MIME.equalsIgnoreCase(transferSyntax) || JPEG2000_MIME.equalsIgnoreCase(transferSyntax)) {

					ZCard zlib = new ZCard();
					zlib.open();
					byte[] bytesOut = zlib.convert(imageBytes);
					dis2 = new ByteArrayInputStream(bytesOut);

					Bitmap bitmap = BitmapFactory.decodeStream(dis2);
					zlib.close();
					return bitmap;

			}
			// open wsq
			else if (WSQ_MIME.equalsIgnoreCase(transferSyntax)) {
                org.jnbis.Bitmap wsq = WSQDecoder.decode(dis2);
                return toBitmap(wsq);

			}
			// open remaining bitmaps
			else {
				return BitmapFactory.decodeStream(dis2);
			}
		}
	}

	public static String formatDate(String dateString) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");

		Date formattedDate = null;
		try {
			formattedDate = sdf.parse(dateString);

		} catch (ParseException e) {
            Utils.logMessage(TAG, e.getMessage());
            return dateString;
		}

		sdf.applyPattern("dd-MMM-yyyy");
		dateString = sdf.format(formattedDate);
		return dateString;
	}

}
