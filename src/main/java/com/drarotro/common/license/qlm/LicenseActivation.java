/*
 * Activates a license either against a license server over HTTP or from a signed XML license file,
 * and turns the signed XML reply into an AQLMLicenseProduct. activateLicense picks the path. Key
 * text goes to the online path, which queries ValidateLicenseHttp through GetServiceResponse and
 * parses the reply. XML text goes to the offline path, which parses the file and then cross-checks
 * it against an online activation of the key it holds. Every XML string is signature-checked with
 * the stored RSA public key before ProcessResponseforActivation reads its fields through XPath,
 * using the parser factory configured in the constructor.
 */
package com.drarotro.common.license.qlm;

import com.drarotro.common.license.qlm.exception.QLMInvalidLicenceException;
import com.drarotro.common.license.qlm.exception.QLMInvalidSignatureException;
import com.drarotro.common.license.qlm.exception.QLMNetworkException;
import com.drarotro.common.license.qlm.exception.QLMParseException;
import com.drarotro.common.license.qlm.model.AQLMLicenseProduct;
import com.drarotro.common.license.qlm.model.ELicenseStatus;
import com.drarotro.common.license.qlm.model.QLMCustomer;
import com.drarotro.common.license.qlm.model.QLMLicenseProduct;
import com.drarotro.common.license.qlm.model.QLMProduct;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class LicenseActivation {

	/**
	 * The same charset encodes the query parameters, decodes the server reply and turns XML text
	 * into bytes for the parser.
	 */
	public static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Base URL of the license server; "/ValidateLicenseHttp" and the query string are appended to
     * it for each request.
     */
    private final String qlmServeurUrl;

    /**
     * Handed to a new QLMRsaCrypt on every signature check.
     */
    private final String qlmRSAPublicKey;

    /**
     * Sent as is_productid on every request; it is not compared with the productID read back from
     * a reply.
     */
    private final int productID;

    /**
     * Fixed version numbers sent as is_majorversion and is_minorversion with every request.
     */
    private final int majorVersion = 1;

    private final int minorVersion = 0;

    /**
     * Configured once here and reused; ProcessResponseforActivation takes a new DocumentBuilder
     * from it on each call.
     */
    private final DocumentBuilderFactory factory;

    public LicenseActivation(String qlmServeurUrl, int productID, String qlmRSAPublicKey) {
        this.qlmServeurUrl = qlmServeurUrl;
        this.productID = productID;
        this.qlmRSAPublicKey = qlmRSAPublicKey;
        this.factory = DocumentBuilderFactory.newInstance();
        // Désactive la résolution des entités externes lors de l'analyse des licences
        try {
            // If one of these setFeature calls throws, the calls after it in this block are
            // skipped, while the two setters after the block still run.
            this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            this.factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // fonctionnalité non prise en charge par l'implémentation
        }
        this.factory.setXIncludeAware(false);
        this.factory.setExpandEntityReferences(false);
    }

    /**
     * Returns null, without throwing, when either argument is null or empty. Any text containing
     * '<' is handled as the content of an XML license file and anything else as an activation key,
     * so a key containing '<' would be routed to the offline path.
     */
    public AQLMLicenseProduct activateLicense(String pActivationKey, String computerID) throws QLMInvalidSignatureException, QLMParseException, QLMInvalidLicenceException, QLMNetworkException {
        if (pActivationKey == null || pActivationKey.isEmpty() || computerID == null || computerID.isEmpty()) {
            // Entré de plage invalide
            return null;
        }
        if (pActivationKey.contains("<")) { // "xml"
            return activateLicenseOffline(pActivationKey, computerID);
        } else {
            return activateLicenseOnline(pActivationKey, computerID);
        }
    }

    private AQLMLicenseProduct activateLicenseOnline(String pActivationKey, String computerID) throws QLMNetworkException, QLMParseException, QLMInvalidSignatureException {
        // Suppression des tirets
        String activationKey = pActivationKey.replace("-", "").trim();
        // A network failure surfaces as QLMNetworkException. An unsigned or unparsable reply
        // surfaces as QLMParseException.
        String xmlResponse = GetServiceResponse(activationKey, computerID);
        AQLMLicenseProduct qlmLicenseProduct = ProcessResponseforActivation(xmlResponse);

        // Si la clé est déjà activée sur un autre poste, nouvelle tentative avec l'ID de ce poste
        if (qlmLicenseProduct.hasStatus(ELicenseStatus.EKeyUknow) && qlmLicenseProduct.result != null && qlmLicenseProduct.result.contains("déjà été activée sur le système")) {
            // Extrait l'ID situé entre "ID=" et la virgule suivante
            Pattern pattern = Pattern.compile("((?<=ID=)[^\\,]+(?=\\,))");
            // For a result text such as "... ID=PC42, ..." the lookbehind and lookahead keep only
            // "PC42". An ID not followed by a comma does not match, and the first reply is
            // returned.
            Matcher matcher = pattern.matcher(qlmLicenseProduct.result);
            if (matcher.find()) {
                String alreadyActivatedComputerID = matcher.group(1);
                // The same cleaned key is sent again, this time with the computer ID taken from
                // the message instead of this machine's.
                xmlResponse = GetServiceResponse(activationKey, alreadyActivatedComputerID);
                AQLMLicenseProduct lastLuckQlmLicenseProduct = ProcessResponseforActivation(xmlResponse);

                // Si l'état est demo, cette réponse remplace la première
                if (lastLuckQlmLicenseProduct.hasStatus(ELicenseStatus.EKeyDemo)) {
                    // A second reply with any other status is discarded, and the first reply is
                    // returned below.
                    return lastLuckQlmLicenseProduct;
                }
            }
        }
        return qlmLicenseProduct;
    }

    private AQLMLicenseProduct activateLicenseOffline(String xmlLicenceFile, String computerID) throws QLMParseException, QLMInvalidSignatureException, QLMInvalidLicenceException {
        // The file is signature-checked and parsed before any network call, so a tampered or
        // malformed file fails here.
        AQLMLicenseProduct qlmLicenseProduct = ProcessResponseforActivation(xmlLicenceFile);

        String activationKey = qlmLicenseProduct.activationKey;
        try {
            // The key read from the file is activated online with this machine's ID. Parse,
            // signature and mismatch exceptions propagate; only network failures are swallowed
            // below.
            AQLMLicenseProduct qlmLicenseProductOnline = activateLicenseOnline(activationKey, computerID);
            // Vérifier les valeurs de réponses (signées) de l'activation clé en ligne
            // et et clé activée dans le fichier xml. Vérification globale du contenu
            // du fichier local (si on n'a pas eu erreur de connexion internet).
            // L'utilisateur ne pourra pas modifier les valeurs dans le fichier licence.
            if (!qlmLicenseProductOnline.computerID.equalsIgnoreCase(qlmLicenseProduct.computerID) ||
                    !qlmLicenseProductOnline.pckey.equalsIgnoreCase(qlmLicenseProduct.pckey) ||
                    qlmLicenseProductOnline.features.length != qlmLicenseProduct.features.length) {
                // The same exception is thrown for every mismatch, so the message does not tell
                // which field differed.
                throw new QLMInvalidLicenceException("Licence invalid");
            }

            // Compares the feature bit masks element by element; both arrays come from
            // ConvertFeaturesToArray and so have four entries.
            for (int i = 0; i < qlmLicenseProductOnline.features.length; i++) {
                if (qlmLicenseProductOnline.features[i] != qlmLicenseProduct.features[i]) {
                    throw new QLMInvalidLicenceException("Licence invalid");
                }
            }
        } catch (QLMNetworkException e) {
            // try offline
        }

        // Reached after a successful cross-check or after a network failure. Without the server, a
        // file is still accepted if its computer ID matches this machine's, ignoring case, or if
        // its statuses include EKeyDemo.
        if (!computerID.equalsIgnoreCase(qlmLicenseProduct.computerID) && !qlmLicenseProduct.hasStatus(ELicenseStatus.EKeyDemo)) {
            throw new QLMInvalidLicenceException("Licence invalid");
        }

        return qlmLicenseProduct;
    }

    private AQLMLicenseProduct ProcessResponseforActivation(String aResponse) throws QLMParseException, QLMInvalidSignatureException {
        if (aResponse == null) {
            throw new QLMParseException("Licence xml format was null", null);
        }
        // Check signature
        if (!VerifySignature(aResponse)) {
            // A false result from the signature check is reported as QLMParseException;
            // QLMInvalidSignatureException can only come from inside QLMRsaCrypt.
            throw new QLMParseException("Licence signature is not valid", null);
        }
        try {
            // A new builder is taken from the shared factory on each call, and the factory
            // settings carry over to it; DocumentBuilder instances are not guaranteed thread-safe.
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(aResponse.getBytes(CHARSET)));
            Element documentElement = doc.getDocumentElement();

            XPathFactory xpf = XPathFactory.newInstance();
            XPath path = xpf.newXPath();
            // Paths are evaluated relative to the root element, so "status" means a direct child
            // of it. A missing or non-numeric status evaluates to NaN, and NaN.intValue() is 0,
            // which ELicenseStatus.valueOf then maps.
            ELicenseStatus[] status = ELicenseStatus.valueOf(((Double) path.evaluate("status", documentElement, XPathConstants.NUMBER)).intValue());
            String expiryDateString = (String) path.evaluate("expiryDate", documentElement, XPathConstants.STRING);
            // An empty text means no expiry. Otherwise the text must match "yyyy-MM-dd HH:mm", or
            // the ParseException is rethrown as QLMParseException below.
            Date expiryDate = expiryDateString.isEmpty() ? null : (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(expiryDateString));
            String error = (String) path.evaluate("error", documentElement, XPathConstants.STRING);
            // A non-empty error element takes the place of the result element, so result carries
            // either the error message or the normal text. activateLicenseOnline searches it for
            // the already-activated message.
            String result = (error != null && !error.isEmpty())?error:(String) path.evaluate("result", documentElement, XPathConstants.STRING);
            String durationRaw = (String) path.evaluate("duration", documentElement, XPathConstants.STRING);
            // A missing element gives 0. Non-numeric text throws NumberFormatException, which the
            // catch below does not list, so it leaves this method unwrapped; the productID and
            // version fields below behave the same way.
            int duration = (durationRaw != null && !durationRaw.isEmpty()) ? Integer.parseInt(durationRaw) : 0;
            String activationKey = (String) path.evaluate("activationKey", documentElement, XPathConstants.STRING);
            String pckey = (String) path.evaluate("pckey", documentElement, XPathConstants.STRING);

            String rComputerID = (String) path.evaluate("computerID", documentElement, XPathConstants.STRING);
            String computerName = (String) path.evaluate("computerName", documentElement, XPathConstants.STRING);

            String customerUserCompany = (String) path.evaluate("userCompany", documentElement, XPathConstants.STRING);
            String customerUserFullName = (String) path.evaluate("userFullName", documentElement, XPathConstants.STRING);
            String customerUserEmail = (String) path.evaluate("userEmail", documentElement, XPathConstants.STRING);
            QLMCustomer qlmCustomer = new QLMCustomer(customerUserCompany, customerUserFullName, customerUserEmail);

            String productIDRaw = (String) path.evaluate("productID", documentElement, XPathConstants.STRING);
            int productID = (productIDRaw != null && !productIDRaw.isEmpty()) ? Integer.parseInt(productIDRaw) : 0;
            String productName = (String) path.evaluate("productName", documentElement, XPathConstants.STRING);
            String majorVersionRaw = (String) path.evaluate("majorVersion", documentElement, XPathConstants.STRING);
            int productMajorVersion = (majorVersionRaw != null && !majorVersionRaw.isEmpty()) ? Integer.parseInt(majorVersionRaw) : 0;
            String minorVersionRaw = (String) path.evaluate("minorVersion", documentElement, XPathConstants.STRING);
            int productMinorVersion = (minorVersionRaw != null && !minorVersionRaw.isEmpty()) ? Integer.parseInt(minorVersionRaw) : 0;
            QLMProduct qlmProduct = new QLMProduct(productID, productName, productMajorVersion, productMinorVersion);

            // A missing features element yields an all-zero array of four entries.
            int[] features = ConvertFeaturesToArray((String) path.evaluate("features", documentElement, XPathConstants.STRING));

            // The computerID stored here is the one the offline path compares with this machine's
            // ID.
            return new QLMLicenseProduct(pckey, computerName, rComputerID, qlmCustomer, qlmProduct, result, status, features, duration, expiryDate, activationKey);
        } catch (ParseException | ParserConfigurationException | SAXException | IOException | XPathExpressionException e) {
            // The whole response text is included in the exception message.
            throw new QLMParseException("Licence xml format is not valid : " + aResponse, e);
        }
    }

    /**
     * Builds one bit mask per feature set, indexed 0 to 3, by OR-ing in every "set:value" pair
     * found in two passes. Example "0:3;,1:4;": the comma pass gives set 0 = 3 and set 1 = 4. The
     * semicolon pass splits it into "0:3" and ",1:4"; it ORs 3 into set 0 again and skips ",1:4"
     * because parseInt(",1") fails, giving [3, 4, 0, 0]. Because both passes use OR, a pair seen
     * twice changes nothing.
     */
    private int[] ConvertFeaturesToArray(String features) {
        int[] features2Va = new int[4];
        // Entrées "set:valeur;" séparées par ',' ou "set:valeur" séparées par ';'
        // -> features2Va[set] |= valeur
        if (features == null || features.isEmpty()) {
            return features2Va;
        } else {
            final String sep01 = ",";
            final String sep02 = ";";
            final String sep1 = ":";

            String[] selectedFeatures1 = features.split(sep01);
            String[] selectedFeatures2 = features.split(sep02);

            for (String feature : selectedFeatures1) {
                // For "0:3;1:4" (no comma) this pass sees the whole string and splits it on ':'
                // into "0", "3;1" and "4", taking only 3 for set 0. The semicolon pass below picks
                // up "1:4".
                if (feature.contains(sep02) && feature.contains(sep1)) {
                    String[] oneFeature = feature.split(sep1);
                    try {
                        int featureSet = Integer.parseInt(oneFeature[0]);
                        String featureIdString = oneFeature[1];
                        String[] featureIdArr = featureIdString.split(sep02);
                        int featureID = Integer.parseInt(featureIdArr[0]);
                        // A set number outside 0 to 3 raises ArrayIndexOutOfBoundsException, which
                        // is not caught here or by the caller's catch; the same holds in the
                        // second pass.
                        features2Va[featureSet] |= featureID;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            // Handles plain "set:value" entries separated by ';'. Entries whose first two
            // ':'-separated parts are not both integers are skipped by the NumberFormatException
            // catch.
            for (String feature : selectedFeatures2) {
                if (feature.contains(sep1)) {
                    String[] oneFeature = feature.split(sep1);
                    try {
                        int featureSet = Integer.parseInt(oneFeature[0]);
                        int featureID = Integer.parseInt(oneFeature[1]);
                        features2Va[featureSet] |= featureID;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return features2Va;
    }

    private String GetServiceResponse(String activationKey, String deviceId) throws QLMNetworkException {
        String response = "";
        String args = "";
        // This value, without a query string, is what the error message shows if encoding fails
        // before the full URL is built.
        String urlRequest = qlmServeurUrl + "/ValidateLicenseHttp";
        try {
            // Only the key and the device ID need URL encoding; the numeric parameters and
            // is_sign=true are appended as they are.
            args = args + "is_avkey=" + URLEncoder.encode(activationKey, CHARSET.name());
            args = args + "&is_pcid=" + URLEncoder.encode(deviceId, CHARSET.name());
            args = args + "&is_productid=" + productID;
            args = args + "&is_majorversion=" + majorVersion;
            args = args + "&is_minorversion=" + minorVersion;
            args = args + "&is_sign=true";

            urlRequest = qlmServeurUrl + "/ValidateLicenseHttp?" + args;
            URL webReq = new URL(urlRequest);
            BufferedReader bf = new BufferedReader(new InputStreamReader(webReq.openStream(), CHARSET));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine strips line terminators, so the reply is joined into one line with no
            // separators before the signature check and the parse.
            while ( (line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            response = stringBuilder.toString();
            bf.close();

            return response;
        } catch (MalformedURLException e) {
            throw new QLMNetworkException("Failed to build QLM request : " + urlRequest, e);
        } catch (IOException e) {
            // The UnsupportedEncodingException that URLEncoder can throw is an IOException, so an
            // encoding failure also lands here.
            throw new QLMNetworkException("Failed to read QLM response, request : " + urlRequest, e);
        }
    }

    private boolean VerifySignature(String xmlFragment) throws QLMInvalidSignatureException {
        // A false return becomes a QLMParseException in ProcessResponseforActivation.
        QLMRsaCrypt qlmRsaCrypt = new QLMRsaCrypt(qlmRSAPublicKey);
        return qlmRsaCrypt.VerifySignature(xmlFragment);
    }
}
