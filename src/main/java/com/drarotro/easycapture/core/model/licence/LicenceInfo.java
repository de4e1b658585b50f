/*
 * Licence record sealed by a hash checksum over most of its fields, so a stored or supplied
 * checksum can be compared with one recomputed from the current values. The first constructor
 * keeps the checksum it is given, the BSON creator recomputes it from the loaded fields, and
 * setActivationKey and setActivationDate recompute it after changing their field. checkIsValid
 * does the comparison, while hasSameStatus compares only the entitlement fields of two licences.
 */
package com.drarotro.easycapture.core.model.licence;

import com.drarotro.common.utils.crypto.CryptoUtil;
import com.drarotro.common.utils.log.OBLogger;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonProperty;

public class LicenceInfo {

    private final OBLogger logger = new OBLogger( LicenceInfo.class );

    private String name;
    private String activationKey;
    private String computerKey;
    private String activationDate;
    private int nbConsole;
    private int nbAdvancedDocumentsPerYear;
    private int nbStandardDocumentsPerYear;
    private boolean status;
    private boolean demo;

    private String checksum;

    public LicenceInfo(String name, String activationKey, String computerKey, String activationDate, boolean status, int nbConsole, int nbAdvancedDocumentsPerYear, int nbStandardDocumentsPerYear, String checksum, boolean demo) {
        this.name = name;
        this.activationKey = activationKey;
        this.computerKey = computerKey;
        this.activationDate = activationDate;
        this.status = status;
        this.nbConsole = nbConsole;
        this.nbAdvancedDocumentsPerYear = nbAdvancedDocumentsPerYear;
        this.nbStandardDocumentsPerYear = nbStandardDocumentsPerYear;
        this.checksum = checksum;
        this.demo = demo;
    }

    /**
     * Maps the stored property computerKey onto the computerID parameter; no checksum property is
     * read, and the value is derived from the fields instead.
     */
    @BsonCreator
    public LicenceInfo(@BsonProperty("name") String name, @BsonProperty("activationKey") String activationKey, @BsonProperty("computerKey")  String computerID, @BsonProperty("activationDate")  String activationDate, @BsonProperty("status")  boolean status, @BsonProperty("nbConsole")  int nbConsole, @BsonProperty("nbAdvancedDocumentsPerYear")  int nbAdvancedDocumentsPerYear, @BsonProperty("nbStandardDocumentsPerYear") int nbStandardDocumentsPerYear, @BsonProperty("demo") boolean demo) {
        this.name = name;
        this.activationKey = activationKey;
        this.computerKey = computerID;
        this.activationDate = activationDate;
        this.status = status;
        this.nbConsole = nbConsole;
        this.nbAdvancedDocumentsPerYear = nbAdvancedDocumentsPerYear;
        this.nbStandardDocumentsPerYear = nbStandardDocumentsPerYear;
        this.demo = demo;

        this.resetChecksum();
    }

    public LicenceInfo() {
    }

    /**
     * Concatenates the fields in a fixed order, then a constant suffix, and hashes the result; a
     * null string appends as the text null. Counts join without separators, e.g. nbConsole 2 and
     * nbAdvancedDocumentsPerYear 10 contribute 210. The demo flag is not part of the key.
     */
    public String generateChecksum() {
        String key = "";
        key += this.name;
        key += this.activationKey;
        key += this.computerKey;
        key += this.activationDate;
        key += this.nbConsole;
        key += this.nbAdvancedDocumentsPerYear;

        // A standard count of zero or less adds nothing, e.g. advanced 5 with standard 0 ends in
        // 5true, while standard 3 gives 53true.
        if (this.nbStandardDocumentsPerYear > 0) {
            key += this.nbStandardDocumentsPerYear;
        }

        key += this.status;
        key += "CHECKSUM_SALT_PLACEHOLDER";

        return CryptoUtil.generateSHA1String(key);
    }

    public boolean checkIsValid() {
        // Compared case-insensitively so upper- and lower-case hex forms match; a mismatch is
        // logged and yields false.
        if (!this.getChecksum().equalsIgnoreCase(this.generateChecksum())) {
            this.logger.info(" /!\\ Checksum invalid !!!!");
            this.logger.printAngryBee();
            return false;
        }

        return true;
    }

    /**
     * Private, so outside code can change the checksum only through setters that recompute it.
     */
    private void resetChecksum() {
        this.setChecksum( this.generateChecksum() );
    }

    public boolean getDemo() {
        return this.demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public String getName() {
        return this.name;
    }

    public String getActivationKey() {
        return this.activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;

        this.resetChecksum();
    }

    public String getComputerKey() {
        return this.computerKey;
    }

    public String getActivationDate() {
        return this.activationDate;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;

        this.resetChecksum();
    }

    public boolean getStatus() {
        return this.status;
    }

    public int getNbConsole() {
        return this.nbConsole;
    }

    public int getNbAdvancedDocumentsPerYear() {
        return this.nbAdvancedDocumentsPerYear;
    }

    public int getNbStandardDocumentsPerYear() {
        return this.nbStandardDocumentsPerYear;
    }

    public String getChecksum() {
        return this.checksum;
    }

    private void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Compares the status, the demo flag and the three counts only; name, keys, activation date
     * and checksum are ignored, and a null other gives false.
     */
    public boolean hasSameStatus( LicenceInfo other ) {
        return( other != null
                && this.status == other.status
                && this.demo == other.demo
                && nbConsole == other.nbConsole
                && nbAdvancedDocumentsPerYear == other.nbAdvancedDocumentsPerYear
                && nbStandardDocumentsPerYear == other.nbStandardDocumentsPerYear );
    }


    /**
     * This setter and the ones below change fields without recomputing the checksum, so
     * checkIsValid then compares against the value stored before the change.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setComputerKey(String computerKey) {
        this.computerKey = computerKey;
    }

    public void setNbConsole(int nbConsole) {
        this.nbConsole = nbConsole;
    }

    public void setNbAdvancedDocumentsPerYear(int nbAdvancedDocumentsPerYear) {
        this.nbAdvancedDocumentsPerYear = nbAdvancedDocumentsPerYear;
    }

    public void setNbStandardDocumentsPerYear(int nbStandardDocumentsPerYear) {
        this.nbStandardDocumentsPerYear = nbStandardDocumentsPerYear;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
