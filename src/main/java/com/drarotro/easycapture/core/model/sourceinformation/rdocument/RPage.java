/*
 * Models one page of a recognised document as a tree of areas, paragraphs, lines and words,
 * together with its page number, its MongoDB id and the parent document's bean id. The tree is
 * flattened into a cached list of lines and then into words. searchText runs over those words, and
 * getSourceInformationValuesFromZones keeps the lines inside the given zones. RDocument loads
 * these pages, matching on numPage, and stamps beanID before saving them.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableObject;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@OBSpecialDAORegister
public class RPage extends RContainerList implements ISourceInformationPart, IOBRecordableObject {

    /**
     * Compared with the requested number in RDocument.getPage and also returned as the part
     * number.
     */
    private int numPage;
    @BsonId
    private  ObjectId id;
    /**
     * Overwritten by RDocument.saveRpage with the document's bean id just before the page is
     * saved.
     */
    private  String beanID; // from parent
    public int imageOffset;
    private List<RCArea> element;

    @JsonIgnore
    @BsonIgnore
    public String imagePath;

    @JsonIgnore
    @BsonIgnore
    private List<ARLine> linesCache = null; // cache for fast usage


    public RPage(int num, Rectangle prectangle, List<RCArea> pelements, String imagePath, int imageOffset) {
        super(prectangle);
        this.element = pelements;
        this.numPage = num;
        this.imagePath = imagePath;
        this.imageOffset = imageOffset;
    }

    public RPage(){}

    @Override
    @JsonIgnore
    @BsonIgnore
    public List<RContainer> getElements(){
        // Keeps only the areas that are RContainer instances, cast to that type.
        return ListOperationUtils.filterAndCastList(getElement(), RContainer.class);
    }

    public List<RCArea> getElement() {
        return element;
    }

    public void setElement(List<RCArea> element) {
        this.element = element;
    }

    @JsonIgnore
    @BsonIgnore
    @Override
    public boolean isDocument() {
        return false;
    }

    @JsonIgnore
    @BsonIgnore
    @Override
    public boolean isPage() {
        return true;
    }

    @JsonIgnore
    @BsonIgnore
    @Override
    public boolean isCArea() {
        return false;
    }

    @JsonIgnore
    @BsonIgnore
    @Override
    public boolean isParagraph() {
        return false;
    }

    @JsonIgnore
    @BsonIgnore
    @Override
    public boolean isLine() { return false;  }

    @JsonIgnore
    @BsonIgnore
    @Override
    public boolean isWord() {
        return false;
    }

    @JsonIgnore
    @BsonIgnore
    @Override
    public Object getRight() {
        return null;
    }

    @Override
    public String text() {
        // Joins the text of each area with a newline; this needs element to be non-null.
        return this.getElement().stream().map(RCArea::text).collect(Collectors.joining("\n"));
    }


    @JsonIgnore
    @BsonIgnore
    public List<ARLine> getLines() {

        if(linesCache != null){
            return linesCache;
        }
        // Walks areas, then paragraphs, then lines, so lines come out in the order of the nested
        // element lists.
        linesCache = new LinkedList<>();
        for (RCArea rCArea : this.getElement()) {
            for (RParagraph p : rCArea.getElement()) {
                linesCache.addAll(p.getElement());
            }
        }

        return linesCache;
    }

    @JsonIgnore
    @BsonIgnore
    public List<RWord> getWords() {
        // Rebuilt on every call, while the lines underneath come from the cache.
        List<RWord> RWords = new LinkedList<>();
        List<ARLine> Lines = this.getLines();
        for (ARLine line : Lines) {
            RWords.addAll(line.getElement());
        }
        return RWords;
    }


    @Override
    public ObjectId getId() {
        return id;
    }

    @BsonIgnore
    @JsonIgnore
    public String getIdString(){ return id != null ? id.toHexString() : ""; }

    @Override
    public void setId(ObjectId id) {
        this.id = id;
    }

    public  String getBeanID() {
        return beanID;
    }

    public void setBeanID( String beanID) {
        this.beanID = beanID;
    }

    public int getNumPage() {
        return numPage;
    }

    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }


    public List<DetectionUnitPaginated> searchText(String pText){
        if (pText == null || pText.isEmpty()){
            return Collections.emptyList();
        }

        // The query is lower-cased and split on each whitespace character, so "Net Payer" gives
        // the tokens "net" and "payer".
        String[] textToFinds = DataUtil.removeDiacritics(pText).toLowerCase().split("\\s");
        if(textToFinds.length == 0)
            return Collections.emptyList();

        List<DetectionUnitPaginated> detectionUnits = new ArrayList<>();
        // Every word is tried as a start position, so matches can overlap. Token j is compared
        // with word i+j, and the loop stops at the first mismatch or at the end of the page.
        for (int i=0; i < this.getWords().size(); i++){
            List<RWord> foundWords = new ArrayList<>();
            for (int j=0; j < textToFinds.length && i + j < this.getWords().size(); j++) {
                RWord documentText = this.getWords().get(i+j);
                String textToFind = textToFinds[j];
                // Matching uses contains on the normalised word, so the token "net" also matches
                // the word "Internet".
                if (documentText.text() != null && DataUtil.removeDiacritics(documentText.text()).toLowerCase().contains(textToFind)){
                    foundWords.add(documentText);
                }else {
                    break;
                }
            }
            // On a trouvé un détéction qui correspondant à la recherche :
            if (foundWords.size() == textToFinds.length){
                // The text is the matched words joined by spaces, and the box spans the smallest
                // x1/y1 and the largest x2/y2. For example, (10,5,40,15) and (45,6,80,16) give
                // (10,5,80,16).
                detectionUnits.add(new DetectionUnitPaginated(foundWords.stream().map(RWord::text).reduce((r1, r2) -> r1 + " " + r2).orElse(""), foundWords.stream().map(RContainer::getRectangle).reduce((r1, r2) -> new Rectangle(Math.min(r1.getX1(), r2.getX1()), Math.min(r1.getY1(), r2.getY1()), Math.max(r1.getX2(), r2.getX2()), Math.max(r1.getY2(), r2.getY2()))).orElse(new Rectangle()), this.numPage));
            }
        }

        return detectionUnits;


    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public int getPartNumber() {
        return this.numPage;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public IOBZone getPosition() {
        return this.getRectangle();
    }

    @Override
    public List<ISourceInformationValue> getSourceInformationValuesFromZones(List<IOBZone> zones) {
        // Returns an empty list when there are no zones or the page has no areas.
        if (zones == null || zones.isEmpty() || element == null || element.isEmpty())
            return Collections.emptyList();

        // Of the lines found in the zones, keeps only those that implement
        // ISourceInformationValue.
        return ListOperationUtils.filterAndCastList(getRlinesFromRestrictedZones(zones), ISourceInformationValue.class);
    }
}
