/*
 * Reads an electronic travel document's chip over NFC on a background thread. It unlocks the chip
 * with Basic Access Control built from the document number and two dates, then collects data
 * groups and runs the authentication and integrity checks. readPassport drives one fixed sequence
 * on a single PassportService, recording every result in a NorrilinNFCCardDetails. Chip
 * authentication leaves its result in the static caResult for terminal authentication, and active
 * authentication loads the security object that the hash and signature checks read, so the step
 * order matters. Results reach the UI only through notifySuccess or notifyError, which post to the
 * activity's UI thread and call the controller's tag-reading listener.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.util.Log;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.NorrilinNFCCardDetails;
import com.norrilin.mobilesdk.NFCUtils;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.CVCAFile;
import org.jmrtd.lds.DisplayedImageInfo;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG3File;
import org.jmrtd.lds.icao.DG4File;
import org.jmrtd.lds.icao.DG5File;
import org.jmrtd.lds.icao.DG6File;
import org.jmrtd.lds.icao.DG7File;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.protocol.CAResult;

/**
 * The AsyncTask takes the tag as input and reports no progress. Its String result always comes
 * back null from readPassport, because both outcomes are delivered through the notify methods
 * instead.
 */
public class NdefReaderTask extends AsyncTask<Tag, Void, String> {
    /**
     * Class.toString yields the name prefixed with "class ", and that whole string is used as the
     * log tag.
     */
    private static final String TAG = NdefReaderTask.class.toString();

    private String documentNumber;
    private String dateOfBirth;
    private String dateOfExpiry;
    private Activity activity;

    static {
        // Runs once when the class loads and appends the SpongyCastle provider.
        // MessageDigest.getInstance and the SOD signature check can then resolve algorithm names
        // taken from the chip that the platform providers may not offer.
        Security.addProvider(new org.spongycastle.jce.provider.BouncyCastleProvider());
    }

    /**
     * Static, so it is shared by every instance of the task. readPassport resets it at the start,
     * performChipAuthentication fills it, and performTerminalAuthentication consumes it within the
     * same read.
     */
    private static CAResult caResult = null;

    /**
     * The three strings go straight into the BACKey. If activity is null, the read still runs, but
     * no success or error callback is ever delivered.
     */
    public NdefReaderTask(Activity activity, String documentNumber, String dateOfBirth, String dateOfExpiry) {
        this.activity = activity;
        this.documentNumber = documentNumber;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiry = dateOfExpiry;
    }

    @Override
    protected String doInBackground(Tag... tags) {
        // Runs on the AsyncTask worker thread, so all chip I/O stays off the UI thread.
        return readPassport(tags);
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        // Always receives null, since readPassport returns null on every path.
        onReadComplete(errorMessage);
    }

    protected String readPassport(Tag... tags) {
        Log.d(TAG, "Reading NFC");
        // Raises the pooled worker thread's priority for the whole chip session. The thread keeps
        // that priority afterwards.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        InputStream is = null;
        // Cleared so that terminal authentication never sees a chip-authentication result left
        // over from an earlier read.
        caResult = null;
        PassportService service = null;
        try {
            BACKey bacKey = new BACKey(documentNumber, dateOfBirth, dateOfExpiry);
            // Only the first tag is used. An empty array throws an index exception, which the
            // generic catch below reports through notifyError.
            Tag tag = tags[0];
            IsoDep isoDep = IsoDep.get(tag);
            // A tag without IsoDep cannot carry ISO 14443-4 APDUs. The supported technologies are
            // joined with single spaces for the message; for example, NfcA and MifareClassic
            // become "android.nfc.tech.NfcA android.nfc.tech.MifareClassic".
            if(isoDep==null ){
                String[] techList = tag.getTechList();
                String tech = "";
                if(techList!=null && techList.length>0){
                    for(int i=0;i<techList.length;i++){
                        tech += techList[i] + " ";
                    }
                    tech = tech.trim();
                }
                if(tech==null || tech.length()==0){
                    notifyError( "The e-Chip is not supported" );
                }
                else{
                    notifyError( "The e-Chip ("+tech+") is not supported" );
                }
                // Returning here still runs the finally block, but is and service are both null at
                // this point, so nothing gets closed.
                return null;
            }
            // Sets a 5000 ms transceive timeout for every later command on this tag.
            isoDep.setTimeout( 5000 );

            CardService cardService = CardService.getInstance( isoDep );

            service = new PassportService( cardService );
            service.open();
            service.sendSelectApplet( false );
            // BAC must follow opening the service and selecting the applet. Every later file read
            // goes through the secure channel it sets up, so a wrong document number or date fails
            // here with a CardServiceException.
            service.doBAC( bacKey );

            is = service.getInputStream( PassportService.EF_DG1 );
            DG1File dg1 = (DG1File) LDSFileUtil.getLDSFile( PassportService.EF_DG1, is );
            NorrilinNFCCardDetails card = new NorrilinNFCCardDetails( dg1 );
            // Keeps the raw DG1 bytes so that verifyDataGroupHashes can hash them against entry 1
            // of the security object.
            card.setDg1Encoded( dg1.getEncoded() );

            // All three flags start true. Each authentication step below resets its own flag to
            // false when it fails.
            card.setCaSupported( true );
            card.setTaSupported( true );
            card.setAaSupported( true );
            // readFaceImage also stores the DG2 bytes. A null photo means DG2 was missing or could
            // not be decoded; it does not stop the read.
            Bitmap photo = readFaceImage( service, card );
            Bitmap signature = loadDisplayedImage( service );


            // Reads the optional groups. A group that is absent or refused is simply left unset on
            // the card.
            readDataGroups( service, card ) ;
            // Chip authentication comes first because it fills caResult for the terminal step.
            // Active authentication stores the SOD, its digest algorithm and its hash map in the
            // card, and the hash and certificate checks further down read them from there.
            boolean caStatus = performChipAuthentication( service, card );
            card.setCaAunthenticated( caStatus );
            boolean activeAuthenticationStatus = performActiveAuthentication( service, card );
            card.setAaAunthenticated( activeAuthenticationStatus );
            boolean terminalAuthenticationStatus = performTerminalAuthentication( service, caResult, documentNumber, card );
            card.setTaAunthenticated( terminalAuthenticationStatus );

            boolean isDgHashSuccess = verifyDataGroupHashes(card);
            card.setAuthenticDataGroupHashes( isDgHashSuccess );

            // Yields null for a certificate that is valid now, or the validity exception's message
            // otherwise.
            String docSigningCertificateError = checkDocSigningCertificate( card );
            card.setDocSignerValidity( docSigningCertificateError );
            boolean isDocSigningCertSuccess = verifySodSignature(card);
            card.setAuthenticDocSignature(isDocSigningCertSuccess);

            notifySuccess(card,photo,signature);
            return null;
        } catch ( CardServiceException ex ) {
            notifyError(ex.getMessage());
            return null;
        } catch ( IOException ex ) {
            notifyError(ex.getMessage());
            return null;
        } catch(Exception ex){
            notifyError(ex.getMessage());
            return null;
        } finally {
            // Closes the stream and the service on every path. An error while closing is posted as
            // well, even after a success has already been queued.
            try {
                if ( is != null ) {
                    is.close();
                }
                if(service !=null) {
                    service.close();
                }
            } catch(Exception ex){
                notifyError(ex.getMessage());
            }
        }
    }

    /**
     * Decodes each displayed image in DG7 and returns only the last one. It returns null if DG7
     * has no images, cannot be read, or a read fails partway.
     */
    private static Bitmap loadDisplayedImage(PassportService service){
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG7 );
            DG7File dg7 = (DG7File) LDSFileUtil.getLDSFile( PassportService.EF_DG7, is );
            Bitmap decodedImage = null;
            for(DisplayedImageInfo imageInfo : dg7.getImages()){
                int imageLength = imageInfo.getImageLength() ;
                String imageType = imageInfo.getMimeType() ;
                InputStream dis = imageInfo.getImageInputStream();
                DataInputStream dataInputStream = new DataInputStream(dis);
                // The buffer is sized from the declared image length. readFully then blocks until
                // it is full or throws EOFException, which the IOException catch below turns into
                // null.
                byte[] buffer = new byte[imageLength];
                dataInputStream.readFully(buffer);

                decodedImage = NFCUtils.decodeImage(buffer, imageLength,imageType);
            }
            return decodedImage;
        } catch ( CardServiceException ex ) {
            return null;
        } catch ( IOException ex ) {
            return null;
        } finally {
            try {
                if ( is != null ) {
                    is.close();
                }
            } catch ( IOException ex ) { }
        }
    }

    private String checkDocSigningCertificate(NorrilinNFCCardDetails card) {
        try {
            // Reads the document signing certificate from the SOD that performActiveAuthentication
            // stored on the card.
            X509Certificate cert = card.getSodFile().getDocSigningCertificate();
            // Checks against the current device time. The expired and not-yet-valid exceptions are
            // both CertificateException subclasses, so either case returns its message.
            cert.checkValidity();
        } catch (CertificateException ce) {
            return ce.getMessage();
        }
        return  null; 
    }

    /**
     * Each reader opens and closes its own stream. One group failing does not stop the others.
     */
    private static void readDataGroups(PassportService service, NorrilinNFCCardDetails card){
        readFingerprints(service, card);
        readIris(service, card);
        readDisplayedPortrait(service, card);
        readDG6( service, card );
        readDisplayedSignature(service, card);
        readPersonalDetailsExtra(service, card);
        readDocumentDetailsExtra(service, card);
    }

    /**
     * Reads EF.CVCA for the CA reference and DG14, then runs terminal authentication with the chip
     * authentication result from the same session. Returns true only if doTA completes. Each
     * caught failure is logged and yields false.
     */
    private static boolean performTerminalAuthentication( PassportService service, CAResult caResult, String documentNumber, NorrilinNFCCardDetails card ) {
        InputStream is = null;
        InputStream is2 = null;
        try {
            is2 = service.getInputStream( PassportService.EF_CVCA );
            CVCAFile cvcaFile = (CVCAFile) LDSFileUtil.getLDSFile( PassportService.EF_CVCA, is2 );

            is = service.getInputStream( PassportService.EF_DG14 );
            DG14File dg14 = (DG14File) LDSFileUtil.getLDSFile( PassportService.EF_DG14, is );
            service.doTA(cvcaFile.getCAReference(), null, null, null, caResult, documentNumber);
            card.setTaSupported( true );
            return true;
        } catch ( FileNotFoundException e ) {
            card.setTaSupported( false );
            Log.e( TAG, e.getLocalizedMessage() );
        } catch ( IOException e ) {
            card.setTaSupported( false );
            Log.e( TAG, e.getLocalizedMessage() );
        } catch(CardServiceException e) {
            Log.e(TAG, e.getLocalizedMessage());
            card.setTaSupported(false);
        } catch(IllegalArgumentException e) {
            // No terminal certificates or key here, so the authentication fails without ending the read
            Log.e(TAG, e.getLocalizedMessage());
        }
        // Reached only when authentication did not complete; closes whichever of the two streams
        // were opened.
        try {
            if(is!=null) {
                is.close();
            }
            if(is2!=null) {
                is2.close();
            }
        } catch ( IOException ex ) {
        }
        return false;
    }

    /**
     * Stores DG3 only if its encoding is non-empty. A missing file or a refused read is swallowed,
     * which leaves the DG3 bytes unset, so the hash check passes over that entry.
     */
    private static void readFingerprints( PassportService service, NorrilinNFCCardDetails card ) {
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG3 );
            DG3File dg3 = (DG3File) LDSFileUtil.getLDSFile( PassportService.EF_DG3, is );
            byte[] encoded = dg3.getEncoded();
            if(encoded!=null&&encoded.length>0) {
                card.setDg3Encoded(encoded);
            }
        } catch ( CardServiceException ex ) {
        } catch ( FileNotFoundException ex ) {
        } catch ( IOException ex ) {
        } finally {
            try {
                if(is!=null) {
                    is.close();
                }
            } catch ( IOException ex ) { }
        }
    }

    /**
     * Returns true only if the SOD carries a signing certificate, that certificate has an encoding
     * and a signature algorithm name, and the encrypted digest is present and checks out. A
     * GeneralSecurityException yields false.
     */
    private boolean verifySodSignature(NorrilinNFCCardDetails card) {
        try {
            SODFile sodFile = card.getSodFile();
            X509Certificate sodCertificate = sodFile.getDocSigningCertificate() ;
            if(sodCertificate!=null) {
                byte[] docSignature = sodFile.getEncryptedDigest();
                String sigAlg = sodCertificate.getSigAlgName();
                if(sodCertificate.getEncoded()!=null&&sigAlg!=null&&docSignature!=null) {
                    // The signer info's own algorithm, over the signed attributes where the document has them
                    return sodFile.checkDocSignature(sodCertificate);
                }
            }
        } catch (GeneralSecurityException e) {
            return false;
        }
        return false;
    }

    private static void readIris(PassportService service, NorrilinNFCCardDetails card){
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG4 );
            DG4File dg4 = (DG4File) LDSFileUtil.getLDSFile( PassportService.EF_DG4, is );
            byte[] encoded = dg4.getEncoded();
            if(encoded!=null&&encoded.length>0) {
                card.setDg4Encoded(encoded);
            }
        } catch ( CardServiceException ex ) {
        } catch ( FileNotFoundException ex ) {
        } catch ( IOException ex ) {
        } finally {
            try {
                if(is!=null) {
                    is.close();
                }
            } catch ( IOException ex ) { }
        }
    }

    /**
     * Goes through every data group number listed in the SOD. For groups 1 to 15 whose bytes were
     * stored, it hashes those bytes with the SOD's digest algorithm and compares the result to the
     * listed value. Entries with no stored bytes, or numbered above 15, are passed over as
     * matching. An empty map returns true.
     */
    private boolean verifyDataGroupHashes(NorrilinNFCCardDetails card) {
        Map<Integer, byte[]> dataGroupHashes = card.getDataGroupHashes();
        Set<Integer> set = dataGroupHashes.keySet();
        for(Integer i : set) {
            byte[]value  =  dataGroupHashes.get(i) ;

            // Checked for each entry, so the first entry stops the whole check with false. An
            // empty hash map never reaches this check.
            if(card.getDigestAlgorithm() == null){
                Log.d("NORRILIN_NFC_TAG", "Digest algorithm is null.Please make sure compile ('com.madgag.spongycastle:prov:1.54.0.0') is added in the build script");
                return false;
            }
            try {
                // A new MessageDigest is created for each entry, so no digest state carries over
                // between groups.
                MessageDigest digest = MessageDigest.getInstance( card.getDigestAlgorithm() );
                byte[] dgDigest = null;

                // Get Hash value for selected DG
                if(i==1&&card.getDg1Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg1Encoded() );
                }
                else if(i==2&&card.getDg2Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg2Encoded() );
                }
                else if(i==3&&card.getDg3Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg3Encoded() );
                }
                else if(i==4&&card.getDg4Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg4Encoded() );
                }
                else if(i==5&&card.getDg5Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg5Encoded() );
                }
                else if(i==6&&card.getDg6Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg6Encoded() );
                }
                else if(i==7&&card.getDg7Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg7Encoded() );
                }
                else if(i==8&&card.getDg8Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg8Encoded() );
                }
                else if(i==9&&card.getDg9Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg9Encoded() );
                }
                else if(i==10&&card.getDg10Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg10Encoded() );
                }
                else if(i==11&&card.getDg11Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg11Encoded() );
                }
                else if(i==12&&card.getDg12Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg12Encoded() );
                }
                else if(i==13&&card.getDg13Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg13Encoded() );
                }
                else if(i==14&&card.getDg14Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg14Encoded() );
                }
                else if(i==15&&card.getDg15Encoded()!=null) {
                    dgDigest = digest.digest( card.getDg15Encoded() );
                }

                // The lengths are compared before any byte. For example, a 32-byte SHA-256 digest
                // against a 20-byte listed value fails at once; with equal lengths, the first
                // differing index returns false.
                if(dgDigest != null && dgDigest.length>0) {
                    if(dgDigest.length != value.length) {
                        Log.d("NORRILIN_NFC_TAG","Hash did not match for key "+i+"    value :"+ value  + "    length="+value.length);
                        return false;
                    }
                    for (int j=0;j<dgDigest.length;j++) {
                        if (dgDigest[j] != value[j]) {
                            Log.d("NORRILIN_NFC_TAG","i="+j+"    dgDigest="+ dgDigest[j]  + "        value="+value[j]+"   Hash did not match for key "+i+"    value :"+ value  + "    length="+value.length+ "   dgDigest="+dgDigest);
                            return false;
                        }
                    }
                }
            } catch (NoSuchAlgorithmException nfe ) {}
            Log.d("NORRILIN_NFC_TAG","Hash matched for key "+i);
        }
        return true;
    }

    /**
     * Stores DG5 only if its encoding is non-empty. A missing file or a refused read is ignored.
     */
    private static void readDisplayedPortrait( PassportService service, NorrilinNFCCardDetails card ) {
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG5 );
            DG5File dg5 = (DG5File) LDSFileUtil.getLDSFile( PassportService.EF_DG5, is );
            byte[] encoded = dg5.getEncoded();
            if(encoded!=null&&encoded.length>0) {
                card.setDg5Encoded(encoded);
            }
        } catch ( CardServiceException ex ) {
        } catch ( FileNotFoundException ex ) {
        } catch ( IOException ex ) {
        } finally {
            try {
                if(is!=null) {
                    is.close();
                }
            } catch ( IOException ex ) { }
        }
    }

    /**
     * Same pattern for DG6: non-empty bytes are stored, and absence or failure is ignored.
     */
    private static void readDG6( PassportService service, NorrilinNFCCardDetails card ) {
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG6 );
            DG6File dg6 = (DG6File) LDSFileUtil.getLDSFile( PassportService.EF_DG6, is );
            byte[] encoded = dg6.getEncoded();
            if(encoded!=null&&encoded.length>0) {
                card.setDg6Encoded(encoded);
            }
        } catch ( CardServiceException ex ) {
        } catch ( FileNotFoundException ex ) {
        } catch ( IOException ex ) {
        } finally {
            try {
                if(is!=null) {
                    is.close();
                }
            } catch ( IOException ex ) { }
        }
    }

    /**
     * Reads DG7 again, this time only to keep its raw bytes for the hash check. loadDisplayedImage
     * read it earlier to decode the image.
     */
    private static void readDisplayedSignature(PassportService service, NorrilinNFCCardDetails card){
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG7 );
            DG7File dg7 = (DG7File) LDSFileUtil.getLDSFile( PassportService.EF_DG7, is );
            byte[] encoded = dg7.getEncoded();
            if(encoded!=null&&encoded.length>0) {
                card.setDg7Encoded(encoded);
            }
        } catch ( CardServiceException ex ) {
        } catch ( FileNotFoundException ex ) {
        } catch ( IOException ex ) {
        } finally {
            try {
                if(is!=null) {
                    is.close();
                }
            } catch ( IOException ex ) { }
        }
    }

    /**
     * Stores DG11 only if its encoding is non-empty. A missing file or a refused read is ignored.
     */
    private static void readPersonalDetailsExtra( PassportService service, NorrilinNFCCardDetails card ) {
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG11 );
            DG11File dg11 = (DG11File) LDSFileUtil.getLDSFile( PassportService.EF_DG11, is );
            byte[] encoded = dg11.getEncoded();
            if(encoded!=null&&encoded.length>0) {
                card.setDg11Encoded(encoded);
            }
        } catch ( CardServiceException ex ) {
        } catch ( FileNotFoundException ex ) {
        } catch ( IOException ex ) {
        } finally {
            try {
                if(is!=null) {
                    is.close();
                }
            } catch ( IOException ex ) { }
        }
    }

    /**
     * Stores DG12 only if its encoding is non-empty. A missing file or a refused read is ignored.
     */
    private static void readDocumentDetailsExtra( PassportService service, NorrilinNFCCardDetails card ) {
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG12 );
            DG12File dg12 = (DG12File) LDSFileUtil.getLDSFile( PassportService.EF_DG12, is );
            byte[] encoded = dg12.getEncoded();
            if(encoded!=null&&encoded.length>0) {
                card.setDg12Encoded(encoded);
            }
        } catch ( CardServiceException ex ) {
        } catch ( FileNotFoundException ex ) {
        } catch ( IOException ex ) {
        } finally {
            try {
                if(is!=null) {
                    is.close();
                }
            } catch ( IOException ex ) { }
        }
    }

    /**
     * Returns the last face image decoded across all face infos, or null on a card error or an I/O
     * error.
     */
    private static Bitmap readFaceImage( PassportService service, NorrilinNFCCardDetails card ) {
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG2 );
            DG2File dg2 = (DG2File) LDSFileUtil.getLDSFile( PassportService.EF_DG2, is );
            // The DG2 bytes are stored before decoding starts. A later decoding failure still
            // leaves them on the card for the hash check.
            card.setDg2Encoded(dg2.getEncoded());
            Bitmap decodedImage = null;
            for ( FaceInfo fi : dg2.getFaceInfos() ) {
                for ( FaceImageInfo fii : fi.getFaceImageInfos() ) {
                    int imageLength = fii.getImageLength();
                    String imageType = fii.getMimeType();
                    InputStream dataInputStream = fii.getImageInputStream();
                    DataInputStream dis = new DataInputStream(dataInputStream);
                    byte[] buffer = new byte[imageLength];
                    dis.readFully(buffer);

                    decodedImage = NFCUtils.decodeImage(buffer, imageLength,imageType);
                }
            }
            return decodedImage;
        } catch ( CardServiceException ex ) {
        } catch ( IOException ex ) {
        } finally {
            try {
                if ( is != null ) {
                    is.close();
                }
            } catch ( IOException ex ) { }
        }
        return null;
    }

    /**
     * Reads DG14, stores its bytes, and runs chip authentication with the first listed key. It
     * returns true only if doCA completes, and on a file, I/O or card error it marks CA
     * unsupported.
     */
    private static boolean performChipAuthentication( PassportService service, NorrilinNFCCardDetails card ) {
        InputStream is = null;
        try {
            is = service.getInputStream( PassportService.EF_DG14 );
            DG14File dg14 = (DG14File) LDSFileUtil.getLDSFile( PassportService.EF_DG14, is );
            card.setDg14Encoded( dg14.getEncoded());

            // Only the first chip authentication key is used
            Map.Entry<BigInteger, PublicKey> entry = dg14.getChipAuthenticationPublicKeyInfos().entrySet().iterator().next();
            BigInteger keyId = entry.getKey();
            PublicKey publicKey = entry.getValue();
            Log.i("EMRTD", "Chip Authentication starting");
            service.close();
            service.open();
            // Saved into the static field so that performTerminalAuthentication, which runs after
            // active authentication, can pass it to doTA.
            caResult = service.doCA( keyId, publicKey );
            Log.i("EMRTD", "Chip authentnication succeeded");
            card.setCaSupported(true);
            return true;
        } catch ( FileNotFoundException e ) {
            card.setCaSupported(false);
            Log.e(TAG, e.getLocalizedMessage());
        } catch ( IOException e ) {
            card.setCaSupported( false );
            Log.e( TAG, e.getLocalizedMessage() );
        } catch(CardServiceException e) {
            card.setCaSupported(false);
            Log.e(TAG, e.getLocalizedMessage());
            return false;
        } finally {
            try {
                if(is!=null) {
                    is.close();
                }
            } catch ( IOException ex ) {
            }
        }
        return false;
    }

    /**
     * Besides active authentication, this step loads the SOD into the card. It does so before DG15
     * is read, so a chip without DG15 still gets its SOD, algorithms and hash map recorded.
     */
    private static boolean performActiveAuthentication(PassportService service, NorrilinNFCCardDetails card ) {
        InputStream is = null;
        InputStream is2 = null;
        try {
            is = service.getInputStream( PassportService.EF_SOD);
            SODFile sodFile = (SODFile) LDSFileUtil.getLDSFile(PassportService.EF_SOD, is);
            card.setSodFile(sodFile);
            card.setSODEncoded(sodFile.getEncoded());
            card.setLdsVersion(sodFile.getLDSVersion());
            String digestAlg = sodFile.getDigestAlgorithm();
            card.setDigestAlgorithm(digestAlg);
            String sigAlg = sodFile.getSignerInfoDigestAlgorithm();
            card.setSignatureAlgorithm(sigAlg);
            // This map drives verifyDataGroupHashes. Its keys are data group numbers and its
            // values are the expected digests.
            Map<Integer, byte[]> dataGroupHashesMap = sodFile.getDataGroupHashes();
            card.setDataGroupHashes(dataGroupHashesMap);

            is2 = service.getInputStream( PassportService.EF_DG15 );
            DG15File dg15 = (DG15File) LDSFileUtil.getLDSFile( PassportService.EF_DG15, is2 );
            card.setDg15Encoded( dg15.getEncoded());

            PublicKey pubKey = dg15.getPublicKey();
            byte[] challenge = new byte[0];
            int loopCounter = 0;
            // Generate an 8-bytes random challenge for AA.
            while(!(challenge.length==8) && loopCounter<3) {
                challenge = service.sendGetChallenge();
                loopCounter++;
            }
            service.close();
            service.open();
            // The digest and signature algorithm names read from the SOD above are passed along
            // with the DG15 public key and the challenge.
            service.doAA( pubKey, digestAlg, sigAlg, challenge );
            card.setAaSupported( true );
            return true;
        } catch ( FileNotFoundException ex ) {
            card.setAaSupported( false );
            Log.e( TAG, ex.getLocalizedMessage() );
        } catch ( IOException ex ) {
            card.setAaSupported( false );
            Log.e( TAG, ex.getLocalizedMessage() );
        } catch(CardServiceException ex) {
            card.setAaSupported(false);
            Log.e(TAG, ex.getLocalizedMessage());
        } finally {
            try {
                if(is!=null) {
                    is.close();
                }
                if(is2!=null) {
                	is2.close();
                }
            } catch ( IOException ex ) { }
        }  
        return false;
    }

    /**
     * Called on the worker thread. The work is posted to the UI thread, and the controller and its
     * listener are looked up only when the runnable runs there. If either is null at that point,
     * the result is dropped without any notice.
     */
    public void notifySuccess(NorrilinNFCCardDetails card, Bitmap photo, Bitmap signature) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getTagReadingListener() != null)
                        NorrilinAndroidMobileSDKController.getInstance().getTagReadingListener().onTagRead(card,photo,signature);
                }
            });
        }
    }

    /**
     * Posts to the UI thread like notifySuccess and is dropped the same way. The message can be
     * null when the caught exception carries none.
     */
    public void notifyError(String error){
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getTagReadingListener() != null)
                        NorrilinAndroidMobileSDKController.getInstance().getTagReadingListener().onTagReadingError(error);
                }
            });
        }
    }


    /**
     * Invoked on the UI thread through onPostExecute. The argument is null on every path through
     * readPassport.
     */
    protected void onReadComplete( String errorMessage ) {
        // Override this to process the result
    }
}
