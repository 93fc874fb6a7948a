/*
 * Data holder for what was read from a travel-document chip, built through the jmrtd and scuba
 * libraries. The constructor copies the machine-readable-zone identity fields out of a DG1File.
 * Raw data-group bytes, the security object, hash data, and protocol support or authentication
 * flags are then filled in afterwards through setters or direct public-field writes. Every field
 * is public, so getters and setters are conveniences and not the only access path. It implements
 * Serializable so it can be passed or stored as one object.
 */
package com.norrilin.mobilesdk;

import java.io.Serializable;
import java.util.Map;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;

public class NorrilinNFCCardDetails implements Serializable {

    /**
     * These identity fields are set only by the constructor, from the DG1 MRZ info; the two dates
     * first pass through NFCUtils.formatDate.
     */
    public String DateOfBirth;
    public String DateOfExpiry;
    public String DocumentCode;
    public String IssuingState;
    public String DocumentNumber;
    public String Nationality;
    public String OptionalData1;
    public String OptionalData2;
    public String PersonalNumber;
    public String PrimaryIdentifier;
    public String SecondaryIdentifier;

    /**
     * Holds the integer returned by MRZInfo.getDocumentType unchanged.
     */
    public int DocumentType;
    public Gender Gender;

    /**
     * Encoded bytes for each data group, stored by reference and null until assigned.
     */
    public byte[] dg1Encoded;
    public byte[] dg2Encoded;
    public byte[] dg3Encoded;
    public byte[] dg4Encoded;
    public byte[] dg5Encoded;
    public byte[] dg6Encoded;
    public byte[] dg7Encoded;

    public byte[] dg9Encoded;
    public byte[] dg10Encoded;
    public byte[] dg11Encoded;
    public byte[] dg12Encoded;
    public byte[] dg13Encoded;
    public byte[] dg14Encoded;
    public byte[] dg15Encoded;

    /**
     * dg8Encoded, dg9Encoded, dg10Encoded and dg13Encoded have getters but no setters, so they are
     * assigned only through the public fields.
     */
    public byte[] dg8Encoded;
    public byte[] SODEncoded;
    /**
     * setSodFile keeps this in step with sodFile; calling setSodFileContent alone leaves sodFile
     * unchanged.
     */
    public byte[] sodFileContent;

    /**
     * The map is stored and returned as the same reference, so changes made by the caller show
     * through.
     */
    public Map<Integer, byte[]> dataGroupHashes;
    public String digestAlgorithm;
    public String signatureAlgorithm;
    public boolean authenticDataGroupHashes;

    public boolean authenticDocSignature;
    public String docSignerValidity;

    public String mrzLine;

    /**
     * BAC starts as supported and authenticated, while the CA, TA and AA flags start false until
     * their setters run.
     */
    public boolean bacSupported = true;
    public boolean bacAunthenticated = true;

    public boolean caSupported;
    public boolean caAunthenticated;

    public boolean taSupported;
    public boolean taAunthenticated;

    public boolean aaSupported;
    public boolean aaAunthenticated;

    public String ldsVersion;

    public SODFile sodFile;

    /**
     * Like the other byte-array setters, this stores the caller's array as is, without copying.
     */
    public void setDg11Encoded(byte[] dg11EncodedData){
        dg11Encoded = dg11EncodedData;
    }
    public void setDg12Encoded(byte[] dg12EncodedData){
        dg12Encoded = dg12EncodedData;
    }
    public void setDg14Encoded(byte[] dg14EncodedData){
        dg14Encoded = dg14EncodedData;
    }
    public void setDg15Encoded(byte[] dg15EncodedData){
        dg15Encoded = dg15EncodedData;
    }
    public void setDg1Encoded(byte[] dg1EncodedData){
        dg1Encoded = dg1EncodedData;
    }
    public void setDg2Encoded(byte[] dg2EncodedData){
        dg2Encoded = dg2EncodedData;
    }
    public void setDg3Encoded(byte[] dg3EncodedData){
        dg3Encoded = dg3EncodedData;
    }
    public void setDg4Encoded(byte[] dg4EncodedData){
        dg4Encoded = dg4EncodedData;
    }
    public void setDg5Encoded(byte[] dg5EncodedData){
        dg5Encoded = dg5EncodedData;
    }

    public void setDg6Encoded(byte[] dg6EncodedData){
        dg6Encoded = dg6EncodedData;
    }

    public void setDg7Encoded(byte[] dg7EncodedData){
        dg7Encoded = dg7EncodedData;
    }

    public void setDigestAlgorithm(String digestAlgo){
        digestAlgorithm = digestAlgo;
    }
    public void setDocSignerValidity(String docSignerValidityString){
        docSignerValidity = docSignerValidityString;
    }
    public void setLdsVersion(String ldsVersionString){
        ldsVersion = ldsVersionString;
    }
    public void setSODEncoded(byte[] SODEncodedByte){
        SODEncoded = SODEncodedByte;
    }
    public void setSignatureAlgorithm(String signatureAlgo){
        signatureAlgorithm = signatureAlgo;
    }

    public void setSodFileContent(byte[] sodFileContent) {
        this.sodFileContent = sodFileContent;
    }

    /**
     * Stores the encoded bytes before the object itself, so sodFileContent always reflects this
     * SODFile's getEncoded. A null argument throws before either field changes.
     */
    public void setSodFile(SODFile sodFile) {
        setSodFileContent(sodFile.getEncoded());
        this.sodFile = sodFile;
    }

    public void setTaAunthenticated(boolean taAunthenticatedStatus) {
        this.taAunthenticated = taAunthenticatedStatus;
    }
    public void setTaSupported(boolean taSupportedStatus){
        this.taSupported =  taSupportedStatus;
    }

    /**
     * Getters return the stored references, so modifying a returned array or map changes this
     * object.
     */
    public Map<Integer, byte[]> getDataGroupHashes() {
        return dataGroupHashes;
    }

    public byte[] getDg10Encoded() {
        return dg10Encoded;
    }

    public byte[] getDg11Encoded() {
        return dg11Encoded;
    }

    public byte[] getDg12Encoded() {
        return dg12Encoded;
    }

    public byte[] getDg13Encoded() {
        return dg13Encoded;
    }

    public byte[] getDg14Encoded() {
        return dg14Encoded;
    }

    public byte[] getDg15Encoded() {
        return dg15Encoded;
    }

    public byte[] getDg1Encoded() {
        return dg1Encoded;
    }

    public byte[] getDg2Encoded() {
        return dg2Encoded;
    }

    public byte[] getDg3Encoded() {
        return dg3Encoded;
    }

    public byte[] getDg4Encoded() {
        return dg4Encoded;
    }

    public byte[] getDg5Encoded() {
        return dg5Encoded;
    }

    public byte[] getDg6Encoded() {
        return dg6Encoded;
    }

    public byte[] getDg7Encoded() {
        return dg7Encoded;
    }

    public byte[] getDg8Encoded() {
        return dg8Encoded;
    }

    public byte[] getDg9Encoded() {
        return dg9Encoded;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public SODFile getSodFile() {
        return sodFile;
    }

    public void setAaAunthenticated(boolean aaAunthenticated) {
        this.aaAunthenticated = aaAunthenticated;
    }

    public void setAaSupported(boolean aaSupported) {
        this.aaSupported = aaSupported;
    }

    public void setAuthenticDataGroupHashes(boolean authenticDataGroupHashes) {
        this.authenticDataGroupHashes = authenticDataGroupHashes;
    }

    public void setAuthenticDocSignature(boolean authenticDocSignature) {
        this.authenticDocSignature = authenticDocSignature;
    }

    public void setCaAunthenticated(boolean caAunthenticated) {
        this.caAunthenticated = caAunthenticated;
    }

    public void setCaSupported(boolean caSupported) {
        this.caSupported = caSupported;
    }

    public void setDataGroupHashes(Map<Integer, byte[]> dataGroupHashes) {
        this.dataGroupHashes = dataGroupHashes;
    }

    /**
     * Each field calls getMRZInfo again, so a null dg1File throws immediately. All non-identity
     * fields keep their defaults until set separately.
     */
    public NorrilinNFCCardDetails(DG1File dg1File){
        this.DateOfBirth = NFCUtils.formatDate(dg1File.getMRZInfo().getDateOfBirth());
        this.DateOfExpiry = NFCUtils.formatDate(dg1File.getMRZInfo().getDateOfExpiry());
        this.DocumentCode = dg1File.getMRZInfo().getDocumentCode();
        this.IssuingState = dg1File.getMRZInfo().getIssuingState();
        this.DocumentNumber = dg1File.getMRZInfo().getDocumentNumber();
        this.Nationality = dg1File.getMRZInfo().getNationality();
        this.OptionalData1 = dg1File.getMRZInfo().getOptionalData1();
        this.OptionalData2 = dg1File.getMRZInfo().getOptionalData2();
        this.PersonalNumber = dg1File.getMRZInfo().getPersonalNumber();
        this.PrimaryIdentifier = dg1File.getMRZInfo().getPrimaryIdentifier();
        this.SecondaryIdentifier = dg1File.getMRZInfo().getSecondaryIdentifier();
        this.DocumentType = dg1File.getMRZInfo().getDocumentType();
        this.Gender = dg1File.getMRZInfo().getGender();
    }

}
