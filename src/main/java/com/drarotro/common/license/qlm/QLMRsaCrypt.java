package com.drarotro.common.license.qlm;

import com.drarotro.common.license.qlm.exception.QLMInvalidSignatureException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks the enveloped XML signature (W3C XML-DSig) of a license server answer or license file
 * with the product's RSA public key, given in the RSAKeyValue form
 * {@code <RSAKeyValue><Modulus>base64</Modulus><Exponent>base64</Exponent></RSAKeyValue>}.
 */
public class QLMRsaCrypt {

    private final String publicKey;

    public QLMRsaCrypt(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @return true when the fragment holds a signature made with the private key of this public
     * key over the fragment; false when it is unsigned or the signature does not match
     * @throws QLMInvalidSignatureException when the key or the fragment can not be read
     */
    public boolean VerifySignature(String xmlFragment) throws QLMInvalidSignatureException {
        // The key is read before the fragment, so a bad key throws even when the fragment turns
        // out to be unsigned.
        PublicKey key = readPublicKey();
        Document doc;
        try {
            doc = parse(xmlFragment);
        } catch (Exception e) {
            throw new QLMInvalidSignatureException("Licence xml can not be read", e);
        }
        // Found by namespace, which needs the namespace-aware parser set up in parse.
        NodeList signatures = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        // No signature gives false, and so do two or more, since it would be unclear which one
        // covers the answer.
        if (signatures.getLength() != 1) {
            return false;
        }
        try {
            DOMValidateContext context = new DOMValidateContext(key, signatures.item(0));
            XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
            // The signature must cover the whole answer, not some part of it
            boolean wholeDocument = signature.getSignedInfo().getReferences().stream()
                    .allMatch(r -> "".equals(((javax.xml.crypto.dsig.Reference) r).getURI()));
            // validate runs only when every reference has the empty URI, that is, the whole
            // document.
            return wholeDocument && signature.validate(context);
        } catch (Exception e) {
            throw new QLMInvalidSignatureException("Licence signature can not be checked", e);
        }
    }

    private PublicKey readPublicKey() throws QLMInvalidSignatureException {
        try {
            Element keyValue = parse(publicKey).getDocumentElement();
            // Signum 1 reads the bytes as a positive number even when the first byte has its high
            // bit set. The MIME decoder accepts line breaks inside the base64.
            BigInteger modulus = new BigInteger(1, Base64.getMimeDecoder().decode(text(keyValue, "Modulus")));
            BigInteger exponent = new BigInteger(1, Base64.getMimeDecoder().decode(text(keyValue, "Exponent")));
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (Exception e) {
            throw new QLMInvalidSignatureException("Licence public key is not valid", e);
        }
    }

    private static String text(Element parent, String name) {
        // A missing element throws NullPointerException, which readPublicKey turns into
        // QLMInvalidSignatureException.
        return parent.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Refusing any DOCTYPE stops entity expansion and external entities in the parsed text.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(LicenseActivation.CHARSET)));
    }
}
