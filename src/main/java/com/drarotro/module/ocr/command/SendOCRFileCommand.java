/*
 * Carries one file to OCR: a byte stream, its file name, the actor that receives responses, the
 * set of output formats wanted and a map of OCR options. Each typed option accessor reads or
 * writes one key of that map through the two private helpers at the end, so the map is the only
 * store for options. The typed accessors are ignored by JSON, so options travel only inside the
 * map. Setting any option creates the map if it is still null.
 */
package com.drarotro.module.ocr.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ASendFileCommand;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.ocr.OCROutput;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.utils.OBOCRLanguage;
import com.drarotro.module.utils.OBOCRParamKey;
import com.drarotro.module.utils.OBPDFAFormat;
import com.drarotro.module.utils.OBReceiptMode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.stream.SourceRef;
import org.apache.pekko.util.ByteString;

public class SendOCRFileCommand extends ASendFileCommand
    implements IOCRCommand, ICommandWithSender
{
  /**
   * Stored as given, with no copy and no null check; getExportFormat hands out the same set.
   */
  protected final Set<OCROutput> exportFormat;

  /**
   * Stays null until setOcrParameters or a typed setter with a non-null value, and the getters
   * treat null like an empty map. Values are plain Objects, so every getter checks the type before
   * returning.
   */
  private Map<OBOCRParamKey, Object> ocrParameters;

  /**
   * For callers with no priority; it fills in NORMAL.
   */
  public SendOCRFileCommand(String operationID, ActorRef<IResponse> pReplyTo, Set<OCROutput> format, String filename, SourceRef<ByteString> inputByte)
  {
    this(operationID, pReplyTo, format, filename, inputByte, ClusterTaskPriority.NORMAL);
  }

  /**
   * Jackson rebuilds the command through this constructor. The base constructor takes the stream
   * before the file name, the reverse of this parameter order.
   */
  @JsonCreator

  public SendOCRFileCommand(
      String operationID,
      ActorRef<IResponse> pReplyTo,
      Set<OCROutput> format,
      String filename,
      SourceRef<ByteString> inputByte,
      ClusterTaskPriority pClusterPriority
  )
  {
    super(operationID, pReplyTo, inputByte, filename, pClusterPriority);
    this.exportFormat = format;
  }

  public Set<OCROutput> getExportFormat()
  {
    return exportFormat;
  }

  public Map<OBOCRParamKey, Object> getOcrParameters()
  {
    return ocrParameters;
  }

  /**
   * Keeps the caller's map itself, and later typed setters put into it, which throws if that map
   * is unmodifiable. Passing null drops every option at once.
   */
  public void setOcrParameters(Map<OBOCRParamKey, Object> ocrParameters)
  {
    this.ocrParameters = ocrParameters;
  }

  /**
   * If the key holds something that is neither the enum nor a String, both lookups miss and the
   * result is empty.
   */
  @JsonIgnore
  public Optional<OBOCRLanguage> getOcrLanguage()
  {
    // Written as the enum constant and read back as is; after a JSON round trip the value arrives
    // as its name, so valueOf rebuilds it. An unknown name makes valueOf throw.
    return getSpecialOCRParameter(
        OBOCRParamKey.OCR_LANGUAGE,
        OBOCRLanguage.class
    ).or(() -> getSpecialOCRParameter(
        OBOCRParamKey.OCR_LANGUAGE,
        String.class
    ).map(OBOCRLanguage::valueOf));
  }

  /**
   * A null language leaves any stored language unchanged, because the helper ignores null; the
   * same holds for every setter below.
   */
  @JsonIgnore
  public void setOcrLanguage(OBOCRLanguage ocrLanguage)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.OCR_LANGUAGE,
        ocrLanguage
    );
  }

  /**
   * Empty when the map is absent, lacks the key, or holds a non-Boolean such as the text "true".
   * The same pattern serves each Boolean option below.
   */
  @JsonIgnore
  public Optional<Boolean> getVerticalTextRecognition()
  {

    return getSpecialOCRParameter(
        OBOCRParamKey.VERTICAL_RECOGNITION,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setVerticalTextRecognition(Boolean verticalTextRecognition)
  {

    setSpecialOCRParameter(
        OBOCRParamKey.VERTICAL_RECOGNITION,
        verticalTextRecognition
    );
  }

  @JsonIgnore
  public Optional<Boolean> getDeskewImage()
  {

    return getSpecialOCRParameter(
        OBOCRParamKey.DESKEW_IMAGE,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setDeskewImage(Boolean deskewImage)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.DESKEW_IMAGE,
        deskewImage
    );
  }

  @JsonIgnore
  public Optional<Boolean> getAutoRotate()
  {

    return getSpecialOCRParameter(
        OBOCRParamKey.AUTO_ROTATE,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setAutoRotate(Boolean autoRotate)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.AUTO_ROTATE,
        autoRotate
    );
  }

  @JsonIgnore
  public Optional<Boolean> getDeleteBlankPage()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.DELETE_BLANK_PAGE,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setDeleteBlankPage(Boolean deleteBlankPage)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.DELETE_BLANK_PAGE,
        deleteBlankPage
    );
  }

  /**
   * Typed as String, so a number placed under this key through setOcrParameters reads as empty
   * rather than being converted.
   */
  @JsonIgnore
  public Optional<String> getPdfConpressionQuality()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.PDF_COMPRESSION_QUALITY,
        String.class
    );
  }

  @JsonIgnore
  public void setPdfConpressionQuality(String pdfConpressionQuality)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.PDF_COMPRESSION_QUALITY,
        pdfConpressionQuality
    );
  }

  /**
   * The DPI is kept as text; as with the compression quality, an Integer in the map is not
   * converted and reads as empty.
   */
  @JsonIgnore
  public Optional<String> getPdfToImageDPI()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.PDF_IMAGE_DPI,
        String.class
    );
  }

  @JsonIgnore
  public void setPdfToImageDPI(String pdfToImageDPI)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.PDF_IMAGE_DPI,
        pdfToImageDPI
    );
  }

  @JsonIgnore
  public Optional<OBPDFAFormat> getPdfToPDFAFormat()
  {
    // Same round trip as the language: a freshly set enum is read as is, a name through
    // valueOf.
    return getSpecialOCRParameter(
        OBOCRParamKey.PDF_EXPORT_PDFA,
        OBPDFAFormat.class
    ).or(() -> getSpecialOCRParameter(
        OBOCRParamKey.PDF_EXPORT_PDFA,
        String.class
    ).map(OBPDFAFormat::valueOf));
  }

  @JsonIgnore
  public void setPdfToPDFAFormat(OBPDFAFormat pdfToPDFAFormat)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.PDF_EXPORT_PDFA,
        pdfToPDFAFormat
    );
  }

  @JsonIgnore
  public Optional<Boolean> getBarcodeActivate()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.BARCODE,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setBarcodeActivate(Boolean barcodeActivate)

  {
    setSpecialOCRParameter(
        OBOCRParamKey.BARCODE,
        barcodeActivate
    );
  }

  @JsonIgnore
  public Optional<Boolean> getForceOCR()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.FORCE_OCR,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setForceOCR(Boolean forceOCR)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.FORCE_OCR,
        forceOCR
    );
  }

  @JsonIgnore
  public Optional<Boolean> getReceipt()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.RECEIPT,
        Boolean.class
    );
  }

  @JsonIgnore
  public Optional<Boolean> getReceiptLocalization()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.RECEIPT_LOCALIZATION,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setReceiptLocalization(Boolean pReceiptLocalization)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.RECEIPT_LOCALIZATION,
        pReceiptLocalization
    );
  }

  /**
   * Pairs with getReceipt above; both use the RECEIPT key.
   */
  @JsonIgnore
  public void setReceipt(Boolean pReceipt)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.RECEIPT,
        pReceipt
    );
  }

  @JsonIgnore
  public Optional<OBReceiptMode> getReceiptMode()
  {
    // Same round trip as the language; an unrecognised mode name throws from valueOf.
    return getSpecialOCRParameter(
        OBOCRParamKey.RECEIPT_MODE,
        OBReceiptMode.class
    ).or(() -> getSpecialOCRParameter(
        OBOCRParamKey.RECEIPT_MODE,
        String.class
    ).map(OBReceiptMode::valueOf));
  }

  @JsonIgnore
  public void setReceiptMode(OBReceiptMode pReceiptMode)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.RECEIPT_MODE,
        pReceiptMode
    );
  }

  @JsonIgnore
  public Optional<Boolean> getFailIfNoReceiptsFound()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.FAIL_IF_NO_RECEIPTS_FOUND,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setFailIfNoReceiptsFound(Boolean pFailIfNoReceiptsFound)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.FAIL_IF_NO_RECEIPTS_FOUND,
        pFailIfNoReceiptsFound
    );
  }

  @JsonIgnore
  public Optional<Boolean> getContrastLuminosity()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.CONTRAST_LUMINOSITY,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setContrastLuminosity(Boolean pContrastLuminosity)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.CONTRAST_LUMINOSITY,
        pContrastLuminosity
    );
  }

  @JsonIgnore
  public Optional<Boolean> getResolution()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.RESOLUTION,
        Boolean.class
    );
  }

  @JsonIgnore
  public void setResolution(Boolean pResolution)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.RESOLUTION,
        pResolution
    );
  }

  @JsonIgnore
  public Optional<String> getResolutionModel()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.RESOLUTION_MODEL,
        String.class
    );
  }

  @JsonIgnore
  public void setResolutionModel(String pResolutionModel)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.RESOLUTION_MODEL,
        pResolutionModel
    );
  }

  @JsonIgnore
  public Optional<String> getResolutionTresh()
  {
    return getSpecialOCRParameter(
        OBOCRParamKey.RESOLUTION_TRESH,
        String.class
    );
  }

  @JsonIgnore
  public void setResolutionTresh(String pResolutionModel)
  {
    setSpecialOCRParameter(
        OBOCRParamKey.RESOLUTION_TRESH,
        pResolutionModel
    );
  }

  // Returns the stored value only when it is an instance of the requested type
  @JsonIgnore
  private <T> Optional<T> getSpecialOCRParameter(OBOCRParamKey pKey, Class<T> pClass)
  {
    // A null class, a null map or an absent key gives empty before any lookup is made.
    if (pClass == null || ocrParameters == null || !ocrParameters.containsKey(pKey))
    {
      return Optional.empty();
    }

    // A key that is present with a null value reaches this line; isInstance(null) is false, so it
    // comes back empty too.
    var o = ocrParameters.get(pKey);

    // For example, DESKEW_IMAGE holding Boolean.TRUE and asked for with String.class fails this
    // check and yields empty instead of throwing a ClassCastException.
    if (!pClass.isInstance(o))
    {
      return Optional.empty();
    }

    return Optional.of(pClass.cast(o));
  }

  @JsonIgnore
  private void setSpecialOCRParameter(OBOCRParamKey pKey, Object value)
  {
    // Null is dropped, so these setters never put a null value into the map. A stored option
    // therefore cannot be cleared this way, only through the map returned by getOcrParameters.
    if (value == null)
    {
      return;
    }

    // The map is created lazily, so it exists only once some option has been set or a map has been
    // supplied.
    if (ocrParameters == null)
    {
      ocrParameters = new HashMap<>();
    }

    // Overwrites any earlier value for the key, whatever its type.
    ocrParameters.put(pKey, value);
  }
}
