/*
 * Holds the process-wide login and endpoint settings as a singleton that one of two synchronized
 * initializers creates; getInstance returns null until then. initializeFromToken passes the JWT to
 * setBearerToken, which reads its expiry through parseExpiration before storing it. Both
 * initializers configure an Endpoints object and combine its two host checks into endpointsValid.
 */
package com.norrilin.acuantcommon.model;

import android.util.Base64;

import com.norrilin.acuantcommon.initializer.SecureAuthorizations;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Credential {
    public String username = null;
    public String password = null;
    public NorrilinJwtToken token = null;
    public String subscription = null;
    public Endpoints endpoints = null;
    @Deprecated
    public Authorizations authorizations = new Authorizations();
    public SecureAuthorizations secureAuthorizations = new SecureAuthorizations();
    /**
     * An initializer sets this to false when either approved URL fails its host check; null or
     * blank URLs pass.
     */
    public boolean endpointsValid = true;

    private static Credential instance = null;

    private Credential() {
    }

    public static Credential getInstance() {
        return instance;
    }

    /**
     * Reads the exp claim from a JWT. It splits on dots, needs at least three segments,
     * Base64url-decodes the second one and parses it as JSON. exp counts seconds, so exp 60
     * becomes a Date 60000 ms after the epoch. It returns null for too few segments, a missing or
     * null exp, or unparsable JSON, while an invalid Base64 segment throws instead.
     */
    private static Date parseExpiration(String token)  {
        String[] parts = token.split("\\.");
        if (parts.length < 3)
            return null;
        byte[] decoded = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP);
        JSONObject claim = null;
        try {
            claim = new JSONObject(new String(decoded));
            if (claim.isNull("exp"))
                return null;
            long expiration = claim.getLong("exp");
            return new Date(expiration * 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized void initialize(String username,
                                               String password,
                                               String subscription,
                                               String acasEndpointPath,
                                               String assureIdUrl,
                                               String cssnUrl,
                                               String ozoneUrl,
                                               String acasApprovedUrl,
                                               String ozoneApprovedUrl) {

        // Only the first initialization takes effect; a later call with different values leaves
        // the existing instance untouched.
        if (instance == null ) {
            instance = new Credential();
            instance.endpoints = new Endpoints();
            instance.username = username;
            instance.password = password;
            instance.subscription = subscription;
            instance.endpoints.setAcasEndpointPath(acasEndpointPath);
            instance.endpoints.setAssureIdUrl(assureIdUrl);
            instance.endpoints.setCssnUrl(cssnUrl);
            instance.endpoints.setOzoneUrl(ozoneUrl);

            // setAcasEndpoint both checks and stores the approved URL, while isOzoneHost only
            // checks; both accept null or blank input.
            boolean validAcas = instance.endpoints.setAcasEndpoint(acasApprovedUrl);
            boolean validOzone = instance.endpoints.isOzoneHost(ozoneApprovedUrl);
            instance.endpointsValid = (validAcas && validOzone);
        }
    }

    public static synchronized void initializeFromToken(String jwtToken,
                                                        String subscription,
                                                        String acasEndpointPath,
                                                        String assureIdUrl,
                                                        String cssnUrl,
                                                        String ozoneUrl,
                                                        String acasApprovedUrl,
                                                        String ozoneApprovedUrl) {
        if (instance == null) {
            instance = new Credential();
            instance.endpoints = new Endpoints();
            // instance must be assigned before this call because setBearerToken writes into it. If
            // the token is rejected, token stays null, and so do username and password in this
            // path.
            setBearerToken(jwtToken);
            instance.subscription = subscription;
            instance.endpoints.setAcasEndpointPath(acasEndpointPath);
            instance.endpoints.setAssureIdUrl(assureIdUrl);
            instance.endpoints.setCssnUrl(cssnUrl);
            instance.endpoints.setOzoneUrl(ozoneUrl);

            boolean validAcas = instance.endpoints.setAcasEndpoint(acasApprovedUrl);
            boolean validOzone = instance.endpoints.isOzoneHost(ozoneApprovedUrl);
            instance.endpointsValid = (validAcas && validOzone);
        }
    }

    /**
     * Replaces the token only when an expiry can be parsed and the new token reports isValid().
     * Any exception, including one from a null jwtToken or from a call made while instance is
     * still null, is caught and yields false.
     */
    public static boolean setBearerToken(String jwtToken) {
        try {
            Date expiration = parseExpiration(jwtToken);
            if (expiration != null) {
                NorrilinJwtToken token = new NorrilinJwtToken(jwtToken, expiration);
                if (token.isValid()) {
                    instance.token = token;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
