package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 *
 * La classe représente un document , un document contient des pages
 *
 */
@JsonIgnoreProperties({"value", "key"})
@OBSpecialDAORegister
public class RDocument implements ISourceInformation {

	private Rectangle rectangle;  // represente la position du document (en principe le rectangle contient l'ensembles de ses pages (ou les mots, ou les elements))
	private int nbPage = 0; //nombre de page total dans la document

	/**
	 * gestion du cache
	 */
	@JsonIgnore
	@BsonIgnore
	private String beanID; //le Dao Object stocke sur MongoDB, corespond au document visible dans IHM
	@JsonIgnore
	@BsonIgnore
	private List<RPage> cachedPages; //liste de page en cache
	@JsonIgnore
	@BsonIgnore
	private DocumentDetectionDao documentDetectionDao; //dao pour mongoDB,


	// Only this constructor creates the page cache; after the no-arg constructor it stays null
	// until getPage or addNewRPage creates it.
	public RDocument(Rectangle pRectangle, String beanID, int nbPage) {
		this.rectangle = pRectangle;
		this.beanID = beanID;
		this.nbPage = nbPage;
		this.cachedPages = new ArrayList<>();
	}


	public RDocument(){}

	@BsonIgnore
	public DocumentDetectionDao documentDetectionDao() { return this.documentDetectionDao; }
	@BsonIgnore
	public void setDocumentDetectionDao(DocumentDetectionDao documentDetectionDao, String pBeanID) {
		this.documentDetectionDao = documentDetectionDao;
		this.beanID = pBeanID;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	// Adding needs the cache list, so it is created here when the no-arg constructor was used.
	public void addNewRPage(RPage rP) {
		if (rP == null)
			return;
		if (cachedPages == null) cachedPages = new ArrayList<>();
		cachedPages.add(rP);
		saveRpage(rP);
		unCachePageIfNeeded();
	}

	// Evicts the oldest page once the DAO limit is reached, one at a time; without a DAO the cache
	// grows without bound.
	private void unCachePageIfNeeded(){
		if (cachedPages != null && documentDetectionDao != null){
			if(documentDetectionDao.getMaxRPageCache() <= cachedPages.size())
				cachedPages.remove(0);
		}

	}

	private void saveRpage(RPage rP) {
		rP.setBeanID(beanID);
		if (documentDetectionDao != null)
			documentDetectionDao.save(rP);
	}



	public int getNbPage() {
		return nbPage;
	}

	public void setNbPage(int nbPage) {
		this.nbPage = nbPage;
	}


	@JsonIgnore
	@BsonIgnore
	public int getMaxCachedPage(){
		// Without a DAO the limit falls back to 10 pages.
		return documentDetectionDao != null ?  documentDetectionDao.getMaxRPageCache() : 10;
	}

	@BsonIgnore
	public RPage getPage (int pageNumber){
		// Numbers above nbPage return null with no DAO access; zero or negative numbers still go
		// to the cache and DAO.
		if (pageNumber > nbPage)
			return null;
		if (cachedPages == null) cachedPages = new ArrayList<>();
		for (RPage cachedRPage : cachedPages) {
			if (cachedRPage != null && cachedRPage.getNumPage() == pageNumber) {
				return cachedRPage;
			}
		}
		// A cache miss needs a DAO; with none set no page is returned.
		if (documentDetectionDao == null)
			return null;
		RPage rPage = documentDetectionDao.getPageByDocumentBeanId(this.beanID, pageNumber);
		if (rPage != null) {
			this.cachedPages.add(rPage);
		}
		unCachePageIfNeeded();
		return rPage;
	}


	@BsonIgnore
	public RPage getPageUncache (int pageNumber) { // ne stocke pas la page en cache
		// The page is first cached by getPage, possibly evicting another page, and only then
		// removed.
		RPage rPage = this.getPage(pageNumber);
		if (rPage != null && cachedPages != null)
				cachedPages.remove(rPage);
		return rPage;
	}

	@JsonIgnore
	@BsonIgnore
	public List<IZonedWord> getZonedWords() {
		List<IZonedWord> words = new ArrayList<>();
		// on ne recupere qux mots que des n premiere pages, due au overlowFlow
		for (int i = 1; i <= this.getNbPage() && i <= this.getMaxCachedPage(); i++){
			RPage page = this.getPage(i);
			if(page != null)
				words.addAll(page.getZonedWords());
		}
		return words;
	}

	@JsonIgnore
	@BsonIgnore
	@Override
	public int getNbInformationPart() {
		return getNbPage();
	}

	@JsonIgnore
	@BsonIgnore
	@Override
	public int getNbInformationPartInCache() {
		return this.documentDetectionDao() != null ? this.documentDetectionDao().getMaxRPageCache() : 10;
	}

	@BsonIgnore
	@Override
	public ISourceInformationPart getInformationPart(int index){
		return this.getPage(index);
	}

}
