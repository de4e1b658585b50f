package com.drarotro.easycapture.core.services.dms;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

import javax.crypto.spec.SecretKeySpec;

public abstract class ADMSService implements IDMSService
{
	private DMSConfig dmsConfig;
	/**
	 * Every subclass shares this AES key to decrypt stored configs.
	 */
	protected OBCrypto dataCrypto = new OBCrypto(new SecretKeySpec("PLACEHOLDER_KEY!".getBytes(), "AES"));

	protected DMSConfig getDmsConfig() 
	{
		return dmsConfig;
	}

	/**
	 * An encrypted config is decrypted in place before being stored, so the given object itself
	 * changes.
	 */
	protected void setDmsConfig(DMSConfig pDMSConfig) 
	{
		if (pDMSConfig != null && pDMSConfig.getCrypted())
			pDMSConfig.unCrypt(dataCrypto);

		dmsConfig = pDMSConfig;
	}

	protected OBCrypto getDataCrypto() 
	{
		return dataCrypto;
	}

	
}
