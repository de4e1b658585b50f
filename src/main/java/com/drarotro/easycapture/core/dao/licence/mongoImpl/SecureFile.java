/*
 * Holds licence counters, two dates and the activation keys of a set of licences, and turns them
 * into an encrypted text and back. Writing goes through Java serialization, then Base64, then the
 * shared OBCrypto encryption; reading reverses these steps and lets deserialization resolve only a
 * fixed set of class names. A starter instance is told apart by the value -74 in its advanced
 * count down. The crypto object is built on first use and kept in a static field shared by all
 * instances.
 */
package com.drarotro.easycapture.core.dao.licence.mongoImpl;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

public class SecureFile implements Serializable {

	private static final OBLogger	logger			= OBLogger.init( SecureFile.class );
	private static final long		serialVersionUID	= 2L;
	/**
	 * The bytes of this string, in the platform default charset, become the AES key that getCrypto
	 * builds.
	 */
	private static final String		AES				= "CHANGE_ME_16BYTE";

	// Classes that make up a serialized SecureFile.
	private static final Set<String>	SERIALIZED_CLASSES	= Collections.unmodifiableSet( new HashSet<String>( Arrays.asList(
			SecureFile.class.getName(), ArrayList.class.getName(), Date.class.getName(), String.class.getName() ) ) );

	// The licences are stored as a list of String Activation keys.
	private ArrayList<String>	licences;
	/**
	 * Holds -74 in starter files, which is what isStarterSecureFile tests for.
	 */
	private int					finalCountDownAdvanced;
	private int					finalCountDownStandard;
	private Date				LastUpdate;
	private Date				creationDate;

	/**
	 * Static, so it is left out of the serialized form; getCrypto fills it on first use.
	 */
	private static OBCrypto		crypto;


	/**
	 * Builds a readable dump for logs, with each licence key followed by " ; ".
	 */
	public String getDebugToString() {
		String ret = "Count Down Advanced : " + this.finalCountDownAdvanced + ", Count Down Standard : " + this.finalCountDownStandard + ", LastUpadte : " + this.LastUpdate + ", creationDate : " + this.creationDate + "Licences : ";
		for (String licence : this.licences) {
			ret += licence + " ; ";
		}

		return ret;

	}

	public boolean isStarterSecureFile() {
		return this.finalCountDownAdvanced == -74 ? true : false;
	}

	/**
	 * Starts from LicencesInfo built on a fixed date string, then overwrites the counters with the
	 * starter value and a zero standard count down, and stamps LastUpdate with the current time.
	 */
	public static SecureFile generateStarterSecureFile() {
		final LicencesInfo licencesInfo = new LicencesInfo( "28/10/2015" );
		final SecureFile secureFile = new SecureFile( licencesInfo );
		secureFile.finalCountDownAdvanced = -74;
		secureFile.finalCountDownStandard = 0;
		secureFile.LastUpdate = new Date();
		return secureFile;
	}

	/**
	 * Copies the counters and last update from the LicencesInfo, stamps creationDate with now, and
	 * keeps only each licence's activation key, in list order.
	 */
	public SecureFile(LicencesInfo licences) {
		this.finalCountDownAdvanced = licences.getFinalCountDownAdvanced();
		this.finalCountDownStandard = licences.getFinalCountDownStandard();
		this.LastUpdate = licences.getLastUpDate();
		this.creationDate = new Date();

		this.licences = new ArrayList<String>();
		for (LicenceInfo info : licences.getListLicences()) {
			this.licences.add( info.getActivationKey() );
		}
	}

	/**
	 * Serializes this object, Base64-encodes the bytes and encrypts that text. A failure in either
	 * step is logged rather than thrown; an encryption failure returns the empty string.
	 */
	public String getSerializedString() {
		String result = "";
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
			try (ObjectOutputStream oos = new ObjectOutputStream( baos )) {
				oos.writeObject( this );
			} catch (IOException e) {
				logger.error( "can not serialize secureFile", e );
			}

			try {
				result = getCrypto().encrypt( Base64.getEncoder().encodeToString( baos.toByteArray() ) );
			} catch (Exception e) {
				logger.error( "Error on Encrypt secure file", e );
			}
			return result;
		} catch (IOException e) {
			// Only closing the byte stream can land here; its IOException is wrapped unchecked.
			throw new RuntimeException( e );
		}
	}

	/**
	 * Reverses getSerializedString: decrypt, Base64-decode, then deserialize. A decryption failure
	 * is only logged, leaving result empty, so decoding gives no bytes and building the
	 * ObjectInputStream fails with an IOException.
	 */
	public static SecureFile getSecureFileFromSerialized(String serializedString) throws IOException, ClassNotFoundException {
		byte[] data;
		String result = "";
		try {
			result = getCrypto().decrypt( serializedString );
		} catch (Exception e) {
			logger.error( "Error on decrypt secure file", e );
		}
		data = Base64.getDecoder().decode( result );
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream( data );) {
			try (ObjectInputStream ois = new ObjectInputStream( byteArrayInputStream ) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only class names in SERIALIZED_CLASSES are resolved; any other class in the
					// stream stops reading with InvalidClassException before that class is loaded.
					if (!SERIALIZED_CLASSES.contains( desc.getName() )) {
						throw new InvalidClassException( desc.getName(), "Unexpected class in secure file" );
					}
					return super.resolveClass( desc );
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					// Dynamic proxy classes are rejected in every case.
					throw new InvalidClassException( "Unexpected proxy class in secure file" );
				}
			}) {
				final Object object = ois.readObject();
				// A stream whose top object is another allowed class, such as a String, makes this
				// cast throw ClassCastException.
				return (SecureFile) object;
			}
		}
	}

	public static OBCrypto getCrypto() {
		// Built on first use and then reused by both encryption and decryption.
		if (crypto == null) {
			crypto = new OBCrypto( new SecretKeySpec( AES.getBytes(), "AES" ) );
		}
		return crypto;
	}

	public int getFinalCountDownAdvanced() {
		return this.finalCountDownAdvanced;
	}

	public void setFinalCountDownAdvanced(int finalCountDownAdvanced) {
		this.finalCountDownAdvanced = finalCountDownAdvanced;
	}

	public int getFinalCountDownStandard() {
		return this.finalCountDownStandard;
	}

	public void setFinalCountDownStandard(int finalCountDownStandard) {
		this.finalCountDownStandard = finalCountDownStandard;
	}

	public Date getLastUpdate() {
		return this.LastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.LastUpdate = lastUpdate;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public ArrayList<String> getLicences() {
		return this.licences;
	}

	public void setLicences(ArrayList<String> licences) {
		this.licences = licences;
	}

}
