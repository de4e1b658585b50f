package com.drarotro.easycapture.core.business.document.utils;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.beehive.engine.BeeHiveEngine;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.SuggestedIndexTemplate;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.keyword.ITemplateKeywordService;
import com.drarotro.easycapture.core.services.keyword.ITemplateKeywordServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.template.ITemplateLoader;
import com.drarotro.easycapture.core.template.ITemplateLoaderFactory;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import scala.jdk.CollectionConverters;

public class TemplateFinder implements ITemplateFinder {

    /**
     * DAO to read information from database.
     */
    private final AppInformationDAO appInformationDAO;

    /**
     * Service TemplateLoader.
     */
    private final ITemplateLoader templateLoader;

    /**
     * Service for associated templates.
     */
    private final IAssociatedTemplateService associatedTemplateService;

    /**
     * Engine.
     */
    private final BeeHiveEngine engine;

    /**
     * Service Buyer.
     */
    private final IBuyerService buyerService;
    /**
     * Service for template keywords.
     */
    private final ITemplateKeywordService templateKeywordService;

    @Inject
    public TemplateFinder(final AppInformationDAOFactory pAppInformationDAOFactory,
                          final ITemplateLoaderFactory pTemplateLoaderFactory,
                          final BeeHiveEngine engine,
                          final IBuyerServiceFactory  pBuyerServiceFactory ,
                          final IAssociatedTemplateServiceFactory pIAssociatedTemplateServiceFactory,
                          final ITemplateKeywordServiceFactory pTemplateKeywordServiceFactory,
                          @Assisted final HostContext hostContext){
        this.appInformationDAO = pAppInformationDAOFactory.create(hostContext);
        this.templateLoader = pTemplateLoaderFactory.create(hostContext);
        this.engine = engine;
        this.buyerService = pBuyerServiceFactory.create(hostContext);
        this.associatedTemplateService = pIAssociatedTemplateServiceFactory.create(hostContext);
        this.templateKeywordService = pTemplateKeywordServiceFactory.create(hostContext);
    }


    @Override
    public Template apply(final RDocument rdocument,final DocumentBean pBean) {

        // Clean suggestedTemplates
        pBean.setSuggestedIndexTemplate(null);

    	Buyer buyer = pBean.getBuyer();
    	if(buyer!=null){
    		buyer = buyerService.getBuyerByID(buyer.getIdString());
    	}
    	// Without a stored buyer that has at least one doctype there is nothing to match against,
    	// so no template is chosen; the buyer is reloaded by id so doctypes and templates come
    	// from the service rather than the bean.
    	if(buyer==null || buyer.getDocTypes()==null || buyer.getDocTypes().isEmpty()){
    		return null;
    	}

    	Template firstTemplate = null;
        // A single-template shortcut is taken only for non-shareable buyers; shareable buyers
        // always go through keyword matching so shared suggestions can still be produced.
        if (!buyer.getThirdPartSharable()) {
            // Try to find first if only one for this buyer for specific doctype
            firstTemplate = tryToFindFirstOnlyOneTemplate(buyer);
        }
    	// Keyword matching needs the zoned words of the document, so it is skipped when no
    	// rdocument is given.
    	if ((rdocument != null) && (firstTemplate == null)) {
    		// Get the template keywords of this buyer depending on its doctypes
    		List<ITemplateKeyword> keywords = getTemplateKeywordsFromBuyer(pBean, buyer);
    		// change weight order depending on Favorite information

			firstTemplate = findTemplateWithKeywords(buyer, pBean,
					keywords.stream().filter(IKeyword::getFavorite).collect(Collectors.toList()));

			// Favorite keywords are tried alone first so a favorite match wins even if
			// non-favorites would score higher; the second pass only runs when no favorite keyword
			// led to a template of this buyer.
			if (firstTemplate == null) {
				// not found with favorites, retry with the other keywords
				firstTemplate = findTemplateWithKeywords(buyer, pBean,
						keywords.stream().filter(k -> !k.getFavorite()).collect(Collectors.toList()));
			}

    	}

    	// When a shared template is found, its suggestions were already added to the bean, and
    	// null is returned on purpose so the user picks from the suggestions instead of getting
    	// the default type.
    	if(firstTemplate != null){
    		return firstTemplate;
    	}else if(rdocument != null && findBestSharedTemplate(pBean, buyer) != null){

    	    /**
             * if a shared Buyer can be found, a suggestion template will be thrown.
             * therefore, here is no Template needed
             **/

            // Try to find in other shared buyers template
            // Model can exists without template
    	    return null;
        }

    	/**
    	 * Finally fall back on the default document type
    	 */

        // read the default document type from the application information
        final String type = appInformationDAO.getAppInformation().getDefaultDocumentType();
    	// The default document type is used only if the buyer lists it among its doctypes;
    	// otherwise the fallback requires the buyer to have exactly one doctype.
    	final boolean buyerKnowType = type != null && buyer.getDocTypes().contains(type);

    	if (buyerKnowType) {
			return findBestBuyerTemplateFromDocumentType(buyer, type);
		}
		// Try to find best template. If not, return the documentType specific -> Extract will be done
		return tryToFindDefaultTemplate(buyer);

    }

    /**
     * Returns the buyer template of the given type that is the default generic template or a child
     * of it; failing that, the last buyer template of that type seen in the loop, and finally the
     * default generic template itself, which may be null.
     */
    private Template findBestBuyerTemplateFromDocumentType(Buyer buyer, String type) {
		Template bestBuyerTemplate = null;
		Template defaultGenericIndexTemplate = templateLoader.loadDefaultIndexesGenericTemplateByType(type);
    	for (DetailTemplate d : buyer.getDetailsTemplates()) {
    		Template template = associatedTemplateService.getTemplateByID(d.getId());
    		if(template != null && template.getDocumentType().equals(type) ){
        		// default generic template (or one derived from it) for this buyer
        		if (defaultGenericIndexTemplate != null && (template.getId().equals(defaultGenericIndexTemplate.getId()) || template.getParentID().equals(defaultGenericIndexTemplate.getIdString())) ) {
    				return template;
    			}
        		// otherwise keep a buyer-specific template of this type
        		bestBuyerTemplate = template;
        	}
        }

    	// It can be the default generic template without buyer-specific template
        return (bestBuyerTemplate != null) ? bestBuyerTemplate : defaultGenericIndexTemplate;
	}

	/**
     * From the shared buyers' keywords, find the best shared template.
     */
    private Template findBestSharedTemplate(DocumentBean pBean, Buyer pBuyer){

        // Shared templates are only looked up for buyers flagged as third-party sharable.
        if(!pBuyer.getThirdPartSharable()){
        	//need to check if the buyer can access to shared buyer
            return null;
        }

        final Iterable<Buyer> sharedBuyers = this.buyerService.getShareableBuyers();
        // fill the keywords.
        final List<ITemplateKeyword> keywords = this.getTemplateKeywords(pBean, pBuyer, sharedBuyers);
        // find the best template in keywords
        // change weight order depending on Favorite information
        Template template = findTemplateFromKeyword(pBean, sharedBuyers,
					keywords.stream().filter(IKeyword::getFavorite).collect(Collectors.toList()));
		if (template == null) {
			// no results -> do again without favorites
			template = findTemplateFromKeyword(pBean, sharedBuyers,
					keywords.stream().filter(k -> !k.getFavorite()).collect(Collectors.toList()));
		}
		return template;
    }

    /**
     * Runs the weighted zone match of the document words against the keywords and turns the scored
     * template ids into a result plus suggestions on the bean.
     */
    private Template findTemplateFromKeyword(DocumentBean pBean, Iterable<Buyer> sharedBuyers, List<ITemplateKeyword> keywords) {
		final Map<Object, Double> weightResult = this.engine.applyWeightedZone(CollectionConverters.IterableHasAsScala(pBean.getRdocument()
				.getZonedWords()).asScala(), CollectionConverters.IterableHasAsScala(keywords).asScala());
        return getTemplateFromWeightedResult(pBean, sharedBuyers, weightResult);
	}

	/**
	 * Collects keywords from shared buyers, skipping template ids the buyer already has and ids
	 * already seen in an earlier shared buyer, so each template is checked once across all buyers.
	 */
	private List<ITemplateKeyword> getTemplateKeywords(DocumentBean pBean, Buyer pBuyer, Iterable<Buyer> sharedBuyers) {
		List<ITemplateKeyword> keywords = new ArrayList<>();
        List<String> templateIDsHandled = pBuyer.getDetailsTemplates().stream().map(DetailTemplate::getId).collect(Collectors.toList());

        sharedBuyers.forEach(buyer -> {
            List<String> templatesToAddKeywords = new ArrayList<>();
            buyer.getDetailsTemplates()
                    .stream()
                    .filter(d -> !templateIDsHandled.contains(d.getId()))
                    .forEach(d -> {
                        // The id is marked as handled even when the template is missing or of
                        // another doctype, so later buyers do not retry it.
                        templateIDsHandled.add(d.getId());
                        final Template template = this.associatedTemplateService.getTemplateByID(d.getId());
                        if(template != null && buyer.getDocTypes().contains(template.getDocumentType())){
                            templatesToAddKeywords.add(d.getId());
                        }
                    });

            if(!templatesToAddKeywords.isEmpty()) {
            	// Get all keywords of the templates for all doctypes of the buyer
				TemplateKeywords tkeywords = this.templateKeywordService.getKeywordsByBuyerId(buyer.getIdString());
				if(tkeywords != null) {
					// All keywords of the shared buyer are added, filtered by the requesting
					// buyer's doctypes, not just those of the templates collected above.
					keywords.addAll(tkeywords.getKeywordsFromDocTypes(pBuyer.getDocTypes()));
				}
            }
        });

        // Keyword zones are converted to percentages of this document's rectangle so they compare
        // with the zoned words regardless of page size.
        keywords.forEach(k -> k.changeZoneInPercentFrom(pBean.getRdocument().getRectangle()));
        return keywords;
	}

	/**
	 * Every scored template that belongs to a shared buyer becomes a suggestion; the template
	 * returned is the one from the first entry whose id loads, in the map's iteration order, which
	 * decides which template wins.
	 */
	private Template getTemplateFromWeightedResult(DocumentBean pBean, Iterable<Buyer> sharedBuyers,
			final Map<Object, Double> weightResult) {
		// Suggestions are reset so only those from this scoring run remain on the bean.
		pBean.setSuggestedIndexTemplate(null);
		Template resultT = null;
		for (Map.Entry<Object, Double> result : weightResult.entrySet()) {
			Template bestTemplate = this.associatedTemplateService.getTemplateByID((String)result.getKey());
			final SuggestedIndexTemplate suggestedBuyerTemplate = buildSuggestedTemplate(sharedBuyers, bestTemplate);
			if(suggestedBuyerTemplate != null){
				pBean.addSuggestedIndexTemplate(suggestedBuyerTemplate);
			}
			if(resultT == null){
				resultT = bestTemplate;
			}
		}
		return resultT;
	}

	private SuggestedIndexTemplate buildSuggestedTemplate(Iterable<Buyer> pSharedBuyers, Template pTemplate) {
		if(pTemplate == null){
			return null;
		}
		for(Buyer buyer:pSharedBuyers) {
			DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(pTemplate.getParentID());
			// A match requires the shared buyer's detail template for the same parent to be
			// exactly this template, so the suggestion names the owning buyer.
			if((detailTemplate != null) && detailTemplate.getId().equals(pTemplate.getIdString())) {
				return  new SuggestedIndexTemplate(detailTemplate.getParentID(), buyer.getIdString(), detailTemplate.getId(),pTemplate.getDocumentType());
			}
		}
		return null;
	}

	/**
	 * From the buyer information, load the best template with the keywords
	 * @return best template if found else null
	 */
	private Template findTemplateWithKeywords(Buyer buyer, DocumentBean pBean, List<ITemplateKeyword> keywords) {
		// Empty or null keyword lists give null without calling the engine.
		if (keywords != null && !keywords.isEmpty()) {
			final Map<Object, Double> templatesResult = this.engine.applyWeightedZone(CollectionConverters.IterableHasAsScala(pBean.getRdocument()
					.getZonedWords()).asScala(), CollectionConverters.IterableHasAsScala(keywords).asScala());

			if (templatesResult != null && !templatesResult.isEmpty()) {
				// Take the first template that exists in the buyer
				for (Map.Entry<Object, Double> templateResult : templatesResult.entrySet()) {
					final String templateID = (String) templateResult.getKey();
					// check if the buyer has it
					if(buyer.hasTemplateID(templateID)) {
						final Template template = this.associatedTemplateService.getTemplateByID(templateID);
						if (template != null) {
							return template;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns a template only when the buyer has one doctype and exactly one template of it; zero
	 * or several templates give null.
	 */
	private Template tryToFindFirstOnlyOneTemplate(Buyer buyer) {
		// Buyer must have exactly one type
		if(buyer.getDocTypes().size() != 1) {
			return null;
		}

		// only one type: return the template if it is the only one
		Iterable<Template> templates = buyerService.getTemplatesFromDocType(buyer, buyer.getDocTypes().get(0));
		if(templates == null){
			return null;
		}
		Iterator<Template> iterator = templates.iterator();
		if (iterator.hasNext()) {
			Template firstTemplate = iterator.next();
			// A second element means the choice is ambiguous, so nothing is returned.
			if (!iterator.hasNext()) {
				return firstTemplate;
			}
		}
		return null;
	}

	/**
	 * For a single-doctype buyer, prefers its only template; otherwise maps the type's default
	 * generic template to the buyer's own template derived from the same parent.
	 */
	private Template tryToFindDefaultTemplate(Buyer buyer) {
		// Buyer must have exactly one type
		if(buyer.getDocTypes().size() != 1) {
			return null;
		}
		Template onlyOne = tryToFindFirstOnlyOneTemplate(buyer);
		if(onlyOne != null) {
			return onlyOne;
		}
		String documentType = buyer.getDocTypes().get(0);
		final Template defaultTemplate = this.templateLoader.loadDefaultIndexesGenericTemplateByType(documentType);

		if(defaultTemplate == null) {
			return null;
		}
		// Take the first or default from buyer
		String buyerDefaultTemplateID = buyer.getTemplateID(defaultTemplate.getParentID());
		return associatedTemplateService.getTemplateByID(buyerDefaultTemplateID);
	}

	/**
	 * Returns an empty list when the buyer has no stored keywords, so callers never get null.
	 */
	private List<ITemplateKeyword> getTemplateKeywordsFromBuyer(DocumentBean pBean, Buyer buyer) {
		// Get all keywords of the templates for all doctypes of the buyer
		List<ITemplateKeyword> keywords = new ArrayList<>();
		TemplateKeywords tkeywords = this.templateKeywordService.getKeywordsByBuyerId(buyer.getIdString());
		if(tkeywords != null) {
			keywords = tkeywords.getKeywordsFromDocTypes(buyer.getDocTypes());
			keywords.forEach(k -> k.changeZoneInPercentFrom(pBean.getRdocument().getRectangle()));
		}
		return keywords;
	}
}
