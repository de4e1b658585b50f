/*
 * Picks which of the buyers linked to a document's input way the document belongs to. apply asks
 * the buyer DAO for candidates. A single candidate is returned directly. With several, the text of
 * the first page is compared line by line and word by word, through the similarity service,
 * against each candidate's name, address, zip code, city and zip-plus-city. Matches above a
 * threshold go into five per-field lists held in fields, which findBuyer resets on each scoring
 * run, calculateSimilarity fills and getBuyerByRateSimilarity reads. The candidate with the
 * highest weighted sum of its match rates wins, and apply stores it on the bean.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.ARLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;
import com.drarotro.easycapture.core.services.external.ISimilarityService;
import com.drarotro.easycapture.core.services.external.ISimilarityServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BuyerFinder implements IBuyerFinder {

    /** Buyer DAO. */
    private final BuyerDAO buyerDAO;

    private final ISimilarityService similarityService;

    /** Logger */
    private final OBLogger logger;

    /**
     * Orders buyer pairs by ascending similarity rate; used by sortPairsLists on all five lists.
     */
    private final Comparator<BuyerPair> comparator;

    /**
     * Pairs whose text matched a candidate's name with a rate above 0.5; this list and the four
     * below are rebuilt by findBuyer on each run with several candidates.
     */
    private List<BuyerPair> buyerPairslevenshteinName;

    private List<BuyerPair> buyerPairslevenshteinAdress;

    private List<BuyerPair> buyerPairslevenshteinZipCode;

    private List<BuyerPair> buyerPairslevenshteinCity;

    private List<BuyerPair> buyerPairslevenshteinCityZipCode;

    @Inject
    public BuyerFinder(final BuyerDAOFactory buyerDAOFactory, final ISimilarityServiceFactory pSimilarityServiceFactory,
                       @Assisted final HostContext hostContext) {
        logger = new OBLogger(BuyerFinder.class, hostContext);
        this.similarityService = pSimilarityServiceFactory.create(hostContext);
        this.buyerDAO = buyerDAOFactory.create(hostContext);
        comparator = Comparator.comparingDouble(o -> ((BuyerPair) o).rateSimilarity);
    }

    /**
     * Find the buyer thanks the metadata or via the text of the document.
     *
     * @param rdocument document.
     * @param bean param for get inputWay.
     * @return buyer found or null.
     */
    @Override
    public Buyer apply(RDocument rdocument, DocumentBean bean) {
        // A null bean yields null without touching the DAO; otherwise the result, null included,
        // is written back to the bean.
        if (bean == null) return null;
        Buyer buyer = findBuyer(getBuyersFromInput(bean), rdocument);
        bean.setBuyer(buyer);
        return buyer;
    }

    /**
     * Get the buyers from the inputway of this BeanSource.
     *
     * @param bean  the BeanSource
     * @return buyers List
     */
    private Iterable<Buyer> getBuyersFromInput(DocumentBean bean) {
        // Without an input way and its path there are no candidates, so findBuyer returns null.
        if ((bean.getInputWay() != null) && (bean.getInputWay().getPath() != null)) {
            return buyerDAO.getBuyerFromInputWay(bean.getInputWay());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns null for a null or empty candidate set and the only candidate when there is one.
     * Otherwise it returns the best-scoring candidate, which is null when nothing scored above a
     * threshold or when the document or its page 1 is missing.
     */
    private Buyer findBuyer(Iterable<Buyer> buyers, RDocument rdocument) {
        if  (buyers != null && buyers.iterator().hasNext()) {
            if (Iterables.size(buyers) == 1) {
                return buyers.iterator().next();
            } else {
                // Fresh lists so that scores from an earlier call do not add to this one.
                buyerPairslevenshteinName = new LinkedList<>();
                buyerPairslevenshteinAdress = new LinkedList<>();
                buyerPairslevenshteinZipCode = new LinkedList<>();
                buyerPairslevenshteinCity = new LinkedList<>();
                buyerPairslevenshteinCityZipCode = new LinkedList<>();

                if (rdocument != null) {
                    RPage firstPage = rdocument.getPage(1);
                    if (firstPage != null) {
                        for (Buyer corp : buyers) {
                            // Each line is scored as a whole, then each of its RWord elements is
                            // scored alone, so one line can give a candidate several matches.
                            for (ARLine extractedName : firstPage.getLines()) {
                                calculateSimilarity(extractedName.text(), corp);
                                List<RWord> arwordsFromName = ListOperationUtils.filterAndCastList(extractedName.getElement(), RWord.class);
                                for (RWord extractWord : arwordsFromName) {
                                    calculateSimilarity(extractWord.text(), corp);
                                }
                            }
                        }
                    }
                }

                sortPairsLists();

                return getBuyerByRateSimilarity();
            }
        }
        return null;
    }

    private void sortPairsLists() {
        // Sort all lists.
        buyerPairslevenshteinName.sort(this.comparator);
        buyerPairslevenshteinAdress.sort(this.comparator);
        buyerPairslevenshteinZipCode.sort(this.comparator);
        buyerPairslevenshteinCity.sort(this.comparator);
        buyerPairslevenshteinCityZipCode.sort(this.comparator);
    }

    /**
     * Scores one piece of page text against every field of a candidate, lowercasing both sides so
     * case never lowers the rate. The name must be non-null; address, zip code and city are
     * skipped when null. The address is also cut into its whole text plus every run of three
     * words, so a partial address on the page can still match.
     */
    private void calculateSimilarity(String pText, Buyer pBuyer) {
        final String pTextLower = pText.toLowerCase();
        // A - Fill list with name tested with buyer (Minimal rate : 0.5)
        calculateSimilarity(buyerPairslevenshteinName, pBuyer, pTextLower, pBuyer.getName().toLowerCase(), 0.5);

        if (pBuyer.getAddress() != null) {
            for (String pAdress : splitInStringList(pBuyer.getAddress(), 3)) {
                // B - Fill list with adress tested with buyer (Minimal rate : 0.5)
                calculateSimilarity(buyerPairslevenshteinAdress, pBuyer, pTextLower, pAdress.toLowerCase(), 0.5);
            }
        }
        // C - Fill list with zipCode tested with buyer (Minimal rate : 0.95)
        if (pBuyer.getZipCode() != null) {
            // Zip codes need a rate above 0.95, so only near-exact matches count.
            calculateSimilarity(buyerPairslevenshteinZipCode, pBuyer, pTextLower, pBuyer.getZipCode().toLowerCase(), 0.95);
        }
        // D - Fill list with city tested with buyer (Minimal rate : 0.5)
        if (pBuyer.getCity() != null) {
            calculateSimilarity(buyerPairslevenshteinCity, pBuyer, pTextLower, pBuyer.getCity().toLowerCase(), 0.5);
        }
        // E - Fill list with zipcode and city tested with buyer (Minimal rate : 0.5)
        if ((pBuyer.getCity() != null) && (pBuyer.getZipCode() != null)) {
            calculateSimilarity(buyerPairslevenshteinCityZipCode, pBuyer, pTextLower, pBuyer.getZipCode().toLowerCase() + " " + pBuyer.getCity().toLowerCase(), 0.5);
        }
    }

    /**
     * Scores the page text, and every five-word run within it, against one buyer field. A pair is
     * added only for a piece whose rate is strictly above minSimilarityRate, so a piece scoring
     * exactly the minimum is dropped.
     */
    private void calculateSimilarity(List<BuyerPair> buyerList, Buyer pBuyer, String pText, String pBuyerText, double minSimilarityRate) {
        for (String pTextSplitted : splitInStringList(pText, 5)) {
            BuyerPair buyerPairlevenshtein = new BuyerPair(pBuyer, pTextSplitted);
            buyerPairlevenshtein.rateSimilarity = similarityService.calculateTextSimilarity(pTextSplitted, pBuyerText);
            if (buyerPairlevenshtein.rateSimilarity > minSimilarityRate) {
                buyerList.add(buyerPairlevenshtein);
            }
        }
    }

    /**
     * Returns the whole text first, then every run of nbWord consecutive space-separated tokens.
     * For "a b c d e f" with nbWord 5 the loop runs for i 0 and 1, giving the whole text, "a b c d
     * e" and "b c d e f". Text with fewer than nbWord tokens yields only the whole text.
     */
    private List<String> splitInStringList(String text, int nbWord) {
        List<String> listResult = new ArrayList<>();
        listResult.add(text);
        // Splits on single spaces, so repeated spaces produce empty tokens that still count as
        // words.
        String[] listText = text.split(" ");
        for (int i = 0; i < (listText.length - (nbWord - 1)); i++) {
            String wordCombination = listText[i];
            for (int j = 1; j < nbWord; j++) {
                wordCombination = wordCombination + " " + listText[i+j];
            }
            listResult.add(wordCombination);
        }
        return listResult;
    }

    /**
     * Adds up, for each candidate, the rate of each of its matches times the weight of that
     * match's field: name 0.3, address 2.0, zip code 0.5, city 0.5 and zip with city 1. For
     * example, one name match at 0.8 and one city match at 0.6 give 0.24 + 0.3 = 0.54. Candidates
     * with no match above a threshold never enter the map.
     */
    private Buyer getBuyerByRateSimilarity() {
        HashMap<Buyer, Double> averageBuyer = new HashMap<>();

        fillAverageBuyer(averageBuyer, buyerPairslevenshteinName, 0.3);
        fillAverageBuyer(averageBuyer, buyerPairslevenshteinAdress, 2.0);
        fillAverageBuyer(averageBuyer, buyerPairslevenshteinZipCode, 0.5);
        fillAverageBuyer(averageBuyer, buyerPairslevenshteinCity, 0.5);
        fillAverageBuyer(averageBuyer, buyerPairslevenshteinCityZipCode, 1);

        Buyer resultBuyer = null;
        double rateOfBuyer = 0;
        for (Map.Entry<Buyer, Double> entry : averageBuyer.entrySet()) {
            logger.debug("Average BUYER : " + entry.getKey().getName() + " - " + entry.getValue());
            if (resultBuyer == null) {
                resultBuyer = entry.getKey();
                rateOfBuyer = entry.getValue();
            } else if (rateOfBuyer < entry.getValue()) {
                resultBuyer = entry.getKey();
                rateOfBuyer = entry.getValue();
            }
        }
        return resultBuyer;
    }

    private void fillAverageBuyer(HashMap<Buyer, Double> averageBuyer, List<BuyerPair> buyerPairs, double coef) {
        for (BuyerPair bp : buyerPairs) {
            // Adds onto any total already recorded for this buyer, starting from zero; Buyer's
            // equals and hashCode decide which candidates share a total.
            averageBuyer.put(bp.buyer, averageBuyer.getOrDefault(bp.buyer , 0d) + (bp.rateSimilarity * coef));
        }
    }

    /**
     * One scored match: the candidate, the piece of page text that was compared, and the rate
     * returned by the similarity service, which is set after construction.
     */
    private static class BuyerPair {
        public final Buyer buyer;
        public final String extractedBuyerName;
        private double rateSimilarity;

        public BuyerPair(Buyer buyer, String extractedBuyerName) {
            this.buyer = buyer;
            this.extractedBuyerName = extractedBuyerName;
        }
    }
}
