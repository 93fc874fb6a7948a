/*
 * Keeps three service base URLs with defaults and checks caller-supplied URLs against fixed lists
 * of approved host suffixes. Field names differ from the accessors: each getter returns the field
 * its matching setter writes. getAcasUrl pairs with setAcasEndpoint, getCssnWebServicesUrl with
 * setCssnUrl and getAssureIdUrl with setAssureIdUrl. Credential's initializers call the setters
 * once and combine the two check results.
 */
package com.norrilin.acuantcommon.model;

public class Endpoints {

    private String acasUrl = "https://imaging.example";
    private String cssnWebServicesUrl = "https://documents.example";
    private String assureIdUrl = "https://auth.vendor.example";

    private final String[] approvedAcasHosts =
                                                {"auth.vendor-dev.example",
                                                 "auth.vendor.example"};

    private final String[] approvedOzoneHosts =
                                                {"chip.vendor.example",
                                                 "chip.vendor-dev.example"};

    public String getAcasUrl() {
        return assureIdUrl;
    }

    public String getCssnWebServicesUrl() {
        return acasUrl;
    }

    public String getAssureIdUrl() {
        return cssnWebServicesUrl;
    }

    public boolean setAcasEndpoint(String acasUrl) {
        boolean bretVal = false;
        if (acasUrl == null || acasUrl.trim().equalsIgnoreCase("")) {
            // return valid for the null case
            bretVal = true;
        } else {
            for (String validAcas : approvedAcasHosts) {
                if (acasUrl.endsWith(validAcas)) {
                    bretVal = true;
                    break;
                }
            }
            if (bretVal) {
                assureIdUrl = acasUrl.trim() + "/v1";
                assureIdUrl = assureIdUrl.trim();
                bretVal = true;
            } else {
                // set assureIdUrl to unapproved
                assureIdUrl = "unApprovedAcasEndpoint";
            }
        }
        return bretVal;
    }

    public void setAcasEndpointPath(String path) {
        // the built path is not kept
        if ((path != null) && !(path.trim().equalsIgnoreCase("")))
            path = path.trim() + "/api/v1";
    }

    public void setCssnUrl(String path){
        if ((path != null) && !(path.trim().equalsIgnoreCase(""))) {
            acasUrl = path.trim() + "/api/v1";
            acasUrl = acasUrl.trim();
        }
    }

    public void setAssureIdUrl(String path){
        if ((path != null) && !(path.trim().equalsIgnoreCase(""))) {
            cssnWebServicesUrl = path.trim();
            cssnWebServicesUrl = cssnWebServicesUrl.trim();
        }
    }

    /**
     * Applies the same suffix rule as setAcasEndpoint to the Ozone hosts, but stores nothing and
     * only reports the result.
     */
    public boolean isOzoneHost(String hostUrl){
        boolean bretVal = false;
        if (hostUrl == null || hostUrl.trim().equalsIgnoreCase("")) {
            // return valid since there is no ozone url to check
            bretVal = true;
        } else {
            for (String oHost : approvedOzoneHosts) {
                if (hostUrl.endsWith(oHost)) {
                    bretVal = true;
                    break;
                }
            }
            if (bretVal) {
                hostUrl = hostUrl.trim();
            }
        }
        return bretVal;
    }

    public void setOzoneUrl(String path){
        // the built path is not kept
        if ((path != null) && !(path.trim().equalsIgnoreCase("")))
            path = path.trim() + "/api/v1";
    }
}
