package com.drarotro.easycapture.core.model.licence;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.crypto.CryptoUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 * The Class LicencesInfo.
 */
@SuppressWarnings("serial")
public class LicencesInfo extends OBRecordableObject {

	
	

	//region ATTRIBUTES AND CONSTRUCTOR
//###################################
	
	/** the liste of licenceInfo */
	private List<LicenceInfo> listLicences;

	/**
	 * Kept as dd/MM/yyyy text; getBirthDateInDateFormat parses it with that pattern.
	 */
	private String birthDate;
	
	private String uidComputer;

	/**
	 * Document counters for the current yearly period. They are part of the checksum, so change
	 * them only through methods that call resetChecksum.
	 */
	private int finalCountDownAdvanced;
	
	private int finalCountDownStandard;
	
	private String checksum;

	/**
	 * Start of the current yearly period. checkIsValid requires it to be strictly before now.
	 */
	private Date lastUpDate;
	
	
	/** maximum rate authorized before inform */
	@JsonIgnore
	private final static float OVER_CAPACITY = .05f;


	

	 /**
 	 * Main constructor of {@link LicencesInfo}
 	 * 
 	 * @param id the id
 	 * @param listLicences the list of licences
 	 * @param birthDate the birth date dd/MM/yyyy
 	 * @param finalCountDownAdvanced the final countdown advanced
 	 * @param finalCountDownStandard the final countdown standard
 	 * @param uidComputer The uid of the computer where the licenses is registered
 	 * @param checksum the checksum
 	 * @param pLastUpdate the last update date
 	 */
 	public LicencesInfo (ObjectId id, List<LicenceInfo> listLicences, String birthDate, int finalCountDownAdvanced, int finalCountDownStandard, String uidComputer, String checksum, Date pLastUpdate) {
		super(id);
		this.listLicences = listLicences;
		this.birthDate=birthDate;
		this.uidComputer = uidComputer;
		this.finalCountDownAdvanced = finalCountDownAdvanced;
		this.finalCountDownStandard = finalCountDownStandard;
		this.checksum = checksum;
		this.lastUpDate = pLastUpdate;
		
	 }


	/**
	 * Constructor to register a new License. It reset the checksum.
	 *
	 * @param birthDate the birth date
	 */
	public LicencesInfo(String birthDate) {
		listLicences = new ArrayList<>();
		this.birthDate=birthDate;
		this.lastUpDate = this.getBirthDateInDateFormat();
		this.resetChecksum();
	}


	 /**
 	 * No-args constructor.
 	 */
 	public LicencesInfo () {
	
	
	}
	
	
	 /**
 	 * Generate a checksum.
 	 *
 	 * @return the string la valeur du checksum
 	 */
 	private String generateChecksum () {
		// The fields are appended in a fixed order and each licence's checksum in list order, so
		// reordering the list or the appends changes the hash.
		StringBuilder key = new StringBuilder();
		for (LicenceInfo licence : listLicences) {
			key.append(licence.generateChecksum());
		}
		key.append(birthDate);
		key.append(finalCountDownAdvanced);
		// A standard count of zero adds nothing to the key.
		if (finalCountDownStandard > 0){
			key.append(finalCountDownStandard);
		}
		key.append(lastUpDate.getTime());
		// Fixed suffix so that the hash cannot be rebuilt from the stored fields alone.
		key.append("CHECKSUM_SALT_PLACEHOLDER");

		return CryptoUtil.generateSHA1String(key.toString());
	}

	//endregion
//###################################


	
	
	//region Ability to change Licences object
//###################################

	 
	 /**
 	 * Removes the licence.
 	 *
 	 * @param licence the licence
 	 */
 	private void remove (LicenceInfo licence) {
			// Validity is checked before the change: once a field changes, the stored checksum
			// stops matching until it is recomputed.
			if (licence.checkIsValid() && this.checkIsValid()) {
				listLicences.remove(licence);
				resetChecksum();
			}
		}
	
	 /**
 	 * Removes the licences.
 	 *
 	 * @param list the list
 	 */
 	public void removeLicences (List<LicenceInfo> list) {
		for (LicenceInfo licence : list) {
			remove(licence);
		}
	 }

	 /**
 	 * Adds the licence to the list.
 	 *
 	 * @param licence the licence
 	 * @return true, if successful
 	 */
 	public boolean add(LicenceInfo licence) {
		 // Returns false and leaves the list unchanged if either this object or the licence fails
		 // its check.
		 if (licence.checkIsValid() && this.checkIsValid()) {
			 listLicences.add(licence);
			 resetChecksum();
			 return true;
		}
		 return false;
	 }


	/**
	 * Increase.
	 *
	 * @param countMode the count mode
	 * @return true, if successful
	 */
	public boolean increaseNbDocument(LicenceMode countMode) {
		// A mode other than STANDARD or ADVANCED changes no counter but still recomputes the
		// checksum and returns true.
		if (this.checkIsValid()) {
			if (countMode == LicenceMode.STANDARD) {
				finalCountDownStandard++;
			}
			if (countMode == LicenceMode.ADVANCED) {
				finalCountDownAdvanced++;
			}
			resetChecksum();
			return true;
		}
		return false;
	 }
	 
	
	
	/**
	 * Do manual update.
	 *
	 * @param pCountDownAdvanced the countdown advanced
	 * @param pCountDownStandard the countdown standard
	 * @param pLastUpdate the last update date
	 */
	public void doManualUpdate(int pCountDownAdvanced, int pCountDownStandard, Date pLastUpdate) {
		// Unlike the other mutators, there is no checkIsValid precondition; the checksum is always
		// recomputed over the given values.
		this.finalCountDownAdvanced = pCountDownAdvanced;
		this.finalCountDownStandard = pCountDownStandard;
		this.lastUpDate = pLastUpdate;
		resetChecksum();
	}


	 //endregion
//###################################


	
	 //region Ability to get LicencesInfo object informations
   //####################################
	
	/**
	 * Gets the birth date parsed from format dd/MM/yyyy.
	 *
	 * @return the birth date in date format, or null if it cannot be parsed
	 */
	@JsonIgnore
	@BsonIgnore
	public Date getBirthDateInDateFormat () {
		// A new formatter on each call, since SimpleDateFormat instances must not be shared
		// between threads. It is lenient, so "31/02/2020" parses as 2 March.
		final SimpleDateFormat fromUser = new SimpleDateFormat ("dd/MM/yyyy");

		Date dateToreturn;

		try {
			dateToreturn = fromUser.parse(getBirthDate());
		}
		catch (final ParseException e) {
			dateToreturn = null;
		}

		return dateToreturn;
	}

	
	/**
	 * Check si est valide.
	 *
	 * @return true, if successful
	 */
	public boolean checkIsValid() {
		Date today = new Date();
		
		// Both the checksum and a last-update date strictly in the past are required. Each failure
		// logs again.
		if (this.getChecksum().equalsIgnoreCase(this.generateChecksum()) && this.getLastUpDate().before(today)) {
			return true;
		}		
		
		OBLogger logger = new OBLogger(LicencesInfo.class);
		logger.printAngryBee();
		return false;
	}

	 

	 

	/**
	 * Can increase.
	 *
	 * @param countMode the count mode
	 * @param hostContext the host context
	 * @return true, if successful
	 */
	public boolean canIncreaseNbDocument(LicenceMode countMode, HostContext hostContext) {
		
		if (!checkIsValid()){
			return false;
		}
		
		int standardDocumentPerYear = getMaxDocumentPerYear(LicenceMode.STANDARD);
		int advancedDocumentPerYear = getMaxDocumentPerYear(LicenceMode.ADVANCED);

		// The combined count is compared against the combined cap. ADVANCED also needs its own
		// count below its cap, while STANDARD may use the advanced allowance. Example: caps 1050
		// and 105, counts 1100 and 0 gives 1100 < 1155, so STANDARD is allowed. Any other mode
		// falls through to false.
		if (this.getFinalCountDownStandard()+this.getFinalCountDownAdvanced() < (advancedDocumentPerYear+standardDocumentPerYear)) {
			if (countMode == LicenceMode.ADVANCED && (this.getFinalCountDownAdvanced() < advancedDocumentPerYear)) {
				return true;
			}
			if (countMode == LicenceMode.STANDARD) {
				return true;
			}
		}

        OBLogger logger = new OBLogger(LicencesInfo.class, hostContext);
        logger.info("Document limit reached. Standard {} / {} ; Advanced {} / {}"
                , this.getFinalCountDownStandard(),standardDocumentPerYear,this.getFinalCountDownAdvanced(),advancedDocumentPerYear);

        return false;
	 }

    /**
     * Returns if there's a license valid containing the status true
     *
     * @return true if it has one valid license with status true
     */
	public boolean hasOneLicenceValid () {
        // False for an empty list.
        return listLicences.parallelStream().anyMatch(licence -> licence.checkIsValid() && licence.getStatus() == true);
    }


	/**
	 * Reset checksum.
	 */
	private void resetChecksum () {
		// Call this after every change to a field covered by generateChecksum. Otherwise the next
		// checkIsValid fails.
		this.setChecksum(this.generateChecksum());
		
	 }
	
	/**
	 * Gets the max document per year.
	 *
	 * @param countMode the count mode
	 * @return the max document per year
	 */
	@JsonIgnore
	@BsonIgnore
	public int getMaxDocumentPerYear (LicenceMode countMode) {
		int max = 0;
		
		for (LicenceInfo licenceInfo : this.getListLicences()) {
			// Only licences that are valid and have status true count. An empty list gives 0.
			if ((licenceInfo.checkIsValid()) && (licenceInfo.getStatus())){
				max = max + (countMode == LicenceMode.ADVANCED ?licenceInfo.getNbAdvancedDocumentsPerYear() : licenceInfo.getNbStandardDocumentsPerYear()) ;
			}
		}
		
		// Adds OVER_CAPACITY and truncates: 1000 gives 1050, and 110 gives 115 (from 115.5).
		max = (int) (max + (max * OVER_CAPACITY));
		return max;
	
	}
	
	/**
	 * Gets the max consoles.
	 *
	 * @return the max consoles
	 */
	@JsonIgnore
	@BsonIgnore
	public int getMaxConsole() {
		int max = 0;

		for (LicenceInfo licenceInfo : this.getListLicences()) {
			if ((licenceInfo.checkIsValid()) && (licenceInfo.getStatus())){
				max = max + licenceInfo.getNbConsole();
			}
		}
		return max;
	}
	
	/**
	 * Checks if is advanced mode.
	 *
	 * @return true, if is advanced mode
	 */
	@JsonIgnore
	@BsonIgnore
	public boolean isAdvancedMode() {
		// Null list gives false. Validity and status are not checked here, unlike the max getters.
		return ((listLicences != null) && (listLicences.stream().anyMatch(licence -> licence.getNbAdvancedDocumentsPerYear() > 0)));
	}
	
	 //endregion
 //####################################

	 
	 
	 //region Getters & Setters
	 //####################################

	 
	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}


	public String getUidComputer() {
		return uidComputer;
	}
	

	public void setUidComputer(String uidComputer) {
		this.uidComputer = uidComputer;
	}


	public List<LicenceInfo> getListLicences() {
		return listLicences;
	}


	public String getBirthDate() {
		return birthDate;
	}


	public int getFinalCountDownAdvanced() {
		return this.finalCountDownAdvanced;
	}


	/**
	 * Reset final count down.
	 *
	 * @return true, if successful
	 */
	public boolean resetFinalCountDown() {
		if (checkIsValid()){
			Calendar last = Calendar.getInstance();
			last.setTime(lastUpDate);
			last.add(Calendar.YEAR, 1);
			Calendar dateToday = new GregorianCalendar();
			// The period moves forward exactly one year from the previous lastUpDate, not to
			// today, so each call catches up at most one year.
			if (last.before(dateToday)){
				finalCountDownAdvanced=0;
				finalCountDownStandard=0;
				lastUpDate = last.getTime();
				resetChecksum();
				return true;
			}
		}
		return false;
	}

	

	public Date getLastUpDate() {
		return lastUpDate;
	}
	
	


	 public void setListLicences(List<LicenceInfo> listLicences) {
		this.listLicences = listLicences;
	}


	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}




	/**
	 * Plain setters do not recompute the checksum; checkIsValid fails until resetChecksum runs.
	 */
	public void setFinalCountDownAdvanced(int finalCountDownAdvanced) {
		this.finalCountDownAdvanced = finalCountDownAdvanced;
	}


	public int getFinalCountDownStandard() {
		return finalCountDownStandard;
	}


	public void setFinalCountDownStandard(int finalCountDownStandard) {
		this.finalCountDownStandard = finalCountDownStandard;
	}




	public void setLastUpDate(Date lastUpDate) {
		this.lastUpDate = lastUpDate;
	}




	



	
	
	 //endregion
 //####################################

}
