/*
 * Mutable holder for one license's flags and text details, filled through setters and read back
 * through a few getters. The nested Factory makes a separate instance with every field copied, so
 * a caller can change the copy without touching the source. No field is checked or derived; each
 * setter stores its argument as given.
 */
package com.norrilin.mobilesdk;

public class LicenseDetails {

    /**
     * Boolean flags start false and strings start null until a setter runs.
     */
    private boolean active;
    private boolean trial;
    private boolean revoked;
    private boolean perpetual;
    private String key;
    private String product;
    private String edition;
    private boolean enabled;
    private String startDate;
    private String endDate;
    private boolean demo;
    private String owner;
    private boolean locked;
    private boolean purchased;
    private boolean suspended;
    private String deviceId;
    private String deviceName;
    private String region;
    private String plan;
    /**
     * Seats is kept as text; nothing here parses it as a number.
     */
    private String seats;
    private String notes;

    /**
     * Outside code can read only revoked, purchased, locked, active and deviceName; the other
     * fields can only be written through setters.
     */
    public boolean getRevoked() { return revoked; }
    public boolean getPurchased() { return purchased; }

    public boolean getLocked() {
        return locked;
    }


    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public void setPerpetual(boolean perpetual) {
        this.perpetual = perpetual;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean getActive() {
        return active;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setSeats(String seats) {
        this.seats = seats;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Being nested, Factory can read and write the private fields directly, which lets copy skip
     * the missing getters.
     */
    public static class Factory {

        /**
         * Returns null for a null argument instead of throwing.
         */
        public static LicenseDetails copy(LicenseDetails licenseDetails) {
            LicenseDetails licenseDetailsCopy = null;
            if (licenseDetails != null) {
                // The copy is a new object, so later setter calls on either instance do not affect
                // the other.
                licenseDetailsCopy = new LicenseDetails();
                licenseDetailsCopy.active = licenseDetails.active;
                licenseDetailsCopy.trial = licenseDetails.trial;
                licenseDetailsCopy.perpetual = licenseDetails.perpetual;
                // Strings are shared by reference, which keeps the copy independent because String
                // is immutable.
                licenseDetailsCopy.key = licenseDetails.key;
                licenseDetailsCopy.product = licenseDetails.product;
                licenseDetailsCopy.edition = licenseDetails.edition;
                licenseDetailsCopy.enabled = licenseDetails.enabled;
                licenseDetailsCopy.startDate = licenseDetails.startDate;
                licenseDetailsCopy.endDate = licenseDetails.endDate;
                licenseDetailsCopy.demo = licenseDetails.demo;
                licenseDetailsCopy.owner = licenseDetails.owner;
                licenseDetailsCopy.locked = licenseDetails.locked;
                licenseDetailsCopy.suspended = licenseDetails.suspended;
                licenseDetailsCopy.deviceId = licenseDetails.deviceId;
                licenseDetailsCopy.deviceName = licenseDetails.deviceName;
                licenseDetailsCopy.region = licenseDetails.region;
                licenseDetailsCopy.plan = licenseDetails.plan;
                licenseDetailsCopy.seats = licenseDetails.seats;
                licenseDetailsCopy.notes = licenseDetails.notes;
                licenseDetailsCopy.purchased = licenseDetails.purchased;
                // All 21 fields are copied, so a field added to the class must also be added to
                // this list or copies will hold its default.
                licenseDetailsCopy.revoked = licenseDetails.revoked;
            }
            return licenseDetailsCopy;
        }

    }

    public String getDeviceName() {
        return deviceName;
    }

}
